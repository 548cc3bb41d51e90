/*
 * A single line entry in the client list or grid, tied to one client by UUID and looked up through
 * the main service's client provider each time it is used. It listens for the client's state
 * changes on its own Otto bus, which setListeners creates once. On each event it refreshes the
 * shown state, announces permanent requests through the TTS listener and updates the list action
 * buttons on the UI thread. Touch gestures and the accept, add, deny and delete buttons change the
 * client's state, with line and permanent-link limits read from the adapter and FeatureManager.
 * Lines compare by disabled flag, so enabled clients sort first.
 */
package at.lineapp.droid.ui.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.audio.tts.TTSListener;
import at.lineapp.droid.client.behaviours.ClientBehaviour;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.client.list.LineListAdapter;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.UUID;

@SuppressLint("ResourceAsColor")
public class Line extends LineBase implements Comparable<Line> {

	private UUID uuid;
	private Bus bus;

	/**
	 * May be null; then the permanent-limit check reports no limit and the no-free-lines dialog is
	 * not shown.
	 */
	private LineListAdapter adapter;

	public void setLineListAdapter(LineListAdapter adapter) {
		this.adapter = adapter;
	}

	protected Line(Context context, UUID uuid) {
		this(context, uuid, new ClientBehaviour());
	}

	protected Line(Context context, UUID uuid, ClientBehaviour clientBehaviour) {
		super(context, clientBehaviour);
		this.uuid = uuid;
	}

	@Override
	public void setListeners() {
		super.setListeners();

		// The null check means repeated setListeners calls register only once; unregister clears
		// the bus so the next call builds and registers a new one.
		if (bus == null) {
			bus = new Bus(ThreadEnforcer.ANY);

			Client client = LineappMainService.getClientProvider().getClient(uuid);

			// Without a client the bus is still registered but gets no state events.
			if (client != null) {
				client.registerClientStateChanged(bus);
			}

			bus.register(this);
		}
	}

	public Client getClient() {
		return LineappMainService.getClientProvider().getClient(uuid);
	}

	public UUID getUUID() {
		return uuid;
	}

	public Bus getBus() {
		return bus;
	}

	public void unregister(Client client) {
		// The caller supplies the client, which must be non-null; the bus is dropped afterwards.
		client.unregisterClientStateChanged(bus);
		bus = null;
	}

