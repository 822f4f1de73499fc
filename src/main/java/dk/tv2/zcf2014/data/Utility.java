package dk.tv2.zcf2014.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the JSON feeds and of their "changed" query.
 */
public class Utility {

    /** Date part of a feed date, e.g. 2014-03-05. */
    public static final SimpleDateFormat JSON_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** A feed date and time, e.g. 2014-03-05 20:00:00. */
    public static final SimpleDateFormat JSON_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** The feeds' "changed" query value, e.g. 201403052000. */
    public static String systemTimeMillisToYYYYMMDDHHMM(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(millis));
    }
}
