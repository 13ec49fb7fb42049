/*
 * Launches the app and connects an NMEA source from the settings screen so the gateway indicator
 * appears, then taps the gateway with no subscription. The purchase fragment must appear with four
 * plans listed. Choosing a plan whose purchase is cancelled must leave the subscription end stored
 * as 0, the pro flag off and the gateway text empty.
 */
package me.veldabex.boatpilot.screens.boadgodpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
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
    public void aTapOnTheGatewayWithoutASubscriptionOffersThePlansAndACancelledPurchaseStaysUnpaid() throws Exception {
        AppHost host = new AppHost();
        MapActivity map = (MapActivity) host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        host.open("SETTINGS");
        host.run(1);
        ((EditText) map.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) map.findViewById(R.id.port)).setText("9");
        map.findViewById(R.id.nmea_connect_button).performClick();
        View gateway = map.findViewById(R.id.hudGateway);
        // Waits with a limit of 10 until the connection makes the gateway indicator visible.
        host.waitFor(10, gateway::isShown);
        // Leaving settings must not hide the indicator, which has to stay visible for the tap
        // below.
        map.onBackPressed();
        assertTrue(gateway.isShown());

        gateway.performClick();
        host.run(0.5);
        // The purchase screen is looked up by the tag it is added under, its class name.
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag(BoatgodPurchase.class.getName()));
        ListView plans = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, plans.getAdapter().getCount());
        assertTrue(host.dump(), host.dump().contains("\"Gateway monthly — €5.99\""));

        // the user cancels Google Play's purchase screen
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        host.run(1);
        // The default of -1 tells a missing key apart from a stored value, so this requires 0 to
        // be actually written after the cancel.
        assertEquals(0, Boatpilot.applicationComponent().preferences().getLong(BoatgodPurchase.SUBSCRIPTION_TILL, -1));
        assertFalse(Data.getInstance().isBoatgodHasPro());
        // A cancelled purchase must leave the gateway indicator without any text.
        assertEquals("", ((TextView) gateway).getText().toString());
        host.close();
    }
}
