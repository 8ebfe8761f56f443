/*
 * Tests ScheduleRecyclerAdapter on its own. It feeds the adapter a MatrixCursor whose columns are
 * the ScheduleSchemaColumns aliases, and uses UTC with an 'HH:mm' time format so the times are
 * predictable. Each bind appends a row and rebinds the same holder, as happens to a recycled row,
 * so every check also shows that nothing of the previous row survives. The toggle listener only
 * records 'oid=state' strings, which keeps the database out of these tests. ApplicationSettings is
 * static, so setUp resets the enabled features before each test.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import static com.pelnenix.bearing.client.eventguide.schedule.schema.ScheduleSchemaColumns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.app6Nt5tCgu0o.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.schema.ScheduleSchemaColumns;
import com.pelnenix.view.ScheduleToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRecyclerAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> toggles = new ArrayList<String>();
    private MatrixCursor cursor;
    private ScheduleRecyclerAdapter adapter;
    private RecyclerView.ViewHolder holder;

    @Before
    public void setUp() {
        ApplicationSettings.setEnabledFeatures("session_capacity");
        String[] aliases = new String[ScheduleSchemaColumns.values().length];
        for (ScheduleSchemaColumns column : ScheduleSchemaColumns.values()) {
            // Placing each alias at its constant's ordinal gives the column layout that addRow
            // relies on.
            aliases[column.ordinal()] = column.getAlias();
        }
        cursor = new MatrixCursor(aliases);
        adapter = new ScheduleRecyclerAdapter(cursor, TimeZone.getTimeZone("UTC"), new SimpleDateFormat("HH:mm", Locale.US));
        adapter.setOnToggleListener(new ScheduleRecyclerAdapter.OnToggleListener() {
            @Override
            public boolean onChange(boolean toggleState, String entityOid, ScheduleToggleButton button) {
                toggles.add(entityOid + "=" + toggleState);
                return true;
            }
        });
        holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
    }

    /**
     * Adds a row of the given column, value pairs.
     */
    private void addRow(Object... pairs) {
        Object[] row = new Object[ScheduleSchemaColumns.values().length];
        // Each row defaults to a one-hour slot on a single day, so dates stay hidden unless a test
        // overrides START or END.
        row[START.ordinal()] = "2026-05-01 09:00:00.000";
        row[END.ordinal()] = "2026-05-01 10:00:00.000";
        for (int i = 0; i < pairs.length; i += 2) {
            // pairs alternates column and value, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            row[((ScheduleSchemaColumns)pairs[i]).ordinal()] = pairs[i + 1];
        }
        cursor.addRow(row);
    }

    /**
     * Adds a row and binds it to the one holder, as a recycled row is bound.
     */
    private void bind(Object... pairs) {
        addRow(pairs);
        adapter.onBindViewHolder(holder, cursor.getCount() - 1);
    }

    private <T extends View> T view(int id) {
        return holder.itemView.findViewById(id);
    }

    private void assertPill(String text, int visibility) {
        // A hidden pill reads as null, so assertPill(null, ...) means no pill at all, not a pill
        // with empty text.
        assertEquals(text, view(R.id.schedule_item_pill_view).getVisibility() == View.VISIBLE
                ? ((TextView)view(R.id.schedule_item_pill_view)).getText().toString() : null);
        assertEquals(visibility, view(R.id.list_add_schedule).getVisibility());
    }

    private int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void appointmentPillsFollowHostAndInvitationState() {
        TextView pill = view(R.id.schedule_item_pill_view);
        int defaultTextColor = pill.getCurrentTextColor();
        // Both of the host's invitees declined (2 sent, 0 non-declined), so the pill shows an
        // alert in the alert text color.
        bind(SCHEDULE_ITEM_OID, "s1", IS_EDITABLE, 1, NUM_OF_INVITES_SENT, 2, NUM_OF_NON_DECLINED_INVITEES_SENT, 0);
        assertPill("All invitees declined", View.GONE);
        assertEquals(context.getColor(R.color.pill_alert_text_color), pill.getCurrentTextColor());

        // One non-declined invitee gives a plain Host pill. Its text color must return to the
        // default captured before the first bind.
        bind(SCHEDULE_ITEM_OID, "s2", IS_EDITABLE, 1, NUM_OF_INVITES_SENT, 2, NUM_OF_NON_DECLINED_INVITEES_SENT, 1);
        assertPill("Host", View.GONE);
        assertEquals(defaultTextColor, pill.getCurrentTextColor());

        // The row is not editable, so the pill follows MY_INVITATION_STATE. A pending state also
        // swaps the row selector and the pill background.
        bind(SCHEDULE_ITEM_OID, "s3", MY_INVITATION_STATE, "PENDING", NUM_OF_NON_DECLINED_INVITEES_SENT, 1);
        assertPill("Invitation pending", View.GONE);
        assertEquals(R.drawable.list_selector_schedule_pending, background(holder.itemView));
        assertEquals(R.drawable.bkg_pending_pill, background(pill));

        // Accepted restores the plain row selector and clears the pill background that the pending
        // row set.
        bind(SCHEDULE_ITEM_OID, "s4", MY_INVITATION_STATE, "ACCEPTED", NUM_OF_NON_DECLINED_INVITEES_SENT, 1);
        assertPill("Accepted", View.GONE);
        assertEquals(R.drawable.list_selector_schedule, background(holder.itemView));
        assertNull(pill.getBackground());

        bind(SCHEDULE_ITEM_OID, "s5", MY_INVITATION_STATE, "DECLINED");
        assertPill(null, View.GONE);
    }

    @Test
    public void capacityPillsAndTheAddButton() {
        // A pending appointment is bound first, so the session row after it must reset the row
        // background.
        bind(SCHEDULE_ITEM_OID, "s1", MY_INVITATION_STATE, "PENDING", NUM_OF_NON_DECLINED_INVITEES_SENT, 1);
        bind(ACTIVITY_OID, "a1", HAS_CAPACITY, 1, IS_FULL, 1);
        assertPill("Session full", View.GONE);
        // A pixel of the alert icon must carry the alert text color, which shows the icon was
        // tinted.
        BitmapDrawable alert = (BitmapDrawable)((TextView)view(R.id.schedule_item_pill_view)).getCompoundDrawablesRelative()[0];
        assertEquals(context.getColor(R.color.pill_alert_text_color), alert.getBitmap().getPixel(8, 8));
        assertEquals(R.drawable.list_selector_schedule, background(holder.itemView));

        // A SCHEDULE_ITEM_OID on a session row means it is scheduled, so the pill reads 'Spot
        // reserved' and the '+' is selected.
        bind(ACTIVITY_OID, "a2", HAS_CAPACITY, 1, SCHEDULE_ITEM_OID, "s2");
        assertPill("Spot reserved", View.VISIBLE);
        assertTrue(view(R.id.list_add_schedule).isSelected());

        bind(ACTIVITY_OID, "a3", HAS_CAPACITY, 1);
        assertPill("Add to reserve a spot", View.VISIBLE);
        assertFalse(view(R.id.list_add_schedule).isSelected());

        // With no features enabled, the full session shows no capacity pill but keeps its '+'.
        ApplicationSettings.setEnabledFeatures();
        bind(ACTIVITY_OID, "a4", HAS_CAPACITY, 1, IS_FULL, 1);
        assertPill(null, View.VISIBLE);
    }

    @Test
    public void addButtonHiddenWhenAddingIsOff() {
        // With adding turned off, even a session row hides its '+'.
        adapter.enableScheduleAdd(false);
        bind(ACTIVITY_OID, "a1");
        assertPill(null, View.GONE);
    }

    @Test
    public void repeatTapsAreIgnoredUntilResetAndRecordedStateWins() {
        bind(ACTIVITY_OID, "a1");
        View toggle = view(R.id.list_add_schedule);
        // The second tap is ignored until the adapter is reset, so only one change reaches the
        // listener.
        toggle.performClick();
        toggle.performClick();
        assertEquals(Arrays.asList("a1=true"), toggles);

        // The recorded state outranks the cursor, which still has no schedule item for a1. The
        // rebound '+' is therefore selected and the next tap asks to unschedule.
        adapter.addChangedToggleState("a1", true);
        adapter.resetScheduleAddButtonsState();
        adapter.onBindViewHolder(holder, 0);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        assertEquals(Arrays.asList("a1=true", "a1=false"), toggles);
    }

    @Test
    public void datesShowOnlyForMultiDayRowsAndBadDatesParseToNull() {
        // Crossing midnight makes the row span two days, so both dates are shown beside the times.
        bind(START, "2026-05-01 21:30:00.000", END, "2026-05-02 01:00:00.000");
        assertEquals("21:30", ((TextView)view(R.id.list_start_time)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.list_start_date).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.list_end_date).getVisibility());

        bind();
        assertEquals(View.GONE, view(R.id.list_start_date).getVisibility());
        assertEquals(View.GONE, view(R.id.list_end_date).getVisibility());
        // A start that is not in 'yyyy-MM-dd HH:mm:ss.SSS' form parses to null, and its time field
        // is left empty.
        assertNull(adapter.parseDate("2026-05-01T09:00"));
        bind(START, "2026-05-01T09:00");
        assertEquals("", ((TextView)view(R.id.list_start_time)).getText().toString());
    }

    @Test
    public void closestPositionGoesToTheNearestStartAndTheFirstOfATie() {
        // With no rows, the search returns -1.
        assertEquals(-1, adapter.getClosestPositionToDate(adapter.parseDate("2026-05-01 10:20:00.000")));
        for (String start : new String[] {"09:00", "10:00", "10:00", "10:00", "11:00"}) {
            addRow(START, "2026-05-01 " + start + ":00.000");
        }
        // The starts are 09, 10, 10, 10 and 11. 08:00 and 12:00 clamp to the two ends. 10:00
        // matches three rows and takes the first, 1. 10:20 is 20 minutes from 10:00 and 40 from
        // 11:00, so it gives 1. 10:40 is nearer 11:00, so it gives 4.
        String[][] expectations = {{"08:00", "0"}, {"12:00", "4"}, {"10:00", "1"}, {"10:20", "1"}, {"10:40", "4"}};
        for (String[] expected : expectations) {
            assertEquals(expected[0], Integer.parseInt(expected[1]),
                    adapter.getClosestPositionToDate(adapter.parseDate("2026-05-01 " + expected[0] + ":00.000")));
        }
        // A last row with an unparseable start must not change the answer for 10:20.
        addRow(START, "2026-05-01T12:00");
        assertEquals(1, adapter.getClosestPositionToDate(adapter.parseDate("2026-05-01 10:20:00.000")));
    }

    @Test
    public void iconShowsTintedDrawableOrUntintedImageFromItsUrl() throws Exception {
        // Writes a real 4×4 PNG to disk, so the asset URL is a file URI that loadImage reads on
        // its own thread.
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView icon = view(R.id.list_item_async_image);
        // schedule_icons is not enabled yet, so the asset URL is loaded untinted even though an
        // icon name is given.
        bind(ASSET_URL, png.toURI().toString(), ICON_NAME, "icon_accepted");
        // Polls up to 100 times, 20 ms apart, idling the main looper so the bitmap posted back can
        // be set.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertNull(icon.getImageTintList());

        // With schedule_icons enabled, the named drawable wins over the URL and takes the section
        // header tint.
        ApplicationSettings.setEnabledFeatures("schedule_icons");
        bind(ASSET_URL, png.toURI().toString(), ICON_NAME, "icon_accepted");
        assertEquals(R.drawable.icon_accepted, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(context.getColor(R.color.list_section_header_base), icon.getImageTintList().getDefaultColor());

        // A row with neither a URL nor an icon name hides the image view.
        bind();
        assertEquals(View.GONE, icon.getVisibility());
    }
}
