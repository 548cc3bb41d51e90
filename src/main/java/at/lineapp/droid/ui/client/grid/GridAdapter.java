/*
 * Feeds a grid one cell per line group followed by one cell per line, where a null entry in lines
 * is a free slot drawn as a blank placeholder. Connection events from ClientBus add a line when a
 * client reaches PAIRED, reusing a matching UUID or the first null slot. Any other state removes
 * the line, and selectedLine is adjusted so it keeps pointing at a sensible cell. A selection
 * index moves with wrap-around, skipping disabled lines, and togglePTT/togglePermanent act on the
 * selected cell. Events arrive only between onStart and onStop, and onStop empties both lists.
 */
package at.lineapp.droid.ui.client.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.events.LineSelectedEvent;
import at.lineapp.droid.ui.client.Line;
import at.lineapp.droid.ui.client.LineBase;
import at.lineapp.droid.ui.client.LineFactory;
import at.lineapp.droid.ui.client.grouping.GroupManager;
import at.lineapp.droid.ui.client.grouping.ILineGroupsChangedListener;
import at.lineapp.droid.ui.client.grouping.LineGroup;
import at.lineapp.droid.ui.controls.RequestingListenOnlyView;
import at.lineapp.droid.ui.controls.RequestingPermanentView;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridAdapter extends BaseAdapter implements ILineGroupsChangedListener {

	private static final Logger log = LoggerFactory.getLogger(GridAdapter.class);
    private static final boolean keepPlaces = false;
	/**
	 * Height given to every inflated cell and placeholder through AbsListView.LayoutParams.
	 */
	private int viewHeight;
	/**
	 * Set by setIsMeasureCall so that the next getView call returns a cell without binding data.
	 * getView clears it after every call.
	 */
	private boolean isMeasure = false;
	private LineActivity activity;
	/**
	 * Lines in adapter order after the groups. An entry may be null, meaning a free slot that a
	 * new client fills before the list grows.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();
	private ArrayList<LineGroup> groups = new ArrayList<LineGroup>();

	private boolean registeredForEvents = false;

	/**
	 * Becomes true on the first selectLine call and stays true, enabling the highlight in getView.
	 */
	private boolean selectedMode;
	/**
	 * Adapter position over groups and then lines, or -1 before any selection.
	 */
	private int selectedLine;
	/**
	 * Disabled lines passed over by the selection move in progress, so a move stops once it has
	 * tried every item.
	 */
	private int skipped;

	public GridAdapter(LineActivity activity, int gridLayoutHeight, int width) {
		this.viewHeight = gridLayoutHeight;
		this.activity = activity;
		
		this.selectedMode = false;
		this.selectedLine = -1;
	}

	@Override
	public int getCount() {
	    return groups.size() + lines.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the position, e.g. position 0 has id 1, so an id follows the slot rather
		// than the item in it.
		return position + 1;
	}

	private void activateSelectedMode() {
		this.selectedMode = true;
	}
	
	/**
	 * Moves selectedLine one step with wrap-around, then reports whether the landing item can be
	 * selected. CURRENT leaves the index as it is and only runs the check. With 5 items, NEXT from
	 * 4 gives 0, PREVIOUS from 0 gives 4, and PREVIOUS from -1 also gives 4.
	 */
	private boolean fixSelectedLineIndex(SelectedMode mode) {
		int next = selectedLine + 1;
		int prev = selectedLine - 1;
        if (mode == SelectedMode.NEXT) {
            if (next >= getCount()) {
                selectedLine = 0;
            } else {
                selectedLine++;
            }
        }

        if (mode == SelectedMode.PREVIOUS) {
            if (prev < 0) {
                selectedLine = getCount() - 1;
            } else {
                selectedLine--;
            }
        }

        return checkIfSelectedLineIsDiabledAndJump();
	}

	/**
	 * Returns false only when the selected item's class is exactly Line and its client is
	 * disabled. Groups, empty slots and out-of-range indexes all count as selectable.
	 */
	private boolean checkIfSelectedLineIsDiabledAndJump() {

		LineBase selected = getSelectedLine();
		if (selected != null && selected.getClass() == Line.class) {
			Line line = (Line) selected;
			if (line != null) {
				Client client = line.getClient();
				if (client != null) {
					if (client.isDisabled()) {
						log.debug("should jump");
						return false;
					}
				}
			}
		}

		return true;
	}

	public void selectLine(SelectedMode dir) {
		// Captured before the move so the posted runnable can log both positions.
		final int from = this.selectedLine;
		this.activateSelectedMode();

        // When the landing item is disabled, this recurses in the same direction to step past it,
        // until every item has been tried.
        if (this.fixSelectedLineIndex(dir)) {
			// Cleared on success so the next move starts a fresh count.
			this.skipped = 0;
			// The refresh and the LineSelectedEvent run on the UI thread. The event goes out only
			// when the position holds a group or a non-null line.
			ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GridAdapter.this.notifyDataSetChanged();
                    log.debug("selected line change from {} to {}", from, GridAdapter.this.selectedLine);

					LineBase line = GridAdapter.this.getSelectedLine();

					if (line != null) {
						UserInterfaceBus.instance().post(new LineSelectedEvent(line));
					}
				}
			});
		} else if (++this.skipped < getCount()) {
			// With 3 items where positions 1 and 2 are disabled lines, NEXT from 0 tries 1, then
			// 2, then wraps to 0, which passes. CURRENT falls into the else branch and moves
			// PREVIOUS.
			if (dir == SelectedMode.NEXT) {
				selectLine(SelectedMode.NEXT);
			} else {
				selectLine(SelectedMode.PREVIOUS);
			}
		} else {
			// Every item is a disabled line: the selection stays where it landed.
			this.skipped = 0;
		}
	}

	private LineBase getSelectedLine() {

		// Rebuilds the combined list in adapter order, groups first. Any index error, including
		// for -1, is caught and gives null.
		ArrayList<LineBase> allLines = new ArrayList<>();
		allLines.addAll(this.groups);
		allLines.addAll(this.lines);

		LineBase selected = null;

		if (allLines.size() > 0) {
			try {
				selected = allLines.get(this.selectedLine);
			} catch (Exception e) {

			}
		}

		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridViewHolder viewHolder = null;

		// reuse view
		if (convertView == null || convertView.getTag().equals("empty")) {
			// inflate view
			convertView = this.activity.getLayoutInflater().inflate(R.layout.line_grid_item, parent, false);

			// Each new cell fills the column width and is viewHeight tall.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.viewHeight);
			convertView.setLayoutParams(params);

			viewHolder = new GridViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.grid_tv_name);
			viewHolder.role = (TextView) convertView.findViewById(R.id.grid_tv_role);
			viewHolder.state = (ImageView) convertView.findViewById(R.id.grid_img_circle);
			viewHolder.background = (ViewGroup)convertView.findViewById(R.id.grid_background);
			viewHolder.perma = (RequestingPermanentView) convertView.findViewById(R.id.grid_request_perma);
			viewHolder.listenOnly = (RequestingListenOnlyView) convertView.findViewById(R.id.grid_request_listenOnly);
			viewHolder.selected = convertView.findViewById(R.id.grid_selected);
			viewHolder.root = convertView;
			viewHolder.permaAnimation = convertView.findViewById(R.id.grid_progress_animation_container);
			viewHolder.avatar = (ImageView)convertView.findViewById(R.id.grid_img_avatar);
			viewHolder.volumebar = (SeekBar)convertView.findViewById(R.id.grid_volumeSeekBar);
            // The max is 100·√2 truncated to int, which is 141.
            viewHolder.volumebar.setMax((int) (100 * Math.sqrt(2.0d)));

			// The holder is kept as the tag so recycled views skip the lookups. Placeholders carry
			// the tag "empty" instead and get re-inflated.
			convertView.setTag(viewHolder);

		} else {
			// recycle view object
			viewHolder = (GridViewHolder) convertView.getTag();
		}

		// During a measure call nothing is bound, so the cell may still show data from its
		// previous position.
		if (!this.isMeasure) {
            boolean selected;

			if (this.selectedMode) {
				if (position == this.selectedLine) {
					selected = true;
				} else {
					selected = false;
				}
			} else {
				selected = false;
			}
			
			if (position < this.groups.size()) {
				LineGroup group = this.groups.get(position);
				group.setGridViewHolder(viewHolder, selected);
			} else if (position <= this.groups.size() + this.lines.size()) {
				// Subtracting the group count maps the position into lines, e.g. with 2 groups,
				// position 3 is lines[1].
				Line line = this.lines.get(position - this.groups.size());

				if (line != null) {
					line.setGridViewHolder(viewHolder, selected);
				} else {
					// placeholder for an empty slot
					convertView = new View(this.activity);
					// A null line gets a fresh blank View of the same height tagged "empty". When
					// it returns as convertView, it is inflated anew instead of having its tag
					// cast to a holder.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.viewHeight);
					convertView.setLayoutParams(params);
					convertView.setTag("empty");
				}
			}
		}

		// The flag covers exactly one getView call.
		this.isMeasure = false;

		return convertView;
	}

	@Subscribe
	public void onConnectionStateChanged(final ConnectionStateChangedEvent state) {
	    // List changes and notifications run on the activity's UI thread, where getView also reads
	    // the lists.
	    this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Client client = state.get();
                UUID uuid = client.getUUID();

                if (uuid != null) {
                    // add
					if (client.getState().equals(ConnectionState.PAIRED)) {
						log.warn("client " + client.getName() + " state " + client.getState() + " size " + GridAdapter.this.lines.size());
						LineActivity.getMainService().getTTSListener().sayEnabledDisabledClient(client);

						// First pass: if a line already has this UUID, the event only refreshes,
						// so repeated PAIRED events never add duplicates.
						for (Line line : GridAdapter.this.lines) {
							if (line == null)
								continue;

							if (uuid.equals(line.getUUID())) {
								// client already exists
								GridAdapter.this.notifyDataSetChanged();
								return;
							}
						}

						// The second pass fills the first null slot in place so other lines keep
						// their positions. A line is appended only when no slot is free.
						ListIterator<Line> it = GridAdapter.this.lines.listIterator();
						while (it.hasNext()) {
							Line line = it.next();
							log.warn("client: " + line);

							if (line == null) {
								it.set(LineFactory.createLine(GridAdapter.this.activity, client));
								// The reported size counts null slots too.
								TrackingEvents.mgmt_lineChanged(GridAdapter.this.lines.size());
								GridAdapter.this.notifyDataSetChanged();
								return;
							}
						}

						GridAdapter.this.lines.add(LineFactory.createLine(GridAdapter.this.activity, client));
						log.warn("added new gridItem");
						TrackingEvents.mgmt_lineChanged(GridAdapter.this.lines.size());
						GridAdapter.this.notifyDataSetChanged();
					} else {
						// remove
                        ListIterator<Line> it = GridAdapter.this.lines.listIterator();
                        // Any state other than PAIRED removes the line with this UUID, and the
                        // first match ends the handler.
                        while (it.hasNext()) {
                            Line line = it.next();

                            if (line != null && uuid.equals(line.getUUID())) {
								// remember index
								int index = it.nextIndex() - 1;

								// old selected item setup differently
								if (GridAdapter.this.groups.size() + index == GridAdapter.this.selectedLine) {

									// last element in list shift select up if
									// != 0
									if (GridAdapter.this.groups.size() + GridAdapter.this.lines.size() - 1 == GridAdapter.this.selectedLine
											&& GridAdapter.this.selectedLine != 0) {
										// If the selected cell is the last one, the selection
										// steps back before removal. With 1 group and 3 lines,
										// selectedLine 3 and removing lines[2] gives 2. Otherwise
										// the index stays and now points at the item that slid
										// into place.
										GridAdapter.this.fixSelectedLineIndex(SelectedMode.PREVIOUS);
									}

									it.remove();
								} else {
									it.remove();

									// Removing a line before the selection shifts later positions
									// down, so the index follows its item. With no groups and
									// selected 4, removing lines[1] gives 3.
									if (GridAdapter.this.groups.size() + index < GridAdapter.this.selectedLine && GridAdapter.this.selectedLine != 0) {
                                        GridAdapter.this.fixSelectedLineIndex(SelectedMode.PREVIOUS);
									}
								}

                                TrackingEvents.mgmt_lineChanged(GridAdapter.this.lines.size());
                                GridAdapter.this.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

    public void setIsMeasureCall() {
		this.isMeasure = true;
	}

	public void togglePTT() {
		LineBase line = getSelectedLine();
		
		if (line != null) {
			line.togglePTT();
		}
	}

	public void togglePermanent() {
		LineBase line = getSelectedLine();
		
		if (line != null) {
			line.togglePermanent();
		}
	}

	/**
	 * synchronized together with the flag means repeated onStart calls register only once.
	 */
	public synchronized void onStart() {
		if (!this.registeredForEvents) {
			ClientBus.instance().register(this);
			this.registeredForEvents = true;
		}
	}
	
	/**
	 * selectedLine is left as it is, so getSelectedLine returns null until items come back.
	 */
	public synchronized void onStop() {
		if (this.registeredForEvents) {
			ClientBus.instance().unregister(this);
			this.registeredForEvents = false;
			this.lines.clear();
			this.groups.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onGroupsChanged(GroupManager groupManager) {
		// Takes the manager's list as it stands, without adjusting selectedLine.
		this.groups = groupManager.getAllGroups();
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onGroupChanged(int position, GroupManager groupManager) {
		// Adjusts the selection before adopting the new list, and tells an insert apart by
		// comparing the manager's count with the old size. An insert at or before the selection
		// shifts it up: with selected 3, a group inserted at 1 gives 4. Otherwise any position
		// before the selection shifts it down. Removing the selected last group when there are no
		// lines steps back one.
		if (groupManager.getGroupsCount() > this.groups.size() && this.selectedLine > -1 && position <= this.selectedLine) {
			this.selectedLine++;
		} else if(position < this.selectedLine && this.selectedLine > -1){
			this.selectedLine--;
		} else if(position == this.groups.size()-1 && position == this.selectedLine && this.lines.size() == 0 && this.selectedLine > -1) {
			this.selectedLine--;
		}
		
		this.groups = groupManager.getAllGroups();
		this.notifyDataSetChanged();
	}
	
	/**
	 * CURRENT moves nothing in fixSelectedLineIndex and only rechecks the selected item.
	 */
	public enum SelectedMode {
		NEXT,
		PREVIOUS,
		CURRENT
	}
}
