/*
 * Builds the About dialog over the given frame: a four-row grid holding three labels taken from
 * the framework's resource map (title, version line, description) and a close button. The button
 * is bound through the framework's action map to closeAboutBox, which only hides the dialog, so
 * the same instance can be shown again.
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
 * Shows the application's title, version and description.
 */
public class PomodoroTimerAboutBox extends JDialog {

    public PomodoroTimerAboutBox(JFrame parent) {
        super(parent);
        initComponents();
        // Must follow initComponents, since closeButton is still null before it; as default button
        // it lets Enter close the dialog.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeAboutBox() {
        // Hiding rather than disposing keeps the dialog displayable for the next showing.
        setVisible(false);
    }

    private void initComponents() {

        // Four rows, one column, 8-pixel gaps: one row for each label and one for the button.
        JPanel mainPanel = new JPanel(new GridLayout(4, 1, 8, 8));
        ResourceMap resourceMap = PomodoroTimerApp.getApplication().getContext().getResourceMap(PomodoroTimerAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("aboutBox"); // NOI18N

        mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mainPanel.add(new JLabel(resourceMap.getString("Application.title"))); // NOI18N
        mainPanel.add(new JLabel(resourceMap.getString("versionLabel.text"))); // NOI18N
        mainPanel.add(new JLabel(resourceMap.getString("Application.description"))); // NOI18N

        // The framework builds this map from the @Action methods of this instance, keyed by method
        // name, so the key "closeAboutBox" below must match the method's name.
        ActionMap actionMap = PomodoroTimerApp.getApplication().getContext().getActionMap(PomodoroTimerAboutBox.class, this);
        closeButton = new JButton();
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        // Comes after setAction because setAction copies the action's own text onto the button;
        // this line overrides it.
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        mainPanel.add(closeButton);

        setContentPane(mainPanel);
        pack();
    }

    private JButton closeButton;
}
