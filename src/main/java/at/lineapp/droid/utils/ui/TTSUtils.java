/*
 * Singleton wrapper around the platform text-to-speech engine that also sets the music stream's
 * volume per utterance. getTTSUtils creates the engine, whose onInit picks a language and marks it
 * ready; until then, and unless English is available, every say method does nothing. The overloads
 * that take a volume give each utterance a numeric ID, remember its volume and event flag, and
 * apply them in onStart and onDone. onDestroy shuts the engine down and clears the singleton so a
 * later call builds a new one.
 */
package at.lineapp.droid.utils.ui;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.SparseIntArray;

import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.TextToSpeechDoneEvent;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;

public class TTSUtils extends UtteranceProgressListener implements
    TextToSpeech.OnInitListener {

  private static Logger Log = LogUtils.create(TTSUtils.class);

  public boolean ttsIsRunning = false;
  private boolean initialized = false;
  public boolean languageEnglishAvailable = false;
  public boolean currentLanguageAvailable = false;
  private boolean audioFeedbackEnabled = true;
  /**
   * Static, so the engine belongs to whichever instance built it last.
   */
  private static TextToSpeech myTTS;
  private static TTSUtils singleton;
  private Context context;
  private AudioManager audioManager;
  /**
   * Highest index of the music stream, read once when the object is created.
   */
  int maxVol;
  /**
   * Stream level from the last setVolume call; onDone restores it after each utterance with an ID.
   */
  int currentVolume;
  private int idCounter = 0;
  /**
   * Keys are utterance IDs, values are volume percentages.
   */
  private SparseIntArray volumeMapping = new SparseIntArray();
  /**
   * Utterance ID as a string to whether onDone should send its event with true.
   */
  private HashMap<String, Boolean> eventMapping = new HashMap<String, Boolean>();
  private boolean playingWithCustomVolume = false;

  private TTSUtils(Context c) {
    this.context = c;
    myTTS = new TextToSpeech(this.context, this);
    myTTS.setOnUtteranceProgressListener(this);
    audioManager = (AudioManager) context
        .getSystemService(Context.AUDIO_SERVICE);
    maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * The context passed on first use is kept; contexts passed later are ignored until onDestroy.
   */
  public static TTSUtils getTTSUtils(Context c) {
    if (singleton == null) {
      singleton = new TTSUtils(c);
    }
    return singleton;
  }

  public void onDestroy() {
    if (myTTS != null) {
      myTTS.stop();
      myTTS.shutdown();
    }
    // A later getTTSUtils builds a new engine instead of returning this shut-down one.
    initialized = false;
    singleton = null;
  }

  @Override
  public void onInit(int status) {
    // UK English is preferred over US English; the device locale then overrides both when the
    // engine has it and its three-letter code is in the supported list.
    if (status == TextToSpeech.SUCCESS) {
      ttsIsRunning = true;
      languageEnglishAvailable = false;
      int ukAvailable = myTTS.isLanguageAvailable(Locale.UK);
      int usAvailable = myTTS.isLanguageAvailable(Locale.US);
      int currentAvailable = myTTS.isLanguageAvailable(Locale.getDefault());
      if (ukAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE
          || ukAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
          || ukAvailable == TextToSpeech.LANG_AVAILABLE) {
        myTTS.setLanguage(Locale.UK);
        languageEnglishAvailable = true;
      } else if (usAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE
          || usAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
          || usAvailable == TextToSpeech.LANG_AVAILABLE) {
        myTTS.setLanguage(Locale.US);
        languageEnglishAvailable = true;
      }

      if (currentAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE
          || currentAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
          || currentAvailable == TextToSpeech.LANG_AVAILABLE) {
        if (LineappSettings.supportedLanguages.contains(Locale.getDefault()
            .getISO3Language())) {
          myTTS.setLanguage(Locale.getDefault());
          currentLanguageAvailable = true;
        }

      }

      initialized = true;
    } else if (status == TextToSpeech.ERROR) {
      // initialized is left unchanged, but the say methods still stay silent.
      languageEnglishAvailable = false;
    }
  }

  public void setVolume(int percentage) {
    // Maps a percentage onto the stream's range, rounding up. Example: maxVol 15 at 50% gives
    // ceil(7.5) = 8.
    this.currentVolume = (int) Math.ceil((double) (this.maxVol * percentage)
        / 100);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
  }

  public void sayStringNow(String text) {
    this.sayStringNow(text, false);
  }

  public void sayStringQueued(String text) {
    this.sayStringQueued(text, false);
  }

  public void sayStringNow(String text, boolean ignoreAudiofeedbackEnabled) {
    // Speech also needs English to be available, even when the device locale was chosen.
    if (initialized && myTTS != null
        && languageEnglishAvailable
        && (audioFeedbackEnabled || ignoreAudiofeedbackEnabled)) {
      Log.debug("---------------------var" + audioFeedbackEnabled);
      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
          String.valueOf(AudioManager.STREAM_MUSIC));
      // Utterance volume stays at full (1 on the 0 to 1 scale); loudness comes from the stream
      // volume.
      params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));
      // QUEUE_FLUSH drops anything pending; QUEUE_ADD in the queued variants appends instead.
      myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
  }

  public void sayStringQueued(String text, boolean ignoreAudiofeedbackEnabled) {
    if (initialized
        && myTTS != null
        && languageEnglishAvailable
        && (audioFeedbackEnabled || ignoreAudiofeedbackEnabled)) {
      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
          String.valueOf(AudioManager.STREAM_MUSIC));
      params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));
      myTTS.speak(text, TextToSpeech.QUEUE_ADD, params);
    }
  }

  public synchronized void sayStringNow(String text, boolean ignoreAudiofeedbackEnabled,
                           int volume) {
    if (initialized
        && myTTS != null
        && languageEnglishAvailable
        && (audioFeedbackEnabled || ignoreAudiofeedbackEnabled)) {
      // Done under the lock so each utterance gets its own ID before the engine calls back with
      // it.
      idCounter++;
      this.volumeMapping.put(idCounter, volume);
      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
          String.valueOf(AudioManager.STREAM_MUSIC));
      params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));
      params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + idCounter);
      myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
  }

  public synchronized void sayStringQueued(String text, boolean ignoreAudiofeedbackEnabled,
                              int volume, boolean event) {
    if (initialized && myTTS != null
        && languageEnglishAvailable
        && (audioFeedbackEnabled || ignoreAudiofeedbackEnabled)) {
      idCounter++;
      this.volumeMapping.put(idCounter, volume);
      // Only the queued overload with a volume records an event flag; other utterances make onDone
      // post false.
      this.eventMapping.put(idCounter + "", event);
      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
          String.valueOf(AudioManager.STREAM_MUSIC));
      params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));
      params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + idCounter);
      myTTS.speak(text, TextToSpeech.QUEUE_ADD, params);
    }
  }

  public void setVolumeWhilePlaying(int volume) {
    // Only has an effect between onStart and onDone of an utterance that has an ID.
    if (playingWithCustomVolume) {
      int streamVolume = (int) Math.ceil((double) (this.maxVol * volume) / 100);
      audioManager
          .setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
    }
  }

  public void setAudiofeedbackEnabled(boolean enable) {
    this.audioFeedbackEnabled = enable;
  }

  @Override
  public synchronized void onStart(String utteranceId) {
    if (utteranceId != null) {
      try {
        // IDs with no mapping read as 0, which leaves the stream unchanged; a non-numeric ID
        // throws and is ignored.
        int vol = volumeMapping.get(Integer.parseInt(utteranceId));
        if (vol > 0) {
          int streamVolume = (int) Math.ceil((double) (this.maxVol * vol) / 100);
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
              streamVolume, 0);
        }
        playingWithCustomVolume = true;
      } catch (Exception e) {
      }
    }
  }

  @Override
  public synchronized void onDone(String utteranceId) {
    if (utteranceId != null) {
      // Resets the custom-volume flag and the stream level before posting the done event on the
      // interface bus.
      playingWithCustomVolume = false;
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
          0);
      boolean fire = false;
      Boolean fireVal = eventMapping.get(utteranceId);
      if (fireVal != null) {
        fire = fireVal.booleanValue();
      }
      UserInterfaceBus.instance().post(
          new TextToSpeechDoneEvent(fire));
    }
  }

  @Override
  public void onError(String utteranceId) {

  }
}
