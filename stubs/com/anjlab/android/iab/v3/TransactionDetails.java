/*
 * Stand-in for the anjlab billing client's record of one purchase
 * (com.anjlab.android.iab.v3.TransactionDetails), made by the BillingProcessor stand-in only for
 * products a test marked owned.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    /**
     * Only the product id, whereas the real record also holds the order id, purchase token and
     * time.
     */
    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
