/*
 * Drives DrawerActivity under Robolectric against a real DatabaseManager. Each test writes rows,
 * starts the activity on one tab, then reads the pages' RecyclerViews and acts on their rows
 * through the helpers at the bottom. A row has a holder only after idle has let layout and
 * filtering finish, so each action is followed by idle. Results are checked on screen and in the
 * database, and, for delete, on disk as well.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.activity.DrawerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.MusicPlayerActivity;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailFavourite;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The three lists in DrawerActivity's tabs: rows from the database, play, the row menus, search.
 */
@RunWith(RobolectricTestRunner.class)
public class CallListsTest {

    /**
     * The date as stored in the database and used as the recording folder name; the list headers
     * show it as "17_12_2026".
     */
    private static final String DATE = "17z12z2026";
    /**
     * Also part of the recording file name, with its colons removed, as recording() builds it.
     */
    private static final String TIME = "02:05:09 PM";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Works on the test application's database, which Robolectric gives each test fresh.
     */
    private final DatabaseManager db = new DatabaseManager(app);
    private DrawerActivity drawer;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Must run before any share, or the provider's cached roots would point at an earlier
        // test's directory.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own files dir. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The private field is reached by reflection; clearing the map makes the next FileProvider
        // lookup read its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void incomingRowsShowUnderDateHeadersAndTapPlays() {
        // Ids 1 to 3: Ann alone on the 16th, then Bob and the unnamed caller on the 17th.
        db.addCallDetailsIncoming(new CallDetailsInComing("Ann", "111", "09:00:00 AM", "16z12z2026"));
        db.addCallDetailsIncoming(new CallDetailsInComing("Bob", "222", "10:00:00 AM", DATE));
        db.addCallDetailsIncoming(new CallDetailsInComing("", "333", TIME, DATE));
        // The 17th's group leads because its highest id is 3, and within it id 3 precedes id 2, so
        // the rows read: unnamed, Bob, Ann.
        start(R.id.tab_incoming);

        assertEquals("17_12_2026", text(row(0, 0), R.id.date1));
        // An empty name shows as "private number", and only the first row of each date has a date1
        // header.
        assertEquals("private number", text(row(0, 0), R.id.name1));
        assertEquals("Bob", text(row(0, 1), R.id.name1));
        assertNull(row(0, 1).findViewById(R.id.date1));
        assertEquals("16_12_2026", text(row(0, 2), R.id.date1));

