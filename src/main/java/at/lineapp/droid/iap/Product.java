/*
 * Base of a store product. It gets its id and icon at construction, gets listing details later
 * through from, and holds a purchased flag that ProductManager sets. title, desc and price read
 * the details, so they need hasDetails to be true first, or they throw NullPointerException.
 */
package at.lineapp.droid.iap;

import com.anjlab.android.iab.v3.SkuDetails;

public abstract class Product {

	protected String id;
	protected int icon;
	protected String name;
	protected SkuDetails details;
	protected boolean purchased;

	public Product(String id, int icon) {
		this.id = id;
		this.icon = icon;
	}

	public String id() {
		return id;
	}

	public int icon() {
		return icon;
	}

	public void from(SkuDetails details) {
		this.details = details;
	}

	public boolean hasDetails() {
		return details != null;
	}

	public String title() {
		return fixTitle(details.title);
	}

	public String desc() {
		return details.description;
	}

	public String price() {
		return details.priceText;
	}

	public abstract String period();

	public abstract String bought();

	public void purchaseState(boolean purchase) {
		purchased = purchase;
	}

	public boolean wasPurchased() {
		return purchased;
	}

	// strips the trailing "(...)" part of the store title; keeps the original if there is none
	private static String fixTitle(String orig) {
		String result = orig;
		try {
			int first = orig.indexOf("(");
			// The space before the bracket is kept, so "All (App)" becomes "All ". With no
			// bracket, indexOf gives -1 and substring throws; the catch then keeps the original,
			// and a null title also comes back as null.
			result = orig.substring(0, first);
		} catch (Exception ex) {
		}
		return result;
	}

}
