/*
 * Holds a title and writes it into the name field of whichever ListViewHolder is attached.
 */
package at.lineapp.droid.ui.client.list;

public class HeaderListItem {
	private ListViewHolder holder;
	private String title;

	public HeaderListItem(String title) {
		this.title = title;
	}
	
	public void setViewHolder(ListViewHolder holder){
		this.holder = holder;
		this.holder.name.setText(this.title);
	}
}
