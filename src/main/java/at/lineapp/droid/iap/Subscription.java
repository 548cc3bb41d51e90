/*
 * Monthly product whose period and purchased labels are read from string resources through the
 * context held by ThreadUtils. ProductManager subscribes to it rather than purchasing it.
 */
package at.lineapp.droid.iap;

import at.lineapp.droid.R;
import at.lineapp.droid.utils.threading.ThreadUtils;

public class Subscription extends Product {

	public Subscription(String id, int icon) {
		super(id, icon);
	}

	@Override
	public String period() {
		return ThreadUtils.getContext().getString(R.string.iap_period_monthly);
		}

	@Override
	public String bought() {
		return ThreadUtils.getContext().getString(R.string.iap_purchased_subscribed);
	}

}
