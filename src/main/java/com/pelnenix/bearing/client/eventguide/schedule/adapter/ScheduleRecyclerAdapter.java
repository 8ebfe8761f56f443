/*
 * Binds rows of a schedule cursor to RecyclerView item views, showing name, location, track
 * colour, start and end times, an optional icon, a status pill and an add-to-schedule toggle. The
 * adapter holds one shared cursor; getItem moves it to a position and hands it to the inner
 * ViewHolder, whose setItem reads the row's columns and then calls updatePillState and
 * updateAccessoryImage. Toggle taps pass through one adapter-level listener that locks the
 * entity's oid and reports to OnToggleListener, and addChangedToggleState lets the caller record
 * the new state before the cursor reflects it. getClosestPositionToDate searches start times for
 * the row nearest a given moment.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.app6Nt5tCgu0o.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleFragment;
import com.pelnenix.bearing.client.eventguide.schedule.schema.ScheduleSchemaColumns;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.PillView;
import com.pelnenix.view.ScheduleToggleButton;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.sqlcipher.CursorIndexOutOfBoundsException;

/**
 * ScheduleRecyclerAdapter manages mapping cursor items for the schedule list.
 *
 * Its main purpose is to coordinate the database cursor with the expected layout (list_item_schedule_nue).
 *
 */
