/*
 * Keeps the signed-in user's profile in step with the server in one pass of execute. When no one
 * is signed in, it deletes the local profile files, drops pending profile-update requests and
 * reports account type NONE. When update requests are pending, it uploads the locally stored
 * profile. Otherwise it downloads the server profile and rewrites profile.json only if that
 * profile differs from the local one. Every path ends in a single finish call, whose flag is false
 * on most errors and after a completed upload.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.util.Log;

import com.google.gson.Gson;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;

import retrofit2.Call;
import retrofit2.Response;

public class SyncProfileTask extends BaseServiceTask {
  static final String TAG = "BoatpilotCommonService";
  Data data;
  UserDataTools tools;

  public SyncProfileTask() {
    super();
    this.data = Data.getInstance();
    this.tools = new UserDataTools(data.configuration);
  }

  @Override
  public void execute() {
    Log.d(TAG, "SyncProfileTask.execute() data.isFirebaseSignedIn() = " + data.isFirebaseSignedIn());

    // Stays true on the signed-out path, after a 400 upload reply and after a completed download.
    // Every other branch sets it to false before finish.
    boolean rescheduleOnFail = true;
    if (!data.isFirebaseSignedIn()) {
      tools.deleteDataFile("profile.json");
      tools.deleteDataFile("profile_result.json");
      data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE);
      data.serviceController.serviceEvent(ServiceEvent.Type.ACCOUNT_TYPE, "account_type", AccountType.NONE.name());
    } else {
      // Pending updates take priority over the download. While any update exists, no download
      // happens, so the server copy cannot overwrite unsent local edits.
      if (data.requestManager.getCountOfType(ServiceRequest.Type.UPDATE_PROFILE) > 0) {
        // profile_result.json holds the body of an earlier 400 reply. While it exists, the upload
        // is skipped and false is passed to finish. The file is removed on sign-out or after a 200
        // reply.
        if (!tools.dataFileExists("profile_result.json")) {
          UserProfile localProfile = tools.getProfile();
          if (localProfile != null) {
            try {
              Call<UserProfile> call = data.boatpilotApi.updateUserProfile2(
                  localProfile.getId(),
                  localProfile.getUsername(),
                  localProfile.getEmail(),
                  localProfile.getCountry(),
                  localProfile.getPhone(),
                  localProfile.getBirthDate(),
                  localProfile.getGender());
              Response<UserProfile> updateResponse = call.execute();
              int responseCode = updateResponse.code();
              // Only 200 counts as success; any other 2xx code falls to the last branch and is
              // treated as an error.
              if (responseCode == 200) {
                tools.deleteDataFile("profile_result.json");
                data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE);
                data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_UPLOADED);
                rescheduleOnFail = false;
              } else if (responseCode == 400) {
                // A 400 body is kept in profile_result.json, so later runs skip re-sending the
                // same rejected profile. The flag stays true here.
                tools.saveStringToDataFile(updateResponse.errorBody().string(), "profile_result.json");
                data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_UPLOAD_ERROR);
              } else {
                Syslog.e("Unable to update user profile. Code: " + responseCode);
                Log.d(TAG, "Unable to update user profile. Code: " + responseCode);
                data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_UPLOAD_ERROR);
                rescheduleOnFail = false;
              }
            } catch (Exception e) {
              Syslog.e("Unable to upload user profile", e);
              Log.d(TAG, "Unable to upload user profile", e);
              data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_UPLOAD_ERROR);
              rescheduleOnFail = false;
            }
          } else {
            // With no profile stored locally there is nothing to send, so the pending requests are
            // discarded.
            data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE);
            rescheduleOnFail = false;
          }
        } else {
          rescheduleOnFail = false;
        }
      } else {
        try {
          Response<UserProfile> userProfileResponse = data.boatpilotApi.userProfile2_c().execute();
          int code = userProfileResponse.code();
          if (code == 200) {
            // A null body would throw at equals and be caught by the outer handler, which logs the
            // failure and passes false.
            UserProfile remoteProfile = userProfileResponse.body();
            // Compares against the local copy, which may be null. An unchanged profile causes no
            // write and no events.
            if (!remoteProfile.equals(tools.getProfile())) {
              String sProfile = new Gson().toJson(remoteProfile);
              Log.d(TAG, "sProfile = " + sProfile);
              tools.saveStringToDataFile(sProfile, "profile.json");
              data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_DOWNLOADED);
              // The account type is reported after the profile event and is taken from the freshly
              // downloaded profile.
              data.serviceController.serviceEvent(ServiceEvent.Type.ACCOUNT_TYPE, "account_type", remoteProfile.getAccountType().name());
            }
          } else {
            String message;
            try {
              message = userProfileResponse.errorBody().string();
            } catch (Exception e) {
              // Used when the error body cannot be read; the prefix marks this fallback text in
              // the log.
              message = "!!" + userProfileResponse.toString();
            }
            Syslog.e("Unable to download user profile. code = " + code + ", message = " + message);
            rescheduleOnFail = false;
          }
        } catch (Exception e) {
          Syslog.e("Unable to download user profile", e);
          rescheduleOnFail = false;
        }
      }
    }
    finish(rescheduleOnFail);
  }
}
