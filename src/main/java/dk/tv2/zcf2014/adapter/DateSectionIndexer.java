/*
 * Splits a cursor's rows into one section per distinct day found in a date column, titled with a
 * Danish weekday and date. buildSections scans the whole cursor, collecting distinct date strings
 * in first-seen order, and stores a display title and a yyyyMMdd integer key for each section.
 * getSectionForPosition parses a row's date and matches that key, while getPositionForSection
 * scans forward for a section's first row and caches it in sectionPositions. Both lookups move the
 * shared cursor and then put it back where it was. setCursor rebuilds every section for a new
 * cursor.
 */
package dk.tv2.zcf2014.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.SectionIndexer;

import dk.tv2.zcf2014.data.Utility;
import dk.tv2.zcf2014.util.AppUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SectionIndexer that groups the rows of a Cursor into one section per date.
 */
public class DateSectionIndexer implements SectionIndexer {

    private static final String logTag = DateSectionIndexer.class.getSimpleName();

    /**
     * Built once when the class loads; ShowListAdapter's date and time formats also use these
     * symbols.
     */
    public final static DateFormatSymbols danishSymbols = createDanishSymbols();

    private Cursor cursor;
    private int sectionCount;
    private String[] sectionTitles;
    /**
     * The yyyyMMdd integer key of each section's day, so rows of the same day compare equal
     * regardless of time.
     */
    private int[] sectionDates;
    /**
     * The cached first row of each section, or -1 until getPositionForSection has found it.
     */
    private int[] sectionPositions;
    private int columnIndex;

    private SimpleDateFormat dateKeyFormat;

    /**
     * Sections are built right away, and a ParseException from an unparseable date propagates out
     * of the constructor.
     */
    public DateSectionIndexer(Context context, Cursor cursor, int columnIndex) throws ParseException {
        this.cursor = cursor;
        this.columnIndex = columnIndex;
        dateKeyFormat = new SimpleDateFormat("yyyyMMdd");
        buildSections();
    }

    private void buildSections() throws ParseException {
        GregorianCalendar calendar = new GregorianCalendar();

        // Leading rows with an empty date are skipped, so collection starts at the first non-empty
        // row. If every row is empty, the cursor ends after the last row and no sections are made.
        cursor.moveToFirst();
        String dateString = cursor.isAfterLast() ? null : cursor.getString(columnIndex);
        while(AppUtils.isEmpty(dateString) && !cursor.isAfterLast()) {
            cursor.moveToNext();
            dateString = cursor.isAfterLast() ? null : cursor.getString(columnIndex);
        }

        // LinkedHashSet drops duplicates but keeps first-seen order, so the sections follow the
        // cursor's row order.
        Set<String> dateSet = new LinkedHashSet<String>();
        while(!cursor.isAfterLast()) {
            String date = cursor.getString(columnIndex);

            // Keep only the date part, dropping anything after the first space
            if (date.contains(" ")) {
                // A value with a time after a space keeps only the part before the space, so all
                // rows of one day share the same key.
                date = date.substring(0, date.indexOf(" "));
            }

            dateSet.add(date);
            cursor.moveToNext();
        }

        sectionCount = dateSet.size();

        sectionTitles = new String[sectionCount];
        sectionDates = new int[sectionCount];
        sectionPositions = new int[sectionCount];

        // The title uses the full weekday name (EEEE) and the full month name (MMMM) from the
        // Danish symbols.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM", danishSymbols);
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", danishSymbols);

        Iterator<String> itr = dateSet.iterator();
        int pos = 0;
        while(itr.hasNext()) {
            // Each distinct string is parsed with JSON_DATE_FORMATTER, and a failure throws out of
            // buildSections.
            Date d = Utility.JSON_DATE_FORMATTER.parse(itr.next());
            calendar.setTimeInMillis(d.getTime());

            String weekDay = weekFormat.format(calendar.getTimeInMillis());
            // Capitalises only the first letter and lowercases the rest.
            weekDay = weekDay.substring(0, 1).toUpperCase() + weekDay.substring(1).toLowerCase();

            sectionTitles[pos] = weekDay + " " + dateFormat.format(calendar.getTimeInMillis());
            sectionDates[pos] = Integer.parseInt(dateKeyFormat.format(calendar.getTime()));
            sectionPositions[pos] = -1;
            pos++;
        }


    }

