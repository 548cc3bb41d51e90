/*
 * Feeds an Android list with three sections of lines (requesting, active and available), each led
 * by its own header view, and keeps those sections in step with client bus events. Three of the
 * four @Subscribe methods hand their work to the activity's UI thread, where the inner runnables
 * move Line objects between the LineListSet collections and then call notifyDataSetChanged.
 * getView maps a flat list position either to a header or to a Line, which then binds itself to a
 * reusable ListViewHolder. Events arrive only between register and unregister. Outside the plus
 * environment, a timer and every pairing trim the active section to the feature line limit by
 * denying clients.
 */
package at.lineapp.droid.ui.client.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.BadgeUpdateEvent;
import at.lineapp.droid.events.SearchTextChangedEvent;
import at.lineapp.droid.ui.client.Line;
import at.lineapp.droid.ui.client.LineFactory;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;
import at.lineapp.lineapplib.events.LinesRemovedEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Headers and rows are inflated with a null parent, which this annotation silences.
 */
@SuppressLint("InflateParams")
public class LineListAdapter extends BaseAdapter {

	private static final Logger log = LoggerFactory.getLogger(LineListAdapter.class);

	/**
	 * Returned by getItemViewType; any position that is not one of the three header slots is
	 * TYPE_CLIENT.
	 */
	public static final int TYPE_SEPERATOR = 0;
	public static final int TYPE_CLIENT = 1;

	private LayoutInflater inflator;
	private LineActivity activity;

	/**
	 * Holds the requesting, active and available headers in that order; getHeaderItem relies on
	 * indices 0, 1 and 2.
	 */
	private ArrayList<View> headerItems;
	private LineListSet availableItems;
	/**
	 * Lines the local side asked for while they sit in availableItems; not counted by getCount and
	 * never shown on its own.
	 */
	private LineListSet localRequesting;
	private LineListSet requestingItems;
	private LineListSet activeItems;

	View requestingHeader, activeHeader, availableHeader;

	/**
	 * Created once by registerLineCountFixer and not cancelled anywhere in this class.
	 */
	private Timer lineCountFixer;

	public LineListAdapter(LineActivity activity) {
		this.activity = activity;
		this.inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.headerItems = new ArrayList<View>();
		this.availableItems = new LineListSet();
		this.requestingItems = new LineListSet();
		this.activeItems = new LineListSet();
		this.localRequesting = new LineListSet();

		// Each header is inflated once and reused for the adapter's lifetime instead of being
		// recycled through convertView.
		requestingHeader = inflator.inflate(R.layout.line_list_header, null);
		activeHeader = inflator.inflate(R.layout.line_list_header, null);
		availableHeader = inflator.inflate(R.layout.line_list_header, null);

		((TextView) requestingHeader.findViewById(R.id.tv_linelist_separator)).setText(activity.getString(R.string.management_headerRequesting));
		((TextView) activeHeader.findViewById(R.id.tv_linelist_separator)).setText(activity.getString(R.string.management_headerActive));
		((TextView) availableHeader.findViewById(R.id.tv_linelist_separator)).setText(activity.getString(R.string.management_headerAvailable));

		loadColors();

		// The add order must match the section order that getItemViewType and getHeaderItem
		// assume.
		headerItems.add(requestingHeader);
		headerItems.add(activeHeader);
		headerItems.add(availableHeader);

		registerLineCountFixer();
	}

	/**
	 * Public so the themed separator colours can be reapplied to the existing header views, not
	 * only at construction.
	 */
	public void loadColors() {
		UserInterfaceUtils.setBackgroundColor("groups_line_separator", requestingHeader.findViewById(R.id.ll_linelist_requesting_lines));
		UserInterfaceUtils.setBackgroundColor("groups_line_separator", activeHeader.findViewById(R.id.ll_linelist_requesting_lines));
		UserInterfaceUtils.setBackgroundColor("groups_line_separator", availableHeader.findViewById(R.id.ll_linelist_requesting_lines));

		UserInterfaceUtils.setTextColor("groups_line_separator_text", (TextView) requestingHeader.findViewById(R.id.tv_linelist_separator));
		UserInterfaceUtils.setTextColor("groups_line_separator_text", (TextView) activeHeader.findViewById(R.id.tv_linelist_separator));
		UserInterfaceUtils.setTextColor("groups_line_separator_text", (TextView) availableHeader.findViewById(R.id.tv_linelist_separator));
	}

