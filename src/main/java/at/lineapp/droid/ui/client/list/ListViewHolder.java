/*
 * Holds the child views of one list row, each looked up once by id, so LineListItem can set text,
 * colors, avatar and button listeners without further lookups.
 */
package at.lineapp.droid.ui.client.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;

public class ListViewHolder {
    /**
     * Never set by createNew; callers must assign it themselves.
     */
    public int viewType;

    public TextView name;
    public TextView role;

    public ImageButton btnAdd;
    public ImageButton btnDelete;

    public ImageButton btnAccept;
    public ImageButton btnDeny;

    public ImageView avatar;

    public View background;

    /**
     * With a null view every view field stays null, and the holder is still returned.
     */
    public static ListViewHolder createNew(View view) {
        ListViewHolder viewHolder = new ListViewHolder();
        if (view != null) {
            // The background is kept as a plain View because only its background color is changed.
            viewHolder.background = view.findViewById(R.id.linelist_background);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.img_line_img);
            viewHolder.name = (TextView) view.findViewById(R.id.txt_line_name);
            viewHolder.role = (TextView) view.findViewById(R.id.txt_line_role);
            viewHolder.btnAdd = (ImageButton) view.findViewById(R.id.btn_line_add);
            viewHolder.btnDelete = (ImageButton) view.findViewById(R.id.btn_line_delete);
            viewHolder.btnAccept = (ImageButton) view.findViewById(R.id.btn_line_accept);
            viewHolder.btnDeny = (ImageButton) view.findViewById(R.id.btn_line_deny);
        }
        return viewHolder;
    }
}
