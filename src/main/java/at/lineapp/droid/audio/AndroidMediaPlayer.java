package at.lineapp.droid.audio;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;

public class AndroidMediaPlayer extends MediaPlayer {

    /**
     * constructor
     * preconfigures the {@link AndroidAudioRecorder} & {@link AndroidAudioPlayer} classes
     *
     * @param config   wanted {@link AudioConfig}
     * @param behavior wanted {@link AudioControlBehaviour}
     */
    public AndroidMediaPlayer(AudioConfig config, AudioControlBehaviour behavior) {
        // The recorder is built here from the config, while the player is passed as a class for
        // the base to create.
        super(config, new AndroidAudioRecorder(config), behavior, AndroidAudioPlayer.class);
    }

}
