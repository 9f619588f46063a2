package com.lorvavik.prepare.release.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picking for the publish settings: a date dialog, then a time dialog, handing the
 * chosen moment on in epoch milliseconds.
 */
public class TimeSelectUtils {

    /** The furthest a deadline may lie ahead of now: 30 days. */
    private static final long LONGEST_TIME = 30L * 24 * 60 * 60 * 1000;

    public interface OnTimeSelectListener {
        void selectTime(long time);
    }

    /**
     * Opens the date dialog at initTime (0 = now); on its OK the time dialog follows, and on that
     * one's OK the listener receives the chosen date and time.
     */
    public static void showDatePickerDlg(final Context context, long initTime, final OnTimeSelectListener listener) {
        final Calendar calendar = Calendar.getInstance();
        if (initTime > 0) {
            calendar.setTimeInMillis(initTime);
        }
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(context, (timeView, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.selectTime(calendar.getTimeInMillis());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Epoch milliseconds, as text, shown as "yyyy-MM-dd HH:mm". */
    public static String getStrTime(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time)));
    }

    public static long getLongestTime() {
        return LONGEST_TIME;
    }
}
