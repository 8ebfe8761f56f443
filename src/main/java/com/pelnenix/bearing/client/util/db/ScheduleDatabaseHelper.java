package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * ScheduleDatabaseHelper owns the app's database: the sessions in activities, and the user's
 * schedule in schedule_items, where a row with an activity_oid schedules that session and a row
 * without one is an appointment. Dates are stored as "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class ScheduleDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "schedule.db";

    // One row per session and per appointment, named by the ScheduleSchemaColumns aliases and
    // sorted by start, which the adapter's binary search needs.
    private static final String SCHEDULE_QUERY = "SELECT a.oid AS oid, a.name AS name, a.location_name AS location_name,"
            + " a.track_name AS track_name, a.track_color AS track_color, a.start AS start, a.end AS end,"
            + " a.asset_url AS asset_url, a.icon_name AS icon_name, a.oid AS activity_oid, s.oid AS schedule_item_oid,"
            + " a.is_full AS is_full, a.has_capacity AS has_capacity, 0 AS is_editable, 0 AS num_of_invites_sent,"
            + " 0 AS num_of_non_declined_invitees_sent, NULL AS my_invitation_state"
            + " FROM activities a LEFT JOIN schedule_items s ON s.activity_oid = a.oid"
            + " UNION ALL SELECT oid, name, location_name, NULL, NULL, start, end, NULL, NULL, NULL, oid, 0, 0,"
            + " is_editable, num_of_invites_sent, num_of_non_declined_invitees_sent, my_invitation_state"
            + " FROM schedule_items WHERE activity_oid IS NULL ORDER BY start";

    public ScheduleDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE activities (oid TEXT PRIMARY KEY, name TEXT, location_name TEXT, track_name TEXT,"
                + " track_color TEXT, start TEXT, end TEXT, asset_url TEXT, icon_name TEXT,"
                + " has_capacity INTEGER DEFAULT 0, is_full INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE schedule_items (oid TEXT PRIMARY KEY, activity_oid TEXT UNIQUE, name TEXT,"
                + " location_name TEXT, start TEXT, end TEXT, is_editable INTEGER DEFAULT 0,"
                + " num_of_invites_sent INTEGER DEFAULT 0, num_of_non_declined_invitees_sent INTEGER DEFAULT 0,"
                + " my_invitation_state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor querySchedule() {
        return getReadableDatabase().rawQuery(SCHEDULE_QUERY, null);
    }

    /**
     * Schedules the session with a new schedule_items row, or deletes that row.
     */
    public void setScheduled(String activityOid, boolean scheduled) {
        if (scheduled) {
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO schedule_items (oid, activity_oid) VALUES (?, ?)",
                    new Object[] {UUID.randomUUID().toString(), activityOid});
        } else {
            getWritableDatabase().delete("schedule_items", "activity_oid = ?", new String[] {activityOid});
        }
    }
}