public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ScheduleRecyclerAdapter.class.getSimpleName();
    private static boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    /**
     * The single cursor shared by every bind; getItem repositions it, so a row's values are only
     * valid until the next getItem call.
     */
    private Cursor cursor;
    private OnToggleListener onToggleListener;
    private final String multiDayPattern;
    private final DateFormat startEndTimePattern;
    private final SimpleDateFormat eventDateParser;
    /**
     * Read by onBindViewHolder into each holder; when false, updateAccessoryImage hides the toggle
     * on every row.
     */
    private boolean scheduleAddEnabled = true;
    private final View.OnClickListener scheduleToggleListener;
    /**
     * Oids whose toggle was tapped and is awaiting a result; further taps on the same oid are
     * ignored until resetScheduleAddButtonsState or setCursor clears the set.
     */
    private Set<String> disabledScheduleActionOids = new HashSet<String>();
    /**
     * Per activity oid, the toggle state set through addChangedToggleState; isScheduled prefers an
     * entry here over the cursor's own schedule item oid.
     */
    private Map<String, Boolean> changedToggleStateMap = new HashMap<String, Boolean>();
    private BaseScheduleFragment.ScheduleListClickListener scheduleListClickListener;


    /**
     * Called with the state the toggle should move to (the opposite of its current selection), the
     * activity oid and the tapped button.
     */
    public interface OnToggleListener {
        boolean onChange(boolean toggleState, String entityOid, ScheduleToggleButton scheduleToggleButton);
    }

    public ScheduleRecyclerAdapter(Cursor cursor, TimeZone tz, DateFormat startEndTimePattern) {
        this.cursor = cursor;

        // Initialize session start & end date formatter
        this.startEndTimePattern = startEndTimePattern;
        // Built once here and passed to every ViewHolder, which uses it for the start and end date
        // labels on multi-day rows.
        multiDayPattern = getMultiDayPattern();

        // SQLite expects ISO 8601, so assume that is the default format for parsing the date in ms
        eventDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        eventDateParser.setTimeZone(tz);

        // One listener shared by all toggles; the activity oid travels in the Bundle set as the
        // view's tag by updateAccessoryImage.
        scheduleToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = (Bundle)v.getTag();
                final String oid = bundle.getString("entity_oid");

                // A Bundle without "entity_oid" (an activity oid that was empty) yields null here,
                // so the tap does nothing. Adding the oid before calling onChange means a quick
                // second tap on the same row is dropped.
                if (oid != null && !disabledScheduleActionOids.contains(oid)) {
                    disabledScheduleActionOids.add(oid);
                    boolean toCheckState = !v.isSelected();
                    onToggleListener.onChange(toCheckState, oid, (ScheduleToggleButton)v);
                }
            }
        };

    }


    public void setOnToggleListener(OnToggleListener listener) {
        this.onToggleListener = listener;
    }

    /**
     * Swapping the cursor clears the pending-toggle locks, since the new data carries the settled
     * states, then rebinds all rows.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        // Reset the schedule buttons after the item list changed
        resetScheduleAddButtonsState();
        notifyDataSetChanged();
    }

    public void resetScheduleAddButtonsState() {
        // Remove all items from the hash set
        disabledScheduleActionOids.clear();
    }

    /**
     * Lets the caller show a toggle result at once while the cursor still holds the old schedule
     * item oid; the entry overrides the cursor in isScheduled for that activity.
     */
    public void addChangedToggleState(String activityOid, boolean newToggleState) {
        changedToggleStateMap.put(activityOid, newToggleState);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Rebinds only when the value actually changes, so repeated calls with the same flag cost
     * nothing.
     */
    public void enableScheduleAdd(boolean enableScheduleAdd) {
        if (scheduleAddEnabled != enableScheduleAdd) {
            scheduleAddEnabled = enableScheduleAdd;
            notifyDataSetChanged();
        }
    }

    protected String getMultiDayPattern() {
        // Asks the platform for the locale's ordering of a month-and-day skeleton, giving a
        // day/month pattern that suits the user's locale.
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View scheduleItemView = inflater.inflate(R.layout.list_item_schedule_nue, parent, false);
        final RecyclerView.ViewHolder result = new ViewHolder(scheduleItemView, multiDayPattern, scheduleToggleListener);
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aholder, int position) {

        // The toggle listener and add flag are pushed before setItem because setItem ends in
        // updateAccessoryImage, which reads both to decide whether the toggle shows.
        if (aholder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) aholder;
            holder.setScheduleToggleListener(scheduleToggleListener);
            holder.enableScheduleAdd(scheduleAddEnabled);
            holder.setItem(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // handle the case where someone closed the cursor
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }

    /**
     * Returns the shared cursor itself rather than a copy, already moved to position; it is null
     * when there is no cursor or it has been closed.
     */
    public Cursor getItem(int position) {

        Cursor result = null;
        if (cursor != null && !cursor.isClosed()) {

            cursor.moveToPosition(position);

            // cursor is already in the position we just moved to, so send cursor back directly
            result = cursor;
        }
        return result;
    }

    public void setShowAddEventScreenListener(BaseScheduleFragment.ScheduleListClickListener addEventScreenListener) {
        scheduleListClickListener = addEventScreenListener;
    }

    public String formatDate(Calendar date) {
        String retStr = "";
        if (startEndTimePattern != null && date != null) {
            // Keeps the first token and only the first two characters of the second. For example
            // "9:30 PM" stays "9:30 PM". A format without a space, such as "21:30", is returned
            // whole. A null startEndTimePattern or date yields an empty string.
            String[] timeAry = startEndTimePattern.format(date.getTime()).split(" ");
            if (timeAry.length > 1) {
                retStr = timeAry[0] + " " + timeAry[1].substring(0, 2);
            } else {
                 retStr = timeAry[0];
            }

        }
        return retStr;
    }

    /**
     * Returns a calendar in the parser's time zone, or null when the text does not match the ISO
     * pattern; the failure is logged, not thrown.
     */
    public Calendar parseDate(String date) {
        Calendar ret = null;
        try {
            Date eventStart = eventDateParser.parse(date);
            ret = GregorianCalendar.getInstance();
            ret.setTimeZone(eventDateParser.getTimeZone());
            ret.setTime(eventStart);
        } catch (ParseException pe) {
            CCLogger.error(TAG, "parseDate: ", pe.getMessage());
        }
        return ret;
    }

    /**
     * Repositions the shared cursor to position; a null result means the START value could not be
     * parsed.
     */
    public Calendar getStartDate(int position) {
        Cursor data = getItem(position);
        return parseDate(ScheduleSchemaColumns.START.getCursorStringValue(data));
    }

    /**
     * Example with starts 9:00, 10:00, 10:00, 11:00 and currentTime 10:20: the middle checks move
     * lo to 2 then 3, where 11:00 is after, giving next 11:00 at 3 and previous 10:00 at 2. The
     * back-walk moves the previous index to 1, the first 10:00, and because 20 minutes is less
     * than 40 the result is 1.
     */
    public int getClosestPositionToDate(Calendar currentTime) {
        int result = -1;

        Calendar preStartTime = null;
        int retStart = 0;
        Calendar nextStartTime = null;
        int retEnd = 0;
        Calendar iStartTime = null;
        // Binary search over start times, so the cursor must be sorted by START ascending. Each
        // pass first checks both ends: if the first remaining item is already after currentTime,
        // or the last one is still before it, the nearest neighbours are known and the search
        // stops. An empty cursor never enters the loop, so both neighbours stay null and -1 is
        // returned. An unparseable start is neither before nor after currentTime, so reaching one
        // in the middle ends the search with -1 too.
        for (int lo= 0, hi = getItemCount()-1; lo <= hi;) {
            Calendar stime = getStartDate(lo);
            if (stime != null && stime.after(currentTime)) {
                retEnd = lo;
                nextStartTime = stime;
                // When the very first row is already later, there is no earlier neighbour and only
                // the next one is kept.
                if (retEnd > 0) {
                    retStart = retEnd-1;
                    preStartTime = getStartDate(retStart);
                }
                break;
            }

            stime = getStartDate(hi);
            if (stime != null && stime.before(currentTime)) {
                retStart = hi;
                preStartTime = stime;
                // When the last row is still earlier, there is no later neighbour and only the
                // previous one is kept.
                if (retStart < getItemCount()-1) {
                    retEnd = retStart+1;
                    nextStartTime = getStartDate(retEnd);
                }
                break;
            }

            int i = (lo+hi)>>>1;
            stime = getStartDate(i);
            if(stime != null && stime.after(currentTime)) {
                hi = i-1;
            } else if (stime != null && stime.before(currentTime)) {
                lo = i+1;
            } else {
                iStartTime = stime;
                retStart = i;
                preStartTime = iStartTime;
                break;
            }
        }

        // Move back to the first item sharing the same start time
        if (preStartTime != null) {
            int i;
            Calendar istime;
            // Duplicate starts sit together in sorted order, so walking back until a different or
            // unparseable start finds the first row of the group.
            for (i=retStart-1; i>=0; --i) {
                 istime = getStartDate(i);
                if (istime == null || istime.compareTo(preStartTime) != 0) {
                    break;
                }
                retStart = i;
            }
        }

        if (preStartTime ==null && nextStartTime == null) {
            result = -1;
        } else if (preStartTime == null) {
            result = retEnd;
        } else if (nextStartTime == null) {
            result = retStart;
        } else if (currentTime.getTimeInMillis() - preStartTime.getTimeInMillis() < nextStartTime.getTimeInMillis() - currentTime.getTimeInMillis()) {
            result = retStart;
        } else  {
            result = retEnd;
        }
        return result;
    }

    /**
     * Inner, not static, so it reads the adapter's date helpers, the changed-toggle map and the
     * list click listener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView name, location, track, startTime, startDate, endTime, endDate;
        Circle circle;
        StyledTintableImageView icon;
        ScheduleToggleButton scheduleToggle;
        /**
         * Detail link built by generateUrl during setItem and passed to launchSessionDetail when
         * the row is tapped.
         */
        String nxUrl;
        String scheduleOid;
        String multidayFormat;
        private View.OnClickListener scheduleToggleListener;
        private boolean schedAddEnabled;
        /**
         * Set per bind by isEditScheduleEnabled; only an editable appointment can open the
         * add-event screen from onClick.
         */
        private boolean editScheduleEnabled;
        PillView scheduleItemPill;

        public ViewHolder(View itemView, String multidayFormat, View.OnClickListener scheduleToggleListener) {
            super(itemView);
            this.name = (TextView)itemView.findViewById(R.id.list_name);
            this.location = (TextView)itemView.findViewById(R.id.list_location);
            this.track = (TextView)itemView.findViewById(R.id.list_track);
            this.circle = (Circle)itemView.findViewById(R.id.list_track_circle);
            this.startTime = (TextView)itemView.findViewById(R.id.list_start_time);
            this.startDate = (TextView)itemView.findViewById(R.id.list_start_date);
            this.endTime = (TextView)itemView.findViewById(R.id.list_end_time);
            this.endDate = (TextView)itemView.findViewById(R.id.list_end_date);
            this.icon = (StyledTintableImageView)itemView.findViewById(R.id.list_item_async_image);
            this.scheduleToggle = (ScheduleToggleButton)itemView.findViewById(R.id.list_add_schedule);
            this.scheduleItemPill = (PillView)itemView.findViewById(R.id.schedule_item_pill_view);
            itemView.setOnClickListener(this);
            this.multidayFormat = multidayFormat;
            this.scheduleToggleListener = scheduleToggleListener;
        }

        private String generateUrl(Cursor cursor) {
            String result;

            if (isAppointment(cursor)) {
                final Uri.Builder uriBuilder = Uri.parse("nx://detail").buildUpon();
                uriBuilder.appendQueryParameter("tableName", "schedule_items");
                uriBuilder.appendQueryParameter("oid", ScheduleSchemaColumns.SCHEDULE_ITEM_OID.getCursorStringValue(cursor));
                result = uriBuilder.toString();
            } else {
                final Uri.Builder uriBuilder = Uri.parse("nx://detail").buildUpon();
                uriBuilder.appendQueryParameter("tableName", "activities");
                uriBuilder.appendQueryParameter("oid", ScheduleSchemaColumns.ACTIVITY_OID.getCursorStringValue(cursor));
                result = uriBuilder.toString();
            }

            return result;
        }

        /**
         * A row counts as an appointment only when it has no activity oid but does have a schedule
         * item oid.
         */
        private boolean isAppointment(final Cursor cursor) {
            final String relatedEntityOid = ScheduleSchemaColumns.ACTIVITY_OID.getCursorStringValue(cursor);
            final String scheduleItemOid = ScheduleSchemaColumns.SCHEDULE_ITEM_OID.getCursorStringValue(cursor);

            return TextUtils.isEmpty(relatedEntityOid) && !TextUtils.isEmpty(scheduleItemOid);
        }

        /**
         * Without an override in changedToggleStateMap, a row is scheduled when it carries a
         * schedule item oid.
         */
        private boolean isScheduled(final Cursor cursor) {
            final String activityOid = ScheduleSchemaColumns.ACTIVITY_OID.getCursorStringValue(cursor);
            final String scheduleItemOid = ScheduleSchemaColumns.SCHEDULE_ITEM_OID.getCursorStringValue(cursor);
            // If the activity state was recently changed as a result of toggling the pill but the data in the cursor is stale
            // use the last recorded state of the toggle for the activity instead
            return !TextUtils.isEmpty(activityOid) && changedToggleStateMap.containsKey(activityOid)
            ? changedToggleStateMap.get(activityOid) :
                    !TextUtils.isEmpty(scheduleItemOid);

        }

        /**
         * Always false while the "session_capacity" feature is off, and otherwise only when the
         * row both has capacity and is marked full.
         */
        private boolean isCapacityFull(Cursor cursor) {
            boolean retVal = false;
            if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
                // session is full only when capacity is configured and it's full
                if (isCapacityEnabled(cursor) && ScheduleSchemaColumns.IS_FULL.getCursorBooleanValue(cursor)) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            }
            return retVal;
        }

        private boolean isCapacityEnabled(Cursor cursor) {
            boolean retVal = false;
            if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
                retVal = ScheduleSchemaColumns.HAS_CAPACITY.getCursorBooleanValue(cursor);
            }
            return retVal;
        }

        /**
         * A host is an appointment's editor who has sent at least one invite; non-appointments are
         * never hosts.
         */
        private boolean isAppointmentHost(Cursor cursor) {
            boolean result = false;

            if (isAppointment(cursor)) {
                final boolean isEditable = DatabaseQueryHelper.convertStringToBoolean(
                        cursor.getString(cursor.getColumnIndex(ScheduleSchemaColumns.IS_EDITABLE.getAlias())));
                final int numOfInvitees = cursor.getInt(cursor.getColumnIndex(ScheduleSchemaColumns.NUM_OF_INVITES_SENT.getAlias()));

                if (isEditable && numOfInvitees > 0) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Runs on recycled views, so each branch below sets a value or visibility for both
         * outcomes, leaving nothing from the previous row.
         */
        private void setItem(Cursor cursor) {
            try {
                if (cursor != null) {
                    this.name.setText(ScheduleSchemaColumns.NAME.getCursorStringValue(cursor));
                    this.location.setText(ScheduleSchemaColumns.LOCATION_NAME.getCursorStringValue(cursor));
                    this.track.setText(ScheduleSchemaColumns.TRACK_NAME.getCursorStringValue(cursor));
                    String color = ScheduleSchemaColumns.TRACK_COLOR.getCursorStringValue(cursor);

                    // An empty track colour becomes 0, which clears the circle rather than keeping
                    // a recycled row's colour.
                    if (!TextUtils.isEmpty(color)) {
                        this.circle.setColor(RGBColor.colorFromString(color));
                    } else {
                        this.circle.setColor(0);
                    }

                    Calendar startAsDate =  parseDate(ScheduleSchemaColumns.START.getCursorStringValue(cursor));
                    this.startTime.setText(formatDate(startAsDate));

                    Calendar endAsDate = parseDate(ScheduleSchemaColumns.END.getCursorStringValue(cursor));
                    this.endTime.setText(formatDate(endAsDate));

                    // Date labels appear only when both times parsed and fall on different days;
                    // startDate's visibility stands for both labels, so the two must always be
                    // shown or hidden together.
                    if (!DateUtility.isSameDay(startAsDate, endAsDate) && startAsDate != null && endAsDate !=null) {

                        this.startDate.setText(android.text.format.DateFormat.format(multidayFormat, startAsDate));
                        this.endDate.setText(android.text.format.DateFormat.format(multidayFormat, endAsDate));
                        if (this.startDate.getVisibility() != View.VISIBLE) {
                            this.startDate.setVisibility(View.VISIBLE);
                            this.endDate.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (this.startDate.getVisibility() != View.GONE) {
                            this.startDate.setVisibility(View.GONE);
                            this.endDate.setVisibility(View.GONE);
                        }
                    }

                    nxUrl = generateUrl(cursor);

                    scheduleOid = ScheduleSchemaColumns.OID.getCursorStringValue(cursor);
                    editScheduleEnabled = isEditScheduleEnabled(cursor);

                    ImageSource.Builder imageSourceBuilder = new ImageSource.Builder()
                            .assetUrl(ScheduleSchemaColumns.ASSET_URL.getCursorStringValue(cursor));

                    // The icon name is added to the image source only with "schedule_icons"
                    // enabled; otherwise just the asset URL is used.
                    if (ApplicationSettings.isFeatureEnabled("schedule_icons")) {
                        imageSourceBuilder.iconName(ScheduleSchemaColumns.ICON_NAME.getCursorStringValue(cursor));
                    }

                    ImageSource imageSource = imageSourceBuilder.build();
                    String imageUrl = imageSource.getAssetUrl();

                    // The icon view is shown and loaded only when the built source reports an
                    // asset URL; otherwise it is hidden.
                    if (imageUrl != null) {
                        //show the icon
                        if (this.icon.getVisibility() != View.VISIBLE) {
                            this.icon.setVisibility(View.VISIBLE);
                        }
                        this.icon.setTintColorRes(R.color.list_section_header_base);

                        this.icon.setImageSource(imageSource);
                        this.icon.loadImage(imageSource, null);

                    } else {
                        if (this.icon.getVisibility() != View.GONE) {
                            this.icon.setVisibility(View.GONE);
                        }
                    }

                    updatePillState(cursor);
                    updateAccessoryImage(cursor, false);
                }
            } catch (CursorIndexOutOfBoundsException cie) {
                CCLogger.error(TAG, "setItem: ", cie.getMessage());
            }
        }

        public void updatePillState(Cursor cursor) {

            // A fresh pill state per bind means a recycled row never keeps the previous row's
            // text, icon or colours.
            final PillView.PillState pillState = new PillView.PillState();

            // Appointments pick their own background inside setCellStateForAppointment; the other
            // two branches reset to the normal schedule background.
            if (isAppointment(cursor)) {
                setCellStateForAppointment(cursor, pillState);
            } else if (isCapacityEnabled(cursor)) {
                itemView.setBackgroundResource(com.pelnenix.bearing.R.drawable.list_selector_schedule);
                setCellStateForCapacity(cursor, pillState);
            } else {
                // Neither an 'Appointment' nor 'capacity' enabled, set default state.
                itemView.setBackgroundResource(com.pelnenix.bearing.R.drawable.list_selector_schedule);
            }

            scheduleItemPill.setPillState(pillState);
        }

        private void setCellStateForAppointment(Cursor cursor, PillView.PillState pillState) {
            final ScheduleItemInvitee.State state = ScheduleItemInvitee.State.from(ScheduleSchemaColumns.MY_INVITATION_STATE.getCursorStringValue(cursor));
            int cellBackgroundId = com.pelnenix.bearing.R.drawable.list_selector_schedule;
            // Counts invitations not declined; zero for a host means every invitee declined, which
            // gets the alert pill.
            final int nonDeclinedInvitationCount = cursor.getInt(cursor.getColumnIndex(ScheduleSchemaColumns.NUM_OF_NON_DECLINED_INVITEES_SENT.getAlias()));


            //Show a different pill to the host if all invitees have declined
            if (nonDeclinedInvitationCount == 0 && isAppointmentHost(cursor)) {
                pillState.
                        textId(com.pelnenix.bearing.R.string.appointment_status_all_invitees_declined)
                        .iconId(com.pelnenix.bearing.R.drawable.icon_declined)
                        .textColorId(R.color.pill_alert_text_color);
            } else if (isAppointmentHost(cursor)) {
                pillState.textId(com.pelnenix.bearing.R.string.appointment_status_host);
            } else {
                // Invitees see pending or accepted text; any other invitation state leaves the
                // pill empty with the normal background.
                switch (state) {
                    case PENDING:
                        // Pending invitations also change the whole row's background, applied
                        // after the switch.
                        cellBackgroundId = com.pelnenix.bearing.R.drawable.list_selector_schedule_pending;
                        pillState.textId(com.pelnenix.bearing.R.string.appointment_status_invitation_pending)
                                .backgroundId(com.pelnenix.bearing.R.drawable.bkg_pending_pill);
                        break;
                    case ACCEPTED:
                        pillState.textId(com.pelnenix.bearing.R.string.appointment_status_invitation_accepted)
                                .iconId(com.pelnenix.bearing.R.drawable.icon_accepted);
                        break;
                    default:
                        break;
                }
            }

            itemView.setBackgroundResource(cellBackgroundId);
        }

        private void setCellStateForCapacity(Cursor cursor, PillView.PillState pillState) {
            // Full wins over reserved: a scheduled session that is full still shows the full
            // alert.
            if (isCapacityFull(cursor)) {
                pillState.textId(com.pelnenix.bearing.R.string.session_capacity_full)
                        .textColorId(R.color.pill_alert_text_color)
                        .iconId(com.pelnenix.bearing.R.drawable.icon_alert).iconTint(R.color.pill_alert_text_color)
                        .iconTintTarget(R.color.session_capacity_full_icon_tint_target);
            } else if (isScheduled(cursor)) {
                pillState.textId(com.pelnenix.bearing.R.string.session_capacity_spot_reserved);
            } else {
                pillState.textId(com.pelnenix.bearing.R.string.session_capacity_add_to_reserve);
            }
        }

        private boolean isEditScheduleEnabled(Cursor c) {
            boolean isEditable = ScheduleSchemaColumns.IS_EDITABLE.getCursorBooleanValue(c);

            return isEditable && isAppointment(c);

        }

        public void updateAccessoryImage(Cursor cursor, boolean animated) {

            // Made visible first so the branches below only need to hide it; every hidden case
            // returns the toggle to gone.
            this.scheduleToggle.setVisibility(View.VISIBLE);
            //Based on capacity show the + symbol
            if (!(schedAddEnabled && cursor != null && !isAppointment(cursor))) {
                this.scheduleToggle.setVisibility(View.GONE);
            } else {
                if (isCapacityFull(cursor)) {
                    // Hide the '+' button when the session is full.
                    this.scheduleToggle.setVisibility(View.GONE);
                } else {
                    final Bundle bundle = new Bundle();
                    final String activityOid = ScheduleSchemaColumns.ACTIVITY_OID.getCursorStringValue(cursor);
                    // An empty activity oid leaves the bundle without "entity_oid", so the shared
                    // listener ignores taps on this toggle.
                    if (!TextUtils.isEmpty(activityOid)) {
                        bundle.putString("entity_oid", activityOid);
                    }

                    boolean isScheduled = isScheduled(cursor);
                    this.scheduleToggle.setTag(bundle);
                    this.scheduleToggle.setOnClickListener(scheduleToggleListener);
                    this.scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.selector_list_schedule_add);
                    // The animated flag is false from setItem, so binding snaps to the state
                    // rather than animating it.
                    this.scheduleToggle.setState(isScheduled, animated);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (DEBUG) CCLogger.verbose(TAG, "onClick: " ,"position " + Integer.toString(getAdapterPosition()));
            // An editable appointment opens the add-event screen unless
            // "appointment_detail_refresh" is enabled, in which case it opens the detail screen
            // like any other row; with no listener set, taps do nothing.
            if (editScheduleEnabled && scheduleListClickListener != null &&
                    !ApplicationSettings.isFeatureEnabled("appointment_detail_refresh")) {
                scheduleListClickListener.showAddEventScreen(scheduleOid);
            }else if (scheduleListClickListener != null) {
                scheduleListClickListener.launchSessionDetail(nxUrl, scheduleOid);
            }

        }

        /**
         * Called on every bind by onBindViewHolder, so the holder always uses the adapter's
         * current listener.
         */
        public void setScheduleToggleListener(View.OnClickListener listener) {
            scheduleToggleListener = listener;
        }

        /**
         * Stored only; it takes effect at the next updateAccessoryImage, which setItem calls
         * during binding.
         */
        public void enableScheduleAdd(boolean scheduleAddEnabled) {
            schedAddEnabled = scheduleAddEnabled;
        }
    }
}
