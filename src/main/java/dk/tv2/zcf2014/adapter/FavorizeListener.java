/*
 * Reacts when a row's favourite CheckBox is toggled. It finds the RowHolder two parents up and
 * gathers the show id, the raw time string, the title and the venue. It then builds a reminder
 * text whose ending depends on whether the location contains "zulu", and hands everything to
 * AppUtils.toggleFavorite together with the adapter's db handler. ShowListAdapter attaches this
 * listener only after setting the checked state, so programmatic binding does not trigger it.
 */
package dk.tv2.zcf2014.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import dk.tv2.zcf2014.R;
import dk.tv2.zcf2014.util.AppUtils;

/**
 * Listens on checking a show as a favorite and passes the change with a reminder text on.
 */
class FavorizeListener implements CompoundButton.OnCheckedChangeListener {

    final ShowListAdapter adapter;

    FavorizeListener(final ShowListAdapter cursorAdapter) {
        adapter = cursorAdapter;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        /** Gets the parent row */
        RowHolder holder = (RowHolder) ((View) buttonView.getParent().getParent()).getTag();

        int showId = holder.id;

        String location = (String) holder.location.getText();
        // The match ignores case, so any casing of "zulu" counts.
        boolean isZulu = location.toLowerCase().contains("zulu");

        Log.i(ShowListAdapter.logTag, "holder.favorize onCheckedChanged isChecked=" +
                isChecked + " dbId=" + showId + " buttonView=" + buttonView);

        // The tag holds the raw time string stored by bindItemHolder, not the formatted text that
        // is displayed.
        String dateTimeString = (String) holder.dateTime.getTag();

        CharSequence venue = holder.subTitleOne.getText();

        String reminderText;
        String preText = adapter.activity.getString(R.string.message_reminder_pre_text) + " ";
        if (isZulu) {
            reminderText = preText + adapter.activity.getString(R.string.message_reminder_zulu_post_text) + " " + venue;
        } else {
            reminderText = preText + adapter.activity.getString(R.string.message_reminder_live_post_text) + " " + venue;
        }

        String title = holder.title.getText().toString();

        AppUtils.toggleFavorite(adapter.activity, isChecked, isZulu, showId, dateTimeString, title, reminderText, adapter.dbHandler);

    }
}
