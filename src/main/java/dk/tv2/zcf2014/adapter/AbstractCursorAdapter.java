package dk.tv2.zcf2014.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.tv2.zcf2014.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Abstract class to support specific adapters backed by a Cursor from ContentProvider queries.
 */
public abstract class AbstractCursorAdapter
        extends CursorAdapter
        implements StickyListHeadersAdapter
{

    /**
     * Log tag for this class.
     */
    private static final String logTag = AbstractCursorAdapter.class.getSimpleName();

    protected final Activity activity;
    protected LayoutInflater inflater;


    /**
     * Stays null until a subclass's initIndexer gets a usable cursor. getHeaderId and subclass
     * headers call it without a null check.
     */
    protected SectionIndexer indexer;
    protected int indexColumn = -1;

    /**
     * Set by subclasses in configureHolder. VenueListAdapter also rewrites it for each header.
     */
    protected String headerText;

    /**
     * initIndexer runs before the subclass constructor body and before subclass field
     * initialisers. Overrides may rely only on the fields set here.
     */
    public AbstractCursorAdapter(Activity activity, StickyListHeadersListView listview, Cursor cursor, int flags, int indexColumn) {
        super(activity, cursor, flags);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.indexColumn = indexColumn;
        initIndexer(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        RowHolder holder = new RowHolder(this);

        // List item View
        ViewGroup viewParent = (ViewGroup) inflater.inflate(R.layout.list_row, null);
        // The first inflation exists only to supply rowRootView as the parent for layout params.
        // The second produces the detached row that is returned.
        View view = inflater.inflate(R.layout.list_row, (ViewGroup) viewParent.findViewById(R.id.rowRootView), false);

        // Row!
        holder.rowRootView = (RelativeLayout) view.findViewById(R.id.rowRootView);

        // Main icon, i.e. left side icon
        holder.mainIcon = (NetworkImageView) view.findViewById(R.id.mainIcon);

        // Favourite!?
        holder.favorize = (CheckBox) view.findViewById(R.id.favorize);

        /** Status icons: */
        // Cancelled show
        holder.cancelledStatusIcon = (ImageView) view.findViewById(R.id.cancelledStatusIcon);

        // Show initialized but sold out (udsolgt)
        holder.soldOutStatusIcon = (ImageView) view.findViewById(R.id.soldOutStatusIcon);
        /** End: Status icons */

        // Showing big bold title, e.g. Comedian name, Show title or Venue name
        holder.title = (TextView) view.findViewById(R.id.title);

        // Showing in small font... see their actual font size in the XML
        holder.subTitleOne = (TextView) view.findViewById(R.id.subTitleOne);
        holder.subTitleTwo = (TextView) view.findViewById(R.id.subTitleTwo);
        holder.location = (TextView) view.findViewById(R.id.location);
        holder.dateTime = (TextView) view.findViewById(R.id.dateTime);

        // The placeholder shows until a URL is set and loads.
        holder.mainIcon.setDefaultImageResId(R.drawable.placeholder_small);

        // Go! Wrapped in method to force subtypes implementation...
        configureHolder(holder);

        // bindItemHolder and FavorizeListener both read the holder back from this tag.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Default implementation here simply invokes the method what should be implemented in all subtypes
        bindItemHolder(view, context, cursor);
    }

    /**
     * When implemented, this should perform configuration of the RowHolder. This configuration includes
     * deciding what kinds of sub-titles should be shown for this type of adapter.
     *
     * @param holder The holder of a newly created row.
     */
    public abstract void configureHolder(RowHolder holder);

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;

        // Header views are recycled through their tag, just like rows.
        if (convertView == null) {
            holder = new SectionHolder(this);
            convertView = inflater.inflate(R.layout.list_section, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.lineSectionIcon);
            convertView.setTag(holder);

        } else {
            holder = (SectionHolder) convertView.getTag();
        }

        bindSectionHeader(holder, position);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The section index doubles as the header id, so rows in the same section share one
        // header.
        return indexer.getSectionForPosition(position);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The indexer is rebuilt before the adapter takes the new cursor, so header lookups
        // triggered by the swap see the new sections.
        initIndexer(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Utility method that (re)initializes the Indexer with the Cursor that the CursorAdapter
     * also uses. As this class has no specific knowledge of how to use that Cursor, it delegates
     * this step out to each implementing class.
     *
     * @param cursor The Cursor supplied to/used by the CursorAdapter.
     */
    protected abstract void initIndexer(Cursor cursor);

    /**
     * A child class will implement this to bind an item row (quite likely an XML layout).
     *
     * @param view    The view to set data on.
     * @param context The context currently in use.
     * @param cursor  The cursor for this data query
     * @return An item holder that contains references to the views of this item row.
     */
    public abstract RowHolder bindItemHolder(View view, Context context, Cursor cursor);

    /**
     * A child class will implement this to bind a section row, i.e. a section header.
     *
     * @param sectionHolder The holder of the section header views.
     * @param position      The list position the header belongs to.
     */
    public abstract void bindSectionHeader(SectionHolder sectionHolder, int position);

    /**
     * Get the indexer for this adapter.
     *
     * @return Returns the SectionIndexer currently in use by this adapter.
     */
    public SectionIndexer getIndexer() {
        return indexer;
    }

}
