/*
 * Robolectric tests for ShowListAdapter, ComedianListAdapter, VenueListAdapter and
 * DateSectionIndexer, run against the feed data that TestData loads into the activity's content
 * resolver. Each test queries ZcfContentProvider and wraps the cursor in an adapter. It then
 * builds row and header views with no view to recycle and reads the RowHolder or SectionHolder
 * kept in each view's tag. The ZcfBackend and VolleyManager singletons are cleared before and
 * after every test, so each test builds its own.
 */
package dk.tv2.zcf2014.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.tv2.zcf2014.TestData;
import dk.tv2.zcf2014.data.db.ZcfContentProvider;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * The activity gives the adapters their context and content resolver; parent is the ViewGroup
     * handed to every getView and getHeaderView call.
     */
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so no ZcfBackend or VolleyManager instance from an
        // earlier test's application reaches this one.
        TestData.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // The data goes into this activity's resolver after the activity exists, so every query
        // below sees the same shows, comedians and venues.
        TestData.load(activity.getContentResolver());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so a later test class does not get the instances this test created.
        TestData.resetSingletons();
    }

    /**
     * No selection or arguments are passed, so every row of the URI comes back in the given order.
     */
    private Cursor query(Uri uri, String[] projection, String order) {
        return activity.getContentResolver().query(uri, projection, null, null, order);
    }

    /**
     * A null convertView makes the adapter inflate a new row, and the cast fails unless the
     * adapter stores a RowHolder as the view's tag.
     */
    private RowHolder row(AbstractCursorAdapter adapter, int position) {
        return (RowHolder) adapter.getView(position, null, parent).getTag();
    }

    private String header(AbstractCursorAdapter adapter, int position) {
        return ((SectionHolder) adapter.getHeaderView(position, null, parent).getTag()).titleView.getText().toString();
    }

    /** The URL that the row's icon loads, which NetworkImageView keeps to itself. */
    private static Object imageUrl(RowHolder holder) throws Exception {
        // The private field is read by name, so getDeclaredField throws NoSuchFieldException if
        // NetworkImageView has no field called mUrl.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return url.get(holder.mainIcon);
    }

    private Cursor shows() {
        // Sorted by date, then by time, so positions run in time order; the positions asserted
        // below depend on it.
        return query(ZcfContentProvider.CONTENT_URI_SHOWS, ZcfContentProvider.CONTENT_SHOW_PROJECTION_LIST, "date_zulu, time");
    }

    @Test
    public void showRowsAndDateHeaders() throws Exception {
        // Show 14 is marked as a favourite before the adapter is made, so its row at position 3
        // has a checked box while show 11's row does not.
        ContentValues favorite = new ContentValues();
        favorite.put("_id", 14);
        favorite.put("favorized", 1);
        activity.getContentResolver().update(ZcfContentProvider.CONTENT_URI_FAVORITES, favorite, null, null);
        // The image update and the favourite update must come before shows() runs, because the
        // cursor only holds the rows as they were when it was queried.
        ContentValues image = new ContentValues();
        image.put("img_small", "http://feeds.example/comedian.png");
        activity.getContentResolver().update(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "11"), image, null, null);
        ShowListAdapter adapter = new ShowListAdapter(activity, null, shows(), 0, -1, null);

        RowHolder first = row(adapter, 0);
        assertEquals("Åbningsshow", first.title.getText());
        assertEquals("Zulu Scenen", first.subTitleOne.getText());
        assertEquals("TV 2 Zulu", first.location.getText());
        assertEquals("kl. 20:00", first.dateTime.getText());
        // The row shows only "kl." and the time, while the tag keeps the full date and time
        // string.
        assertEquals("2014-03-05 20:00:00", first.dateTime.getTag());
        assertEquals(11, first.id);
        assertEquals(View.VISIBLE, first.favorize.getVisibility());
        assertEquals(false, first.favorize.isChecked());
        assertEquals(true, row(adapter, 3).favorize.isChecked());
        assertEquals("http://feeds.example/comedian.png", imageUrl(first));
        // A row view recycled for a show without an image drops the earlier show's image.
        assertNull(imageUrl((RowHolder) adapter.getView(1, adapter.getView(0, null, parent), parent).getTag()));

        // Rows 1 and 2 hide the favourite box and show exactly one status icon each: sold out on
        // row 1, cancelled on row 2.
        RowHolder soldOut = row(adapter, 1);
        assertEquals(View.GONE, soldOut.favorize.getVisibility());
        assertEquals(View.VISIBLE, soldOut.soldOutStatusIcon.getVisibility());
        assertEquals(View.GONE, soldOut.cancelledStatusIcon.getVisibility());
        RowHolder cancelled = row(adapter, 2);
        assertEquals(View.GONE, cancelled.favorize.getVisibility());
        assertEquals(View.VISIBLE, cancelled.cancelledStatusIcon.getVisibility());

        // Rows 0 and 1 share the Wednesday header and its header id, and row 2 starts the Thursday
        // one, so a new id marks a new section.
        assertEquals("Onsdag 5. marts", header(adapter, 1));
        assertEquals("Torsdag 6. marts", header(adapter, 2));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
    }

    @Test
    public void aShowTimeThatCannotBeReadIsShownAsItIs() {
        ContentValues values = new ContentValues();
        // A time that cannot be read is shown unchanged instead of as "kl." and a time.
        values.put("time", "snart");
        activity.getContentResolver().update(Uri.withAppendedPath(ZcfContentProvider.CONTENT_URI_SHOWS, "11"), values, null, null);
        ShowListAdapter adapter = new ShowListAdapter(activity, null, shows(), 0, -1, null);
        assertEquals("snart", row(adapter, 0).dateTime.getText());
    }

    @Test
    public void dateSectionsOfEmptyDatesAndTheStartOfALaterSection() throws Exception {
        // An empty cursor and a cursor whose only date is an empty string both give zero sections.
        MatrixCursor dates = new MatrixCursor(new String[] {"date_zulu"});
        assertEquals(0, new DateSectionIndexer(activity, dates, 0).getSections().length);
        dates.addRow(new Object[] {""});
        assertEquals(0, new DateSectionIndexer(activity, dates, 0).getSections().length);

        // Latest day first: the second day's section starts at its own first row.
        dates = new MatrixCursor(new String[] {"date_zulu"});
        dates.addRow(new Object[] {"2014-03-06 19:00:00"});
        dates.addRow(new Object[] {"2014-03-06 22:00:00"});
        dates.addRow(new Object[] {"2014-03-05 20:00:00"});
        // Rows 0 and 1 fall on 6 March and row 2 on 5 March, so section 0 starts at 0 and section
        // 1 starts at 2.
        assertEquals(2, new DateSectionIndexer(activity, dates, 0).getPositionForSection(1));
    }

    @Test
    public void comediansUnderLetterHeadersWithTheirIcons() throws Exception {
        // Sorted by name, so the headers follow the first letters: A at 0, B at 1, S at 3.
        ComedianListAdapter adapter = new ComedianListAdapter(activity, null, query(ZcfContentProvider.CONTENT_URI_COMEDIANS,
                ZcfContentProvider.CONTENT_COMEDIAN_PROJECTION_ALL, "name"), 0, -1);
        assertEquals("A", header(adapter, 0));
        assertEquals("B", header(adapter, 1));
        assertEquals("S", header(adapter, 3));
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

        RowHolder anders = row(adapter, 0);
        assertEquals("Anders Lund", anders.title.getText());
        assertEquals("http://feeds.example/comedian.png", imageUrl(anders));
        // Comedian rows hide the favourite box; the next line checks that row 1's comedian, which
        // has no image, clears the URL it got from a recycled row 0.
        assertEquals(View.GONE, anders.favorize.getVisibility());
        assertNull(imageUrl((RowHolder) adapter.getView(1, adapter.getView(0, null, parent), parent).getTag()));
    }

    @Test
    public void zuluVenuesFirstThenAHeaderPerPlace() {
        // Sorting by sorting_group first puts the two TV 2 Zulu venues at positions 0 and 1 under
        // header id 0; the other places follow by place name, each with its own id.
        VenueListAdapter adapter = new VenueListAdapter(activity, null, query(ZcfContentProvider.CONTENT_URI_VENUES,
                ZcfContentProvider.CONTENT_VENUE_PROJECTION_ALL, "sorting_group, place, venue"), 0, -1);
        assertEquals("TV 2 Zulu", header(adapter, 0));
        assertEquals(0, adapter.getHeaderId(0));
        assertEquals(0, adapter.getHeaderId(1));
        assertEquals("Aarhus", header(adapter, 2));
        assertEquals("København", header(adapter, 3));
        assertNotEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));

        RowHolder train = row(adapter, 2);
        assertEquals("Train", train.title.getText());
        assertEquals("Toldbodgade 6", train.subTitleOne.getText());
        assertEquals("Aarhus", train.subTitleTwo.getText());
        // Venue rows put the address and the place in the two subtitles and hide the location
        // field.
        assertEquals(View.GONE, train.location.getVisibility());
    }
}
