package me.veldabex.boatpilot.common_service.tasks;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.CommonServiceController;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Uploads unsynced landmark photos with per-photo back-off, then pulls new photos for every
 * downloaded map.
 */
public class SyncLandmarksPhotosTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 1l * 60000;
    private static String TAG = "BoatpilotCommonService";
    private static String CFG_NEXT_LAUNCH_AFTER = SyncLandmarksPhotosTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER";
    private static long SUCCESS_UPDATE_INTERVAL = 5l * 60000;
    private final LandmarkDao landmarkDao = Data.getInstance().landmarksDBHelper.getLandmarkDao();
    private final PhotoDao photoDao = Data.getInstance().landmarksDBHelper.getPhotoDao();
    private final CommonPropsDao commonPropsDao = Data.getInstance().landmarksDBHelper.getCommonPropsDao();
    private final PhotoBlobDao photoBlobDao = Data.getInstance().mediaDbHelper.getPhotoblobDao();
    private SharedPreferences preferences = Data.getInstance().servicePreferences;
    private final BoatpilotAPI boatpilotApi = Data.getInstance().boatpilotApi;
    private final CommonServiceController serviceController = Data.getInstance().serviceController;


    @Override
    public void execute() {

        // Missing preference reads as 0, so the first run or a forced one proceeds immediately.
        long nextUpdate = preferences.getLong(CFG_NEXT_LAUNCH_AFTER, 0);
        if (nextUpdate < System.currentTimeMillis()) {
            try {

                int updatesPosted = 0;
                int updatesGot = 0;

                if (Data.getInstance().isFirebaseSignedIn()) updatesPosted = postUpdates();
                updatesGot = getUpdates();

                // Both counts are zero only when nothing was sent or received.
                if (updatesPosted + updatesGot > 0) {//Something changed, check again soon
                    preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis() + LAUNCH_INTERVAL).apply();
                } else {//Nothing changed, use the regular interval
                    preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis() + SUCCESS_UPDATE_INTERVAL).apply();
                }

            } catch (Exception e) {
                // Any exception, including a failed photo upload, makes the next one-minute tick
                // retry.
                preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis()).apply();
            }
        }


        finish(true);
    }

    private int postUpdates() throws Exception {
        int totalUpdates = 0;

        List<Photo> unsynced = photoDao.getUnsynced();
        for (final Photo photo : unsynced) {

			/* As we rapidly increase timeout interval in case if any photo not sent in current cycle,
			 we have to check that timeout interval to avoid one photo pause whole synchronization
			 */
            Landmark photoLandmark = landmarkDao.queryForId(photo.getLandmark_id());
			
			/* Delay handling: there we have to decide, should we send this landmark photo on this
			running task or not. This decision depends on if enough time is passed since last attempt
			for this photo, and also, in case if last attempt was unsuccessful, this decision depends
			on a duration of next update delay. For each unsuccessful request required delay is increased
			due to pattern: (newDelay = prevDelay * 2).
			 */
            long lastSendTs = commonPropsDao.getProp(photo.getId(), null, "last_send_ts").asLong(0);
            // Photos with no recorded back-off use 30 s and a last-send time of 0, so they are
            // sent right away.
            long sendTimeout = commonPropsDao.getProp(photo.getId(), null, "send_timeout").asLong(30000);

            // Photos whose landmark is missing locally are skipped and stay unsynced.
            if (photoLandmark != null && lastSendTs + sendTimeout < System.currentTimeMillis()) {
                //1. Sending dummy photo object for check on the server side
                RequestBody photoIdBodyText = RequestBody.create(null, "test");
                // Step one sends only metadata with a dummy "test" body, so a rejected photo is
                // found before its blob is uploaded.
                RequestBody photoId = RequestBody.create(null, photo.getId());
                RequestBody landmarkId = RequestBody.create(null, photo.getLandmark_id());
                RequestBody isDeletedBodyText = RequestBody.create(null, Boolean.toString(photo.isDeleted()));
                Response response = boatpilotApi.putTestPhoto_c(photoId, landmarkId, isDeletedBodyText, photoIdBodyText).execute();

                if (!response.isSuccessful()) {
                    long updateTimeUpperLimit = 3600000;//1 hour
                    long defaultUpdateTime = 30000;//30 sec
                    // Doubles the delay within 30 s to 1 h: 30000 → 60000 → 120000 … capped at
                    // 3600000.
                    sendTimeout = Math.max(defaultUpdateTime, Math.min(updateTimeUpperLimit, sendTimeout * 2));//x2 delay
                    commonPropsDao.putLong(photo.getId(), null, "send_timeout", sendTimeout);
                    commonPropsDao.putLong(photo.getId(), null, "last_send_ts", System.currentTimeMillis());
                    continue;
                }

                //2. Sending the photo itself
                photoId = RequestBody.create(null, photo.getId());
                landmarkId = RequestBody.create(null, photo.getLandmark_id());
                isDeletedBodyText = RequestBody.create(null, Boolean.toString(photo.isDeleted()));
                // The blob is read only after the server accepted the test request.
                RequestBody photoBlob = RequestBody.create(MediaType.parse("image/jpeg"), photoBlobDao.getBlob(photo).getPhoto());
                MultipartBody.Part photoBody = MultipartBody.Part.createFormData("image", "image.jpg", photoBlob);

                response = boatpilotApi.putPhoto_c(photoId, landmarkId, isDeletedBodyText, photoBody).execute();
                if (response.isSuccessful()) {
                    totalUpdates++;
                    photo.setSynced(true);
                    photoDao.createOrUpdate(photo);
                } else if (response.code() == 400) {//Bad request? just delete such photo
                    photoDao.delete(photo);
                    String error = response.errorBody().string();
                    String errorMsg = "Photo for landmark <" + photoLandmark.getTitle() + "> rejected with cause <" + error + ">.";
                    Data.getInstance().notifications.post(System.currentTimeMillis(), Notification.Type.NEGATIVE, "Landmark photo rejected", errorMsg);
                } else {
                    // Other errors abort the whole pass; photos after this one wait for the next
                    // tick.
                    throw new Exception("Unable to post photo due to error: " + response.code() + ", " + response.errorBody().string());
                }
            }


        }
        return totalUpdates;
    }

    private int getUpdates() throws IOException {
        int totalUpdates = 0;

        // Only maps with status DOWNLOADED are polled, one request per map.
        List<MapEntity> maps = MapsRepository.getInstance().getMaps();
        maps = MapsRepository.getMapsByStatus(maps, MapEntity.Status.DOWNLOADED);
        int lastRevision = photoDao.getLastRevision();
        for (MapEntity map : maps) {
            // The revision is read once before the loop, so photos saved for an earlier map do not
            // raise the cutoff used for later ones.
            Response<List<Photo>> putResult = boatpilotApi.getPhotos_c(lastRevision, map.id).execute();
            if (putResult.isSuccessful()) {
                final List<Photo> photos = putResult.body();
                for (Photo photo : photos) {
                    // Photos with no landmark are ignored and not counted.
                    if (photo.getLandmark_id() == null) continue;
					/* In case if other user set any photo as main */
                    commonPropsDao.putBoolean(photo.getId(), photo.getLandmark_id(), "is_main", photo.isMain);
                    totalUpdates++;
                    photo.setSynced(true);
                    photoDao.createOrUpdate(photo);
                }
            }
        }
        return totalUpdates;
    }

    /**
     * Clears the gate with commit so the next tick runs the sync regardless of the previous
     * schedule.
     */
    public static final void forceLaunch() {
        Data.getInstance().servicePreferences.edit().remove(CFG_NEXT_LAUNCH_AFTER).commit();
    }
}
