/*
 * Holds the views found in one inflated grid cell, so GridAdapter looks them up once and hands
 * them to a group or line for binding. getView fills every field and sets the volume bar's max.
 */
package at.lineapp.droid.ui.client.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.droid.ui.controls.RequestingListenOnlyView;
import at.lineapp.droid.ui.controls.RequestingPermanentView;

public class GridViewHolder {
    public TextView name;
    public TextView role;
    public ImageView state;

    public ViewGroup background;
    public View selected;
    public View root;
    public View permaAnimation;

    public RequestingPermanentView perma;
    public RequestingListenOnlyView listenOnly;
    
    public ImageView avatar;
    public SeekBar volumebar;
}
