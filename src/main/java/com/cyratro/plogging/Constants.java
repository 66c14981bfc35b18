/*
 * App-wide constants shared across screens and the location service: string keys for bundles and
 * extras, login-type codes, request and result codes for activity calls, service action strings,
 * the debug log tag and the group stamp drawables. JoggingLocationService sends each fix as a
 * Bundle named NAME_BUNDLE, holding the Location under KEY_LOCATION, in a broadcast whose action
 * is ACTION_RUN_JOGGING.
 */
package com.cyratro.plogging;

public class Constants {
    public static final String NAME_BUNDLE = "bundle";
    public static final String KEY_LOCATION = "location";//intent
    public static final String NAME_MAP_BUNDLE = "mapBundle";
    public static final String KEY_MAP = "map";
    public static final String KEY_FLOATING = "Floating";
    public static final String KEY_GROUP_ICON_FILE = "group_icon_file";
    public static final String KEY_ROUTE_DATA = "route_data";
    public static final String KEY_DISTANCE_METER = "distance_m";
    public static final String KEY_DISTANCE_KILOMETER = "distance_km";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_STATE = "state";
    public static final String KEY_CITY = "city";
    public static final String KEY_MASK = "mask";
    public static final String KEY_LIGHTER = "lighter";
    public static final String KEY_CIGARETTECASE = "cigaretteCase";
    public static final String KEY_TAKEAWAYDRINKCUP = "takeawayDrinkCup";
    public static final String KEY_GLASSBOTTLE = "glassBottle";
    public static final String KEY_PET = "pet";
    public static final String KEY_DISPOSABLETABLEWARE= "disposableTableware";
    public static final String KEY_CIGA = "ciga";
    public static final String KEY_STRAW = "straw";
    public static final String KEY_BETELNUT_BAG = "betelnut_bag";
    public static final String KEY_FOOD_BAG = "food_bag";
    public static final String KEY_CAN = "can";
    public static final String KEY_CRABBAITBOX = "crabBaitBox";
    public static final String KEY_ZHEJIANGBUOY= "zhejiangBuoy";
    public static final String KEY_TIME= "time";

    /**
     * Login types are distinct ints, -1, 0 and 1, so one int field can record which login path was
     * used.
     */
    public static final int CUSTOM_LOGIN = -1;
    public static final int GOOGLE_LOGIN = 0;
    public static final int FACEBOOK_LOGIN = 1;

    /**
     * Request codes 100 to 105 are distinct, so a result handler can tell which request returned;
     * RESULT_LOGOUT (700) and REQUEST_APPLICATION_PERMISSION (200) lie outside that range and
     * cannot collide with them.
     */
    public static final int REQUEST_SETTING = 100;
    public static final int REQUEST_CLEAR_MAP = 101;
    public static final int REQUEST_GROUP_ICON = 102;
    public static final int REQUEST_CREATE_HOT_SPOT = 103;
    public static final int REQUEST_SHARE = 104;
    public static final int REQUEST_SCAN_CODE = 105;

    public static final int RESULT_LOGOUT = 700;
    public static final int REQUEST_APPLICATION_PERMISSION = 200;
    /**
     * ACTION_RUN_JOGGING is used twice: as the start command that begins location updates and as
     * the action of every location broadcast.
     */
    public static final String ACTION_RUN_JOGGING = "run_jogging";
    public static final String ACTION_STOP_JOGGING = "stop_jogging";
    public static final String DEG = "Plogging_debug";

    /**
     * Stamps in index order, stamp_0 to stamp_4; only indexes 0 to 4 are valid, and any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] GROUP_RESOURCE_ID_ARRAY = {
            R.drawable.stamp_0,
            R.drawable.stamp_1,
            R.drawable.stamp_2,
            R.drawable.stamp_3,
            R.drawable.stamp_4
    };

    /**
     * Not final and not initialised here, so it stays null until other code assigns it.
     */
    public static String[] GROUP_ICON_ID_ARRAY;
}
