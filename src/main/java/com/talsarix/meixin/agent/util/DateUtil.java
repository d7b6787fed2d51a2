/*
 * Static helpers that turn date-time strings or epoch millis into display strings. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between calls. The two relative
 * formatters first parse a "yyyy-MM-dd HH:mm:ss" string through parseDateTimeToMillis. They then
 * compare its year, month and day with the device clock to choose a short, yesterday or full form.
 * The other methods reparse 'T'-separated or plain strings, or format millis, into fixed patterns
 * in the default time zone.
 */
package com.talsarix.meixin.agent.util;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Parses in the default time zone. A string that does not match is logged and yields 0, so
     * callers go on to format the epoch instant instead of failing.
     */
    public static long parseDateTimeToMillis(String date) {
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long result = 0;
        try {
            result = sformat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatRelativeDate(String date){
        long millis=parseDateTimeToMillis(date);
        // Rendering as year:month:day:hour:minute lets the colon split give zero-padded numeric
        // fields [year, month, day, hour, minute], which parseInt reads for the comparisons below.
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy:MM:dd:HH:mm", Locale.getDefault());
        String dateString = formatter.format(new Timestamp(millis));
        String[] dateArray=dateString.split(":");
        Calendar cal=Calendar.getInstance();
        int day=cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month in the split
        // fields.
        int month=cal.get(Calendar.MONTH)+1;
        int year=cal.get(Calendar.YEAR);
        if(year==Integer.parseInt(dateArray[0])) {//同年
            if(month>Integer.parseInt(dateArray[1])){//不同月
                formatter   =   new   SimpleDateFormat   ("yy/MM/dd", Locale.getDefault());
                dateString = formatter.format(new Timestamp(millis));
            }else if(day>Integer.parseInt(dateArray[2])){//本月更早
                formatter   =   new   SimpleDateFormat   ("yy/MM/dd", Locale.getDefault());
                dateString = formatter.format(new Timestamp(millis));
                // Yesterday is judged by day-of-month inside the same month only. If today is the
                // 15th, the 14th gives the yesterday label and the 13th keeps yy/MM/dd, while the
                // last day of the previous month is caught by the month branch.
                if(day-Integer.parseInt(dateArray[2])==1){
                    // Chinese characters are not pattern letters, so this pattern formats to that
                    // literal text alone, with no time.
                    formatter   =   new   SimpleDateFormat   ("昨天", Locale.getDefault());
                    dateString = formatter.format(new Timestamp(millis));
                }
            }else {
                // Reached when neither the month nor the day-of-month is earlier than today's,
                // which covers today itself.
                formatter   =   new   SimpleDateFormat   ("HH:mm", Locale.getDefault());
                dateString = formatter.format(new Timestamp(millis));
            }
        }else if(year>Integer.parseInt(dateArray[0])){
            // An earlier year and, in the else branch below, a later year both use yy/MM/dd.
            formatter   =   new   SimpleDateFormat   ("yy/MM/dd", Locale.getDefault());
            dateString = formatter.format(new Timestamp(millis));
        }else{
            formatter   =   new   SimpleDateFormat   ("yy/MM/dd", Locale.getDefault());
            dateString = formatter.format(new Timestamp(millis));
        }
        return dateString;
    }

    /**
     * Same year, month and day decision as formatRelativeDate. Here the longer forms keep HH:mm,
     * and same-day entries get a period-of-day word in front of the time.
     */
    public static String formatRelativeDateTimeWithPeriod(String date){
        long millis=parseDateTimeToMillis(date);
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy:MM:dd:HH:mm", Locale.getDefault());
        String dateString = formatter.format(new Timestamp(millis));
        String[] dateArray=dateString.split(":");
        Calendar cal=Calendar.getInstance();
        int day=cal.get(Calendar.DAY_OF_MONTH);
        int month=cal.get(Calendar.MONTH)+1;
        int year=cal.get(Calendar.YEAR);
        if(year==Integer.parseInt(dateArray[0])) {//同年
            if(month>Integer.parseInt(dateArray[1])){//不同月
                formatter   =   new   SimpleDateFormat   ("MM月dd日 HH:mm", Locale.getDefault());
                dateString = formatter.format(new Timestamp(millis));
            }else if(day>Integer.parseInt(dateArray[2])){//本月更早
                formatter   =   new   SimpleDateFormat   ("MM月dd日 HH:mm", Locale.getDefault());
                dateString = formatter.format(new Timestamp(millis));
                if(day-Integer.parseInt(dateArray[2])==1){
                    formatter   =   new   SimpleDateFormat   ("昨天 HH:mm", Locale.getDefault());
                    dateString = formatter.format(new Timestamp(millis));
                }
            }else {
                formatter   =   new   SimpleDateFormat   ("HH:mm", Locale.getDefault());
                // The hour field picks the prefix: 0-5, 6-11, 13-17 and 18-23 each have a word,
                // and hour 12 is the only value left for the final else, so 12:40 gets that last
                // prefix.
                if(Integer.parseInt(dateArray[3])>=0&&Integer.parseInt(dateArray[3])<6){
                    dateString ="凌晨"+ formatter.format(new Timestamp(millis));
                }else
                if(Integer.parseInt(dateArray[3])>=6&&Integer.parseInt(dateArray[3])<12){
                    dateString ="上午"+ formatter.format(new Timestamp(millis));
                }else
                if(Integer.parseInt(dateArray[3])>=13&&Integer.parseInt(dateArray[3])<18){
                    dateString ="下午"+ formatter.format(new Timestamp(millis));
                }else
                if(Integer.parseInt(dateArray[3])>=18&&Integer.parseInt(dateArray[3])<24){
                    dateString ="晚上"+ formatter.format(new Timestamp(millis));
                }else {
                    dateString ="中午"+ formatter.format(new Timestamp(millis));
                }
            }
        }else if(year>Integer.parseInt(dateArray[0])){
            formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            dateString = formatter.format(new Timestamp(millis));
        }else{
            formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            dateString = formatter.format(new Timestamp(millis));
        }
        return dateString;
    }

    /**
     * Null or empty input returns a fixed placeholder text. A string that cannot be parsed is
     * logged and returns null.
     */
    public static String formatDateTimeToDate(String date) {
        SimpleDateFormat sformat   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
        String result=null;
        Date myDate;
        try {
            if ( !TextUtils.isEmpty(date)) {
                myDate=sformat.parse(date);
                // applyPattern reuses the same formatter, so the parsed Date is written back out
                // with only its date part.
                sformat.applyPattern("yyyy-MM-dd");
                result=sformat.format(myDate);
            }else {
                result="暂无";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The constructor pattern is replaced at once, so only yyyy-MM-dd applies. DateFormat.format
     * accepts the boxed long as epoch milliseconds.
     */
    public static String formatMillisToDate(long millis){
        SimpleDateFormat sformat   =   new   SimpleDateFormat   ("yyyy-MM-dd'T'HH:mm:ss");
        sformat.applyPattern("yyyy-MM-dd");
        return sformat.format(millis);
    }

    /**
     * Uses the same pattern parseDateTimeToMillis reads, so the two round-trip to the second.
     */
    public static String formatMillisToDateTime(long millis){
        SimpleDateFormat sformat   =   new   SimpleDateFormat   ();
        sformat.applyPattern("yyyy-MM-dd HH:mm:ss");
        return sformat.format(millis);
    }

    /**
     * DateFormat.parse ignores text after the seconds, such as fractions or a zone suffix, so the
     * time is read in the default zone. Empty input gives the placeholder and a failed parse gives
     * null.
     */
    public static String formatIsoToDateTime(String date) {
        SimpleDateFormat sformat   =   new   SimpleDateFormat   ("yyyy-MM-dd'T'HH:mm:ss");
        String result=null;
        Date myDate;
        try {
            if ( !TextUtils.isEmpty(date)) {
                myDate=sformat.parse(date);
                sformat.applyPattern("yyyy-MM-dd HH:mm:ss");
                result=sformat.format(myDate);
            }else {
                result="暂无";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatIsoToDate(String date) {
        SimpleDateFormat sformat   =   new   SimpleDateFormat   ("yyyy-MM-dd'T'HH:mm:ss");
        String result=null;
        Date myDate;
        try {
            if ( !TextUtils.isEmpty(date)) {
                myDate=sformat.parse(date);
                sformat.applyPattern("yyyy-MM-dd");
                result=sformat.format(myDate);
            }else {
                result="暂无";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the sibling methods, empty input returns null rather than the placeholder.
     */
    public static String formatIsoToMonthDayTime(String date) {
        SimpleDateFormat sformat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String result=null;
        Date myDate;
        try {
            if ( !TextUtils.isEmpty(date)) {
                myDate=sformat.parse(date);
                sformat.applyPattern("MM.dd HH:mm");
                result=sformat.format(myDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
