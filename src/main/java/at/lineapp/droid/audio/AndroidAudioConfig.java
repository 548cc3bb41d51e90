package at.lineapp.droid.audio;

import at.lineapp.lineapplib.audio.AudioConfig;

public class AndroidAudioConfig extends AudioConfig {
    /**
     * libName is the one inherited from AudioConfig.
     */
    public AndroidAudioConfig() {
        // VOIP mode, high quality, mono, default library
        super(Mode.VOIP, Quality.HIGH, Channel.MONO, libName);
    }
}
