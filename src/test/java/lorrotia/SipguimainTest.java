/*
 * Runs the phone frame end to end. Each test builds a fresh SIP home in a temporary folder from
 * the project's config file, with its own user, password and ports. It starts the frame on the
 * event thread and, where a call is needed, a second user agent whose listener writes each SIP
 * event as a short string into a queue. Tests click buttons and labels on the event thread, then
 * poll the frame's labels or wait on that queue. tearDown releases windows and sockets so the next
 * test can bind the same ports.
 */
package lorrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sourceforge.peers.FileLogger;
import net.sourceforge.peers.XmlConfig;
import net.sourceforge.peers.media.javaxsound.JavaxSoundManager;
import net.sourceforge.peers.rtp.RFC4733;
import net.sourceforge.peers.sip.core.useragent.SipListener;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the frame as a user would, against the local SIP server that stubs/services.sh starts,
 * with peers-lib's own UserAgent (account 102) as the far end.
 */
public class SipguimainTest {

    // peers-lib leaves the RTP socket of a call that never got media bound, so each phone of each
    // test takes its own RTP port.
    private static int nextRtpPort = 8000;

    /**
     * Gives each test an empty folder that JUnit deletes afterwards, so SIP homes never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Sipguimain frame;
    private Path frameConfig;
    private UserAgent farEnd;
    /**
     * Filled from the far end's SIP threads and read by the test thread; a blocking queue lets the
     * test wait for each event in order.
     */
    private final BlockingQueue<String> farEvents = new LinkedBlockingQueue<>();
    /**
     * The far end's last received INVITE and its dialog, which acceptCall needs in order to
     * answer.
     */
    private SipRequest farInvite;
    private Dialog farDialog;

    @After
    public void tearDown() throws Exception {
        // Disposes every window the test opened, dialogs included, on the event thread as Swing
        // requires.
        for (Window window : Window.getWindows()) {
            SwingUtilities.invokeAndWait(window::dispose);
        }
        if (frame != null) {
            // Closing both user agents frees their SIP ports, which each test binds again.
            frame.getEventManager().getUserAgent().close();
        }
        if (farEnd != null) {
            farEnd.close();
        }
    }

    @Test
    public void registersTheAccountAtStart() throws Exception {
        startFrame("24usip");
        waitFor(() -> frame.getStatusLabel().getText().equals("Registered"));
        assertEquals("User: 101", frame.getUser().getText());
    }

    @Test
    public void wrongPasswordFailsRegistration() throws Exception {
        startFrame("wrong");
        waitFor(() -> frame.getStatusLabel().getText().equals("Registration failed"));
    }

    @Test
    public void answeredCallTalksAndHangUpReachesFarEnd() throws Exception {
        talkingCall();
        click(frame.getHangupButton());
        assertEquals("hangup", nextFarEvent());
        assertEquals("Status:", frame.getStatuslab().getText());
        assertFalse(frame.getHangupButton().isEnabled());
    }

    @Test
    public void keypadDuringCallSendsDtmf() throws Exception {
        talkingCall();
        click(find(frame, "digit5"));
        assertEquals("dtmf DTMF_DIGIT_5", nextFarEvent());
    }

    @Test
    public void callToUnknownNumberEndsIdleWithErrorCode() throws Exception {
        startFrame("24usip");
        waitFor(() -> frame.getStatusLabel().getText().equals("Registered"));
        dial("*0199");
        // "*0199" has no account on the server, and the test expects the call to end in a 404.
        waitFor(() -> frame.getStatuslab().getText().contains("404"));
        assertFalse(frame.getHangupButton().isEnabled());
        assertFalse(frame.getAnswerButton().isEnabled());
        // The failed call's RTP port is free again for the next one.
        click(frame.getActionButton());
        // Clicking sets the status to Calling before the INVITE goes out, so a second 404 means
        // the new call actually started and failed again.
        waitFor(() -> frame.getStatuslab().getText().contains("404"));
    }

