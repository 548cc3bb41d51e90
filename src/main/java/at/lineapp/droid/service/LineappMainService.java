/*
 * Android service that owns the app's ConnectionManager and its helpers. On the first start
 * command it takes audio focus, listens for Wi-Fi supplicant changes, builds and starts the
 * manager, and sets up text-to-speech and call-state listening. A static reference to the running
 * instance lets getClientProvider reach the client manager without binding, while bound clients
 * get the instance through LocalBinder. stopLineapp undoes these registrations and clears the
 * started flag, so a later start command sets everything up again.
 */
package at.lineapp.droid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import at.lineapp.droid.AppMode;
import at.lineapp.droid.audio.CustomPhoneStateListener;
import at.lineapp.droid.audio.tts.TTSListener;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.ui.TTSUtils;
import at.lineapp.droid.utils.wifi.WifiChangedReceiver;
import at.lineapp.lineapplib.service.ClientManager;
import at.lineapp.lineapplib.service.ConnectionManager;

import java.util.UUID;

import org.slf4j.Logger;

public class LineappMainService extends Service {

	private static Logger Log = LogUtils.create(LineappMainService.class);

	private ConnectionManager manager;
	private TTSUtils ttsManager;
	private TTSListener ttsListener;
	private WifiChangedReceiver wifiChangedReceiver;
	private CustomPhoneStateListener teleListener;
	/**
	 * Null until onStartCommand runs and again after stopLineapp; getClientProvider returns null
	 * during those times.
	 */
	private static LineappMainService service;
	public static ClientManager getClientProvider(){
		return service == null ? null : service.manager.getClientManager();
	}

	private boolean serviceStarted;

	private AudioManager am;

	public ConnectionManager getManager() {
		return manager;
		}

	public TTSUtils getTTSManager(){
		return ttsManager;
	}

	public TTSListener getTTSListener(){
		return ttsListener;
	}

	public class LocalBinder extends Binder {
		public LineappMainService getService() {
			return LineappMainService.this;
		}
	}
	
	// for binding
	IBinder mBinder = new LocalBinder();
	
	/**
	 * Requests audio focus on every bind, using the AudioManager that is stored during start.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		requestAudio();
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// The flag turns repeated start commands into no-ops until stopLineapp resets it.
		if(!serviceStarted) {
			Log.debug("starting service");
			service = this;
			// Order matters: registerTelephonyListener passes the manager's audio manager to the
			// call-state listener, so the manager must exist first. registerTextToSpeech must also
			// run before the listener that receives ttsManager.
			registerAudio();
			registerWiFiChangedReceiver();

			manager = AndroidConnectionManagerBuilder.get(AppMode.get(), this);

			manager.start();
			registerTextToSpeech();
			registerTextToSpeechListener();
			registerTelephonyListener();
			serviceStarted = true;
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start request arrives.
		return START_NOT_STICKY;
	}

	public void stopLineapp() {
		// Call-state listening is switched off and the manager stopped before the service stops
		// itself.
		if(teleListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		}
		if (manager != null){
			manager.stop();
		}
		stopSelf();

		stopTextToSpeech();
		// A later onStartCommand registers it again.
		if (wifiChangedReceiver != null) {
			unregisterReceiver(wifiChangedReceiver);
			wifiChangedReceiver = null;
		}

		service = null;
		serviceStarted = false;
	}

	public static UUID myUUID() {
		return AndroidConnectionManagerBuilder.getMyUUID();
		}
	
	/**
	 * An existing helper is reused, but the audio-assistant preference is applied again on every
	 * call.
	 */
	public void registerTextToSpeech(){
		if(ttsManager == null) {
			ttsManager = TTSUtils.getTTSUtils(this); 
		}
		ttsManager.setAudiofeedbackEnabled(LineappSettings.preferences.getBoolean("feature_audioassistant"));
	}
	
	/**
	 * Does nothing when the manager or its audio manager is absent.
	 */
	public void toggleMicrophone(Boolean enable){
		if(manager != null && manager.getAudioManager() != null)
			manager.getAudioManager().toggleMicrophone(enable);
	}
	
	/**
	 * Reports false whenever the manager or its audio manager is absent.
	 */
	public boolean isMicrophoneOn(){
		if(manager != null && manager.getAudioManager() != null)
			return manager.getAudioManager().isMicrophoneOn();
		return false;
	}

	private void registerTextToSpeechListener(){
		ttsListener = new TTSListener (this, ttsManager);
	}

	/**
	 * The focus listener ignores every change; focus is requested with AUDIOFOCUS_GAIN on the
	 * voice-call stream.
	 */
	private void requestAudio() {
		// Request audio focus for playback
		int result = am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				}
			},
			AudioManager.STREAM_VOICE_CALL,
			AudioManager.AUDIOFOCUS_GAIN);

		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// could not get audio focus.
			Log.debug("AudioFocus denied");
		}
	}

	private void registerWiFiChangedReceiver(){
		// Registers the receiver only once until stopLineapp unregisters it.
		if( wifiChangedReceiver == null ){
			wifiChangedReceiver = new WifiChangedReceiver();
			IntentFilter wifiFilter = new IntentFilter();
			wifiFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
			// Only supplicant connection-change broadcasts reach the receiver.
			registerReceiver(wifiChangedReceiver, wifiFilter);
		}
	}

	private void registerAudio() {
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		requestAudio();
	}

	private void registerTelephonyListener() {
		teleListener = new CustomPhoneStateListener(manager.getAudioManager());
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void stopTextToSpeech(){
		if (ttsManager != null) {
			ttsManager.onDestroy();
			// The next registerTextToSpeech fetches the helper again instead of reusing this one.
			ttsManager = null;
		}
	}
}
