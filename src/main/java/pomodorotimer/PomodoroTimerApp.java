package pomodorotimer;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import pomodorotimer.view.PomodoroTimerView;

/**
 * The main class of the application.
 */
public class PomodoroTimerApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The view builds every component in its constructor and starts the countdown, so the
        // timer runs as soon as the frame is shown.
        show(new PomodoroTimerView(this));
    }

    /**
     * Left empty: no additional window configuration is applied.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of PomodoroTimerApp
     */
    public static PomodoroTimerApp getApplication() {
        // Returns the instance that main created through launch.
        return Application.getInstance(PomodoroTimerApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(PomodoroTimerApp.class, args);
    }
}