    @Test
    public void hangUpBeforeAnswerCancelsTheCall() throws Exception {
        ringFarEnd();
        click(frame.getHangupButton());
        // The far end reports a call dropped before answering as a remote hang-up.
        assertEquals("hangup", nextFarEvent());
        // Redialling must reach the far end again, which shows the first call left nothing behind
        // that blocks the next one.
        click(frame.getActionButton());
        assertEquals("incoming", nextFarEvent());
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        ringFrame();
        click(frame.getAnswerButton());
        assertEquals("pickup", nextFarEvent());
        assertTrue(frame.getStatuslab().getText().contains("Talking"));
        assertFalse(frame.getAnswerButton().isEnabled());
    }

    @Test
    public void hangUpWhileRingingRefusesWithBusyHere() throws Exception {
        ringFrame();
        click(frame.getHangupButton());
        // While the answer button is enabled, hang-up refuses the call, so the far end sees a 486
        // error and not a hang-up.
        assertEquals("error 486", nextFarEvent());
        assertEquals("Status:", frame.getStatuslab().getText());
    }

    @Test
    public void accountWindowSavesAndRegistersAgain() throws Exception {
        startFrame("wrong");
        waitFor(() -> frame.getStatusLabel().getText().equals("Registration failed"));
        AccountGui accountGui = openAccountGui();
        JTextField[] fields = textFields(accountGui);
        // Index 2 is the password field, since textFields returns fields in the window's order:
        // user, domain, password, outbound proxy.
        SwingUtilities.invokeAndWait(() -> fields[2].setText("24usip"));
        click(find(accountGui, "Save"));
        waitFor(() -> frame.getStatusLabel().getText().equals("Registered"));
        assertTrue(new String(Files.readAllBytes(frameConfig)).contains("<password>24usip</password>"));

        click(find(accountGui, "Close"));
        assertFalse(accountGui.isDisplayable());
        assertTrue(frame.getConf().isEnabled());
    }

    @Test
    public void badOutboundProxySavesNothing() throws Exception {
        startFrame("24usip");
        byte[] before = Files.readAllBytes(frameConfig);
        AccountGui accountGui = openAccountGui();
        JTextField[] fields = textFields(accountGui);
        SwingUtilities.invokeAndWait(() -> {
            fields[2].setText("other");
            // The proxy has no sip: scheme, and the test expects it to be rejected before anything
            // is written.
            fields[3].setText("127.0.0.1:5060");
        });
        click(find(accountGui, "Save"));
        assertFalse(errorLabel(accountGui).getText().isBlank());
        // Comparing the whole file shows the changed password was not saved either.
        assertEquals(new String(before), new String(Files.readAllBytes(frameConfig)));
    }

