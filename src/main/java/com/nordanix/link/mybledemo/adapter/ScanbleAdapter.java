/*
 * Binds each scanned BLE device to one row of item_ble_scan, showing its name and choosing a
 * product image from that name. Tapping the image stops any running scan through the shared Ble
 * instance, then opens BleAddActivity with the tapped device under the "device" extra.
 */
package com.nordanix.link.mybledemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;

import com.nordanix.link.mybledemo.BleRssiDevice;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.ui.adddevice.BleAddActivity;

import java.util.List;

public class ScanbleAdapter extends RecyclerAdapter<BleRssiDevice> {

    public ScanbleAdapter(Context cxt, List<BleRssiDevice> datas) {
        super(cxt, R.layout.item_ble_scan,datas);
    }

    @Override
    public void convert(RecyclerViewHolder holder, final BleRssiDevice device) {
        TextView tvBleName = holder.getView(R.id.tv_device_name);
        ImageView deviceImg = holder.getView(R.id.iv_device_image);

        tvBleName.setText(device.getBleName());
        // Only these two exact, case-sensitive names set an image; for any other name the recycled
        // view keeps whatever image it already had, whether from the layout or from an earlier
        // row.
        if (device.getBleName().equals("Nordanix Power")) {
            deviceImg.setImageResource(R.drawable.product_dps);
        } else if (device.getBleName().equals("NordanixXW")){
            deviceImg.setImageResource(R.drawable.product_xw);
        }

        deviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ble<BleRssiDevice> ble = Ble.getInstance();
                if (ble.isScanning()){
                    ble.stopScan();
                }

                Intent intent = new Intent(mContext, BleAddActivity.class);
                intent.putExtra("device", device);
                mContext.startActivity(intent);
            }
        });
    }

}
