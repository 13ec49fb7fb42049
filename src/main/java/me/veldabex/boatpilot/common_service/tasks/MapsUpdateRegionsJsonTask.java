/*
 * Downloads a regions JSON document and passes the parsed object to the map entity DAO, along with
 * a callback that prepares map download data. The URL comes from the boatpilot.regions.url system
 * property, or a built-in default when that property is unset. A non-success reply or any
 * exception leaves local data untouched, and the task reports completion either way.
 */
package me.veldabex.boatpilot.common_service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MapsUpdateRegionsJsonTask extends BaseServiceTask {

    /**
     * 60 × 60000 ms = 3,600,000 ms, one hour between launches.
     */
    public static final long LAUNCH_INTERVAL = 60l * 60000;

    private static final String REMOTE_REGIONS_JSON_URL = "https://storage.example/maps/regions/regions-ext.json";

    @Override
    public void execute() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(System.getProperty("boatpilot.regions.url", REMOTE_REGIONS_JSON_URL)).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String remoteCfg = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(remoteCfg).getAsJsonObject();
                Data.getInstance().localDbHelper.getMapEntityDao().populateFromJson(json, () -> Data.getInstance().mapsDownload.prepareData());
            }
        } catch (Exception e) {
        }
        finish(true);
    }
}
