package dk.tv2.zcf2014.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;

import dk.tv2.zcf2014.util.AppUtils;

/**
 * Lets the touchable area on the CheckBox expand.
 */
class TouchAreaExpander implements Runnable {
    /**
     * Posted to the row root from configureHolder so that it runs after layout.
     */
    final ShowListAdapter adapter;
    final RowHolder holder;

    TouchAreaExpander(ShowListAdapter adapter, final RowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {

        Rect delegateArea = new Rect();
        CheckBox checkBox = holder.favorize;
        checkBox.getHitRect(delegateArea);

        /** Order is: top, bottom, left and right */
        int px = (int) AppUtils.dpToPx(20.0f);

        delegateArea.top -= px;
        delegateArea.bottom += px;
        delegateArea.left -= px;
        delegateArea.right += px;

        // The hit rect is in the parent's coordinates, so the delegate goes on the parent. The
        // parent holds only one delegate, so this replaces any earlier one.
        TouchDelegate expandedArea = new TouchDelegate(delegateArea, checkBox);
        // any touch in the area will be delivered to the checkbox

        if (checkBox.getParent() instanceof View) {
            ((View) checkBox.getParent()).setTouchDelegate(expandedArea);
        }
    }
}
