/*
 * Helpers that build dated folder paths and time-based file names for recordings and look up a
 * contact name for a number. getDate reads the Calendar captured when the object was made, while
 * getTime and getFileTime read the clock on each call and both overwrite the time field.
 */
package com.peltanor.callrecorder.autocallrecord.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonMethods {

    java.util.Calendar cal;
    private String time;

    public CommonMethods() {
        cal = java.util.Calendar.getInstance();
    }

    public String getDate() {
        int mYear = cal.get(java.util.Calendar.YEAR);
        int mMonth = cal.get(java.util.Calendar.MONTH);
        int mDay = cal.get(java.util.Calendar.DAY_OF_MONTH);

        // Calendar months start at 0, so one is added: day 5 of the third month gives "5z3z" then
        // the year on Q and later, and "5_3_" then the year before Q.
        mMonth = mMonth + 1;
        String date = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            date = mDay + "z" + mMonth + "z" + mYear;
        } else {

            date = mDay + "_" + mMonth + "_" + mYear;

        }

        return date;
    }

    public String getTime() {

        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        // KK is the hour from 0 to 11 and a is the AM/PM marker, so 3:07:09 in the afternoon gives
        // "03:07:09 PM" in an English locale.
        SimpleDateFormat date = new SimpleDateFormat("KK:mm:ss a", java.util.Locale.getDefault());
        time=date.format(currentLocalTime);

        return time;


    }

    public String getFileTime() {

        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // No separators from Q on, e.g. "030709 PM"; before Q it is "03-07-09 PM". Both keep
            // the space before the marker.
            SimpleDateFormat date = new SimpleDateFormat("KKmmss a", java.util.Locale.getDefault());
            time=date.format(currentLocalTime);

        }else {
            SimpleDateFormat date = new SimpleDateFormat("KK-mm-ss a", java.util.Locale.getDefault());
            time=date.format(currentLocalTime);

        }

        return time;


    }

    public String getCommonPath(Context context, String path) {
        String date = getDate();

        // mkdir makes one level only, so the root, the direction folder and the date folder are
        // made in that order.
        File dir = new File(context.getExternalFilesDir(null), "Phone Call Recorder");
        if (!dir.exists()) {
            dir.mkdir();
        }

        if (path.equals("incoming")) {
            File dir2 = new File(context.getExternalFilesDir(null), "/Phone Call Recorder/incoming");
            if (!dir2.exists()) {
                dir2.mkdir();
            }
        }

        if (path.equals("outgoing")) {
            File dir2 = new File(context.getExternalFilesDir(null), "/Phone Call Recorder/outgoing");
            if (!dir2.exists()) {
                dir2.mkdir();
            }
        }

        // For a path other than "incoming" or "outgoing" no direction folder is made above, so
        // this mkdir succeeds only if that folder already exists.
        File dir3 = new File(context.getExternalFilesDir(null), "/Phone Call Recorder/" + path + "/" + date);
        if (!dir3.exists()) {
            dir3.mkdir();
        }

        String path1 = dir3.getAbsolutePath();
        Log.d("Path", "Path " + path1);

        return path1;
    }

    public String getContactName(final String phoneNumber, Context context) {


        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));


        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};


        String contactName = "";
        // Only the first matching row is read; a null cursor, no rows or a null name all lead to
        // an empty string.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }


        if (contactName != null && !contactName.equals("")) {
            return contactName;
        } else {
            return "";
        }
    }


}
