/*
 * Callbacks for one group changing at an index, or for the whole set changing.
 */
package at.lineapp.droid.ui.client.grouping;

public interface ILineGroupsChangedListener {
	public void onGroupChanged(int index, GroupManager manager);

	public void onGroupsChanged(GroupManager groupManager);
}
