/*
 * Classifies chart landmarks into enum constants that carry display data (drawable, label, default
 * zoom, group, definition level, filter group and add-dialog order). It also converts between
 * these fine-grained constants and the coarser type strings plus numeric tags stored on a
 * Landmark. toDatabase collapses a variant such as BOYCAR_E into a base type and a tag before
 * storage, and identifyLandmark reverses this by reading the tag back out of the landmark's JSON.
 * fromLandmark caches that result on the landmark. The static list helpers pick constants by
 * group, definition level or filter group in declaration order, and the nested enums supply the
 * level ordering, the groups and the filter-group presentation data.
 */
package me.veldabex.boatpilot.map.layers.landmarks;

import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.json.Light;
import me.veldabex.boatpilot.core.helpers.LogHelper;

/**
 * Each constant's arguments go to one of the constructors below, and every path ends in the
 * seven-argument one. The long form reads drawable, display name, group, default zoom, definition
 * level, filter group and, optionally, add-dialog order. Suffixed constants such as _GREEN, _E or
 * _COMMERCE are not kept as stored types, and neither are FUELDP, CUSTMS, HARBRM, BOLLRD, MOORNB,
 * MOORNG, SERVIC, MARKET or RESTAU: toDatabase rewrites each to a base type plus a tag. Reordering
 * constants changes values() and therefore the order of every list built here.
 */
