/*
 * Runs the whole app under Robolectric through ScheduleLauncher. Each test seeds the real schedule
 * database, starts ScheduleActivity and checks the rows as drawn, using ScheduleLauncher.describe.
 * The tests cover start order, the '+' toggle writing and deleting schedule_items rows, the
 * intents that row taps start and the first scroll position.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnenix.app6Nt5tCgu0o.R;
import com.pelnenix.bearing.client.util.db.ScheduleDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    /**
     * Opens the same schedule.db that the activity opens, so rows inserted here are the rows the
     * list queries.
     */
    private final ScheduleDatabaseHelper database = new ScheduleDatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * Every session gets location 'Hall A', track 'Main' and has_capacity 1, and the expected row
     * texts rely on these values.
     */
    private void insertSession(String oid, String start, String end) {
        database.getWritableDatabase().execSQL("INSERT INTO activities (oid, name, location_name, track_name, start, end, has_capacity)"
                + " VALUES (?, ?, 'Hall A', 'Main', ?, ?, 1)", new Object[] {oid, "Session " + oid, start, end});
    }

    /**
     * Returns null for a position that is not laid out on screen.
     */
    private View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private long scheduledCount(String activityOid) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "schedule_items", "activity_oid = ?", new String[] {activityOid});
    }

    @Test
    public void listShowsRowsInStartOrder() {
        insertSession("a2", "2026-05-01 11:00:00.000", "2026-05-01 12:00:00.000");
        // a1 is inserted after a2 but starts first and ends the next day. Its row therefore comes
        // first and shows dates on both ends.
        insertSession("a1", "2026-05-01 09:00:00.000", "2026-05-02 10:00:00.000");
        database.getWritableDatabase().execSQL("INSERT INTO schedule_items (oid, name, location_name, start, end, my_invitation_state)"
                + " VALUES ('s1', 'Lunch', 'Cafe', '2026-05-01 10:00:00.000', '2026-05-01 10:30:00.000', 'ACCEPTED')");
        database.close();

        RecyclerView list = ScheduleLauncher.startList();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("May 1 9:00 AM - May 2 10:00 AM | Session a1 | Hall A | Main | pill: Add to reserve a spot | +: shown",
                ScheduleLauncher.describe(row(list, 0)));
        // The appointment has no track, so its track field is empty and it shows no '+'. Its pill
        // comes from my_invitation_state.
        assertEquals("10:00 AM - 10:30 AM | Lunch | Cafe |  | pill: Accepted | +: hidden", ScheduleLauncher.describe(row(list, 1)));
        assertEquals("11:00 AM - 12:00 PM | Session a2 | Hall A | Main | pill: Add to reserve a spot | +: shown",
                ScheduleLauncher.describe(row(list, 2)));
    }

    @Test
    public void tappingTheAddButtonSchedulesAndUnschedulesTheSession() {
        insertSession("a1", "2026-05-01 09:00:00.000", "2026-05-01 10:00:00.000");
        RecyclerView list = ScheduleLauncher.startList();

        row(list, 0).findViewById(R.id.list_add_schedule).performClick();
        // Idling the main looper lets queued main-thread work finish before the row and the table
        // are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scheduledCount("a1"));
        assertEquals("9:00 AM - 10:00 AM | Session a1 | Hall A | Main | pill: Spot reserved | +: selected",
                ScheduleLauncher.describe(row(list, 0)));

        // A second tap unschedules. The fresh cursor the fragment swaps in lets the '+' be tapped
        // again, so this tap is not ignored.
        row(list, 0).findViewById(R.id.list_add_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scheduledCount("a1"));
        assertEquals(false, row(list, 0).findViewById(R.id.list_add_schedule).isSelected());
    }

    @Test
    public void tappingRowsOpensSessionDetailOrAppointmentEditor() {
        insertSession("a1", "2026-05-01 09:00:00.000", "2026-05-01 10:00:00.000");
        database.getWritableDatabase().execSQL("INSERT INTO schedule_items (oid, name, start, end, is_editable)"
                + " VALUES ('s1', 'Meeting', '2026-05-01 11:00:00.000', '2026-05-01 12:00:00.000', 1)");
        RecyclerView list = ScheduleLauncher.startList();

        // A session row starts a view intent on its detail URL in the activities table. An
        // appointment row starts an edit intent on its schedule_items row.
        row(list, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("nx://detail?tableName=activities&oid=a1", intent.getDataString());

        row(list, 1).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("nx://detail?tableName=schedule_items&oid=s1", intent.getDataString());
    }

    @Test
    public void listOpensScrolledToTheItemNearestNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Inserts 30 sessions an hour apart, from 20 hours ago to 9 hours ahead. Session a20
        // starts now, so position 20 is the nearest row.
        for (int hour = -20; hour < 10; hour++) {
            // Formatted in the device time zone, which is the zone BaseScheduleFragment hands the
            // adapter.
            String start = format.format(new Date(now + hour * 3600000L));
            insertSession("a" + (hour + 20), start, start);
        }
        RecyclerView list = ScheduleLauncher.startList();
        // Position 20 must be the first visible row, which shows the list scrolled the nearest row
        // to the top.
        assertEquals(20, ((LinearLayoutManager)list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
