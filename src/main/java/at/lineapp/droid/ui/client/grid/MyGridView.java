/*
 * Grid view that raises the measure flag on its GridAdapter just before each measure pass;
 * setMyAdapter must be given the same adapter the grid uses, or no flag is raised.
 */
package at.lineapp.droid.ui.client.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that tells its GridAdapter about each measure pass, so the child GridView obtains for
 * measuring is returned without binding a line to it.
 */
public class MyGridView extends GridView {

	private GridAdapter myAdapter;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyAdapter(GridAdapter adapter) {
		this.myAdapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// GridView only obtains a child for measuring when the adapter has items; otherwise the
		// flag would stay set and skip the next real getView.
		if (myAdapter != null && myAdapter.getCount() > 0) {
			// Set before super.onMeasure because that call is where GridView obtains the child.
			myAdapter.setIsMeasureCall();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
