/*
 * Fake system contacts provider, registered under ContactsContract.AUTHORITY so the app's contact
 * reads in tests get fixed rows. query() picks its answer by the first path segment: phone_lookup,
 * contacts, and anything else is treated as a request for phone or email rows of one contact. It
 * keeps no state and ignores writes.
 */
package com.peltanor.callrecorder.autocallrecord;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The system contacts for the tests: Ann (id 1, number "555 00 01") and Bob (id 2, no number).
 * It answers the phone lookup, the picked contact and its phone and email rows.
 */
public class TestContacts extends ContentProvider {

    /**
     * Ann's number without spaces, as a call reports it; her phone row below holds "555 00 01".
     */
    static final String ANN_NUMBER = "5550001";
    static final Uri ANN = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
    static final Uri BOB = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2");

    static void register() {
        // Creates the provider and attaches it to the contacts authority, so ContentResolver
        // queries there reach it.
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(0);
        if (kind.equals("phone_lookup")) {
            MatrixCursor name = new MatrixCursor(new String[]{"display_name"});
            // Only the exact string "5550001" is matched; "555 00 01" or any other number gets an
            // empty cursor, that is, no name.
            if (ANN_NUMBER.equals(uri.getLastPathSegment())) {
                name.addRow(new Object[]{"Ann"});
            }
            return name;
        }
        if (kind.equals("contacts")) {
            MatrixCursor contact = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            // Any contacts URI other than ANN gets Bob's row; for example contacts/7 returns Bob.
            boolean ann = uri.equals(ANN);
            contact.addRow(new Object[]{ann ? 1 : 2, ann ? "Ann" : "Bob", ann ? 1 : 0});
            return contact;
        }
        // phone and email rows, asked for by contact_id, as a parameter or in the selection
        MatrixCursor data = new MatrixCursor(new String[]{"data1"});
        // The id is selectionArgs[0] when given, otherwise the digits of the selection; for
        // example "contact_id = 1" gives "1".
        String id = selectionArgs != null ? selectionArgs[0] : selection.replaceAll("\\D", "");
        if (id.equals("1")) {
            // Phone.CONTENT_URI gets Ann's number; any other URI gets her email.
            data.addRow(new Object[]{uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "555 00 01" : "ann@example.org"});
        }
        return data;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert gives null, delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
