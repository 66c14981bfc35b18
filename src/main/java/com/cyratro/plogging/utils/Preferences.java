/*
 * Wraps one private SharedPreferences file, named by TAG, with static typed getters and setters
 * for login, account and device settings. Every accessor first calls initSharedPreferences, which
 * opens the file once through the application context and caches it in the shared static field, so
 * callers need no setup call beforehand. Setters write one key and commit it at once. Getters
 * return the stored value, or the matching default both when the key is absent and when the file
 * could not be opened. Keys and defaults are the constants declared at the top, so renaming a key
 * string orphans values already saved on a device.
 */
package com.cyratro.plogging.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Preferences {

    public final static String TAG = "Preferences";
    /**
     * The file name equals TAG, so changing TAG also switches every accessor to a new, empty
     * preferences file.
     */
    public final static String SHARED_PREFERENCES_NAME = TAG;
    /**
     * Shared by all accessors; stays null until the first accessor runs initSharedPreferences.
     */
    public static SharedPreferences sharedPreferences;
    public static boolean D;

    //===========Country code====================
    public final static String COUNTRY_CODE_SETTING = "CountrycodeSetting";
    /**
     * Returned by getSettingValueOfCountryCode until a code has been saved.
     */
    public final static String DEFAULT_COUNTRY_CODE = "+886";

    public final static String FCM_ENABLE = "fcmEnable";
    public final static Boolean DEFAULT_FCM_MODE = true;

    public final static String CAMERA_ENABLE = "cameraEnable";
    /**
     * Camera and flash defaults chain to DEFAULT_FCM_MODE, so all three default to true, and
     * changing the FCM default changes the other two as well.
     */
    public final static Boolean DEFAULT_CAMERA_MODE = DEFAULT_FCM_MODE;
    public final static String FLASH_ENABLE = "cameraFlashEnable";
    public final static Boolean DEFAULT_FLASH_MODE = DEFAULT_CAMERA_MODE;
    public final static String USER_NAME = "UserName";
    public final static String USER_EMAIL = "userEmail";
    public final static String USER_PSWD = "userPswd";
    public final static String LOGIN_TOKEN = "LoginToken";
    public final static String LOGIN_TOKEN_DEFAULT = "";
    public final static String THIRD_PARTY_TOKEN = "3rdPartyToken";
    public final static String THIRD_PARTY_TOKEN_DEFAULT = "";
    public final static String LOGIN_TYPE = "LoginType";
    /**
     * Returned when no login type has been saved, so it stays distinct from the two login
     * constants 0 and 1.
     */
    public final static int LOGIN_TYPE_DEFAULT = -1;
    public final static int LOGIN_TYPE_GOOGLE = 0;
    public final static int LOGIN_TYPE_FB = 1;
    public final static String LOGIN_TIMESTAMP = "LoginTimeStamp";
    public final static String USER_PHONE = "UserPhone";

    public static void initSharedPreferences() {

        // Later calls skip the context lookup because the field is no longer null.
        if (null == sharedPreferences) {

            sharedPreferences = ApplicationContextProvider.getContext()
                    .getSharedPreferences(SHARED_PREFERENCES_NAME,
                            Context.MODE_PRIVATE);
        }
    }

    /**
     * commit writes the change synchronously on the calling thread; its boolean result is
     * discarded here, as in every setter below.
     */
    public static void setSettingValueOfLoginType(int value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putInt(LOGIN_TYPE, value);
            editor.commit();
        }
    }

    /**
     * After a fresh install this returns -1, so a caller can tell that no login type was ever
     * stored.
     */
    public static int getSettingValueOfLoginType() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(LOGIN_TYPE, LOGIN_TYPE_DEFAULT);
        } else {
            return LOGIN_TYPE_DEFAULT;
        }
    }

    public static void setSettingValueOfEmail(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_EMAIL, value);
            editor.commit();
        }
    }

    /**
     * The email, password, user name and phone getters pass a non-null default, so they never
     * return null.
     */
    public static String getSettingValueOfEmail() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(USER_EMAIL, "");
        } else {
            return "";
        }
    }

    public static void setSettingValueOfPSWD(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_PSWD, value);
            editor.commit();
        }
    }

    public static String getSettingValueOfPSWD() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(USER_PSWD, "");
        } else {
            return "";
        }
    }

    /**
     * Overwrites any earlier token; storing LOGIN_TOKEN_DEFAULT makes the getter return the same
     * value as when no token was ever saved.
     */
    public static void setSettingValueOfLoginToken(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(LOGIN_TOKEN, value);
            editor.commit();
        }
    }

    public static String getSettingValueOfLoginToken() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(LOGIN_TOKEN, LOGIN_TOKEN_DEFAULT);
        } else {
            return LOGIN_TOKEN_DEFAULT;
        }
    }

    public static void setSettingValueOf3rdToken(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(THIRD_PARTY_TOKEN, value);
            editor.commit();
        }
    }

    public static String getSettingValueOf3rdToken() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(THIRD_PARTY_TOKEN, THIRD_PARTY_TOKEN_DEFAULT);
        } else {
            return THIRD_PARTY_TOKEN_DEFAULT;
        }
    }

    /**
     * putBoolean takes a primitive, so the Boolean argument is unboxed and a null value throws
     * NullPointerException; the camera and flash setters behave the same way.
     */
    public static void setSettingValueOfFcmNotify(Boolean value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(FCM_ENABLE, value);
            editor.commit();
        }
    }

    /**
     * Returns DEFAULT_FCM_MODE, which is true, until a value is stored, so this setting reads as
     * enabled by default.
     */
    public static Boolean getSettingValueOfFcmNotify() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(FCM_ENABLE, DEFAULT_FCM_MODE);
        } else {
            return DEFAULT_FCM_MODE;
        }
    }

    public static void setSettingValueOfCamera(Boolean value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(CAMERA_ENABLE, value);
            editor.commit();
        }
    }

    public static Boolean getSettingValueOfCamera() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(CAMERA_ENABLE, DEFAULT_CAMERA_MODE);
        } else {
            return DEFAULT_CAMERA_MODE;
        }
    }

    public static void setSettingValueOfCountryCode(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(COUNTRY_CODE_SETTING, value);
            editor.commit();
        }
    }

    /**
     * Falls back to DEFAULT_COUNTRY_CODE both before any save and when the file cannot be opened.
     */
    public static String getSettingValueOfCountryCode() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(COUNTRY_CODE_SETTING, DEFAULT_COUNTRY_CODE);
        } else {
            return DEFAULT_COUNTRY_CODE;
        }
    }

    public static void setSettingValueOfUserName(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_NAME, value);
            editor.commit();
        }
    }

    public static String getSettingValueOfUserName() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(USER_NAME, "");
        } else {
            return "";
        }
    }

    public static void setSettingValueOfUserPhone(String value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_PHONE, value);
            editor.commit();
        }
    }

    public static String getSettingValueOfUserPhone() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(USER_PHONE, "");
        } else {
            return "";
        }
    }

    /**
     * Stores Global.getCurrentTimeStamp() as taken at the moment of the call; the method takes no
     * argument, so the caller controls only when the value is recorded.
     */
    public static void setTimeStampForGoogleLogin() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putLong(LOGIN_TIMESTAMP, Global.getCurrentTimeStamp());
            editor.commit();
        }
    }

    public static long getTimeStampForGoogleLogin() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            // When no timestamp was ever saved, the default is the current time, so an unset value
            // looks like one recorded just now; for example, an elapsed-time check against it
            // gives about zero.
            return sharedPreferences.getLong(LOGIN_TIMESTAMP, Global.getCurrentTimeStamp());
        } else {
            return Global.getCurrentTimeStamp();
        }
    }

    public static void setSettingValueOfCameraFlash(Boolean value) {
        initSharedPreferences();
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(FLASH_ENABLE, value);
            editor.commit();
        }
    }

    /**
     * Defaults to DEFAULT_FLASH_MODE, which through the chained defaults is true.
     */
    public static Boolean getSettingValueOfCameraFlash() {
        initSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(FLASH_ENABLE, DEFAULT_FLASH_MODE);
        } else {
            return DEFAULT_FLASH_MODE;
        }
    }

}
