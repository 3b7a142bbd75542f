/*
 * Drives the billing layer made by InAppLayerImplFactory against IabHelper, whose static calls
 * decide which items are offered, which are owned and whether setup fails. start() attaches a
 * listener that records each callback as a word in told, then initialises billing. loadPrices asks
 * for prices and waits for the asynchronous status change. Each test therefore follows the order
 * start, load, then read the item statuses.
 */
package com.garlano.magmanager.purchases;

import android.app.Activity;

import com.garlano.magmanager.model.ItemStatus;
import com.google.iab.util.IabHelper;
import com.google.iab.util.Purchase;
import com.google.iab.util.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.garlano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppLayerGoogleImplTest {

    /**
     * Callbacks in arrival order. The list is cleared after each price load so later checks see
     * only new ones.
     */
    private final List<String> told = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void emptyBillingStandIn() {
        // The offers, owned purchases and setup failure are static, so they are reset before every
        // test.
        IabHelper.reset();
    }

    private InAppLayer start() throws Exception {
        InAppLayer layer = InAppLayerImplFactory.makeInAppLayer();
        // The listener is set before initInAppPurchasing because the start outcome is reported
        // during that call, and the tests check told right after start returns.
        layer.setmInAppLayerListener(new InAppLayer.InAppLayerListener() {
            @Override
            public void onInAppLayerSucessfullyStarted() {
                told.add("started");
            }

            @Override
            public void onInAppLayerFailedToStart() {
                told.add("failed");
            }

            @Override
            public void onInAppLayerItemsStatusChanged() {
                told.add("changed");
            }
        });
        layer.initInAppPurchasing(activity);
        return layer;
    }

    private void loadPrices(InAppLayer layer, String... skus) {
        layer.loadPricesForItemsWithSKUs(List.of(skus));
        // Prices arrive on a later callback, so the wait ends only on the change notice.
        waitFor(() -> told.contains("changed"));
        told.clear();
    }

    @Test
    public void pricesAreLoadedWithWhatIsOnSaleAndWhatIsOwned() throws Exception {
        IabHelper.offer(new SkuDetails("subs", "s.mensal", "4,99 €", "Mensal", "Um mês"));
        IabHelper.offer(new SkuDetails("subs", "s.anual", "49,99 €", "Anual", "Um ano"));
        IabHelper.offer(new SkuDetails("inapp", "n.7", "1,99 €", "N.º 7", "Uma edição"));
        // Only s.anual is owned, so it alone becomes BOUGHT. s.extinta is requested but never
        // offered, which makes it UNAVAILABE rather than absent.
        IabHelper.own(new Purchase("s.anual", 1700000000000L));
        InAppLayer layer = start();
        assertEquals(List.of("started"), told);
        loadPrices(layer, "s.mensal", "s.anual", "n.7", "s.extinta");

        assertEquals(ItemStatus.AVAILABLE_TO_BUY, layer.getItemWithSKU("s.mensal").getItemStatus());
        assertEquals("4,99 €", layer.getItemWithSKU("s.mensal").getReadablePrice());
        assertEquals(ItemStatus.BOUGHT, layer.getItemWithSKU("s.anual").getItemStatus());
        // An sku offered with type subs comes back as an InAppLayerSubscription.
        assertTrue(layer.getItemWithSKU("s.anual") instanceof InAppLayerSubscription);
        assertEquals(ItemStatus.AVAILABLE_TO_BUY, layer.getItemWithSKU("n.7").getItemStatus());
        assertEquals(ItemStatus.UNAVAILABE, layer.getItemWithSKU("s.extinta").getItemStatus());
    }

    @Test
    public void aFailedSetupTellsTheListenerAndRefusesPurchases() throws Exception {
        IabHelper.failSetup(true);
        InAppLayer layer = start();
        assertEquals(List.of("failed"), told);
        // After a failed setup, both purchase calls return false instead of reaching billing.
        assertFalse(layer.startPurchaseProcessForItem("s.mensal"));
        assertFalse(layer.handleActivityResult(1001, Activity.RESULT_OK, null));
    }
}
