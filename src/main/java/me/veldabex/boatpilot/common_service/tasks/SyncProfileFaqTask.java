/*
 * Downloads the FAQ list, with no sign-in check, and stores it re-serialised as faq.json.
 * finish(true) is reported only when the response is successful and the file was written.
 */
package me.veldabex.boatpilot.common_service.tasks;

import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.userdata.FaqEntry;
import me.veldabex.boatpilot.userdata.UserDataTools;

import retrofit2.Response;

public class SyncProfileFaqTask extends BaseServiceTask {
    private final Data data = Data.getInstance();
    UserDataTools tools = new UserDataTools(data.configuration);

    @Override
    public void execute() {
        boolean result = false;
        try {
            Response<List<FaqEntry>> r = data.boatpilotApi.faq_c().execute();
            if(r.isSuccessful()) {
                String json = data.gson().toJson(r.body());
                tools.saveStringToDataFile(json, "faq.json");
                result = true;
            }
        } catch(Exception e) {}
        finish(result);
    }
}
