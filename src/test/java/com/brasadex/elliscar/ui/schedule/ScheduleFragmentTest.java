package com.brasadex.elliscar.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.schedule.ScheduleDao;
import com.brasadex.elliscar.ui.main.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The activity schedule as the settings open it: a first rule from 13:00 to 14:00, then rules the user
 * adds and removes, each change stored at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    @Test
    public void startsWithADefaultRuleAndStoresAddedAndRemovedRules() {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                        .putExtra(ContentActivity.CONTENT_TYPE_KEY, ScheduleFragment.class.getCanonicalName()))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.schedule_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals("13:00", ((Button) list.getChildAt(0).findViewById(R.id.startTime)).getText().toString());
        assertEquals("14:00", ((Button) list.getChildAt(0).findViewById(R.id.endTime)).getText().toString());
        assertEquals(1, new ScheduleDao().getActivityScheduleList().size());

        activity.findViewById(R.id.schedule_add_new_rule).performClick();
        assertEquals(2, new ScheduleDao().getActivityScheduleList().size());

        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.closeButton).performClick();
        assertEquals(1, new ScheduleDao().getActivityScheduleList().size());
    }
}