        // Row 0 is the call at TIME on DATE, so the player gets its file in the incoming folder.
        assertEquals(recording("incoming"), play(row(0, 0)));
    }

    @Test
    public void incomingMenuFavouritesRenamesSharesAndDeletes() throws IOException {
        db.addCallDetailsIncoming(new CallDetailsInComing("Ann", "111", TIME, DATE));
        File file = new File(recording("incoming"));
        // The file must exist so that share can hand it out and delete can be seen removing it;
        // both calls must return true.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        start(R.id.tab_incoming);

        // A second fav on the same recording is refused with a toast, and the favourite row
        // records "incoming" as its direction.
        menu(row(0, 0), R.id.fav);
        assertEquals("Added to Favourite", ShadowToast.getTextOfLatestToast());
        menu(row(0, 0), R.id.fav);
        assertEquals("Already Exist!", ShadowToast.getTextOfLatestToast());
        assertEquals("incoming", ((CallDetailFavourite) db.getFavourites().get(0)).getIncomingOrOutgoing());

        menu(row(0, 0), R.id.share);
        // Sharing opens a chooser whose content URI ends in the recording's file name.
        assertEquals(file.getName(), sharedFile(shadowOf(drawer).getNextStartedActivity()).getLastPathSegment());

        menu(row(0, 0), R.id.rename);
        // The typed name has surrounding spaces, which the saved name loses.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename)).setText(" Zoe ");
        rename.findViewById(R.id.btn_save).performClick();
        // Lets work posted on the main thread with a delay of up to 500 ms run before the database
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The new name reaches both the incoming row and its favourite, matched by date and time.
        assertEquals("Zoe", ((CallDetailsInComing) db.getIncomingCalls().get(0)).getName());
        assertEquals("Zoe", ((CallDetailFavourite) db.getFavourites().get(0)).getName());

        // A fresh activity reads the renamed row back from the database.
        start(R.id.tab_incoming);
        assertEquals("Zoe", text(row(0, 0), R.id.name1));
        menu(row(0, 0), R.id.delete);
        // Confirms in the delete dialog; afterwards the call row, its favourite and the file must
        // all be gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(db.getIncomingCalls().isEmpty());
        assertTrue(db.getFavourites().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void outgoingRowPlaysAndFavourites() {
        // An unnamed outgoing call, checked against the outgoing folder and the "outgoing"
        // direction.
        db.addCallDetailsOutgoing(new CallDetailOutgoing("", "444", TIME, DATE));
        start(R.id.tab_outgoing);

        assertEquals("private number", text(row(1, 0), R.id.name1));
        assertEquals(recording("outgoing"), play(row(1, 0)));
        menu(row(1, 0), R.id.fav);
        assertEquals("outgoing", ((CallDetailFavourite) db.getFavourites().get(0)).getIncomingOrOutgoing());
    }

    @Test
    public void favouritesTabShowsANewFavouriteWithEachDateOnce() {
        // Favourites Bob (id 1, 17th) and Ann (id 2, 16th); Dan is only an outgoing call so far.
        db.addCallDetailsFavourites(new CallDetailFavourite("Bob", "222", TIME, DATE, "incoming"));
        db.addCallDetailsFavourites(new CallDetailFavourite("Ann", "111", TIME, "16z12z2026", "incoming"));
        db.addCallDetailsOutgoing(new CallDetailOutgoing("Dan", "444", "09:00:00 AM", DATE));
        // The middle tab builds the Favourites page before Dan is added.
        start(R.id.tab_outgoing);
        // Dan becomes favourite id 3 on the 17th, so the 17th's group now sorts by 3 and comes
        // first, with Dan above Bob.
        menu(row(1, 0), R.id.fav);
        // Selecting the tab rebuilds the pages from the database, so the page built before Dan was
        // added now shows him.
        drawer.findViewById(R.id.tab_favourites).performClick();
        idle();

        assertEquals("Dan", text(row(2, 0), R.id.name1));
        assertEquals("17_12_2026", text(row(2, 0), R.id.date1));
        assertEquals("Bob", text(row(2, 1), R.id.name1));
        assertNull(row(2, 1).findViewById(R.id.date1));
        assertEquals("16_12_2026", text(row(2, 2), R.id.date1));
    }

    @Test
    public void favouritesListPlaysAndUnfavourites() {
        // Ann is id 1 and Bob id 2, both on the 17th, so Bob is row 0, and his direction sends
        // play to the outgoing folder.
        db.addCallDetailsFavourites(new CallDetailFavourite("Ann", "111", "09:00:00 AM", DATE, "incoming"));
        db.addCallDetailsFavourites(new CallDetailFavourite("Bob", "222", TIME, DATE, "outgoing"));
        start(R.id.tab_favourites);

        assertEquals(2, count(2));
        assertEquals("Bob", text(row(2, 0), R.id.name1));
        assertEquals(recording("outgoing"), play(row(2, 0)));
        // On the favourites list the fav item removes the favourite, leaving only Ann.
        menu(row(2, 0), R.id.fav);
        assertEquals(1, db.getFavourites().size());
        assertEquals("Ann", ((CallDetailFavourite) db.getFavourites().get(0)).getName());
    }

    @Test
    public void unfavouritingTheRowThatMovedUpRemovesThatRow() {
        // Ann (id 1, 16th) and Bob (id 2, 17th) read as Bob then Ann, each under its own date
        // header.
        db.addCallDetailsFavourites(new CallDetailFavourite("Ann", "111", "09:00:00 AM", "16z12z2026", "incoming"));
        db.addCallDetailsFavourites(new CallDetailFavourite("Bob", "222", TIME, DATE, "incoming"));
        start(R.id.tab_favourites);

        // Removes Bob; idle lets the list redraw so that row 0 becomes Ann.
        menu(row(2, 0), R.id.fav);
        idle();
        // Ann's row (a header of another date) moves up; its menu must act on Ann.
        menu(row(2, 0), R.id.fav);
        // Both favourites are gone only if the second menu acted on Ann rather than on the removed
        // Bob.
        assertTrue(db.getFavourites().isEmpty());
    }

    @Test
    public void searchFiltersEveryListByNameAndEmptyTextRestoresThem() {
        // Names are chosen so that "AN", ignoring case, should leave one row in each list: Ann,
        // Joanna and Annie.
        db.addCallDetailsIncoming(new CallDetailsInComing("Ann", "111", TIME, DATE));
        db.addCallDetailsIncoming(new CallDetailsInComing("Bob", "222", TIME, DATE));
        db.addCallDetailsOutgoing(new CallDetailOutgoing("Joanna", "333", TIME, DATE));
        db.addCallDetailsOutgoing(new CallDetailOutgoing("", "444", TIME, DATE));
        db.addCallDetailsFavourites(new CallDetailFavourite("Annie", "111", TIME, DATE, "incoming"));
        db.addCallDetailsFavourites(new CallDetailFavourite("Carl", "555", TIME, DATE, "incoming"));
        // The middle tab keeps all three lists attached.
        start(R.id.tab_outgoing);
        EditText search = drawer.findViewById(R.id.et_search);

        search.setText("AN");
        idle();
        assertEquals("Ann", text(row(0, 0), R.id.name1));
        assertEquals("Joanna", text(row(1, 0), R.id.name1));
        assertEquals("Annie", text(row(2, 0), R.id.name1));
        for (int page = 0; page < 3; page++) {
            assertEquals(1, count(page));
        }
        // Pages built again after the text was typed follow it too.
        drawer.findViewById(R.id.tab_favourites).performClick();
        // Switching away and back rebuilds the pages, and their onCreateView applies the current
        // search text again.
        drawer.findViewById(R.id.tab_outgoing).performClick();
        idle();
        for (int page = 0; page < 3; page++) {
            assertEquals(1, count(page));
        }
        // A favourite removed while filtered stays removed once the text is cleared.
        menu(row(2, 0), R.id.fav);
        // Annie's favourite is removed while she is the only row shown.
        idle();

        search.setText("");
        idle();
        for (int page = 0; page < 3; page++) {
            // Clearing the text brings back two incoming and two outgoing rows, but only Carl
            // among the favourites.
            assertEquals(page < 2 ? 2 : 1, count(page));
        }
        assertEquals("Carl", text(row(2, 0), R.id.name1));
    }

    private void start(int tab) {
        // setup takes the activity through create, start and resume, so its fragments and
        // permission request have run.
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Clicking a tab label selects its page through the listener DrawerActivity set up.
        drawer.findViewById(tab).performClick();
        idle();
        // Drops intents started during creation, so later getNextStartedActivity calls see only
        // the player or the chooser.
        shadowOf(drawer).clearNextStartedActivities();
    }

    /** Runs the filters' background threads, then the main looper (layout included). */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here and idled last, so results the filter threads post
            // back are applied after they finish.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int page) {
        // Finds the page by the "android:switcher:" tag that fragment pager adapters give their
        // pages, which ends in the page position.
        return (RecyclerView) drawer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).requireView();
    }

    private int count(int page) {
        return list(page).getAdapter().getItemCount();
    }

    private View row(int page, int position) {
        // Only laid-out rows have a holder, which is why each change is followed by idle().
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void menu(View row, int item) {
        // The more button shows a popup menu, whose click listener is then called directly with
        // the chosen item.
        row.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Taps the row and returns the recording path given to the player. */
    private String play(View row) {
        row.findViewById(R.id.rel_rec).performClick();
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        // The started intent must be for MusicPlayerActivity; its "path" extra names the file to
        // play.
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("path");
    }

    /**
     * For "incoming" this is the external files dir followed by Phone Call
     * Recorder/incoming/17z12z2026/REC_020509 PM.mp3.
     */
    private String recording(String direction) {
        return new File(app.getExternalFilesDir(null), "Phone Call Recorder/" + direction + "/" + DATE
                + "/REC_" + TIME.replace(":", "") + ".mp3").getPath();
    }

    /** The content URI that a share chooser hands on, checked against the app's provider. */
    static Uri sharedFile(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the file travels as that
        // intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority must be the package name plus ".provider".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", uri.getAuthority());
        return uri;
    }
}
