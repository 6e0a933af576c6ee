package lorrotia;

import net.sourceforge.peers.Config;
import net.sourceforge.peers.Logger;
import net.sourceforge.peers.XmlConfig;
import net.sourceforge.peers.media.AbstractSoundManager;
import net.sourceforge.peers.media.MediaManager;
import net.sourceforge.peers.rtp.RFC4733;
import net.sourceforge.peers.sip.RFC3261;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.core.useragent.SipListener;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.syntaxencoding.NameAddress;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.syntaxencoding.SipUriSyntaxException;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

import java.net.SocketException;

/**
 * The SIP listener between the frame and the user agent: registration, calls, answer, hang-up,
 * DTMF and exit.
 */
public class EventManager implements SipListener {

    private static final String IDLE_STATUS = "Status:";

    private Sipguimain sipguimain;
    private String sipHome;
    private Logger logger;
    private AbstractSoundManager soundManager;
    private Config config;
    private UserAgent userAgent;
    // The call that is up, the INVITE sent or received; null when idle.
    private SipRequest sipRequest;
    private Dialog incomingDialog;
    /**
     * Call-ID of the last REGISTER that got an answer, either success or failure; it stays null
     * until the first answer.
     */
    private String answeredRegisterCallId;

    public EventManager(Sipguimain sipguimain, String sipHome, Logger logger, AbstractSoundManager soundManager) {
        this.sipguimain = sipguimain;
        this.sipHome = sipHome;
        this.logger = logger;
        this.soundManager = soundManager;
        this.config = new XmlConfig(sipHome + "/" + UserAgent.CONFIG_FILE, logger);
        sipguimain.getAnswerButton().addActionListener(evt -> answerClicked());
    }

