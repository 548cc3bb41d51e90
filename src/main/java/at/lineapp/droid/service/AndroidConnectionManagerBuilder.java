/*
 * Assembles a ConnectionManager from Android parts: a profile built from preferences and the
 * avatar, a client store, multicast discovery through the Wi-Fi service, an audio configuration
 * and a media player. get builds each part and passes them to ConnectionManager.Builder. The
 * device UUID is created once and kept in preferences under "uuid", so discovery and the profile
 * use the same value across runs.
 */
package at.lineapp.droid.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;

import at.lineapp.droid.AppMode;
import at.lineapp.droid.R;
import at.lineapp.droid.audio.AndroidAudioConfig;
import at.lineapp.droid.audio.AndroidAudioControlBehaviour;
import at.lineapp.droid.audio.AndroidMediaPlayer;
import at.lineapp.droid.client.storage.ClientDAO;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.service.behaviours.DefaultConnectionBehaviour;
import at.lineapp.droid.utils.images.ImageUtils;
import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import java.util.UUID;

public class AndroidConnectionManagerBuilder {
	
	/**
	 * Each call builds fresh objects. One audio config instance goes both to the builder and into
	 * the media player, so the two share it.
	 */
	public static ConnectionManager get(AppMode.Mode mode, Context c){
		DefaultConnectionBehaviour behaviour = new DefaultConnectionBehaviour();	
		
		PersonalInfo personal = getPersonalInfo(c);
		ClientDAO dao = new ClientDAO(c);
		
		NetworkHealthBehaviour netHealthBehaviour = getNetworkHealthBehaviour(mode);
	
		DiscoveryConfig discovery = getDiscoveryConfig(c);
		AudioConfig audio = getAudioConfig();	
		MediaPlayer media = getMediaPlayer(audio);
		
		return new ConnectionManager.Builder()
									.personalInfo(personal)
									.discoveryConfig(discovery)
									.audioConfig(audio)
									.mediaPlayer(media)
									.connectionBehaviour(behaviour)
									.networkHealthBehaviour(netHealthBehaviour)
									.clientDao(dao)
									.version("1.0.0")
									.build();
		}
	
	public static UUID getMyUUID() {

		String suuid = LineappSettings.preferences.getString("uuid");

		//create one, if it doesnt exist
		if(suuid == null) {
			LineappSettings.preferences.putString("uuid", UUID.randomUUID().toString());
			// The stored string is read back instead of reusing the generated value.
			// UUID.fromString throws IllegalArgumentException if a stored value is not UUID text.
			suuid = LineappSettings.preferences.getString("uuid");
			}
		
		return UUID.fromString(suuid);
		}
	
	private static DiscoveryConfig getDiscoveryConfig(Context c){
		//get wifimanager
		AndroidWifiManager wifi = new AndroidWifiManager((WifiManager) c.getSystemService(Context.WIFI_SERVICE));
		// Calls getMyUUID, so the first discovery setup can also be the moment the stored UUID is
		// created.
		return new DiscoveryConfig(wifi, "239.192.1.1", 5055, getMyUUID(), DiscoveryMode.P2P, 1000);
		}
	
	private static AudioConfig getAudioConfig(){
		//set audio config
		return new AndroidAudioConfig();
		}
	
	public static MediaPlayer getMediaPlayer(AudioConfig audioConfig){
		//set the media player
		return new AndroidMediaPlayer(audioConfig, new AndroidAudioControlBehaviour());
		}
	
	/**
	 * Falls back to the bundled picture when no path is stored or when converting the stored image
	 * returns null.
	 */
	private static byte[] getAvatar(Context c){
		String avatarPath = LineappSettings.preferences.getString("avatar");
		byte[] avatar = null;
		
		if( avatarPath != null ) {
			Bitmap ava = ImageUtils.loadBitmap(c, Uri.parse( avatarPath), LineappSettings.avatarSize, LineappSettings.avatarSize);
			avatar = ImageUtils.bitmapToByteArray(ava);
			}
		
		if(avatar == null){
			// fall back to the default picture
			Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.user_avatar_s);
			avatar = ImageUtils.bitmapToByteArray(b);
			}
		
		return avatar;
		}
	
	/**
	 * Name and role come straight from preferences and may be null if never saved; the other
	 * arguments are fixed values.
	 */
	private static PersonalInfo getPersonalInfo(Context c){
		byte[] avatar = getAvatar(c);
		return new PersonalInfo(LineappSettings.preferences.getString("name"), LineappSettings.preferences.getString("role"), 
												  getMyUUID(), avatar, 0, "", "android", "android");
		}
	
	/**
	 * Every mode, including P2P and P2P_CLIENT, gets the same default behaviour; the switch
	 * changes nothing.
	 */
	private static NetworkHealthBehaviour getNetworkHealthBehaviour(AppMode.Mode mode){
		
		switch( mode ){
			case P2P: break;
			case P2P_CLIENT: break;
			default: break;
			}
		
		return new DefaultNetworkHealthBehaviour();
		}
	

}
