// Stand-in for AndroidPicker's SinglePicker: an android.app.AlertDialog listing the items
// (toString() of each) as single-choice rows, the selected index preselected; confirm calls
// onItemPicked with the chosen index and item.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SinglePicker<T> {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final Activity mActivity;
    private final List<T> mItems;
    private OnItemPickListener<T> mListener;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mCycleDisable = true; // 列表不循环滚动，只保存设置
    private int mSelectedIndex = -1;
    private int mChosen = -1;
    private Integer mShadowColor, mBackgroundColor, mPressedTextColor, mTopBackgroundColor;
    private Integer mCancelTextColor, mSubmitTextColor;

    public SinglePicker(Activity activity, List<T> items) {
        mActivity = activity;
        mItems = items != null ? items : new ArrayList<T>();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
    }

    /** 列表分隔线颜色 */
    public void setShadowColor(int color) {
        mShadowColor = color;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /** 选中项文字颜色 */
    public void setPressedTextColor(int color) {
        mPressedTextColor = color;
    }

    /** 按钮栏背景色 */
    public void setTopBackgroundColor(int color) {
        mTopBackgroundColor = color;
    }

    public void setCancelTextColor(int color) {
        mCancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        mSubmitTextColor = color;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        mListener = listener;
    }

    public void show() {
        List<String> names = new ArrayList<>();
        for (T item : mItems) {
            names.add(String.valueOf(item));
        }
        mChosen = mSelectedIndex >= 0 && mSelectedIndex < mItems.size() ? mSelectedIndex : -1;
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.select_dialog_singlechoice, android.R.id.text1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                if (text.getTag() == null) {
                    text.setTag(text.getTextColors()); // 记住默认颜色，复用行时恢复
                }
                if (mPressedTextColor != null && position == mChosen) {
                    text.setTextColor(mPressedTextColor);
                } else {
                    text.setTextColor((ColorStateList) text.getTag());
                }
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setSingleChoiceItems(adapter, mChosen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChosen = which;
                        adapter.notifyDataSetChanged();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null && mChosen >= 0 && mChosen < mItems.size()) {
                            mListener.onItemPicked(mChosen, mItems.get(mChosen));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.show();
        applyColors(dialog);
    }

    private void applyColors(AlertDialog dialog) {
        if (mBackgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        }
        ListView list = dialog.getListView();
        if (mShadowColor != null && list != null) {
            list.setDivider(new ColorDrawable(mShadowColor));
            list.setDividerHeight(1);
        }
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (mSubmitTextColor != null && submit != null) {
            submit.setTextColor(mSubmitTextColor);
        }
        if (mCancelTextColor != null && cancel != null) {
            cancel.setTextColor(mCancelTextColor);
        }
        if (mTopBackgroundColor != null && submit != null && submit.getParent() instanceof View) {
            ((View) submit.getParent()).setBackgroundColor(mTopBackgroundColor);
        }
    }
}
