package com.evdador.utils.parse;

import com.google.inject.Singleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class that contains functionality for converting the java Date and time representation to string
 * for server operations.
 * 
 */
@Singleton
public class DateUtil {

    /**
     * The API specified time date format.
     */
    private static final String TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * API specified simple date format.
     */
    private static final String SIMPLE_TIME_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * API specified simple date format.
     */
    private static final String BASIC_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The time format used for displaying time.
     */
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * Contains the minutes of an hour.
     */
    private static final int MINUTES_IN_HOUR = 60;

    /**
     * Contains the numbers of days in a week.
     */
    public static final int DAYS_IN_WEEK = 7;

    /**
     * An offset of one day.
     */
    public static final int SPARE_DAY = 1;

    /**
     * Converts the minutes formatted as integer in hours.
     *
     * @param minutes an integer representing the minutes.
     * @return the hours as integer.
     */
    public int getHoursFromMinutes(final int minutes) {
        // Integer division truncates toward zero, so 135 gives 2 and -90 gives -1.
        return minutes / MINUTES_IN_HOUR;
    }

    /**
     * Calculates the hours and returns the amount of minutes left over after the whole hours.
     *
     * @param minutes the minutes to be used in the calculation.
     * @return the remaining minutes only.
     */
    public int getMinutesOnly(final int minutes) {
        int hours = getHoursFromMinutes(minutes);
        // 135 gives 15. For negative input the remainder keeps the sign, so -90 gives -30.
        return minutes - (hours * MINUTES_IN_HOUR);
    }

    /**
     * Parse an integer hour and minute to a time format, and return the result as a string.
     * @param hours the hours.
     * @param minutes the minutes.
     * @return string representing the time.
     */
    public String parseSimpleTime(final int hours, final int minutes) {
        StringBuilder time = new StringBuilder();
        // Only 0 to 9 are padded, so (7, 5) gives "07:05" and (14, 30) gives "14:30".
        if (hours < 10) {
            time.append("0");
        }
        time.append(hours);
        time.append(":");
        if (minutes < 10) {
            time.append("0");
        }
        time.append(minutes);
        return time.toString();
    }

