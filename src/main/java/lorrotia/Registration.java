/*
 * Keeps the frame's header label in step with registration: each of the three events logs its
 * state text and then shows that same text in the label.
 */
package lorrotia;

import javax.swing.JLabel;

import net.sourceforge.peers.Logger;

/**
 * The registration state shown in the frame's header label.
 */
public class Registration {

    private JLabel label;
    private Logger logger;

    public Registration(JLabel label, Logger logger) {
        this.label = label;
        this.logger = logger;
    }

    public void registerSent() {
        setState("Registering");
    }

    public void registerSuccessful() {
        setState("Registered");
    }

    public void registerFailed() {
        setState("Registration failed");
    }

    private void setState(String state) {
        logger.info("registration: " + state);
        label.setText(state);
    }
}
