package dk.tv2.zcf2014.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holder for the row Views of a sub-instance of {@link dk.tv2.zcf2014.adapter.AbstractCursorAdapter};
 * stored as the row's tag.
 */
public class RowHolder {

    final AbstractCursorAdapter adapter;

    public RelativeLayout rowRootView;
    public NetworkImageView mainIcon;
    public CheckBox favorize;
    public ImageView cancelledStatusIcon;
    public ImageView soldOutStatusIcon;
    public TextView title;
    public TextView subTitleOne;
    public TextView subTitleTwo;
    public TextView location;
    public TextView dateTime;

    /** The row's database id. */
    public int id;

    public RowHolder(AbstractCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
