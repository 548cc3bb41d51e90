/*
 * Represents a named group of clients as one tile that users drop clients onto, talk to all at
 * once and give one shared volume. Members are kept in a map from client UUID to list item. Each
 * member has a row view in the group layout, tagged with that UUID, and the same UUID keys its
 * stored membership, while the group's name keys the stored group record. State and connection
 * changes of members arrive on a bus owned by the group and are handled on the UI thread, which
 * recolours the tile, updates the talking text or removes the row of a client that disconnected.
 * Pressing the tile puts every member into push-to-talk; releasing or cancelling resets them.
 */
package at.lineapp.droid.ui.client.grouping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.client.behaviours.ClientBehaviour;
import at.lineapp.droid.client.storage.GroupDAO;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.client.LineBase;
import at.lineapp.droid.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.droid.ui.client.grid.GridViewHolder;
import at.lineapp.droid.ui.client.list.LineListAdapter;
import at.lineapp.droid.ui.client.list.LineListItem;
import at.lineapp.droid.ui.client.list.ListViewHolder;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.droid.utils.ui.VibrationUtils;
import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;

@SuppressLint("ResourceAsColor")
public class LineGroup extends LineBase implements View.OnDragListener, View.OnClickListener {

	private static final Logger Log = LogUtils.create(LineGroup.class);

	/**
	 * Private to this group: the constructor registers this object on it and addClient registers
	 * each member client to post onto it, so the handlers below hear only member clients.
	 * ThreadEnforcer.ANY lets clients post from any thread, which is why each handler hops to the
	 * UI thread.
	 */
	private Bus bus = new Bus(ThreadEnforcer.ANY);
	/**
	 * Shared by all groups and bumped by every construction, named or not, and never lowered here,
	 * so default names are numbered from 1 upward without reuse during the process.
	 */
	private static int groupNumber = 0;
	/**
	 * Margin in pixels that addPaddingToAvatar applies on all four sides of the avatar.
	 */
	private static int groupAvatarMargin = 35;
	private String groupName;
	/**
	 * Kept in the 0..1 scale of the seek bar mapping; a negative value given to the constructor
	 * becomes the default of 1.
	 */
	private float groupVolume;
	private ImageHandler imageHandler;
	private GroupManager groupManager;
	/**
	 * Keys are client UUIDs, the same values stored as tags on the member row views.
	 */
	private HashMap<UUID, LineListItem> groupClients;
	private ViewGroup groupLayout;
	private LayoutInflater inflater;
	/**
	 * True from onShowPress until onActionUp or onActionCancel; togglePTT alternates on it, and
	 * the colour logic uses it to tell outgoing talk from incoming.
	 */
	private boolean pressed;
	private EditText etGroupName;

	/**
	 * Listeners are attached only after construction has finished; with no name, construction
	 * creates and saves a new default-named group.
	 */
	public static LineGroup createLineGroup(Context context, ViewGroup layout, GroupManager groupManager) {
		LineGroup group = new LineGroup(context, layout, groupManager);
		group.setListeners();
		return group;
	}

	public static LineGroup createLineGroup(Context context, ViewGroup layout, GroupManager groupManager, String name, float volume) {
		LineGroup group = new LineGroup(context, layout, groupManager, name, volume);
		group.setListeners();
		return group;
	}

	/**
	 * A volume of -1 means none was given; the full constructor turns any negative volume into 1.
	 */
	private LineGroup(Context context, ViewGroup layout, GroupManager groupManager) {
		this(context, layout, groupManager, null, -1);
	}

	private LineGroup(Context context, ViewGroup layout, GroupManager groupManager, String name, float volume) {
		super(context, new ClientBehaviour());
		// Registered before any client can be added, so no member event can arrive before the
		// handlers are listening.
		this.bus.register(this);
		groupNumber++;
		this.groupLayout = layout;
		this.groupManager = groupManager;
		this.imageHandler = ImageHandler.getImageHandler(context);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupClients = new HashMap<UUID, LineListItem>();
		this.etGroupName = (EditText) layout.findViewById(R.id.txt_group_name);

		// A null name means a fresh group: it takes the next default name and is saved with the
		// given volume or 1. A given name is not saved here, only shown.
		if (name == null) {
			setGroupName(getDefaultGroupName());
			GroupDAO groupDAO = GroupDAO.getGroupDAO(context);
			groupDAO.saveGroup(groupName, volume >= 0 ? volume : 1f);
		} else {
			setGroupName(name);
		}

		// The map is still empty, so no audio line is touched; save=true writes the volume under
		// the name just set.
		setVolume(volume >= 0 ? volume : 1f, true);
	}

