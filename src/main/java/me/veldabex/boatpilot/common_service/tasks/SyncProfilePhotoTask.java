/*
 * Keeps the local profile photo file in step with the server. For a signed-in user with queued
 * UPDATE_PROFILE_PHOTO requests, it uploads the file as multipart JPEG and clears the queue once
 * the server's JSON reply contains "photo". Otherwise it downloads the profile's photo URL with a
 * conditional request carrying the stored ETag: a 200 response rewrites the file, and a 304 keeps
 * it. A signed-out user's file and queued requests are deleted. The success flag is passed to
 * finish.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SyncProfilePhotoTask extends BaseServiceTask {
    final static String TAG = "BoatpilotCommonService";
    Data data;
    UserDataTools tools;

    public SyncProfilePhotoTask() {
        data = Data.getInstance();
        tools = new UserDataTools(data.configuration);
    }

    @Override
    public void execute() {
        boolean  success = false;
        // The same file is both the upload source and the download target.
        File photoFile = tools.getProfilePhotoFile();
        if(data.isFirebaseSignedIn()) {
            // Check updates on server only when no local modifications queued
            if(data.requestManager.getCountOfType(ServiceRequest.Type.UPDATE_PROFILE_PHOTO) > 0) {
                // User modified it's profile photo locally and it requires synchronization
                if(photoFile.exists()) {
                    try {
                        MultipartBody.Part part = MultipartBody.Part.createFormData("photo", "userpic.jpg",
                               RequestBody.create(MediaType.parse("image/jpeg"), photoFile));
                        retrofit2.Response<ResponseBody> r =
                                data.boatpilotApi.updateUserPhoto_c(part).execute();
                        if(r.isSuccessful()) {
                            JsonObject o = new JsonParser().parse(r.body().string()).getAsJsonObject();
                            // The queue is cleared only when the reply has a "photo" key;
                            // otherwise the requests stay and the next run uploads again.
                            if(o.has("photo")) {
                                data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE_PHOTO);
                                data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_PHOTO_UPLOADED);
                                success = true;
                            }
                        }
                    } catch(Exception e) {
                        Syslog.e("Unable to upload remote user profile photo", e);
                    }
                } else {
                    // Original request of modifying user's photo no more actual
                    data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE_PHOTO);
                }
            } else {
                try {
                    UserProfile profile = tools.getProfile();
                    Log.d(TAG, "profile = " + profile);
                    if(profile != null) {
                        // A profile without a photo URL counts as success, and any existing local
                        // file is left in place.
                        if(profile.getPhoto() == null) {
                            success = true;
                        } else {
                            // Sent as If-None-Match so the server can answer 304 when the photo is
                            // unchanged; the default is empty.
                            String previousETag = data.servicePreferences.getString(
                                    "UserDataRepository.ProfilePhotoETag", "");
                            int status = 0;
                            OkHttpClient client = new OkHttpClient.Builder().build();
                            Request request = new Request.Builder().addHeader("If-None-Match", previousETag).
                                    url(profile.getPhoto()).build();
                            Response response = null;
                            try {
                                response = client.newCall(request).execute();
                                status = response.code();
                                if (status == 200) {
                                    // The body is streamed in 16 KB chunks into the file opened
                                    // for overwrite. A read or write error stops the copy and
                                    // leaves a partial file. The event and success happen only
                                    // when the whole body was copied.
                                    FileOutputStream fos = new FileOutputStream(photoFile);
                                    BufferedInputStream inputStream = new BufferedInputStream(response.body().byteStream());
                                    byte buffer[] = new byte[16384];
                                    int count;
                                    boolean failure = false;
                                    while (true) {
                                        try {
                                            // Breaks at end of stream, when read returns -1.
                                            if (!((count = inputStream.read(buffer)) != -1)) break;
                                        } catch (Exception e) {
                                            failure = true; break;
                                        }
                                        if (count > 0)
                                            try {
                                                fos.write(buffer, 0, count);
                                            } catch (Exception e) {
                                                failure = true; break;
                                            }
                                    }
                                    if (!failure) {
                                        data.serviceController.serviceEvent(ServiceEvent.Type.PROFILE_PHOTO_DOWNLOADED);
                                        success = true;
                                    }
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                } else if (status == 304) {
                                    success = true;
                                } else
                                    Log.d(TAG, profile.getPhoto() + " returned " + status);
                            } catch (Exception e) {
                                Log.d(TAG, "execute()", e);
                            }
                            // This has its own try because response is still null if the call
                            // itself threw.
                            try {
                                response.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch(Exception e) {
                    Log.d(TAG, "execute()", e);
                }
            }
        } else {
            // User is not authorized so remove it's photo from file system
            try {
                photoFile.delete();
            } catch(Exception e) {}
            // Pending uploads are dropped on sign-out so they are never sent for the next user.
            data.requestManager.removeRequestsOfType(ServiceRequest.Type.UPDATE_PROFILE_PHOTO);
            success = true;
        }
        finish(success);
    }
}
