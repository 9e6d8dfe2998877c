/*
 * Shows and edits the saved schedule rules. The list is loaded from ScheduleDao once in init, and
 * a default rule is added and saved if the list is empty. The same list object is passed to
 * ScheduleAdapter. Each edit changes that shared list in place, saves the whole list again through
 * updateActivityScheduleList, and then notifies the adapter. Time edits leave the screen through a
 * time picker dialog and come back through onTimeSetClick, which updates the start or end time of
 * the rule at the given position.
 */
package com.brasadex.elliscar.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.schedule.Schedule;
import com.brasadex.elliscar.model.schedule.ScheduleDao;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.List;

public class ScheduleFragment extends BaseMainFragment implements ScheduleTimePickerDialogFragment.TimePickerListener {

    private static final String TAG = "ScheduleFragment";
    private static final String END_TIME_TAG = "endTime";
    private static final String START_TIME_TAG = "startTime";


    private ScheduleDao scheduleDao = new ScheduleDao();

    private RecyclerView mRecyclerView;
    private ScheduleAdapter scheduleAdapter;
    private LinearLayoutManager mLayoutManager;
    private Button addRuleButton;

    private List<Schedule> scheduleList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        getContentActivity().setTitleText(getResources().getString(R.string.fragment_activity_schedule_title));
        init(view);
        return view;
    }

    private void init(View view){
        mRecyclerView = view.findViewById(R.id.schedule_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(App.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Loaded only here, so later edits are kept in memory and written back after each change.
        scheduleList = scheduleDao.getActivityScheduleList();
        if (scheduleList.isEmpty()) {
            addDefaultScheduleItem();
        }

        scheduleAdapter = new ScheduleAdapter(scheduleList);
        mRecyclerView.setAdapter(scheduleAdapter);

        initScheduleAdapterListeners();
        initAddRuleListener(view);
    }

    private void initScheduleAdapterListeners() {
        scheduleAdapter.setOnClickListener(new ScheduleAdapter.OnClickListener() {
            @Override
            public void onEnabledClick(int position) {
                Schedule schedule = scheduleList.get(position);
                boolean isEnabled = !schedule.isEnabled();
                schedule.setEnabled(isEnabled);
                scheduleDao.updateActivityScheduleList(scheduleList);
                // A full refresh redraws the check box, and the info dialog appears only when the
                // rule has just been turned on and the fragment is still attached to an activity.
                scheduleAdapter.notifyDataSetChanged();

                if (isEnabled && getActivity() != null) {
                    new InfoAlertDialog(
                            getActivity(), getActivity().getString(R.string.schedule_title),
                            getActivity().getString(R.string.schedule_info));
                }
            }

            @Override
            public void onDayClick(int position, String weekday) {
                Schedule schedule = scheduleList.get(position);
                // Flips the selection for the given weekday key. The adapter reads this state back
                // to set the button's background.
                boolean isWeekdaySelected = !schedule.isWeekDaySelected(weekday);
                schedule.setWeekdaysStatus(weekday, isWeekdaySelected);
                scheduleDao.updateActivityScheduleList(scheduleList);
                scheduleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStartTimeClick(int position) {
                showTimePickerDialog(START_TIME_TAG, position);
            }

            @Override
            public void onEndTimeClick(int position) {
                showTimePickerDialog(END_TIME_TAG, position);
            }

            @Override
            public void onRemoveClick(int position) {
                if (!scheduleList.isEmpty()) {
                    // Removing shifts later rows up. The range change rebinds the rows from this
                    // position on, so their click handlers capture their new positions.
                    scheduleList.remove(position);
                    new ScheduleDao().updateActivityScheduleList(scheduleList);
                    scheduleAdapter.notifyItemRemoved(position);
                    scheduleAdapter.notifyItemRangeChanged(position, scheduleList.size());
                }
            }
        });
    }

    private void initAddRuleListener(View view) {
        addRuleButton = view.findViewById(R.id.schedule_add_new_rule);
        addRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new rule is added at the end with Schedule's default values. The row is
                // inserted and scrolled into view before the list is saved.
                scheduleList.add(new Schedule());
                scheduleAdapter.notifyItemInserted(scheduleList.size() - 1);
                mRecyclerView.smoothScrollToPosition(scheduleList.size() - 1);
                new ScheduleDao().updateActivityScheduleList(scheduleList);
            }
        });
    }


    private void addDefaultScheduleItem() {
        Schedule schedule = new Schedule();
        // The default rule runs from hour 13 to hour 14, with minutes left at Schedule's defaults.
        // It is saved at once, so the next load finds it.
        schedule.setStartHour(13);
        schedule.setEndHour(14);
        scheduleList.add(schedule);
        scheduleDao.updateActivityScheduleList(scheduleList);
    }


    @Override
    public int getTitleId() {
        return R.string.fragment_activity_schedule_title;
    }

    @Override
    public void onTimeSetClick(String timeTag, int position, int hour, int min) {
        Schedule schedule = scheduleList.get(position);
        // The tag picks whether start or end time is changed. Any other tag changes nothing, but
        // the list is still saved and refreshed.
        switch (timeTag) {
            case START_TIME_TAG:
                schedule.setStartHour(hour);
                schedule.setStartMinute(min);
                break;
            case END_TIME_TAG:
                schedule.setEndHour(hour);
                schedule.setEndMinute(min);
                break;
        }
        scheduleDao.updateActivityScheduleList(scheduleList);
        scheduleAdapter.notifyDataSetChanged();
    }

    private void showTimePickerDialog(String tag, int position) {
        ScheduleTimePickerDialogFragment newFragment = new ScheduleTimePickerDialogFragment();
        newFragment.setTimePickerListener(this, position);
        // The tag names the dialog as either a start or an end time edit. The platform fragment
        // manager of the hosting activity is used, so the fragment must be attached when this
        // runs.
        newFragment.show(getActivity().getFragmentManager(), tag);
    }

}
