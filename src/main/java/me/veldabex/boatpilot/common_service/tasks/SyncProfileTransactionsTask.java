/*
 * Downloads the signed-in user's transaction list, stores it as JSON in transactions.json and
 * announces the download. When no one is signed in, it deletes that file instead.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.util.Log;

import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.userdata.Transaction;
import me.veldabex.boatpilot.userdata.UserDataTools;

import retrofit2.Call;
import retrofit2.Response;

public class SyncProfileTransactionsTask extends BaseServiceTask {
  static final String TAG = "BoatpilotCommonService";
  private final Data data;
  UserDataTools tools;

  public SyncProfileTransactionsTask() {
    super();
    this.data = Data.getInstance();
    this.tools = new UserDataTools(data.configuration);
  }

  @Override
  public void execute() {
    // Passed to finish. It is true after a stored download or a sign-out cleanup, and false on any
    // non-2xx reply or any exception, which is swallowed.
    boolean success = false;
    try {
      if (data.isFirebaseSignedIn()) {
        Call<List<Transaction>> call = data.boatpilotApi.transactions2_c();
        Response<List<Transaction>> response = call.execute();
        // isSuccessful accepts any 2xx code. The body is serialised with the shared Gson from
        // data, so an empty list is written as [].
        if (response.isSuccessful()) {
          String sTransactions = data.gson().toJson(response.body());
          Log.d(TAG, "sTransactions = " + sTransactions);
          tools.saveStringToDataFile(sTransactions, "transactions.json");
          data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_TRANSACTIONS_DOWNLOADED);
          success = true;
        }
      } else {
        tools.deleteDataFile("transactions.json");
        success = true;
      }
    } catch (Exception ignored) {
    }

    finish(success);
  }
}
