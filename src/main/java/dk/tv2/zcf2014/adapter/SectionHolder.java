package dk.tv2.zcf2014.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the section header Views of a sub-instance of {@link dk.tv2.zcf2014.adapter.AbstractCursorAdapter}.
 */
public class SectionHolder {

    final AbstractCursorAdapter adapter;

    /**
     * Filled in getHeaderView from R.id.title and R.id.lineSectionIcon; null if the layout lacks
     * them.
     */
    public TextView titleView;
    public ImageView iconView;

    public SectionHolder(AbstractCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