	@Override
	public void setListeners() {
		super.setListeners();

		groupLayout.setOnDragListener(this);

		// Drags over the name field go to the same handler and every event is accepted, so a drop
		// on the field still adds a client.
		etGroupName.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				LineGroup.this.onDrag(v, event);
				return true;
			}
		});

		etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Commits on the Done action or a plain Enter key-down, but Shift+Enter does not
				// commit; returning false lets the editor also run its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event == null || !event.isShiftPressed()) {
						setGroupName(etGroupName.getText().toString());
						etGroupName.setCursorVisible(false);
					}
				}
				return false;
			}
		});

		etGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etGroupName.setCursorVisible(true);
			}
		});

		// Losing focus commits the edited text too, so a name typed without pressing Done is still
		// applied.
		etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setGroupName(etGroupName.getText().toString());
					UserInterfaceUtils.hideSoftKeyboard(context, etGroupName);
				}
			}
		});
	}

	/**
	 * Detaches the bus from every member the provider still knows and empties the map; row views
	 * and stored membership are left in place.
	 */
	public void removeAllClients() {
		for (UUID clientId : groupClients.keySet()) {
			Client client = LineappMainService.getClientProvider().getClient(clientId);
			if (client != null) {
				client.unregisterClientStateChanged(bus);
				client.unregisterConnectionStateChangedBus(bus);
			}
		}

		groupClients.clear();
	}

	/**
	 * Stops the handlers on this object; member clients stay registered to the bus unless
	 * removeAllClients is also called.
	 */
	public void unregister() {
		if (bus != null)
			bus.unregister(this);
	}

	/**
	 * Only the deny buttons of member rows get this listener in addClient, so the clicked view is
	 * walked up to its row and that row is removed.
	 */
	@Override
	public void onClick(View v) {
		try {
			View rootView = getRootView(v);
			deleteClientView(rootView);
		} catch (Exception ex) {
			Log.error("On Deny Click", ex);
		}
	}

	/**
	 * Reverses addClient for one row, whose tag must be the client UUID: drops the map entry,
	 * detaches the bus from the client if it still exists, removes stored membership, updates the
	 * empty hint and removes the view. The entry goes before toggleDragInfo so the hint sees the
	 * new count.
	 */
	private void deleteClientView(View clientView) {
		try {
			UUID id = (UUID) clientView.getTag();
			Client client = LineappMainService.getClientProvider().getClient(id);
			groupClients.remove(id);
			if (client != null) {
				client.unregisterClientStateChanged(bus);
				client.unregisterConnectionStateChangedBus(bus);
			}
			GroupDAO.getGroupDAO(context).removeClientFromGroup(groupName, id);
			toggleDragInfo();
			groupLayout.removeView(clientView);
		} catch (Exception e) {
			Log.warn("failed to delete client view from group {}", getGroupName(), e);
		}
	}

	@Subscribe
	public void onConnectionStateChanged(final ConnectionStateChangedEvent state) {
		// Only a member whose connection state is NONE has its row removed; the check and the view
		// work run on the UI thread.
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				Client client = state.get();

				if (client.getState() == ConnectionState.NONE && groupClients.containsKey(client.getUUID())) {
					for (int i = 0; i < groupLayout.getChildCount(); i++) {
						View v = groupLayout.getChildAt(i);
						if (v.getTag() != null && v.getTag() == client.getUUID())
							deleteClientView(v);
					}
				}
			}
		});
	}

	@Subscribe
	public void onClientStateChanged(final ClientStateChangedEvent state) {
		// Redraws the tile from the changed client's states, then refreshes the talking text on
		// top of it.
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				Client client = state.get();
				toggleBackgroundStateAndTextColor(client);
				updateUi();
			}
		});
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Only ACTION_DRAG_STARTED returns true, which is what registers the view for the rest of
		// the drag; all other events return false.
		boolean dragEvent = false;

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED: {
			VibrationUtils.vibrate(context, 50);
			dragEvent = true;
			break;
		}
		case DragEvent.ACTION_DRAG_ENTERED: {
			// The layout's first child acts as the drop highlight: gray while the drag is over the
			// group, light gray after it leaves or ends.
			groupLayout.getChildAt(0).setBackgroundColor(context.getResources().getColor(R.color.gray));
			break;
		}
		case DragEvent.ACTION_DRAG_EXITED: {
			groupLayout.getChildAt(0).setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			break;
		}
		case DragEvent.ACTION_DRAG_ENDED: {
			groupLayout.getChildAt(0).setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			break;
		}
		case DragEvent.ACTION_DROP: {
			try {
				// The first clip item carries the client UUID as text; a malformed payload throws
				// and is logged, while an unknown UUID is ignored inside addClient.
				String uuid = event.getClipData().getItemAt(0).getText().toString();
				addClient(uuid);
			} catch (Exception ex) {
				Log.error("Exception when adding a client to group", ex);
			}
			break;
		}
		default:
			break;
		}
		return dragEvent;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is divided by 100, so 75 gives 0.75; while the thumb moves the volume reaches
		// the audio lines but is not stored.
		setVolume(progress / 100f, false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is stored only once, when the thumb is released.
		setVolume(groupVolume, true);
	}

	/**
	 * The stored group is looked up by its old name, so the rename must run before groupName is
	 * reassigned. The first call, while groupName is still null, stores nothing. A rename that
	 * fails, for example to another group's name, keeps the old name.
	 */
	public void setGroupName(String name) {
		if (groupName != null) {
			GroupDAO groupDAO = GroupDAO.getGroupDAO(context);
			if (!groupDAO.renameGroup(groupName, name))
				name = groupName;
		}

		this.groupName = name;

		if (gridViewHolder != null)
			gridViewHolder.name.setText(groupName);

		if (etGroupName != null)
			etGroupName.setText(groupName);
	}

	/**
	 * Applies the value to the audio line of each member the provider knows that has one, and
	 * stores it under the current group name when save is set; no clamping happens here.
	 */
	public void setVolume(float volume, boolean save) {
		this.groupVolume = volume;

		for (UUID id : groupClients.keySet()) {
			Client client = LineappMainService.getClientProvider().getClient(id);
			if (client != null) {
				AudioLine line = client.getAudioLine();
				if (line != null)
					line.setGroupVolume(this.groupVolume);
			}
		}
		if (save) {
			GroupDAO groupDAO = GroupDAO.getGroupDAO(context);

			groupDAO.saveVolumeOfGroup(groupName, volume);
		}
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Resets the drop highlight first, then acts only for a client the provider knows that is not
	 * yet a member: inflates a row whose deny button removes it, subscribes the group bus to its
	 * events, applies the group volume, tags the row and stores membership. Dropping an existing
	 * member again only resets the highlight.
	 */
	public void addClient(String clientUuid) {
		groupLayout.getChildAt(0).setBackgroundColor(context.getResources().getColor(R.color.light_gray));

		Client client = LineappMainService.getClientProvider().getClient(clientUuid);
		if (client != null && !groupClients.containsKey(client.getUUID())) {
			ListViewHolder viewHolder = new ListViewHolder();
			ViewGroup clientView = (ViewGroup) LineListAdapter.inflateListItem(inflater, viewHolder);
			viewHolder.btnDeny.setOnClickListener(this);
			LineListItem item = new LineListItem(client.getUUID(), LineListItem.ItemType.GROUP);
			if (item != null)
				item.setViewHolder(viewHolder, null);

			client.registerClientStateChanged(bus);
			client.registerConnectionStateChanged(bus);

			// Has to come before setVolume so the new member is inside that method's loop.
			groupClients.put(client.getUUID(), item);
			// The new member plays at the group's volume, as those already in it do.
			setVolume(groupVolume, false);
			clientView.setTag(client.getUUID());
			groupLayout.addView(clientView);

			GroupDAO groupDao = GroupDAO.getGroupDAO(context);
			groupDao.saveClientInGroup(groupName, clientUuid);

			toggleDragInfo();
		}
	}

	/**
	 * The multiple-talkers string is shown as is, a single name gets the single-talking suffix,
	 * and nobody talking gives empty text. Green is applied only for non-empty text; empty text
	 * leaves the background as it was.
	 */
	private void updateUi() {
		if (gridViewHolder != null) {

			String speakingClient = getSpeakingClient();
			String roleText = "";

			if (speakingClient.equals(context.getResources().getString(R.string.groupgrid_multiple_talking))) {
				roleText = speakingClient;
			} else if (!speakingClient.isEmpty()) {
				roleText = speakingClient + context.getResources().getString(R.string.groupgrid_single_talking);
			}

			if (!roleText.isEmpty()) {
				UserInterfaceUtils.setBackgroundColor(context, R.color.ptt_green, gridViewHolder.background);
			}

			gridViewHolder.role.setText(roleText);
		}
	}

	/**
	 * The third group constructed with placeholder P is named "P-3".
	 */
	private String getDefaultGroupName() {
		return context.getResources().getString(R.string.grouplist_placeholder_group) + "-" + groupNumber;
	}

	/**
	 * Gives the one member in PTT, the multiple-talking string as soon as a second one is found,
	 * or empty if none talks. The scan stops at the first member the provider no longer knows and
	 * returns what it has so far.
	 */
	private String getSpeakingClient() {
		String speakingClientName = "";

		for (UUID id : groupClients.keySet()) {
			Client client = LineappMainService.getClientProvider().getClient(id);
			if (client == null)
				return speakingClientName;

			if (client.getRemoteState() == ClientState.PTT) {
				if (!speakingClientName.isEmpty()) {
					speakingClientName = context.getResources().getString(R.string.groupgrid_multiple_talking);
					break;
				} else
					speakingClientName = client.getName();
			}
		}

		if (speakingClientName == null)
			return "";
		return speakingClientName;
	}

	/**
	 * The cast means the avatar must sit inside a FrameLayout.
	 */
	private void addPaddingToAvatar(GridViewHolder holder) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.avatar.getLayoutParams();
		params.setMargins(groupAvatarMargin, groupAvatarMargin, groupAvatarMargin, groupAvatarMargin);
		holder.avatar.setLayoutParams(params);
	}

	/**
	 * With a client, its remote and local states plus pressed pick the colours and state image;
	 * with null, pressed alone picks outgoing-talk or idle. Each colour first tries a named theme
	 * colour and falls back to a resource when that returns false. Later matching blocks overwrite
	 * earlier ones, so for remote PTT the final image is PERMA only when the local state is PTT
	 * and the tile is pressed.
	 */
	private void toggleBackgroundStateAndTextColor(Client client) {

		if (client != null) {
			if (client.getRemoteState() == ClientState.PTT && gridViewHolder.background != null) {
				if (!UserInterfaceUtils.setBackgroundColor("group_ptt", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.ptt_green, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_ptt_text", gridViewHolder.name);

				if (client.getLocaleState() == ClientState.PTT && !pressed)
					setBackgroundState(BackgroundImageUiAction.PERMA);
				else
					setBackgroundState(BackgroundImageUiAction.PTT_INCOMING);
			}

			if (client.getRemoteState() == ClientState.IDLE && !pressed) {
				if (!UserInterfaceUtils.setBackgroundColor("group_idle", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.idle_blue, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_idle_text", gridViewHolder.name);
				setBackgroundState(BackgroundImageUiAction.IDLE);
			}

			if (client.getRemoteState() == ClientState.PTT) {
				if (!UserInterfaceUtils.setBackgroundColor("group_ptt", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.ptt_green, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_ptt_text", gridViewHolder.name);

				if (client.getLocaleState() == ClientState.PTT && pressed)
					setBackgroundState(BackgroundImageUiAction.PERMA);
				else
					setBackgroundState(BackgroundImageUiAction.PTT_INCOMING);
			}

			if (client.getRemoteState() == ClientState.IDLE && !pressed) {
				if (!UserInterfaceUtils.setBackgroundColor("group_idle", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.idle_blue, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_idle_text", gridViewHolder.name);
				setBackgroundState(BackgroundImageUiAction.IDLE);
			}

			if (client.getRemoteState() == ClientState.IDLE && pressed) {
				if (!UserInterfaceUtils.setBackgroundColor("group_ptt", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.ptt_green, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_ptt_text", gridViewHolder.name);
				setBackgroundState(BackgroundImageUiAction.PTT_OUTGOING);
			}

		} else {
			if (pressed) {
				if (!UserInterfaceUtils.setBackgroundColor("group_ptt", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.ptt_green, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_ptt_text", gridViewHolder.name);
				setBackgroundState(BackgroundImageUiAction.PTT_OUTGOING);
			} else {
				if (!UserInterfaceUtils.setBackgroundColor("group_idle", gridViewHolder.background))
					UserInterfaceUtils.setBackgroundColor(context, R.color.idle_blue, gridViewHolder.background);

				UserInterfaceUtils.setTextColor("group_idle_text", gridViewHolder.name);
				setBackgroundState(BackgroundImageUiAction.IDLE);
			}
		}
	}

	/**
	 * The action pairs an image key with a drawable resource, loaded asynchronously into the state
	 * view.
	 */
	private void setBackgroundState(AbstractMap.SimpleEntry<String, Integer> action) {
		imageHandler.setImageAsync(action.getKey(), action.getValue(), gridViewHolder.state);
	}

	/**
	 * The drag hint is visible only while the group has no members.
	 */
	private void toggleDragInfo() {
		View info = groupLayout.findViewById(R.id.txt_drag_info);
		UserInterfaceUtils.toggleVisibility(info, groupClients.size() == 0);
	}

	/**
	 * Climbs parents until it reaches the view whose parent is the group layout, which is the
	 * member row holding the clicked button.
	 */
	private View getRootView(View v) {
		if (!v.getParent().equals(groupLayout))
			return getRootView((View) v.getParent());

		return v;
	}

	/**
	 * Clears pressed before redrawing so the idle look is chosen, after every member has been
	 * reset.
	 */
	@Override
	protected void onActionUp() {
		pressed = false;
		for (UUID id : groupClients.keySet()) {
			resetClientState(id);
		}
		toggleBackgroundStateAndTextColor(null);
	}

	/**
	 * Resets members as release does but also runs fixCancelState on each, and does not redraw the
	 * tile.
	 */
	@Override
	protected void onActionCancel() {
		pressed = false;
		for (UUID id : groupClients.keySet()) {
			resetClientState(id);
			fixCancelState(id);
		}
	}

	@Override
	protected void onSetGridViewHolder() {

		// "GROUP" shows only if the holder is attached while no name is set yet.
		gridViewHolder.name.setText(groupName == null ? "GROUP" : groupName);
		gridViewHolder.role.setText(getSpeakingClient());
		// Volume 0.0..1.0 goes back to 0..100, rounded, so the stored progress comes back: 0.53
		// gives 53, not the 52 that 52.999996 would truncate to.
		gridViewHolder.volumebar.setProgress(Math.round(groupVolume * 100));

		bitmapKey = "avatar_group";
		// A themed background image wins; otherwise the default group icon loads under the
		// avatar_group key.
		if (!UserInterfaceUtils.setBackgroundImage("line_group_image", gridViewHolder.avatar))
			imageHandler.setImageAsync(bitmapKey, R.drawable.ic_group, gridViewHolder.avatar);

		addPaddingToAvatar(gridViewHolder);

		toggleBackgroundStateAndTextColor(null);
	}

	@Override
	protected void onSetListViewHolder() {}

	@Override
	public void onShowPress(MotionEvent e) {
		// Keeps the parent from taking over the touch stream while the tile is held.
		if (parentView != null)
			parentView.requestDisallowInterceptTouchEvent(true);
		// Set before the redraw so the outgoing-talk look is chosen, then every member is put into
		// PTT.
		pressed = true;
		toggleBackgroundStateAndTextColor(null);
		for (UUID id : groupClients.keySet()) {
			setPTT(id);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		DialogHandler.showGroupLimitPermanent(context);
		return false;
	}

	@Override
	public void togglePTT() {
		// Passes null as the event, which onShowPress does not read.
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (!pressed) {
					onShowPress(null);
				} else {
					onActionUp();
				}
			}
		});
	}

	@Override
	public String getName() {
		return groupName;
	}

	@Override
	public void togglePermanent() {

	}
}
