/*
 * Builds the main window of a countdown measured in minutes, with a background image, a looping
 * tick sound while running, a ring at the end and a timeout dialog. The constructor reads
 * ring.sound.on, tiktok.sound.on and timeout through PomodoroTimerProperties and starts a
 * one-second Swing Timer straight away. Each firing advances secCount, redraws the tick label and
 * every 60 firings decrements timerCount. The popup menu actions stop, start and reset this shared
 * count state; the timer field is editable only after Stop, and an edited value is applied on the
 * next Start or Reset.
 */
package pomodorotimer.view;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import pomodorotimer.PomodoroTimerApp;
import pomodorotimer.logic.PlaySound;
import pomodorotimer.logic.PomodoroTimerProperties;

/**
 * The application's main frame.
 */
public class PomodoroTimerView extends FrameView {

    private JCheckBoxMenuItem jCheckBoxMenuItemRing;
    private JCheckBoxMenuItem jCheckBoxMenuItemTikTok;
    private JLabel jLabelTicks;
    private JMenuItem jMenuItemAbout;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemReset;
    private JMenuItem jMenuItemStart;
    private JMenuItem jMenuItemStop;
    private JPopupMenu jPopupMenuMain;
    private JTextField jTextTimer;
    private BackgroundImagePanel mainPanel;

    /**
     * Fires every 1000 ms on the Swing event thread; each firing counts one second of the current
     * minute.
     */
    private Timer pomodoroTimer;

    public PomodoroTimerView(SingleFrameApplication app) {
        super(app);
        initComponents();

        PomodoroTimerProperties setupProperties = PomodoroTimerProperties.getInstance();

        try {
            // The image name is resolved against the URL of the bundled resource; a malformed URL
            // is only logged and construction continues.
            mainPanel.setBackgroundImage(new URL(getClass().getResource("/pomodorotimer/resources/Pomodoro.png"), "Pomodoro.png"));
        } catch (IOException ex) {
            Logger.getLogger(PomodoroTimerView.class.getName()).log(Level.SEVERE, null, ex);
        }

        ringSoundPlayer = new PlaySound();
        try {
            ringSoundPlayer.setSoundFile(new URL(getClass().getResource("/pomodorotimer/resources/PomodoroRing.wav"), "PomodoroRing.wav"));
        } catch (IOException ex) {
            Logger.getLogger(PomodoroTimerView.class.getName()).log(Level.SEVERE, null, ex);
        }

        // A missing key reads as false, so the ring stays off unless the property is true,
        // overriding the selected default set in initComponents.
        if(!setupProperties.getBoolean("ring.sound.on")){
            jCheckBoxMenuItemRing.setSelected(false);
        }else{
            jCheckBoxMenuItemRing.setSelected(true);
        }

        tiktokSoundPlayer = new PlaySound();
        try {
            tiktokSoundPlayer.setSoundFile(new URL(getClass().getResource("/pomodorotimer/resources/TikTok.wav"), "TikTok.wav"));
        } catch (IOException ex) {
            Logger.getLogger(PomodoroTimerView.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The tick sound repeats so that it loops for as long as the countdown runs.
        tiktokSoundPlayer.setRepeat(true);
        if(setupProperties.getBoolean("tiktok.sound.on")){
            jCheckBoxMenuItemTikTok.setSelected(true);
            tiktokSoundPlayer.startThread();
        }else{
            jCheckBoxMenuItemTikTok.setSelected(false);
        }

        // With timeout 25 the field shows 25 and the ring comes after 25 × 60 = 1500 firings; a
        // missing key gives 0.
        timeout = setupProperties.getInteger("timeout");
        timerCount = timeout;
        jTextTimer.setText( Integer.toString(timerCount) );
        jTextTimer.setEditable(false);
        jLabelTicks.setText("");
        pomodoroTimer = new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The label shows one mark per elapsed second with every tenth mark a bar, so at
                // secCount 23 it reads nine dots, a bar, nine dots, a bar and three dots.
                secCount++;
                StringBuffer text = new StringBuffer();
                for(int i=0;i < secCount; i++){
                    if((i+1)%10 == 0){
                        text.append('|');
                    }else{
                        text.append('.');
                    }
                }
                jLabelTicks.setText(text.toString());
                // Sixty seconds complete a minute: the second counter restarts at 0 and the shown
                // minute count drops by one.
                if(secCount == 60){
                    secCount = 0;
                    timerCount--;
                    jTextTimer.setText( Integer.toString(timerCount) );
                    // Using <= rather than == also ends the countdown when the count has gone
                    // below zero.
                    if(timerCount <= 0){
                        // The timer and tick sound are stopped before the ring and dialog, so no
                        // further firings change the count while the dialog is shown.
                        pomodoroTimer.stop();
                        tiktokSoundPlayer.stopThread();
                        if(jCheckBoxMenuItemRing.isSelected()){
                            ringSoundPlayer.play();
                        }
                        showTimeoutBox();
                    }
                }
            }
        });
        pomodoroTimer.setRepeats(true);

