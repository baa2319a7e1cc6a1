/*
 * Binds each scanned BLE device to one row of item_audio_ble_scan, showing its name next to a
 * fixed product image. Tapping the image stops any running scan through the shared Ble instance,
 * then opens BleAddActivity with the tapped device passed under the "device" extra.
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

public class ScanAudiobleAdapter extends RecyclerAdapter<BleRssiDevice> {

    public ScanAudiobleAdapter(Context cxt, List<BleRssiDevice> datas) {
        super(cxt,R.layout.item_audio_ble_scan,datas);
    }

    @Override
    public void convert(RecyclerViewHolder holder, final BleRssiDevice device) {
        TextView tvBleName = holder.getView(R.id.tv_device_name);
        ImageView deviceImg = holder.getView(R.id.iv_device_image);

        tvBleName.setText(device.getBleName());
        deviceImg.setImageResource(R.drawable.product_xw);

        // device is final so the anonymous listener can capture it, and each rebind of a recycled
        // view replaces that view's previous listener with one for the new row's device.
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
