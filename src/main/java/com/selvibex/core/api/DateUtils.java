/*
 * Parses date strings with SimpleDateFormat patterns and orders BaseCityEntity objects by their
 * start date. parseDate returns null instead of throwing when the text does not match. When the
 * full format is requested, it rewrites the zone offset first. The two comparators mirror each
 * other: the descending one returns what the ascending one would return with its arguments
 * swapped. So null entities and null dates sort first when ascending and last when descending.
 */
package com.selvibex.core.api;

import com.selvibex.core.city.entities.BaseCityEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateUtils
{
    public static Date parseDate(String date, String format)
    {
        Date currentDate = null;
        // The Z letter in DATE_FULL_FORMAT parses offsets like +0200 but not +02:00. So the colon
        // is removed before parsing, but only for that pattern.
        if (DATE_FULL_FORMAT.equals(format))
        {
            date = correctDate(date);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try
        {
            currentDate = sdf.parse(date);
        }
        catch (ParseException e)
        {
        }

        return currentDate;
    }

    /**
     * Removes a colon that sits third from the end, so "12:30:45.000+02:00" becomes
     * "12:30:45.000+0200". Null input, strings shorter than five characters and strings without
     * that colon are returned unchanged.
     */
    private static String correctDate(String date)
    {
        String correctedDate = null;
        // ":" should be deleted
        char symbol = ':';
        if ((date == null) || (date.length() < 5))
        {
            correctedDate = date;
        }
        else if (date.charAt(date.length() - 3) == symbol)
        {
            correctedDate =
                    date.substring(0, date.length() - 3) + date.substring(date.length() - 2, date.length());
        }
        else
        {
            correctedDate = date;
        }
        return correctedDate;
    }

    public static final String DATE_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * The X letter parses ISO 8601 offsets, including a trailing Z read as UTC.
     */
    public static final String DATE_SPECIAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

    /**
     * This pattern has no zone letter, so text in it is read in the device's default time zone.
     */
    public static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss";

    public static class SortBaseCityEntityByDateAsc implements Comparator<BaseCityEntity>
    {
        @Override
        public int compare(BaseCityEntity lObject, BaseCityEntity rObject)
        {
            if (lObject == null && rObject == null)
            {
                return 0;
            }

            if (lObject == null)
            {
                return -1;
            }

            if (rObject == null)
            {
                return 1;
            }

            Date leftDate = lObject.getStartDate();
            Date rightDate = rObject.getStartDate();

            if ((leftDate == null) && (rightDate == null))
            {
                return 0;
            }
            else if (leftDate == null)
            {
                return -1;
            }
            else if (rightDate == null)
            {
                return 1;
            }

            // If A's start date is before B's, this returns a negative value, so A sorts first.
            return leftDate.compareTo(rightDate);
        }
    }

    public static class SortBaseCityEntityByDateDesc implements Comparator<BaseCityEntity>
    {
        @Override
        public int compare(BaseCityEntity o1, BaseCityEntity o2)
        {

            if (o1 == null && o2 == null)
            {
                return 0;
            }

            if (o1 == null)
            {
                return 1;
            }

            if (o2 == null)
            {
                return -1;
            }

            Date leftDate = o1.getStartDate();

            Date rightDate = o2.getStartDate();
            if ((leftDate == null) && (rightDate == null))
            {
                return 0;
            }
            else if (leftDate == null)
            {
                return 1;
            }
            else if (rightDate == null)
            {
                return -1;
            }

            // The arguments are reversed compared with the ascending comparator, so A before B
            // gives a positive value and B sorts first.
            return rightDate.compareTo(leftDate);
        }
    }

}
