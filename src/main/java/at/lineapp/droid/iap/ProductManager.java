/*
 * Lazily created singleton that wraps the billing library. init builds the processor, and its
 * initialization callback fetches owned purchases and then runs load. load rebuilds the product
 * list, attaches store listings and ownership, stores each purchase flag in preferences under id +
 * "_inapp", updates FeatureManager and posts ProductsLoadedEvent. purchase, consume, owns and
 * handleActivityResult all use billing, so init must run before them or they throw
 * NullPointerException. Purchase results and displayable errors reach the UI as UserInterfaceBus
 * events.
 */
package at.lineapp.droid.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.iap.ProductPurchasedEvent;
import at.lineapp.droid.events.iap.ProductPurchasedFailedEvent;
import at.lineapp.droid.events.iap.ProductsLoadedEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.lineapplib.utils.threading.ThreadUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Collection;

public class ProductManager{
	
	private boolean loaded = false;
	public static final String subscription_all = "sub_all_new_price";

	private static ProductManager instance;

	private BillingProcessor billing;
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ProductManager instance(){
		if(instance == null){ 
			instance = new ProductManager(); 
			}
		return instance;
		}
	
	/**
	 * Returned to callers as is, then cleared and refilled in place by load, so a held reference
	 * sees the new contents.
	 */
	private Collection<Product> products = new ArrayList<Product>();
	
	private ProductManager(){}
	
	public Collection<Product> products(){ 
		return products; 
		}

	public void init(Context ctx) {
		billing = new BillingProcessor(ctx, Environment.instance().iapKey, new BillingProcessor.IBillingHandler() {

			@Override
			public void onPurchaseHistoryRestored() {
			}

			@Override
			public void onProductPurchased(String orderId, TransactionDetails details) {
				// Flags the order id with the same "_inapp" suffix that savePurchasedState uses
				// for product ids.
				LineappSettings.preferences.putBoolean(orderId + "_inapp", true);
				UserInterfaceBus.instance().post(new ProductPurchasedEvent(orderId));
				}

			@Override
			public void onBillingInitialized() {
				// Owned purchases are fetched before load so that the isPurchased and isSubscribed
				// checks made during load read the refreshed state.
				billing.loadOwnedPurchasesFromGoogle();				
				load(); 
				}

			@Override
			public void onBillingError(int code, Throwable error) {
				Log.d("INAPP", "error id = " + code);
				// Codes 1, 4, 7 and 8 map to NO_MESSAGE and post nothing. Any other code posts a
				// message id; for example, 3 posts the billing-unavailable string.
				int msgRes = tryGetMessageFromErrorCode(code);
				if(msgRes != NO_MESSAGE){
					UserInterfaceBus.instance().post(new ProductPurchasedFailedEvent(msgRes));
					}
				}
			});
		}

	/**
	 * A product that is already owned starts no flow. Features go through purchase and
	 * subscriptions through subscribe.
	 */
	public void purchase(Activity act, Product product) {
		if(product instanceof Feature && ! owns(product)) {
			billing.purchase(act, product.id());
			}
		if(product instanceof Subscription && ! owns(product)) {
			billing.subscribe(act, product.id());
			}
		}
	
	public void consume(Activity act, Product product) {
		if(product instanceof Feature) {
			billing.consumePurchase(product.id());
			}
		}
	
	/**
	 * Null gives false. A feature counts as owned only when transaction details exist, pass
	 * isValid and isPurchased is true. A subscription relies on isSubscribed alone.
	 */
	public boolean owns(Product product) {
		boolean owns = false;
		if(product == null) return owns;
		if(product instanceof Feature) {
			TransactionDetails trans = billing.getPurchaseTransactionDetails(product.id());
			if(trans == null) owns = false;
			else if(billing.isValid(trans) && billing.isPurchased(product.id())) owns = true;
			else owns = false;
			}
		else if(product instanceof Subscription) {
			owns = billing.isSubscribed(product.id());
			}
		return owns;
		}
	
	/**
	 * Becomes true only after the runnable in load has finished, not when init returns.
	 */
	public boolean isInitialized(){
		return loaded;
		}
	
	public boolean handleActivityResult(int request, int resultCode, Intent intent){
		return billing.handleActivityResult(request, resultCode, intent);
		}
	
	/**
	 * The rebuild is handed to ThreadUtils.runWithDelay with zero delay instead of running inline
	 * in the caller.
	 */
	public void load(){

		ThreadUtils.runWithDelay(new Runnable() {
			@Override
			public void run() {
				// Clearing first stops repeated loads from duplicating entries, so the list ends
				// up holding exactly one subscription.
				products.clear();
				products.add(new Subscription(subscription_all, R.drawable.ic_notification));

				for(Product p: products) {
					enhanceWithDetails(p);
					savePurchasedState(p);
					}
				// FeatureManager is updated only after every product's preference flag has been
				// written.
				FeatureManager.instance().update();
				loaded = true;
				UserInterfaceBus.instance().post(new ProductsLoadedEvent());
				}
			}, 0);
		}

	/**
	 * Writes id + "_inapp" for each product, so a false result overwrites an earlier true.
	 * Subscriptions also report their state to tracking.
	 */
	private void savePurchasedState(Product p) {
		boolean purchased = false;
		if(p instanceof Feature) {
			purchased = billing.isPurchased(p.id());
			}
		if(p instanceof Subscription) {
			purchased = billing.isSubscribed(p.id());
			TrackingEvents.iap_boughtMonthly(purchased);
			}
		LineappSettings.preferences.putBoolean(p.id() + "_inapp", purchased);
		Log.d("ProductManager", "saved product = " + p.id() + "_inapp; purchased = " + purchased);
		}

	/**
	 * If the store returns no listing, the details stay unset and title, desc and price cannot be
	 * used. Ownership is set only while billing reports it is initialized.
	 */
	private void enhanceWithDetails(Product p) {
		SkuDetails details = null;
		if(p instanceof Feature) {
			details = billing.getPurchaseListingDetails(p.id());
			}
		if(p instanceof Subscription) {
			details = billing.getSubscriptionListingDetails(p.id());
			}
		if(details != null) {
			p.from(details);
			}
		if(billing.isInitialized()) {
			p.purchaseState(owns(p));
			}		
		}

	private static final int NO_MESSAGE = -1;
	// maps a billing error code to a message resource, or NO_MESSAGE if nothing should be shown
	private int tryGetMessageFromErrorCode(int errorCode) {
		int message = NO_MESSAGE;
		Log.d("INAPP", "error code = " + errorCode);
		// Codes 1, 4, 7 and 8 break out and leave NO_MESSAGE; any unlisted code, such as 2, gets
		// the unknown-error string.
		switch(errorCode) {
			case 1: case 4: case 7: case 8: {
				break;
				}
			case 3: {
				message = R.string.iap_error_billing_unavailable;
				break;
				}
			case 5: {
				message = R.string.iap_error_dev;
				break;
				}
			case 6: {
				message = R.string.iap_error_api_error;
				break;
				}
			case 100: {
				message = R.string.iap_error_load_purchases;
				break;
				}
			case 101: {
				message = R.string.iap_error_init_purchase;
				break;
				}
			case 102: {
				message = R.string.iap_error_invalid_signature;
				break;
				}
			case 103: {
				message = R.string.iap_error_lost_context;
				break;
				}
			default: {
				message = R.string.iap_error_unknown;
				break;
				}
			
			}	

		return message;
		}

	}
