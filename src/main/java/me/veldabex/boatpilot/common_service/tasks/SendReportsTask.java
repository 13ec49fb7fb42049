/*
 * Uploads queued report files once per minute, but only while the connectivity observer reports
 * both a connection and internet access. Each file ending in .task holds JSON with a report
 * object, a type naming a ReportType and an attempts counter. The type chooses the landmark or
 * poly endpoint. A 200 reply deletes the file, any other reply uses up one attempt, and a file
 * that cannot be read, parsed or typed is deleted.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ReportType;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SendReportsTask extends BaseServiceTask {
    
    public static final long LAUNCH_INTERVAL = 60000;
    
    @Override
    public void execute() {

        final Data data = Data.getInstance();

        try {
            if (data.connectivityObserver.connected && data.connectivityObserver.anyInternetExists) {

                // listFiles() returns null when the directory is missing or unreadable, hence the
                // null check.
                File[] oldTasks = data.reportsDirectory.listFiles();

                if (oldTasks != null && oldTasks.length > 0) {

                    for (File oldTask : oldTasks) {

                        // Files with other names in the directory are left untouched.
                        if (!oldTask.getName().endsWith(".task")) continue;

                        try {

                            // getTaskFile and getReportType return null on failure, so a bad file
                            // throws on its next use or in the switch, and the inner catch deletes
                            // it.
                            JsonObject taskFile = getTaskFile(oldTask);
                            JsonObject report = taskFile.getAsJsonObject("report");
                            ReportType type = getReportType(taskFile);
                            int attempts = taskFile.get("attempts").getAsInt();
                            Response<ResponseBody> response;

                            switch (type) {
                                case LANDMARK:
                                    response = data.boatpilotApi.postLandmarkReport(report).execute();
                                    break;
                                case POLY:
                                    response = data.boatpilotApi.postPolyReport(report).execute();
                                    break;
                                default:
                                    // A type with no matching endpoint is handled like an
                                    // unreadable file.
                                    throw new Exception();
                            }

                            // Only exactly 200 counts as success; any other code, including other
                            // 2xx codes, spends an attempt.
                            if (response.code() == 200) {
                                oldTask.delete();//success
                            } else {
                                // Example: with attempts at 3 and a 500 reply, attempts becomes 2
                                // and the file is saved back under its own name; with attempts at
                                // 1 it becomes 0 and the file is deleted.
                                attempts --;
                                taskFile.addProperty("attempts", attempts);
                                if (attempts > 0) {
                                    data.saveReportTask(taskFile, oldTask.getName());
                                } else {
                                    oldTask.delete();
                                }
                            }

                        } catch (Exception e) {
                            oldTask.delete();
                            Log.e("BoatpilotCommonService", "SendReportsTask.execute()", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("BoatpilotCommonService", "SendReportsTask.execute()", e);
        }

        finish(true);
    }

    /**
     * Parses the whole file as one JSON object, giving null on any read or parse error; the reader
     * is closed in both cases.
     */
    private JsonObject getTaskFile(File file) {
        BufferedReader reader = null;
        JsonObject json = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            JsonReader jsonReader = new JsonReader(reader);
            JsonParser jsonParser = new JsonParser();
            json = jsonParser.parse(jsonReader).getAsJsonObject();
        } catch (Exception e) {
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
        return json;
    }

    private ReportType getReportType(JsonObject taskFile) {
        try {
            String typeStr = taskFile.get("type").getAsString();
            ReportType type = ReportType.valueOf(typeStr);
            return type;
        } catch (Exception e) {
        }
        return null;
    }
}
