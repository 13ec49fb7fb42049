/*
 * Holds the purchase screen's state as LiveData, starting at IDLE. purchase sends the order
 * request on the io scheduler. Its callbacks post either a new state or a server error message.
 * Callbacks run off the main thread, so they use postValue.
 */
package me.veldabex.boatpilot.screens.account2.purchase;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.entity.ApiError;
import me.veldabex.boatpilot.core.helpers.Busy;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.core.network.NetworkUtils;
import me.veldabex.boatpilot.userdata.Prize;

public class PurchaseViewModel extends ViewModel {
	/**
	 * Codes matched by the fragment's stateObserver switch.
	 */
	public final static int IDLE = 0;
	public final static int PURCHASING = 1;
	public final static int SUCCESS_PURCHASE = 2;
	public final static int UNKNOWN_ERROR = 3;
	public final static int NETWORK_ERROR = 4;

	public final MutableLiveData<Integer> state = new MutableLiveData<>();
	/**
	 * Carries server error text; posting here leaves state unchanged.
	 */
	public final MutableLiveData<String> error = new MutableLiveData<>();

	final Busy busy = new Busy();
	private Prize lastPrize = null;

	public PurchaseViewModel() {
		// Starting at IDLE makes the fragment show the purchase question on its first observation.
		state.setValue(IDLE);
	}

	public void purchase(Prize prize) {
		FBA.event("points_order", "item", prize.getName());

		busy.run(() -> {
			// There is no observeOn, so the success and error callbacks run on an io thread.
			Boatpilot.applicationComponent().boatpilotApi().createUserTransaction(prize.getId())
				.subscribeOn(Schedulers.io())
				.subscribe(
					this::onSuccessPurchase,
					this::onPurchaseError
				);
		});
	}

	private void onSuccessPurchase() {
		Syslog.i(lastPrize != null
			? "Successfull purchase: " + lastPrize.getName() + " / " + lastPrize.getPrice()
			: "Successfull purchase");
		lastPrize = null;
		state.postValue(PurchaseViewModel.SUCCESS_PURCHASE);
	}

	private void onPurchaseError(Throwable error) {
		Syslog.e(lastPrize != null
			? "Unable to purchase: " + lastPrize.getName() + " / " + lastPrize.getPrice()
			: "Unable to purchase", error);
		lastPrize = null;

		// An IOException counts as a network error only when the device has no active connection;
		// otherwise the checks below decide.
		if ((error instanceof IOException)
			&& !NetworkUtils.hasActiveConnection(Boatpilot.applicationComponent().context())) {
			state.postValue(PurchaseViewModel.NETWORK_ERROR);
			return;
		}

		// The server's message is shown as is, through the error channel rather than a state code.
		if (error instanceof ApiError) {
			this.error.postValue(error.getMessage());
			return;
		}

		// Every other failure falls back to the generic error state.
		state.postValue(PurchaseViewModel.UNKNOWN_ERROR);
	}
}
