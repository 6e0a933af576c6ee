/*
 * Runs a SIP softphone window: a borderless Swing frame with a dial keypad, a number field, call
 * and mute buttons, a header you drag to move the frame, and a settings opener. The constructor
 * builds the widgets and a file logger and sound manager rooted at the first argument, or "." when
 * there is none. It then creates the EventManager on a background thread and blocks until that
 * exists. The keypad, call, hang-up and exit-dialog actions hand the number and keys to the
 * EventManager, while the Registration object gets the header status label and receives the
 * register callbacks. The mute buttons run amixer and set their icons from its output.
 */
package lorrotia;

import net.sourceforge.peers.FileLogger;
import net.sourceforge.peers.Logger;
import net.sourceforge.peers.media.AbstractSoundManager;
import net.sourceforge.peers.media.javaxsound.JavaxSoundManager;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;
import lorrotia.utils.UserGuiMessajes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The frame is also the ActionListener for every keypad button and for the exit dialog's buttons,
 * and actionPerformed tells these apart by source and action command.
 */
public class Sipguimain extends javax.swing.JFrame implements WindowListener, ActionListener {

    /**
     * Where the mouse was pressed inside headpad; headpadMouseDragged subtracts it from the
     * pointer's screen position so the frame moves without jumping.
     */
    public int x;
    public int y;
    private AccountGui accountGui;
    private UserAgent userAgent;
    private Logger logger;
    /**
     * Written once by the gui-event-manager thread and read on the event dispatch thread; volatile
     * lets the constructor's wait loop see the write.
     */
    private volatile EventManager eventManager;
    private Registration registration;
    /**
     * Keypad labels in the order GridLayout fills cells, row by row, three to a row: "123", "456",
     * "789", "*0#".
     */
    private String CHARS = "123456789*0#";
    /**
     * Action commands that the exit dialog's buttons are expected to carry; actionPerformed
     * compares incoming commands with these exact strings.
     */
    public final String ACTION_CANCEL_EXIT = "Cancel";
    public final String ACTION_CONFIRM_EXIT = "Confirm";
    public final String ACTION_CLOSE = "Close";
    public UserGuiMessajes userGuiMessajes;
    public static final String BUSY_HERE_ACTION_COMMAND = "hangup";

