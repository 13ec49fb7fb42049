/*
 * Builds and maintains a word index for landmark search, stored in two ORMLite tables: terms (one
 * row per distinct word) and links from each term to a landmark in a region with a rank. The
 * constructor loads a per-character substitution map from the app assets and builds the SQL list
 * of landmark types to index. makeIndexForAllRegions runs makeIndexForRegion for every region on a
 * background thread and reports progress through indexingStatus. makeIndexForUpdatedLandmarks
 * redoes the links for a given set of landmarks. Every path turns titles into terms through
 * stringToTerms and writes links through indexLandmark, with a term-to-id cache from
 * getTermHashMap.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.LandmarkTerm;
import me.veldabex.boatpilot.core.domain.entity.TermToLandmark;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class SearchIndexer {
    /**
     * Compared with the value stored in preferences, so changing this constant makes
     * isIndexVersionChanged report true until a full makeIndexForAllRegions run stores it.
     */
    public static final String INDEX_VERSION = "2020-11-15-20-33";
    private static SearchIndexer instance;
    private static final String INDEX_VERSION_KEY = SearchIndexer.class.getName() + ".INDEX_VERSION";

    /**
     * Row 2 of both parallel arrays below: the geopoints label and its SEAARE to CBLARE type
     * group.
     */
    public static final int LANDMARK_TYPE_GEOPOINTS_INDEX = 2;

    /**
     * Parallel to LANDMARK_TYPES_FILTER: label i names type group i, and both arrays have ten
     * entries.
     */
    public static final int LANDMARK_TYPES_LABELS [] = {R.string.landmark_category_marina, R.string.landmark_category_lights,
            R.string.landmark_category_geopoints, R.string.landmark_category_bollard, R.string.landmark_category_mooring_buoy,
            R.string.landmark_category_anchor_berth, R.string.landmark_category_mooring, R.string.landmark_category_fuel,
            R.string.landmark_category_harbour_master, R.string.landmark_category_customs};
    /**
     * Each row is the type group for one search category, and every row also feeds the SQL type
     * filter built in the constructor.
     */
    public static final LandmarkType LANDMARK_TYPES_FILTER [][] = {
            {LandmarkType.HRBFAC, LandmarkType.HRBFAC_COMMERCE},
            {LandmarkType.LIGHTS, LandmarkType._LIGHT, LandmarkType._LIGHT_GREEN, LandmarkType._LIGHT_RED},
            {LandmarkType.SEAARE, LandmarkType.LNDRGN, LandmarkType.LNDMRK, LandmarkType.LNDARE, LandmarkType.CBLARE},
            {LandmarkType.BOLLRD},
            {LandmarkType.MOORNB, LandmarkType.MORFAC},
            {LandmarkType.ACHBRT},
            {LandmarkType.MOORNG},
            {LandmarkType.FUELDP},
            { LandmarkType.HARBRM},
            { LandmarkType.CUSTMS},
    };

    /**
     * Types that are indexed without having a category of their own in the arrays above.
     */
    private static final LandmarkType ADDITIONAL_TYPES2[] = {
            LandmarkType.UNKNOWN,
    };


    private final LandmarksDBHelper dbHelper;

    /**
     * Maps single characters to replacement strings, filled from the asset JSON and applied by
     * normalizeString.
     */
    private final HashMap<String, String> normalizerHashMap = new HashMap<>();
    private final SharedPreferences preferences;
    /**
     * Quoted, comma-separated enum names inlined into the "type IN (...)" clauses of both indexing
     * queries.
     */
    private final String sqlLandmarkTypesIn;

    /**
     * -1 means idle; 0 to 100 is the progress of a running makeIndexForAllRegions.
     */
    public final MutableLiveData<Integer> indexingStatus = new MutableLiveData<>(-1);


    /**
     * Must run before getInstance, which otherwise returns null.
     */
    public static final void init(Context context, LandmarksDBHelper dbHelper, SharedPreferences preferences) {
        instance = new SearchIndexer(context, dbHelper, preferences);
    }

    public static SearchIndexer getInstance() {
        return instance;
    }

    private SearchIndexer(Context context, LandmarksDBHelper dbHelper, SharedPreferences preferences) {
        this.dbHelper = dbHelper;
        this.preferences = preferences;
        InputStream is = null;
        try {
            is = context.getAssets().open("search_subst_map.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader buff = new BufferedReader(isr);
            JsonObject jsonObj = new JsonParser().parse(buff).getAsJsonObject();
            for (String key : jsonObj.keySet()) {
                normalizerHashMap.put(key, jsonObj.get(key).getAsString());
            }
        } catch (Exception ex) {
        }
        if (is != null)
            try {
                is.close();
            } catch (Exception ex) {
            }
        StringBuilder sb = new StringBuilder();
        // Produces text such as 'HRBFAC','HRBFAC_COMMERCE','LIGHTS',... with the UNKNOWN type
        // last.
        for (LandmarkType lts[] : LANDMARK_TYPES_FILTER)
            addLandmarkTypes(sb, lts);
        addLandmarkTypes(sb, ADDITIONAL_TYPES2);
        sqlLandmarkTypesIn = sb.toString();
        Log.d("app", "sqlLandmarkTypesIn = " + sqlLandmarkTypesIn);
    }

    private void addLandmarkTypes(StringBuilder sb, LandmarkType lts[]) {
        for (LandmarkType lt : lts) {
            // The comma depends on the shared builder being non-empty, so separators stay correct
            // across the several calls made by the constructor.
            if (sb.length() > 0)
                sb.append(",");
            sb.append("'");
            sb.append(lt.name());
            sb.append("'");
        }
    }

    /**
     * Creates the term and link tables if they are absent; any error is swallowed.
     */
    public void setupTables() {
        try {
            TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), LandmarkTerm.class);
            TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), TermToLandmark.class);
        } catch (Exception ex) {
        }
    }

    public boolean isIndexVersionChanged() {
        // The empty default means a device that has never completed indexing always reports a
        // change.
        String currentIndexVersion = preferences.getString(INDEX_VERSION_KEY, "");
        Log.d("app", "Current index ver: <" + currentIndexVersion + ">, New index ver: <" + INDEX_VERSION + ">");
        if (!INDEX_VERSION.equals(currentIndexVersion))
            return true;
        return false;
    }


    public final boolean isIndexing() {
        try {
            // A null status fails on unboxing; the exception is caught and reported as not
            // indexing.
            return indexingStatus.getValue() != -1;
        } catch (Exception ex) {
        }
        return false;
    }

    public void makeIndexForAllRegions() {
        // Work runs off the main thread, so status updates use postValue rather than setValue.
        Utils.newThread(() -> {
            indexingStatus.postValue(0);
            try {
                GenericRawResults<String[]> genericRawResults = dbHelper.getLandmarkDao().queryRaw(
                        "SELECT DISTINCT region_id FROM landmarks");

                List<String[]> results = genericRawResults.getResults();
                // Atomics serve as mutable holders that the progress lambda can capture.
                final AtomicInteger regionIdx = new AtomicInteger(0);
                final AtomicInteger prevProgress = new AtomicInteger(0);
                // With 4 regions each region covers 25 percent. With no regions the loop never
                // runs and the division result is not used.
                final float progressOneRegion = 100f / results.size();
                for (String rqMCode[] : results) {
                    if (rqMCode != null && rqMCode.length > 0)
                        makeIndexForRegion(rqMCode[0], (idx, cnt) -> {
                            // Example: region index 1 of 4, landmark 11 of 100 gives 1*25 +
                            // 25*11/100 = 27.75, truncated to 27. The value is posted only when it
                            // differs from the last one.
                            int progress = (int) (regionIdx.get() * progressOneRegion + progressOneRegion * idx / cnt);
                            if (progress != prevProgress.get()) {
                                prevProgress.set(progress);
                                indexingStatus.postValue(progress);
                            }
                        });
                    regionIdx.incrementAndGet();
                }
                // Reached only if every region finished without an exception escaping, so a failed
                // run leaves the old version stored.
                preferences.edit().putString(INDEX_VERSION_KEY, INDEX_VERSION).commit();
            } catch (Exception ex) {
            }
            // Posted after failures as well, so isIndexing returns to false.
            indexingStatus.postValue(-1);
        });
    }

    /**
     * Returns term text to id for terms that still have links. Terms with a zero link count are
     * deleted inside one batch. Errors in the batch stop it quietly and return a partial map.
     */
    private HashMap<String, Long> getTermHashMap(LandmarkDao landmarkDao, Dao<LandmarkTerm, Long> termDao) throws Exception {
        HashMap<String, Long> termHashMap = new HashMap<>();
        List<Object[]> existingTerms = landmarkDao.queryRaw("SELECT lt.id, lt.term, " +
                        "(SELECT COUNT(ttl.id) FROM terms_to_landmarks ttl WHERE ttl.term_id = lt.id) ref_count " +
                        "FROM landmark_terms lt",
                new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER}
        ).getResults();
        termDao.callBatchTasks(() -> {
            try {
                for (Object[] termRecord : existingTerms) {
                    long termId = (Long) termRecord[0];
                    String term = (String) termRecord[1];
                    int cntRef = (Integer) termRecord[2];
                    if (cntRef > 0)
                        termHashMap.put(term, termId);
                    else
                        termDao.deleteById(termId);
                }
            } catch (Exception ex) {
            }
            return null;
        });
        return termHashMap;
    }

    private void indexLandmark(Object[] landmarkRecord,
                               boolean checkExisting,
                               HashMap<String, Long> termHashMap,
                               Dao<LandmarkTerm, Long> termDao,
                               Dao<TermToLandmark, Long> termToLandmarkDao
    ) throws SQLException {
        // Expected columns are id, title, type, tags JSON and region_id. Records without a title
        // are skipped.
        if (landmarkRecord != null && landmarkRecord.length == 5 && landmarkRecord[1] != null) {
            String landmarkId = (String) landmarkRecord[0];
            String landmarkType = (String) landmarkRecord[2];
            // The normalized title is stored on each link. The raw title, extended below, is what
            // gets split into terms.
            String landmarkName = normalizeString((String) landmarkRecord[1]);
            String regionId = (String) landmarkRecord[4];
            JsonObject jsonObject = landmarkRecord[3] != null
                    ? new JsonParser().parse((String) landmarkRecord[3]).getAsJsonObject() : new JsonObject();
            String name = (String) landmarkRecord[1];
            try {
                // Appending the type's display name makes landmarks findable by category words. An
                // unknown type name makes valueOf throw, and the title is then used alone.
                name += " " + LandmarkType.valueOf(landmarkType).getName();
            } catch (Exception ex) {
            }
            String terms[] = stringToTerms(name);
            if (terms != null && terms.length > 0) {
                for (String term : terms) {
                    Long termId = termHashMap.get(term);
                    // Lookup order is the cache, then the table, then a new row, so an existing
                    // term is reused rather than duplicated.
                    if (termId == null) {
                        //Create new term
                        List<LandmarkTerm> existingTerms = termDao.queryForEq("term", new SelectArg(term));
                        LandmarkTerm landmarkTerm;
                        if (existingTerms != null && existingTerms.size() > 0)
                            landmarkTerm = existingTerms.get(0);
                        else {
                            landmarkTerm = new LandmarkTerm(term);
                            termDao.create(landmarkTerm);
                        }
                        termId = landmarkTerm.id;
                        // Updating the cache lets later words in the same run skip the database
                        // query.
                        termHashMap.put(landmarkTerm.term, landmarkTerm.id);
                    }
                    // The default rank is 10. Harbour facilities with CATHAF 5 get rank 5. If the
                    // tags JSON lacks CATHAF, the default rank is kept.
                    int rank = 10;
                    if ("HRBFAC".equalsIgnoreCase(landmarkType)) {
                        JsonPrimitive hbrfacTypeJsonObj = jsonObject.getAsJsonPrimitive("CATHAF");
                        if (hbrfacTypeJsonObj != null && hbrfacTypeJsonObj.getAsInt() == 5)
                            rank = 5;
                    }
                    boolean created = false;
                    // Both callers shown pass false, because they delete the relevant links
                    // beforehand, so no duplicate check is made.
                    if (!checkExisting)
                        created = true;
                    else {
                        long cnt = termToLandmarkDao.queryRawValue("SELECT count(id) FROM terms_to_landmarks WHERE " +
                                        "term_id = ? AND landmark_id = ? AND region_id = ?",
                                termId + "", landmarkId, regionId);
                        if (cnt == 0)
                            created = true;
                    }
                    if (created)
                        termToLandmarkDao.create(new TermToLandmark(
                                termId, landmarkId, regionId, rank, landmarkName));
                }
            }
        }
    }

    /**
     * Replaces the index links of the given landmarks, deleting their old links first. Ids are
     * SQL-escaped before they are inlined into the IN list. Failures outside the batch are
     * rethrown as RuntimeException.
     */
    public final void makeIndexForUpdatedLandmarks(List<String> landmarkIds) {
        try {
            if (landmarkIds == null || landmarkIds.isEmpty())
                return;
            LandmarkDao landmarkDao = dbHelper.getLandmarkDao();
            Dao<LandmarkTerm, Long> termDao = DaoManager.createDao(dbHelper.getConnectionSource(), LandmarkTerm.class);
            Dao<TermToLandmark, Long> termToLandmarkDao = DaoManager.createDao(dbHelper.getConnectionSource(), TermToLandmark.class);
            // The cache is built before the deletion below, so terms whose last links are about to
            // be removed stay in the table and the map.
            HashMap<String, Long> termHashMap = getTermHashMap(landmarkDao, termDao);

            StringBuilder sb = new StringBuilder();
            for (String landmarkId : landmarkIds) {
                if (sb.length() > 0)
                    sb.append(",");
                DatabaseUtils.appendEscapedSQLString(sb, landmarkId);
            }

            // Links are removed for every given id, including landmarks that the query below no
            // longer returns because they are deleted or of an unindexed type.
            landmarkDao.updateRaw("DELETE FROM terms_to_landmarks WHERE landmark_id IN (" +
                    TextUtils.join(",", Collections.nCopies(landmarkIds.size(), "?")) + ")", landmarkIds.toArray(new String[0]));

            List<Object[]> landmarks = landmarkDao.queryRaw(
                    "SELECT id, title, type, tags, region_id FROM landmarks " +
                            "WHERE id IN (" + sb.toString() + ") AND type IN (" + sqlLandmarkTypesIn + ") AND isDeleted < 1",
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING}
            ).getResults();

            // An exception stops indexing the remaining landmarks. It is logged and not rethrown.
            termToLandmarkDao.callBatchTasks(() -> {
                try {
                    for (Object[] landmarkRecord : landmarks) {
                        indexLandmark(landmarkRecord, false, termHashMap, termDao, termToLandmarkDao);
                    }
                } catch (Exception ex) {
                    Log.d("app", "termToLandmarkDao.callBatchTasks(...)", ex);
                }
                return null;
            });

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * makeIndexForRegion passes the landmark position and the region's landmark count, whatever
     * the parameter names say.
     */
    public interface ProgressEvent {
        public void onProgress(int landmarkIdx, int regionCount);
    }

    public final void makeIndexForRegion(String regionId, ProgressEvent progressEvent) {
        try {
            LandmarkDao landmarkDao = dbHelper.getLandmarkDao();
            Dao<LandmarkTerm, Long> termDao = DaoManager.createDao(dbHelper.getConnectionSource(), LandmarkTerm.class);
            Dao<TermToLandmark, Long> termToLandmarkDao = DaoManager.createDao(dbHelper.getConnectionSource(), TermToLandmark.class);

            // Deleting this region's links before building the cache lets getTermHashMap drop
            // terms that only this region used.
            landmarkDao.updateRaw("DELETE FROM terms_to_landmarks WHERE region_id = ?", regionId);

            HashMap<String, Long> termHashMap = getTermHashMap(landmarkDao, termDao);

            List<Object[]> landmarks = landmarkDao.queryRaw(
                    "SELECT id, title, type, tags, region_id FROM landmarks " +
                            "WHERE region_id = ? AND type IN (" + sqlLandmarkTypesIn + ") AND isDeleted < 1",
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING},
                    regionId).getResults();

            termToLandmarkDao.callBatchTasks(() -> {
                try {
                    int i = 0;
                    for (Object[] landmarkRecord : landmarks) {
                        indexLandmark(landmarkRecord, false, termHashMap, termDao, termToLandmarkDao);
                        // Fires at positions 1, 11, 21 and so on. With 35 landmarks it fires at 1,
                        // 11, 21 and 31, and never at the last one.
                        if (progressEvent != null && i % 10 == 1)
                            progressEvent.onProgress(i, landmarks.size());
                        i++;
                    }
                } catch (Exception ex) {
                    Log.d("app", "termToLandmarkDao.callBatchTasks(...)", ex);
                }
                return null;
            });

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    public String[] stringToTerms(String searchString) {
        // Splits on single spaces after normalization. If the map has no entries for these
        // characters, "Port Mahon" gives ["port", "mahon"].
        String terms[] = normalizeString(searchString).split(" ");
        return terms;
    }

    private String normalizeString(String searchString) {
        StringBuilder sb = new StringBuilder();
        if (searchString != null) {
            for (int i = 0; i < searchString.length(); i++) {
                String s = searchString.substring(i, i + 1);
                String ns = normalizerHashMap.get(s);
                if (ns != null)
                    sb.append(ns);
                else
                    sb.append(s);
            }
        }
        // Lowercasing comes after substitution, so replacement strings are lowercased too. A null
        // input gives an empty string.
        return sb.toString().toLowerCase();
    }
}
