/*
 * Drives the launched application from the event dispatch thread through its named menu items, its
 * minute field and its Swing timer. Each launch pushes the timer's delays to an hour so it never
 * fires by itself, and tick calls the timer's listeners directly, one call per second. Every Swing
 * access goes through onEdt, which waits for the result and rethrows what the task threw. Sounds
 * are checked by counting the device's playing streams with awaitSinkInputs. After each test the
 * countdown is stopped, all windows are disposed and the test waits until no stream plays.
 */
package pomodorotimer.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pomodorotimer.logic.PlaySoundTest.awaitSinkInputs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pomodorotimer.PomodoroTimerApp;
import pomodorotimer.logic.PomodoroTimerProperties;

/**
 * Drives the started program through its popup menu, its minute field and its timer. The test
 * stands in for the clock: the timer keeps running, but only the test makes it tick.
 */
public class PomodoroTimerViewTest {

    private PomodoroTimerView view;
    private JTextField field;
    private JLabel ticks;
    private Timer timer;

    @BeforeEach
    public void launch() throws Exception {
        // The field is static, hence the null target; clearing it means nothing an earlier launch
        // left there carries over.
        field(PomodoroTimerProperties.class, "properties").set(null, null);
        // The framework runs startup on the event dispatch thread, so the onEdt task below is
        // queued behind it.
        Application.launch(PomodoroTimerApp.class, new String[0]);
        onEdt(() -> {
            view = (PomodoroTimerView) PomodoroTimerApp.getApplication().getMainView();
            field = (JTextField) find(view.getComponent(), "jTextTimer");
            ticks = (JLabel) find(view.getComponent(), "jLabelTicks");
            timer = (Timer) field(PomodoroTimerView.class, "pomodoroTimer").get(view);
            timer.setInitialDelay(3600000);
            timer.setDelay(3600000);
            if(timer.isRunning()){
                // A running timer keeps its old pending firing; restart makes the hour-long
                // initial delay take effect.
                timer.restart();
            }
            // Drops any seconds counted before the delays changed, so each test counts from zero.
            field(PomodoroTimerView.class, "secCount").set(view, 0);
            return null;
        });
    }

    @AfterEach
    public void close() throws Exception {
        // Stopping first ends the ticking sound before the windows go.
        press(view.getComponent(), "jMenuItemStop");
        onEdt(() -> {
            for(Window window : Window.getWindows()){
                window.dispose();
            }
            return null;
        });
        // Five seconds leaves room for a ring that is still playing to finish.
        assertEquals(0, awaitSinkInputs(0, 5000));
    }

    @Test
    public void startShowsSettingsMinutesAndCountsDown() throws Exception {
        assertEquals("Pomodoro Timer", onEdt(() -> view.getFrame().getTitle()));
        assertEquals("25", onEdt(field::getText));
        assertTrue(onEdt(timer::isRunning));
        assertFalse(onEdt(field::isEditable));
        // The single stream is the ticking, on from the start.
        assertEquals(1, awaitSinkInputs(1, 1000));
        assertTrue(onEdt(() -> view.getComponent().getWidth() >= 320 && view.getComponent().getHeight() >= 240));
    }

    @Test
    public void ticksMarkSecondsAndDropMinutes() throws Exception {
        tick(12);
        // Seconds 1 to 9 show a dot, second 10 a bar, seconds 11 and 12 dots again.
        assertEquals(".........|..", onEdt(ticks::getText));
        tick(47);
        // After 59 ticks the minute has not dropped yet; the 60th tick takes it from 25 to 24.
        assertEquals("25", onEdt(field::getText));
        tick(1);
        assertEquals("24", onEdt(field::getText));
        tick(1);
        // Tick 61 starts a new minute, so the mark line restarts with one dot.
        assertEquals(".", onEdt(ticks::getText));
    }

    @Test
    public void stopHaltsAndLetsDigitsBeTyped() throws Exception {
        menu("jMenuItemStop");
        assertFalse(onEdt(timer::isRunning));
        assertEquals(0, awaitSinkInputs(0, 300));
        assertTrue(onEdt(field::isEditable));
        type('3');
        // A letter is rejected, so the 3 typed before stays.
        type('a');
        assertEquals("3", onEdt(field::getText));
    }

