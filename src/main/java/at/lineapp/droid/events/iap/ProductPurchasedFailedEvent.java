/*
 * Event carrying the message resource id for a billing error to show the user.
 */
package at.lineapp.droid.events.iap;

import at.lineapp.lineapplib.events.BaseEvent;

public class ProductPurchasedFailedEvent extends BaseEvent<Integer> {

	public ProductPurchasedFailedEvent(Integer data) {
		super(data);
	}

}
