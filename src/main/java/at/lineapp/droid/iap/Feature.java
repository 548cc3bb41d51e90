/*
 * One-time product whose period and purchased labels are read from string resources through the
 * context held by ThreadUtils.
 */
package at.lineapp.droid.iap;

import at.lineapp.droid.R;
import at.lineapp.droid.utils.threading.ThreadUtils;

public class Feature extends Product {

	public Feature(String id, int icon) {
		super(id, icon);
	}

	@Override
	public String period() { return ThreadUtils.getContext().getString(R.string.iap_period_once); }

	@Override
	public String bought() {
		return ThreadUtils.getContext().getString(R.string.iap_purchased_feature);
	}
}
