import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

/**
 * Plays tones and tunes through one reused Sound object, with a priority gate. Nothing plays until
 * enable() clears the stopped flag.
 */
class SoundPlayer 
        implements SoundListener {

    // Module that handles sound and vibration playback.
    private volatile boolean stopped = true;

    // in the middle of playing a sound?
    private volatile int soundState = Sound.SOUND_STOPPED;
    private Sound sound = null;

    /*
    The highest playback priority of the currently playing sound.
     */
    private volatile int priority = 0;

    /* Default sound. */
    private static final byte[] tuneData = {2, 74, 58, 64, 4, 0, 7, 20, -126, 72, 0};

    public void soundStateChanged(Sound sound, int state) {
        // If we have have finished playing our sound, reset our flag.
        if (sound == this.sound && state == Sound.SOUND_STOPPED) {
            setState(Sound.SOUND_STOPPED);
            priority = 0;
        }
    }

    private synchronized void setState(int state) {
        this.soundState = state;
    }

    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    // Stop playing sound.
    void stopAll() {

        // The flag is set first, so play calls made during the stop see it and return.
        setStopped(true);

        if (sound != null) {
            sound.stop();
        }

        DeviceControl.stopVibra();
    }

    void enable() {
        setStopped(false);
    }

    private void playTune(int priority, byte[] data) {

        // Don't play while the flag set by stopAll() is on.
        if (stopped) {
            return;
        }

        // Don't play if already playing something of higher priority.
        if (priority < this.priority) {
            // Lower priority is dropped, and equal priority cuts off the current sound. Priority
            // returns to 0 only when the sound stops or playing fails.
            return;
        }

        // Play the sound.
        try {

            // The first call creates the shared Sound object. Later calls reuse it through init.
            if (sound == null) {
                sound = new Sound(data, Sound.FORMAT_TONE);
                sound.setSoundListener(this);
            }

            // Must stop if currently playing something
            if (soundState == Sound.SOUND_PLAYING) {
                // The current sound is stopped before new data is loaded into the shared object.
                sound.stop();
            }

            sound.init(data, Sound.FORMAT_TONE);
            sound.play(1);

            // Flag the sound state
            setState(Sound.SOUND_PLAYING);

            // Set the priority of this tune
            this.priority = priority;
        } catch (Exception e) {
            // Resetting after a failure keeps later sounds from being blocked by a stale priority.
            setState(Sound.SOUND_STOPPED);
            this.priority = 0;
        }
    }

    /*
    Play a simple tone of the given frequency and duration.
     */
    private void playTone(int priority, int tone, int duration) {

        // Don't play while the flag set by stopAll() is on.
        if (stopped) {
            return;
        }

        // Don't play if already playing something of higher priority.
        if (priority < this.priority) {
            return;
        }

        // Play the sound.
        try {

            if (sound == null) {
                sound = new Sound(tone, duration);
                sound.setSoundListener(this);
            }

            // Must stop if currently playing something
            if (soundState == Sound.SOUND_PLAYING) {
                // The current sound is stopped before the new tone is loaded into the shared
                // object.
                sound.stop();
            }

            sound.init(tone, duration);
            sound.play(1);

            // Flag the sound state
            setState(Sound.SOUND_PLAYING);

            // Set the priority of this tune
            this.priority = priority;
        } catch (Exception e) {
            setState(Sound.SOUND_STOPPED);
            // Resetting after a failure keeps later sounds from being blocked by a stale priority.
            this.priority = 0;
        }
    }

    void playDefaultTune() {
        // The tune and the beep share priority 10, so each can cut the other off.
        playTune(10, tuneData);
    }

    void playBeep() {
        // Plays 880 Hz for 100 ms.
        playTone(10, 880, 100);
    }

    void vibrate() {
        try {
            // Vibrates at frequency 100 for 200 ms. Failures are ignored, so a device without
            // vibration still runs.
            DeviceControl.startVibra(100, 200);
        } catch (Exception e) {
        }
    }

    void flashLights() {
        // Sets light 0, the display backlight, to level 100.
        DeviceControl.setLights(0, 100);
    }
}