public enum LandmarkType {
    /**
     * Uses the (resource, name, zoom) constructor, so it lands in Group.NAVIGATION with
     * DefinitionLevel.NONE and FilterGroup.INFO, with a zoom of 200 instead of the default 20.
     * identifyLandmark returns it whenever a type is missing or unrecognised, or its tags cannot
     * be read.
     */
    UNKNOWN(R.drawable.default_icon_back, "unknown", 200),
    /**
     * The three light constants share the stored type _LIGHT. toDatabase writes COLOUR 1, 4 or 3,
     * and identifyLandmark maps 4 back to green, 3 to red and any other number to plain _LIGHT.
     */
    _LIGHT(R.drawable.light, "Light", Group.NAVIGATION, 9, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    _LIGHT_GREEN(R.drawable.light_green1, "Light green", Group.NAVIGATION, 9, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    _LIGHT_RED(R.drawable.light_red1, "Light red", Group.NAVIGATION, 9, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),

    WRECKS(R.drawable.wreck2, "Wreck", Group.NAVIGATION, 17, DefinitionLevel.SHORT, FilterGroup.ALERTS),
    WEDKLP(R.drawable.weed, "Weed", Group.NAVIGATION, 17, DefinitionLevel.SHORT, FilterGroup.ALERTS),
    UWTROC(R.drawable.rock, "Underwater rock", Group.NAVIGATION, 17, DefinitionLevel.SHORT, FilterGroup.ALERTS),
    SILTNK(R.drawable.default_icon_back, "Silo / tank", Group.NAVIGATION, 20, DefinitionLevel.SHORT, FilterGroup.ALERTS),
    SEAARE(R.drawable.default_icon_back, "Sea area / named water area", Group.NAVIGATION, 20, DefinitionLevel.NONE, FilterGroup.INFO),
    RESARE(R.drawable.warning, "Restricted area", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    PYLONS(R.drawable.support, "Pylon/bridge support", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    PILPNT(R.drawable.pilar, "Pile", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    OSPARE(R.drawable.default_icon_back, "Offshore production area", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    OFSPLF(R.drawable.platform, "Offshore platform", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    OBSTRN(R.drawable.obstruction, "Obstruction", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    MORFAC(R.drawable.mooring2, "Mooring facility", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    MIPARE(R.drawable.military, "Military practice area", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    MARCUL(R.drawable.farm2, "Marine farm/culture", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    MAGVAR(R.drawable.warning, "Magnetic variation", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    /**
     * These use the (name, filterGroup) constructor: default icon, Group.NAVIGATION, zoom
     * DEFAULT_ZOOM_LEVEL (20) and DefinitionLevel.NONE, which keeps them out of getUserDefined.
     */
    LNDRGN("Land region",FilterGroup.INFO),
    LNDMRK("Landmark",FilterGroup.INFO),
    LNDARE("Land area",FilterGroup.INFO),
    LIGHTS(R.drawable.light, "Light general", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    /**
     * HRBFAC gets add-dialog order 8 while HRBFAC_COMMERCE keeps 0. Both are stored as HRBFAC with
     * CATHAF 5, and which one is read back depends on the landmark's ad.vip flag, not on the
     * stored type.
     */
    HRBFAC(R.drawable.marina, "Marina", Group.NAVIGATION, 11, DefinitionLevel.FULL,FilterGroup.INFRASTRUCTURE, 8),
    HRBFAC_COMMERCE(R.drawable.marker_commerce_marina, "Marina", Group.NAVIGATION, 11, DefinitionLevel.FULL,FilterGroup.INFRASTRUCTURE),
    FSHFAC(R.drawable.farm1, "Fishing facility", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    CTNARE(R.drawable.warning, "Caution area", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    CBLARE(R.drawable.default_icon_back, "Cable area", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.INFO),
    BRIDGE(R.drawable.support, "Bridge support", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BOYSPP(R.drawable.buoy_general, "Buoy, general", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYSAW(R.drawable.buoy_safewater, "Buoy, safe water", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BOYLAT(R.drawable.buoy_lateral, "Buoy, lateral general", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYLAT_GREEN(R.drawable.buoy_lateral_green, "Buoy, lateral green", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYLAT_RED(R.drawable.buoy_lateral_red, "Buoy, lateral red", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYISD(R.drawable.buoy_danger, "Buoy isolated danger", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BOYINB(R.drawable.buoy_danger, "Buoy, installation", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BOYCAR(R.drawable.buoy_e, "Buoy cardinal", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYCAR_E(R.drawable.buoy_e, "Buoy cardinal, east", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYCAR_W(R.drawable.buoy_w, "Buoy cardinal, west", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYCAR_S(R.drawable.buoy_s, "Buoy cardinal, south", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BOYCAR_N(R.drawable.buoy_n, "Buoy cardinal, north", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNCAR_E(R.drawable.beacon_cardinal_e, "Beacon cardinal, east", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNCAR_S(R.drawable.beacon_cardinal_s, "Beacon cardinal, south", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNCAR_W(R.drawable.beacon_cardinal_w, "Beacon cardinal, west", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNCAR_N(R.drawable.beacon_cardinal_n, "Beacon cardinal, north", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BERTHS(R.drawable.anchorage_single_birth, "Berth", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.INFRASTRUCTURE),
    BCNSAW(R.drawable.buoy_safewater, "Beacon, safe water", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BCNLAT(R.drawable.beacon_lateral_red, "Beacon lateral", Group.NAVIGATION, 14, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNLAT_RED(R.drawable.beacon_lateral_red, "Beacon lateral, red", Group.NAVIGATION, 14, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNLAT_GREEN(R.drawable.beacon_lateral_green, "Beacon lateral, green", Group.NAVIGATION, 14, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),
    BCNISD(R.drawable.beacon_danger, "Beacon, isolated danger", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.ALERTS),
    BCNCAR(R.drawable.beacon_cardinal_e, "Beacon cardinal", Group.NAVIGATION, 20, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION),

    CHTSCL(R.drawable.chat, "Chat", Group.SOCIAL, 17, DefinitionLevel.MEDIUM, FilterGroup.CHAT),
    EVNSCL(R.drawable.event, "Event", Group.SOCIAL, 17, DefinitionLevel.MEDIUM, FilterGroup.EVENT),

    SERVIC(R.drawable.default_marker_commerce_service, "Service", Group.COMMERCE, 17, DefinitionLevel.FULL, FilterGroup.SERVICE),
    MARKET(R.drawable.default_marker_commerce_market, "Market", Group.COMMERCE, 17, DefinitionLevel.FULL, FilterGroup.SHOP),
    RESTAU(R.drawable.default_marker_commerce_restaurant, "Restaurant", Group.COMMERCE, 17, DefinitionLevel.FULL, FilterGroup.RESTAURANT),
    BANK(R.drawable.default_marker_commerce_bank, "Bank", Group.COMMERCE, 17, DefinitionLevel.FULL, FilterGroup.SERVICE),

    /**
     * These seven carry explicit add-dialog orders from CUSTMS 1 up to BOLLRD 7, and all seven are
     * stored under other types by toDatabase.
     */
    BOLLRD(R.drawable.mooring2, "Bollard", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION, 7),
    MOORNB(R.drawable.marker_mooring_buoy, "Mooring buoy", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION, 6),
    MOORNG(R.drawable.marker_mooring, "Mooring", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION, 4),
    ACHBRT(R.drawable.anchorage_single_birth, "Anchor berth", Group.NAVIGATION, 17, DefinitionLevel.MEDIUM, FilterGroup.NAVIGATION, 5),
    FUELDP(R.drawable.marker_fuel, "Fuel", Group.NAVIGATION, 17, DefinitionLevel.FULL, FilterGroup.NAVIGATION, 3),
    CUSTMS(R.drawable.customs, "Customs", Group.NAVIGATION, 17, DefinitionLevel.FULL, FilterGroup.NAVIGATION, 1),
    HARBRM(R.drawable.marker_harbourmaster, "Harbour master", Group.NAVIGATION, 17, DefinitionLevel.FULL, FilterGroup.NAVIGATION, 2);



    /**
     * Same text as UNKNOWN's label; the no-argument constructor uses it as the name.
     */
    public static final String UNKNOWN_LABEL = "unknown";
    /**
     * Log tag for the failure message written by identifyLandmark.
     */
    private static final String TAG = LogHelper.makeLogTag(LandmarkType.class);

    private final int resource;
    private final String name;
    private final Group group;
    private final DefinitionLevel definitionLevel;
    private final int defaultZoomLevel;
    private final FilterGroup filterGroup;
    /**
     * Zero for every constant built through the six-argument constructor; only CUSTMS through
     * BOLLRD and HRBFAC set it, with values 1 to 8.
     */
    private final int addDialogOrder;

    LandmarkType(String name) {
        this(R.drawable.default_icon_back, name);
    }

    /**
     * Shorter constructors default to Group.NAVIGATION, DefinitionLevel.NONE and FilterGroup.INFO
     * unless they pass their own filter group.
     */
    LandmarkType() {
        this(R.drawable.default_icon_back, UNKNOWN_LABEL, Group.NAVIGATION, DEFAULT_ZOOM_LEVEL, DefinitionLevel.NONE, FilterGroup.INFO);
    }

    LandmarkType(int resource, String name) {
        this(resource, name, Group.NAVIGATION, DEFAULT_ZOOM_LEVEL, DefinitionLevel.NONE, FilterGroup.INFO);
    }

    /**
     * Fills addDialogOrder with 0. Most constants, and every shorter constructor, reach the full
     * constructor through here.
     */
    LandmarkType(int resource, String name, Group group, int defaultZoomLevel, DefinitionLevel definitionLevel, FilterGroup filterGroup) {
        this(resource, name, group, defaultZoomLevel, definitionLevel,filterGroup, 0);
    }

    LandmarkType(int resource, String name, Group group, int defaultZoomLevel, DefinitionLevel definitionLevel, FilterGroup filterGroup, int addDialogOrder) {
        this.resource = resource;
        this.name = name;
        this.group = group;
        this.definitionLevel = definitionLevel;
        this.defaultZoomLevel = defaultZoomLevel;
        this.filterGroup = filterGroup;
        this.addDialogOrder = addDialogOrder;
    }

    /**
     * Used by UNKNOWN: keeps the caller's zoom but fixes level NONE and filter INFO.
     */
    LandmarkType(int resource, String name, int defaultZoomLevel) {
        this(resource, name, Group.NAVIGATION, defaultZoomLevel, DefinitionLevel.NONE, FilterGroup.INFO);
    }

    LandmarkType(String name, int defaultZoomLevel) {
        this(R.drawable.default_icon_back, name, defaultZoomLevel);
    }

    /**
     * Reached by the (name, filterGroup) and (resource, name, filterGroup) forms, which supply
     * DEFAULT_ZOOM_LEVEL as the zoom.
     */
    LandmarkType(int resource, String name, int defaultZoomLevel, FilterGroup filterGroup) {
        this(resource, name, Group.NAVIGATION, defaultZoomLevel, DefinitionLevel.NONE, filterGroup);
    }

    LandmarkType(String name, FilterGroup filterGroup) {
        this(R.drawable.default_icon_back, name,DEFAULT_ZOOM_LEVEL, filterGroup);
    }

    LandmarkType(int resource, String name, FilterGroup filterGroup) {
        this(resource, name, DEFAULT_ZOOM_LEVEL, filterGroup);
    }

    /**
     * True for both marina constants, whereas isCommerce counts only HRBFAC.
     */
    public boolean isMarina(){
        return this == HRBFAC || this == HRBFAC_COMMERCE;
    }

    /**
     * Mutates the given landmark in place and returns the same object, turning a fine-grained enum
     * name into a stored base type plus one numeric tag added to getTagsAsJson(). For example,
     * BOYCAR_E becomes type BOYCAR with CATCAM 2, which identifyLandmark turns back into BOYCAR_E.
     * Types without a case, such as WRECKS or BANK, pass through unchanged. The tag numbers here
     * must stay in step with the cases in identifyLandmark, or the round trip yields a different
     * constant.
     */
    public static Landmark toDatabase(Landmark landmark){
        switch (landmark.getType()){
            // The light cases also append a Light with the matching colour name to the tag
            // object's lights list, so each call adds one more entry.
            case "_LIGHT":
                landmark.setType("_LIGHT");
                landmark.getTagsAsJson().addProperty("COLOUR", 1);
                Light light1 = new Light();
                light1.setColour("white");
                landmark.getTagObject().getLights().add(light1);
                break;
            case "_LIGHT_GREEN":
                landmark.setType("_LIGHT");
                landmark.getTagsAsJson().addProperty("COLOUR", 4);
                Light light2 = new Light();
                light2.setColour("green");
                landmark.getTagObject().getLights().add(light2);
                break;
            case "_LIGHT_RED":
                landmark.setType("_LIGHT");
                landmark.getTagsAsJson().addProperty("COLOUR", 3);
                Light light3 = new Light();
                light3.setColour("red");
                landmark.getTagObject().getLights().add(light3);
                break;
            // Both marina variants store as HRBFAC with CATHAF 5. identifyLandmark needs CATHAF 5
            // to return either marina; any other value gives UNKNOWN.
            case "HRBFAC_COMMERCE":
                landmark.setType(HRBFAC.toString());
                landmark.getTagsAsJson().addProperty("CATHAF", 5);
                break;
            case "HRBFAC":
                landmark.setType(HRBFAC.toString());
                landmark.getTagsAsJson().addProperty("CATHAF", 5);
                break;
            // identifyLandmark maps CATMOR 3 and 7 explicitly and every other value to MOORNG, so
            // the 6 written for MOORNG round-trips through its default branch.
            case "BOLLRD": // bollard
                landmark.setType(MORFAC.toString());
                landmark.getTagsAsJson().addProperty("CATMOR", 3);
                break;
            case "MOORNB": // mooring buoy
                landmark.setType(MORFAC.toString());
                landmark.getTagsAsJson().addProperty("CATMOR", 7);
                break;
            case "MOORNG": // mooring
                landmark.setType(MORFAC.toString());
                landmark.getTagsAsJson().addProperty("CATMOR", 6);
                break;
            // SMCFAC and BUISGL have no enum constant of their own. identifyLandmark resolves them
            // only through their tags, returning UNKNOWN for values it does not match.
            case "FUELDP":
                landmark.setType("SMCFAC");
                landmark.getTagsAsJson().addProperty("CATSCF", 13);
                break;
            case "CUSTMS":
                landmark.setType("BUISGL");
                landmark.getTagsAsJson().addProperty("FUNCTN", 3);
                break;
            case "HARBRM":
                landmark.setType("BUISGL");
                landmark.getTagsAsJson().addProperty("FUNCTN", 1);
                break;

            case "SERVIC": // service
                landmark.setType("SMCFAC");
                landmark.getTagsAsJson().addProperty("CATSCF", 5);
                break;
            case "MARKET": //supermarket
                landmark.setType("SMCFAC");
                landmark.getTagsAsJson().addProperty("CATSCF", 9);
                break;
            case "RESTAU": //restaurant
                landmark.setType("SMCFAC");
                landmark.getTagsAsJson().addProperty("CATSCF", 7);
                break;

            case "BCNCAR_E":
                landmark.setType(BCNCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 2);
                break;
            case "BCNCAR_N":
                landmark.setType(BCNCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 1);
                break;
            case "BCNCAR_S":
                landmark.setType(BCNCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 3);
                break;
            case "BCNCAR_W":
                landmark.setType(BCNCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 4);
                break;

            // Only CATLAM 1 and 2 are written here, though identifyLandmark also accepts 3 as red
            // and 4 as green.
            case "BCNLAT_GREEN":
                landmark.setType(BCNLAT.toString());
                landmark.getTagsAsJson().addProperty("CATLAM", 2);
                break;
            case "BCNLAT_RED":
                landmark.setType(BCNLAT.toString());
                landmark.getTagsAsJson().addProperty("CATLAM", 1);
                break;

            case "BOYCAR_E":
                landmark.setType(BOYCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 2);
                break;
            case "BOYCAR_N":
                landmark.setType(BOYCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 1);
                break;
            case "BOYCAR_S":
                landmark.setType(BOYCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 3);
                break;
            case "BOYCAR_W":
                landmark.setType(BOYCAR.toString());
                landmark.getTagsAsJson().addProperty("CATCAM", 4);
                break;

            case "BOYLAT_GREEN":
                landmark.setType(BOYLAT.toString());
                landmark.getTagsAsJson().addProperty("CATLAM", 2);
                break;
            case "BOYLAT_RED":
                landmark.setType(BOYLAT.toString());
                landmark.getTagsAsJson().addProperty("CATLAM", 1);
                break;
        }
        return landmark;
    }

    /**
     * Lazily resolves the type and caches it in the landmark's public landmarkType field. Once
     * set, later changes to the landmark's type or tags are not seen unless that field is cleared
     * to null. The result is never null, since identifyLandmark falls back to UNKNOWN.
     */
    public static LandmarkType fromLandmark(Landmark landmark){
        if (landmark.landmarkType == null) {
            landmark.landmarkType = identifyLandmark(landmark);
        }
        return landmark.landmarkType;
    }

    /**
     * Resolves a constant in two stages. First a switch on the stored type reads a numeric tag for
     * the types that stand for several constants. If that switch does not return, valueOf is tried
     * on the stored type string itself. Any exception, such as a missing tag making
     * getAsJsonPrimitive yield null, is logged with the landmark id and ends in UNKNOWN.
     */
    private static LandmarkType identifyLandmark(Landmark landmark){
        try {
            if (landmark.getType() != null) {
                JsonObject feature = landmark.getTagsAsJson();
                switch (landmark.getType()) {
                    case "_LIGHT": // light
                        try {
                            // A non-numeric COLOUR string throws NumberFormatException and still
                            // yields _LIGHT. A missing COLOUR key instead throws a
                            // NullPointerException, which reaches the outer catch and yields
                            // UNKNOWN.
                            int colour = feature.getAsJsonPrimitive("COLOUR").getAsInt();
                            if (colour == 4) { // 4 green
                                return _LIGHT_GREEN;
                            } else if (colour == 3) { // 3 red
                                return _LIGHT_RED;
                            } else { // 1 white
                                return _LIGHT;
                            }
                        } catch (NumberFormatException nfe) {
                            return _LIGHT;
                        }
                    case "MORFAC": // mooring facility
                        // Any CATMOR other than 3 or 7, including the 6 that toDatabase writes,
                        // maps to MOORNG, so a MORFAC landmark never resolves to the MORFAC
                        // constant itself here.
                        int morfac = feature.getAsJsonPrimitive("CATMOR").getAsInt();
                        switch (morfac) {
                            case 3: // bollard
                                return BOLLRD;
                            case 7: // mooring buoy
                                return MOORNB;
                            default: // mooring
                                return MOORNG;
                        }
                    case "HRBFAC": // marina
                        int hbfac = feature.getAsJsonPrimitive("CATHAF").getAsInt();
                        if (hbfac == 5) { // 5 - marina
                            // The commerce marina is chosen from the tag object's ad.vip flag; for
                            // example, CATHAF 5 with no ad gives HRBFAC.
                            if (landmark.getTagObject().ad != null && landmark.getTagObject().ad.vip) {
                                return HRBFAC_COMMERCE;
                            } else {
                                return HRBFAC;
                            }
                        } else {
                            return UNKNOWN;
                        }

                    case "SMCFAC": // commerce
                        int smcfac = feature.getAsJsonPrimitive("CATSCF").getAsInt();
                        switch (smcfac) {
                            case 5: // service
                                return SERVIC;
                            case 7: // restaurant
                                return RESTAU;
                            case 9: // supermarket
                                return MARKET;
                            case 13: //fuel
                                return FUELDP;
                        }
                        // Unmatched CATSCF values return UNKNOWN directly instead of falling
                        // through to valueOf, since no SMCFAC constant exists.
                        return UNKNOWN;
                    case "BCNCAR": // cardinal beacon
                        int bcncar = feature.getAsJsonPrimitive("CATCAM").getAsInt();
                        switch (bcncar) {
                            case 2:
                                return BCNCAR_E; // cardinal beacon east
                            case 1:
                                return BCNCAR_N; // cardinal beacon north
                            case 3:
                                return BCNCAR_S; // cardinal beacon south
                            case 4:
                                return BCNCAR_W; // cardinal beacon west
                        }
                        // Breaking here, unlike the SMCFAC and BUISGL cases, falls through to
                        // valueOf, so for example CATCAM 5 on a BCNCAR landmark yields the general
                        // BCNCAR constant; the BOYCAR, BOYLAT and BCNLAT cases behave the same
                        // way.
                        break;
                    case "BUISGL": //general building
                        int buisgl = feature.getAsJsonPrimitive("FUNCTN").getAsInt();
                        switch (buisgl) {
                            case 3: // customs
                                return CUSTMS;
                            case 1: // harbourmaster,
                                return HARBRM;
                            default:
                                return UNKNOWN;
                        }
                    case "BOYCAR": //cardinal buoy
                        int boycar = feature.getAsJsonPrimitive("CATCAM").getAsInt();
                        switch (boycar) {
                            case 2:
                                return BOYCAR_E; // cardinal buoy east
                            case 1:
                                return BOYCAR_N; // cardinal buoy north
                            case 3:
                                return BOYCAR_S; // cardinal buoy south
                            case 4:
                                return BOYCAR_W; // cardinal buoy west
                        }
                        break;
                    case "BOYLAT":
                        // CATLAM 1 and 3 both give red, and 2 and 4 both give green; other values
                        // break out and valueOf returns BOYLAT.
                        int boylat = feature.getAsJsonPrimitive("CATLAM").getAsInt();
                        switch (boylat) {
                            case 2:
                                return BOYLAT_GREEN; // buoy lateral green
                            case 1:
                                return BOYLAT_RED; // buoy lateral red
                            case 3:
                                return BOYLAT_RED; // buoy lateral red
                            case 4:
                                return BOYLAT_GREEN; // buoy lateral green
                        }
                        break;
                    case "BCNLAT":
                        int bcnlat = feature.getAsJsonPrimitive("CATLAM").getAsInt();
                        switch (bcnlat) {
                            case 2:
                                return BCNLAT_GREEN; // beacon lateral green
                            case 1:
                                return BCNLAT_RED; // beacon lateral red
                            case 3:
                                return BCNLAT_RED; // beacon lateral red
                            case 4:
                                return BCNLAT_GREEN; // beacon lateral green
                        }
                        break;
                }
                try {
                    // Handles every type without a case, plus variant names stored as-is: WRECKS
                    // gives WRECKS and a stored _LIGHT_GREEN gives _LIGHT_GREEN. valueOf is
                    // case-sensitive and matches constant names, not display names, so "Wreck"
                    // gives UNKNOWN.
                    return LandmarkType.valueOf(landmark.getType()); // other directly by name
                } catch (IllegalArgumentException e) {
                    return UNKNOWN; // other
                }
            } else {
                return UNKNOWN; // type is missing
            }
        } catch (Exception e) {
            // The message includes only the exception text, not the stack trace, and the caller
            // still receives UNKNOWN.
            Log.e(TAG, "Cannot identify landmark "+landmark.getId()+" :" +e.getMessage());
            return UNKNOWN;
        }
    }

    /**
     * Returns, in declaration order, the constants whose definition level is above NONE and whose
     * group equals the argument. For Group.SOCIAL that is CHTSCL then EVNSCL, and for
     * Group.COMMERCE it is SERVIC, MARKET, RESTAU and BANK. A null group yields an empty list,
     * since equals on each constant's group returns false.
     */
    public static List<LandmarkType> getUserDefined(final Group group) {
        List<LandmarkType> found =
                Stream.of(values()).filter(it -> it != null && it.definitionLevel != DefinitionLevel.NONE && it.getGroup().equals(group)).collect(Collectors.<LandmarkType>toList());
        return found;
    }

    /**
     * Collects, in declaration order, each constant whose filter group is in the list. An empty
     * list gives an empty result, and duplicates in the list have no effect. For example, [EVENT,
     * CHAT] gives CHTSCL then EVNSCL regardless of the order of the filters.
     */
    public static List<LandmarkType> ofFilterGroups(List<FilterGroup> filters){
        ArrayList<LandmarkType> result = new ArrayList<>();
        for(LandmarkType landmarkType : values()){
            if(filters.contains(landmarkType.getFilterGroup())){
                result.add(landmarkType);
            }
        }
        return result;
    }


    public int getResource() {
        return resource;
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    public int getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    /**
     * Compares against the constant's name, not its display name: HRBFAC.same("HRBFAC") is true,
     * while HRBFAC_COMMERCE.same("HRBFAC") and HRBFAC.same("Marina") are false.
     */
    public boolean same(String type) {
        return toString().equals(type);
    }

    public DefinitionLevel getDefinitionLevel(DefinitionLevel definitionLevel) {
        return this.definitionLevel;
    }

    /**
     * Compares DefinitionLevel ordinals, so the order NONE, SHORT, MEDIUM, FULL decides the
     * result: a MEDIUM constant passes for SHORT or MEDIUM but not for FULL. A null argument
     * throws inside the try and is reported as false.
     */
    public boolean isSufficientLevel(DefinitionLevel definitionLevel) {
        boolean sufficient =false;
        try{
            if(this.definitionLevel.ordinal() >= definitionLevel.ordinal()){
                sufficient = true;
            }
        }catch (Exception e){
        }
        return sufficient;
    }

    public int getAddDialogOrder() {
        return addDialogOrder;
    }

    public FilterGroup getFilterGroup() {
        return filterGroup;
    }

    /**
     * Resolves the type through fromLandmark, so the result is also cached on the landmark. Only
     * HRBFAC, SERVIC, MARKET and RESTAU count, so a landmark resolved to HRBFAC_COMMERCE or BANK
     * returns false.
     */
    public static boolean isCommerce(Landmark landmark){
        return Arrays.asList(HRBFAC, SERVIC, MARKET, RESTAU).contains(LandmarkType.fromLandmark(landmark));
    }

    /**
     * Ordered from least to most detail. isSufficientLevel relies on this ordinal order, so
     * inserting or moving constants changes its results.
     */
    public enum DefinitionLevel {
        NONE,
        SHORT,
        MEDIUM,
        FULL
    }

    public enum Group {
        NAVIGATION,
        SOCIAL,
        COMMERCE
    }


    /**
     * Each filter group carries a title, the Group it belongs to, a small icon and a colour
     * resource; LandmarkType.ofFilterGroups turns a chosen set of them into landmark types.
     */
    public enum FilterGroup {
        NAVIGATION("Lights and buoys",Group.NAVIGATION, R.drawable.beacon_icon_small, R.color.navigation_filter_color),
        ALERTS("Obstacles and alert",Group.NAVIGATION, R.drawable.rock_icon_small, R.color.navigation_filter_color),
        INFRASTRUCTURE("Marine infrastructure",Group.NAVIGATION, R.drawable.marina_icon_small, R.color.navigation_filter_color),
        INFO("Information",Group.NAVIGATION, R.drawable.info_icon_small, R.color.navigation_filter_color),
        EVENT("Events",Group.SOCIAL, R.drawable.clock_icon_small, R.color.social_filter_color),
        CHAT("Chats",Group.SOCIAL, R.drawable.chat_icon_small, R.color.social_filter_color),
        SERVICE("Services",Group.COMMERCE, R.drawable.services_icon_small, R.color.commerce_filter_color),
        SHOP("Shops",Group.COMMERCE, R.drawable.basket_icon_small, R.color.commerce_filter_color),
        RESTAURANT("Restaurants",Group.COMMERCE, R.drawable.restaurants_icon_small, R.color.commerce_filter_color);

        private String title;
        private Group group;
        private int drawable;
        private int color;

        FilterGroup(String title, Group group, int drawable, int color) {
            this.title = title;
            this.group = group;
            this.drawable = drawable;
            this.color = color;
        }

        public int getDrawable() {
            return drawable;
        }

        public int getColor() {
            return color;
        }

        public Group getGroup() {
            return group;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Builds a fresh set of the constant names, such as "NAVIGATION" and "CHAT", not their
         * titles; a caller may modify it without affecting later calls.
         */
        public static Set<String> toSet(){
            Set<String> set = new HashSet<>();
            for(FilterGroup filterGroup : FilterGroup.values()){
                set.add(filterGroup.toString());
            }
            return set;
        }
    }

    /**
     * Being a compile-time constant, it is inlined into the constructors above, which is why they
     * can use it even though it is declared after the enum constants are built.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 20;
}
