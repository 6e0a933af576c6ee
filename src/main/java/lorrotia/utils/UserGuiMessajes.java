/*
 * Asks the user to confirm or cancel, and sends every outcome as an action command to one
 * listener. The two buttons forward their own clicks, and closing the window sends Close. The
 * dialog never hides itself, so the listener must dispose it in each case.
 */
package lorrotia.utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A message dialog whose Cancel and Confirm buttons send those action commands to the listener;
 * closing it from its window sends Close. The listener disposes it.
 */
public class UserGuiMessajes extends JDialog {

    public UserGuiMessajes(Frame owner, String message, boolean modal, ActionListener listener) {
        super(owner, modal);
        // The window's close control then only reports Close, and the listener decides what
        // happens next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                listener.actionPerformed(new ActionEvent(UserGuiMessajes.this, ActionEvent.ACTION_PERFORMED, "Close"));
            }
        });

        JLabel text = new JLabel(message, SwingConstants.CENTER);
        text.setForeground(java.awt.Color.WHITE);
        text.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JPanel buttons = new JPanel();
        buttons.setBackground(new java.awt.Color(50, 50, 146));
        for (String command : new String[] {"Cancel", "Confirm"}) {
            JButton button = new JButton(command);
            // A JButton's action command defaults to its text, so the listener receives "Cancel"
            // or "Confirm".
            button.addActionListener(listener);
            buttons.add(button);
        }
        getContentPane().setBackground(new java.awt.Color(61, 83, 168));
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