        pomodoroTimer.start();

    }

    @Action
    public void showAboutBox() {
        // The dialog is built once on first use and reused afterwards, centred on the main frame.
        if (aboutBox == null) {
            JFrame mainFrame = PomodoroTimerApp.getApplication().getMainFrame();
            aboutBox = new PomodoroTimerAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        PomodoroTimerApp.getApplication().show(aboutBox);
    }

    public void showTimeoutBox(){
        if (timeoutBox == null) {
            JFrame mainFrame = PomodoroTimerApp.getApplication().getMainFrame();
            timeoutBox = new TimeoutBox(mainFrame);
            timeoutBox.setLocationRelativeTo(mainFrame);
        }
        PomodoroTimerApp.getApplication().show(timeoutBox);
    }

    /**
     * Creates the panel, tick label, timer field and popup menu; texts and the font come from the
     * resource map by component name.
     */
    private void initComponents() {

        mainPanel = new BackgroundImagePanel();
        jLabelTicks = new JLabel();
        jTextTimer = new JTextField();
        jPopupMenuMain = new JPopupMenu();
        jMenuItemReset = new JMenuItem();
        jMenuItemStart = new JMenuItem();
        jMenuItemStop = new JMenuItem();
        jCheckBoxMenuItemRing = new JCheckBoxMenuItem();
        jCheckBoxMenuItemTikTok = new JCheckBoxMenuItem();
        jMenuItemAbout = new JMenuItem();
        jMenuItemExit = new JMenuItem();

        mainPanel.setComponentPopupMenu(jPopupMenuMain);
        mainPanel.setName("mainPanel");
        mainPanel.setLayout(new GridLayout(2, 3));

        jLabelTicks.setHorizontalAlignment(SwingConstants.CENTER);
        ResourceMap resourceMap = PomodoroTimerApp.getApplication().getContext().getResourceMap(PomodoroTimerView.class);
        jLabelTicks.setText(resourceMap.getString("jLabelTicks.text")); // NOI18N
        jLabelTicks.setName("jLabelTicks"); // NOI18N
        mainPanel.add(jLabelTicks);

        jTextTimer.setFont(resourceMap.getFont("jTextTimer.font")); // NOI18N
        jTextTimer.setHorizontalAlignment(SwingConstants.CENTER);
        jTextTimer.setText(resourceMap.getString("jTextTimer.text")); // NOI18N
        jTextTimer.setAutoscrolls(false);
        jTextTimer.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextTimer.setComponentPopupMenu(jPopupMenuMain);
        jTextTimer.setName("jTextTimer"); // NOI18N
        jTextTimer.setOpaque(false);
        jTextTimer.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextTimerKeyTyped(evt);
            }
        });
        mainPanel.add(jTextTimer);

        jPopupMenuMain.setName("jPopupMenuMain"); // NOI18N

        // The action map keys are the names of this class's @Action methods, which binds each menu
        // item to the method of the same name.
        ActionMap actionMap = PomodoroTimerApp.getApplication().getContext().getActionMap(PomodoroTimerView.class, this);
        jMenuItemReset.setAction(actionMap.get("jMenuItemResetAction")); // NOI18N
        jMenuItemReset.setText(resourceMap.getString("jMenuItemReset.text")); // NOI18N
        jMenuItemReset.setName("jMenuItemReset"); // NOI18N
        jPopupMenuMain.add(jMenuItemReset);

        jMenuItemStart.setAction(actionMap.get("jMenuItemStartAction")); // NOI18N
        jMenuItemStart.setText(resourceMap.getString("jMenuItemStart.text")); // NOI18N
        jMenuItemStart.setName("jMenuItemStart"); // NOI18N
        jPopupMenuMain.add(jMenuItemStart);

        jMenuItemStop.setAction(actionMap.get("jMenuItemStopAction")); // NOI18N
        jMenuItemStop.setText(resourceMap.getString("jMenuItemStop.text")); // NOI18N
        jMenuItemStop.setName("jMenuItemStop"); // NOI18N
        jPopupMenuMain.add(jMenuItemStop);

        // Both check items start selected here; the constructor then sets them from the
        // properties.
        jCheckBoxMenuItemRing.setSelected(true);
        jCheckBoxMenuItemRing.setText(resourceMap.getString("jCheckBoxMenuItemRing.text")); // NOI18N
        jCheckBoxMenuItemRing.setName("jCheckBoxMenuItemRing"); // NOI18N
        jPopupMenuMain.add(jCheckBoxMenuItemRing);

        // The ring check item has no action; its state is only read when the countdown reaches
        // zero.
        jCheckBoxMenuItemTikTok.setAction(actionMap.get("jCheckBoxMenuItemTikTokAction")); // NOI18N
        jCheckBoxMenuItemTikTok.setSelected(true);
        jCheckBoxMenuItemTikTok.setText(resourceMap.getString("jCheckBoxMenuItemTikTok.text")); // NOI18N
        jCheckBoxMenuItemTikTok.setName("jCheckBoxMenuItemTikTok"); // NOI18N
        jPopupMenuMain.add(jCheckBoxMenuItemTikTok);

        jMenuItemAbout.setAction(actionMap.get("jMenuItemAboutShow")); // NOI18N
        jMenuItemAbout.setText(resourceMap.getString("jMenuItemAbout.text")); // NOI18N
        jMenuItemAbout.setName("jMenuItemAbout"); // NOI18N
        jPopupMenuMain.add(jMenuItemAbout);

        jMenuItemExit.setAction(actionMap.get("jMenuItemExitAction")); // NOI18N
        jMenuItemExit.setText(resourceMap.getString("jMenuItemExit.text")); // NOI18N
        jMenuItemExit.setName("jMenuItemExit"); // NOI18N
        jPopupMenuMain.add(jMenuItemExit);

        setComponent(mainPanel);
    }

    /**
     * Only digit characters reach the field; any other typed character is consumed, and a digit
     * marks the text as edited.
     */
    private void jTextTimerKeyTyped(KeyEvent evt) {
        char keyChar = evt.getKeyChar();
        if(!((keyChar >= '0') && (keyChar <= '9'))){
            evt.consume();
        }else{
            timeTextChanged = true;
        }
    }

    /**
     * Stops the countdown and restarts it from the full timeout, picking up an edited value first.
     */
    @Action
    public void jMenuItemResetAction() {
        pomodoroTimer.stop();
        if(timeTextChanged){
            try {
                timeout = Integer.parseInt(jTextTimer.getText());
            } catch (NumberFormatException ex) {
                // An empty or too large value is dropped and the previous timeout stays.
            }
            timeTextChanged = false;
        }
        // Reset always begins a full countdown, e.g. timeout 25 sets the count back to 25 minutes
        // and 0 seconds.
        timerCount = timeout;
        secCount = 0;
        jTextTimer.setText( Integer.toString(timerCount) );
        pomodoroTimer.start();
        // The tick sound is restarted only when its check item is selected.
        if(jCheckBoxMenuItemTikTok.isSelected()){
            tiktokSoundPlayer.startThread();
        }
    }

    /**
     * timerCount and secCount are kept as they are, so a later Start resumes where this stopped.
     */
    @Action
    public void jMenuItemStopAction() {
        pomodoroTimer.stop();
        tiktokSoundPlayer.stopThread();
        jTextTimer.setEditable(true);
    }

    /**
     * After the countdown has reached zero Start does nothing; Reset is the way to begin again.
     */
    @Action
    public void jMenuItemStartAction() {
        if(timerCount == 0){
            //This means timeout already occured and nothing to start
            return;
        }
        // An edited value restarts from the beginning. Otherwise, or when the value is empty or too
        // large, the countdown resumes where it stopped, keeping the seconds already counted.
        if(timeTextChanged){
            try {
                timeout = Integer.parseInt(jTextTimer.getText());
                timerCount = timeout;
                secCount = 0;
            } catch (NumberFormatException ex) {
                // The unusable text is replaced by the current minute count so the field matches
                // the resumed countdown.
                jTextTimer.setText( Integer.toString(timerCount) );
            }
            timeTextChanged = false;
        }
        pomodoroTimer.start();
        if(jCheckBoxMenuItemTikTok.isSelected()){
            tiktokSoundPlayer.startThread();
        }
        // Locks the field again so digits can only be typed while stopped.
        jTextTimer.setEditable(false);
    }

    /**
     * Toggling starts or stops the tick sound at once, whether or not the countdown is running.
     */
    @Action
    public void jCheckBoxMenuItemTikTokAction() {
        if(jCheckBoxMenuItemTikTok.isSelected()){
            tiktokSoundPlayer.startThread();
        }else{
            tiktokSoundPlayer.stopThread();
        }
    }

    @Action
    public void jMenuItemAboutShow() {
        showAboutBox();
    }

    @Action
    public void jMenuItemExitAction() {
        // Ends the JVM immediately without going through the application framework's exit
        // handling.
        System.exit(0);
    }
    
    /**
     * Minutes still to go; it reaches zero or less when the countdown ends.
     */
    private int timerCount = 0;
    //Seconds counter, 60 seconds is one minute
    private int secCount = 0;

    /**
     * Length in minutes of a full countdown, used by Reset and updated from an edited field.
     */
    private int timeout = 0;

    private PlaySound ringSoundPlayer;
    
    /**
     * Player with repeats = true
     */
    private PlaySound tiktokSoundPlayer = null;

    /**
     * Set by a typed digit and cleared once Start or Reset has read the field, so unedited text is
     * never parsed.
     */
    private boolean timeTextChanged = false;

    private JDialog aboutBox;
    private JDialog timeoutBox;


}
