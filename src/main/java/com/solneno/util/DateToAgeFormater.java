package com.solneno.util;

import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * Formats the time since a given date as a single count with a localized unit label, such as "3
 * hours".
 */
public class DateToAgeFormater {

    private static final String LABEL_SECONDS = "com.solneno.util.DateToAgeFormater.lblSeconds";
    private static final String LABEL_MINUTES = "com.solneno.util.DateToAgeFormater.lblMinutes";
    private static final String LABEL_HOURS = "com.solneno.util.DateToAgeFormater.lblHours";
    private static final String LABEL_DAYS = "com.solneno.util.DateToAgeFormater.lblDays";
    private static final String LABEL_MONTHS = "com.solneno.util.DateToAgeFormater.lblMonths";
    private static final String LABEL_YEARS = "com.solneno.util.DateToAgeFormater.lblYears";

    private Date _dateToCalculateAge = null;
    private long _currTmeMillis = 0;

    /**
     * Constructor for {@link DateToAgeFormater}
     *
     */
    public DateToAgeFormater(Date d) {
        super();
        _dateToCalculateAge = d;
        // The current time is taken once at construction, so the age does not grow if the object
        // is kept around.
        Date currTime = new Date();
        _currTmeMillis = currTime.getTime();
    }

    /**
     * returns the calculated AGE for display. by rounding the Age value to highest possible
     * Calculates age by using following factors Second Minute Hour Day Month Year
     */
    public String getAgeToDisplay() {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String result = null;

        // Every unit is computed from the milliseconds and rounded up, so 61 seconds shows as 2
        // minutes, and 23.5 hours shows as 24 hours.
        long ageInMillis = getAgeInMilliSeconds();
        long ageInSeconds = convertAgeFromMilliSecsToSeconds(ageInMillis);

        //calculate ageInMinutes by giving choice to using ageInSeconds as seconds
        long ageInMinutes = 0;
        // Each step runs only while no result is set; the first unit whose threshold is not
        // reached wins.
        if (ageInSeconds >= 60) {
            ageInMinutes = convertAgeFromMilliSecsToMinutes(ageInMillis);
        } else {
            // A negative age, for a date in the future, lands here as a non-positive count of
            // seconds.
            result = ageInSeconds + " " + rb.getString(LABEL_SECONDS);
        }

        //calculate ageInHours by giving choice to using ageInMinutes as Minutes
        long ageInHours = 0;
        if (ObjectUtil.isEmpty(result)) {
            if (ageInMinutes >= 60) {
                ageInHours = convertAgeFromMilliSecsToHours(ageInMillis);
            } else {
                result = ageInMinutes + " " + rb.getString(LABEL_MINUTES);
            }
        }

        //calculate ageInDays by giving choice to using ageInHours as Hours
        long ageInDays = 0;
        if (ObjectUtil.isEmpty(result)) {
            if (ageInHours >= 24) {
                ageInDays = convertAgeFromMilliSecsToDays(ageInMillis);
            } else {
                result = ageInHours + " " + rb.getString(LABEL_HOURS);
            }
        }

        //calculate ageInMonths by giving choice to using ageInDays as Days
        long ageInMonths = 0;
        if (ObjectUtil.isEmpty(result)) {
            // A month is 30 days here, so 30 to 359 days shows as months.
            if (ageInDays >= 30) {
                ageInMonths = convertAgeFromMilliSecsToMonths(ageInMillis);
            } else {
                result = ageInDays + " " + rb.getString(LABEL_DAYS);
            }
        }

        //calculate ageInYears by giving choice to using ageInMonths as Months
        long ageInYesrs = 0;
        if (ObjectUtil.isEmpty(result)) {
            // Twelve 30-day months are 360 days, so ages from 360 to 365 days round up to 1 year.
            if (ageInMonths >= 12) {
                ageInYesrs = convertAgeFromMilliSecsToYears(ageInMillis);
                result = ageInYesrs + " " + rb.getString(LABEL_YEARS);
            } else {
                result = ageInMonths + " " + rb.getString(LABEL_MONTHS);
            }
        }
        return result;
    }

    /**
     * Returns the age in Milliseconds that has been set in the Constructor
     */
    public long getAgeInMilliSeconds() {
        long result = 0;
        // A null date gives an age of zero, which displays as 0 seconds.
        if (!ObjectUtil.isEmpty(_dateToCalculateAge)) {
            result = _currTmeMillis - _dateToCalculateAge.getTime();
        }
        return result;
    }

    /** converts age in milliseconds to seconds and rounds to highest * */
    private long convertAgeFromMilliSecsToSeconds(long ageMilliSecond) {
        return (long) Math.ceil((double) ageMilliSecond / (double) 1000);
    }

    /** converts age in milliseconds to minutes and rounds to highest * */
    private long convertAgeFromMilliSecsToMinutes(long ageMilliSecond) {
        return (long) Math.ceil((double) ageMilliSecond / (double) 60000);
    }

    /** converts age in milliseconds to hours and rounds to highest * */
    private long convertAgeFromMilliSecsToHours(long ageMilliSecond) {
        return (long) Math.ceil((double) ageMilliSecond / (double) 3600000);
    }

    /** converts age in milliseconds to days and rounds to highest * */
    private long convertAgeFromMilliSecsToDays(long ageMilliSecond) {
        return (long) Math.ceil((double) ageMilliSecond / (double) 86400000);
    }

    /** converts age in milliseconds to months (of 30 days) and rounds to highest * */
    private long convertAgeFromMilliSecsToMonths(long ageMilliSecond) {
        // 2592000000 ms is 30 days times 86400000 ms per day.
        return (long) Math.ceil((double) ageMilliSecond / (double) 2592000000L);
    }

    /** converts age in milliseconds to years (of 365 days) and rounds to highest * */
    private long convertAgeFromMilliSecsToYears(long ageMilliSecond) {
        // 31536000000 ms is 365 days times 86400000 ms per day.
        return (long) Math.ceil((double) ageMilliSecond / (double) 31536000000L);
    }
}
