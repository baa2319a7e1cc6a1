package com.nordanix.link.mybledemo.adapter;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;

import java.util.List;

/**
 * Lists the GATT services of the connected device, one row per service showing its UUID.
 */
public class DeviceInfoAdapter extends RecyclerAdapter<BluetoothGattService> {

    public DeviceInfoAdapter(Context context, List<BluetoothGattService> services) {
        super(context, R.layout.item_device_info, services);
    }

    @Override
    public void convert(RecyclerViewHolder holder, BluetoothGattService service) {
        TextView uuidView = holder.getView(R.id.tv_service_uuid);
        uuidView.setText(String.valueOf(service.getUuid()));
    }
}