    /**
     * Takes the Danish symbols, strips a trailing period from each short month and short weekday
     * name, and capitalises the first letter of each short weekday. The empty first entry of the
     * weekday array is skipped by the length check. The full names used by EEEE and MMMM are left
     * unchanged.
     */
    public static final DateFormatSymbols createDanishSymbols() {
        DateFormatSymbols symbols = new DateFormatSymbols(new Locale("da", "DK"));

        // Discard trailing punctuation from the short month names:
        String[] monthNames = symbols.getShortMonths();
        String[] modifiedMonths = new String[monthNames.length];
        for (int i = 0, ii = monthNames.length; i < ii; i++) {
            if (monthNames[i].endsWith(".")) {
                modifiedMonths[i] = monthNames[i].substring(0, monthNames[i].length() - 1);
            } else {
                modifiedMonths[i] = monthNames[i];
            }
        }
        symbols.setShortMonths(modifiedMonths);

        // Ensure that week day names are all short, capitalizes the weekday name and discards trailing punctuations:
        String[] weekDayNames = symbols.getShortWeekdays();
        String[] modifiedWeekdayNames = new String[weekDayNames.length];
        for (int i = 0, ic = weekDayNames.length; i < ic; i++) {
            String name = weekDayNames[i];

            if (name.length() > 0) {
                StringBuilder sb = new StringBuilder(name);
                sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                name = sb.toString();
            }

            if (name.endsWith(".")) {
                modifiedWeekdayNames[i] = name.substring(0, weekDayNames[i].length() - 1);
            } else {
                modifiedWeekdayNames[i] = name;
            }
        }
        symbols.setShortWeekdays(modifiedWeekdayNames);

        return symbols;
    }

    /**
     * A null cursor or a section of 0 or below gives 0, and a section at or past sectionCount
     * gives the row count. A cached position above 0 is returned directly. Otherwise the scan
     * starts from the nearest earlier section with a cached position, or else from the section
     * number, and returns the first row whose day key is not later than the section's key, caching
     * that row. When no row matches, the result is 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if(cursor == null || section <= 0) {
            return 0;
        }

        // If beyond last index, return the row count of our cursor...
        if (section >= sectionCount) {
            return cursor.getCount();
        }

        if(sectionPositions[section] > 0) {
            return sectionPositions[section];
        }
        else
        {
            int size = cursor.getCount();
            // Start from the closest known position of a previous section, else from the section number
            int position = section;
            int prevSection = section - 1;
            while(prevSection > 0) {
                if (sectionPositions[prevSection] > 0) {
                    position = sectionPositions[prevSection];
                    break;
                }
                prevSection--;
            }

            // If a row fails to parse, its time stays 0, so its key becomes the local day of the
            // epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            int currentPosition = cursor.getPosition(); // We'll reset the cursor later...
            for(; position < size; position++) {

                // If moveToPosition fails, that row is skipped without being compared.
                if(cursor.moveToPosition(position)) {
                    String dateString = cursor.getString(columnIndex);

                    Date date = null;
                    long timeInMillis = 0L;
                    try {
                        date = formatter.parse(dateString);
                        timeInMillis = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(timeInMillis);
                    int dateInt = Integer.parseInt(dateKeyFormat.format(calendar.getTime()));
                    // Matches when the row's day key is less than or equal to the section's key.
                    if(sectionDates[section] >= dateInt) {
                        sectionPositions[section] = position;
                        break;
                    }
                }
            }
            // Nothing found
            if (position >= size) {
                position = 0;
            }
            cursor.moveToPosition(currentPosition);
            return position;
        }
    }

    /**
     * Parses the row's date with JSON_DATE_FORMATTER and finds the section with the equal day key
     * by a linear search. A parse failure is logged and the time falls back to 0, and a date that
     * matches no section gives section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        int currentPosition = cursor.getPosition();

        cursor.moveToPosition(position);
        String dateString = cursor.getString(columnIndex);
        Date date = null;
        long timeInMillis = 0L;

        try {
            date = Utility.JSON_DATE_FORMATTER.parse(dateString);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            Log.w(logTag, "", e);
        }
        cursor.moveToPosition(currentPosition);
        int dateInt = Integer.parseInt(dateKeyFormat.format(timeInMillis));
        for(int section = 0; section <sectionCount; section++) {
            if(dateInt == sectionDates[section]) {
                return section;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The array is returned as is; the adapters index it with the result of
        // getSectionForPosition.
        return sectionTitles;
    }

    /** Allows updating the internal cursor from outside this class; rebuilds the sections. */
    public void setCursor(Cursor cursor) throws ParseException {
        // buildSections recreates all arrays, so cached positions from the old cursor are dropped.
        this.cursor = cursor;
        buildSections();
    }
}
