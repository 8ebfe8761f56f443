package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnenix.app6Nt5tCgu0o.R;
import com.pelnenix.bearing.client.ApplicationSettings;

/**
 * ScheduleActivity is the app's launcher: it loads the enabled features and shows the schedule
 * list, opening the screens its rows ask for.
 */
public class ScheduleActivity extends Activity implements BaseScheduleFragment.ScheduleListClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationSettings.setEnabledFeatures(getResources().getStringArray(R.array.enabled_features));

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new BaseScheduleFragment()).commit();
        }
    }

    @Override
    public void launchSessionDetail(String url, String scheduleOid) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the editor of the appointment's schedule_items row, addressed as its detail URL is.
     */
    @Override
    public void showAddEventScreen(String scheduleOid) {
        final Uri uri = Uri.parse("nx://detail").buildUpon()
                .appendQueryParameter("tableName", "schedule_items")
                .appendQueryParameter("oid", scheduleOid)
                .build();
        startActivity(new Intent(Intent.ACTION_EDIT, uri));
    }
}
