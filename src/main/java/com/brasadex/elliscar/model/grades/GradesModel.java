/*
 * Turns a JSON array into Grades objects, gives each a parsed Date, and returns them sorted newest
 * first. Dates must be set before sorting because the comparator reads formattedDate.
 */
package com.brasadex.elliscar.model.grades;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.utils.NumericalUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GradesModel {
    private static final String GRADE_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public List<Grades> parseGrades(String json) {
        LogUtils.LOGD("GradesModel", "parseGrades: " + json);
        final Type type = new TypeToken<List<Grades>>() {
        }.getType();
        List<Grades> list = new Gson().fromJson(json, type);
        initDates(list);
        Collections.sort(list, new GradesComparator());
        return list;
    }

    private void initDates(List<Grades> grades) {
        final SimpleDateFormat format = new SimpleDateFormat(GRADE_DATE_PATTERN, Locale.getDefault());
        for (Grades g : grades)
            g.setFormattedDate(getDate(format, g));
    }

    private Date getDate(DateFormat format, Grades grades) {
        // The Z letter in SimpleDateFormat accepts offsets such as +0000 but not a literal Z, so a
        // trailing Z is rewritten, e.g. ...00.000Z becomes ...00.000+0000.
        final String date = grades.getDate().replaceAll("Z$", "+0000");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // An unparsable date is reported to Crashlytics and replaced by the current time, so
            // that record sorts as the newest.
            return new Date();
        }
    }

    private class GradesComparator implements Comparator<Grades> {
        @Override
        public int compare(Grades o1, Grades o2) {
            // The arguments are swapped so that larger timestamps come first, giving descending
            // order.
            return NumericalUtils.compareLongValues(o2.getFormattedDate().getTime(), o1.getFormattedDate().getTime());
        }
    }
}
