/*
 * Static getters and setters over one private SharedPreferences file, each pair sharing a key:
 * call-recording filter flags, radio-button flags, a lock string, a saved state string, and
 * disclaimer, interstitial and speaker-dialog flags. Setters use apply, so later getters see the
 * value at once while the disk write runs in the background. Each getter returns a fixed default
 * when its key was never written.
 */
package com.peltanor.callrecorder.autocallrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSettings {

    /**
     * Every method reads and writes this one file; renaming it loses all stored settings.
     */
    private static final String PREF_FILE = "settings_pref";

    /**
     * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException; the
     * same holds for every Boolean setter here.
     */
    public static void saveAllCallPrefs(Context context, Boolean isAllCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key must match getAllCallPrefs' "prefsAllCalls" exactly, or the getter silently
        // returns its default.
        editor.putBoolean("prefsAllCalls", isAllCalls);
        editor.apply();
    }

    /**
     * Defaults to true when never saved, like the incoming and outgoing flags.
     */
    public static Boolean getAllCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("prefsAllCalls", true);
    }

    /**
     * Key is "prefIncomingCalls", without the s that the all-calls and outgoing keys carry; save
     * and get must use the same spelling.
     */
    public static void saveIncomingCallPrefs(Context context, Boolean isincomingCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("prefIncomingCalls", isincomingCalls);
        editor.apply();
    }

    public static Boolean getIncomingCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("prefIncomingCalls", true);
    }

    public static void saveOutgoingCallPrefs(Context context, Boolean isOutgoingCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Read back by getOutgoingCallPrefs; each filter flag has its own key.
        editor.putBoolean("prefsOutgoingCalls", isOutgoingCalls);
        editor.apply();
    }

    public static Boolean getOutgoingCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("prefsOutgoingCalls", true);
    }

    //allCalls
    public static void saveRadioAllCallPrefs(Context context, Boolean isAllCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("radioAllCalls", isAllCalls);
        editor.apply();
    }

    /**
     * Of the four radio flags only this one defaults to true; selected, unselected and unknown
     * default to false. Each has its own key, and nothing here clears the others when one is
     * saved.
     */
    public static Boolean getRadioAllPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("radioAllCalls", true);
    }

    //SELECTED CALL
    public static void saveRadioSELECTEDCallPrefs(Context context, Boolean isSelectedCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("radioSelectedCalls", isSelectedCalls);
        editor.apply();
    }

    public static Boolean getRadioSELECTEDCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("radioSelectedCalls", false);
    }


    // UNSELECTED CALL
    public static void saveRadioUNSELECTEDCallPrefs(Context context, Boolean isUnSelectedCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("radioUNSelectedCalls", isUnSelectedCalls);
        editor.apply();
    }

    public static Boolean getRadioUNSELECTEDCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("radioUNSelectedCalls", false);
    }

    // UNKNONW CALL
    public static void saveRadioUNKNOWNCallPrefs(Context context, Boolean isUnknownCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("radioUNKNOWNCalls", isUnknownCalls);
        editor.apply();
    }

    public static Boolean getRadioUNKNOWNCallPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("radioUNKNOWNCalls", false);
    }

    //lock state
    public static void saveLogin(Context context, String activeLock) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("lock", activeLock);
        editor.apply();
    }

    /**
     * Returns the stored lock string, or "anything" when none was saved.
     */
    public static String getLogin(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getString("lock", "anything");
    }

    /**
     * Stores the string under "rb", separate from the lock key.
     */
    public static void savePrevoiusState(Context context, String previousState) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("rb", previousState);
        editor.apply();
    }

    /**
     * Returns "anything" when nothing was saved, the same default as getLogin.
     */
    public static String getPrevoiusState(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getString("rb", "anything");
    }


    /**
     * Writes the "disclaimer" key, which getDisClaimer reads with a default of false.
     */
    public static void saveDisClaimer(Context context, Boolean isAllCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("disclaimer", isAllCalls);
        editor.apply();
    }

    public static Boolean getDisClaimer(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("disclaimer", false);
    }

    /**
     * Reads "shareIntes", which both saveIntestitial and saveIntestitial1 write; false when never
     * written.
     */
    public static Boolean getIntestitial(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("shareIntes", false);
    }

    public static void saveIntestitial(Context context, Boolean isShown) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("shareIntes", isShown);
        editor.apply();
    }

    /**
     * Writes the same key as saveIntestitial, so either setter changes what getIntestitial
     * returns.
     */
    public static void saveIntestitial1(Context context, Boolean isShown) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("shareIntes", isShown);
        editor.apply();
    }

    /**
     * Writes "shareSpeakerState"; getSpeakerDialogeState returns false until this is called.
     */
    public static void saveSpeakerDialogeState(Context context, Boolean isAllCalls) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("shareSpeakerState", isAllCalls);
        editor.apply();
    }

    public static Boolean getSpeakerDialogeState(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("shareSpeakerState", false);
    }
}
