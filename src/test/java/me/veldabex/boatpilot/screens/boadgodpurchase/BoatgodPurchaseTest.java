package me.veldabex.boatpilot.screens.boadgodpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.core.helpers.CombinedResult;
import me.veldabex.boatpilot.inapp.InappManager;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class BoatgodPurchaseTest {

    @Test
    public void aTapOnTheGatewayWithoutASubscriptionOffersOneThatGrantsNothing() throws Exception {
        AppHost host = new AppHost();
        MapActivity map = (MapActivity) host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        host.open("SETTINGS");
        host.run(1);
        ((EditText) map.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) map.findViewById(R.id.port)).setText("9");
        map.findViewById(R.id.nmea_connect_button).performClick();
        host.run(2);
        map.onBackPressed();
        View gateway = map.findViewById(R.id.hudGateway);
        assertTrue(gateway.isShown());
        // billing never initialises without the billing service: the offer opens nothing
        gateway.performClick();
        assertFalse(map.inappManager.isInitialized());
        assertNull(map.getSupportFragmentManager().findFragmentByTag(BoatgodPurchase.class.getName()));

        Field init = InappManager.class.getDeclaredField("initResult");
        init.setAccessible(true);
        ((CombinedResult) init.get(map.inappManager)).submitResult("sku_list", false);
        ((CombinedResult) init.get(map.inappManager)).submitResult("purchases", false);
        gateway.performClick();
        host.run(0.5);
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag(BoatgodPurchase.class.getName()));
        AlertDialog screen = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, screen.getListView().getAdapter().getCount());
        assertTrue(host.dump().contains("\"" + map.getString(R.string.boatgod_purchase_unavailable) + "\""));

        // a purchase the billing service reports for a subscription it never offered grants no time
        boolean[] reported = new boolean[1];
        map.inappManager.makePurchase(map, "me.boatpilot.subs.monthly", ok -> reported[0] = !ok);
        map.inappManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase("{\"productId\":\"me.boatpilot.subs.monthly\",\"purchaseTime\":1,\"purchaseState\":0}", "")));
        assertEquals(true, reported[0]);
        assertEquals(0, Boatpilot.applicationComponent().preferences().getLong(BoatgodPurchase.SUBSCRIPTION_TILL, -1));
        host.close();
    }
}
