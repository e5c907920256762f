/*
 * Shows a list of alarms as expandable rows, plus one blank row after them, and turns each edit in
 * a row into a call on the ItemListener. Each edit passes the row position and an AlarmDBItem
 * built by Utilities.alarmToDb. The alarms list, the expanded position iExpand and the delete lock
 * isCommitting are shared by all bound holders. Their lambdas read the holder's current adapter
 * position when they fire, not the position they were bound at. After a delete, the owner must
 * call resetCommitting before another delete is accepted.
 */
package com.melmetor.cbnradio.views.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmDBItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the OnCheckedChangeListener for the seven day checkboxes of every row, so one
 * onCheckedChanged serves them all.
 */
class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CBNKeys, CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private ItemListener myListener;

    /**
     * The list is held by reference, not copied: delete removes from it and edits change its Alarm
     * objects in place.
     */
    private List<Alarm> alarms;

    /**
     * View types from getItemViewType: ALARMS for a real alarm row, BLANK for the single extra row
     * at the end.
     */
    private static final int ALARMS = 1;
    private static final int BLANK = 2;

    /**
     * Only the dialog opened from the time text is kept here, so that delete can dismiss it if it
     * is showing.
     */
    private TimePickerDialog mTimePicker;

    /**
     * Position of the one expanded row, or -1 when none is expanded; only this row shows its
     * expand content and accepts time edits.
     */
    private int iExpand = -1;

    /**
     * Set when a delete starts and cleared only by resetCommitting, so a second tap cannot remove
     * another row before the owner has handled the first.
     */
    private boolean isCommitting = false;


    AlarmAdapter(Context context, ItemListener listener, List<Alarm> alarms) {
        this.context = context;
        myListener = listener;
        this.alarms = alarms;
    }

    /**
     * Lets the owner accept deletes again once it has finished with onItemDeleteClick.
     */
    void resetCommitting() {
        isCommitting = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ALARMS gets the blank layout, which has no views to bind.
        if (viewType == ALARMS) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false));
        } else
            return new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blank, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Blank rows are inflated but get no binding.
        if (holder.getItemViewType() == ALARMS) {
            final ViewHolder itemHolder = (ViewHolder) holder;
            final Alarm alarm = alarms.get(position);
            // The calendar keeps today's date and the current seconds and only takes the alarm's
            // hour and minute. An alarm at 07:00 seen at 09:30 is therefore earlier than now and
            // reads "Tomorrow".
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            c.set(Calendar.MINUTE, alarm.getMinute());

            String today = c.getTimeInMillis() > System.currentTimeMillis() ? "Today" : "Tomorrow";


            // An expanded row shows its expand content and hides its footer; every other row does
            // the reverse.
            itemHolder.llExpandContent.setVisibility(iExpand == position ? View.VISIBLE : View.GONE);
            itemHolder.trFooter.setVisibility(iExpand == position ? View.GONE : View.VISIBLE);

            itemHolder.tvTime.setTextColor(ContextCompat.getColor(context, alarm.isAlarmOn() ? R.color.bright_blue_new : R.color.alarm_disabled_text));
            itemHolder.tvAmPm.setTextColor(ContextCompat.getColor(context, !alarm.isAlarmOn() ? R.color.alarm_disabled_text : R.color.bright_blue_new));
            // A repeating alarm lists its days; a one-off alarm shows the Today/Tomorrow label.
            itemHolder.tvDays.setText(alarm.isRepeatOn() ? alarm.getDays() : today);


             if (iExpand == position) {
                 itemHolder.llContent.setActivated(true);
             } else {
                 itemHolder.llContent.setActivated(false);
             }

            // A recycled holder still carries the listeners of the alarm it showed before; they are
            // dropped so filling the row saves nothing, and set again below.
            itemHolder.swAlarmOn.setOnCheckedChangeListener(null);
            itemHolder.swAlarmOn.setChecked(alarm.isAlarmOn());
            // Converts the stored 0–23 hour to a 12-hour clock: 13 becomes 1 PM, 0 becomes 12 AM,
            // 12 stays 12 PM, 9 stays 9 AM.
            int hour = alarm.getHour();
            final int minute = alarm.getMinute();
            String amPm;
            if (hour > 12) {
                hour = hour - 12;
                amPm = "PM";
            } else if (hour == 0) {
                hour = hour + 12;
                amPm = "AM";
            } else if (hour == 12) {
                amPm = "PM";
            } else {
                amPm = "AM";
            }
            // Pads a single-digit minute, so 7 hours and 5 minutes reads "7:05".
            String sMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
            String sTime = hour + ":" + sMinute;
            itemHolder.tvTime.setText(sTime);
            itemHolder.tvAmPm.setText(amPm);

            itemHolder.swRepeat.setOnCheckedChangeListener(null);
            itemHolder.swRepeat.setChecked(alarm.isRepeatOn());

            itemHolder.cbSunday.setOnCheckedChangeListener(null);
            itemHolder.cbMonday.setOnCheckedChangeListener(null);
            itemHolder.cbTuesday.setOnCheckedChangeListener(null);
            itemHolder.cbWednesday.setOnCheckedChangeListener(null);
            itemHolder.cbThursday.setOnCheckedChangeListener(null);
            itemHolder.cbFriday.setOnCheckedChangeListener(null);
            itemHolder.cbSaturday.setOnCheckedChangeListener(null);
            // A day is ticked only when the alarm's selected days contain its Calendar constant; a
            // null list leaves all seven unticked.
            itemHolder.cbSunday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.SUNDAY));
            itemHolder.cbMonday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.MONDAY));
            itemHolder.cbTuesday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.TUESDAY));
            itemHolder.cbWednesday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.WEDNESDAY));
            itemHolder.cbThursday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.THURSDAY));
            itemHolder.cbFriday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.FRIDAY));
            itemHolder.cbSaturday.setChecked(alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(Calendar.SATURDAY));


            // The day boxes can be changed only while repeat is on.
            itemHolder.cbSunday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbMonday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbTuesday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbWednesday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbThursday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbFriday.setEnabled(alarm.isRepeatOn());
            itemHolder.cbSaturday.setEnabled(alarm.isRepeatOn());

            // Attached only after all seven boxes have their state, so binding itself never runs
            // onCheckedChanged.
            itemHolder.cbSunday.setOnCheckedChangeListener(this);
            itemHolder.cbMonday.setOnCheckedChangeListener(this);
            itemHolder.cbTuesday.setOnCheckedChangeListener(this);
            itemHolder.cbWednesday.setOnCheckedChangeListener(this);
            itemHolder.cbThursday.setOnCheckedChangeListener(this);
            itemHolder.cbFriday.setOnCheckedChangeListener(this);
            itemHolder.cbSaturday.setOnCheckedChangeListener(this);

            itemHolder.tvStation.setText(alarm.getStation().getStationName());
            // Sends the current adapter position, and skips the call when the holder is no longer
            // in the adapter.
            itemHolder.tvStation.setOnClickListener(v -> {
                if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    myListener.selectStation(itemHolder.getAdapterPosition());
            });

            // Toggles this row. Tapping the expanded row collapses it. Tapping another row moves
            // iExpand there and rebinds both the old and the new row so their layouts swap.
            itemHolder.llContent.setOnClickListener(v -> {
                myListener.onItemClick();
                if (iExpand == itemHolder.getAdapterPosition()) {
                    iExpand = -1;
                    notifyItemChanged(itemHolder.getAdapterPosition());
                } else {
                    final int tmp = iExpand;
                    iExpand = itemHolder.getAdapterPosition();
                    notifyItemChanged(tmp);
                    notifyItemChanged(itemHolder.getAdapterPosition());
                }
            });

            // Writes the repeat flag to the alarm at iExpand, not to this holder's position, and
            // only when a row is expanded and iExpand is within range.
            itemHolder.swRepeat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    if(iExpand < getItemCount() && iExpand != -1){
                        Alarm alarm1 = alarms.get(iExpand);
                        alarm1.setRepeatOn(isChecked);
                        myListener.onAlarmChange(iExpand, Utilities.alarmToDb(alarm1));
                    }
                }
            });

            // Saves the on/off state on the alarm at the holder's current position.
            itemHolder.swAlarmOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    Alarm alarm1 = alarms.get(itemHolder.getAdapterPosition());
                    alarm1.setAlarmOn(isChecked);
                    myListener.onAlarmChange(itemHolder.getAdapterPosition(), Utilities.alarmToDb(alarm1));
                }
            });

            // A time dialog still open for this list is closed first, so it cannot write to a row
            // that is being removed.
            itemHolder.tvDelete.setOnClickListener(v -> {
                if (mTimePicker != null && mTimePicker.isShowing()) {
                    mTimePicker.dismiss();
                }
                if(!isCommitting){
                    if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The holder loses its adapter position once the removal is notified
                        int iPos = itemHolder.getAdapterPosition();
                        isCommitting = true;
                        iExpand = -1;
                        // The DB item is built before the removal, because the alarm is no longer
                        // reachable by iPos afterwards.
                        AlarmDBItem alarm1 = Utilities.alarmToDb(alarms.get(iPos));
                        alarms.remove(iPos);
                        notifyItemRemoved(iPos);
                        // Rebinds the rows that moved up, so their positions and expanded state
                        // are refreshed.
                        notifyItemRangeChanged(iPos, alarms.size());
                        // The listener receives the removed item and the index it had before
                        // removal.
                        myListener.onItemDeleteClick(alarm1, iPos);
                    }
                }
            });

            // Opens only on the expanded row, in 12-hour mode, starting at the alarm's current
            // time.
            itemHolder.tvTime.setOnClickListener(v -> {
                if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (itemHolder.getAdapterPosition() == iExpand){
                        int hour1 = alarms.get(itemHolder.getAdapterPosition()).getHour();
                        int minute1 = alarms.get(itemHolder.getAdapterPosition()).getMinute();
                        mTimePicker = new TimePickerDialog(context, R.style.TimePickerDialogTheme, (timePicker, selectedHour, selectedMinute) -> {
                            // Reads the position when the user confirms, not when the dialog
                            // opened. Choosing a time here also switches the alarm on.
                            Alarm alarm1 = alarms.get(itemHolder.getAdapterPosition());
                            alarm1.setHour(selectedHour);
                            alarm1.setMinute(selectedMinute);
                            alarm1.setAlarmOn(true);
                            myListener.onAlarmChange(itemHolder.getAdapterPosition(), Utilities.alarmToDb(alarm1));
                        }, hour1, minute1, false);
                        mTimePicker.show();
                    }
                }
            });

            // Same picker as the time text, but held only locally, and choosing a time leaves the
            // alarm's on/off state as it is.
            itemHolder.tvAmPm.setOnClickListener(v -> {
                if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    if(itemHolder.getAdapterPosition() == iExpand){
                        int hour1 = alarms.get(itemHolder.getAdapterPosition()).getHour();
                        int minute1 = alarms.get(itemHolder.getAdapterPosition()).getMinute();

                        TimePickerDialog mTimePicker1;
                        mTimePicker1 = new TimePickerDialog(context, R.style.TimePickerDialogTheme, (timePicker, selectedHour, selectedMinute) -> {
                            Alarm alarm1 = alarms.get(itemHolder.getAdapterPosition());
                            alarm1.setHour(selectedHour);
                            alarm1.setMinute(selectedMinute);
                            myListener.onAlarmChange(itemHolder.getAdapterPosition(), Utilities.alarmToDb(alarm1));
                        }, hour1, minute1, false);
                        mTimePicker1.show();
                    }
                }
            });


            // Makes the time and AM/PM texts tappable and focusable only on the expanded row,
            // matching the checks in their click handlers.
            itemHolder.tvTime.setClickable(iExpand == position);
            itemHolder.tvAmPm.setClickable(iExpand == position);
            itemHolder.tvTime.setFocusable(iExpand == position);
            itemHolder.tvAmPm.setFocusable(iExpand == position);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of alarms, to make room for the trailing blank row.
        return alarms.size() + 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // With no row expanded there is no alarm to update.
        if (iExpand == -1)
            return;
        // The expanded alarm's days are copied into a set, so repeated days collapse and the model
        // list is replaced, not edited.
        Set<Integer> selectedDays = new HashSet<>();
        if (iExpand < getItemCount() && alarms.get(iExpand).getSelectedDays() != null) {
            selectedDays = new HashSet<>(alarms.get(iExpand).getSelectedDays());
        }
        // Adds or removes the Calendar day that matches the box's view id; a box with another id
        // leaves the set unchanged.
        if (compoundButton.getId() == R.id.cb_sunday) {
            if (b)
                selectedDays.add(Calendar.SUNDAY);
            else
                selectedDays.remove(Calendar.SUNDAY);
        } else if (compoundButton.getId() == R.id.cb_monday) {
            if (b)
                selectedDays.add(Calendar.MONDAY);
            else
                selectedDays.remove(Calendar.MONDAY);
        } else if (compoundButton.getId() == R.id.cb_tuesday) {
            if (b)
                selectedDays.add(Calendar.TUESDAY);
            else
                selectedDays.remove(Calendar.TUESDAY);
        } else if (compoundButton.getId() == R.id.cb_wednesday) {
            if (b)
                selectedDays.add(Calendar.WEDNESDAY);
            else
                selectedDays.remove(Calendar.WEDNESDAY);
        } else if (compoundButton.getId() == R.id.cb_thursday) {
            if (b)
                selectedDays.add(Calendar.THURSDAY);
            else
                selectedDays.remove(Calendar.THURSDAY);
        } else if (compoundButton.getId() == R.id.cb_friday) {
            if (b)
                selectedDays.add(Calendar.FRIDAY);
            else
                selectedDays.remove(Calendar.FRIDAY);
        } else if (compoundButton.getId() == R.id.cb_saturday) {
            if (b)
                selectedDays.add(Calendar.SATURDAY);
            else
                selectedDays.remove(Calendar.SATURDAY);
        }
        if(iExpand < getItemCount()) {
            Alarm alarm = alarms.get(iExpand);
            // Clearing the last day turns repeat off and resets the set to all seven days. For
            // example, unticking Monday when only Monday was selected leaves repeat off with every
            // day stored.
            if (selectedDays.size() == 0) {
                alarm.setRepeatOn(false);
                selectedDays.add(Calendar.SUNDAY);
                selectedDays.add(Calendar.MONDAY);
                selectedDays.add(Calendar.TUESDAY);
                selectedDays.add(Calendar.WEDNESDAY);
                selectedDays.add(Calendar.THURSDAY);
                selectedDays.add(Calendar.FRIDAY);
                selectedDays.add(Calendar.SATURDAY);
            }
            // Stores the set as a new list, so the order of days follows the HashSet and not the
            // order they were ticked.
            alarm.setSelectedDays(new ArrayList<>(selectedDays));
            myListener.onAlarmChange(iExpand, Utilities.alarmToDb(alarm));
        }
        Log.d("selected", selectedDays.toString());
    }

    @Override
    public int getItemViewType(int position) {
        // With three alarms, positions 0–2 are alarm rows and position 3 is the blank row.
        if (position < alarms.size()) {
            return ALARMS;
        } else {
            return BLANK;
        }
    }

    /**
     * Marks the first row as expanded; it does not notify the adapter, so the change shows only on
     * the next rebind.
     */
    void resetExpandedPos() {
        iExpand = 0;
    }

    int getExpandedPos() {
        return iExpand;
    }

    /**
     * An inner class, so it can use the adapter's context to load the day-box font.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTime;
        private final SwitchCompat swAlarmOn, swRepeat;
        private final TextView tvAmPm, tvStation;
        private final CheckBox cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday;
        private final TextView tvDays, tvDelete;
        private final LinearLayout llContent;
        private final LinearLayout llExpandContent;
        private final TableRow trFooter;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            swAlarmOn = itemView.findViewById(R.id.switch_alarm_turn_on);
            swRepeat = itemView.findViewById(R.id.switch_repeat);
            tvAmPm = itemView.findViewById(R.id.tv_am_pm);
            tvStation = itemView.findViewById(R.id.tv_station);
            cbSunday = itemView.findViewById(R.id.cb_sunday);
            cbMonday = itemView.findViewById(R.id.cb_monday);
            cbTuesday = itemView.findViewById(R.id.cb_tuesday);
            cbWednesday = itemView.findViewById(R.id.cb_wednesday);
            cbThursday = itemView.findViewById(R.id.cb_thursday);
            cbFriday = itemView.findViewById(R.id.cb_friday);
            cbSaturday = itemView.findViewById(R.id.cb_saturday);
            tvDays = itemView.findViewById(R.id.tv_days_short);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            llContent = itemView.findViewById(R.id.ll_content);
            llExpandContent = itemView.findViewById(R.id.ll_expand_content);
            trFooter = itemView.findViewById(R.id.tr_footer);

            // Loads the same font once for each of the seven day boxes, each time a holder is
            // created.
            cbSunday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbMonday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbTuesday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbWednesday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbThursday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbFriday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
            cbSaturday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        }
    }

    private class BlankViewHolder extends RecyclerView.ViewHolder {

        private BlankViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Replaces the receiver of all ItemListener calls; it is read when a handler fires, so already
     * bound rows use the new one.
     */
    public void setListener(ItemListener listener) {
        myListener = listener;
    }

    /**
     * Interface for my events that we want to notify our adapter's
     * receiver about.
     */
    public interface ItemListener {
        /**
         * Called after each edit of a row's time, on state, repeat or days, with the row's
         * position and its DB form.
         */
        void onAlarmChange(int iPos, AlarmDBItem alarm);

        /**
         * Called after the row has already been removed from the list and the adapter notified.
         */
        void onItemDeleteClick(AlarmDBItem alarm, int iPos);

        /**
         * Called before the tapped row's expanded state is toggled.
         */
        void onItemClick();

        /**
         * Receives the position of the row whose station text was tapped.
         */
        void selectStation(int iPos);
    }

}
