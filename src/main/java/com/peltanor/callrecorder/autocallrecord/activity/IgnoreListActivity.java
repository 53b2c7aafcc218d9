/*
 * Loads the ignore list from preferences into an adapter and lets the user add contacts through
 * the system contact picker. The whole list is written back after each addition. For a picked
 * contact, the last phone number found is taken and stripped of spaces; it is rejected when empty
 * or already listed. Each change is followed by a new adapter over ignoreList.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.adapter.IgnoreListAdapter;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The contacts whose calls are not recorded, kept as JSON under key Setting in the USER2
 * preferences. On back it reports in result2 whether the list is empty.
 */
public class IgnoreListActivity extends AppCompatActivity {

    /**
     * Empty until a saved list is read, so on a first run the screen shows nothing and reports the
     * list as empty on back.
     */
    private ArrayList<contactsModel> ignoreList = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        recyclerView = findViewById(R.id.rvContacts);
        // The empty default means nothing has been saved yet, and the list stays empty.
        String json = getSharedPreferences("USER2", MODE_PRIVATE).getString("Setting", "");
        if (!json.isEmpty()) {
            ignoreList = new Gson().fromJson(json, new TypeToken<ArrayList<contactsModel>>() {}.getType());
        }
        recyclerView.setAdapter(new IgnoreListAdapter(ignoreList, this));
        // Request code 5; the picker's answer arrives in onActivityResult.
        findViewById(R.id.add_contacts).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 5));
        findViewById(R.id.cardView).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String name;
        String num = "";
        // The contact and its numbers are read from two cursors, each closed by
        // try-with-resources.
        try (Cursor contact = getContentResolver().query(data.getData(), null, null, null, null)) {
            // If the picked URI has no row, there is nothing to add.
            if (!contact.moveToFirst()) {
                return;
            }
            name = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            String id = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            // Phone rows are matched to the contact by its _ID.
            try (Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                // Each row overwrites num, so when a contact has several numbers the last one
                // returned is kept; a contact with no numbers leaves num empty.
                while (numbers.moveToNext()) {
                    num = numbers.getString(numbers.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            }
        }
        // Stored without spaces, as the selected list stores its numbers.
        num = num.replace(" ", "");
        // An empty number, checked after spaces are removed, is refused with a toast.
        if (num.isEmpty()) {
            Toast.makeText(this, "No Number Found", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number must match a stored number exactly. Stored numbers also have their spaces
        // removed, so "12 34" and "1234" count as the same number.
        for (contactsModel ignored : ignoreList) {
            if (ignored.getNumber().equals(num)) {
                Toast.makeText(this, "Number Already Exist", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ignoreList.add(new contactsModel(name, num));
        // A new adapter shows the grown list.
        recyclerView.setAdapter(new IgnoreListAdapter(ignoreList, this));
        // The whole list is serialized again and replaces the saved JSON.
        getSharedPreferences("USER2", MODE_PRIVATE).edit().putString("Setting", new Gson().toJson(ignoreList)).apply();
    }

    @Override
    public void onBackPressed() {
        // result2 is true when no contact is ignored.
        setResult(RESULT_OK, new Intent().putExtra("result2", ignoreList.isEmpty()));
        finish();
    }
}
