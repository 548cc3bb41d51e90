/*
 * Stand-in for the anjlab billing client's listing of one product
 * (com.anjlab.android.iab.v3.SkuDetails), filled from catalogue.txt by the BillingProcessor
 * stand-in. Only the fields ProductManager and Product read.
 */
package com.anjlab.android.iab.v3;

public class SkuDetails {

    /**
     * Only three texts, whereas the real listing also carries the product id, currency and numeric
     * price.
     */
    public final String title;
    public final String description;
    public final String priceText;

    public SkuDetails(String title, String description, String priceText) {
        this.title = title;
        this.description = description;
        this.priceText = priceText;
    }
}
