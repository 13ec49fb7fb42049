/*
 * Chooses a nearby landmark to promote to content-maker and admin accounts, raising at most one
 * LANDMARK_PROMOTION event per run. A run is paced by a stored next-launch time. It loads remote
 * settings once, then gathers candidates keyed by landmark id from stay, pass, approach and a
 * stored click candidate, in that order. Stay-exclude types are dropped while the device is still,
 * the nearest candidate not yet offered is picked, and its offer and trigger time are stored. Stay
 * start times, location tracks and offers persist in the location-analysis database; settings and
 * the last speed sample live in the instance.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.location_analysis.LocationAnalysisDbHelper;
import me.veldabex.boatpilot.common_service.location_analysis.Settings;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.dao.ActionPromoterStatDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.domain.entity.ActionPromoterStatItem;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.LocationTrack;
import me.veldabex.boatpilot.core.domain.entity.Trigger;
import me.veldabex.boatpilot.core.domain.entity.TriggerOffer;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.utils.BearingTools;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import org.oscim.core.GeoPoint;

import retrofit2.Response;

public class LocationAnalysisTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 60_000;

    private static final String TAG = "law";

    /**
     * Preference keys are prefixed with the class name to keep them apart from other keys in the
     * same preferences file.
     */
    private static final String CFG_NEXT_LAUNCH_AFTER = LocationAnalysisTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER";
    private static final String CFG_LAST_UNSUCCESSFULL_REQUEST_TIME = LocationAnalysisTask.class.getName() + ".CFG_LAST_UNSUCCESSFULL_REQUEST_TIME";
    private static final String CFG_BY_CLICK_CANDIDATE_ID = LocationAnalysisTask.class.getName() + ".CFG_BY_CLICK_CANDIDATE_ID";

    /**
     * Bearings used to find the western and eastern longitude bounds of the search box.
     */
    private static final int EAST_BEARING = 90;
    private static final int WEST_BEARING = 270;

    /**
     * Once a landmark's count reaches DESCRIPTION_OPEN_COUNT, each further count has this chance
     * of making it the click candidate.
     */
    private static final float EDIT_ACTION_CHANCE_FOR_OPEN = 0.25f;
    private static final int DESCRIPTION_OPEN_COUNT = 5;

    private final Data data;
    private final LocationAnalysisDbHelper dbHelper;
    private final LandmarkDao landmarkDao;
    private final Dao<Trigger, Long> triggerDao;
    private final SharedPreferences preferences;
    private final BoatpilotAPI boatpilotApi;

    /**
     * Stays NONE until a settings download succeeds; it is held only in this instance, so a new
     * task starts without settings and downloads again.
     */
    private Settings settings = Settings.NONE;

    /**
     * Previous location and time used by collectSpeed; the first sample of an instance has no
     * predecessor.
     */
    private GeoPoint lastGp = null;
    private long lastTime = 0;

    /**
     * Captures its collaborators from the Data singleton once, so Data must be set up before the
     * task is built.
     */
    public LocationAnalysisTask() {
        data = Data.getInstance();
        dbHelper = data.locationAnalysisDbHelper;
        landmarkDao = data.landmarksDBHelper.getLandmarkDao();
        triggerDao = dbHelper.getTriggerDao();
        preferences = data.servicePreferences;
        boatpilotApi = data.boatpilotApi;
    }

    /**
     * Counts, per landmark of the five listed types, how often it is called. After enough calls,
     * and with some chance, it stores the landmark as the click candidate that execute later turns
     * into a type 4 trigger. Any lookup or storage error is swallowed.
     */
    public static final void addByClickCandidate(String landmarkId) {
        if (checkUserRights()) {

            List<LandmarkType> suitableTypes = Arrays.asList(LandmarkType.HRBFAC,
                    LandmarkType.HRBFAC_COMMERCE,
                    LandmarkType.MOORNG,
                    LandmarkType.ACHBRT,
                    LandmarkType.BOLLRD);

            Data data = Data.getInstance();
            ActionPromoterStatDao actionPromoterStatDao = data.localDbHelper.getActionPromoterStatDao();

            if (landmarkId != null) {
                try {
                    Landmark landmark = data.landmarksDBHelper.getLandmarkDao().queryForId(landmarkId);
                    if (landmark != null) {
                        if (suitableTypes.contains(LandmarkType.fromLandmark(landmark))) {
                            ActionPromoterStatItem promoterStat = actionPromoterStatDao.queryForId(landmark.getId());
                            // A missing stat row means this is the first count. Example: a stored
                            // count of 4 gives 5, which meets DESCRIPTION_OPEN_COUNT, so a roll of
                            // 0.25 or less makes the landmark the candidate.
                            long descriptionOpenCount = promoterStat != null ? promoterStat.getDescriptionShowCount() + 1 : 1;
                            TriggerOffer offer = data.locationAnalysisDbHelper.getOfferFor(landmark.getId());
                            // This needs enough counts, no existing offer and a successful random
                            // roll. On success the count restarts at 0 with the current date.
                            if (descriptionOpenCount >= DESCRIPTION_OPEN_COUNT && offer == null &&
                                    Data.getInstance().rnd.nextFloat() <= EDIT_ACTION_CHANCE_FOR_OPEN) {
                                Log.d(TAG, "Promotion landmark added (" + landmark);
                                actionPromoterStatDao.createOrUpdate(new ActionPromoterStatItem(landmark.getId(), new Date(), 0));
                                Data.getInstance().servicePreferences.edit().putString(CFG_BY_CLICK_CANDIDATE_ID, landmark.getId()).apply();
                            } else {
                                // Otherwise the incremented count is saved with a zero date.
                                actionPromoterStatDao.createOrUpdate(new ActionPromoterStatItem(landmark.getId(), new Date(0), descriptionOpenCount));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void execute() {
        // Any exception is logged and skips the preference update below, so the stored next-launch
        // time stays unchanged and the next call retries.
        if (checkUserRights()) try {
            long currentTime = System.currentTimeMillis();
            long nextLaunchAfter = preferences.getLong(CFG_NEXT_LAUNCH_AFTER, 0);
            // Until the stored next-launch time passes, a call does nothing but finish.
            if (currentTime > nextLaunchAfter) {
                checkDownloadSettings(currentTime);
                // Both stored values are read as absolute timestamps, 0 when absent: the last
                // trigger time and the expiry of the stay-exclude margin.
                long lastTriggerTime = preferences.getLong(Data.CFG_LA_LAST_TRIGGER_TIME, 0);
                long stayExcludeTypeExpireTime = preferences.getLong(Data.CFG_LA_EXCLUDE_MARGIN_M, 0);
                // Triggering is allowed only after triggerIntervalMin minutes since the last
                // trigger. For example, 30 minutes means lastTriggerTime must be older than
                // currentTime minus 1_800_000 ms. With no stored time it is 0, and triggering is
                // allowed.
                boolean canTrigger = currentTime - settings.triggerIntervalMin * 60_000L > lastTriggerTime;
                GeoPoint location = data.getLastCombinedLocation();
                if (location != null) {
                    HashMap<String, Trigger> candidates = new HashMap<>();
                    // Order matters because each step puts by landmark id. Pass replaces stay,
                    // approach replaces both, and the click candidate replaces all for the same
                    // landmark, which decides its trigger type and message.
                    analyzeStay(canTrigger, currentTime, location, candidates);
                    analyzePass(canTrigger, currentTime, location, candidates);
                    analyzeApproach(canTrigger, currentTime, location, candidates);
                    addByClickCandidate(canTrigger, currentTime, candidates);
                    // Exclusion runs after all sources, so it also filters the click candidate,
                    // and it runs before selection.
                    excludeStayExcludeTypes(stayExcludeTypeExpireTime, currentTime, location, candidates);
                    selectTriggerFromCandidates(stayExcludeTypeExpireTime, canTrigger, currentTime, location, candidates);
                    // Offer timeouts are converted from days to milliseconds, at 86_400_000 per
                    // day.
                    dbHelper.removeOldOffers(settings.offerPositiveTimeoutDays * 86_400_000L,
                            settings.offerNegativeTimeoutDays * 86_400_000L);
                }
                // The next run waits at least 10 seconds. For example, trackingIntervalSec 120
                // gives currentTime + 120_000, while 5 still gives + 10_000.
                nextLaunchAfter = currentTime + Math.max(10_000L, settings.trackingIntervalSec * 1000L);
                preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, nextLaunchAfter).apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "LocationAnalysisTask.execute()", e);
        }

        finish(true);
    }

    /**
     * Only CONTENTMAKER and ADMIN accounts take part; for every other account both entry points do
     * nothing.
     */
    private static boolean checkUserRights() {
        AccountType accountType = Data.getInstance().userDataTools.getAccountType();
        return accountType == AccountType.CONTENTMAKER || accountType == AccountType.ADMIN;
    }

    private void checkDownloadSettings(long currentTime) {
        long lastUnsuccessfullRequestTime = preferences.getLong(CFG_LAST_UNSUCCESSFULL_REQUEST_TIME, 0);
        // Downloads only while no settings are held, and after a failure waits five minutes from
        // the stored failure time before trying again.
        if (settings == Settings.NONE && lastUnsuccessfullRequestTime < currentTime - 5 * 60_000) {
            try {
                Log.d(TAG, "Loading settings");
                Response<Settings> response = boatpilotApi.getActionPromoterSettings().execute();
                Log.d(TAG, "Response code: " + response.code());
                if (response.code() == 200) {
                    settings = response.body();
                } else {
                    // A non-200 code is thrown so it shares the catch that records the failure
                    // time.
                    throw new Exception("Unsuccessfull request result");
                }
            } catch (Exception e) {
                preferences.edit().putLong(CFG_LAST_UNSUCCESSFULL_REQUEST_TIME, currentTime).apply();
            }
        }
    }

    /**
     * Stay triggers (type 1) are stored rows whose start time survives between runs. A landmark
     * within landmarkStayDistanceNm gets a row stamped now when first seen and loses the row when
     * out of range. It becomes a candidate once it has stayed in range longer than
     * landmarkStayTimeMin and triggering is allowed.
     */
    private void analyzeStay(boolean canTrigger, long startTime, GeoPoint location, HashMap<String, Trigger> candidates) throws SQLException {
        if (settings.landmarkStayTypes != null && settings.landmarkStayTypes.length > 0) {
            Log.d(TAG, "Checking stay");

            HashMap<String, GeoPoint> stayLandmarkIds = queryNearestLandmarksOfType(settings.landmarkStayTypes, settings.landmarkStayDistanceNm, location);
            // trigger type 1: stay
            List<Trigger> stayTriggers = queryTriggersOfType(1);

            Log.d(TAG, "stayCandidates = " + stayLandmarkIds.size() + ", stayTriggers = " + stayTriggers.size());

            ArrayList<Trigger> triggerForRemove = new ArrayList<>();
            for (Trigger trigger: stayTriggers) {
                if (!stayLandmarkIds.containsKey(trigger.landmarkId)) {
                    triggerForRemove.add(trigger);
                } else {
                    // With landmarkStayTimeMin 10, a trigger started 660_000 ms before startTime
                    // qualifies and one started 540_000 ms before does not. Rows are kept while
                    // canTrigger is false, so the stay time keeps counting.
                    if (trigger.start < startTime - (settings.landmarkStayTimeMin * 60000L) && canTrigger) {
                        candidates.put(trigger.landmarkId, trigger);
                    }
                }
            }

            // Landmarks in range without a stay row get one now, even when triggering is blocked.
            for (Map.Entry<String, GeoPoint> idEntry: stayLandmarkIds.entrySet()) {
                boolean exists = false;
                for (Trigger trigger: stayTriggers) {
                    if (idEntry.getKey().equals(trigger.landmarkId)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    Trigger trigger = new Trigger();
                    trigger.landmarkId = idEntry.getKey();
                    trigger.landmarkType = queryLandmarkTypeById(trigger.landmarkId);
                    trigger.start = startTime;
                    trigger.triggerType = 1;
                    trigger.lat = idEntry.getValue().getLatitude();
                    trigger.lon = idEntry.getValue().getLongitude();
                    triggerDao.create(trigger);
                }
            }

            if (!triggerForRemove.isEmpty()) {
                // Out-of-range rows are deleted in one batch call.
                triggerDao.delete(triggerForRemove);
            }

            Log.d(TAG, "Candidates: " + candidates.size() + ", Removed: " + triggerForRemove.size());
        }
    }

    /**
     * Pass candidates need no history. When triggering is allowed, every listed-type landmark
     * within landmarkPassDistanceNm becomes a type 2 candidate that is not stored in the database.
     */
    private void analyzePass(boolean canTrigger, long currentTime, GeoPoint location, HashMap<String, Trigger> candidates) throws SQLException {
        if (settings.landmarkPassTypes != null && settings.landmarkPassTypes.length > 0 && canTrigger) {
            Log.d(TAG, "Checking pass");
            HashMap<String, GeoPoint> passCandidates = queryNearestLandmarksOfType(settings.landmarkPassTypes, settings.landmarkPassDistanceNm, location);
            Log.d(TAG, "passCandidates: " + passCandidates.size());
            for (Map.Entry<String, GeoPoint> candidate: passCandidates.entrySet()) {
                Trigger trigger = new Trigger();
                trigger.landmarkId = candidate.getKey();
                trigger.landmarkType = queryLandmarkTypeById(trigger.landmarkId);
                trigger.start = currentTime;
                trigger.triggerType = 2;
                trigger.lat = candidate.getValue().getLatitude();
                trigger.lon = candidate.getValue().getLongitude();
                candidates.put(candidate.getKey(), trigger);
            }
            Log.d(TAG, "Candidates: " + candidates.size());
        }
    }

    /**
     * Compares the latest track point with the one about landmarkApproachDurationM minutes
     * earlier. If the device moved more than the jitter, it picks the nearest listed-type landmark
     * lying within landmarkApproachMaxDeviationG degrees of that course.
     */
    private void analyzeApproach(boolean canTrigger, long currentTime, GeoPoint location, HashMap<String, Trigger> candidates) throws SQLException {
        if (settings.landmarkApproachTypes != null && settings.landmarkApproachTypes.length > 0) {
            Log.d(TAG, "Checking approach");
            // The track is recorded and pruned on every run, even when triggering is blocked, so a
            // course is ready once it is allowed again.
            dbHelper.addLocationTrack(location);
            // Tracks older than the approach window plus one tracking interval are dropped,
            // leaving a sample near the start of the window. For example, 5 minutes and 60 s keep
            // the last 360_000 ms.
            long nbApproachRecordTime = currentTime - (settings.landmarkApproachDurationM * 60_000L) - (settings.trackingIntervalSec * 1000L);
            dbHelper.removeOldestTracks(nbApproachRecordTime);
            if (canTrigger) {
                LocationTrack latest = dbHelper.getLatestLocationTrack(currentTime);
                LocationTrack nb = dbHelper.getLatestLocationTrack(currentTime - (settings.landmarkApproachDurationM * 60_000L));
                if (latest != null && nb != null) {
                    GeoPoint latestLoc = new GeoPoint(latest.lat, latest.lon);
                    GeoPoint nbLoc = new GeoPoint(nb.lat, nb.lon);
                    double dist = nbLoc.sphericalDistance(latestLoc);
                    // sphericalDistance is in meters, so movement within landmarkApproachJitterM
                    // yields no course and no candidate.
                    if (dist > settings.landmarkApproachJitterM) {
                        double course = nbLoc.bearingTo(latestLoc);
                        HashMap<String, GeoPoint> approachCandidates = queryNearestLandmarksOfType(settings.landmarkApproachTypes, settings.landmarkApproachMaxDistanceNm, latestLoc);
                        Log.d(TAG, "course = " + course + ", distance = " + nbLoc.sphericalDistance(latestLoc) + ", targets = " + approachCandidates);

                        String approachTargetId = null;
                        double distance = Double.MAX_VALUE;
                        GeoPoint targetLocation = null;
                        for (Map.Entry<String, GeoPoint> targetEntry: approachCandidates.entrySet()) {
                            double targetBearing = latestLoc.bearingTo(targetEntry.getValue());
                            // The deviation is the absolute shortest-way angle, cut to whole
                            // degrees by the int cast; for example, 15.9 becomes 15.
                            int courseDeviation = (int) Math.abs(BearingTools.shortestWayTargetDeg((float)course, (float)targetBearing));
                            if (courseDeviation <= settings.landmarkApproachMaxDeviationG) {
                                Log.d(TAG, "target = " + targetEntry + ", courseDev = " + courseDeviation);
                                double targetDistance = latestLoc.sphericalDistance(targetEntry.getValue());
                                // Among landmarks inside the deviation limit, the one closest to
                                // the latest track point wins.
                                if (targetDistance < distance) {
                                    approachTargetId = targetEntry.getKey();
                                    distance = targetDistance;
                                    targetLocation = targetEntry.getValue();
                                }
                            }
                        }
                        Log.d(TAG, "Found landmark: " + approachTargetId);
                        if (approachTargetId != null) {
                            Trigger trigger = new Trigger();
                            trigger.landmarkId = approachTargetId;
                            trigger.landmarkType = queryLandmarkTypeById(trigger.landmarkId);
                            trigger.start = currentTime;
                            trigger.lat = targetLocation.getLatitude();
                            trigger.lon = targetLocation.getLongitude();
                            trigger.triggerType = 3;
                            candidates.put(trigger.landmarkId, trigger);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the stored click candidate into a type 4 trigger at the landmark's own position;
     * lookup errors are ignored and leave no candidate. The stored id is not cleared here. Once an
     * offer for it exists, selection drops it as already offered.
     */
    private void addByClickCandidate(boolean canTrigger, long currentTime, HashMap<String, Trigger> candidates) throws SQLException {
        Landmark landmark = null;
        try {
            String candidateId = preferences.getString(CFG_BY_CLICK_CANDIDATE_ID, null);
            if (candidateId != null) {
                landmark = landmarkDao.queryForId(candidateId);
            }
        } catch (Exception e) {}
        if (canTrigger && landmark != null) {
            Trigger trigger = new Trigger();
            trigger.landmarkId = landmark.getId();
            trigger.landmarkType = queryLandmarkTypeById(trigger.landmarkId);
            trigger.start = currentTime;
            trigger.triggerType = 4;
            trigger.lat = landmark.getLat();
            trigger.lon = landmark.getLon();
            candidates.put(trigger.landmarkId, trigger);
        }
    }

    private void excludeStayExcludeTypes(long stayExcludeTypeExpireTime, long currentTime, GeoPoint location, HashMap<String, Trigger> candidates) {
        // collectSpeed is called only here, once per run with a location, so the speed spans the
        // time since the previous such run.
        double speed = collectSpeed(location, currentTime);
        // Exclusion applies only while speed is below 0.1, settings.isStayExclude(currentTime)
        // holds and the stored margin has not expired. The first sample of an instance gives -1,
        // which counts as still.
        if (speed < 0.1 && settings.isStayExclude(currentTime) && stayExcludeTypeExpireTime > currentTime) {
            ArrayList<String> exclude = new ArrayList<>();
            for (Map.Entry<String, Trigger> candidate: candidates.entrySet()) {
                Trigger trigger = candidate.getValue();
                // binarySearch finds entries reliably only if stayExcludeTypes is sorted.
                if (Arrays.binarySearch(settings.stayExcludeTypes, trigger.landmarkType) > -1) {
                    exclude.add(candidate.getKey());
                }
            }
            // Keys are gathered first and removed after the loop, because removing from a HashMap
            // while iterating its entry set throws ConcurrentModificationException.
            for (String key: exclude) {
                candidates.remove(key);
            }
        }
    }

    private void selectTriggerFromCandidates(long stayExcludeTypeExpireTime, boolean canTrigger, long currentTime, GeoPoint location, HashMap<String,Trigger> candidates) throws SQLException {
        Log.d(TAG, "selectTriggerFromCandidates(stayExcludeTypeExpireTime = " + stayExcludeTypeExpireTime + ", canTrigger = " + canTrigger +
                ", now = " + currentTime + ", location = " + location + ", candidates = " + candidates + ")");
        if (canTrigger) {
            Trigger selected = null;
            // Each pass takes the candidate nearest the current location; if it was already
            // offered, it is removed and the next-nearest is tried. The loop ends with a selection
            // or an empty map, since every failed pass removes one entry. An empty map leaves
            // nothing selected.
            do {
                double distance = Double.MAX_VALUE;
                Trigger closest = null;
                for (Map.Entry<String, Trigger> candidate: candidates.entrySet()) {
                    GeoPoint candidatePoint = new GeoPoint(candidate.getValue().lat, candidate.getValue().lon);
                    double candidateDistance = location.sphericalDistance(candidatePoint);
                    if (candidateDistance < distance) {
                        closest = candidate.getValue();
                        distance = candidateDistance;
                    }
                }
                Log.d(TAG, "closest = " + closest);
                if (closest != null) {
                    // Skip landmarks that were already offered
                    TriggerOffer offer = dbHelper.getOfferFor(closest.landmarkId);
                    if (offer == null) {
                        selected = closest;
                    } else {
                        Log.d(TAG, "Already offered: " + closest.landmarkId);
                        candidates.remove(closest.landmarkId);
                    }
                }
            } while (selected == null && !candidates.isEmpty());

            Log.d(TAG, "selected = " + selected);
            if (selected != null) {
                // Mark trigger time
                Boatpilot.applicationComponent().preferences().edit().putLong("last_trigger_time", currentTime).commit();
                // Extend exclude margin if neccessary
                if (Arrays.binarySearch(settings.stayExcludeTypes, selected.landmarkType) > -1) {
                    // Selecting a stay-exclude type pushes the margin to now plus
                    // stayExcludeMarginM minutes; for example, 30 gives currentTime + 1_800_000.
                    long newStayExcludeTypeExpireTime = currentTime + (settings.stayExcludeMarginM * 60_000L);
                    Boatpilot.applicationComponent().preferences().edit().putLong("stay_exclude_margin_m", newStayExcludeTypeExpireTime).commit();
                }
                // Start offer
                dbHelper.addOffer(selected.landmarkId, false);
                // Prepare proper text id
                int textId;
                // The trigger type picks the message; an unknown type falls back to the approach
                // text.
                switch(selected.triggerType) {
                    case 1: // stay
                        textId = R.string.landmark_editing_action_promotion_text_stay;
                        break;
                    case 2: // pass
                        textId = R.string.landmark_editing_action_promotion_text_pass;
                        break;
                    case 3: // approach
                        textId = R.string.landmark_editing_action_promotion_text_approach;
                        break;
                    case 4: // click
                        textId = R.string.landmark_editing_action_promotion_text_click;
                        break;
                    default:
                        textId = R.string.landmark_editing_action_promotion_text_approach;
                        break;
                }
                // Fill data
                Bundle data = new Bundle();
                // The landmark is read again by id to fill the event's landmark_id.
                Landmark landmark = landmarkDao.queryForId(selected.landmarkId);
                data.putString("landmark_id", landmark.getId());
                data.putString("message", this.data.context.getString(textId));
                // Launch event
                this.data.serviceController.serviceEvent(ServiceEvent.Type.LANDMARK_PROMOTION, data);
            }
        }
    }

    /**
     * Finds landmarks of the given types within nmRadius of location, keyed by id. The database
     * query excludes deleted rows and narrows results by a box reaching twice the radius in each
     * direction. Each row is then checked exactly by type and by distance below the radius in
     * meters. For example, 0.5 nm is 926 m with the standard 1852 m mile, giving a 1852 m
     * half-width box.
     */
    public HashMap<String, GeoPoint> queryNearestLandmarksOfType(String[] targetTypes, double nmRadius, GeoPoint location) throws SQLException {
        List<String> typesList = Arrays.asList(targetTypes);
        int mRadius = (int) Math.round(GeoUtils.nmToMeters(nmRadius));
        int mDiameter = 2 * mRadius;
        double latMinDistance = GeoUtils.latitudeDistance(mDiameter);
        double latMin = location.getLatitude() - latMinDistance;
        double latMax = location.getLatitude() + latMinDistance;
        Where<Landmark, String> where = landmarkDao.queryBuilder().where().raw("isDeleted < 1").and().in("type", typesList);
        // Near the poles a bound falls outside valid latitudes and the box is dropped, so every
        // non-deleted landmark of the types is fetched and only the exact distance check filters.
        if (GeoUtils.isLatitudeValid(latMin) && GeoUtils.isLatitudeValid(latMax)) {
            double lonMin = GeoUtils.destinationPoint(location, mDiameter, WEST_BEARING).getLongitude();
            double lonMax = GeoUtils.destinationPoint(location, mDiameter, EAST_BEARING).getLongitude();
            where.and().
                    between("lat", Math.min(latMin, latMax), Math.max(latMin, latMax)).and().
                    between("lon", Math.min(lonMin, lonMax), Math.max(lonMin, lonMax));
        }
        List<Landmark> queried = where.query();
        HashMap<String, GeoPoint> retVal = new HashMap<>(queried.size());
        for (Landmark point: queried) {
            // The type is checked again through LandmarkType.fromLandmark, so a row must also map
            // to a listed type name.
            if (typesList.indexOf(LandmarkType.fromLandmark(point).name()) > -1 && GeoUtils.distanceTo(location, point.getLocation()) < mRadius) {
                retVal.put(point.getId(), point.getLocation());
            }
        }
        return retVal;
    }

    public List<Trigger> queryTriggersOfType(int triggerType) throws SQLException {
        return triggerDao.queryBuilder().where().eq("trigger_type", triggerType).query();
    }

    /**
     * Returns an empty string when no landmark has this id.
     */
    public String queryLandmarkTypeById(String id) throws SQLException {
        List<Landmark> results = landmarkDao.queryBuilder().where().eq("id", id).query();
        if (results != null && results.size() > 0) {
            return results.get(0).getType();
        }
        return "";
    }

    /**
     * Returns speed in meters per second: meters times 1000 over elapsed milliseconds, so 30 m
     * over 60_000 ms gives 0.5. Returns -1 without a previous sample, and each call with a
     * location replaces the stored sample.
     */
    private double collectSpeed(GeoPoint location, long currentTime) {
        double retVal = -1;
        if (location != null) {
            if (lastGp != null) {
                retVal = location.sphericalDistance(lastGp) * 1000D / (currentTime - lastTime);
            }
            lastGp = location;
            lastTime = currentTime;
        }
        return retVal;
    }
}