    /**
     * The first element of args, when present, is the home directory for the logger, the sound
     * manager and the EventManager; an empty array means ".".
     */
    public Sipguimain(String[] args) {

        initComponents();

        // Must follow initComponents: pack there gives the frame its size, without which getWidth
        // and getHeight are 0. setShape also needs the undecorated frame set there. The corners
        // get a 20-pixel arc.
        setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20));

        setIconImage(new ImageIcon(getClass().getResource("/icons/log_movil.png")).getImage());

        String sipHome = ".";
        if (args.length > 0) {
            sipHome = args[0];
        }
        logger = new FileLogger(sipHome);
        AbstractSoundManager soundManager = new JavaxSoundManager(false, logger, sipHome);
        // Built before the thread starts, so the field is already set when the background thread
        // runs, and any register callback that arrives later finds it.
        registration = new Registration(statusLabel, logger);
        
        // The EventManager is built and registered off the event dispatch thread; it gets this
        // frame, so it can reach the getters below.
        Thread thread = new Thread(() -> {
            String sipHome2 = ".";
            if (args.length > 0) {
                sipHome2 = args[0];
            }

            eventManager = new EventManager(this, sipHome2, logger, soundManager);

            eventManager.register();
        }, "gui-event-manager");
        thread.start();
        // Wait until the background thread has created the event manager
        try {
            // eventManager is written on another thread and is volatile, so this loop sees the
            // write; it is the only thing that keeps the getters and handlers from reading null
            // once the constructor returns. It runs on the event dispatch thread, so the window
            // stays frozen until the event manager has been built.
            while (eventManager == null) {

                // Polls every 50 ms. If the sleep is interrupted, the empty catch ends the wait
                // and the constructor returns, possibly with eventManager still null.
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
        }

    }

    /**
     * Picks the Nimbus look and feel when it is installed and otherwise keeps the default; each
     * failure is logged at SEVERE and startup goes on.
     */
    public static void main(String args[]) {

        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Sipguimain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Sipguimain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Sipguimain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Sipguimain.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The frame is built and shown on the event dispatch thread, so its constructor's wait
        // also runs there.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Sipguimain(args).setVisible(true);
            }
        });
    }
    
    /**
     * Each of the three register callbacks ignores its SIP message and only moves the Registration
     * object to the matching state.
     */
    public void registering(SipRequest  e) {
        registration.registerSent();
    }
    
    public void registerFailed(SipResponse e) {
        registration.registerFailed();
    }
    
    public void registerSuccessful(SipResponse e) {
        registration.registerSuccessful();
    }
    
    /**
     * pack resizes the frame so the longer or shorter status text fits.
     */
    public void setLabelText(String text) {
        statusLabel.setText(text);
        this.pack();
    }
    
    /**
     * Toggles capture on the pulse device through amixer and sets the microphone icon from what
     * the command prints; a failure to start or read it is printed and the icon stays as it was.
     */
    public void muteVoice() {
  
        try {
            String amixerCommand = "amixer -D pulse sset Capture toggle";
            // The process's output is read and the process waited on in the event dispatch
            // thread, so the GUI blocks until amixer exits.
            Process amixer = Runtime.getRuntime().exec(amixerCommand);
            Scanner amixerOutput = new Scanner(amixer.getInputStream());
            while (amixerOutput.hasNextLine()) {
                String line = amixerOutput.nextLine();
                // Each output line resets the icon: one containing "[on]" shows the live
                // microphone, and any other line, headers included, shows the muted one. The last
                // line printed therefore decides the icon.
                if (line.contains("[on]")) 
                {
                    michrophone.setIcon(new ImageIcon(getClass().getResource("/icons/michrophone_bl.png")));
                    
                } else {
                    michrophone.setIcon(new ImageIcon(getClass().getResource("/icons/michrophonemute_bl.png")));
                  
                }

            }
            amixerOutput.close();
            // The scanner has read stdout to its end before this, so the wait only covers amixer
            // exiting.
            amixer.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same flow as muteVoice, for the Master control and the speaker button: the last amixer
     * output line picks the icon, with "[on]" meaning unmuted.
     */
    public void muteSpeaker() {
      
        try {
            String amixerCommand = "amixer -D pulse set Master 1+ toggle";
            Process amixer = Runtime.getRuntime().exec(amixerCommand);
            Scanner amixerOutput = new Scanner(amixer.getInputStream());
            while (amixerOutput.hasNextLine()) {
                String line = amixerOutput.nextLine();
                if (line.contains("[on]")) 
                {
                    speaker.setIcon(new ImageIcon(getClass().getResource("/icons/speaker_bl.png")));
                    
                } else {
                    speaker.setIcon(new ImageIcon(getClass().getResource("/icons/speakermute_bl.png")));
                  
                }

            }
            amixerOutput.close();
            amixer.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainpad = new javax.swing.JPanel();
        headpad = new javax.swing.JPanel();
        exit = new javax.swing.JLabel();
        title = new javax.swing.JLabel();
        conf = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        keypad = new javax.swing.JPanel();
        controlpad = new javax.swing.JPanel();
        hangupButton = new javax.swing.JButton();
        speaker = new javax.swing.JButton();
        michrophone = new javax.swing.JButton();
        answerButton = new javax.swing.JButton();
        actionButton = new javax.swing.JButton();
        statuslab = new javax.swing.JLabel();
        User = new javax.swing.JLabel();
        uri = new javax.swing.JFormattedTextField();
      

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("24USip by exampledev");
        // No native title bar, so headpad's drag handlers and the exit label are how the window is
        // moved and closed.
        setUndecorated(true);
      

        mainpad.setBackground(new java.awt.Color(61, 83, 168));

        headpad.setBackground(new java.awt.Color(50, 50, 146));
        // Press records the offset and drag repositions the frame; both are needed, as a drag uses
        // the offset the press stored.
        headpad.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                headpadMouseDragged(evt);
            }
        });
        headpad.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                headpadMousePressed(evt);
            }
        });

        exit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/cancel_bl.png")));
        exit.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                exitMouseClicked(evt);
            }
        });

        title.setFont(new java.awt.Font("Noto Sans CJK JP Medium", java.awt.Font.BOLD, 12));
        title.setForeground(new java.awt.Color(255, 255, 255));
        title.setText(" 24USip by Exampledev");
        title.setToolTipText("");

        conf.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/config_bl.png"))); // NOI18N
        conf.setText("jLabel1");
        conf.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                confMouseClicked(evt);
            }
        });

        statusLabel.setFont(new java.awt.Font("Noto Sans CJK JP Medium", java.awt.Font.PLAIN, 12));
        statusLabel.setText("State");

        javax.swing.GroupLayout headpadLayout = new javax.swing.GroupLayout(headpad);
        headpad.setLayout(headpadLayout);
        headpadLayout.setHorizontalGroup(
            headpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, headpadLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(title, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(63, 63, 63)
                .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(conf, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(exit, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        headpadLayout.setVerticalGroup(
            headpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(exit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(headpadLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(title)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(conf, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        keypad.setBackground(new java.awt.Color(159, 159, 229, 80));
        // 4 rows by 3 columns holds the 12 keys of CHARS exactly, with 10-pixel horizontal and
        // 5-pixel vertical gaps.
        keypad.setLayout(new java.awt.GridLayout(4, 3, 10, 5));
    
        for (int i = 0; i < this.CHARS.length(); i++) {
            String digit = String.valueOf(this.CHARS.charAt(i));
            JButton button = new JButton(digit);
            // The "digit" prefix in the name is what actionPerformed looks for in the source's
            // toString, so the name marks keypad buttons apart from the dialog buttons.
            button.setName("digit" + digit);
            button.setFont(new java.awt.Font("Noto Sans CJK JP Medium", java.awt.Font.BOLD, 20));
            button.setActionCommand(digit);
            button.addActionListener(this);
            keypad.add(button);
        }
   

        controlpad.setBackground(new java.awt.Color(159, 159, 229, 80));

        hangupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/hangup_bl.png"))); // NOI18N
        // Hang-up starts disabled; the getters let other code enable it once there is a call.
        hangupButton.setEnabled(false);
        hangupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hangupButtonActionPerformed(evt);
            }
        });

        speaker.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/speaker_bl.png"))); // NOI18N
        speaker.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                speakerActionPerformed(evt);
            }
        });

        michrophone.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/michrophone_bl.png"))); // NOI18N
        michrophone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                michrophoneActionPerformed(evt);
            }
        });

        answerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/answering_bl.png"))); // NOI18N
        answerButton.setEnabled(false);
    

        // The call button starts disabled and is turned on by the document listener below once the
        // number field holds text.
        actionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/dialling_bl.png"))); // NOI18N
        actionButton.setEnabled(false);
        actionButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                actionButtonMouseEntered(evt);
            }
        });
        actionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                actionButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout controlpadLayout = new javax.swing.GroupLayout(controlpad);
        controlpad.setLayout(controlpadLayout);
        controlpadLayout.setHorizontalGroup(
            controlpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlpadLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(controlpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(hangupButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(speaker, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(michrophone, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(answerButton, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(actionButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(60, 60, 60))
        );
        controlpadLayout.setVerticalGroup(
            controlpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlpadLayout.createSequentialGroup()
                .addGap(13, 13, 13)
                .addComponent(actionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(answerButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(hangupButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(speaker, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(michrophone, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        statuslab.setText("Status:");

        User.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        User.setText("User: ");

        uri.setBackground(new java.awt.Color(159, 159, 229));
        // The factory holds no formatter, so on commit or focus loss the field keeps the number as
        // typed, with the "*" and "#" that the keypad appends and any leading zeros.
        uri.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory());
        uri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uriActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout mainpadLayout = new javax.swing.GroupLayout(mainpad);
        mainpad.setLayout(mainpadLayout);
        mainpadLayout.setHorizontalGroup(
            mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(headpad, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(mainpadLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(uri)
                    .addGroup(mainpadLayout.createSequentialGroup()
                        .addGroup(mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(keypad, javax.swing.GroupLayout.PREFERRED_SIZE, 249, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(statuslab, javax.swing.GroupLayout.PREFERRED_SIZE, 249, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(controlpad, javax.swing.GroupLayout.PREFERRED_SIZE, 171, Short.MAX_VALUE)
                            .addGroup(mainpadLayout.createSequentialGroup()
                                .addComponent(User, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 8, Short.MAX_VALUE)))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        mainpadLayout.setVerticalGroup(
            mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainpadLayout.createSequentialGroup()
                .addComponent(headpad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(22, 22, 22)
                .addComponent(uri, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainpadLayout.createSequentialGroup()
                        .addComponent(keypad, javax.swing.GroupLayout.PREFERRED_SIZE, 270, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainpadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(mainpadLayout.createSequentialGroup()
                                .addComponent(statuslab)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(User, javax.swing.GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)))
                    .addComponent(controlpad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Keeps actionButton in step with the number field: any text enables it with a green
        // background, an empty field disables it with a grey one. Each of the three callbacks does
        // the same test and returns early when the button is already in the wanted state. For
        // example, typing "5" into an empty field gives length 1 and enables it; deleting that "5"
        // gives length 0 and disables it.
        uri.getDocument().addDocumentListener(new DocumentListener(){
        @Override
        public void insertUpdate(DocumentEvent e) 
        {
            if( uri.getText().length()>=1)
            {
                
                if(actionButton.isEnabled()) {return;}
                else
                {
                    actionButton.setEnabled(true);
                    actionButton.setBackground(new java.awt.Color(102, 255, 153));
                }
                
            }
            else
            {
               if(actionButton.isEnabled())
                {actionButton.setEnabled(false);
                actionButton.setBackground(new java.awt.Color(78, 80, 82));}
               else{ return;}
            }
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            if( uri.getText().length()>=1)
            {
                
                if(actionButton.isEnabled()) {return;}
                else
                {
                    actionButton.setEnabled(true);
                    actionButton.setBackground(new java.awt.Color(102, 255, 153));
                }
                
            }
            else
            {
               if(actionButton.isEnabled())
                {actionButton.setEnabled(false);
                actionButton.setBackground(new java.awt.Color(78, 80, 82));}
               else{ return;}
            }
        }
            
        @Override
        public void changedUpdate(DocumentEvent e) {
            if( uri.getText().length()>=1)
            {
                
                if(actionButton.isEnabled()) {return;}
                else
                {
                    actionButton.setEnabled(true);
                    actionButton.setBackground(new java.awt.Color(102, 255, 153));
                }
                
            }
            else
            {
               if(actionButton.isEnabled())
                {actionButton.setEnabled(false);
                actionButton.setBackground(new java.awt.Color(78, 80, 82));}
               else{ return;}
            }
        }
});

        // mainpad fills the content pane's width and keeps its preferred height, so the frame's
        // size is set by mainpad's layout.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainpad, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainpad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // pack sets the final size before the constructor reads it for the rounded shape, and a
        // null reference centres the frame on the screen.
        pack();
        this.setLocationRelativeTo(null);

    }

    /**
     * Only the text of statuslab, the label under the keypad, is checked. If it contains
     * "Talking", a dialog asks for confirmation with this frame as its listener, and
     * actionPerformed handles the answer; otherwise the process exits at once.
     */
    private void exitMouseClicked(MouseEvent evt) {
       String status = this.getStatuslab().getText();
       if(status.contains("Talking")){
           userGuiMessajes=new lorrotia.utils.UserGuiMessajes(this,"You have an active call "
                   + "if you continue it hangs up.",true,this);
           userGuiMessajes.setVisible(true);
       }else{

          System.exit(0);
       }
       
    }

    /**
     * Coordinates are relative to headpad, which sits at the top of the frame.
     */
    private void headpadMousePressed(java.awt.event.MouseEvent evt) {
        x = evt.getX();
        y = evt.getY();
    }

    /**
     * Example: pressed at (40, 10) in the header and dragged to screen point (500, 300), the
     * frame's top-left moves to (460, 290).
     */
    private void headpadMouseDragged(java.awt.event.MouseEvent evt) {
        this.setLocation(evt.getXOnScreen() - x, evt.getYOnScreen() - y);
    }

    private void hangupButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.eventManager.hangupClicked(evt.getActionCommand());
    }

    /**
     * Clicking disables the settings label. An account window that is still displayable is brought
     * forward instead of opening a second one; otherwise a new one is built with the
     * EventManager's current user agent. Any exception is printed and the click does nothing more.
     */
    private void confMouseClicked(java.awt.event.MouseEvent evt) {

        try {
            if (evt.getSource().equals(conf)) {
                conf.setEnabled(false);
                if (this.accountGui != null && this.accountGui.isDisplayable()) {
                    this.accountGui.requestFocus();
                    this.accountGui.toFront();
                } else {  
                    this.userAgent = this.eventManager.getUserAgent();
                    this.accountGui = new AccountGui(this,userAgent, this.logger);
                    this.accountGui.setVisible(true);
                }                   			  
            }	
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            
    }

    private void speakerActionPerformed(java.awt.event.ActionEvent evt) {
 this.muteSpeaker();
    }

    private void michrophoneActionPerformed(java.awt.event.ActionEvent evt) {
        this.muteVoice();
    }

    /**
     * Hands over the field's raw text, with any "*" or "#" the keypad added, along with this
     * frame.
     */
    private void actionButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {
       this.eventManager.callClicked(uri.getText(), this);
    }

    private void uriActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * Hovering gives the call button keyboard focus when it is enabled, so the space key then
     * presses it.
     */
    private void actionButtonMouseEntered(java.awt.event.MouseEvent evt) {
      if(this.actionButton.isEnabled()){ this.actionButton.requestFocus(); }     
    }

    /**
     * This method and the other WindowListener methods, apart from windowClosed, throw
     * UnsupportedOperationException when called.
     */
    @Override
    public void windowOpened(WindowEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void windowClosing(WindowEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Forwards the close to the EventManager; the Confirm branch of actionPerformed makes the same
     * call.
     */
    @Override
    public void windowClosed(WindowEvent e) {
        this.eventManager.windowClosed();
    }

    @Override
    public void windowIconified(WindowEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void windowActivated(WindowEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Handles both the keypad and the exit dialog. The dialog branches use userGuiMessajes, which
     * is only assigned in exitMouseClicked, so a Cancel, Confirm or Close command before that
     * dialog exists would hit a null field.
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        String action = e.getActionCommand();
        // Component.toString includes the component's name, so keypad buttons, named "digit" plus
        // their key, match here and other sources fall through to the command checks.
        if (e.getSource().toString().contains("digit")) {
            //Signal the event manager and provide the key pressed.
            // The key is appended to the number field before the event manager is told, so it also
            // reaches the document listener and may enable actionButton.
            uri.setText(uri.getText() + action);
            this.eventManager.keypadEvent(action.charAt(0));
            
        } else if (this.ACTION_CANCEL_EXIT.equals(action)) {
            //Dispose the message dialog
            this.userGuiMessajes.dispose();
        } else if (this.ACTION_CONFIRM_EXIT.equals(action)) {
                // On confirm the EventManager is told the window is closing before the dialog is
                // disposed.
                this.eventManager.windowClosed();
                //Dispose the message dialog
                this.userGuiMessajes.dispose();           
        } else if (this.ACTION_CLOSE.equals(action)) {
            //Dispose the message dialog
            this.userGuiMessajes.dispose();
        }
    }  

    // Variables declaration - do not modify
    private javax.swing.JButton actionButton;
    private javax.swing.JButton answerButton;
    private javax.swing.JLabel conf;
    private javax.swing.JPanel controlpad;
    private javax.swing.JLabel exit;
    private javax.swing.JButton hangupButton;
    private javax.swing.JPanel headpad;
    private javax.swing.JPanel keypad;
    private javax.swing.JPanel mainpad;
    private javax.swing.JButton michrophone;
    private javax.swing.JButton speaker;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel statuslab;
    private javax.swing.JLabel title;
    private javax.swing.JLabel User;
    private javax.swing.JFormattedTextField uri;
    // End of variables declaration      

    public javax.swing.JButton getHangupButton() {
        return hangupButton;
    }

    /**
     * The getters expose the frame's widgets, typed as Swing components, so code holding this
     * frame can read and change their text and enabled state.
     */
    public javax.swing.JLabel getStatuslab() {
        return statuslab;
    }

    public javax.swing.JButton getActionButton() {
        return actionButton;
    }

    public javax.swing.JButton getAnswerButton() {
        return answerButton;
    }

    public javax.swing.JLabel getExit() {
        return exit;
    }

    /**
     * Returned as a plain JTextField; setText on it also fires the document listener and so
     * switches actionButton on or off.
     */
    public javax.swing.JTextField getUri() {
        return uri;
    }

    public javax.swing.JLabel getUser() {
        return User;
    }
    
    public javax.swing.JLabel getConf() {
        return conf;
    }
    
   public javax.swing.JLabel getStatusLabel() {
        return statusLabel;
    }

    /**
     * Returns the object the constructor waited for; it is null only if that wait was interrupted
     * before the background thread assigned it.
     */
    public EventManager getEventManager() {
        return eventManager;
    }

}
