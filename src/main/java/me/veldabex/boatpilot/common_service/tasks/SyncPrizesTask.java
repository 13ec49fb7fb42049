/*
 * For a signed-in user, fetches the prize list, re-serialises it with the app's Gson into
 * prizes.json and announces the download. For a signed-out user, deletes that file. finish(false)
 * is reported when the request is unsuccessful or anything throws.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.util.Log;

import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.userdata.Prize;
import me.veldabex.boatpilot.userdata.UserDataTools;

import retrofit2.Response;

public class SyncPrizesTask extends BaseServiceTask {
    final static String TAG = "BoatpilotCommonService";
    private final Data data = Data.getInstance();
    /**
     * This initialiser uses data, so it depends on data being declared above it.
     */
    UserDataTools tools = new UserDataTools(data.configuration);

    @Override
    public void execute() {
        boolean result = false;
        try {
            if(data.isFirebaseSignedIn()) {
                Response<List<Prize>> response =
                        data.boatpilotApi.prizes2_c().execute();
                if (response.isSuccessful()) {
                    String json = data.gson().toJson(response.body());
                    Log.d(TAG, "sPrizes = " + json);
                    tools.saveStringToDataFile(json, "prizes.json");
                    data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_PRIZES_DOWNLOADED);
                    result = true;
                }
            } else {
                // Signing out drops the cached prizes, and that counts as success.
                tools.deleteDataFile("prizes.json");
                result = true;
            }
         } catch (Exception e) {}
        finish(result);
    }
}
