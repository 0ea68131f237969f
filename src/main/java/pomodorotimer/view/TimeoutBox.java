/*
 * Builds the dialog shown when the countdown ends: a two-row grid with a label from the resource
 * map and a close button bound to closeTimeoutBox. Closing only hides it, so one instance can be
 * reused for each timeout.
 */
package pomodorotimer.view;

import java.awt.GridLayout;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

import pomodorotimer.PomodoroTimerApp;

/**
 * Tells that the countdown has reached 0.
 */
public class TimeoutBox extends JDialog {

    public TimeoutBox(JFrame parent) {
        super(parent);
        initComponents();
        // Set after initComponents, once closeButton exists, so Enter closes the box.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeTimeoutBox() {
        setVisible(false);
    }

    private void initComponents() {

        // Two rows: the message and the button.
        JPanel mainPanel = new JPanel(new GridLayout(2, 1, 8, 8));
        ResourceMap resourceMap = PomodoroTimerApp.getApplication().getContext().getResourceMap(TimeoutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("timeoutBox"); // NOI18N

        mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mainPanel.add(new JLabel(resourceMap.getString("timeoutLabel.text"))); // NOI18N

        // The key "closeTimeoutBox" must match the @Action method's name, or the button gets no
        // action.
        ActionMap actionMap = PomodoroTimerApp.getApplication().getContext().getActionMap(TimeoutBox.class, this);
        closeButton = new JButton();
        closeButton.setAction(actionMap.get("closeTimeoutBox")); // NOI18N
        // After setAction, since setAction would otherwise leave the action's text on the button.
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        mainPanel.add(closeButton);

        setContentPane(mainPanel);
        pack();
    }

    private JButton closeButton;
}
