/*
 * Backs the list of in-app products. init keeps only the non-null products that have details,
 * purchase marks one product as bought by its id, and getView inflates a feature or subscription
 * row for each item. A shared flag, disableOthers, is set by init and by getView when a bought
 * subscription is drawn. Once it is set, every row drawn after that shows the bought block at half
 * opacity instead of its price. Row text colours come from named colour keys through
 * UserInterfaceUtils.
 */
package at.lineapp.droid.ui.iap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.iap.Feature;
import at.lineapp.droid.iap.Product;
import at.lineapp.droid.iap.Subscription;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Holds only the products that passed the filter in init, in the order the collection yields
     * them; getView positions index into this list.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Once true, rows drawn later show as bought. init assigns it for each subscription it keeps,
     * so the last kept one decides, and with no subscription kept it keeps its earlier value;
     * getView can only set it to true.
     */
    private boolean disableOthers = false;

    public ProductListAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole list. Example: data [featureA with details, null, bought subscription]
     * keeps two rows and sets disableOthers to true.
     */
    public void init(Collection<? extends Product> data) {
        products.clear();
        for (Product product : data) {
            if (product != null && product.hasDetails()) {
                products.add(product);
                if (product instanceof Subscription) {
                    disableOthers = product.wasPurchased();
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        products.clear();
        update();
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * An unknown name changes nothing; a match is marked bought and the list redraws.
     */
    public void purchase(String name) {
        Product p = findByName(name);
        if (p != null) {
            p.purchaseState(true);
            update();
        }
    }

    private Product findByName(String name) {
        for (Product p : products) {
            // Both sides are trimmed and lower-cased with the default locale, so " Pro " matches
            // id "pro"; a null name throws here.
            if (p.id().trim().toLowerCase(Locale.getDefault()).equals(name.trim().toLowerCase(Locale.getDefault()))) {
                return p;
            }
        }
        return null;
    }

    // Android Adapter related
    ////////////////////////////////////////////////////////////////////////////

    @Override public int getCount() {
        return products.size();
    }

    @Override public Object getItem(int position) {
        return products.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override public View getView(int position, View view, ViewGroup parent) {
        Product item = (Product) getItem(position);

        if (item instanceof Feature) {
            view = inflater.inflate(R.layout.iap_item_feature, null);
        }
        if (item instanceof Subscription) {
            view = inflater.inflate(R.layout.iap_item_subscription, null);
            // Drawing a bought subscription sets the shared flag, so rows drawn after it also show
            // as bought.
            if (item.wasPurchased()) {
                disableOthers = true;
            }
        }

        ((ImageView) view.findViewById(R.id.iap_sku_item_icon)).setImageResource(item.icon());
        ((TextView) view.findViewById(R.id.iap_sku_item_title)).setText(item.title());
        ((TextView) view.findViewById(R.id.iap_sku_item_desc)).setText(item.desc());
        ((TextView) view.findViewById(R.id.iap_sku_item_period)).setText(item.period());
        ((TextView) view.findViewById(R.id.iap_sku_item_procing_bought_text)).setText(item.bought());

        // Bought rows, and all rows once the flag is set, hide the price block, show the bought
        // text and fade to half opacity; otherwise the price text is filled in and shown.
        if (item.wasPurchased() || disableOthers) {
            view.findViewById(R.id.iap_sku_item_pricing).setVisibility(View.GONE);
            view.findViewById(R.id.iap_sku_item_pricing_bought).setVisibility(View.VISIBLE);
            disableItem(view);
        } else {
            ((TextView) view.findViewById(R.id.iap_sku_item_price)).setText(item.price());
            view.findViewById(R.id.iap_sku_item_pricing).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iap_sku_item_pricing_bought).setVisibility(View.GONE);
        }
        loadColors(view);
        return view;
    }

    /**
     * Runs for every row after the visibility switch and applies colour keys to the row's five
     * text fields.
     */
    private void loadColors(View view) {
        UserInterfaceUtils.setTextColor("iap_text", (TextView) view.findViewById(R.id.iap_sku_item_title));
        UserInterfaceUtils.setTextColor("iap_desc_text", (TextView) view.findViewById(R.id.iap_sku_item_desc));
        UserInterfaceUtils.setTextColor("iap_text", (TextView) view.findViewById(R.id.iap_sku_item_price));
        UserInterfaceUtils.setTextColor("iap_text", (TextView) view.findViewById(R.id.iap_sku_item_period));
        UserInterfaceUtils.setTextColor("iap_text", (TextView) view.findViewById(R.id.iap_sku_item_procing_bought_text));
    }

    private void disableItem(View view) {
        view.setAlpha(.5f);
    }

    @Override public boolean isEnabled(int position) {
        return true;
    }
}
