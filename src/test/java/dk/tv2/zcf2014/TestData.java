package dk.tv2.zcf2014;

import android.content.ContentResolver;

import com.google.gson.Gson;

import dk.tv2.zcf2014.data.Comedian;
import dk.tv2.zcf2014.data.Show;
import dk.tv2.zcf2014.data.Venue;
import dk.tv2.zcf2014.data.VolleyManager;
import dk.tv2.zcf2014.data.ZcfBackend;
import dk.tv2.zcf2014.data.db.ZcfContentProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The stand-in's feeds as test data, and the reset of the app's singletons between tests. */
public class TestData {

    public static <T> T feed(String name, Class<T> type) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs", name)), "UTF-8"), type);
    }

    /** Stores the stand-in's comedians, venues and shows through the provider. */
    public static void load(ContentResolver resolver) throws IOException {
        resolver.bulkInsert(ZcfContentProvider.CONTENT_URI_COMEDIANS,
                Comedian.toContentValuesArray(feed("comedianfeed.json", Comedian[].class)));
        resolver.bulkInsert(ZcfContentProvider.CONTENT_URI_VENUES,
                Venue.toContentValuesArray(feed("venuefeed.json", Venue[].class)));
        resolver.bulkInsert(ZcfContentProvider.CONTENT_URI_SHOWS,
                Show.toContentValuesArray(feed("showfeed.json", Show[].class)));
    }

    /** The singletons outlive Robolectric's application; each test starts without them. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ZcfBackend.class, VolleyManager.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
