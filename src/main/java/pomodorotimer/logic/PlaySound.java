package pomodorotimer.logic;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a WAV file once, or with repeat set over and over on a thread of its own.
 */
public class PlaySound implements Runnable {

    private URL soundFile = null;
    private boolean repeat = false;

    /**
     * The thread started by startThread, null when none plays.
     */
    private volatile Thread playThread = null;

    /**
     * The line the sound was last played on.
     */
    private volatile SourceDataLine line = null;

    public void setSoundFile(URL soundFile){
        this.soundFile = soundFile;
    }

    public void setRepeat(boolean repeat){
        this.repeat = repeat;
    }

    /**
     * Plays the sound once, on a thread of its own so that the caller goes on at once.
     */
    public void play(){
        new Thread(this).start();
    }

    /**
     * Starts no second thread while one plays.
     */
    public synchronized void startThread(){
        if(playThread == null){
            playThread = new Thread(this);
            playThread.start();
        }
    }

    /**
     * Stops the sound at once; does nothing when nothing plays.
     */
    public synchronized void stopThread(){
        if(playThread != null){
            playThread = null;
            SourceDataLine playing = line;
            if(playing != null){
                playing.stop();
                playing.flush();
            }
        }
    }

    /**
     * Plays the sound to its end, and again for as long as repeat is set and this is the
     * started thread. Where no sound device can be had, that is logged and nothing plays.
     */
    public void run(){
        Thread me = Thread.currentThread();
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(soundFile);
            AudioFormat format = in.getFormat();
            byte[] sound = in.readAllBytes();
            in.close();
            try(SourceDataLine out = AudioSystem.getSourceDataLine(format)){
                out.open(format);
                synchronized(this){
                    // A stop that came while the line opened ends the loop before it plays.
                    if(repeat && playThread != me){
                        return;
                    }
                    line = out;
                    out.start();
                }
                do{
                    out.write(sound, 0, sound.length);
                }while(repeat && playThread == me);
                out.drain();
            }
        } catch (IOException | UnsupportedAudioFileException | LineUnavailableException | IllegalArgumentException ex) {
            Logger.getLogger(PlaySound.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            synchronized(this){
                if(playThread == me){
                    playThread = null;
                }
            }
        }
    }
}
