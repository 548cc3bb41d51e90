/*
 * Keeps the ordered set of line groups, each backed by an inflated panel in the container and by a
 * stored record in GroupDAO. Groups from the configuration are built first, then groups restored
 * from storage, and clicks on the add button create empty ones; every creation passes the
 * maxGroups check. Map insertion order defines group positions, which are reported to listeners
 * after each add or delete, while noLicenseRemoveGroups drops all groups and sends a whole-set
 * notice. restoreClient puts a reconnecting client back into each group whose stored record lists
 * it.
 */
package at.lineapp.droid.ui.client.grouping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import at.lineapp.droid.R;
import at.lineapp.droid.client.storage.GroupDAO;
import at.lineapp.droid.client.storage.GroupDAO.GroupDTO;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.base.ConfigLineGroup;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.service.ClientManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

public class GroupManager implements View.OnClickListener {
	private static Logger Log = LogUtils.create(GroupManager.class);
	private LayoutInflater inflater;
	private ViewGroup layout;
	private Activity activity;
	private int maxGroups;
	/**
	 * Only ever incremented, so panel tags such as GROUP-1 and GROUP-2 stay unique even after
	 * deletions; the limit check uses groups.size() instead.
	 */
	private int groupCount = 0;
	private HashSet<ILineGroupsChangedListener> listeners = new HashSet<ILineGroupsChangedListener>();
	private GroupDAO groupDao;
	/**
	 * Keyed by panel tag; its iteration order is the insertion order that defines group positions.
	 */
	private LinkedHashMap<String, LineGroup> groups = new LinkedHashMap<String, LineGroup>();

	public GroupManager(Activity activity, ViewGroup layout, int maxGroups, int height, ClientManager connectionManager) {
		UserInterfaceBus.instance().register(this);
		this.layout = layout;
		this.activity = activity;
		this.maxGroups = maxGroups;
		this.groupDao = GroupDAO.getGroupDAO(activity);

		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayList<ConfigLineGroup> lineGroups = FeatureManager.instance().getAllGroups().getGroups();
		for (ConfigLineGroup group : lineGroups) {
			createGroup(groupDao.getGroupFromConfig(group));
		}

		ArrayList<GroupDTO> restoreGroups = groupDao.getAllGroups();
		for (GroupDTO groupDTO : restoreGroups) {
			createGroup(groupDTO);
		}
	}

	public void addLineGroupsChangedListener(ILineGroupsChangedListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeLineGroupsChangedListener(ILineGroupsChangedListener listener) {
		listeners.remove(listener);
	}

	public ArrayList<LineGroup> getAllGroups() {
		return new ArrayList<LineGroup>(groups.values());
	}

	/**
	 * Walks the keys in insertion order; an index at or past the size, or a negative one, yields
	 * null.
	 */
	public LineGroup getGroup(int index) {
		LineGroup result = null;
		if (index < groups.size()) {
			int count = 0;
			for (String key : groups.keySet()) {
				if (count == index) {
					result = groups.get(key);
					break;
				}
				count++;
			}
		}
		return result;
	}

	public int getGroupsCount() {
		return groups.size();
	}

	private LineGroup createGroup(GroupDTO groupDTO) {
		LineGroup group = null;
		// Past the limit no panel is created and null is returned; a stored group that did not fit
		// is also deleted from storage, so it is not restored next time.
		if (groups.size() < maxGroups) {
			groupCount++;
			final LinearLayout createdGroupLayout = (LinearLayout) inflater.inflate(R.layout.group_list_item, layout, false);
			createdGroupLayout.setTag("GROUP-" + groupCount);

			View lineBG = createdGroupLayout.findViewById(R.id.group_background);
			UserInterfaceUtils.setBackgroundColor("group_line_bg", lineBG);
			EditText txtGroupName = (EditText) createdGroupLayout.findViewById(R.id.txt_group_name);
			UserInterfaceUtils.setTextColor("group_line_text", txtGroupName);

			// Index 0 places the newest panel above earlier panels and above the header and client
			// rows that GroupDrawer adds to the same container, while its map position is last.
			layout.addView(createdGroupLayout, 0);

			View btnDelete = createdGroupLayout.findViewById(R.id.btn_group_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read before the entry is removed, because afterwards the tag
					// is absent and getPosition would fall back to 0.
					int position = getPosition(createdGroupLayout);
					LineGroup group = groups.remove(createdGroupLayout.getTag());
					if (group != null) {
						group.removeAllClients();
						group.unregister();
						groupDao.deleteGroup(group.getGroupName());
					}
					layout.removeView(createdGroupLayout);
					notifyGroupsChanged(position);
				}
			});

			if (groupDTO == null) {
				group = LineGroup.createLineGroup(activity, createdGroupLayout, this);
			} else {
				group = LineGroup.createLineGroup(activity, createdGroupLayout, this, groupDTO.getName(), groupDTO.getVolume());
			}

			// The tag goes into the map before getPosition runs, so the reported index is the new
			// group's; with none deleted, the third group created is reported at 2.
			groups.put((String) createdGroupLayout.getTag(), group);
			int position = getPosition(createdGroupLayout);
			notifyGroupsChanged(position);
		} else {
			DialogHandler.showGroupLimitAmount(activity);
			if (groupDTO != null) {
				groupDao.deleteGroup(groupDTO.getName());
			}
		}
		return group;
	}

	/**
	 * Returns the index of the panel's tag in map order, or 0 when the tag is not present.
	 */
	private int getPosition(LinearLayout createdGroupLayout) {
		int position = 0;
		Object key = createdGroupLayout.getTag();
		Set<Map.Entry<String, LineGroup>> set = groups.entrySet();
		int counter = -1;
		for (Map.Entry<String, LineGroup> entry : set) {
			counter++;
			if (entry.getKey().equals(key)) {
				position = counter;
				break;
			}
		}
		return position;
	}

	public void noLicenseRemoveGroups() {
		// Iterates over a copy of the values rather than over the map itself.
		CopyOnWriteArrayList<LineGroup> concurrentGroups = new CopyOnWriteArrayList<LineGroup>(groups.values());
		for (LineGroup group : concurrentGroups) {
			group.removeAllClients();
			group.unregister();
			groupDao.deleteGroup(group.getGroupName());
		}
		concurrentGroups.clear();
		groups.clear();
		// Clears the whole shared container, not only the group panels.
		layout.removeAllViews();
		notifyGroupsChanged();
	}

	@Override
	public void onClick(View view) {
		createGroup(null);
	}

	private void notifyGroupsChanged(int position) {
		for (ILineGroupsChangedListener listener : listeners) {
			listener.onGroupChanged(position, this);
		}
	}

	private void notifyGroupsChanged() {
		for (ILineGroupsChangedListener listener : listeners) {
			listener.onGroupsChanged(this);
		}
	}

	/**
	 * A client listed in several stored groups is added to each of them; groups without a stored
	 * record are skipped.
	 */
	public void restoreClient(UUID uuid) {
		for (String key : groups.keySet()) {
			LineGroup group = groups.get(key);
			if (group != null) {
				GroupDTO dto = groupDao.getGroup(group.getGroupName());
				if (dto != null) {
					if (dto.getClients().contains(uuid.toString())) {
						group.addClient(uuid.toString());
					}
				}
			}
		}
	}
}
