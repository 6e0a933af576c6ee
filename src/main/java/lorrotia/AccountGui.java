/*
 * Edits the account settings of the config held by the user agent it is given. The constructor
 * copies user, domain, password and outbound proxy into four fields laid out beside their labels.
 * Save checks the proxy text first, then writes all four values into the config, saves it and asks
 * the frame's event manager to register again. Close disposes the window and enables the frame's
 * conf control again.
 */
package lorrotia;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.sourceforge.peers.Config;
import net.sourceforge.peers.Logger;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.syntaxencoding.SipURI;
import net.sourceforge.peers.sip.syntaxencoding.SipUriSyntaxException;

/**
 * The account window: shows the account's user, domain, password and outbound proxy; Save writes
 * them to conf/peers.xml and registers again.
 */
public class AccountGui extends javax.swing.JFrame {

    private Sipguimain sipguimain;
    private Config config;
    private Logger logger;
    private JTextField user = new JTextField();
    private JTextField domain = new JTextField();
    private JPasswordField password = new JPasswordField();
    private JTextField outboundProxy = new JTextField();
    /**
     * Holds a single space rather than nothing, so the label keeps one line of height while no
     * error is shown.
     */
    private JLabel errorLabel = new JLabel(" ");

    public AccountGui(Sipguimain sipguimain, UserAgent userAgent, Logger logger) {
        this.sipguimain = sipguimain;
        this.config = userAgent.getConfig();
        this.logger = logger;
        setTitle("Account");
        // With no decorations the window has no title-bar close control, so Close is the way out
        // that enables the conf control again.
        setUndecorated(true);

        user.setText(config.getUserPart());
        domain.setText(config.getDomain());
        password.setText(config.getPassword());
        SipURI proxy = config.getOutboundProxy();
        // A missing proxy shows as empty text, and save() turns empty text back into null, so an
        // unset proxy stays unset.
        outboundProxy.setText(proxy == null ? "" : proxy.toString());

        // Zero rows with two columns lets the grid grow a row per pair: four label and field rows
        // plus one for Save and Close.
        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 5));
        panel.setBackground(new java.awt.Color(61, 83, 168));
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        String[] labels = {"User", "Domain", "Password", "Outbound proxy"};
        // JPasswordField is a JTextField, so both arrays pair up by index with the labels above.
        JTextField[] fields = {user, domain, password, outboundProxy};
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            label.setForeground(java.awt.Color.WHITE);
            panel.add(label);
            panel.add(fields[i]);
        }
        JButton save = new JButton("Save");
        save.addActionListener(evt -> save());
        JButton close = new JButton("Close");
        close.addActionListener(evt -> {
            dispose();
            sipguimain.getConf().setEnabled(true);
        });
        panel.add(save);
        panel.add(close);
        errorLabel.setForeground(java.awt.Color.ORANGE);
        getContentPane().setBackground(panel.getBackground());
        add(panel);
        add(errorLabel, java.awt.BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(sipguimain);
    }

    private void save() {
        SipURI proxy = null;
        try {
            // Empty text means no proxy; only non-empty text is parsed.
            if (!outboundProxy.getText().isEmpty()) {
                proxy = new SipURI(outboundProxy.getText());
            }
        } catch (SipUriSyntaxException e) {
            logger.error("invalid outbound proxy", e);
            errorLabel.setText(e.getMessage());
            // Returning here leaves the config and the saved file exactly as they were.
            return;
        }
        errorLabel.setText(" ");
        config.setUserPart(user.getText());
        config.setDomain(domain.getText());
        config.setPassword(new String(password.getPassword()));
        config.setOutboundProxy(proxy);
        // Registration runs after the save, so the new values are written even if registering with
        // them then fails.
        config.save();
        sipguimain.getEventManager().register();
    }
}
