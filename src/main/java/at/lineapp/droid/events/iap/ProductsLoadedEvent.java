/*
 * Event with no payload, posted once the product list has been rebuilt.
 */
package at.lineapp.droid.events.iap;

import at.lineapp.lineapplib.events.BaseEvent;

public class ProductsLoadedEvent extends BaseEvent<Boolean> {

	public ProductsLoadedEvent() {
		super(null);
	}

}