    /**
     * Parses a time in simple time format, and returns the time as a date.
     * @param time the time to be parsed.
     * @return a date object.
     */
    public Date parseSimpleTime(final String time) {
        // The time is parsed in UTC on the epoch day, so "07:30" gives 27,000,000 ms.
        SimpleDateFormat simpleFormat = new SimpleDateFormat(TIME_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, including on null input, the current time is returned, so a bad string
        // cannot be told apart from now.
        Date date = new Date();
        try {
            date = simpleFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses the date and time included in the supplied string to a standard (API supported)
     * date and time format.
     * 
     * @param time
     *            the string representation of the time and date.
     * @return a Date object representing the time and date.
     */
    public Date parseTimeDateFromString(final String time) {
        // The string is read as UTC with no zone part. A string that does not match the pattern
        // gives the current time.
        SimpleDateFormat simpleFormat = new SimpleDateFormat(TIME_DATE_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        try {
            date = simpleFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Converts the time and date to a string in API specified format.
     * 
     * @param time
     *            the time and date in long format.
     * @return the string representing the time and date.
     */
    public String parseTimeDate(final long time) {
        // The time is formatted in UTC without milliseconds or zone suffix, so 0 gives
        // "1970-01-01T00:00:00".
        SimpleDateFormat simpleFormat = new SimpleDateFormat(TIME_DATE_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleFormat.format(new Date(time));
    }

    /**
     * Converts the time and date to a string in API specified format.
     *
     * @param time the time and date in long format.
     * @return the string representing the time and date.
     */
    public String parseSimpleTimeDate(final long time) {
        // The same as parseTimeDate but with a space instead of 'T', so 0 gives "1970-01-01
        // 00:00:00".
        SimpleDateFormat simpleFormat = new SimpleDateFormat(SIMPLE_TIME_DATE_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleFormat.format(new Date(time));
    }

    /**
     * Converts the time and date to a string in API specified format.
     *
     * @param time the time and date in long format.
     * @return the string representing the time and date.
     */
    public String parseBasicDate(final long time) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(BASIC_DATE_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleFormat.format(new Date(time));
    }

    /**
     * Converts the time and date to a string in API specified format.
     *
     * @param year the year.
     * @param month the month.
     * @param day the day.
     * @return the string representing the time and date.
     */
    public String parseBasicDate(final int year, final int month, final int day) {
        // The month is zero-based (0 is January). The calendar is in UTC like the formatting, so
        // the printed day is the day passed in, whatever the device zone.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.set(year, month, day);
        SimpleDateFormat simpleFormat = new SimpleDateFormat(BASIC_DATE_FORMAT);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleFormat.format(calendar.getTime());
    }
    
    /**
     * Gets the long time from a calendar representing year, month and day.
     * 
     * @param year
     *            the year.
     * @param month
     *            the month.
     * @param day
     *            the day.
     * @return the time in milliseconds.
     */
    public Long getTimeFromCalendar(final int year, final int month, final int day) {
        Calendar calendar = new GregorianCalendar();
        // The month is zero-based. The current time of day and milliseconds are kept, so two calls
        // with the same arguments return different values.
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * To determine whether two calendars represent the same day.
     * 
     * @param currentCalendar
     *            The current calendar.
     * @param sessionCalendar
     *            The stored training session calendar.
     * @return True if they do represent the same day false otherwise.
     */
    public boolean isSameDay(final Calendar currentCalendar, final Calendar sessionCalendar) {
        boolean isSameDay;
        // Each calendar's fields are read in its own time zone. The time of day is not compared.
        isSameDay = (currentCalendar.get(Calendar.YEAR) == sessionCalendar.get(Calendar.YEAR)) ? true : false;
        isSameDay = (isSameDay && currentCalendar.get(Calendar.MONTH) == sessionCalendar.get(Calendar.MONTH)) ? true
                : false;
        isSameDay = (isSameDay && currentCalendar.get(Calendar.DAY_OF_MONTH) == sessionCalendar
                .get(Calendar.DAY_OF_MONTH)) ? true : false;
        return isSameDay;
    }

    /**
     * Generate the start calendar (first day of the week - Monday).
     *
     * @return The calendar first day.
     */
    public Calendar generateStartCalendar(final long currentTime) {
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTimeInMillis(currentTime);
        int startDaySub = startCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so Monday (2) minus the day steps back
        // to Monday: Wednesday (4) gives -2. Sunday goes back 6 days. The time of day is kept.
        startDaySub = (startDaySub == Calendar.SUNDAY) ? -6 : Calendar.MONDAY - startDaySub;
        // move it back to Monday
        startCalendar.add(Calendar.DAY_OF_MONTH, startDaySub);
        return startCalendar;
    }

    /**
     * Generates the start calendar needed for cardio training information retrieval.
     * @return the calendar set to 2 days before the given time.
     */
    public Calendar generateCardioStartCalendar(final long currentTime) {
        // Two calendar days are subtracted in the default zone. The time of day is unchanged.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(currentTime);
        int startDaysSub = -2;
        startCalendar.add(Calendar.DAY_OF_MONTH, startDaysSub);
        return startCalendar;
    }


    /**
     * Generates the start calendar needed for strength training information retrieval.
     * @return the calendar set to 9 days before the given time.
     */
    public Calendar generateStrengthStartCalendar(final long currentTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(currentTime);
        // Nine calendar days are subtracted in the default zone. The time of day is unchanged.
        int startDaysSub = -9;
        startCalendar.add(Calendar.DAY_OF_MONTH, startDaysSub);
        return startCalendar;
    }

    /**
     * Generate the end calendar (last day of the week - Sunday).
     * 
     * @return The calendar last day.
     */
    public Calendar generateEndCalendar(final long currentTime) {
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTimeInMillis(currentTime);
        int endDaySub = endCalendar.get(Calendar.DAY_OF_WEEK);
        // Saturday (7) gives +1 and Monday (2) gives +6; Sunday stays. Adding on DAY_OF_WEEK moves
        // the date by whole days.
        endDaySub = (endDaySub == Calendar.SUNDAY) ? 0 : (DAYS_IN_WEEK - endDaySub + 1);
        endCalendar.add(Calendar.DAY_OF_WEEK, endDaySub);
        return endCalendar;
    }

    /**
     * Gets today as Calendar.
     *
     * @return the calendar representing today.
     */
    public Calendar getTodayCalendar() {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        return calendar;
    }

}
