// Stand-in for AndroidPicker's SinglePicker: an android.app.AlertDialog listing the items
// (toString() of each) as single-choice rows, the selected index preselected when in range;
// confirm calls onItemPicked with the chosen index and item.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import java.util.List;

/**
 * Shows the items in a system AlertDialog, not in AndroidPicker's wheel popup at the foot of the
 * screen. The window and button colours are set only after show(), because the dialog's buttons
 * are not created before then.
 */
public class SinglePicker<T> {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final Activity mActivity;
    private final List<T> mItems;
    private OnItemPickListener<T> mListener;
    private boolean mCanceledOnTouchOutside = true;
    private int mSelectedIndex = -1;
    private Integer mBackgroundColor, mSubmitTextColor, mCancelTextColor;

    public SinglePicker(Activity activity, List<T> items) {
        mActivity = activity;
        mItems = items;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    /** The list of a dialog never wraps around, so there is nothing to turn off. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setSubmitTextColor(int color) {
        mSubmitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        mCancelTextColor = color;
    }

    // The dialog has no wheel shadow, pressed row or top bar of its own to colour.
    public void setShadowColor(int color) {
    }

    public void setPressedTextColor(int color) {
    }

    public void setTopBackgroundColor(int color) {
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        mListener = listener;
    }

    public void show() {
        String[] names = new String[mItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(mItems.get(i));
        }
        // An index outside the list leaves no row checked, so OK calls no listener until a row is
        // tapped. AndroidPicker's wheel, by contrast, always rests on some item.
        final int[] chosen = {mSelectedIndex >= 0 && mSelectedIndex < names.length ? mSelectedIndex : -1};
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setSingleChoiceItems(names, chosen[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null && chosen[0] >= 0) {
                            mListener.onItemPicked(chosen[0], mItems.get(chosen[0]));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.show();
        if (mBackgroundColor != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        }
        if (mSubmitTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mSubmitTextColor);
        }
        if (mCancelTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mCancelTextColor);
        }
    }
}