    @Test
    public void startResumesOrRestartsFromTypedMinutes() throws Exception {
        tick(5);
        menu("jMenuItemStop");
        menu("jMenuItemStart");
        assertTrue(onEdt(timer::isRunning));
        assertFalse(onEdt(field::isEditable));
        assertEquals(1, awaitSinkInputs(1, 1000));
        tick(1);
        // Five earlier ticks plus this one give six dots: Start resumed the count.
        assertEquals("......", onEdt(ticks::getText));

        menu("jMenuItemStop");
        type('2');
        menu("jMenuItemStart");
        tick(1);
        assertEquals("2", onEdt(field::getText));
        // Typed minutes restart the countdown with the seconds back at zero.
        assertEquals(".", onEdt(ticks::getText));

        // A deleted value is dropped and the countdown resumes.
        menu("jMenuItemStop");
        clearAfterTyping('3');
        menu("jMenuItemStart");
        assertTrue(onEdt(timer::isRunning));
        assertEquals("2", onEdt(field::getText));
        tick(1);
        // The seconds carry on from 1 to 2, so the empty value did not restart anything.
        assertEquals("..", onEdt(ticks::getText));
    }

    @Test
    public void resetRestartsFromTheTimeout() throws Exception {
        // 65 ticks bring the field to 24 with five seconds counted.
        tick(65);
        menu("jMenuItemReset");
        assertEquals("25", onEdt(field::getText));
        assertTrue(onEdt(timer::isRunning));
        tick(1);
        // Reset brings back 25 minutes and also restarts the seconds.
        assertEquals(".", onEdt(ticks::getText));

        // A deleted value keeps the timeout.
        menu("jMenuItemStop");
        clearAfterTyping('3');
        menu("jMenuItemReset");
        assertEquals("25", onEdt(field::getText));
        assertTrue(onEdt(timer::isRunning));
    }

    @Test
    public void countdownEndStopsRingsAndShowsTimeoutBox() throws Exception {
        // Ticking is turned off in runOneMinute, so the one stream expected below is the ring.
        runOneMinute();
        assertEquals("0", onEdt(field::getText));
        assertFalse(onEdt(timer::isRunning));
        assertEquals(1, awaitSinkInputs(1, 1000));
        Window timeoutBox = onEdt(() -> dialog("timeoutBox"));
        assertTrue(onEdt(timeoutBox::isVisible));

        // A finished countdown is not started again.
        menu("jMenuItemStart");
        assertFalse(onEdt(timer::isRunning));

        press(timeoutBox, "closeButton");
        assertFalse(onEdt(timeoutBox::isVisible));
        // The ring may still be playing when the box closes.
        assertEquals(0, awaitSinkInputs(0, 5000));
        menu("jCheckBoxMenuItemRing");
        // The ring menu item was just turned off, so this timeout must stay silent.
        runOneMinute();
        assertTrue(onEdt(timeoutBox::isVisible));
        Thread.sleep(500);
        // A timeout of 0 checks the count once, half a second after the timeout.
        assertEquals(0, awaitSinkInputs(0, 0));
    }

    @Test
    public void tikTokTurnsTheTickingOffAndOn() throws Exception {
        assertEquals(1, awaitSinkInputs(1, 1000));
        menu("jCheckBoxMenuItemTikTok");
        assertEquals(0, awaitSinkInputs(0, 300));
        menu("jCheckBoxMenuItemTikTok");
        assertEquals(1, awaitSinkInputs(1, 1000));
    }

    @Test
    public void aboutOpensClosesAndOpensAgain() throws Exception {
        menu("jMenuItemAbout");
        Window about = onEdt(() -> dialog("aboutBox"));
        assertTrue(onEdt(about::isVisible));
        // find also matches a label by its text.
        assertNotNull(onEdt(() -> find(about, "Pomodoro Timer")));
        assertNotNull(onEdt(() -> find(about, "Version 1.0")));
        press(about, "closeButton");
        assertFalse(onEdt(about::isVisible));
        menu("jMenuItemAbout");
        // The hidden dialog is shown again rather than rebuilt.
        assertTrue(onEdt(about::isVisible));
    }

