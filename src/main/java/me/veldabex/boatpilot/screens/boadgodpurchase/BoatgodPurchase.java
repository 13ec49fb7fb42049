/*
 * Builds an alert dialog whose list is filled asynchronously from InappManager.getSkuList. Each
 * offer adds its sku to mSkus and a "title — price" label to mAdapter at the same index, so the
 * index of a tapped row selects the matching sku. A successful purchase is announced by posting
 * BoatgodPurchasedEvent on the application bus. The hosting activity must be a MapActivity,
 * because its inappManager field is used for both calls.
 */
package me.veldabex.boatpilot.screens.boadgodpurchase;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.BoatgodPurchasedEvent;
import me.veldabex.boatpilot.inapp.InappManager;
import me.veldabex.boatpilot.map.MapActivity;

/**
 * Lists the subscriptions the billing service offers and starts the purchase of the one picked.
 * The subscription end InappManager derives from the billing service's purchases is kept in the
 * default preferences under SUBSCRIPTION_TILL.
 */
public final class BoatgodPurchase extends DialogFragment {

  public static final String SUBSCRIPTION_TILL = "BoatgodPurchase.SubscriptionTill";

  /**
   * Kept in step with mAdapter, so entry i of each describes the same offer.
   */
  private final List<String> mSkus = new ArrayList<>();
  private ArrayAdapter<String> mAdapter;

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
    final AlertDialog dialog = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        .setTitle(R.string.boatgod_purchase_title)
        .setAdapter(mAdapter, (d, which) -> purchase(mSkus.get(which)))
        .setNegativeButton(R.string.cancel, null)
        .create();
    // No list (billing unreachable) or an empty one leaves nothing to buy.
    inappManager().getSkuList(requireContext(), skuDetailsList -> {
      if (skuDetailsList == null || skuDetailsList.isEmpty()) {
        // The list stays empty, so only the cancel button is left to press.
        dialog.setTitle(R.string.boatgod_purchase_unavailable);
        return;
      }
      for (SkuDetails details : skuDetailsList) {
        mSkus.add(details.getSku());
        mAdapter.add(details.getTitle() + " — " + details.getPrice());
      }
    });
    return dialog;
  }

  private void purchase(String sku) {
    inappManager().makePurchase(requireActivity(), sku, isOk -> {
      // Only a successful purchase posts the event; a failed or cancelled one does nothing here.
      if (isOk) Boatpilot.applicationComponent().bus().post(new BoatgodPurchasedEvent());
    });
  }

  private InappManager inappManager() {
    // Throws ClassCastException when the dialog is shown from any activity other than MapActivity.
    return ((MapActivity) requireActivity()).inappManager;
  }
}
