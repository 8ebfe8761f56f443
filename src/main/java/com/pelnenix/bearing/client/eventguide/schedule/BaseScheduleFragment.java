/*
 * Puts the user's schedule on screen and keeps it in step with the database. onCreate opens the
 * database and builds the adapter over the schedule cursor, using the device time zone and time
 * format. It sends row clicks to the host activity and '+' toggles back to this fragment.
 * onCreateView wraps the adapter in a vertical RecyclerView that starts at the row nearest the
 * current time. Each toggle writes the database, records the new state in the adapter and swaps in
 * a fresh cursor. The fragment owns the adapter's current cursor and closes it with the database
 * in onDestroy.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.util.db.ScheduleDatabaseHelper;
import com.pelnenix.view.ScheduleToggleButton;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * BaseScheduleFragment shows the user's schedule list, scrolled to the item nearest now. Its
 * activity must implement ScheduleListClickListener.
 */
public class BaseScheduleFragment extends Fragment implements ScheduleRecyclerAdapter.OnToggleListener {
    private ScheduleDatabaseHelper database;
    private ScheduleRecyclerAdapter adapter;

    public interface ScheduleListClickListener {
        void showAddEventScreen(String scheduleOid);

        void launchSessionDetail(String url, String scheduleOid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        database = new ScheduleDatabaseHelper(activity);
        adapter = new ScheduleRecyclerAdapter(database.querySchedule(), TimeZone.getDefault(), DateFormat.getTimeFormat(activity));
        // The cast throws ClassCastException here if the host activity does not implement
        // ScheduleListClickListener.
        adapter.setShowAddEventScreenListener((ScheduleListClickListener)activity);
        adapter.setOnToggleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // -1 means there is no row to scroll to; the adapter test gets it from an empty cursor.
        int position = adapter.getClosestPositionToDate(Calendar.getInstance());
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
        return recyclerView;
    }

    @Override
    public boolean onChange(boolean toggleState, String activityOid, ScheduleToggleButton scheduleToggleButton) {
        database.setScheduled(activityOid, toggleState);
        adapter.addChangedToggleState(activityOid, toggleState);
        scheduleToggleButton.setState(toggleState, true);

        // A fresh cursor rebinds the row and its pill, and lets the '+' be tapped again.
        final Cursor oldCursor = adapter.getCursor();
        adapter.setCursor(database.querySchedule());
        // The old cursor is closed only after the adapter holds the new one, so the adapter is not
        // left holding a closed cursor.
        oldCursor.close();
        return true;
    }

    @Override
    public void onDestroy() {
        adapter.getCursor().close();
        database.close();
        super.onDestroy();
    }
}
