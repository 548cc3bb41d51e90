/*
 * Maps a client's connection state to a UI value of any type, such as a colour resource, a boolean
 * flag or an image, through one shared decision. Each public getter lazily creates its own static
 * BaseUiAction subclass and passes it to decideState. decideState reads the client's disabled flag
 * and its local and remote ClientState, checks them against ClientBehaviour permissions, and calls
 * the matching action method. The action instances live in static fields and are given the current
 * client through setClient before each decision.
 */
package at.lineapp.droid.ui.client;

import android.widget.ImageView;

import at.lineapp.droid.R;
import at.lineapp.droid.client.behaviours.ClientBehaviour;
import at.lineapp.droid.ui.client.actions.BackgroundColorUiAction;
import at.lineapp.droid.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.droid.ui.client.actions.BaseUiAction;
import at.lineapp.droid.ui.client.actions.ForegroundColorUiAction;
import at.lineapp.droid.ui.client.actions.ProgressAnimationUiAction;
import at.lineapp.droid.ui.client.actions.RequestingPermaUiAction;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;

import java.util.AbstractMap;

public class ClientUiHandler {

	private static BackgroundColorUiAction colorAction;
	private static ForegroundColorUiAction foregroundColorAction;

	private static ProgressAnimationUiAction progressAction;

	private static RequestingPermaUiAction requestingAction;

	private static BackgroundImageUiAction imageAction;

	public static int getBackgroundColor(Client client, ClientBehaviour clientBehaviour) {
		if (colorAction == null) {
			colorAction = new BackgroundColorUiAction();
		}
		// The two colour getters return a fixed resource for a null client instead of the action's
		// idle() value.
		if (client == null) {
			return R.color.idle_blue;
		}
		return decideState(client, colorAction, clientBehaviour);
	}

	public static int getForegroundColor(Client client, ClientBehaviour clientBehaviour) {
		if (foregroundColorAction == null) {
			foregroundColorAction = new ForegroundColorUiAction();
		}
		if (client == null) {
			return R.color.white;
		}
		return decideState(client, foregroundColorAction, clientBehaviour);
	}

	public static Boolean getProgressAnimationEnabled(Client client,
			ClientBehaviour clientBehaviour) {
		if (progressAction == null) {
			progressAction = new ProgressAnimationUiAction();
		}
		// Unlike the colour getters, this passes a null client on to decideState, which answers
		// with the action's idle() value.
		return decideState(client, progressAction, clientBehaviour);
	}

	public static Boolean getRequestingPermaViewEnabled(Client client,
			ClientBehaviour clientBehaviour) {
		if (requestingAction == null) {
			requestingAction = new RequestingPermaUiAction();
		}
		return decideState(client, requestingAction, clientBehaviour);
	}

	public static void setStateImage(Client client, ImageView imageView,
			ClientBehaviour clientBehaviour) {
		if (imageAction == null) {
			imageAction = new BackgroundImageUiAction();
		}

		// The entry's key is the string key and its value the resource id passed to ImageHandler.
		AbstractMap.SimpleEntry<String, Integer> image = decideState(client, imageAction, clientBehaviour);

		ImageHandler.getImageHandler(null).setImageAsync(image.getKey(), image.getValue(),
				imageView);
	}

	private static <T> T decideState(Client client, BaseUiAction<T> uiAction,
			ClientBehaviour clientBehaviour) {
		// Starts as idle, so a state pair that matches no rule yields idle, and an exception
		// thrown midway yields whatever was chosen before it.
		T state = uiAction.idle();

		if (client == null) {
			return uiAction.idle();
		}
		// The checks run in order and later matches overwrite earlier ones; for example, local PTT
		// with remote PTT skips the first two blocks and gives duplexPushToTalk only if duplex is
		// allowed, otherwise idle.
		try {
			uiAction.setClient(client);

			// A disabled client returns before either state is read.
			if (client.isDisabled()) {
				return uiAction.disabled();
			}
			ClientState remoteClientState = client.getRemoteState();
			ClientState localClientState = client.getLocaleState();

			if (remoteClientState == ClientState.IDLE) {
				if (localClientState == ClientState.PTT
						&& clientBehaviour.isPttOutgoingAllowed()) {
					state = uiAction.localPushToTalk();
				}
				if (localClientState == ClientState.REQUESTING_PERMANET
						&& clientBehaviour.isPermanentRequestAllowed()) {
					state = uiAction.localRequestingPerma();
				}
			}

			if (localClientState == ClientState.IDLE) {
				if (remoteClientState == ClientState.PTT
						&& clientBehaviour.isPttIncomingAllowed()) {
					state = uiAction.remotePushToTalk();
				}

				if (remoteClientState == ClientState.REQUESTING_PERMANET
						&& clientBehaviour.isPermanentRequestAllowed()) {
					// A remote permanent request counts as listen-only only when the remote side
					// is listen-only and the behaviour allows listen-only.
					if (client.isRemoteListenOnly() && clientBehaviour.isListenOnlyAllowed()) {
						state = uiAction.remoteRequestingListenOnly();
					} else {
						state = uiAction.remoteRequestingPerma();
					}
				}
			}

			if (clientBehaviour.isPttDuplexAllowed() && localClientState == ClientState.PTT
					&& remoteClientState == ClientState.PTT) {
				state = uiAction.duplexPushToTalk();
			}

			if (localClientState == ClientState.PERMANENT_ESTABLISHED
					&& remoteClientState == ClientState.PERMANENT_ESTABLISHED
					&& clientBehaviour.isPermanentAllowed()) {

				// If either side is listen-only, an established permanent link becomes
				// listenOnlyEstablished.
				if (client.isRemoteListenOnly() || client.isLocalListenOnly()) {
					state = uiAction.listenOnlyEstablished();
				} else {
					state = uiAction.permanentEstablished();
				}
			}

			// Runs last, so both sides idle always resolves to idle.
			if (localClientState == ClientState.IDLE && remoteClientState == ClientState.IDLE) {
				state = uiAction.idle();
			}
		} catch (Exception ex) {

		}

		return state;
	}

}
