/*
 * Queues asynchronous loads of the five line-state background drawables and three shared icons
 * into the ImageHandler cache, each stored under its string key with no completion callback.
 */
package at.lineapp.droid.utils.images;

import android.content.Context;

import at.lineapp.droid.R;
import at.lineapp.droid.ui.client.actions.BackgroundImageUiAction;

import java.util.AbstractMap.SimpleEntry;

/**
 * Warms the ImageHandler cache with the images every line shows, under the keys the lines ask for.
 */
public class ReusableImages {

    public static void preloadDefaultImages(Context context) {
        ImageHandler handler = ImageHandler.getImageHandler(context);

        // Each entry pairs the cache key the line asks for with a drawable resource id.
        for (SimpleEntry<String, Integer> state : new SimpleEntry[] {
                BackgroundImageUiAction.DISABLED, BackgroundImageUiAction.PTT_OUTGOING,
                BackgroundImageUiAction.PTT_INCOMING, BackgroundImageUiAction.PERMA,
                BackgroundImageUiAction.IDLE }) {
            handler.setImageAsync(state.getKey(), state.getValue(), null);
        }

        handler.setImageAsync("avatar_default", android.R.drawable.ic_menu_gallery, null);
        handler.setImageAsync("avatar_group", R.drawable.ic_group, null);
        handler.setImageAsync("circle_cross", R.drawable.circledcross, null);
    }
}