    @Test
    public void workingDirectorySettingsWin() throws Exception {
        // The setup has already launched once; this closes that instance before writing the file
        // and launching again.
        close();
        Path settings = Files.writeString(Path.of("PomodoroTimer.properties"), "timeout=7\n");
        try{
            launch();
            assertEquals("7", onEdt(field::getText));
            // Missing keys turn the sounds off.
            assertEquals(0, awaitSinkInputs(0, 500));
        }finally{
            // Deleting the file keeps it from reaching later tests.
            Files.delete(settings);
        }
    }

    /** Stops, types 1 minute, turns the ticking off, resets and lets 60 seconds pass. */
    private void runOneMinute() throws Exception {
        menu("jMenuItemStop");
        type('1');
        // The menu click flips the check box, so it is clicked only when ticking is on, leaving it
        // off either way.
        if(onEdt(() -> ((AbstractButton) find(view.getComponent(), "jCheckBoxMenuItemTikTok")).isSelected())){
            menu("jCheckBoxMenuItemTikTok");
        }
        menu("jMenuItemReset");
        tick(60);
    }

    private static Window dialog(String name) {
        for(Window window : Window.getWindows()){
            // Window.getWindows also returns windows that were disposed, as in earlier tests;
            // isDisplayable skips those.
            if(name.equals(window.getName()) && window.isDisplayable()){
                return window;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Finds a component by its name or a label by its text, looking into popup menus too. */
    private static Component find(Component root, String name) {
        if(name.equals(root.getName()) || (root instanceof JLabel && name.equals(((JLabel) root).getText()))){
            return root;
        }
        Component found = null;
        // A component's popup menu is not one of its children, so it is searched separately.
        if(root instanceof JComponent && ((JComponent) root).getComponentPopupMenu() != null){
            found = find(((JComponent) root).getComponentPopupMenu(), name);
        }
        if(root instanceof Container){
            for(Component child : ((Container) root).getComponents()){
                // Once a match is found, the remaining children are not searched, so the first
                // match in depth-first order wins.
                found = found != null ? found : find(child, name);
            }
        }
        return found;
    }

    private void menu(String name) throws Exception {
        press(view.getComponent(), name);
    }

    private static void press(Component root, String name) throws Exception {
        onEdt(() -> {
            ((AbstractButton) find(root, name)).doClick();
            return null;
        });
    }

    /** Types one key over the whole field, the way the user types into it. */
    private void type(char key) throws Exception {
        onEdt(() -> {
            // Selecting all first makes the typed character replace the field's contents, so a
            // rejected key leaves the old text.
            field.selectAll();
            // A KEY_TYPED event must carry VK_UNDEFINED as its key code, with the character in
            // keyChar.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
            return null;
        });
    }

    /** Types a digit and then deletes the field's contents. */
    private void clearAfterTyping(char key) throws Exception {
        type(key);
        onEdt(() -> {
            field.setText("");
            return null;
        });
    }

    private void tick(int seconds) throws Exception {
        onEdt(() -> {
            for(int i = 0; i < seconds; i++){
                for(ActionListener listener : timer.getActionListeners()){
                    // The event passed is null, so each listener is run the way one timer firing
                    // would run it, without an event object.
                    listener.actionPerformed(null);
                }
            }
            return null;
        });
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field found = type.getDeclaredField(name);
        // The fields read this way are private, so access must be allowed first.
        found.setAccessible(true);
        return found;
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // invokeAndWait blocks until the task has run; it must not be called from the event
        // dispatch thread itself.
        SwingUtilities.invokeAndWait(future);
        // get rethrows a failure from the task, such as a failed cast, wrapped in an
        // ExecutionException, so the test fails.
        return future.get();
    }
}
