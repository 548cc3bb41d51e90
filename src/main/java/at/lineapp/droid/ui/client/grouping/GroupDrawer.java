/*
 * Shows one draggable row for each paired, active client in a shared container under a header. It
 * also builds the GroupManager, which adds group panels to that same container. Connection events
 * from ClientBus add or remove rows on the UI thread and ask the GroupManager to put returning
 * clients back into their stored groups. A long press starts a drag that carries the client UUID
 * as plain text, and while the drag moves over the scroll view a repeating runnable scrolls it
 * near the top or bottom edge. onStop clears the container and leaves the bus.
 */
package at.lineapp.droid.ui.client.grouping;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.ui.client.list.LineListAdapter;
import at.lineapp.droid.ui.client.list.LineListItem;
import at.lineapp.droid.ui.client.list.ListViewHolder;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.service.ClientManager;

import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.slf4j.Logger;

public class GroupDrawer implements View.OnLongClickListener, View.OnDragListener {
	private static Logger Log = LogUtils.create(GroupDrawer.class);
	private ViewGroup layout;
	private Activity activity;
	private LayoutInflater inflater;
	private GroupManager groupManager;
	/**
	 * Distance in pixels from the top or bottom of the scroll view within which a drag triggers
	 * auto-scrolling.
	 */
	private static final int SCROLL_BORDER = 150;
	private boolean isDragging = false;
	/**
	 * Starts at SCROLL_BORDER, which is not below the top threshold and, for views at least 300 px
	 * tall, not above the bottom one, so no scrolling happens before the first location event.
	 */
	private float dragYLocation = SCROLL_BORDER;
	/**
	 * Maps each client UUID to its row, so repeated events never add a second row for the same
	 * client.
	 */
	private LinkedHashMap<UUID, View> clientViews = new LinkedHashMap<UUID, View>();
	private ScrollView scrollView;
	private Handler scrollHandler = new Handler();
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (isDragging) {
				// Example: with a measured height of 1000 and a drag at y 900, 900 exceeds 850, so
				// it scrolls down 30 px per tick; at y 100 it scrolls up instead.
				if (dragYLocation > scrollView.getMeasuredHeight() - SCROLL_BORDER) {
					scrollView.smoothScrollBy(0, 30);
				}
				if (dragYLocation < SCROLL_BORDER) {
					scrollView.smoothScrollBy(0, -30);
				}
				// Reposts itself every 40 ms while the drag continues; once isDragging turns
				// false, the next tick ends the loop without reposting.
				scrollHandler.postDelayed(this, 40);
			}
		}
	};

	public GroupDrawer(Activity activity, ViewGroup groupLayout, int height, ClientManager connectionManager) {
		ClientBus.instance().register(this);
		this.layout = groupLayout;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root, so layoutWithHeader is the group
		// layout itself with the header appended.
		ViewGroup layoutWithHeader = (ViewGroup) inflater.inflate(R.layout.line_list_header, layout, true);
		((TextView) layoutWithHeader.findViewById(R.id.tv_linelist_separator)).setText(R.string.management_headerActive);
		UserInterfaceUtils.setBackgroundColor("groups_line_separator",
				layoutWithHeader.findViewById(R.id.ll_linelist_requesting_lines));
		UserInterfaceUtils.setTextColor("groups_line_separator_text",
				(TextView) layoutWithHeader.findViewById(R.id.tv_linelist_separator));
		scrollView = (ScrollView) activity.findViewById(R.id.groups_bg);
		scrollView.setOnDragListener(this);

		// Created before the replay loop below, because handling each event calls restoreClient on
		// it.
		this.groupManager = new GroupManager(activity, layout, FeatureManager.instance().getGroupLimit(), height,
				connectionManager);
		activity.findViewById(R.id.groups_add_newGroup).setOnClickListener(groupManager);

		// Replays the current state of every known client, so rows exist for clients that were
		// already connected before this object registered.
		for (Client client : connectionManager.getAllClients()) {
			onConnectionStateChanged(new ConnectionStateChangedEvent(client));
		}
	}

	public GroupManager getGroupManager() {
		return groupManager;
	}

	@Subscribe
	public synchronized void onConnectionStateChanged(final ConnectionStateChangedEvent state) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Client client = state.get();

				if (client.isPairedAndActive()) {
					if (!clientViews.containsKey(client.getUUID())) {
						ListViewHolder holder = new ListViewHolder();
						View item = LineListAdapter.inflateListItem(inflater, holder);
						// This UUID tag is what onLongClick puts into the drag data.
						item.setTag(client.getUUID());
						item.setOnLongClickListener(GroupDrawer.this);
						clientViews.put(client.getUUID(), item);
						layout.addView(item);

						LineListItem clientItem = new LineListItem(client.getUUID(),
								LineListItem.ItemType.GROUP_LIST);
						clientItem.setViewHolder(holder, null);
						// Re-adds the client to any stored group whose saved client list holds its
						// UUID.
						groupManager.restoreClient(client.getUUID());
					}
				} else {
					View oldItem = clientViews.remove(client.getUUID());
					if (oldItem != null) {
						layout.removeView(oldItem);
					}
				}
			}
		});
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returning true for every action, including ACTION_DRAG_STARTED, keeps the scroll view
		// receiving the rest of the drag's events.
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
			break;
			case DragEvent.ACTION_DRAG_ENTERED:
			break;
			case DragEvent.ACTION_DRAG_EXITED:
				isDragging = false;
			case DragEvent.ACTION_DROP:
				isDragging = false;
			break;
			case DragEvent.ACTION_DRAG_ENDED:
				isDragging = false;
			break;
			case DragEvent.ACTION_DRAG_LOCATION:
				// Every location update refreshes the Y used by the scroll loop; only the first
				// one after a stop posts the runnable, so just one loop runs at a time.
				dragYLocation = event.getY();
				if (!isDragging) {
					isDragging = true;
					scrollHandler.post(scrollRunnable);
				}
			break;
			default:
			break;
		}
		return true;
	}

	@Override
	public boolean onLongClick(View view) {
		// The row's tag is the client UUID, used as both the clip label and the single plain-text
		// item.
		ClipData.Item item = new ClipData.Item(view.getTag().toString());
		ClipData dragData = new ClipData(view.getTag().toString(), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
				item);
		View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view);
		view.startDrag(dragData, myShadow, null, 0);
		return true;
	}

	private class MyDragShadowBuilder extends View.DragShadowBuilder {

		private Drawable shadow;
		private int width, height;

		/**
		 * Captures the view's drawing cache as a bitmap when the drag starts, then switches
		 * caching off again.
		 */
		public MyDragShadowBuilder(View v) {
			super(v);
			v.setDrawingCacheEnabled(true);
			shadow = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(v.getDrawingCache()));
			v.setDrawingCacheEnabled(false);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			width = getView().getWidth();
			height = getView().getHeight();
			shadow.setBounds(0, 0, width, height);
			size.set(width, height);
			touch.set(width / 2, height / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			shadow.draw(canvas);
		}
	}

	/**
	 * Removes every view in the container, including the header and GroupManager's panels, then
	 * stops receiving connection events; any exception along the way is discarded.
	 */
	public void onStop() {
		try {
			if (layout != null) {
				layout.removeAllViews();
			}
			ClientBus.instance().unregister(this);
		} catch (Exception e) {
		}
	}
}
