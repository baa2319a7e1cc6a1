package com.nordanix.link.mybledemo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;

import java.util.List;

/**
 * 已保存设备列表：显示别名（没有时显示名称）与在线状态，删除模式下每行显示删除按钮。
 */
public class DeviceListAdapter extends RecyclerAdapter<HistoryBluetoothDevice> {

    private boolean mRemoveButtonDisplay = false;
    private onClickListener mOnClickListener;

    public DeviceListAdapter(Context context, List<HistoryBluetoothDevice> datas) {
        super(context, R.layout.item_device_list, datas);
    }

    @Override
    public void convert(final RecyclerViewHolder holder, final HistoryBluetoothDevice device) {
        TextView name = holder.getView(R.id.tv_device_name);
        TextView state = holder.getView(R.id.tv_device_state);
        ImageView image = holder.getView(R.id.iv_device_image);
        Button removeButton = holder.getView(R.id.btn_remove_device);

        name.setText(TextUtils.isEmpty(device.getmBleAlias()) ? device.getmBleName() : device.getmBleAlias());
        state.setText(device.getmState() == 1 ? "在线" : "离线");
        image.setImageResource("NordanixXW".equals(device.getmBleName()) ? R.drawable.product_xw : R.drawable.product_dps);
        removeButton.setVisibility(mRemoveButtonDisplay ? View.VISIBLE : View.GONE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothHelper.getInstance().deleteHistoryListRecord(device);
                if (mOnClickListener != null) {
                    mOnClickListener.itemOnClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public void setDeviceRemoveButtonDisplay(boolean display) {
        mRemoveButtonDisplay = display;
        notifyDataSetChanged();
    }

    public void setOnClickListener(onClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Called after a row's remove button has deleted its device.
     */
    public interface onClickListener {
        void itemOnClick(int position, View view);
    }
}
