/*
 * Runs MainActivity under Robolectric against a FeedServer stub that serves copies of the stubs
 * files from a temporary folder, so a test can rewrite a feed without touching the originals. A
 * DatabaseListener added to the backend records each callback as a word in heard. Per-table update
 * stamps and the stored database version are read from the app's shared preferences, where 0 means
 * a table was never stamped. Backend singletons are reset before and after each test, so the
 * listener and state of one test do not leak into the next. Waits use StartApp.waitFor, and settle
 * idles the main looper so late callbacks and requests are counted.
 */
package dk.tv2.zcf2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import dk.tv2.zcf2014.adapter.RowHolder;
import dk.tv2.zcf2014.data.DatabaseListener;
import dk.tv2.zcf2014.data.Utility;
import dk.tv2.zcf2014.data.ZcfBackend;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.FeedServer;
import stubs.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Table names used to build the preference keys of the update stamps.
     */
    private static final String[] TABLES = {"comedians", "venues", "shows", "infos"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FeedServer server;
    /**
     * Each callback appends its word and a space, so "shows shows " means two shows updates and
     * nothing else.
     */
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        TestData.resetSingletons();
        // Copies the feeds into the temporary folder that the server is given, so writeFeed edits
        // only the copies.
        for (File file : new File("stubs").listFiles()) {
            Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
        }
        server = new FeedServer(folder.getRoot());
        server.useAsProxy();
        // Registered after the reset, so it is the backend's listener for this test only and sees
        // callbacks from the first start on.
        ZcfBackend.getInstance().addPopulationListener(new DatabaseListener() {
            public void onDbPopulated() { heard.append("populated "); }
            public void onShowsUpdated() { heard.append("shows "); }
            public void onComediansUpdated() { heard.append("comedians "); }
            public void onVenuesUpdated() { heard.append("venues "); }
            public void onInfosUpdated() { heard.append("infos "); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestData.resetSingletons();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dk.tv2.zulu2014.prefs", Context.MODE_PRIVATE);
    }

    private static long stamp(String table) {
        return prefs().getLong("dk.tv2.zulu2014.prefs." + table + "_update_timestamp", 0);
    }

    /**
     * setup() takes the activity through create, start and resume, which triggers the backend
     * update.
     */
    private static StickyListHeadersListView start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);
    }

    private static boolean allStamped() {
        for (String table : TABLES) {
            if (stamp(table) == 0) {
                return false;
            }
        }
        return true;
    }

    /** Lets what is still under way finish: 0.5 s of idling the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void writeFeed(String name, String json) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void firstStartFillsTheShowsList() throws Exception {
        StickyListHeadersListView list = start();
        // Waits for both the four stub shows and all four stamps, since the list can fill before
        // the last feed is stored.
        assertTrue(StartApp.waitFor(() -> list.getAdapter().getCount() == 4 && allStamped()));
        settle();
        // A first start reports only the single populated callback and no per-table updates.
        assertEquals("populated ", heard.toString());
        // One request per feed: shows, comedians, venues and info.
        assertEquals(4, server.requests.size());
        assertTrue(server.requests.contains("/rest/views/showfeed.json"));
        // Rows are grouped by day and ordered by date_zulu and time, as onCreateLoader sorts them.
        assertEquals("  == Onsdag 5. marts ==\n"
                + "    Åbningsshow | Zulu Scenen | TV 2 Zulu | kl. 20:00 | [ ]\n"
                + "    Satire i Bremen | Bremen Teater | København | kl. 21:30 | (soldOutStatusIcon)\n"
                + "  == Torsdag 6. marts ==\n"
                + "    Provinsaften | Train | Aarhus | kl. 19:00 | (cancelledStatusIcon)\n"
                + "    Sen aften i Aarhus | Train | Aarhus | kl. 22:00 | [ ]\n", StartApp.describe(list));
    }

    @Test
    public void aLaterStartFetchesOnlyTheChanges() throws Exception {
        assertTrue(StartApp.waitFor(() -> start().getAdapter().getCount() == 4 && allStamped()));
        // Ten minutes ago; setting every stamp to it makes the next start ask for changes since
        // then.
        long old = System.currentTimeMillis() - 10 * 60 * 1000;
        SharedPreferences.Editor editor = prefs().edit();
        for (String table : TABLES) {
            editor.putLong("dk.tv2.zulu2014.prefs." + table + "_update_timestamp", old);
        }
        editor.commit();
        long now = System.currentTimeMillis() / 1000;
        String shows = new String(Files.readAllBytes(new File(folder.getRoot(), "showfeed.json").toPath()), "UTF-8");
        // String.replace swaps every match, so each target must match only the intended items: the
        // venue-1 show gets a current changed time, a status of "udsolgt" replaces an empty one,
        // and show 15 at venue 3 is appended before the closing bracket.
        writeFeed("showfeed.json", shows.replace("\"changed\": 1391212800, \"img_small\": \"\", \"img_medium\": \"\", \"venue_id\": 1,",
                "\"changed\": " + now + ", \"img_small\": \"\", \"img_medium\": \"\", \"venue_id\": 1,")
                .replace("\"published\": 1, \"status\": \"\"},", "\"published\": 1, \"status\": \"udsolgt\"},")
                .replace("\n]", ",\n{\"id\": 15, \"title\": \"Ekstra show\", \"time\": \"2014-03-06 23:30:00\", "
                        + "\"date_zulu\": \"2014-03-06 23:30:00\", \"created\": " + now + ", \"changed\": " + now
                        + ", \"venue_id\": 3, \"published\": 1, \"status\": \"\"}\n]"));
        server.requests.clear();
        heard.setLength(0);

        StickyListHeadersListView list = start();
        // Five rows means show 15 was added; all four stamps having moved past old means every
        // feed was fetched again.
        assertTrue(StartApp.waitFor(() -> list.getAdapter().getCount() == 5
                && Math.min(Math.min(stamp("comedians"), stamp("venues")), Math.min(stamp("shows"), stamp("infos"))) > old));
        assertEquals("shows shows ", heard.toString());
        // The changed query carries the old stamp formatted as yyyyMMddHHmm.
        assertTrue(server.requests.contains("/rest/views/showfeed.json?changed=" + Utility.systemTimeMillisToYYYYMMDDHHMM(old)));
        String shown = StartApp.describe(list);
        assertTrue(shown, shown.contains("Åbningsshow | Zulu Scenen | TV 2 Zulu | kl. 20:00 | (soldOutStatusIcon)"));
        // Show 15 has venue_id 3, which appears here as Bremen Teater in København.
        assertTrue(shown, shown.contains("Ekstra show | Bremen Teater | København | kl. 23:30 | [ ]"));

        server.requests.clear();
        // A start right after the update makes no requests at all, checked after settle() so late
        // requests would be counted.
        StickyListHeadersListView again = start();
        assertTrue(StartApp.waitFor(() -> again.getAdapter().getCount() == 5));
        settle();
        assertEquals(0, server.requests.size());
    }

    @Test
    public void aFeedFailureIsShownAndNothingIsStamped() throws Exception {
        // With the server stopped every feed request fails, giving one toast per feed, four in
        // all.
        server.stop();
        start();
        assertTrue(StartApp.waitFor(() -> ShadowToast.shownToastCount() == 4));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_error_http),
                ShadowToast.getTextOfLatestToast());
        // A failed feed leaves its stamp at 0.
        assertEquals(0, stamp("shows") + stamp("comedians") + stamp("venues") + stamp("infos"));
    }

    @Test
    public void anInvalidFeedIsNotStoredAndTheDbIsNotPopulated() throws Exception {
        // The venue item has no created value, so validateVenueFeed refuses the feed.
        writeFeed("venuefeed.json", "[{\"id\": 1, \"venue\": \"Uden dato\", \"published\": 1}]");
        StickyListHeadersListView list = start();
        // The other three feeds are still stored and stamped.
        assertTrue(StartApp.waitFor(() -> stamp("shows") > 0 && stamp("comedians") > 0 && stamp("infos") > 0));
        settle();
        // The refused venue feed is not stamped, no callback is heard and the shows list stays
        // empty.
        assertEquals(0, stamp("venues"));
        assertEquals("", heard.toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aStoredOlderDatabaseVersionClearsTheStamps() throws Exception {
        // A stored db_version of 2 makes getInstance clear the shows stamp of 5 and store version
        // 3.
        TestData.resetSingletons();
        prefs().edit().putInt("dk.tv2.zulu2014.prefs.db_version", 2)
                .putLong("dk.tv2.zulu2014.prefs.shows_update_timestamp", 5).commit();
        ZcfBackend.getInstance();
        assertEquals(0, stamp("shows"));
        assertEquals(3, prefs().getInt("dk.tv2.zulu2014.prefs.db_version", 0));

        TestData.resetSingletons();
        // With no older version written this time, the stamp of 5 survives getInstance.
        prefs().edit().putLong("dk.tv2.zulu2014.prefs.shows_update_timestamp", 5).commit();
        ZcfBackend.getInstance();
        assertEquals(5, stamp("shows"));
    }

    private static RowHolder row(StickyListHeadersListView list, int position) {
        // A null convertView makes the adapter build a fresh row, whose tag holds its RowHolder.
        return (RowHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    @Test
    public void favouritingAShowSetsItsReminder() throws Exception {
        StickyListHeadersListView list = start();
        assertTrue(StartApp.waitFor(() -> list.getAdapter().getCount() == 4));
        // Row 0 is Åbningsshow at 2014-03-05 20:00:00 on Zulu Scenen.
        row(list, 0).favorize.performClick();

        assertTrue(StartApp.waitFor(() -> row(list, 0).favorize.isChecked()));
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected time is parsed with the same formatter as in toggleFavorite, so both use
        // the same time zone.
        assertEquals(Utility.JSON_DATE_TIME_FORMATTER.parse("2014-03-05 20:00:00").getTime(), alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        settle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Åbningsshow", shadowOf(notification).getContentTitle());
        // The body text names Zulu and the venue.
        assertEquals("Husk: se det på TV 2 Zulu: Zulu Scenen", shadowOf(notification).getContentText());

        // Unfavouriting cancels through the matching PendingIntent, leaving no scheduled alarm.
        row(list, 0).favorize.performClick();
        assertTrue(StartApp.waitFor(() -> !row(list, 0).favorize.isChecked()));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Row 3 is Sen aften i Aarhus at Train; its notification is read under id 14, the show id
        // passed as EXTRA_ID, and its body says live instead of Zulu.
        row(list, 3).favorize.performClick();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
        assertEquals("Husk: se det live: Train", shadowOf(notifications.getNotification(14)).getContentText());
    }

    @Test
    public void theMenuSwitchesBetweenTheLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.menu);
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        assertEquals("Komikere", StartApp.describe(menu.getAdapter().getView(1, null, menu)));
        // Waits for all feeds to be stored, with no assertion on the result.
        StartApp.waitFor(() -> allStamped());

        // Position 1 picks comedians: names in order, under a header for each first letter.
        menu.performItemClick(null, 1, 1);
        assertTrue(StartApp.waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals("  == A ==\n    Anders Lund\n  == B ==\n    Bente Holm\n  == C ==\n    Carl Berg\n  == S ==\n    Sofie Dahl\n",
                StartApp.describe(list));

        // Position 2 picks venues; the TV 2 Zulu group comes first by sorting_group even though it
        // is not first alphabetically, and its venues follow in name order.
        menu.performItemClick(null, 2, 2);
        assertTrue(StartApp.waitFor(() -> StartApp.describe(list).contains("Train")));
        assertEquals("  == TV 2 Zulu ==\n"
                + "    Zulu Klubben | Kvægtorvsgade 3 | TV 2 Zulu\n"
                + "    Zulu Scenen | Kvægtorvsgade 1 | TV 2 Zulu\n"
                + "  == Aarhus ==\n"
                + "    Train | Toldbodgade 6 | Aarhus\n"
                + "  == København ==\n"
                + "    Bremen Teater | Nyropsgade 39 | København\n", StartApp.describe(list));
    }
}
