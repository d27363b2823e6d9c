/*
 * Converts the UTC "yyyy-MM-dd HH:mm:ss" strings in event, activity and message data into display
 * text, and measures the device-to-server clock offset. getTimeDelta returns device minus server
 * milliseconds. getHumanReadableTimeFromEvent adds the delta held by DataContext to an event time
 * before comparing it with the device clock. Each parser returns its input unchanged when parsing
 * fails, or 0 for the delta.
 */
package com.beldarix.progress.utils;

import com.beldarix.progress.data.DataContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * This format and messagesFormat have no time zone set, so they use the device default zone
     * and show UTC times in local time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    private static SimpleDateFormat messagesFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");

    private static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // date-time strings are parsed and formatted in UTC
    static {
        yyyyMMddFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // parses date as in event info
    public static CharSequence getHumanReadableTimeFromEvent(String eventDate) {
        CharSequence humanReadableDate = eventDate;
        try {
            Date eventAsDate = yyyyMMddFormat.parse(eventDate);
            long timeDelta = DataContext.getInstance().getTimeDelta();
            // Shifts server time onto the device clock: if the device runs two minutes ahead, the
            // delta is +120000 ms and an event stamped 10:00:00 server time is treated as
            // 10:02:00.
            long adjustedDate = eventAsDate.getTime() + timeDelta;

            eventAsDate = new Date(adjustedDate);
            Date currentDate = new Date();

            // an event time later than 'now' is shown as 'now'
            if (currentDate.before(eventAsDate)) {
                eventAsDate = currentDate;
            }

            // using relative date to show it as "30 minutes ago", "10 hours ago", etc.
            humanReadableDate = android.text.format.DateUtils.getRelativeTimeSpanString(eventAsDate.getTime(),
                    currentDate.getTime(),
                    android.text.format.DateUtils.SECOND_IN_MILLIS);
        } catch (ParseException e) {
        }

        return humanReadableDate;
    }

    public static CharSequence getHumanReadableDate(String date) {
        try {
            Date activityDate = yyyyMMddFormat.parse(date);
            String formattedDate = dateFormat.format(activityDate);
            // Lowercases the month abbreviation from "dd MMM yyyy", so for example "Mar" becomes
            // "mar".
            formattedDate = formattedDate.toLowerCase();

            return formattedDate;
        } catch (ParseException e) {
            return date;
        }
    }

    public static CharSequence getMessageDate(String date) {
        try {
            Date messageDate = yyyyMMddFormat.parse(date);
            String formattedDate = messagesFormat.format(messageDate);
            formattedDate = formattedDate.toLowerCase();
            return formattedDate;
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getCurrentDate() {
        Date now = new Date();
        // Formats in UTC so the result matches the server's strings and can be parsed back by the
        // methods above.
        return yyyyMMddFormat.format(now);
    }

    public static long getTimeDelta(String serverDateTime) {
        try {
            Date serverDate = yyyyMMddFormat.parse(serverDateTime);
            Date mobileDate = new Date();
            // This is positive when the device clock is ahead of the server.
            return mobileDate.getTime() - serverDate.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
