/*
 * Connects to the BLE device passed in the launching intent and shows the result of the attempt.
 * onCreate reads the device from the EXTRA_TAG extra and hands it, together with connectCallback,
 * to BluetoothHelper. State changes reported to that callback then drive the status text, the
 * circular progress view and which of the Done and Retry buttons is visible. On a successful
 * connection the device is written to the helper's history and the ring is driven to 100. Done
 * disconnects and goes home, and destroying the screen cancels a pending connect and detaches the
 * callback.
 */
package com.nordanix.link.mybledemo.ui.adddevice;

import android.bluetooth.BluetoothGatt;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.BaseActivity;
import com.nordanix.link.mybledemo.util.ActivityUtils;
import com.nordanix.link.mybledemo.util.ViewUtils;
import com.nordanix.link.mybledemo.widget.circleprogress.CircleProgressView;

/**
 * 蓝牙适配器连接页面
 */
public class AudioBleAddActivity extends BaseActivity {

    /**
     * Key under which the caller puts the Parcelable BleDevice; onCreate reads it back with
     * getParcelableExtra, which gives null when the extra is absent.
     */
    public static final String EXTRA_TAG = "device";
    private BleDevice bleDevice;
    private Ble<BleDevice> ble;
    /**
     * Next value handed to the progress ring by checkLoop, counting up from 0 and never passing
     * 100.
     */
    private int mTime;
    /**
     * Set by stopSearch once connected, after which checkLoop no longer moves the ring.
     */
    private boolean mStop;
    private TextView ec_connect_tip;
    private FragmentManager fragmentManager;
    CircleProgressView mCircleView;
    Button DoneButton;
    Button RetryButton;
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {

        @Override
        public void onConnectionChanged(BleDevice device) {
            // The checks run in order, so a connected device wins over the other two states, and a
            // state matching none of them leaves the screen as it is.
            if (device.isConnected()) {
                Utils.showToast("设备添加成功");
                ec_connect_tip.setText("连接成功");
                DoneButton.setVisibility(View.VISIBLE);
                RetryButton.setVisibility(View.GONE);
                // The helper's history is updated only on a real connection, never on the
                // connecting or disconnected reports.
                BluetoothHelper.getInstance().updateHistoryBtDeviceInfo(device);
                configSuccess();
            } else if (device.isConnecting()) {
                Utils.showToast("连接中");
                ec_connect_tip.setText(R.string.ty_ez_connecting_devicei_note1);
                // Each connecting report advances the ring by one step, animated over 1000 ms.
                checkLoop();
            } else if (device.isDisconnected()) {
                Utils.showToast("未连接");
                RetryButton.setVisibility(View.VISIBLE);
                DoneButton.setVisibility(View.GONE);
            }
        }


        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            // Only a toast is shown here; the buttons change only through onConnectionChanged.
            Utils.showToast("连接异常，异常状态码:" + errorCode);
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
        }

        @Override
        public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_ble_add);
        initView();
        initToolbar();//先设置toolbar
        initMenu();
        // Read after the views and toolbar exist, so callback results arriving after the connect
        // call below find every view ready.
        bleDevice = getIntent().getParcelableExtra(EXTRA_TAG);
        ble = Ble.getInstance();

        BluetoothHelper.getInstance().connectToDevice(bleDevice, connectCallback);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while the device is still connecting cancels the attempt, and the callback is
        // dropped so that it no longer updates this finished screen.
        if (bleDevice.isConnecting()) {
            ble.cancelConnecting(bleDevice);
        }
        ble.cancelCallback(connectCallback);
    }

    private void initMenu() {
        setTitle(getString(R.string.wz_connecting_device_title));
        setDisplayHomeAsUpEnabled();
    }

    private void initView() {
        mCircleView = (CircleProgressView) findViewById(R.id.circleView);
        DoneButton = (Button) findViewById(R.id.tv_finish_button);
        RetryButton = (Button) findViewById(R.id.tv_retry_button);
        int color = ViewUtils.getColor(this, R.color.navbar_font_color);
        mCircleView.setBarColor(color);
        mCircleView.setSpinBarColor(color);
        mCircleView.setTextColor(color);
        mCircleView.setUnitColor(color);
        // The rim takes the bar colour at alpha 51 of 255, about 20% opacity, so the unfilled
        // track shows as a faint copy of the bar.
        mCircleView.setRimColor(Color.argb(51,
                Color.red(color),
                Color.green(color),
                Color.blue(color)));

        ec_connect_tip = (TextView) findViewById(R.id.ec_connect_tip);
        DoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButton();
            }
        });
        RetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry leaves this screen through the normal back path rather than reconnecting
                // here.
                onBackPressed();
            }
        });
    }

    public void setConnectProgress(float value, int duration) {
        mCircleView.setValueAnimated(value, duration);
    }

    public void onClickRetry() {
        mCircleView.setValue(0);
    }

    /**
     * Disconnects before going home, so the link opened for adding is not kept open by this
     * screen.
     */
    public void onDoneButton() {
        if (bleDevice.isConnecting()) {
            ble.disconnect(bleDevice);
        }
        ble.disconnect(bleDevice);//断开连接
        ActivityUtils.gotoHomeActivity(this);
    }

    private void startLoop() {
        mTime = 0;
        mStop = false;
    }

    private void checkLoop() {
        if (mStop) {
            return;
        }

        // Worked example: the first connecting report sends 0 and makes mTime 1, the next sends 1,
        // and so on; once mTime reaches 100, later calls change nothing.
        if (mTime < 100) {
            int progress = mTime ;
            mTime++;
            setConnectProgress(progress, 1000);
        }
    }

    /**
     * Sets mStop first and then finishes the ring at 100 over 800 ms, so a late connecting report
     * cannot pull the ring back down.
     */
    private void configSuccess() {
        stopSearch();
        setConnectProgress(100f, 800);
    }

    private void stopSearch() {
        mStop = true;
        setConnectProgress(100f, 800);
    }

}
