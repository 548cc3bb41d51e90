/*
 * Shows the purchasable products in a list and forwards purchases to ProductManager. The screen
 * registers on the UI event bus on create and unregisters on destroy. The list is filled at once
 * if the manager is already initialized, and otherwise when a products-loaded event arrives. Item
 * clicks start a purchase, and success and failure come back as bus events that mark the product
 * in the adapter or show an error dialog. Activity results go to the manager first, since the
 * purchase flow returns through them.
 */
package at.lineapp.droid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import at.lineapp.droid.R;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.iap.ProductPurchasedEvent;
import at.lineapp.droid.events.iap.ProductPurchasedFailedEvent;
import at.lineapp.droid.events.iap.ProductsLoadedEvent;
import at.lineapp.droid.iap.Feature;
import at.lineapp.droid.iap.Product;
import at.lineapp.droid.iap.ProductManager;
import at.lineapp.droid.ui.controls.DotsTextView;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.ui.iap.ProductListAdapter;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.AnimUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

import com.squareup.otto.Subscribe;

import java.util.Collection;

public class InAppPurchasesActivity extends Activity implements AdapterView.OnItemClickListener
{
    private ProductListAdapter adapter;

    @Override
    protected void onDestroy()
    {
        try
        {
            // Any exception from unregistering is ignored, so super.onDestroy still runs.
            UserInterfaceBus.instance().unregister(this);
        }
        catch (Exception e) { }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);
        UserInterfaceUtils.setBackgroundColor("iap_bg", findViewById(R.id.activity_iap));

        adapter = new ProductListAdapter(this);
        UserInterfaceBus.instance().register(this);

        // If the manager is not initialized yet, the list stays in its loading state until
        // onProductsLoaded fills it.
        if(ProductManager.instance().isInitialized())
        {
            loadProducts();
        }

        // Only in debug mode, a clear button consumes every product that is a Feature, leaving
        // other kinds alone, and then reloads the products.
        if(Environment.instance().debugMode)
        {
            View btn = findViewById(R.id.iap_clear);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for(Product p : ProductManager.instance().products())
                    {
                        if(p instanceof Feature)
                        {
                            ProductManager.instance().consume(InAppPurchasesActivity.this, p);
                        }
                    }

                    ProductManager.instance().load();
                }
            });
        }
    }

    @Subscribe
    public void onProductsLoaded(ProductsLoadedEvent e)
    {
        // Bus events may arrive off the UI thread, so the list work is moved onto it.
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadProducts();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Product product = (Product) adapter.getItem(position);
        ProductManager.instance().purchase(this, product);
    }

    @Subscribe
    public void onProductPurchased(ProductPurchasedEvent e)
    {
       adapter.purchase(e.get());
    }

    @Subscribe
    public void onProductsPurchasedFailed(ProductPurchasedFailedEvent e)
    {
        // The event carries a string resource id, which is resolved here into the dialog text.
        DialogHandler.showPurchaseError(this, getString(e.get()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The manager returns true when it consumed the result; only other results reach
        // Activity's default handling.
        if(!ProductManager.instance().handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadProducts()
    {
        // This can run more than once, on create and on each loaded event, and every run refills
        // the adapter and reattaches the list.
        stopLoading();

        Collection<Product> allProducts = ProductManager.instance().products();
        adapter.init(allProducts);

        ListView list = (ListView) findViewById(R.id.iap_list);
        list.setOnItemClickListener(this);
        list.setDivider(null);
        list.setAdapter(adapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setSelection(1);
        list.setEmptyView(findViewById(R.id.iap_empty));
    }

    private void stopLoading()
    {
        DotsTextView dotsTextView = (DotsTextView) findViewById(R.id.dots);
        dotsTextView.stop();

        AnimUtils.fadeOutAndHide(this, findViewById(R.id.iap_loading));
        AnimUtils.fadeInAndShow(this, findViewById(R.id.iap_list), 500);
    }
}
