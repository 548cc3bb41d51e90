/*
 * Event carrying the order id of a completed purchase, posted on the UI bus.
 */
package at.lineapp.droid.events.iap;

import at.lineapp.lineapplib.events.BaseEvent;

public class ProductPurchasedEvent extends BaseEvent<String> {

	public ProductPurchasedEvent(String data) {
		super(data);
	}

}
