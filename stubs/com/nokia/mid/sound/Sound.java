/* Stand-in for the phone's Nokia UI API: the speaker is the phone's own device, so no sound
   is synthesised; playing prints what the phone would play, and a stopped sound tells its listener. */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int FORMAT_TONE = 1;

    private String description;
    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public Sound(int frequency, long duration) {
        init(frequency, duration);
    }

    public void init(byte[] data, int type) {
        description = "tune of " + data.length + " bytes";
    }

    public void init(int frequency, long duration) {
        description = "tone " + frequency + " Hz for " + duration + " ms";
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loops) {
        System.out.println("Sound: " + description + ", " + loops + " time(s)");
        setState(SOUND_PLAYING);
    }

    public void stop() {
        if (state == SOUND_PLAYING) {
            setState(SOUND_STOPPED);
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.soundStateChanged(this, state);
        }
    }
}
