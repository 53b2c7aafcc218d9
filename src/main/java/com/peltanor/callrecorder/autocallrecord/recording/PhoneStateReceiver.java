/*
 * Decides, for each phone-state broadcast, whether the current call is recorded and logged. The
 * "ringing" flag in default preferences is set on RINGING, read on OFFHOOK to tell an answered
 * incoming call from a placed outgoing one, and cleared on IDLE. One filter mode applies per call:
 * a selected list, an ignore list, numbers with no contact name, or every call. A call that passes
 * shows a draggable overlay, starts RecorderService with the number and direction, and adds a row
 * to DatabaseManager.
 */
package com.peltanor.callrecorder.autocallrecord.recording;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.peltanor.callrecorder.autocallrecord.services.RecorderService;
import com.peltanor.callrecorder.autocallrecord.util.CommonMethods;
import com.peltanor.callrecorder.autocallrecord.util.PreferencesSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Handles phone-state broadcasts. On RINGING it remembers the number. On OFFHOOK it applies the
 * user's filters and may start RecorderService and log the call. On IDLE it stops the service.
 * name and phoneNumber are static so values set during RINGING are still there for the later
 * OFFHOOK broadcast, which arrives in a new receiver instance; the popup and its window manager
 * are static for the same reason, so the IDLE broadcast can remove what OFFHOOK added.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Overwritten by every contact lookup below, so it holds the name from the most recent lookup,
     * possibly null or empty.
     */
    public static String name;
    public static String phoneNumber;
    /**
     * Set at the start of each onReceive, because showPopupWindow takes no parameter and gets its
     * system services through this field.
     */
    private Context context;
    private static WindowManager windowManager;
    private static View popupView;

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        Log.d("action", intent.getAction());
        // Holds only the "ringing" flag; the filter lists are read from the separate "USER" and
        // "USER2" preference files.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Master switch: when it is off, every broadcast is ignored, IDLE included.
        if (PreferencesSettings.getAllCallPrefs(context)) {
            try {
                // A null extras bundle throws here and is handled by the catch at the end.
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                if (state != null) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        ringing(intent, sharedPreferences);
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        // True only when a RINGING broadcast came before this OFFHOOK without an
                        // IDLE in between, which means an incoming call was answered.
                        if (sharedPreferences.getBoolean("ringing", false)) {   // for incoming
                            if (PreferencesSettings.getIncomingCallPrefs(context)) {
                                // Modes are tested in a fixed order, and the first preference that
                                // is true decides; if none is set, every incoming call is
                                // recorded.
                                if (PreferencesSettings.getRadioSELECTEDCallPrefs(context)) {
                                    selectedListIncoming(context, phoneNumber);
                                } else if (PreferencesSettings.getRadioUNSELECTEDCallPrefs(context)) {
                                    ignoreListIncoming(context, phoneNumber);
                                } else if (PreferencesSettings.getRadioUNKNOWNCallPrefs(context)) {
                                    // Unknown mode records only a known number with no contact
                                    // name, so a withheld or empty number is not recorded in this
                                    // mode.
                                    if (phoneNumber != null && phoneNumber.length() != 0) {
                                        name = new CommonMethods().getContactName(phoneNumber, context);
                                        if(name == null || name.length() == 0){
                                            handlingIncoming(context);
                                        }
                                    }
                                } else {
                                    handlingIncoming(context);
                                }
                            }
                        } else {    //  for outgoing
                            if (PreferencesSettings.getOutgoingCallPrefs(context)) {
                                // For outgoing calls the number is read from the same extra, with
                                // InCall.num as the fallback when it is missing or empty.
                                phoneNumber = intent.getExtras().getString(
                                        TelephonyManager.EXTRA_INCOMING_NUMBER);
                                if (phoneNumber == null || phoneNumber.isEmpty()) {
                                    if (InCall.num != null) {
                                        phoneNumber = InCall.num;
                                    }
                                }

                                // Looked up before the filters because unknown mode needs it.
                                name = new CommonMethods().getContactName(phoneNumber,context);

                                 if (PreferencesSettings.getRadioSELECTEDCallPrefs(context)) {
                                     selectedListOutGoing(context, phoneNumber);
                                } else if (PreferencesSettings.getRadioUNSELECTEDCallPrefs(context)) {
                                   ignoreListOutgoing(context, phoneNumber);
                                } else if (PreferencesSettings.getRadioUNKNOWNCallPrefs(context)) {
                                     // Records only when the lookup found no contact name.
                                     if (name.isEmpty()) {
                                         handlingOutgoing(context);
                                     }
                                 } else {
                                   handlingOutgoing(context);
                                 }
                            }
                        }


                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // IDLE ends a call in either direction, so one handler serves both.
                        handlingIdle(context, sharedPreferences);
                    }
                } else {
                    Log.d("action", "state null");
                }
            } catch (Exception e) {
                // Any failure in reading extras, filtering, starting the service or adding the
                // overlay stops the rest of this broadcast, and the failure is logged.
                e.printStackTrace();
                Log.d("action", "exception: "+e);
            }
        }
    }

    /**
     * Selected mode for outgoing calls: records only when the number appears in the list stored as
     * JSON under "Set" in "USER"; a null number or an unsaved list records nothing.
     */
    private void selectedListOutGoing(Context context, String phoneNumber) {
        if (phoneNumber != null) {
            List<contactsModel> contactList;
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Set", "");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // contactsModel objects rather than untyped maps.
            Type type = new TypeToken<List<contactsModel>>() {
            }.getType();
            contactList = gson.fromJson(json, type);
            if (checkingDuplicateNumber(contactList, phoneNumber)) {
                handlingOutgoing(context);
            }
        }
    }

    /**
     * The incoming counterpart of selectedListOutGoing, reading the same list and following the
     * same rules.
     */
    private void selectedListIncoming(Context context, String phoneNumber) {
        if (phoneNumber != null) {
            List<contactsModel> contactList;
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Set", "");
            Type type = new TypeToken<List<contactsModel>>() {
            }.getType();
            contactList = gson.fromJson(json, type);
            if (checkingDuplicateNumber(contactList, phoneNumber)) {
                handlingIncoming(context);
            }
        }
    }

    /**
     * Ignore mode: records unless the number appears in the list under "Setting" in "USER2"; a
     * null number cannot match and is recorded, and an unsaved list blocks nothing.
     */
    private void ignoreListOutgoing(Context context, String phoneNumber) {
        if(phoneNumber == null){
            handlingOutgoing(context);
        }else {
            List<contactsModel> contactList;
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER2", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Setting", "");
            Type type = new TypeToken<List<contactsModel>>() {
            }.getType();
            contactList = gson.fromJson(json, type);
            if (!checkingDuplicateNumber(contactList, phoneNumber)) {
                handlingOutgoing(context);
            }
        }
    }

    /**
     * The incoming counterpart of ignoreListOutgoing, with the same null and empty-list behaviour.
     */
    private void ignoreListIncoming(Context context, String phoneNumber) {
        if (phoneNumber == null){
            handlingIncoming(context);
        }else {
            List<contactsModel> contactList;
            SharedPreferences sharedPreferences = context.getSharedPreferences("USER2", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Setting", "");
            Type type = new TypeToken<List<contactsModel>>() {
            }.getType();
            contactList = gson.fromJson(json, type);
            if (!checkingDuplicateNumber(contactList, phoneNumber)) {
                handlingIncoming(context);
            }
        }
    }

    /**
     * Exact match after removing spaces from the stored number only; the call's number is compared
     * unchanged, so stored "555 123 4567" matches "5551234567" but not "555-123-4567".
     */
    private boolean checkingDuplicateNumber(List<contactsModel> contactList, String phoneNumber) {
        // an unsaved list is read back as null
        if (contactList == null) {
            return false;
        }
        for (int i = 0; i < contactList.size(); i++) {
            String cNumber;
            if (contactList.get(i).getNumber().contains(" ")) {
                cNumber = contactList.get(i).getNumber().replace(" ", "");
            } else {
                cNumber = contactList.get(i).getNumber();
            }
            // phoneNumber is non-null here because every caller checks it first.
            if (phoneNumber.equals(cNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag before reading the number; apply() writes to disk later, but the in-memory
     * value is already visible to the OFFHOOK broadcast that reads it next.
     */
    private void ringing(Intent intent, SharedPreferences sharedPreferences) {

        sharedPreferences.edit().putBoolean("ringing", true).apply();
        phoneNumber = intent.getExtras().getString(
                TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Falls back to the number captured by InCall when the broadcast carries no usable one.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            if (InCall.num != null) {
                phoneNumber = InCall.num;
            }
        }

    }

    /**
     * Starts recording an answered incoming call and logs it; the overlay is added first, so it is
     * already up when the service starts.
     */
    private void handlingIncoming(Context context) {
        Intent intent = new Intent(context, RecorderService.class);
        // RecorderService receives the number, possibly null, under "number" and the direction
        // under "state".
        intent.putExtra("number", phoneNumber);
        intent.putExtra("state", "incoming");
        showPopupWindow();
        // From Android O the service is started as a foreground service, which must then call
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // The log row holds the contact name when one is found, otherwise "private number"; a null
        // or empty number is also logged as "private number", with the number kept as it is.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            name = new CommonMethods().getContactName(phoneNumber, context);
            if (name != null && !name.equals("")) {
                DatabaseManager databaseManager = new DatabaseManager(context);
                // Time and date come from CommonMethods at the moment of OFFHOOK, that is, when
                // the call connects.
                CallDetailsInComing callDetailsInComingModel = new CallDetailsInComing(name, phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
                databaseManager.addCallDetailsIncoming(callDetailsInComingModel);
            } else {
                DatabaseManager databaseManager = new DatabaseManager(context);
                CallDetailsInComing callDetailsInComingModel = new CallDetailsInComing("private number", phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
                databaseManager.addCallDetailsIncoming(callDetailsInComingModel);
            }
        } else {
            DatabaseManager databaseManager = new DatabaseManager(context);
            CallDetailsInComing callDetailsInComingModel = new CallDetailsInComing("private number", phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
            databaseManager.addCallDetailsIncoming(callDetailsInComingModel);
        }

    }

    /**
     * Outgoing counterpart of handlingIncoming: same overlay, service start and naming rules, but
     * with the "outgoing" state and the outgoing table.
     */
    private void handlingOutgoing(Context context) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("state", "outgoing");
        showPopupWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);

        } else {
            context.startService(intent);
        }
        if (phoneNumber != null && !phoneNumber.equals("")) {
            name = new CommonMethods().getContactName(phoneNumber, context);
            if (name != null && !name.equals("")) {
                DatabaseManager databaseManager = new DatabaseManager(context);
                CallDetailOutgoing callDetailOutgoingModel = new CallDetailOutgoing(name, phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
                databaseManager.addCallDetailsOutgoing(callDetailOutgoingModel);
            } else {
                DatabaseManager databaseManager = new DatabaseManager(context);
                CallDetailOutgoing callDetailsOutgoingModel = new CallDetailOutgoing("private number", phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
                databaseManager.addCallDetailsOutgoing(callDetailsOutgoingModel);
            }
        } else {
            DatabaseManager databaseManager = new DatabaseManager(context);
            CallDetailOutgoing callDetailsOutgoingModel = new CallDetailOutgoing("private number", phoneNumber, new CommonMethods().getTime(), new CommonMethods().getDate());
            databaseManager.addCallDetailsOutgoing(callDetailsOutgoingModel);
        }
    }

    /**
     * Removes the popup that OFFHOOK added, stops recording, and clears the ringing flag so the
     * next OFFHOOK without RINGING counts as outgoing.
     */
    private void handlingIdle(Context context, SharedPreferences sharedPreferences) {
        // popupView is null when no recording started for this call, for example because a filter
        // rejected it or a call rang and was never answered; windowManager is set whenever
        // popupView is.
        if (popupView != null) {
            windowManager.removeView(popupView);
            popupView = null;
        } else {
            Log.d("action", "popup view is null");
        }

        // Stopping a service that is not running has no effect, so this runs whether or not
        // recording started.
        context.stopService(new Intent(context, RecorderService.class));
        // Cleared on every IDLE, so the next call starts from the outgoing assumption until
        // RINGING sets the flag again.
        sharedPreferences.edit().putBoolean("ringing", false).apply();

    }

    /**
     * Adds a small draggable overlay at the right edge of the screen and keeps it in the static
     * fields so that handlingIdle can remove it.
     */
    private void showPopupWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_window, null);
        int layoutFlag;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it;
        // both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath, and FLAG_SHOW_WHEN_LOCKED
        // keeps the overlay visible over the lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With END | CENTER_VERTICAL, x is counted from the right edge and y from the vertical
        // centre, so a drag to the right lowers x.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The overlay starts flush with the right edge and 100 px below the vertical centre.
        params.x = 0;
        params.y = 100;
        windowManager.addView(popupView, params);
        Log.d("action","show popup window");
        // Drags move the window: the offsets from touch-down are applied to the starting position
        // and recorded in the captured params.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Saves the window position and the raw finger position as the drag origin;
                    // returning true makes sure MOVE and UP events are delivered.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Passes a release on to any click listener on the view and to
                        // accessibility services.
                        view.performClick();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with x 0 and y 100, moving the finger from raw (900, 400) to
                        // (850, 460) gives x = 0 - (-50) = 50 and y = 100 + 60 = 160, so the
                        // window moves 50 px left and 60 px down.
                        params.x = initialX - (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(popupView, params);
                        return true;
                }
                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });
    }
}
