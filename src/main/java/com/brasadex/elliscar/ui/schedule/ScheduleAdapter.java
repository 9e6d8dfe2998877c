/*
 * Binds a list of Schedule rules to RecyclerView rows. Each row shows an enabled check box, start
 * and end time buttons, seven weekday buttons, a remove button and an info icon. The adapter reads
 * Schedule state only for display. Every user action is passed to the registered OnClickListener
 * as the row position, plus a weekday key for day clicks, and the listener is expected to change
 * the shared list and notify the adapter. The listener must be set before any row is clicked,
 * since each click calls it without a null check.
 */
package com.brasadex.elliscar.ui.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.schedule.Schedule;

import java.util.List;
import java.util.Locale;

class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder>{

    private static final String TAG = "ScheduleAdapter";
    /**
     * The list instance is held directly, so changes made to it by the owner show up once the
     * adapter is notified.
     */
    private List<Schedule> scheduleList;
    private OnClickListener onClickListener;

    ScheduleAdapter(List<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @NonNull
    @Override
    public ScheduleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.fragment_schedule_list_item, parent, false);
        return new ScheduleAdapter.ViewHolder(v);
    }

    /**
     * Every bind sets fresh listeners that capture this position. A row whose position has shifted
     * therefore reports its new position only after it is rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull final ScheduleAdapter.ViewHolder holder, final int position) {
        initIsEnabledSwitcher(holder, position);
        initTimeSelectionListener(holder, position);
        initWeekdaysListeners(holder, position);
        initRemoveButtonListener(holder, position);
        initStartAndEndTime(holder, position);
        initInfoButtonListener(holder);
    }

    private void initIsEnabledSwitcher(@NonNull final ScheduleAdapter.ViewHolder holder, final int position) {
        holder.isEnabledView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onEnabledClick(position);
            }
        });

        // The check box image is set from the current state on every bind, because recycled rows
        // keep the previous row's image.
        boolean isEnabled = scheduleList.get(position).isEnabled();
        holder.isEnabledView.setImageResource(getCheckBoxImage(isEnabled));
    }

    private void initTimeSelectionListener(@NonNull ViewHolder holder, final int position) {
        holder.startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onStartTimeClick(position);
            }
        });

        holder.endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onEndTimeClick(position);
            }
        });
    }

    /**
     * Button i reads weekdays[i + 1], so the array must hold at least eight entries. For example,
     * the Sunday button at i = 0 uses weekdays[1].
     */
    private void initWeekdaysListeners(@NonNull final ScheduleAdapter.ViewHolder holder, final int position) {
        final Schedule schedule = scheduleList.get(position);
        // Weekday keys are indexed from 1 (Sunday) to 7 (Saturday)
        final String[] weekdays = schedule.getWeekdays();

        for (int i = 0; i < holder.daysButtons.length; i ++) {
            final Button daysButton = holder.daysButtons[i];
            daysButton.setBackgroundResource(getDayOfWeekImage(schedule.isWeekDaySelected(weekdays[i+1])));
            daysButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isWeekDaySelected;
                    // The clicked view's id picks the weekday key. After the listener runs, the
                    // Schedule is read again, so the button shows whatever selection state the
                    // listener left in the shared Schedule. Ids other than the seven day buttons
                    // are ignored.
                    switch (v.getId()) {
                        case R.id.su:
                            onClickListener.onDayClick(position, weekdays[1]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[1]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.mo:
                            onClickListener.onDayClick(position, weekdays[2]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[2]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.tu:
                            onClickListener.onDayClick(position, weekdays[3]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[3]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.we:
                            onClickListener.onDayClick(position, weekdays[4]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[4]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.th:
                            onClickListener.onDayClick(position, weekdays[5]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[5]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.fr:
                            onClickListener.onDayClick(position, weekdays[6]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[6]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        case R.id.sa:
                            onClickListener.onDayClick(position, weekdays[7]);
                            isWeekDaySelected = schedule.isWeekDaySelected(weekdays[7]);
                            daysButton.setBackgroundResource(getDayOfWeekImage(isWeekDaySelected));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void initRemoveButtonListener(@NonNull ViewHolder holder, final int position) {
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onRemoveClick(position);
            }
        });
    }

    private void initInfoButtonListener(@NonNull final ScheduleAdapter.ViewHolder holder) {
        // The context is taken from the row view, and the info icon is tinted on each bind before
        // its click handler is set.
        final Context context = holder.infoButton.getContext();
        int color = ContextCompat.getColor(context, R.color.settings_info_icon);
        holder.infoButton.setColorFilter(color);
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = context.getString(R.string.schedule_title);
                final String description = context.getString(R.string.schedule_info);
                // Builds an InfoAlertDialog from the schedule title and info strings. The click
                // does not change the list or the listener.
                new InfoAlertDialog(context, title, description);
            }
        });
    }

    /**
     * Times show as zero-padded hour and minute. For example, hour 9 and minute 5 display as
     * 09:05.
     */
    private void initStartAndEndTime(@NonNull ScheduleAdapter.ViewHolder holder, int position) {
        Schedule schedule = scheduleList.get(position);
        String startHour = padWithZero(schedule.getStartHour());
        String startMinute = padWithZero(schedule.getStartMinute());
        holder.startTimeButton.setText(String.format("%s:%s", startHour, startMinute));

        String endHour = padWithZero(schedule.getEndHour());
        String endMinute = padWithZero(schedule.getEndMinute());
        holder.endTimeButton.setText(String.format("%s:%s", endHour, endMinute));
    }

    private String padWithZero(int value) {
        // The fixed English locale keeps the digits ASCII, so the time text does not follow the
        // device's number format.
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    /**
     * Looks up all row views once per created holder, so binding only sets their state.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView isEnabledView;

        Button startTimeButton;
        Button endTimeButton;

        LinearLayout weekDaysLayout;
        RelativeLayout timePickLayout;

        ImageView removeButton;
        ImageView infoButton;

        Button sundayButton;
        Button mondayButton;
        Button tuesdayButton;
        Button wednesdayButton;
        Button thursdayButton;
        Button fridayButton;
        Button saturdayButton;

        Button[] daysButtons;

        ViewHolder(View v) {
            super(v);
            isEnabledView = v.findViewById(R.id.schedule_is_enabled_check_box);

            startTimeButton = v.findViewById(R.id.startTime);
            endTimeButton = v.findViewById(R.id.endTime);

            weekDaysLayout = v.findViewById(R.id.days_of_week);
            timePickLayout = v.findViewById(R.id.time_pick);

            removeButton = v.findViewById(R.id.closeButton);
            sundayButton = v.findViewById(R.id.su);
            mondayButton = v.findViewById(R.id.mo);
            tuesdayButton = v.findViewById(R.id.tu);
            wednesdayButton = v.findViewById(R.id.we);
            thursdayButton = v.findViewById(R.id.th);
            fridayButton = v.findViewById(R.id.fr);
            saturdayButton = v.findViewById(R.id.sa);

            infoButton = v.findViewById(R.id.settings_schedule_info_icon);

            // The array order, Sunday to Saturday, matches weekday keys 1 to 7 as used by
            // initWeekdaysListeners.
            daysButtons = new Button[]{sundayButton, mondayButton, tuesdayButton,
                    wednesdayButton, thursdayButton, fridayButton, saturdayButton};
        }
    }


    private int getCheckBoxImage(boolean isEnabled) {
        return isEnabled ? R.drawable.ic_check_box_on : R.drawable.ic_check_box_off;
    }

    private int getDayOfWeekImage(boolean isWeekDaySelected) {
       // Black marks a selected day and transparent marks an unselected one.
       return  isWeekDaySelected ? R.drawable.round_button_black : R.drawable.round_button_transparent;
    }

    /**
     * Callbacks carry the adapter position at bind time. onDayClick also passes one of the
     * Schedule's weekday key strings.
     */
    public interface OnClickListener {
        void onEnabledClick(int position);
        void onDayClick(int position, String day);
        void onStartTimeClick(int position);
        void onEndTimeClick(int position);
        void onRemoveClick(int position);
    }
}
