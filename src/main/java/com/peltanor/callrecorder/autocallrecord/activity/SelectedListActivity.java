/*
 * Keeps a list of picked contacts, each with a name and a number stripped of spaces, stored as
 * Gson JSON under "Set" in the USER preferences. onCreate reads that JSON into prefsList and shows
 * it in a RecyclerView, or the noData view when nothing is saved. The add card opens the system
 * contact picker, and onActivityResult looks up the contact's phone and email, rejects a number
 * already listed, and rewrites the stored list. Leaving through back or the top card may first
 * show a preloaded interstitial, then returns a result extra to the caller.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.adapter.SelectedListAdapter;
import com.peltanor.callrecorder.autocallrecord.admobAds.ShowFbNativeAd;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectedListActivity extends AppCompatActivity {
    private static final String TAG = "SelectedListActivity";
    /**
     * Empty-state text, shown when no saved list exists and hidden once a contact is added.
     */
    private TextView noData;
    /**
     * Preloaded interstitial for leaving the screen, or null when none is ready; the check in
     * onBackPressed picks the exit path.
     */
    private InterstitialAd  mInterstitialAdADMob;
    private TextView tvname, tvphone, tvmail;
    /**
     * Contacts shown and saved; replaced by the parsed list when JSON exists, and appended to on
     * each accepted pick.
     */
    private ArrayList<contactsModel> prefsList;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_list);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        CardView addContacts = findViewById(R.id.add_contacts);
        tvname = findViewById(R.id.tvname);
        tvphone = findViewById(R.id.tvphone);
        tvmail = findViewById(R.id.tvmail);

        recyclerView = findViewById(R.id.rvContacts);
        noData=findViewById(R.id.noData);
        // Starting with an empty list keeps the duplicate check, the append and the exit checks
        // valid when nothing is saved.
        prefsList = new ArrayList<>();
        ShowFbNativeAd showFbNativeAd = new ShowFbNativeAd(SelectedListActivity.this);
        FrameLayout adaptiveAdView = findViewById(R.id.adaptive_banner);
        AdView bannerView = new AdView(SelectedListActivity.this);
        // Width comes from ShowFbNativeAd.adaptiveBannerAdWidth, and the height is fixed at 80 dp.
        AdSize adSize = new AdSize(showFbNativeAd.adaptiveBannerAdWidth(), 80);
        bannerView.setAdUnitId(getString(R.string.main_adaptive_banner));
        bannerView.setAdSize(adSize);
        adaptiveAdView.addView(bannerView);
        adaptiveAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerView.loadAd(adRequest);
        // Preloads the interstitial that onBackPressed may show.
        loadAdMobInterstitialAd();


        CardView cardView=findViewById(R.id.cardView);

        // The top card acts as back, so it takes the same ad and result path.
        cardView.setOnClickListener(v -> {
            onBackPressed();
        });
        SharedPreferences sharedPreferences =
                getSharedPreferences("USER", MODE_PRIVATE);
        Gson gson = new Gson();
        // An empty default marks "never saved" and leads to the empty-state branch.
        String json = sharedPreferences.getString("Set","");
        if (json.isEmpty()){
            noData.setVisibility(View.VISIBLE);
        }
        else {
            // TypeToken keeps the generic element type, so Gson builds contactsModel objects
            // instead of plain maps.
            Type type = new TypeToken<List<contactsModel>>() {}.getType();
            prefsList = gson.fromJson(json,type);
            SelectedListAdapter adapter=new SelectedListAdapter(prefsList,this);
            recyclerView.setAdapter(adapter);
        }
        addContacts.setOnClickListener(view -> {
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Request code 5 launches the picker; onActivityResult branches on the result
                    // code only.
                    startActivityForResult(i, 5);
                }
        );

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The picked contact's URI; querying it yields that contact's row.
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            // With no row, nothing is read and only the cursor is closed.
            if (c.moveToFirst()) {
                String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String num = "";
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER "1" is mapped to "true" for parseBoolean; for example "0"
                // becomes "false" and the phone lookup is skipped.
                if (Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        .equalsIgnoreCase("1") ? "true" : "false")) {

                    // Selects every phone row of the contact by matching CONTACT_ID against the id
                    // read above.
                    Cursor numberCursor = getContentResolver().
                            query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                    null,
                                    null);
                    // Each row overwrites num, so with two numbers on the contact the second one
                    // is kept.
                    while (numberCursor.moveToNext()) {
                        num = numberCursor.getString(numberCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    numberCursor.close();
                }
                String email = "";
                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null,
                        null);
                while (emails.moveToNext()) {
                    // data1 is the generic data column, which holds the address for email rows; as
                    // with phones, the last email wins, and it stays empty when there is none.
                    email = emails.getString(emails.getColumnIndexOrThrow("data1"));
                }
                emails.close();
                // num stays empty when the contact has no phone rows, so nothing is added or
                // saved.
                if (num=="" || num.isEmpty()){
                    Toast.makeText(this, "No Number Found", Toast.LENGTH_SHORT).show();
                }
                else {
                    tvname.setText(String.format("%s%s",getString(R.string.name_contact), name));
                    tvphone.setText(String.format("%s%s",getString(R.string.phone_contact), num));
                    tvmail.setText(String.format("%s%s",getString(R.string.email_contact), email));
                    // All spaces are removed before the check and before storing, so "98 76 5" and
                    // "98765" count as the same number; other separators are kept.
                    if (checkingDuplicateNumber(num.replace(" ","")))
                    {
                        Toast.makeText(this, "Number Already Exist", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        prefsList.add(new contactsModel(name,num.replace(" ","")));
                        SelectedListAdapter adapter=new SelectedListAdapter(prefsList,this);
                        adapter.notifyDataSetChanged();
                    }


                    // A new adapter over the whole list is set after both the add and the
                    // duplicate case.
                    recyclerView.setAdapter(new SelectedListAdapter(prefsList,this));
                    noData.setVisibility(View.GONE);
                    SharedPreferences sharedPreferences =
                            getSharedPreferences("USER", MODE_PRIVATE);
                    Gson gson = new Gson();
                    // The whole list is serialized and replaces the previous "Set" value; apply
                    // writes asynchronously.
                    String json = gson.toJson(prefsList);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Set",json);
                    editor.apply();
                }

            }

            // Closes the contact cursor whether or not a row was found.
            c.close();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "onBackPressed: 333");
        // With an ad loaded, the screen finishes from the dismiss or show-failure callback. Without
        // one it returns at once.
        if (mInterstitialAdADMob != null){
            // The callback set next replaces the default one from loadAdMobInterstitialAd.
            mInterstitialAdADMob.show(SelectedListActivity.this);
            mInterstitialAdADMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "admob dismiss");
                    // Result true means no contacts are selected. Both cases return RESULT_OK, so
                    // the caller receives the extra either way.
                    if (prefsList.isEmpty()){
                        Intent intent=new Intent();
                        intent.putExtra("result",true);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        Intent intent=new Intent();
                        intent.putExtra("result",false);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    // Requests a fresh interstitial after the screen has finished.
                    loadAdMobInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Dropping the used ad means a later back press takes the no-ad path.
                    mInterstitialAdADMob = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that cannot show is dropped, and the screen returns as on dismissal.
                    mInterstitialAdADMob = null;
                    onAdDismissedFullScreenContent();
                }

            });
        }

        else {


            Log.d(TAG, "ad not load");
            // Same result extra as the ad path, so the caller sees no difference between the two.
            if (prefsList.isEmpty()){
                Intent intent=new Intent();
                intent.putExtra("result",true);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                Intent intent=new Intent();
                intent.putExtra("result",false);
                setResult(RESULT_OK,intent);
                finish();
            }
            loadAdMobInterstitialAd();
        }

    }

    /**
     * Linear scan with exact string equality; callers pass numbers already stripped of spaces,
     * matching how they are stored.
     */
    public Boolean checkingDuplicateNumber(String number)
    {
        for (  int i = 0;i < prefsList.size();i++)

        {
            if (prefsList.get(i).getNumber().equals(number))
            {
                return true; //number already exist in list
            }

        }

        return false; //number not exist in list
    }
    /**
     * Loads an interstitial into mInterstitialAdADMob with a default callback that drops it once
     * shown; a failed load leaves it null.
     */
    private void loadAdMobInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(SelectedListActivity.this, getString(R.string.main_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                mInterstitialAdADMob = interstitialAd;
                mInterstitialAdADMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        mInterstitialAdADMob = null;
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Null makes onBackPressed take the no-ad exit path.
                mInterstitialAdADMob = null;
            }
        });
    }

}
