package pomodorotimer.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Sees the sounds on the device: each playing stream is a sink input of the sound card (or of
 * its stand-in, stubs/sound-card.sh).
 */
public class PlaySoundTest {

    /**
     * Waits up to timeoutMillis for the sound card to play the expected number of streams, and
     * returns the number it plays then.
     */
    public static int awaitSinkInputs(int expected, long timeoutMillis) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        int count;
        while((count = sinkInputs()) != expected && System.currentTimeMillis() < end){
            Thread.sleep(50);
        }
        return count;
    }

    private static int sinkInputs() throws IOException, InterruptedException {
        Process pactl = new ProcessBuilder("pactl", "list", "short", "sink-inputs").start();
        try(InputStream out = pactl.getInputStream()){
            String text = new String(out.readAllBytes()).trim();
            pactl.waitFor(5, TimeUnit.SECONDS);
            return text.isEmpty() ? 0 : text.split("\n").length;
        }
    }

    private static PlaySound player(String wav) {
        PlaySound player = new PlaySound();
        player.setSoundFile(PlaySound.class.getResource("/pomodorotimer/resources/" + wav));
        return player;
    }

    @Test
    public void ringIsPlayedOnce() throws Exception {
        player("PomodoroRing.wav").play();
        assertEquals(1, awaitSinkInputs(1, 1000));
        // The ring lasts two seconds.
        Thread.sleep(1000);
        assertEquals(1, sinkInputs());
        assertEquals(0, awaitSinkInputs(0, 4000));
        Thread.sleep(500);
        assertEquals(0, sinkInputs());
    }

    @Test
    public void tickingLoopsUntilStoppedAndStartsOnce() throws Exception {
        PlaySound tiktok = player("TikTok.wav");
        tiktok.setRepeat(true);
        tiktok.startThread();
        tiktok.startThread();
        assertEquals(1, awaitSinkInputs(1, 1000));
        // The ticking lasts one second, and a stream of one pass closes within three.
        Thread.sleep(3500);
        assertEquals(1, sinkInputs());
        tiktok.stopThread();
        assertEquals(0, awaitSinkInputs(0, 300));
        tiktok.stopThread();
        tiktok.startThread();
        assertEquals(1, awaitSinkInputs(1, 1000));
        tiktok.stopThread();
        assertEquals(0, awaitSinkInputs(0, 300));
    }
}
