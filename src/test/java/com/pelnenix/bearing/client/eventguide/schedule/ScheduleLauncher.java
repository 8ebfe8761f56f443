/*
 * Runs the app as a program on the host and supplies the helpers the activity test uses. start
 * seeds the database from a SQL file and closes it. It then starts the activity and prints one
 * describe line per adapter position. startList returns the fragment's RecyclerView, and describe
 * turns a laid-out row into one pipe-separated line.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.app6Nt5tCgu0o.R;
import com.pelnenix.bearing.client.util.db.ScheduleDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its host here: runs the SQL file named by -Dschedule.sql
 * against the app's database, starts ScheduleActivity and prints each row as the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLauncher {

    @Test
    public void start() throws Exception {
        final ScheduleDatabaseHelper database = new ScheduleDatabaseHelper(RuntimeEnvironment.getApplication());
        // The file is split at each ';' and blank pieces, such as the one after the last
        // statement, are skipped. Without -Dschedule.sql, Paths.get receives null and throws.
        for (String statement : new String(Files.readAllBytes(Paths.get(System.getProperty("schedule.sql")))).split(";")) {
            if (!statement.trim().isEmpty()) {
                database.getWritableDatabase().execSQL(statement);
            }
        }
        database.close();

        final RecyclerView list = startList();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only rows in the viewport are laid out, so each position is scrolled to and laid out
            // before findViewByPosition can return it.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(describe(list.getLayoutManager().findViewByPosition(position)));
        }
    }

    /**
     * Starts ScheduleActivity, lets it lay out and returns its list.
     */
    static RecyclerView startList() {
        final ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view is the one child added to android.R.id.content, so child 0 is the
        // RecyclerView.
        return (RecyclerView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A row's texts as shown, e.g. "09:00 - 10:00 | Keynote | Hall A | Main | pill: Spot reserved | +: selected".
     */
    static String describe(View row) {
        // Date and time are joined and trimmed, so a row with hidden dates shows only its times,
        // as in '9:00 AM - 10:00 AM'.
        final StringBuilder line = new StringBuilder((text(row, R.id.list_start_date) + " " + text(row, R.id.list_start_time)).trim())
                .append(" - ").append((text(row, R.id.list_end_date) + " " + text(row, R.id.list_end_time)).trim());
        for (int id : new int[] {R.id.list_name, R.id.list_location, R.id.list_track}) {
            line.append(" | ").append(text(row, id));
        }
        line.append(" | pill: ").append(text(row, R.id.schedule_item_pill_view));
        final View add = row.findViewById(R.id.list_add_schedule);
        // A hidden '+' reports 'hidden' even when it is selected.
        return line.append(" | +: ").append(add.getVisibility() != View.VISIBLE ? "hidden" : add.isSelected() ? "selected" : "shown").toString();
    }

    private static String text(View row, int id) {
        final TextView view = row.findViewById(id);
        // A hidden view reads as empty text, which leaves an empty field between pipes, as for the
        // appointment's missing track.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
