/*
 * The start under the host: Robolectric stands for the phone. It starts the stand-in feed server
 * (FeedServer) on a free loopback port, points the JVM's proxy settings at it, launches the
 * manifest's launcher activity, lets the feeds load and prints what the screen shows: the menu,
 * then each list's headers and rows. A run of the app, not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=StartApp
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import dk.tv2.zcf2014.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer server = new FeedServer(new File("stubs"));
        server.useAsProxy();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ListView menu = activity.findViewById(R.id.menu);
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        System.out.println("Menu:");
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("  " + describe(menu.getAdapter().getView(i, null, menu)));
        }
        for (int i = 0; i < menu.getCount(); i++) {
            menu.performItemClick(null, i, i);
            waitFor(() -> list.getAdapter().getCount() > 0);
            System.out.println();
            System.out.println(describe(menu.getAdapter().getView(i, null, menu)) + ":");
            System.out.print(describe(list));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }

    /** Idles the main looper until the condition holds, for 15 seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Every row of the list, with a header line wherever the header changes. */
    public static String describe(StickyListHeadersListView list) {
        StickyListHeadersAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                text.append("  == ").append(describe(adapter.getHeaderView(i, null, list))).append(" ==\n");
            }
            text.append("    ").append(describe(adapter.getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    /** The visible texts of a view, the state of a check box and the names of shown status icons. */
    public static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked() ? "[x]" : "[ ]";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != R.id.mainIcon) {
            return "(" + view.getResources().getResourceEntryName(view.getId()) + ")";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = describe(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