	@Subscribe
	public void onClientStateChanged(final ClientStateChangedEvent state) {
		updateLineStateOnUiThread(state.get());

		// The event carries the client, which is passed on to the TTS announcement.
		sayRequestingPermanent(state.get());

		// Button visibility changes touch views, so they are posted to the UI thread.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				toggleButtons(state.get());
			}
		});

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Client client = LineappMainService.getClientProvider().getClient(getUUID());
		if (client != null && client.getAudioLine() != null) {
			// The slider maps to volume quadratically: progress 50 gives 0.5, stored as 0.25.
			// onSetGridViewHolder reverses this with a square root. The client is persisted on
			// every slider change.
			float volume = progress / 100f;
			client.getAudioLine().setVolume(volume * volume);
			client.persist();
		}
	}

	@Override
	protected void onActionUp() {
		super.resetClientState(uuid);
	}

	@Override
	protected void onActionCancel() {
		super.resetClientState(uuid);
		// A cancelled touch first resets the client as a release does, then applies the extra
		// cancel handling.
		super.fixCancelState(uuid);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void sayRequestingPermanent(Client client) {
		LineappMainService mainService = LineActivity.getMainService();
		if (mainService != null) {
			TTSListener mTTSListener = mainService.getTTSListener();
			if (mTTSListener != null) {
				mTTSListener.sayRequestingPermanent(client);
			}
		}
	}

	@Override
	protected void onSetGridViewHolder() {
		Client client = LineappMainService.getClientProvider().getClient(uuid);
		if (client != null) {
			gridViewHolder.name.setText(client.getName());
			gridViewHolder.role.setText(client.getRole());

			if (client.getAudioLine() != null) {
				double volume = client.getAudioLine().getVolume();

				// Reverses the slider mapping: a stored volume of 0.25 has square root 0.5, which
				// gives progress 50.
				gridViewHolder.volumebar.setProgress((int) Math.round(Math.sqrt(volume) * 100));
			}

			// The client UUID is used as the image key, so each client's avatar is kept separate.
			bitmapKey = client.getUUID().toString();

			if (client.getAvatarBytes() == null) {
				ImageHandler.getImageHandler(null).setImageAsync(bitmapKey,
						android.R.drawable.ic_menu_gallery, gridViewHolder.avatar);
			} else {
				ImageHandler.getImageHandler(null).setRoundedImageAsync(bitmapKey,
						client.getAvatarBytes(), gridViewHolder.avatar);
			}

			updateLineState(client);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Press-and-hold sets PTT only when the push-to-talk feature is locked or its preference
		// is off.
		if (!FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.PUSH_TO_TALK_ON)
				|| !LineappSettings.preferences
						.getBoolean("feature_pushToTalk")) {
			setPTT(uuid);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return onSingleTapConfirmed(uuid, e, hasReachedPermanentLimit());
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return onDoubleTap(uuid, hasReachedPermanentLimit());
	}

	private boolean hasReachedPermanentLimit() {
		// True once the adapter's permanent count reaches the environment maximum, for example 2
		// with a maximum of 2; the tap handlers receive it as the limit flag.
		return adapter != null && adapter.getPermanentCount() >= Environment.instance().maxPerma;
	}

	@Override
	protected void onSetListViewHolder() {
		Client client = LineappMainService.getClientProvider().getClient(uuid);

		if (client != null) {
			bitmapKey = client.getUUID().toString();

			this.registerOnClickListener(client);

			if (client.getAvatarBytes() != null) {
				ImageHandler.getImageHandler(ThreadUtils.getContext()).setRoundedImageAsync(
						bitmapKey, client.getAvatarBytes(), listViewHolder.avatar);
			} else {
				// Clients without avatar bytes share one default key, unlike the grid view, which
				// keys on the client UUID.
				ImageHandler.getImageHandler(ThreadUtils.getContext()).setImageAsync("avatar_default",
						android.R.drawable.ic_menu_gallery, listViewHolder.avatar);
			}
			toggleButtons(client);

			listViewHolder.name.setText(client.getName());
			listViewHolder.role.setText(client.getRole());

			updateLineState(client);
		}
	}

	public void updateButtonsImages() {
		// Each image is set in its own try, so a failure on the add button does not skip the
		// delete button.
		try {
			UserInterfaceUtils.setBackgroundImage("line_list_add", listViewHolder.btnAdd);

		} catch (Exception ex) {

		}
		try {
			UserInterfaceUtils.setBackgroundImage("line_list_delete", listViewHolder.btnDelete);

		} catch (Exception ex) {

		}
	}

	private void registerOnClickListener(final Client client) {
		// accept permanent request
		listViewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting is allowed with unlimited lines, or when the adapter exists and active
				// clients are below the line limit; with limit 3, two active clients pass and
				// three do not.
				if (!FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES)
						&& (adapter != null
								&& adapter.getActiveClientsCount() < FeatureManager.instance()
										.getLineLimit())
						|| FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES)) {
					client.accept();
				} else {
					showNoMoreFreeLines();
				}
			}
		});

		// add permanent request
		listViewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button also counts clients with local outgoing requests: 2 active plus 1
				// requesting against a limit of 3 gives 3, which is not below the limit, so the
				// dialog shows.
				if (!FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES)
						&& (adapter != null
								&& (adapter.getActiveClientsCount() + adapter
										.getLocalRequestingClientsCount()) < FeatureManager
										.instance().getLineLimit())
						|| FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES)) {
					client.accept();
				} else {
					showNoMoreFreeLines();
				}
			}
		});

		// deny incoming permanent request
		listViewHolder.btnDeny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				client.deny();
			}
		});

		// deny permanent request
		listViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				client.deny();
			}
		});
	}

	private void showNoMoreFreeLines() {
		// With no adapter there is no context for the dialog, so the refusal is silent.
		if (adapter != null) {
			DialogHandler.showNoMoreFreeLinesAvailable(adapter.getContext());
		}
	}

	/**
	 * Toggles the visibilities of the Action Buttons on the list view
	 */
	private void toggleActionButtons(boolean showAccept, boolean showDeny, boolean showAdd,
			boolean showDelete) {
		// Views are only touched once the list holder has been set up.
		if (listViewHolder != null) {
			UserInterfaceUtils.toggleVisibility(listViewHolder.btnAccept, showAccept);
			UserInterfaceUtils.toggleVisibility(listViewHolder.btnDeny, showDeny);
			UserInterfaceUtils.toggleVisibility(listViewHolder.btnAdd, showAdd);
			UserInterfaceUtils.toggleVisibility(listViewHolder.btnDelete, showDelete);
		}
	}

	private void toggleButtons(Client client) {
		// Remote requests show accept and deny, and local requests show delete. Paired lines show
		// delete unless the local side is already established. Any other state shows add unless
		// the client is disabled.
		switch (client.getState()) {
		case REMOTE_REQUESTING:
			toggleActionButtons(true, true, false, false);
			break;
		case LOCAL_REQUESTING:
			toggleActionButtons(false, false, false, true);
			break;
		case PAIRED:
			toggleActionButtons(false, false, false, !(client.getLocaleState() == ClientState.PERMANENT_ESTABLISHED));
			break;
		default:
			toggleActionButtons(false, false, !client.isDisabled(), false);
			break;
		}
		Log.d("LineTest", "changed");
	}

	@Override
	public int compareTo(Line compareLine) {
		int compare = 0;

		Client thisClient = LineappMainService.getClientProvider().getClient(this.getUUID());
		Client compareClient = LineappMainService.getClientProvider().getClient(
				compareLine.getUUID());

		if (thisClient != null && compareClient != null) {
			Boolean thisDisabled = thisClient.isDisabled();
			Boolean compareDisabled = compareClient.isDisabled();

			// Boolean order puts false before true, so enabled clients sort ahead of disabled
			// ones; if either client is missing, the lines compare as equal.
			compare = thisDisabled.compareTo(compareDisabled);
		}

		return compare;
	}

	@Override
	public void togglePTT() {
		Client client = this.getClient();
		if (client != null && client.isPairedAndActive()) {
			// A leftover denying state with an idle remote is reset first, so the check below then
			// goes on to setPTT.
			if (client.getLocaleState() == ClientState.DENYING_PERMANENTREQUEST
					&& client.getRemoteState() == ClientState.IDLE) {
				client.setLocaleState(ClientState.IDLE);
			}

			if (client.getLocaleState() == ClientState.PTT) {
				this.resetClientState(this.getUUID());
				client.setLocaleState(ClientState.IDLE);
			} else {
				this.setPTT(this.getUUID());
			}
		}
	}

	@Override
	public void togglePermanent() {
		Client client = getClient();
		if (client != null && client.isPairedAndActive()) {
			// From established or requesting, only a link established on both sides moves to
			// DENYING_PERMANENTREQUEST, and a pending local request stays as it is; any other
			// local state starts a request.
			if (client.getLocaleState() == ClientState.PERMANENT_ESTABLISHED
					|| client.getLocaleState() == ClientState.REQUESTING_PERMANET) {
				if (client.getLocaleState() == ClientState.PERMANENT_ESTABLISHED
						&& client.getRemoteState() == ClientState.PERMANENT_ESTABLISHED) {
					client.setLocaleState(ClientState.DENYING_PERMANENTREQUEST);
				}
				Log.d("local", "LOCAL STATE+++++++: " + client.getLocaleState().toString());
			} else {
				client.setLocaleState(ClientState.REQUESTING_PERMANET);
			}
		}
	}

	@Override
	public String getName(){
		Client client = this.getClient();
		// Returns an empty name when the provider no longer has the client.
		return client != null ? client.getName() : "";
	}
}
