/*
 * Drives a Bluetooth LE spot welder through a register protocol modelled on Modbus (function 03
 * reads, 06 writes one register) and mirrors the welder's state on screen. After the connect
 * callback reports services discovered, a Handler loop runs every 400 ms and sends one frame per
 * tick. That frame is normally a poll of 18 registers from address 0, or a single write when a UI
 * listener has set Commend_mode; the loop resets Commend_mode to 0 after sending. Notifications
 * are CRC-checked: a 36-byte read reply is decoded into fields and views, and a 06 reply clears
 * stateReadingFlag. Focus flags on the editable fields stop polled values from overwriting text
 * the user is typing.
 */
package com.nordanix.link.mybledemo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils;
import cn.qqtheme.framework.picker.SinglePicker;

import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;
import com.nordanix.link.mybledemo.adapter.DeviceInfoAdapter;
import com.nordanix.link.mybledemo.common.CRC16;
import com.nordanix.link.mybledemo.select.GoodsCategory;
import com.nordanix.link.mybledemo.ui.device.ProductModel;
import com.nordanix.link.mybledemo.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public class DeviceZKXWActivity extends BaseActivity {

    private static final String TAG = "DeviceInfoActivity";
    private RecyclerView recyclerView;
    private Button sendButton;
    private ImageButton mArrayButton, mDelayButton, mExportButton, mWeldMode, mWeldKeyButton,mBacklightButton;
    private TextView displayDate, mShutdownTimeText,title_modle,mBacklightText;
    private TextView mVoltageInput;
    ColorfulRingProgressView U_crp,I_crp,P_crp;
    private TextView mVoltageView, mCurrentView, mPowerView;
    private ImageView mImageState, mImageCCCV, mImageLock;
    private EditText sendMessage, mDelayTimeData, mPulse1TimeData, mGapTimeData, mPulse2TimeData, mIntTempOTP, mOutTempOTP,mWeldFrequence;
    private TextView mTemperature, mProbeTemperature, mSWCount, mMaxCurrent, mInputCapacity, mInputEnergy, mZkLanguageText;
    private Switch mBuzzerState;
    /**
     * Set by the buzzer switch listener; case 10 writes 1 to register 0x0D when true and 0 when
     * false.
     */
    private boolean mBuzzerStateFlag;
    private TextView mOn_Time, mProductMode, mUnderVoltageProtection, mOverVoltageProtection, mOverCurrentProtection, mMaxPower, mMaxTimer, mMaxCapacity, mMaxEnergy, mOverTemperatureProtection;
    private Button mRestartButton, mResetButton;
    private EditText arrSetVWrite, arrSetIWrite, arrLvpWrite, arrOvpWrite, arrOcpWrite, arrOppWrite, arrOhpWrite_h, arrOhpWrite_m, arrOahWrite, arrOwhWrite, arrOtpWrite;
    private Switch arrIniWrite;
    /**
     * Protection limits drawn on every full status reply as raw integers scaled at display time,
     * for example arrLVPSet 500 appears as 05.00V.
     */
    private int arryVset, arryIset, arrLVPSet, arrOVPSet, arrOCPSet, arrOPPSet, arrOHPSet_h, arrOHPSet_m, arrOTPSet, arrINISet;
    private double arrOAHSet;
    private long arrOWHSet;
    private int arryVsetWriteValue, arryIsetWriteValue, arrLVPSetWriteValue, arrOVPSetWriteValue, arrOCPSetWriteValue, arrOPPSetWriteValue, arrOHPSet_hWriteValue, arrOHPSet_mWriteValue, arrOAHSetWriteValue, arrOTPSetWriteValue, arrINISetWriteValue;
    private long arrOWHSetWriteValue;
    private int DataTemp1, DataTemp2, DataTemp3, DataTemp4;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Derived from onOffButtonValue on each decoded status reply: 0 gives false, anything else
     * true.
     */
    private boolean mKeyButton_flag = true;
    /**
     * Chosen by the weld-mode button as the opposite of the reported mode; true makes case 2 write
     * 1 (manual) to register 0x01, false writes 0 (auto).
     */
    private boolean mWeldMode_flag = true;
    private int mVoltageInputValue, mProductModeValue;
    /**
     * Decoded from each status reply; the two temperatures come in tenths of a degree, so 253 is
     * shown as 25.3℃.
     */
    public int systemTemper = 0;
    public int testTemperValue = 0;
    public int intTempOTPValue = 0;
    public int outTempOTPValue = 0;
    public int SWCountValue = 0;
    public int MaxOutCurrent = 0;
    /**
     * Register 13 of the status reply; 0 unchecks the buzzer switch, any other value checks it.
     */
    private int buzzerStateValue = 0;
    /**
     * Register 14 of the status reply, a level from 1 to 5 matching the backlight picker items,
     * which is why the picker preselects backlightValue - 1.
     */
    private int backlightValue = 0;
    /**
     * Toggled by ZKRotate; register 0x0F is the one the status parser skips, so this flag follows
     * taps only, not the device.
     */
    private boolean mRotate_flag = false;
    /**
     * Value case 12 writes to register 0x10, set by ZKLanguage to the opposite of
     * mLanguageValueTemp.
     */
    private int mLanguageValue = 0;
    /**
     * Register 16 of the status reply: 0 shows 中文, 1 shows English.
     */
    private int mLanguageValueTemp = 0;
    /**
     * Register 17 of the status reply, shown in the weld frequency field when it is not being
     * edited.
     */
    private int weldFrequencyValue = 0;
    /**
     * False while the delay field has focus so status replies leave its text alone; its focus
     * listener restores true when focus leaves, which case 3 forces with clearFocus.
     */
    private boolean mDelayStatus = true;
    /**
     * Shared by the pulse 1, gap and pulse 2 fields, so focus in any one of them freezes all three
     * on refresh.
     */
    private boolean mpulseStatus = true;
    /**
     * Shared by the internal and external temperature-limit fields; focus in either freezes both
     * on refresh.
     */
    private boolean mOTPStatus = true;
    private boolean mWeldFrequencyStatus = true;
    private boolean mKeyButton_flag_temp = true;
    private boolean mkeyButton_changing_flag = false;
    private boolean mImageLock_flag = true;
    private boolean mDeviceAddressSetStatus = true;
    /**
     * First two hex digits of every frame built by the loop, addressing the welder as slave 01.
     */
    private String Address_slave = "01";
    /**
     * Command queued for the next loop tick: 0 polls, 1 to 15 and 110 write one register, 111
     * reads a block. UI listeners set it and the loop sets it back to 0 after sending, so the
     * latest value set before a tick is the only one sent.
     */
    private int Commend_mode = 0;
    private int countDataRecord = 0;
    public int inputVoltageValue = 0;
    public int outputVoltageValue = 0;
    /**
     * Full-scale values picked in the status reply by mProductModeValue; only 6522 and 10022
     * change them, any other value leaves these as they are.
     */
    public double outputMaxVoltageValue = 6500;
    public double outputMaxCurrentValue = 2200;
    private int sleepValue = 0;
    private int onOffButtonValue = 0;
    private int protectStateValue = 0;
    private int outputStateValue = 0;
    /**
     * True from the moment a write is queued (or, for cases 7, 8, 9, 12 and 13, sent) until a 06
     * reply arrives; while true the status reply skips redrawing mode, delay, backlight, language,
     * frequency and buzzer.
     */
    private boolean stateReadingFlag = false;
    /**
     * Shutdown picker index 0 to 4; case 110 turns ShutdownTimeWrite into the minute count 1, 5,
     * 10, 30 or 60.
     */
    private int ShutdownTimeRead, ShutdownTimeWrite;
    /**
     * Backlight level 1 to 5 picked by the user, written by case 9 as the low byte of register
     * 0x0E.
     */
    private int BackLightWriteWeld;
    private int keyLockValue = 0;
    public int voltageInputValue = 0;
    public int WeldModeValue = 0;
    public int WeldModeValueTemp = 0;
    /**
     * The Write fields hold values typed by the user for the next command; the Read fields hold
     * what the last status reply decoded.
     */
    public int autoDelayValueWrite = 0;
    public int autoDelayValueRead = 0;
    public int manualDelayValueWrite = 0;
    public int manualDelayValueRead = 0;
    public int pulse1TimeValueWrite = 0;
    public int pulse1TimeValueRead = 0;
    public int gapTimeValueWrite = 0;
    public int gapTimeValueRead = 0;
    public int pulse2TimeValueWrite = 0;
    public int pulse2TimeValueRead = 0;
    public int intTempOTP = 0;
    public int outTempOTP = 0;
    public int maxCurrentValue = 0;
    /**
     * Parsed from the frequency field on DONE and written by case 13 to register 0x11.
     */
    public int mWeldFrequenceValueWrite = 0;
    private boolean arrSetVWriteFocus = false;
    private boolean arrSetIWriteFocus = false;
    private boolean arrLvpWriteFocus = false;
    private boolean arrOvpWriteFocus = false;
    private boolean arrOcpWriteFocus = false;
    private boolean arrOppWriteFocus = false;
    private boolean arrOhpWrite_hFocus = false;
    private boolean arrOhpWrite_mFocus = false;
    private boolean arrOahWriteFocus = false;
    private boolean arrOwhWriteFocus = false;
    private boolean arrOtpWriteFocus = false;
    private boolean arrIniWriteFocus = false;
    private boolean arrayWriteStatus = true;
    private boolean arrayReadStatus = false;
    private int ArrarSelect = 0;
    /**
     * Block selector for case 111, which reads from address ArrarSelectRead * 16 + 0x50.
     */
    private int ArrarSelectRead = 0;
    private boolean action_connect = false;
    /**
     * Set true by the first decoded status reply; the export button only reacts while it is still
     * false.
     */
    private boolean action_runnableStart = false;
    private boolean commitQuit_Flag = true;

    InputMethodManager imm;
    private BleDevice bleDevice;
    public final static String EXTRA_TAG = "device";
    /**
     * The same list object is handed to the adapter, so onServicesDiscovered fills it and only
     * needs notifyDataSetChanged.
     */
    private List<BluetoothGattService> gattServices;
    private DeviceInfoAdapter adapter;
    private ActionBar actionBar;

    private Ble<BleDevice> ble;
    private ImageButton backButton;
    /**
     * charactorUuid is updated with the characteristic of each notification received.
     */
    UUID charactorUuid,uuid;

    private AlertDialog.Builder builder;

    private List<ProductModel> productModelList;
    private ProductModel  productModel;
    private View viewcall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates the views the connect callback writes to, so initData,
        // which starts the connection, runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_zkxw);
        initToolbar();
        initView();
        initData();
    }

    /**
     * Gets the Ble instance and starts connecting to the device passed in the intent; the rest of
     * the flow is driven by connectCallback.
     */
    private void initData() {
        //实例化BleHelp
        ble = Ble.getInstance();
        //获取传来的蓝牙设备对象
        bleDevice = getIntent().getParcelableExtra(EXTRA_TAG);
        // Without a device extra the method returns before connect, so none of the connection
        // callbacks run and the polling loop is not started.
        if (bleDevice == null){
            return;
        }
        ble.connect(bleDevice, connectCallback);
    }

    private void initView() {

        // Filled with three product entries by GetVersionModels.
        productModelList = GetVersionModels(); //自定义产品版本
        productModel = new ProductModel();  //自定义模拟数据类
        // Builder kept as a field; the restart and reset buttons build their own dialogs from the
        // clicked view's context instead.
        builder = new AlertDialog.Builder(this);

        title_modle = (TextView) findViewById(R.id.title_modle);

        //1.实例化RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //2.为RecyclerView准备数据源
        this.gattServices = new ArrayList<>();
        //3.实例化自定义的适配器
        this.adapter = new DeviceInfoAdapter(this, gattServices);
        //4.给RecyclerView设置适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        recyclerView.addItemDecoration(divider);
        // Row change and move animations take 300 ms each.
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);

        recyclerView.setAdapter(adapter);

        this.setDisplayHomeAsUpEnabled();
        this.setTitle("DemoWelder");
        CommonUtil.setImmersiveStateBar(this.getWindow() ,false);

        //设置返回按钮监听
        backButton = (ImageButton) findViewById(R.id.back_button);
        // Tears down the same way as onDestroy: cancel a connect still in progress or disconnect
        // an open link, then stop the loop so it does not keep writing after the activity
        // finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bleDevice){
                    if(bleDevice.isConnecting()){
                        ble.cancelConnecting(bleDevice);
                    }else if(bleDevice.isConnected()){
                        ble.disconnect(bleDevice);
                    }
                }
                mhandler.removeCallbacks(runnable);   //停止发送数据
                finishActivity();
            }
        });

        sendButton = (Button) findViewById(R.id.sendButton);
        // Sends the hex text exactly as typed, converted by ByteUtils.hexStr2Bytes; unlike the
        // loop's frames it does not go through CRC16.getSendBuf first.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleLog.e(TAG, "连接的蓝牙数据: " + bleDevice.getBleName());
                writeChar(bleDevice, ByteUtils.hexStr2Bytes(sendMessage.getText().toString().trim()));
            }
        });
        displayDate = (TextView) findViewById(R.id.displayDate);
        sendMessage = (EditText) findViewById(R.id.sendMessage);

        mExportButton = (ImageButton) findViewById(R.id.export_button);
        // Reacts only before the first decoded status reply; once action_runnableStart is true a
        // tap does nothing.
        mExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!action_runnableStart) toast(getString(R.string.disconnected));
            }
        });

        U_crp = (ColorfulRingProgressView)findViewById(R.id.U_crpv);
        I_crp = (ColorfulRingProgressView)findViewById(R.id.I_crpv2);
        P_crp = (ColorfulRingProgressView)findViewById(R.id.P_crpv3);

        mVoltageView = (TextView) findViewById(R.id.textViewUdata);
        mCurrentView = (TextView) findViewById(R.id.textViewIdata);
        mPowerView = (TextView) findViewById(R.id.textViewWdata);
        mVoltageInput = (TextView) findViewById(R.id.VoltageInput);

        mWeldMode = (ImageButton) findViewById(R.id.WeldModeSwitch);

        mWeldMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // The opposite of the mode the device last reported (0 auto, 1 manual). true
                    // means manual, which case 2 writes as 1.
                    mWeldMode_flag = WeldModeValue == 0;
                    if (mWeldMode_flag) {
                        Log.e(TAG, "手动模式");
                        mWeldMode.setBackgroundResource(R.drawable.ic_weld_manual);
                    } else {
                        Log.e(TAG, "自动模式");
                        mWeldMode.setBackgroundResource(R.drawable.ic_weld_auto);
                    }
                    // Queues the write for the next tick and freezes the mode views until a 06
                    // reply returns, so a status reply read before the write cannot redraw the old
                    // mode icon.
                    Commend_mode = 2;
                    stateReadingFlag = true;
                }
            }
        });

        mDelayTimeData = (EditText) findViewById(R.id.delayTimeData);
        mDelayTimeData.setSingleLine();
        // Decimal input is allowed because the delay is sent in tenths.
        mDelayTimeData.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mDelayTimeData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Shows the cursor on press; returning false leaves the touch to the EditText so it still
        // takes focus and opens the keyboard.
        mDelayTimeData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDelayTimeData.setCursorVisible(true);
                }
                return false;
            }
        });
        mDelayTimeData.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mDelayTimeData.getText())) {
                        try {
                            if (WeldModeValue == 0) {
                                // Stored in tenths, so "1.5" becomes 15; case 3 sends it to
                                // register 0x02 in auto mode or 0x03 in manual, chosen by the mode
                                // last reported.
                                autoDelayValueWrite = (int)(Double.parseDouble(mDelayTimeData.getText().toString()) * 10);
                            } else if (WeldModeValue == 1) {
                                manualDelayValueWrite = (int)(Double.parseDouble(mDelayTimeData.getText().toString()) * 10);
                            }
                            Commend_mode = 3;
                        } catch (NumberFormatException e) {
                            // text that is not a number, such as a refresh with a decimal comma
                            toast(getString(R.string.massage_InputError));
                        }
                    }
                }
                imm.hideSoftInputFromWindow(mDelayTimeData.getWindowToken(), 0);
                mDelayTimeData.setCursorVisible(false);
                return true;
            }
        });
        // Keeps polled values out of the field while it is being edited.
        mDelayTimeData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mDelayStatus = false;
                } else {
                    mDelayStatus = true;
                }
            }
        });

        mPulse1TimeData = (EditText) findViewById(R.id.pulse1TimeData);
        mPulse1TimeData.setSingleLine();
        mPulse1TimeData.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPulse1TimeData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPulse1TimeData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPulse1TimeData.setCursorVisible(true);
                }
                return false;
            }
        });
        mPulse1TimeData.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mPulse1TimeData.getText())) {
                        // Whole units as typed, for example "25" gives 25, which case 4 writes as
                        // data bytes 00 19 to register 0x04.
                        pulse1TimeValueWrite = Integer.parseInt(mPulse1TimeData.getText().toString());
                        Commend_mode = 4;
                    }
                }
                imm.hideSoftInputFromWindow(mPulse1TimeData.getWindowToken(), 0);
                mPulse1TimeData.setCursorVisible(false);
                return true;
            }
        });
        mPulse1TimeData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mpulseStatus = false;
                } else {
                    mpulseStatus = true;
                }
            }
        });

        mGapTimeData = (EditText) findViewById(R.id.gapTimeData);
        mGapTimeData.setSingleLine();
        mGapTimeData.setInputType(InputType.TYPE_CLASS_NUMBER);
        mGapTimeData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mGapTimeData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mGapTimeData.setCursorVisible(true);
                }
                return false;
            }
        });
        mGapTimeData.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mGapTimeData.getText())) {
                        // Written by case 5 to register 0x05.
                        gapTimeValueWrite = Integer.parseInt(mGapTimeData.getText().toString());
                        Commend_mode = 5;
                    }
                }
                imm.hideSoftInputFromWindow(mGapTimeData.getWindowToken(), 0);
                mGapTimeData.setCursorVisible(false);
                return true;
            }
        });
        // Shares mpulseStatus with the two pulse fields, so any of the three holding focus blocks
        // the refresh of all three.
        mGapTimeData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mpulseStatus = false;
                } else {
                    mpulseStatus = true;
                }
            }
        });

        mPulse2TimeData = (EditText) findViewById(R.id.pulse2TimeData);
        mPulse2TimeData.setSingleLine();
        mPulse2TimeData.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPulse2TimeData.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPulse2TimeData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPulse2TimeData.setCursorVisible(true);
                }
                return false;
            }
        });
        mPulse2TimeData.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mPulse2TimeData.getText())) {
                        // Written by case 6 to register 0x06.
                        pulse2TimeValueWrite = Integer.parseInt(mPulse2TimeData.getText().toString());
                        Commend_mode = 6;
                    }
                }
                imm.hideSoftInputFromWindow(mPulse2TimeData.getWindowToken(), 0);
                mPulse2TimeData.setCursorVisible(false);
                return true;
            }
        });
        mPulse2TimeData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mpulseStatus = false;
                } else {
                    mpulseStatus = true;
                }
            }
        });

        mTemperature = (TextView) findViewById(R.id.intTemperatureText);
        mProbeTemperature = (TextView) findViewById(R.id.probeTemperatureText);

        mIntTempOTP = (EditText) findViewById(R.id.IntTempOTPText);
        mIntTempOTP.setSingleLine();
        mIntTempOTP.setInputType(InputType.TYPE_CLASS_NUMBER);
        mIntTempOTP.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mIntTempOTP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIntTempOTP.setCursorVisible(true);
                }
                return false;
            }
        });
        mIntTempOTP.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mIntTempOTP.getText())) {
                        // Written by case 7 to register 0x09, the same register the status reply
                        // decodes into intTempOTPValue.
                        intTempOTP = Integer.parseInt(mIntTempOTP.getText().toString());
                        Commend_mode = 7;
                    }
                }
                imm.hideSoftInputFromWindow(mIntTempOTP.getWindowToken(), 0);
                mIntTempOTP.setCursorVisible(false);
                return true;
            }
        });
        mIntTempOTP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mOTPStatus = false;
                } else {
                    mOTPStatus = true;
                }
            }
        });

        mOutTempOTP = (EditText) findViewById(R.id.OutTempOTPText);
        mOutTempOTP.setSingleLine();
        mOutTempOTP.setInputType(InputType.TYPE_CLASS_NUMBER);
        mOutTempOTP.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mOutTempOTP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mOutTempOTP.setCursorVisible(true);
                }
                return false;
            }
        });
        mOutTempOTP.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mOutTempOTP.getText())) {
                        // Written by case 8 to register 0x0A, decoded back as outTempOTPValue.
                        outTempOTP = Integer.parseInt(mOutTempOTP.getText().toString());
                        Commend_mode = 8;
                    }
                }
                imm.hideSoftInputFromWindow(mOutTempOTP.getWindowToken(), 0);
                mOutTempOTP.setCursorVisible(false);
                return true;
            }
        });
        mOutTempOTP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mOTPStatus = false;
                } else {
                    mOTPStatus = true;
                }
            }
        });

        mSWCount = (TextView) findViewById(R.id.swCountText);

        mZkLanguageText = (TextView) findViewById(R.id.zkLanguageText);

        mMaxCurrent = (TextView) findViewById(R.id.MaxCurrentText);

        //软键盘弹出时平移布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //借助InputMethodManager来管理软键盘
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mWeldKeyButton = (ImageButton) findViewById(R.id.WeldKey);
        // Swaps the drawable on press and release; returning false lets the click listener below
        // still fire.
        mWeldKeyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mWeldKeyButton.setBackgroundResource(R.drawable.ic_switch_on);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mWeldKeyButton.setBackgroundResource(R.drawable.ic_switch_off);
                }
                return false;
            }
        });

        mWeldKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // Case 1 writes 1 to register 0x12, one past the 18 registers the poll reads,
                    // so its effect is not read back here.
                    Commend_mode = 1;
                    stateReadingFlag = true;
                }
            }
        });

        mImageState = (ImageView) findViewById(R.id.image_state);
        mImageCCCV = (ImageView) findViewById(R.id.image_cc_cv);
        mImageLock = (ImageView) findViewById(R.id.image_beef);
        mImageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // The welder's registers hold no key lock, and command 7 writes the internal
                    // temperature limit, so the tap only changes this image.
                    mImageLock_flag =!mImageLock_flag;
                    if (mImageLock_flag == false) {
                        mImageLock.setImageResource(R.drawable.wz_lock_on);
                    } else {
                        mImageLock.setImageResource(R.drawable.wz_lock_off);
                    }
                }
            }
        });

        mInputCapacity = (TextView) findViewById(R.id.InputCapacity);
        mInputEnergy = (TextView) findViewById(R.id.InputEnergy);

        mBuzzerState = (Switch)findViewById(R.id.buzzer_state);
        // Because setChecked calls this listener whenever the state flips, a buzzer change
        // reported in a status reply also queues case 10 with the reported value and sets
        // stateReadingFlag.
        mBuzzerState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {//如果点击了，也就是状态变成开了
                    Log.e(TAG,"上电启动开启");
                    mBuzzerStateFlag = true;
                } else {
                    Log.e(TAG,"上电启动关闭");
                    mBuzzerStateFlag = false;
                }
                Commend_mode = 10;
                stateReadingFlag = true;
            }
        });

        mBacklightText = (TextView)findViewById(R.id.systemLight);
        mShutdownTimeText = (TextView)findViewById(R.id.shutdownTimeText);

        // No input type is set here, unlike the other numeric fields; case 13 writes the parsed
        // value to register 0x11.
        mWeldFrequence = (EditText) findViewById(R.id.weld_frequence);
        mWeldFrequence.setSingleLine();
        mWeldFrequence.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mWeldFrequence.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mWeldFrequence.setCursorVisible(true);
                }
                return false;
            }
        });
        mWeldFrequence.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mWeldFrequence.getText())) {
                        mWeldFrequenceValueWrite = Integer.parseInt(mWeldFrequence.getText().toString());
                        Commend_mode = 13;
                    }
                }
                imm.hideSoftInputFromWindow(mWeldFrequence.getWindowToken(), 0);
                mWeldFrequence.setCursorVisible(false);
                return true;
            }
        });
        mWeldFrequence.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mWeldFrequencyStatus = false;
                } else {
                    mWeldFrequencyStatus = true;
                }
            }
        });

        mOn_Time = (TextView) findViewById(R.id.on_Time);
        mProductMode = (TextView) findViewById(R.id.productMode);
        mUnderVoltageProtection = (TextView) findViewById(R.id.under_voltage_protection);
        mOverVoltageProtection = (TextView) findViewById(R.id.over_voltage_protection);
        mOverCurrentProtection = (TextView) findViewById(R.id.over_current_protection);
        mMaxPower = (TextView) findViewById(R.id.max_power);
        mMaxTimer = (TextView) findViewById(R.id.max_timer);
        mMaxCapacity = (TextView) findViewById(R.id.max_capacity);
        mMaxEnergy = (TextView) findViewById(R.id.max_energy);
        mOverTemperatureProtection = (TextView) findViewById(R.id.over_temperature_protection);
        mRestartButton = (Button) findViewById(R.id.ReStartButton);
        // A confirmed restart queues case 15, which writes 1 to register 0x2F; cancelling leaves
        // Commend_mode untouched.
        mRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
                builder.setMessage(R.string.Restart);
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commend_mode = 15;
                    }
                });
                builder.setNegativeButton(R.string.ty_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });

        mResetButton = (Button) findViewById(R.id.ResetButton);
        // A confirmed reset queues case 14, which writes 1 to register 0x20; cancelling leaves
        // Commend_mode untouched.
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
                builder.setMessage(R.string.Reset);
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commend_mode = 14;
                    }
                });
                builder.setNegativeButton(R.string.ty_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();

            }
        });


    }

    /****自定义添加模型****/
    private List<ProductModel> GetVersionModels() {
        List<ProductModel> AdvDeviceModelList = new List<ProductModel>() {
            @Override
            public int size() {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean contains(Object o) {
                return false;
            }

            @NonNull
            @Override
            public Iterator<ProductModel> iterator() {
                return null;
            }

            @NonNull
            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @NonNull
            @Override
            public <T> T[] toArray(@NonNull T[] a) {
                return null;
            }

            @Override
            public boolean add(ProductModel productModel) {
                return false;
            }

            @Override
            public boolean remove(Object o) {
                return false;
            }

            @Override
            public boolean containsAll(@NonNull Collection<?> c) {
                return false;
            }

            @Override
            public boolean addAll(@NonNull Collection<? extends ProductModel> c) {
                return false;
            }

            @Override
            public boolean addAll(int index, @NonNull Collection<? extends ProductModel> c) {
                return false;
            }

            @Override
            public boolean removeAll(@NonNull Collection<?> c) {
                return false;
            }

            @Override
            public boolean retainAll(@NonNull Collection<?> c) {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public ProductModel get(int index) {
                return null;
            }

            @Override
            public ProductModel set(int index, ProductModel element) {
                return null;
            }

            @Override
            public void add(int index, ProductModel element) {

            }

            @Override
            public ProductModel remove(int index) {
                return null;
            }

            @Override
            public int indexOf(Object o) {
                return 0;
            }

            @Override
            public int lastIndexOf(Object o) {
                return 0;
            }

            @NonNull
            @Override
            public ListIterator<ProductModel> listIterator() {
                return null;
            }

            @NonNull
            @Override
            public ListIterator<ProductModel> listIterator(int index) {
                return null;
            }

            @NonNull
            @Override
            public List<ProductModel> subList(int fromIndex, int toIndex) {
                return null;
            }
        };

        // Builds three models whose display text matches their maxVoltageValue: 6100, 6522 and
        // 10022; 6522 and 10022 are also the values the status reply's product-mode switch
        // handles.
        for (int i = 0; i < 3; i++) {
            ProductModel model = new ProductModel();
            switch (i){
                case 0:
                    model.displayValue = "6100";
                    model.maxVoltageValue = 6100;
                    break;
                case 1:
                    model.displayValue = "6522";
                    model.maxVoltageValue = 6522;
                    break;
                case 2:
                    model.displayValue = "10022";
                    model.maxVoltageValue = 10022;
                    break;
            }
            AdvDeviceModelList.add(model);
        }
        return AdvDeviceModelList;
    }

    /**
     * Offers levels 1 to 5 and preselects the level last reported; picking index 2 sets
     * BackLightWriteWeld to 3 and queues case 9, which writes it to register 0x0E.
     */
    public void onWeldBacklightPicker(View v) {
        List<GoodsCategory> goodsCategories = new ArrayList<GoodsCategory>();

        GoodsCategory category = null;
        category = new GoodsCategory(1, "1");
        goodsCategories.add(category);
        category = new GoodsCategory(2, "2");
        goodsCategories.add(category);
        category = new GoodsCategory(3, "3");
        goodsCategories.add(category);
        category = new GoodsCategory(4, "4");
        goodsCategories.add(category);
        category = new GoodsCategory(5, "5");
        goodsCategories.add(category);

        SinglePicker<GoodsCategory> picker = new SinglePicker<GoodsCategory>(this, goodsCategories);
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(backlightValue - 1);
        // Of the two setCanceledOnTouchOutside calls, this later one with true is the one that
        // holds.
        picker.setCanceledOnTouchOutside(true);
        picker.setCycleDisable(true);
        picker.setShadowColor(Color.GRAY);
        picker.setBackgroundColor(Color.parseColor("#B3DBEF"));
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#79A6BB"));
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);
        picker.setCycleDisable(true);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {
                BackLightWriteWeld = index + 1;
                Commend_mode = 9;
            }
        });
        picker.show();
    }

    /**
     * Items 0 to 4 stand for 1, 5, 10, 30 and 60 minutes; the picked index goes to
     * ShutdownTimeWrite and case 110 writes the minute count to register 0x15.
     */
    public void onDelayTimerPicker(View v) {
        List<GoodsCategory> goodsCategories = new ArrayList<GoodsCategory>();

        GoodsCategory category = null;
        category = new GoodsCategory(1, "1min");
        goodsCategories.add(category);
        category = new GoodsCategory(2, "5min");
        goodsCategories.add(category);
        category = new GoodsCategory(3, "10min");
        goodsCategories.add(category);
        category = new GoodsCategory(4, "30min");
        goodsCategories.add(category);
        category = new GoodsCategory(5, "60min");
        goodsCategories.add(category);

        SinglePicker<GoodsCategory> picker = new SinglePicker<GoodsCategory>(this, goodsCategories);
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(ShutdownTimeRead);
        picker.setCanceledOnTouchOutside(true);
        picker.setCycleDisable(true);
        picker.setShadowColor(Color.GRAY);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#DCDCDC"));
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);
        picker.setCycleDisable(true);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {
                ShutdownTimeWrite = index;
                Commend_mode = 110;
            }
        });
        picker.show();
    }

    /**
     * Case 11 writes 1 to register 0x0F when mRotate_flag is false and 0 when true; from the start
     * value false, the first tap writes 0 and the second writes 1.
     */
    public void ZKRotate(View view) {
        mRotate_flag = !mRotate_flag;
        Commend_mode = 11;
    }

    public void ZKLanguage(View view) {
        // The opposite of mLanguageValueTemp, the language the device last reported. Case 12
        // writes 0 or 1 to register 0x10.
        if(mLanguageValueTemp == 1) mLanguageValue = 0;
        else if (mLanguageValueTemp == 0) mLanguageValue = 1;
        // Values of mLanguageValueTemp other than 0 or 1 leave mLanguageValue as it was, and case
        // 12 then writes whichever of 0 or 1 it held.
        Commend_mode = 12;
    }

    /**
     * 向设备写入数据
     */
    private void writeChar(BleDevice bleDevice, byte[] sendData) {
        // All traffic goes to characteristic FFF3 of service FFF0; success is ignored and failure
        // posts a toast with the library's failure code through toast, which switches to the UI
        // thread.
        Ble.getInstance().writeByUuid(bleDevice, sendData,
                UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB"),
                new BleWriteCallback<BleDevice>() {
                    @Override
                    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {

                    }

                    @Override
                    public void onWriteFailed(BleDevice device, int failedCode) {
                        super.onWriteFailed(device, failedCode);
                        toast("写入特征失败:" + failedCode);
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so the loop runs there and may
     * touch views, as the clearFocus calls do.
     */
    Handler mhandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            mhandler.postDelayed(this, 400);
            // A new CRC16 per tick; getSendBuf turns the hex string from modbusWrite into the
            // bytes handed to writeChar.
            CRC16 crc16 = new CRC16();

            /********************************主机发送命令******************************************/
            switch (Commend_mode) {
                case 0:
                    // Function 03 reads 0x12 = 18 registers from 0x0000, giving "010300000012";
                    // the reply's byte count is 2 × 18 = 36 = 0x24, the value onChanged checks.
                    String read_all = modbusWrite(Address_slave, "03", "00", "00", "00", "12");
                    writeChar(bleDevice, crc16.getSendBuf(read_all));
                    break;
                case 1:
                    String function_1 = modbusWrite(Address_slave, "06", "00", "12", "00", "01");
                    writeChar(bleDevice, crc16.getSendBuf(function_1));
                    Commend_mode = 0;
                    break;

                case 2:
                    // Register 0x01 holds the weld mode: 1 manual, 0 auto, as chosen by the
                    // weld-mode button.
                    if (mWeldMode_flag) {
                        String function_2_1 = modbusWrite(Address_slave, "06", "00", "01", "00", "01");
                        writeChar(bleDevice, crc16.getSendBuf(function_2_1));
                        Log.e(TAG, "发送命令" + function_2_1);

                    } else {
                        String function_2_2 = modbusWrite(Address_slave, "06", "00", "01", "00", "00");
                        writeChar(bleDevice, crc16.getSendBuf(function_2_2));
                    }
                    Commend_mode = 0;
                    break;

                case 3:
                    if (WeldModeValue == 0) {
                        // The value goes out as its high and low data bytes: 300 is "01" "2c".
                        // toHexString gives lowercase with no leading zero, hence the padding: 5
                        // becomes "05".
                        String function_3_1 = Integer.toHexString(autoDelayValueWrite % 256 & 0xff);
                        if (function_3_1.length() == 1)
                            function_3_1 = "0" + function_3_1;
                        else if (function_3_1.length() == 0)
                            function_3_1 = "00";
                        // The high byte comes from %02x and always has two digits. Values above
                        // 65535 lose their upper bits: 70000 gives high byte 0x11 and low byte
                        // 0x70, so 4464 is written.
                        function_3_1 = modbusWrite(Address_slave, "06", "00", "02", String.format("%02x", autoDelayValueWrite / 256 & 0xff), function_3_1);
                        writeChar(bleDevice, crc16.getSendBuf(function_3_1));
                    } else if (WeldModeValue == 1) {
                        String function_3_2 = Integer.toHexString(manualDelayValueWrite % 256 & 0xff);
                        if (function_3_2.length() == 1)
                            function_3_2 = "0" + function_3_2;
                        else if (function_3_2.length() == 0)
                            function_3_2 = "00";
                        function_3_2 = modbusWrite(Address_slave, "06", "00", "03", String.format("%02x", manualDelayValueWrite / 256 & 0xff), function_3_2);
                        writeChar(bleDevice, crc16.getSendBuf(function_3_2));
                    }
                    // Dropping focus lets the focus listener set mDelayStatus back to true, so the
                    // next status reply shows the value the device now holds.
                    mDelayTimeData.clearFocus();
                    Commend_mode = 0;
                    break;

                case 4:
                    // Same split as case 3: 25 gives low byte "19" and high byte "00", so the
                    // frame text is "010600040019".
                    String function_4 = Integer.toHexString(pulse1TimeValueWrite % 256 & 0xff);
                    if (function_4.length() == 1)
                        function_4 = "0" + function_4;
                    else if (function_4.length() == 0)
                        function_4 = "00";
                    function_4 = modbusWrite(Address_slave, "06", "00", "04", String.format("%02x", pulse1TimeValueWrite / 256 & 0xff), function_4);
                    writeChar(bleDevice, crc16.getSendBuf(function_4));
                    // Clearing focus lets status replies refresh the three pulse fields again
                    // through mpulseStatus.
                    mPulse1TimeData.clearFocus();
                    Commend_mode = 0;
                    break;

                case 5:
                    // Gap time goes to register 0x05 with the same high and low byte split.
                    String function_5 = Integer.toHexString(gapTimeValueWrite % 256 & 0xff);
                    if (function_5.length() == 1)
                        function_5 = "0" + function_5;
                    else if (function_5.length() == 0)
                        function_5 = "00";
                    function_5 = modbusWrite(Address_slave, "06", "00", "05", String.format("%02x", gapTimeValueWrite / 256 & 0xff), function_5);
                    writeChar(bleDevice, crc16.getSendBuf(function_5));
                    mGapTimeData.clearFocus();
                    Commend_mode = 0;
                    break;

                case 6:
                    // Pulse 2 time goes to register 0x06 with the same high and low byte split.
                    String function_6 = Integer.toHexString(pulse2TimeValueWrite % 256 & 0xff);
                    if (function_6.length() == 1)
                        function_6 = "0" + function_6;
                    else if (function_6.length() == 0)
                        function_6 = "00";
                    function_6 = modbusWrite(Address_slave, "06", "00", "06", String.format("%02x", pulse2TimeValueWrite / 256 & 0xff), function_6);
                    writeChar(bleDevice, crc16.getSendBuf(function_6));
                    mPulse2TimeData.clearFocus();
                    Commend_mode = 0;
                    break;

                case 7:
                    String function_7 = Integer.toHexString(intTempOTP % 256 & 0xff);
                    if (function_7.length() == 1)
                        function_7 = "0" + function_7;
                    else if (function_7.length() == 0)
                        function_7 = "00";
                    function_7 = modbusWrite(Address_slave, "06", "00", "09", String.format("%02x", intTempOTP / 256 & 0xff), function_7);
                    writeChar(bleDevice, crc16.getSendBuf(function_7));
                    mIntTempOTP.clearFocus();
                    Commend_mode = 0;
                    // Unlike the mode and buzzer writes, this flag is set when the frame is sent
                    // rather than when it is queued.
                    stateReadingFlag = true;
                    break;

                case 8:
                    String function_8 = Integer.toHexString(outTempOTP % 256 & 0xff);
                    if (function_8.length() == 1)
                        function_8 = "0" + function_8;
                    else if (function_8.length() == 0)
                        function_8 = "00";
                    function_8 = modbusWrite(Address_slave, "06", "00", "0A", String.format("%02x", outTempOTP / 256 & 0xff), function_8);
                    writeChar(bleDevice, crc16.getSendBuf(function_8));
                    mOutTempOTP.clearFocus();
                    Commend_mode = 0;
                    stateReadingFlag = true;
                    break;

                case 9:
                    // Only the low byte is built; the high byte is fixed at "00", which is enough
                    // for levels 1 to 5.
                    String function_9 = Integer.toHexString(BackLightWriteWeld % 256 & 0xff);
                    if (function_9.length() == 1)
                        function_9 = "0" + function_9;
                    else if (function_9.length() == 0)
                        function_9 = "00";
                    function_9 = modbusWrite(Address_slave, "06", "00", "0E", "00", function_9);
                    writeChar(bleDevice, crc16.getSendBuf(function_9));
                    stateReadingFlag = true;
                    Commend_mode = 0;
                    break;

                case 10:
                    // Register 0x0D is the buzzer register the status reply decodes into
                    // buzzerStateValue.
                    if (mBuzzerStateFlag) {
                        String function_10_1 = modbusWrite(Address_slave, "06", "00", "0D", "00", "01");
                        writeChar(bleDevice, crc16.getSendBuf(function_10_1));
                    } else {
                        String function_10_2 = modbusWrite(Address_slave, "06", "00", "0D", "00", "00");
                        writeChar(bleDevice, crc16.getSendBuf(function_10_2));
                    }
                    stateReadingFlag = true;
                    Commend_mode = 0;
                    break;

                case 11:
                    if (!mRotate_flag) {
                        String function_11_1 = modbusWrite(Address_slave, "06", "00", "0F", "00", "01");
                        writeChar(bleDevice, crc16.getSendBuf(function_11_1));
                    } else {
                        String function_11_2 = modbusWrite(Address_slave, "06", "00", "0F", "00", "00");
                        writeChar(bleDevice, crc16.getSendBuf(function_11_2));
                    }
                    Commend_mode = 0;
                    break;

                case 12:
                    // Register 0x10 holds the language the status reply decodes into
                    // mLanguageValueTemp: 0 中文, 1 English.
                    if (mLanguageValue == 0) {
                        String function_12_1 = modbusWrite(Address_slave, "06", "00", "10", "00", "00");
                        writeChar(bleDevice, crc16.getSendBuf(function_12_1));
                    } else if (mLanguageValue == 1) {
                        String function_12_2 = modbusWrite(Address_slave, "06", "00", "10", "00", "01");
                        writeChar(bleDevice, crc16.getSendBuf(function_12_2));
                    }
                    stateReadingFlag = true;
                    Commend_mode = 0;
                    break;

                case 13:
                    // Frequency goes to register 0x11 with the same high and low byte split, for
                    // example 120 becomes "00" "78".
                    String function_13 = Integer.toHexString(mWeldFrequenceValueWrite % 256 & 0xff);
                    if (function_13.length() == 1)
                        function_13 = "0" + function_13;
                    else if (function_13.length() == 0)
                        function_13 = "00";
                    function_13 = modbusWrite(Address_slave, "06", "00", "11", String.format("%02x", mWeldFrequenceValueWrite / 256 & 0xff), function_13);
                    writeChar(bleDevice, crc16.getSendBuf(function_13));
                    stateReadingFlag = true;
                    Commend_mode = 0;
                    break;

                case 14:
                    // Writes 1 to register 0x20, outside the polled range 0x00 to 0x11.
                    String function_14_1 = modbusWrite(Address_slave, "06", "00", "20", "00", "01");
                    writeChar(bleDevice, crc16.getSendBuf(function_14_1));
                    Commend_mode = 0;

                    break;

                case 15:
                    // Writes 1 to register 0x2F, outside the polled range 0x00 to 0x11.
                    String function_15 = modbusWrite(Address_slave, "06", "00", "2F", "00", "01");
                    writeChar(bleDevice, crc16.getSendBuf(function_15));
                    Commend_mode = 0;
                    break;

                case 110:
                    String function_16;
                    // 关机时间（分钟）
                    switch (ShutdownTimeWrite) {
                        case 0:
                            function_16 = "01";
                            break;
                        case 1:
                            function_16 = "05";
                            break;
                        case 2:
                            function_16 = "0A";
                            break;
                        case 3:
                            function_16 = "1E";
                            break;
                        case 4:
                            function_16 = "3C";
                            break;
                        default:
                            function_16 = "";
                            break;
                    }
                    function_16 = modbusWrite(Address_slave, "06", "00", "15", "00", function_16);
                    writeChar(bleDevice, crc16.getSendBuf(function_16));
                    Commend_mode = 0;
                    break;
                case 111:
                    String function_17;
                    // Reads 0x0E = 14 registers from a block address, for example ArrarSelectRead
                    // 2 gives 0x70 and "01030070000E"; the reply's byte count 0x1C does not pass
                    // the parser's 0x24 test.
                    int address = ArrarSelectRead * 16 + 0x50;
                    // The address is masked to one byte, so it stays two hex digits for
                    // ArrarSelectRead 0 to 10 (0x50 to 0xF0).
                    function_17 = Integer.toHexString(address & 0xff);
                    function_17 = modbusWrite(Address_slave, "03", "00", function_17, "00", "0E");
                    writeChar(bleDevice, crc16.getSendBuf(function_17));
                    Commend_mode = 0;
                    break;

                default:
                    Commend_mode = 0;
                    break;
            }
        }
    };

    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>()  {
        @Override
        public void onConnectionChanged(BleDevice device) {
            // Only the title and title_modle text follow the connection state; polling is started
            // by onServicesDiscovered and stopped by the back button or onDestroy.
            Log.e(TAG, "onConnectionChanged: "+ device.getConnectionState() + Thread.currentThread().getName());
            if (device.isConnected()) {
                setTitle(getString(R.string.connected));
                title_modle.setText(getString(R.string.connected));
            } else if (device.isConnecting()) {
                setTitle("连接中..");
                title_modle.setText("连接中..");
            } else if (device.isDisconnected()) {
                setTitle(R.string.disconnected);
                title_modle.setText(R.string.disconnected);
            }
        }

        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            Utils.showToast("连接异常，异常状态码:"+errorCode);
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
            Log.e(TAG, "onConnectCancel: "+ device.getBleName());
        }
        @Override
        public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
            // Moves to the UI thread because both the adapter's list and the Handler loop belong
            // to it; posting the runnable here is what starts polling, 400 ms after discovery.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gattServices.addAll(gatt.getServices());
                    adapter.notifyDataSetChanged();    //gattServices检测到数据变化
                    mhandler.postDelayed(runnable, 400);   //发送数据
                }
            });

        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
            // Enables notifications; every device reply arrives through onChanged below.
            ble.enableNotify(device, true, new BleNotifyCallback<BleDevice>() {

                @Override
                public void onChanged(BleDevice device, final BluetoothGattCharacteristic characteristic) {
                    charactorUuid = characteristic.getUuid();
                    // The value is captured on the callback thread before the hop to the UI
                    // thread, and all parsing below uses this array.
                    byte[] receiveByte = characteristic.getValue();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            displayDate.setText(String.format("收到设备通知数据打样: %s", ByteUtils.bytes2HexStr(characteristic.getValue())));
                            BleLog.e(TAG, "收到设备通知数据: "+ ByteUtils.bytes2HexStr(characteristic.getValue()));

                            // Frames whose trailing CRC does not match are shown in displayDate
                            // but otherwise ignored.
                            if (JudgeReceiveCrc(receiveByte)) {
                                // Decodes only a read reply with byte count 0x24, the answer to
                                // the case 0 poll; other read replies fall through untouched.
                                if (((receiveByte[1] & 0xff) == 0x03) && ((receiveByte[2] & 0xff) == 0x24)){

                                    action_runnableStart = true;
                                    // A complete poll reply is 41 bytes: address, function, byte
                                    // count, 36 data bytes and two CRC bytes.
                                    if (receiveByte.length >= 10) {
                                        //返回查询命令的回复
                                        int i = 3;
                                        // Register n sits big-endian at bytes 3 + 2n (high) and 4
                                        // + 2n (low), so bytes 0x01 0x2C decode to 300. Register
                                        // 15 (frame bytes 33 and 34) is skipped.
                                        voltageInputValue = ((receiveByte[i + 0] & 0xff) << 8) | (receiveByte[i + 1] & 0xff);
                                        WeldModeValue = ((receiveByte[i + 2] & 0xff) << 8) | (receiveByte[i + 3] & 0xff);
                                        autoDelayValueRead = ((receiveByte[i + 4] & 0xff) << 8) | (receiveByte[i + 5] & 0xff);
                                        manualDelayValueRead = ((receiveByte[i + 6] & 0xff) << 8) | (receiveByte[i + 7] & 0xff);
                                        pulse1TimeValueRead = ((receiveByte[i + 8] & 0xff) << 8) | (receiveByte[i + 9] & 0xff);
                                        gapTimeValueRead = ((receiveByte[i + 10] & 0xff) << 8) | (receiveByte[i + 11] & 0xff);
                                        pulse2TimeValueRead = ((receiveByte[i + 12] & 0xff) << 8) | (receiveByte[i + 13] & 0xff);
                                        systemTemper = ((receiveByte[i + 14] & 0xff) << 8) | (receiveByte[i + 15] & 0xff);
                                        testTemperValue = ((receiveByte[i + 16] & 0xff) << 8) | (receiveByte[i + 17] & 0xff);
                                        intTempOTPValue = ((receiveByte[i + 18] & 0xff) << 8) | (receiveByte[i + 19] & 0xff);
                                        outTempOTPValue = ((receiveByte[i + 20] & 0xff) << 8) | (receiveByte[i + 21] & 0xff);
                                        SWCountValue = ((receiveByte[i + 22] & 0xff) << 8) | (receiveByte[i + 23] & 0xff);
                                        maxCurrentValue = ((receiveByte[i + 24] & 0xff) << 8) | (receiveByte[i + 25] & 0xff);
                                        buzzerStateValue = ((receiveByte[i + 26] & 0xff) << 8) | (receiveByte[i + 27] & 0xff);
                                        backlightValue = ((receiveByte[i + 28] & 0xff) << 8) | (receiveByte[i + 29] & 0xff);
                                        mLanguageValueTemp = ((receiveByte[i + 32] & 0xff) << 8) | (receiveByte[i + 33] & 0xff);
                                        weldFrequencyValue = ((receiveByte[i + 34] & 0xff) << 8) | (receiveByte[i + 35] & 0xff);

                                        // Picks the full-scale voltage and current for the model;
                                        // other values of mProductModeValue keep the previous
                                        // maxima.
                                        switch (mProductModeValue) {
                                            case 6522:
                                                outputMaxVoltageValue = 6500;
                                                outputMaxCurrentValue = 2200;
                                                break;
                                            case 10022:
                                                outputMaxVoltageValue = 12500;
                                                outputMaxCurrentValue = 2200;
                                                break;
                                        }

                                        // Input voltage arrives in tenths of a volt, so 125 shows
                                        // as 12.5V.
                                        mVoltageInput.setText(String.format("%.1f",(double) voltageInputValue / 10.0) + "V");

                                        if (mpulseStatus == true) {
                                            // %02d pads to two digits, so 5 shows as 05.
                                            mPulse1TimeData.setText(String.format("%02d", pulse1TimeValueRead));
                                            mGapTimeData.setText(String.format("%02d", gapTimeValueRead));
                                            mPulse2TimeData.setText(String.format("%02d", pulse2TimeValueRead));
                                        }

                                        mTemperature.setText(String.format("%.1f", (double)systemTemper / 10.0) + "℃");  //内部温度
                                        mProbeTemperature.setText(String.format("%.1f",(double)testTemperValue / 10.0) + "℃");
                                        if (mOTPStatus == true) {
                                            // Written only while neither temperature-limit field
                                            // has focus.
                                            mIntTempOTP.setText(String.format("%d", intTempOTPValue));
                                            mOutTempOTP.setText(String.format("%d",outTempOTPValue));
                                        }
                                        mSWCount.setText(String.format("%d",SWCountValue));
                                        // %5d right-aligns in five characters, so 120 shows as "
                                        // 120A".
                                        mMaxCurrent.setText(String.format("%5dA",maxCurrentValue));
                                        if (onOffButtonValue == 0) {
                                            mKeyButton_flag = false;
                                        } else {
                                            mKeyButton_flag = true;
                                        }
                                        // Skipped while a write is waiting for its 06 reply, so
                                        // the views below keep the value the user just chose
                                        // instead of an older polled one.
                                        if (stateReadingFlag == false) {
                                            if (WeldModeValue == 0) {
                                                mWeldMode.setBackgroundResource(R.drawable.ic_weld_auto);
                                                // In auto mode the weld key is disabled, and in
                                                // manual mode it is enabled, so case 1 can only be
                                                // queued in manual mode.
                                                mWeldKeyButton.setEnabled(false);
                                                if (mDelayStatus == true) {
                                                    // The delay shown is the register for the current
                                                    // mode, in tenths: 15 shows as 1.5.
                                                    mDelayTimeData.setText(String.format("%.1f", (double) autoDelayValueRead / 10.0));  //自动焊接时间
                                                }
                                            } else if (WeldModeValue == 1) {
                                                mWeldMode.setBackgroundResource(R.drawable.ic_weld_manual);
                                                mWeldKeyButton.setEnabled(true);
                                                if (mDelayStatus == true) {
                                                    mDelayTimeData.setText(String.format("%.1f", (double)manualDelayValueRead /10.0));  //手动焊接时间
                                                }
                                            }

                                            mBacklightText.setText("" + backlightValue);
                                            if (mLanguageValueTemp == 0) {
                                                mZkLanguageText.setText("中文");
                                            } else if (mLanguageValueTemp == 1) {
                                                mZkLanguageText.setText("English");
                                            }
                                            if (mWeldFrequencyStatus){
                                                mWeldFrequence.setText(String.format("%d",weldFrequencyValue));
                                            }

                                            if (buzzerStateValue == 0) {
                                                // setChecked fires the buzzer listener only when the
                                                // state actually changes, as described at that
                                                // listener.
                                                mBuzzerState.setChecked(false);
                                            } else {
                                                mBuzzerState.setChecked(true);
                                            }
                                        }
                                        // The raw value is in hundredths; the text gets a leading
                                        // 0 when it is four characters or fewer, so 500 gives
                                        // "5.00" shown as "05.00V", while 1250 shows as "12.50V".
                                        if (String.format("%.2f", (double)arrLVPSet / 100.0).length() > 4) {
                                            mUnderVoltageProtection.setText(String.format("%.2f", (double)arrLVPSet / 100.0) + "V");
                                        } else {
                                            mUnderVoltageProtection.setText("0" + String.format("%.2f", (double)arrLVPSet / 100.0) + "V");
                                        }
                                        if (String.format("%.2f", (double)arrOVPSet / 100.0).length() > 4) {
                                            mOverVoltageProtection.setText(String.format("%.2f", (double)arrOVPSet / 100.0) + "V");
                                        } else {
                                            mOverVoltageProtection.setText("0" + String.format("%.2f", (double)arrOVPSet / 100.0) + "V");
                                        }
                                        if (String.format("%.2f", (double)arrOCPSet / 100.0).length() > 4) {
                                            mOverCurrentProtection.setText(String.format("%.2f", (double)arrOCPSet / 100.0) + "A");
                                        } else {
                                            mOverCurrentProtection.setText("0" + String.format("%.2f", (double)arrOCPSet / 100.0) + "A");
                                        }
                                        // Power is in tenths of a watt: 1234 shows as 123.4W.
                                        mMaxPower.setText(String.format("%.1fW", (double)arrOPPSet / 10.0));
                                        mMaxTimer.setText(String.format("%02d", arrOHPSet_h) + ":" + String.format("%02d", arrOHPSet_m));
                                        // Capacity is in thousandths: 2500 shows as 2.500Ah.
                                        mMaxCapacity.setText(String.format("%.3fAh",arrOAHSet/1000.0));
                                        // Energy is in hundredths of a watt-hour: 12345 shows as
                                        // 123.45Wh, and above 9999999 it switches to KWh, so
                                        // 12345678 shows as 123.5KWh.
                                        if (arrOWHSet > 9999999) {
                                            mMaxEnergy.setText(String.format("%.1fKWh",(double)arrOWHSet / 100000));
                                        } else {
                                            mMaxEnergy.setText(String.format("%.2fWh",(double)arrOWHSet / 100.0));
                                        }
                                        // Temperature limit in tenths: 800 shows as 80.0℃.
                                        mOverTemperatureProtection.setText(String.format("%.1f℃",(double)arrOTPSet / 10.0));

                                    }
                                } else if (((receiveByte[1] & 0xff) == 0x06)){
                                    // reset status
                                    stateReadingFlag = false;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onNotifySuccess(BleDevice device) {
                    super.onNotifySuccess(device);
                    BleLog.e(TAG, "onNotifySuccess: "+device.getBleName());
                }
            });


        }
    };

    /**
     * Posts to the UI thread through ThreadUtils.ui, so it can be called from BLE callback threads
     * such as onWriteFailed.
     */
    void toast(final String msg) {
        ThreadUtils.ui(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(msg);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bleDevice){
            if(bleDevice.isConnecting()){
                ble.cancelConnecting(bleDevice);
            }else if(bleDevice.isConnected()){
                ble.disconnect(bleDevice);
            }
        }
        // Detaches connectCallback from the Ble instance so later connection events no longer
        // reach this activity.
        ble.cancelCallback(connectCallback);
        // Without this the Handler would keep running the loop after the activity is destroyed,
        // because each run re-posts itself.
        mhandler.removeCallbacks(runnable);   //停止发送数据
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false so menu selections are not consumed here and other handlers can process
        // them.
        return false;
    }

    //初始化CustomToolbar
    @Override
    protected void initToolbar() {
        // Runs the setup only the first time, while mToolBar is still null, and only if the layout
        // has the toolbar view.
        if(mToolBar == null) {
            mToolBar = (Toolbar) findViewById(R.id.toolbar_top_view);
            if(mToolBar != null) {
                //1.获取主题中定义的字体颜色
                TypedArray typedArray = obtainStyledAttributes(new int[] {R.attr.status_font_color});
                // Reads the theme's status_font_color, falling back to black; the TypedArray is
                // recycled right after, as the platform requires.
                int statusFontColor = typedArray.getInt(0, Color.BLACK);
                typedArray.recycle();
                //2.设置到mToolbar上
                mToolBar.setTitleTextColor(statusFontColor);
                //3.设置透明度
                mToolBar.setAlpha(1.0f);
            }
        }
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space; Formatter treats a
     * negative byte as unsigned, so {0x01, (byte) 0xAB} gives "01 AB ".
     */
    public String bytes2String(byte[] b) {
        int i = 0;
        String res = "";
        while (i < b.length) {
            res += String.format("%02X", b[i]);
            res += " ";
            i++;
        }
        return res;
    }

    /**
     * Joins six hex strings into one frame text; callers pass two hex digits per part, for example
     * ("01","06","00","0D","00","01") gives "0106000D0001". The parts are not checked here.
     */
    public String modbusWrite(String address, String function, String commandHi, String commandLo, String dataHi, String dataLo)
    {
        return address + function + commandHi + commandLo + dataHi + dataLo;
    }

    /**
     * Returns true only when rx has at least 5 bytes and its second-to-last and last bytes equal
     * crc[0] and crc[1] of the buffer CRC16.getCRCBuf returns for rx.
     */
    private boolean JudgeReceiveCrc(byte[] rx) {
        CRC16 crc16 = new CRC16();
        byte[] crc = crc16.getCRCBuf(rx);
        if (rx.length >= 5) {
            int i = rx.length - 1;
            if ((rx[i] == crc[1]) && (rx[i - 1] == crc[0]))
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    protected void setDisplayHomeAsUpEnabled() {
        // Uses the tysmart_back drawable as the home-as-up icon, with null as the second argument.
        super.setDisplayHomeAsUpEnabled(R.drawable.tysmart_back, null);
    }

    /**
     * 设置Mtu
     */
    public void requestMtu() {
        // Asks for an MTU of 500 on API 21 and above, where the toast shows the MTU reported back;
        // on older versions it only shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ble.setMTU(bleDevice.getBleAddress(), 500, new BleMtuCallback<BleDevice>() {
                @Override
                public void onMtuChanged(BleDevice device, int mtu, int status) {
                    super.onMtuChanged(device, mtu, status);
                    Utils.showToast("最大支持MTU：" + mtu);
                }
            });
        } else {
            Utils.showToast("设备不支持MTU");
        }
    }
}