    /**
     * Registers the account with the values the config holds now. The user agent is built anew
     * each time, since it keeps the credentials it was built with.
     */
    public void register() {
        try {
            if (userAgent != null) {
                // The old agent is closed before the new one is built, since both would use the
                // ports the config names.
                userAgent.close();
            }
            userAgent = new UserAgent(this, () -> soundManager, config, sipHome, logger);
            sipguimain.getUser().setText("User: " + config.getUserPart());
            userAgent.register();
        } catch (SocketException | SipUriSyntaxException e) {
            logger.error("registration not sent", e);
            // A null response means no SIP answer exists, because the failure happened before or
            // while sending.
            sipguimain.registerFailed(null);
        }
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void callClicked(String number, Sipguimain sipguimain) {
        String uri = "sip:" + number + "@" + config.getDomain();
        // Set before the INVITE goes out, since its answer may come back before invite() returns.
        setCallState("Status: Calling " + uri, true, false);
        try {
            sipRequest = userAgent.invite(uri, null);
        } catch (SipUriSyntaxException e) {
            logger.error("cannot call " + uri, e);
            // Only the hang-up button is switched off here; sipRequest keeps whatever it held
            // before the failed invite.
            setCallState("Status: Invalid number " + number, false, false);
        }
    }

    public void keypadEvent(char c) {
        // The media manager sends it only while a call's media is connected.
        userAgent.getMediaManager().sendDtmf(c);
    }

    public void hangupClicked(String actionCommand) {
        // This must run before rejecting or terminating, while the media manager still shows
        // whether media ever connected.
        closeUnusedRtpSocket();
        if (Sipguimain.BUSY_HERE_ACTION_COMMAND.equals(actionCommand)) {
            userAgent.rejectCall(sipRequest);
        } else {
            userAgent.terminate(sipRequest);
        }
        sipRequest = null;
        setCallState(IDLE_STATUS, false, false);
    }

    private void answerClicked() {
        userAgent.acceptCall(sipRequest, incomingDialog);
        // With answer disabled the hang-up button loses its Busy Here command, so the next hang-up
        // ends the call.
        setCallState("Status: Talking", true, false);
    }

    public void windowClosed() {
        // Only a call that is up or ringing is terminated before unregistering.
        if (sipRequest != null) {
            userAgent.terminate(sipRequest);
        }
        try {
            userAgent.unregister();
        } catch (SipUriSyntaxException e) {
            logger.error("unregister failed", e);
        }
        userAgent.close();
        System.exit(0);
    }

    /**
     * The hang-up button refuses the call (486 Busy Here) while the answer button is enabled,
     * and ends it otherwise.
     */
    private void setCallState(String status, boolean hangup, boolean answer) {
        sipguimain.getStatuslab().setText(status);
        sipguimain.getHangupButton().setEnabled(hangup);
        sipguimain.getAnswerButton().setEnabled(answer);
        // When the answer button is enabled, the hang-up button carries the Busy Here command that
        // hangupClicked checks.
        sipguimain.getHangupButton().setActionCommand(answer ? Sipguimain.BUSY_HERE_ACTION_COMMAND : null);
    }

    /**
     * peers-lib drops the RTP socket of a call that ends before its media starts without closing
     * it, which would keep the RTP port bound and make the next call fail.
     */
    private void closeUnusedRtpSocket() {
        MediaManager mediaManager = userAgent.getMediaManager();
        // A call with connected media keeps its socket; only a socket left from a call that never
        // got media is closed.
        if (!mediaManager.connected() && mediaManager.getDatagramSocket() != null) {
            mediaManager.getDatagramSocket().close();
        }
    }

    /**
     * peers-lib reports registering only after the REGISTER is sent, so its answer may be
     * reported first; a late report for an answered REGISTER is not shown.
     */
    @Override
    public synchronized void registering(SipRequest sipRequest) {
        // equals(null) is false, so every report is shown until the first answer is recorded. The
        // synchronized methods keep this check and the update from interleaving.
        if (!Utils.getMessageCallId(sipRequest).equals(answeredRegisterCallId)) {
            sipguimain.registering(sipRequest);
        }
    }

    @Override
    public synchronized void registerSuccessful(SipResponse sipResponse) {
        // Recorded before showing the result, so a later registering report for this same REGISTER
        // is dropped.
        answeredRegisterCallId = Utils.getMessageCallId(sipResponse);
        sipguimain.registerSuccessful(sipResponse);
    }

    @Override
    public synchronized void registerFailed(SipResponse sipResponse) {
        answeredRegisterCallId = Utils.getMessageCallId(sipResponse);
        sipguimain.registerFailed(sipResponse);
    }

    @Override
    public void incomingCall(SipRequest sipRequest, SipResponse provResponse) {
        this.sipRequest = sipRequest;
        // The dialog from the provisional response is kept for acceptCall when the user answers.
        this.incomingDialog = userAgent.getDialogManager().getDialog(provResponse);
        String from = sipRequest.getSipHeaders().get(new SipHeaderFieldName(RFC3261.HDR_FROM)).getValue();
        // Both buttons are enabled, so hang-up refuses the call with 486 and answer accepts it.
        setCallState("Status: Call from " + NameAddress.nameAddressToUri(from), true, true);
    }

    @Override
    public void remoteHangup(SipRequest sipRequest) {
        this.sipRequest = null;
        setCallState(IDLE_STATUS, false, false);
    }

    @Override
    public void ringing(SipResponse sipResponse) {
        sipguimain.getStatuslab().setText("Status: Ringing");
    }

    @Override
    public void calleePickup(SipResponse sipResponse) {
        sipguimain.getStatuslab().setText("Status: Talking");
    }

    @Override
    public void error(SipResponse sipResponse) {
        // A failed call, such as a 404, never gets media, so its RTP socket is closed here to keep
        // the port free for the next call.
        closeUnusedRtpSocket();
        sipRequest = null;
        setCallState("Status: Error " + sipResponse.getStatusCode() + " " + sipResponse.getReasonPhrase(), false, false);
    }

    @Override
    public void dtmfEvent(RFC4733.DTMFEvent dtmfEvent, int duration) {
        logger.info("DTMF received: " + dtmfEvent);
    }
}
