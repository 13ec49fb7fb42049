/*
 * Fetches the signed-in user's rewards and stores them as JSON in rewards.json, or deletes that
 * file when no one is signed in. Unlike the transactions sync, it raises no service event.
 */
package me.veldabex.boatpilot.common_service.tasks;

import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.userdata.Reward;
import me.veldabex.boatpilot.userdata.UserDataTools;

import retrofit2.Call;
import retrofit2.Response;

public class SyncRewardsTask extends BaseServiceTask {
  private final Data data;
  UserDataTools tools;

  public SyncRewardsTask() {
    super();
    this.data = Data.getInstance();
    this.tools = new UserDataTools(data.configuration);
  }

  @Override
  public void execute() {
    // Stays false for a non-2xx reply or any exception, both swallowed without logging, and that
    // value is what finish receives.
    boolean success = false;
    try {
      if (data.isFirebaseSignedIn()) {
        Call<List<Reward>> call = data.boatpilotApi.reward2_c();
        Response<List<Reward>> response = call.execute();
        if (response.isSuccessful()) {
          String sRewards = data.gson().toJson(response.body());
          tools.saveStringToDataFile(sRewards, "rewards.json");
          success = true;
        }
      } else {
        tools.deleteDataFile("rewards.json");
        success = true;
      }
    } catch (Exception ignored) {
    }

    finish(success);
  }
}
