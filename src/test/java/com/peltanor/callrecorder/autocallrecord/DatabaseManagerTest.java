/*
 * Exercises DatabaseManager against Robolectric's application context. The same three calls are
 * written into the incoming, outgoing and favourite stores. Rows are then renamed and deleted by
 * their date and time, and each list is read back in full. Favourite lookup is checked before and
 * after the deletion. JUnit builds a new test instance per method, so the db field is created
 * afresh for each test.
 */
package com.peltanor.callrecorder.autocallrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailFavourite;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Used as the date for two of the three calls and as the date key in every rename, check and
     * delete below.
     */
    private static final String DAY = "5z3z2024";
    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    // Lists come newest first. A recording is the row with both its date and its time.
    @Test
    public void callsAreReadBackAndChangedByDateAndTime() {
        // Each pair is {time, date}. Two calls share DAY at different times, and the third shares
        // the 01:00 time on another date, so a rename keyed on DAY plus 01:00 must touch only one
        // of the two 01:00 rows.
        String[][] calls = {{"01:00:00 AM", DAY}, {"02:00:00 AM", DAY}, {"01:00:00 AM", "6z3z2024"}};
        for (String[] c : calls) {
            db.addCallDetailsIncoming(new CallDetailsInComing("Ann", "111", c[0], c[1]));
            db.addCallDetailsOutgoing(new CallDetailOutgoing("Ann", "111", c[0], c[1]));
            db.addCallDetailsFavourites(new CallDetailFavourite("Ann", "111", c[0], c[1], "incoming"));
        }
        // Renaming changes only the name column. The number, time and date keep their values, as
        // the expected strings show.
        db.renameContactIncoming(DAY, "01:00:00 AM", "Zed");
        db.renameContactOutgoing(DAY, "01:00:00 AM", "Zed");
        db.renameContactFav(DAY, "01:00:00 AM", "Zed");
        // In newest-first order, the other date's row comes first, then DAY's 02:00 row, then
        // DAY's 01:00 row, which now carries the name Zed.
        String renamed = "[Ann 111 01:00:00 AM 6z3z2024, Ann 111 02:00:00 AM 5z3z2024, Zed 111 01:00:00 AM 5z3z2024]";
        assertEquals(renamed, rows(db.getIncomingCalls()).toString());
        assertEquals(renamed, rows(db.getOutgoingCalls()).toString());
        List<Object> favs = db.getFavourites();
        // Favourites come back as plain Objects in the same order, so index 2 is the renamed row
        // and index 0 the other date's row.
        assertEquals("Zed", ((CallDetailFavourite) favs.get(2)).getName());
        CallDetailFavourite fav = (CallDetailFavourite) favs.get(0);
        assertEquals("Ann 111 01:00:00 AM 6z3z2024 incoming", fav.getName() + " " + fav.getNum() + " "
                + fav.getTime() + " " + fav.getDate() + " " + fav.getIncomingOrOutgoing());

        assertTrue(db.checkDatabaseForFavAndUnFav(DAY, "01:00:00 AM"));
        // Returns false for a time that has no stored favourite on that date.
        assertFalse(db.checkDatabaseForFavAndUnFav(DAY, "03:00:00 AM"));

        // Deleting by DAY and 02:00 removes only the middle row from each store, which leaves two
        // rows per list.
        db.deleteIncomingContact(DAY, "02:00:00 AM");
        db.deleteOutgoingContact(DAY, "02:00:00 AM");
        db.deleteFromFav(DAY, "02:00:00 AM");
        String left = "[Ann 111 01:00:00 AM 6z3z2024, Zed 111 01:00:00 AM 5z3z2024]";
        assertEquals(left, rows(db.getIncomingCalls()).toString());
        assertEquals(left, rows(db.getOutgoingCalls()).toString());
        assertFalse(db.checkDatabaseForFavAndUnFav(DAY, "02:00:00 AM"));
        assertEquals(2, db.getFavourites().size());
    }

    /**
     * Only incoming and outgoing lists are passed in here. Any element that is not a
     * CallDetailsInComing goes through the cast in the else branch.
     */
    private static List<String> rows(List<Object> calls) {
        List<String> rows = new ArrayList<>();
        for (Object o : calls) {
            if (o instanceof CallDetailsInComing) {
                CallDetailsInComing c = (CallDetailsInComing) o;
                rows.add(c.getName() + " " + c.getNum() + " " + c.getTime() + " " + c.getDate());
            } else {
                CallDetailOutgoing c = (CallDetailOutgoing) o;
                rows.add(c.getName() + " " + c.getNum() + " " + c.getTime() + " " + c.getDate());
            }
        }
        return rows;
    }
}