	public void register() {
		ClientBus.instance().register(this);
		UserInterfaceBus.instance().register(this);
	}

	public void unregister() {
		ClientBus.instance().unregister(this);
		UserInterfaceBus.instance().unregister(this);
	}

	public Activity getContext() {
		return activity;
	}

	/**
	 * Three headers plus the current sizes of the visible sections, e.g. 2 requesting, 1 active
	 * and 4 available give 10 rows.
	 */
	@Override
	public int getCount() {
		return this.headerItems.size() + this.requestingItems.size() + this.activeItems.size() + this.availableItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Is this a header line? Otherwise we get the line.
	 */
	@Override
	public int getItemViewType(int position) {
		// Header slots sit at 0, R+1 and R+A+2 for R requesting and A active lines; with R=2 and
		// A=1 they are 0, 3 and 5.
		if (position == 0 || position == this.requestingItems.size() + 1 || position == this.requestingItems.size() + this.activeItems.size() + 2)
			return TYPE_SEPERATOR;
		else
			return TYPE_CLIENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		ListViewHolder viewHolder = null;
		int rowType = getItemViewType(position);

		// Headers ignore convertView and always return their prebuilt view.
		if (rowType == TYPE_SEPERATOR) {
			log.debug("type_seperator");
			row = getHeaderItem(position);

		} else {
			if (convertView == null) {
				viewHolder = new ListViewHolder();
				row = inflateListItem(inflator, viewHolder);

			} else {
				row = convertView;
				viewHolder = (ListViewHolder) row.getTag();
				// Header views carry no tag, so a recycled header reaching this branch gets a
				// freshly inflated row.
				if (viewHolder == null) {
					viewHolder = new ListViewHolder();
					row = inflateListItem(inflator, viewHolder);
				}
			}

			// A null result, e.g. from an empty section, is only logged and the row is returned
			// unbound.
			Line item = getLineItem(position);
			if (item == null) {
				log.error("ITEM " + position + " is null");
			} else {
				log.debug("set " + item.getUUID() + " (" + position + ") " + (viewHolder == null ? "WARNING NULL" : " ok"));
				// The Line fills the holder's views itself and keeps a reference to this adapter.
				item.setLineListAdapter(this);
				item.setListViewHolder(viewHolder);
			}
		}

		return row;
	}

	/**
	 * Static so other code can build the same row layout with its own inflater.
	 */
	public static View inflateListItem(LayoutInflater vi, ListViewHolder viewHolder) {
		View row = vi.inflate(R.layout.line_list_item, null);
		viewHolder.background = row.findViewById(R.id.linelist_background);
		viewHolder.avatar = (ImageView) row.findViewById(R.id.img_line_img);
		viewHolder.name = (TextView) row.findViewById(R.id.txt_line_name);
		viewHolder.role = (TextView) row.findViewById(R.id.txt_line_role);
		viewHolder.btnAdd = (ImageButton) row.findViewById(R.id.btn_line_add);
		viewHolder.btnDelete = (ImageButton) row.findViewById(R.id.btn_line_delete);
		viewHolder.btnAccept = (ImageButton) row.findViewById(R.id.btn_line_accept);
		viewHolder.btnDeny = (ImageButton) row.findViewById(R.id.btn_line_deny);

		UserInterfaceUtils.setBackgroundImage("line_list_delete", viewHolder.btnDelete);
		UserInterfaceUtils.setBackgroundImage("line_list_add", viewHolder.btnAdd);

		// The tag is what lets getView recognise a recycled client row.
		row.setTag(viewHolder);

		return row;
	}

	@Subscribe
	public void onLinesAdded(LinesAddedEvent added) {
		// Bus events may arrive off the main thread; list changes are done on the UI thread.
		activity.runOnUiThread(new LineAdder(added.get()));
	}

	@Subscribe
	public void onLinesRemoved(final LinesRemovedEvent removed) {
		// Removal is attempted from all three sections because the event does not say where each
		// client sits.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<Client> clients = removed.get();
				availableItems.remove(clients);
				requestingItems.remove(clients);
				activeItems.remove(clients);

				notifyDataSetChanged();
			}
		});
	}

	@Subscribe
	public void onConnectionStateChanged(final ConnectionStateChangedEvent state) {
		activity.runOnUiThread(new LineChanger(state.get()));
	}

	/**
	 * Unlike the other handlers, this runs directly on the posting thread before refreshing the
	 * list.
	 */
	@Subscribe
	public void onSearchTextChanged(final SearchTextChangedEvent filter) {
		this.availableItems.filter(filter.get());
		this.activeItems.filter(filter.get());
		this.requestingItems.filter(filter.get());

		notifyDataSetChanged();
	}

	/**
	 * Counts through all() rather than size(), the same source that getPermanentCount and
	 * noLicenceRemoveClients iterate.
	 */
	public int getActiveClientsCount() {
		return activeItems.all().size();
	}

	public int getRequestingClientsCount() {
		return requestingItems.size();
	}

	public int getLocalRequestingClientsCount() {
		return localRequesting.size();
	}

	/**
	 * Iterates a snapshot copy of the active lines; any exception ends the loop and returns the
	 * count reached so far.
	 */
	public int getPermanentCount() {
		int i = 0;
		try {
			CopyOnWriteArrayList<Line> alivec = new CopyOnWriteArrayList<Line>(activeItems.all());

			for (Line l : alivec) {
				Client c = l.getClient();
				if (c != null && (c.getLocaleState() == ClientState.PERMANENT_ESTABLISHED || c.getLocaleState() == ClientState.REQUESTING_PERMANET))
					i++;
			}
		} catch (Exception e) {
		}

		return i;
	}

	public void noLicenceRemoveClients() {
		// With 5 active lines and a limit of 3, rest is 2, and the loop denies the clients at
		// snapshot indices 4 and 3, the last two.
		int rest = this.activeItems.all().size() - FeatureManager.instance().getLineLimit();
		if (rest > 0) {
			CopyOnWriteArrayList<Line> alivec = new CopyOnWriteArrayList<Line>(activeItems.all());

			for (int i = 1; i <= rest; i++) {
				if ((alivec.size() - i) >= 0) {
					Line l = alivec.get(alivec.size() - i);
					if (l != null) {
						Client c = l.getClient();
						if (c != null) {
							c.deny();
						}
					}
				}
			}
		}
	}

	public void removeLocalRequesting(Client client) {
		this.localRequesting.remove(client);
	}

	/*
	 * Convert position -> Client
	 * offset of 1 because of the header
	 */
	private Line getLineItem(int pos) {
		Line result = null;
		int i = 0;
		Iterator<Line> lines = null;

		int end1, end2, end3;

		// end1, end2 and end3 are the positions of the last row in the requesting, active and
		// available sections.
		end1 = 1 + this.requestingItems.size();
		end2 = end1 + 1 + this.activeItems.size();
		end3 = end2 + this.availableItems.size();

		// Within each section the offset counts from the end, so rows appear in reverse iteration
		// order; with 3 requesting lines, position 1 gives i=2, the third line, and position 3
		// gives i=0, the first.
		if (pos <= end1) {
			lines = this.requestingItems.iterator();
			i = end1 - pos - 1; // Skip header
		} else if (pos <= end2) {
			lines = this.activeItems.iterator();
			i = end2 - pos - 1; // Skip header
		} else if (pos <= end3) {
			lines = this.availableItems.iterator();
			i = end3 - pos;
		} else
			return null;

		// Walks the iterator i steps; if the section holds fewer lines, the last one reached is
		// returned, or null when it is empty.
		while (lines.hasNext()) {
			result = lines.next();
			if (i == 0)
				break;
			i--;
		}

		return result;
	}

	/*
	 * Convert position -> HeaderItem
	 */
	private View getHeaderItem(int pos) {
		// Uses the same header positions as getItemViewType; any other position yields null.
		View ret = null;
		if (pos == 0)
			ret = headerItems.get(0);
		else if (pos == this.requestingItems.size() + 1)
			ret = headerItems.get(1);
		else if (pos == this.requestingItems.size() + 1 + this.activeItems.size() + 1)
			ret = headerItems.get(2);
		return ret;
	}

	public void loadImages() {
		availableItems.loadImages();
		requestingItems.loadImages();
		activeItems.loadImages();
		localRequesting.loadImages();
	}

	public void onStop() {
	}

	public void onStart() {
	}

	/**
	 * Moves one client's Line to the section matching its new connection state, then refreshes the
	 * badge and the list.
	 */
	private class LineChanger implements Runnable {
		private Client client;

		public LineChanger(Client client) {
			this.client = client;
		}

		@Override
		public void run() {
			if (client != null) {

				log.debug("line changer = {} / {}", client.getName(), client.getState());
				Line l;
				switch (client.getState()) {
				case LOCAL_REQUESTING:
					log.debug("line changer requesting = {} / {}", client.getName(), activeItems.size());
				// LOCAL_REQUESTING falls through to here, so it is moved to available like NONE
				// and DENIED and is additionally recorded in localRequesting.
				case NONE:
				case DENIED:
					l = requestingItems.remove(client);
					if (l == null) {
						l = activeItems.remove(client);
					}
					// If the line is in neither source section (e.g. it is already available),
					// nothing is moved.
					if (l != null) {
						availableItems.add(client, l);

						if (client.getState().equals(ConnectionState.LOCAL_REQUESTING)) {
							localRequesting.add(client, l);
						}
					}
					break;
				// Pairing takes the line from requesting or available into active and ends any
				// local request.
				case PAIRED:
					log.debug("line changer paired = {} / {}", client.getName(), activeItems.size());
					l = requestingItems.remove(client);
					if (l == null) {
						l = availableItems.remove(client);
					}
					localRequesting.remove(client);
					if (l != null) {
						activeItems.add(client, l);
						// Each new pairing outside the plus environment can exceed the line limit,
						// so the surplus is denied at once.
						if (!Environment.instance().isPlus) {
							noLicenceRemoveClients();
						}

					}
					break;
				// A remote request pulls the line from available or active into the requesting
				// section.
				case REMOTE_REQUESTING:
					l = availableItems.remove(client);
					if (l == null) {
						l = activeItems.remove(client);
					}
					localRequesting.remove(client);
					if (l != null) {
						requestingItems.add(client, l);

					}
					break;
				default:
					break;
				}

				// A disabled client triggers a re-sort of the available section.
				if (client.isDisabled()) {
					availableItems.sort();
				}

				// The badge shows the requesting section's size after this change.
				ClientBus.instance().post(new BadgeUpdateEvent(requestingItems.size()));

				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Creates Lines for newly reported clients and files each by its state; clients already
	 * present in any visible section are skipped, so duplicates are ignored.
	 */
	private class LineAdder implements Runnable {
		private List<Client> clients;

		public LineAdder(List<Client> clients) {
			this.clients = clients;
		}

		@Override
		public void run() {
			for (Client c : clients) {
				if (!activeItems.contains(c) && !requestingItems.contains(c) && !availableItems.contains(c)) {
					Line l = LineFactory.createLine(activity, c);
					switch (c.getState()) {
					case REMOTE_REQUESTING:
						requestingItems.add(c, l);
						break;
					case PAIRED:
						activeItems.add(c, l);
						break;
					default:
						availableItems.add(c, l);
					}
				}
			}

			notifyDataSetChanged();
		}

	}
	
	/**
	 * The null check keeps a single timer per adapter. The task runs on the Timer's own thread,
	 * starting immediately and repeating every lineCountFixTimeout seconds, e.g. a value of 30
	 * gives a 30000 ms period.
	 */
	private void registerLineCountFixer(){
		if(lineCountFixer == null){
			lineCountFixer = new Timer();
			lineCountFixer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!Environment.instance().isPlus) {
						noLicenceRemoveClients();
					}
				}
			}, 0, 1000 * Environment.instance().lineCountFixTimeout);
		}
	}
}
