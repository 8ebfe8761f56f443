/*
 * Names the columns of the schedule query and reads a row's values by alias. The adapter test
 * builds its cursor with the columns in the order these constants are declared.
 */
package com.pelnenix.bearing.client.eventguide.schedule.schema;

import android.database.Cursor;

import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.Locale;

/**
 * The columns of the schedule query. Each alias is the constant's name in lower case.
 */
public enum ScheduleSchemaColumns {
    OID, NAME, LOCATION_NAME, TRACK_NAME, TRACK_COLOR, START, END, ASSET_URL, ICON_NAME, ACTIVITY_OID,
    SCHEDULE_ITEM_OID, IS_FULL, HAS_CAPACITY, IS_EDITABLE, NUM_OF_INVITES_SENT,
    NUM_OF_NON_DECLINED_INVITEES_SENT, MY_INVITATION_STATE;

    public String getAlias() {
        return name().toLowerCase(Locale.US);
    }

    public String getCursorStringValue(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(getAlias()));
    }

    public boolean getCursorBooleanValue(Cursor cursor) {
        // Only "1" or "true" read as true; any other value, null included, reads as false.
        return DatabaseQueryHelper.convertStringToBoolean(getCursorStringValue(cursor));
    }
}
