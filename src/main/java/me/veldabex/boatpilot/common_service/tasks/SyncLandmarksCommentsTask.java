/*
 * Syncs landmark comments in both directions between the local comments DAO and the Boatpilot API.
 * A next-launch timestamp in service preferences gates each run. The scheduler may call execute
 * every minute, but a successful pass pushes the next run five minutes out. A failed pass sets the
 * timestamp to now, so the following call retries. Unsynced local comments are uploaded only for a
 * Firebase-signed-in user, while comments newer than the stored revision are always pulled.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SyncLandmarksCommentsTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 1l * 60000;
    private static String TAG = "BoatpilotCommonService";
    private static String CFG_NEXT_LAUNCH_AFTER = SyncLandmarksCommentsTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER";
    /**
     * 5 × 60000 ms = 300,000 ms between successful passes.
     */
    private static long SUCCESS_UPDATE_INTERVAL = 5l * 60000;
    CommentsDao commentsDao = Data.getInstance().landmarksDBHelper.getCommentsDao();
    private SharedPreferences preferences = Data.getInstance().servicePreferences;
    private final BoatpilotAPI boatpilotApi = Data.getInstance().boatpilotApi;


    @Override
    public void execute() {

        // A missing key reads as 0, which is always in the past, so the first run proceeds at
        // once, as does any run after forceLaunch.
        long nextUpdate = preferences.getLong(CFG_NEXT_LAUNCH_AFTER, 0);
        if (nextUpdate < System.currentTimeMillis()) {
            try {
                // An IOException from either call skips the success timestamp and lands in the
                // catch. Per-comment server errors in postUpdates are only logged and do not
                // trigger it.
                if (Data.getInstance().isFirebaseSignedIn()) postUpdates();
                getUpdates();
                preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis() + SUCCESS_UPDATE_INTERVAL).apply();
            } catch (Exception e) {
                preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis()).apply();
            }
        }

        finish(true);
    }

    private void postUpdates() throws IOException {
        List<Comment> unsynced = commentsDao.getUnsynced();
        for (final Comment comment : unsynced) {
            // On success, the comment returned by the server, not the local object, is marked
            // synced and saved. A null body leaves the local comment unsynced, so it is tried
            // again on the next pass.
            Response<Comment> putResult = boatpilotApi.putComment_c(comment, comment.getId()).execute();
            if (putResult.isSuccessful()) {
                Comment newComment = putResult.body();
                if (newComment != null) {
                    newComment.setSynced(true);
                    commentsDao.createOrUpdate(newComment);
                }
            } else {
                ResponseBody errorBody = putResult.errorBody();
                String error = errorBody != null ? errorBody.string() : null;
                Log.e(TAG, "SyncLandmarksCommentsTask.postUpdates() comment = " + comment + ", error = " + error);
            }
        }
    }

    private void getUpdates() throws IOException {
        // Fetches comments above the highest stored revision and writes them all in one DAO batch,
        // marked synced. A failed batch is only logged and does not fail the pass.
        final Response<List<Comment>> putResult = boatpilotApi.getComments_c(commentsDao.getLastRevision()).execute();
        if (putResult.isSuccessful()) {
            final List<Comment> comments = putResult.body();
            if (comments != null) {
                try {
                    commentsDao.callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (Comment comment : comments) {
                                comment.setSynced(true);
                                commentsDao.createOrUpdate(comment);
                            }
                            return null;
                        }
                    });
                } catch (SQLException e) {
                    Log.e(TAG, "SyncLandmarksCommentsTask.getUpdates()", e);
                    e.printStackTrace();
                }
            }
        } else {
            ResponseBody errorBody = putResult.errorBody();
            String error = errorBody != null ? errorBody.string() : null;
            Log.e(TAG, "SyncLandmarksCommentsTask.getUpdates() error = " + error);
        }
    }

    /**
     * Removes the gate with commit(), which writes synchronously, so the next execute syncs
     * regardless of the earlier schedule.
     */
    public static final void forceLaunch() {
        Data.getInstance().servicePreferences.edit().remove(CFG_NEXT_LAUNCH_AFTER).commit();
    }

}