    @Test
    public void exitWhileTalkingAsksAndCancelKeepsTheCall() throws Exception {
        talkingCall();
        // invokeLater rather than invokeAndWait, so the test thread is not held if the dialog that
        // opens is modal.
        SwingUtilities.invokeLater(() -> clickLabel(frame.getExit()));
        waitFor(() -> frame.userGuiMessajes != null && frame.userGuiMessajes.isShowing());
        click(find(frame.userGuiMessajes, "Cancel"));
        waitFor(() -> !frame.userGuiMessajes.isDisplayable());
        assertTrue(frame.getStatuslab().getText().contains("Talking"));
        assertTrue(frame.getHangupButton().isEnabled());
        // A one-second silence from the far end shows that Cancel sent no BYE.
        assertNull(farEvents.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void microphoneButtonTogglesCapture() throws Exception {
        startFrame("24usip");
        // The microphone button has no text, so it is found by a word in its icon's description.
        AbstractButton microphone = (AbstractButton) find(frame, "michrophone");
        String before = captureSwitch();
        click(microphone);
        assertNotEquals(before, captureSwitch());
        // If capture was on before the click, the icon must now be the mute one; if it was off,
        // the other icon.
        assertTrue(microphone.getIcon().toString().contains(before.equals("[on]") ? "mute" : "michrophone_bl"));
        click(microphone);
        assertEquals(before, captureSwitch());
    }

    private void startFrame(String password) throws Exception {
        File home = sipHome("101", password, 5070);
        frameConfig = home.toPath().resolve(UserAgent.CONFIG_FILE);
        SwingUtilities.invokeAndWait(() -> {
            // The frame reads its SIP home from its first argument, the same as on the command
            // line.
            frame = new Sipguimain(new String[] {home.getPath()});
            frame.setVisible(true);
        });
    }

    private void startFarEnd() throws Exception {
        File home = sipHome("102", "24usip", 5072);
        FileLogger logger = new FileLogger(home.getPath());
        // The far end runs on the same machine and uses its own folder for logs and media files.
        JavaxSoundManager soundManager = new JavaxSoundManager(false, logger, home.getPath());
        XmlConfig config = new XmlConfig(home.getPath() + "/" + UserAgent.CONFIG_FILE, logger);
        farEnd = new UserAgent(new FarEndListener(), () -> soundManager, config, home.getPath(), logger);
        farEnd.register();
        // Waiting here ensures the far end can be reached before any test dials it.
        assertEquals("registered", nextFarEvent());
    }

    /** The frame dials the far end, which rings. */
    private void ringFarEnd() throws Exception {
        startFrame("24usip");
        startFarEnd();
        dial("102");
        assertEquals("incoming", nextFarEvent());
        // The frame's hang-up button is enabled once its own state shows the outgoing call.
        waitFor(() -> frame.getHangupButton().isEnabled());
    }

    /** The frame dials the far end, which answers. */
    private void talkingCall() throws Exception {
        ringFarEnd();
        // The far end answers with the INVITE and dialog its listener stored.
        farEnd.acceptCall(farInvite, farDialog);
        waitFor(() -> frame.getStatuslab().getText().contains("Talking"));
    }

    /** The far end calls the frame, which rings. */
    private void ringFrame() throws Exception {
        startFrame("24usip");
        startFarEnd();
        waitFor(() -> frame.getStatusLabel().getText().equals("Registered"));
        // The far end dials the frame's account, 101, at the local server.
        farEnd.invite("sip:101@127.0.0.1", null);
        waitFor(() -> frame.getAnswerButton().isEnabled());
        // The status shows the caller's URI from the From header, which holds the far end's
        // number.
        assertTrue(frame.getStatuslab().getText().contains("102"));
        assertTrue(frame.getHangupButton().isEnabled());
    }

    private String nextFarEvent() throws InterruptedException {
        // Returns null after ten seconds with no event, so a missing event fails the following
        // assertEquals.
        return farEvents.poll(10, TimeUnit.SECONDS);
    }

    /** Keys the number in and presses dial; the field loses focus first, as when the pointer reaches the button. */
    private void dial(String number) throws Exception {
        for (char c : number.toCharArray()) {
            click(find(frame, "digit" + c));
        }
        JTextField uri = frame.getUri();
        // A synthetic focus-lost event stands in for the pointer leaving the field, which no real
        // pointer does in the test.
        SwingUtilities.invokeAndWait(() -> uri.dispatchEvent(new FocusEvent(uri, FocusEvent.FOCUS_LOST)));
        assertEquals(number, uri.getText());
        // The dial button must be enabled by the number before it can be clicked.
        assertTrue(frame.getActionButton().isEnabled());
        click(frame.getActionButton());
    }

    private AccountGui openAccountGui() throws Exception {
        // The account window reads the user agent's config when it is built, so the event manager
        // must have built a user agent first.
        waitFor(() -> frame.getEventManager().getUserAgent() != null);
        SwingUtilities.invokeAndWait(() -> clickLabel(frame.getConf()));
        // Finds the window the conf label's click opened, skipping any earlier disposed ones.
        for (Window window : Window.getWindows()) {
            if (window instanceof AccountGui && window.isShowing()) {
                return (AccountGui) window;
            }
        }
        throw new AssertionError("no account window");
    }

    private File sipHome(String user, String password, int sipPort) throws Exception {
        File home = tmp.newFolder("home" + user);
        new File(home, "conf").mkdir();
        new File(home, "logs").mkdir();
        // Copies the project's config and swaps in this phone's user, password and SIP port, plus
        // a fresh RTP port.
        String xml = new String(Files.readAllBytes(Paths.get(UserAgent.CONFIG_FILE)))
                .replace(">101<", ">" + user + "<")
                .replace("<password>24usip<", "<password>" + password + "<")
                .replace("5070", String.valueOf(sipPort))
                .replace("8000", String.valueOf(nextRtpPort += 2));
        Files.write(home.toPath().resolve(UserAgent.CONFIG_FILE), xml.getBytes());
        return home;
    }

    private static String captureSwitch() throws Exception {
        // Reads the capture switch of the PulseAudio mixer device through amixer, so the test
        // needs it installed.
        Process process = new ProcessBuilder("amixer", "-D", "pulse", "sget", "Capture").start();
        try (Scanner scanner = new Scanner(process.getInputStream())) {
            // Returns the first "[on]" or "[off]" in the output, or null if amixer prints neither.
            return scanner.findWithinHorizon("\\[(on|off)\\]", 0);
        }
    }

    private static void click(Component button) throws Exception {
        // doClick fires the button's listeners as a real press would, and it runs here on the
        // event thread.
        SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
    }

    private static void clickLabel(JLabel label) {
        // A single click at (1, 1) with no modifiers, passed straight to the label's mouse
        // listeners.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    /** A keypad key by its name, a button by its text, or the microphone button by its icon. */
    private static Component find(Container container, String key) {
        // Searches depth first and returns the first match, so a name, text or icon word shared by
        // two components finds the earlier one.
        for (Component component : container.getComponents()) {
            if (key.equals(component.getName())
                    || component instanceof AbstractButton && (key.equals(((AbstractButton) component).getText())
                    || String.valueOf(((AbstractButton) component).getIcon()).contains(key))) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTextField[] textFields(Container container) {
        return all(container, JTextField.class).toArray(new JTextField[0]);
    }

    private static JLabel errorLabel(Container container) {
        java.util.List<JLabel> labels = all(container, JLabel.class);
        // Takes the last label found, which in the account window is the error label added after
        // the grid.
        return labels.get(labels.size() - 1);
    }

    private static <T> java.util.List<T> all(Container container, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component component : container.getComponents()) {
            // A matched component is not searched further, so components nested inside a match are
            // never returned.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart, so it waits about ten seconds at most.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition that became true on the last wait still
        // passes.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Turns each far-end callback into one queue string; registering and ringing add nothing, so
     * they never show up in nextFarEvent.
     */
    private class FarEndListener implements SipListener {
        public void registering(SipRequest sipRequest) {
        }

        public void registerSuccessful(SipResponse sipResponse) {
            farEvents.add("registered");
        }

        public void registerFailed(SipResponse sipResponse) {
            farEvents.add("register failed");
        }

        public void incomingCall(SipRequest sipRequest, SipResponse provResponse) {
            farInvite = sipRequest;
            // Stored before "incoming" is queued, so a test that has taken that event can answer
            // with both values.
            farDialog = farEnd.getDialogManager().getDialog(provResponse);
            farEvents.add("incoming");
        }

        public void remoteHangup(SipRequest sipRequest) {
            farEvents.add("hangup");
        }

        public void ringing(SipResponse sipResponse) {
        }

        public void calleePickup(SipResponse sipResponse) {
            farEvents.add("pickup");
        }

        public void error(SipResponse sipResponse) {
            farEvents.add("error " + sipResponse.getStatusCode());
        }

        public void dtmfEvent(RFC4733.DTMFEvent dtmfEvent, int duration) {
            farEvents.add("dtmf " + dtmfEvent);
        }
    }
}
