/*
 * Connects to the BLE device from the launching intent and drives it with Modbus RTU frames
 * written to one characteristic, showing live readings, protection groups and a voltage/current
 * chart. Commend_mode is a one-slot command queue: listeners store values in fields and set a
 * mode, and a 500 ms handler tick sends one frame for it and mostly falls back to 0, which
 * alternates with 11. Notification frames are CRC-checked and parsed on the UI thread into fields
 * that refresh the views, while focus and pending flags keep frames from overwriting user input.
 * The tick starts after service discovery and stops on back or destroy.
 */
package com.nordanix.link.mybledemo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;
import com.nordanix.link.mybledemo.adapter.DeviceInfoAdapter;
import com.nordanix.link.mybledemo.common.CRC16;
import com.nordanix.link.mybledemo.common.MyExcel;
import com.nordanix.link.mybledemo.select.GoodsCategory;
import com.nordanix.link.mybledemo.ui.device.ProductModel;
import com.nordanix.link.mybledemo.util.CommonUtil;

import java.io.File;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * 蓝牙设置界面
 */
public class DeviceInfoActivity extends BaseActivity {

    /**
     * Intent extra key under which the launcher must put the Parcelable BleDevice; initData reads
     * it, and if it is absent no connection is made, so the tick that only service discovery
     * starts never runs.
     */
    public static final String EXTRA_TAG = "device";
    private static final String TAG = "DeviceInfoActivity";
    /**
     * Any UI action overwrites the pending value before the next tick sends it, so a second action
     * within one 500 ms tick replaces the first, and a pending 0 or 11 is skipped once. The tick
     * handles 0 to 13: most cases reset to 0 after sending, 0 moves to 11, 6 moves to 5, and 5
     * stays until another action changes it.
     */
    private int Commend_mode = 0;//0:循环读取命令，1：开关机命令

    private BleDevice bleDevice;
    private Ble<BleDevice> ble;
    private ActionBar actionBar;

    private Button sendButton;
    private EditText sendMessage;
    private TextView displayDate;
    private List<BluetoothGattService> gattServices;
    UUID uuid;
    UUID charactorUuid;


    ColorfulRingProgressView U_crp, I_crp, P_crp;//圆环
    /**
     * Index of the next free slot in the sample arrays and also the chart x value of that sample;
     * it only grows, and sampling stops once it reaches the array length.
     */
    private int countDataRecord = 0;
    /**
     * Udata_temp, Idata_temp and PowerTemp hold the raw output voltage, current and power from the
     * latest realtime frame; the tick copies them into the sample arrays, so a sample repeats the
     * previous values if no new frame arrived in between.
     */
    private int Udata, Idata, Udata_temp, Idata_temp, PowerTemp;
    private int DataTemp1, DataTemp2, DataTemp3, DataTemp4;
    private TextView mVoltageView, mCurrentView, mPowerView, mOn_Time, mProductMode;
    private TextView mMaxPower, mMaxTimer, mMaxCapacity, mMaxEnergy;
    private TextView mInputVoltageText;
    public int inputVoltageValue = 0;
    public int outputVoltageValue = 0;
    /**
     * Limit for a typed voltage in hundredths of a volt, so 6500.0 allows 65.00 V; a realtime
     * frame that reports a known model code replaces it.
     */
    public double outputMaxVoltageValue = 6500.0;
    /**
     * Limit for a typed current in raw units scaled by 10^CurrentdecimalNum: 2200 with two
     * decimals allows 22.00 A, and 8000 with three decimals allows 8.000 A.
     */
    public double outputMaxCurrentValue = 2200.0;
    public int outputCurrentValue = 0;
    public int outputPowerValue = 0;
    /**
     * Shared scale for every current value: typed text is multiplied by 10^n before sending and
     * device values are divided by it for display, so it must match the model the device reports
     * before a current is typed.
     */
    public int CurrentdecimalNum = 2;//电流小数位数
    public int PowerdecimalNum = 1;//功率小数位数
    public int outputCapacity = 0;
    public int outputEnergy = 0;
    public int onTimeValue = 0;
    public int onTimeHValue;
    public int onTimeMValue;
    public int onTimeSValue;
    public int systemTemper = 0;
    public int testTemperValue = 0;
    private TextView mTemperature, mProbeTemperature, mShutdownTimeText, mBacklightText, mInputCapacity, mInputEnergy;

    private int backlightValue = 0;
    private int sleepValue = 0;
    private int onOffButtonValue = 0;
    private int buzzerStateValue = 0;
    private int protectStateValue = 0;
    private int outputStateValue = 0;
    /**
     * Set by the on/off, lock and buzzer controls and cleared when a single-register write echo
     * (function 06) arrives; while it is true, realtime frames leave the on/off flag and the key,
     * lock and buzzer visuals alone.
     */
    private boolean stateReadingFlag = false;
    private ImageView mImageState, mImageCCCV, mImageLock;
    private int keyLockValue = 0;
    public int voltageSetValue = 0;
    public int currentSetValue = 0;

    public int mDeviceAddressValue = 0;
    private int Current_bite_flag = 0;
    private EditText mDevice_address;
    private ImageButton backButton, mExportButton;
    /**
     * Fixed capacity of 86400 samples for voltage, current, power and time; each slot index is a
     * chart x value, and the export writes the voltage, current and time arrays.
     */
    private int[] Uarr = new int[86400];
    private int[] Iarr = new int[86400];
    private int[] Parr = new int[86400];
    private String[] Timearr = new String[86400];
    private String[] Datearr = new String[86400];
    private EditText mVoltageSet, mCurrentSet;
    private int mVoltageSetValue;
    private int mCurrentSetValue;

    private ImageButton mKeyButton, mBacklightButton, mDelayButton, mArrayButton;
    private Button mResetButton, mRestartButton;
    private LineChart mLineChart;//MPChartLine
    private int FIT = 1;//0：CUBIC_BEZIER，1：HORIZONTAL_BEZIER
    private TextView mUnderVoltageProtection, mOverVoltageProtection, mOverCurrentProtection, mOverTemperatureProtection;//低电压保护，过电压保护，过电流保护,过温保护
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    InputMethodManager imm;
    private boolean mselectFlag = false;
    /**
     * While a set-point field has focus its flag is false and the realtime refresh skips that
     * field, so typing is not replaced every second; losing focus lets the device value show
     * again.
     */
    private boolean mVoltageSetStatus = true;//电压设置的输入框焦点
    private boolean mCurrentSetStatus = true;//电流设置的输入框焦点
    /**
     * Mirrors the device's on/off key value when no toggle is pending, 0 giving false; mode 1
     * writes 1 when it is true and 0 when it is false, and true shows the key-off image.
     */
    private boolean mKeyButton_flag = true;//以关代表0（关机状态） 以开代表1（开机状态）
    private boolean mKeyButton_flag_temp = true;
    private boolean mkeyButton_changing_flag = false;
    /**
     * Chosen by the lock image click from the last reported lock state; mode 7 writes 1 to the
     * lock register when it is true and 0 when it is false.
     */
    private boolean mImageLock_flag = true;//true：解锁，false：锁定
    private boolean mDeviceAddressSetStatus = true;//设备地址输入框焦点
    private boolean mBuzzerStateFlag;


    private int BackLightWrite;//配置背光等级的值
    private int BackLightRead;//读取背光等级的值
    private int ShutdownTimeWrite;//配置关机时间的时间
    /**
     * Holds an index into the picker list of 1, 5, 10, 30 and 60 minutes, not minutes; it is -1
     * when the device reports any other value.
     */
    private int ShutdownTimeRead;//读取关机时间的时间
    private EditText arrSetVWrite, arrSetIWrite, arrLvpWrite, arrOvpWrite, arrOcpWrite, arrOppWrite, arrOhpWrite_h, arrOhpWrite_m, arrOahWrite, arrOwhWrite, arrOtpWrite;
    private TextView arrSetVRead, arrSetIRead, arrLvpRead, arrOvpRead, arrOcpRead, arrOppRead, arrOhpRead, arrOahRead, arrOwhRead, arrOtpRead;
    /**
     * Raw values of the protection group last read from the device, in the units the device sends:
     * voltages in hundredths, current and OCP scaled by CurrentdecimalNum, power and temperature
     * in tenths, and the time limit as separate hours and minutes.
     */
    private int arryVset, arryIset, arrLVPSet, arrOVPSet, arrOCPSet, arrOPPSet, arrOHPSet_h, arrOHPSet_m, arrOTPSet, arrINISet;
    /**
     * Values parsed from the group dialog's input fields for mode 6; they stay set after sending
     * and are only replaced by the next Write press.
     */
    private int arryVsetWriteValue, arryIsetWriteValue, arrLVPSetWriteValue, arrOVPSetWriteValue, arrOCPSetWriteValue, arrOPPSetWriteValue, arrOHPSet_hWriteValue, arrOHPSet_mWriteValue, arrOAHSetWriteValue, arrOTPSetWriteValue, arrINISetWriteValue;
    private double arrOAHSet;
    /**
     * Kept as long because the energy limit is read as an unsigned 32-bit number, which can exceed
     * the int range.
     */
    private long arrOWHSet, arrOWHSetWriteValue;
    private Switch arrIniWrite, arrIniRead;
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
    /**
     * True lets the next group frame copy the device values into the dialog's input fields once;
     * the frame handler then clears it so later repeated reads do not wipe what the user types.
     */
    private boolean arrayWriteStatus = true;
    /**
     * True while the group dialog should show device values; group frames update the dialog's
     * read-only views only then.
     */
    private boolean arrayReadStatus = false;
    /**
     * Group number chosen in the picker, 0 to 10, used for the start address of mode 5 and mode 6
     * frames and as the value mode 3 writes.
     */
    private int ArrarSelect = 0;
    /**
     * Group number the device reports in each realtime frame; mode 11 reads that group and the
     * group picker opens on it.
     */
    private int ArrarSelectRead = 0;

    private int mProductModeValue;
    private AlertDialog.Builder builder;
    private View viewcall;
    private int model_number;
    private boolean action_connect = false;//连接标志
    /**
     * Set by the first realtime frame and never cleared in this activity; it gates both chart
     * sampling and the export button.
     */
    private boolean action_runnableStart = false;//蓝牙连接后等待开启读取数据的标志
    private TextView title_modle;
    private boolean commitQuit_Flag = true;
    /**
     * Two hex digits of the Modbus slave address that every frame starts with; the saved
     * preference, the address field and each realtime frame can replace it, and the default
     * addresses slave 1.
     */
    private String Address_slave = "01";//电源目标地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are created before initData connects, because the connection and
        // notification callbacks write to those views and expect them to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceinfo);
        initToolbar();
        initView();
        initData();
    }

    /**
     * 使用Ble开始连接设备
     */
    private void initData() {
        ble = Ble.getInstance();
        bleDevice = getIntent().getParcelableExtra(EXTRA_TAG);
        // Without a device extra the activity stays idle: no connect call, no service discovery
        // and so no command tick.
        if (bleDevice == null) {
            return;
        }
        // Connection progress, service discovery and readiness all arrive in connectCallback,
        // which onDestroy later unregisters.
        ble.connect(bleDevice, connectCallback);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        productModelList = GetVersionModels();
        productModel = new ProductModel();
        MPchartLine();//初始化折线图
        builder = new AlertDialog.Builder(this);
        title_modle = findViewById(R.id.title_modle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        gattServices = new ArrayList<>();
        // The adapter shares the gattServices list; onServicesDiscovered fills that list later and
        // then notifies the adapter.
        adapter = new DeviceInfoAdapter(this, gattServices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
        setDisplayHomeAsUpEnabled();
        setTitle("AcmePower");
        CommonUtil.setImmersiveStateBar(getWindow(), false);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a pending connect or drops a live link before leaving, so the device is
                // not held after the screen closes.
                if (bleDevice != null) {
                    if (bleDevice.isConnecting()) {
                        ble.cancelConnecting(bleDevice);
                    } else if (bleDevice.isConnected()) {
                        ble.disconnect(bleDevice);
                    }
                }
                // The tick re-posts itself at the start of each run, so removing the pending post
                // here is what stops the loop; finishing alone would leave it running until
                // onDestroy.
                mhandler.removeCallbacks(runnable);//关闭定时读取数据命令
                finishActivity();
            }
        });
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleLog.e(TAG, "连接的蓝牙数据: " + bleDevice.getBleName());
                // Sends the typed hex exactly as bytes with no address or CRC added, so the text
                // must already be a complete frame; any reply is parsed like every other
                // notification.
                writeChar(bleDevice, ByteUtils.hexStr2Bytes(sendMessage.getText().toString().trim()));
            }
        });
        displayDate = (TextView) findViewById(R.id.displayDate);
        sendMessage = (EditText) findViewById(R.id.sendMessage);
        mExportButton = (ImageButton) findViewById(R.id.export_button);
        mExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export is allowed only after the first realtime frame has arrived, because
                // samples are recorded only from then on.
                if (action_runnableStart)//蓝牙连接后等待开启读取数据的标志
                    Btn_createExcel(null);
                else
                    toast(getString(R.string.disconnected));
            }
        });

        mVoltageView = (TextView) findViewById(R.id.textViewUdata);
        mCurrentView = (TextView) findViewById(R.id.textViewIdata);
        mPowerView = (TextView) findViewById(R.id.textViewWdata);
        mVoltageSet = (EditText) findViewById(R.id.voltageSet);
        mVoltageSet.setSingleLine();//单行显示，自动左移，右边显示不全
        mVoltageSet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mVoltageSet.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mVoltageSet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mVoltageSetStatus = false;
                } else {
                    mVoltageSetStatus = true;
                }
            }
        });
        mCurrentSet = (EditText) findViewById(R.id.currentSet);
        mCurrentSet.setSingleLine();//单行显示，自动左移，右边显示不全
        mCurrentSet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCurrentSet.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mCurrentSet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mCurrentSetStatus = false;
                } else {
                    mCurrentSetStatus = true;
                }
            }
        });
        // Pan mode shifts the window rather than resizing it, so a focused input near the bottom
        // stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // The cursor is shown from the first touch and hidden again after an editor action;
        // returning false leaves the touch to the EditText for focus and caret placement.
        mVoltageSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mVoltageSet.setCursorVisible(true);
                }
                return false;
            }
        });
        mVoltageSet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    // An empty field only shows an error toast; nothing is queued and the previous
                    // set value stays in mVoltageSetValue.
                    if (TextUtils.isEmpty(mVoltageSet.getText())) {
                        toast(getString(R.string.massage_InputError));
                    } else {
                        try {
                            Log.e(TAG, "设置电压" + (Double.parseDouble(mVoltageSet.getText().toString().replace("V", "").trim())*100));
                            // Input is in volts and compared in hundredths: 65.01 becomes 6501
                            // and is rejected when the limit is 6500. The "V" that the refresh
                            // appends is dropped; other text that does not parse as a decimal
                            // number is an input error. The int cast truncates, so 12.345
                            // becomes 1234.
                            if ((Double.parseDouble(mVoltageSet.getText().toString().replace("V", "").trim())*100) > outputMaxVoltageValue) {
                                toast(getString(R.string.massage_InputError));
                            } else {
                                //10220表示102.20V
                                mVoltageSetValue = (int) (Double.parseDouble(mVoltageSet.getText().toString().replace("V", "").trim()) * 100);
                                Log.e(TAG, "设置电压" + mVoltageSetValue);
                                // Set_flag picks which stored value and which register mode 4
                                // writes: the voltage to 0x0000 or the current to 0x0001.
                                Set_flag = 0;//0:设置电压，1：设置电流
                                // The next tick sends the value and clears the field's focus,
                                // which lets later realtime frames show the device's set point
                                // again.
                                Commend_mode = 4;//写入电压或电流设置值
                            }
                        } catch (NumberFormatException e) {
                            toast(getString(R.string.massage_InputError));
                        }
                    }
                }
                // These run for any editor action, not only DONE, so the cursor and keyboard are
                // hidden even when nothing was queued.
                mVoltageSet.setCursorVisible(false);
                imm.hideSoftInputFromWindow(mVoltageSet.getWindowToken(), 0); //强制隐藏键盘
                // Returning true marks the action as handled, so the editor does no default
                // handling of its own.
                return true;
            }
        });
        // The current field starts with its cursor hidden; the voltage field's cursor is only
        // hidden after its first editor action.
        mCurrentSet.setCursorVisible(false);
        mCurrentSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCurrentSet.setCursorVisible(true);
                }
                return false;
            }
        });
        mCurrentSet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    try {
                        if (TextUtils.isEmpty(mCurrentSet.getText())) {
                            toast(getString(R.string.massage_InputError));
                        } else if ((Double.parseDouble(mCurrentSet.getText().toString().trim())*Math.pow(10.0, CurrentdecimalNum)) > outputMaxCurrentValue) {
                            toast(getString(R.string.massage_InputError));
                            // Clearing focus on a rejected entry lets the next realtime frame
                            // replace the bad text with the device's current set point.
                            mCurrentSet.clearFocus();
                        } else {
                            // The int cast truncates: with two decimals 1.239 becomes 123, that is
                            // 1.23 A.
                            mCurrentSetValue = (int) (Double.parseDouble(mCurrentSet.getText().toString().trim()) * Math.pow(10.0, CurrentdecimalNum));
                            Set_flag = 1;//0:设置电压，1：设置电流
                            Commend_mode = 4;//写入电压或电流设置值
                        }
                    } catch (NumberFormatException e) {
                        toast(getString(R.string.massage_InputError));
                    }
                }
                mCurrentSet.setCursorVisible(false);
                imm.hideSoftInputFromWindow(mCurrentSet.getWindowToken(), 0); //强制隐藏键盘
                // Unlike the voltage field this returns false, so the editor's own handling of the
                // action still runs after this listener.
                return false;
            }
        });
        mKeyButton = (ImageButton) findViewById(R.id.buttonKey);
        mKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1表示开机
                //0表示关机
                if (view != null) {
                    // The image changes at once from the toggled flag, and stateReadingFlag keeps
                    // realtime frames from flipping it back until a write echo arrives.
                    mKeyButton_flag = !mKeyButton_flag;
                    if (!mKeyButton_flag) {
                        mKeyButton.setBackgroundResource(R.drawable.wz_key_on);//On
                    } else {
                        mKeyButton.setBackgroundResource(R.drawable.wz_key_off);//off
                    }
                    // Mode 1 writes the new flag to register 0x0012 on the next tick.
                    Commend_mode = 1;
                    stateReadingFlag = true;
                }
            }
        });
        // All three status images are repainted by realtime frames; only the lock image also takes
        // clicks.
        mImageState = (ImageView) findViewById(R.id.image_state);
        mImageCCCV = (ImageView) findViewById(R.id.image_cc_cv);
        mImageLock = (ImageView) findViewById(R.id.image_beef);
        mImageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //0表示锁定
                //1表示解锁
                if (view != null) {
                    // The opposite of the lock state the device last reported (0 locked), so
                    // the tick sends the new lock state; stateReadingFlag keeps this image until
                    // the echo arrives.
                    mImageLock_flag = keyLockValue == 0;
                    // Example: the device reports 0, so the flag becomes true and mode 7 writes 1
                    // to register 0x000F; a report of 1 makes it write 0.
                    Commend_mode = 7;
                    stateReadingFlag = true;
                    if (!mImageLock_flag) {
                        mImageLock.setImageResource(R.drawable.wz_lock_on);
                    } else {
                        mImageLock.setImageResource(R.drawable.wz_lock_off);
                    }
                }
            }
        });

        mTemperature = (TextView) findViewById(R.id.temperatureText);
        mProbeTemperature = (TextView) findViewById(R.id.probeTemperatureText);
        mInputCapacity = (TextView) findViewById(R.id.InputCapacity);
        mInputEnergy = (TextView) findViewById(R.id.InputEnergy);

        mBuzzerState = (Switch) findViewById(R.id.buzzer_state);
        // Android also calls this listener when the realtime refresh changes the switch with
        // setChecked, so such a change queues mode 8 with the state just reported and sets
        // stateReadingFlag as a tap would.
        mBuzzerState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Log.e(TAG, "上电启动开启");
                    mBuzzerStateFlag = true;
                } else {
                    Log.e(TAG, "上电启动关闭");
                    mBuzzerStateFlag = false;
                }
                Commend_mode = 8;
                stateReadingFlag = true;
            }
        });
        mBacklightText = (TextView) findViewById(R.id.systemLight);
        mShutdownTimeText = (TextView) findViewById(R.id.shutdownTimeText);
        mInputVoltageText = (TextView) findViewById(R.id.inputVoltageText);
        mDevice_address = (EditText) findViewById(R.id.device_address);
        mDevice_address.setSingleLine();
        // Digits only, so the text parses as a decimal address.
        mDevice_address.setInputType(InputType.TYPE_CLASS_NUMBER);
        mDevice_address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mDevice_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDevice_address.setCursorVisible(true);
                }
                return false;
            }
        });
        mDevice_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mDevice_address.getText())) {
                        // The decimal text becomes two hex digits from its low byte: 17 gives
                        // "11", 5 gives "05", and 300 wraps to 44, giving "2c".
                        mDeviceAddressValue = Integer.parseInt(mDevice_address.getText().toString());
                        Address_slave = Integer.toHexString(mDeviceAddressValue % 256 & 0xFF);
                        if (Address_slave.length() == 1) {
                            Address_slave = "0" + Address_slave;
                        } else if (Address_slave.length() == 0) {
                            Address_slave = "00";
                        }
                        // The decimal text, not the hex, is stored; onCreate reads it back and
                        // converts it to hex. commit writes synchronously on the UI thread.
                        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        settings.edit().putString("NordanixPowerSlaveAddress", mDevice_address.getText().toString()).commit();//保存设备地址
                    }
                }
                // Keyboard and cursor are hidden for any editor action, including ones that saved
                // nothing.
                imm.hideSoftInputFromWindow(mDevice_address.getWindowToken(), 0); //强制隐藏键盘
                mDevice_address.setCursorVisible(false);
                return true;
            }
        });
        // While focused, the realtime refresh neither rewrites this field nor takes the slave
        // address from the device, so the address being typed is not replaced.
        mDevice_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mDeviceAddressSetStatus = false;
                } else {
                    mDeviceAddressSetStatus = true;
                }
            }
        });
        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        //读取保存的设备地址
        String addressStr = settings.getString("NordanixPowerSlaveAddress", "01");
        //十进制地址转为两位十六进制
        if (addressStr != null) {
            // BigInteger parses the saved decimal text and renders it in base 16, and a single
            // digit gets a leading zero: "17" becomes "11", "5" becomes "05".
            BigInteger bigInteger =new BigInteger(addressStr);
            String digit_hex = bigInteger.toString(16);
            StringBuffer stringBuffer = new StringBuffer();
            Log.d(TAG, "设备地址: " + digit_hex);
            if (digit_hex.length()<2){
                Address_slave = stringBuffer.append("0").append(digit_hex).toString();
            }else{
                Address_slave = stringBuffer.append(digit_hex).toString();

            }
        }
        // The field shows the saved decimal address, as later realtime refreshes do.
        mDevice_address.setText(addressStr);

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


        //重启按钮
        mRestartButton = (Button) findViewById(R.id.ReStartButton);
        // Mode 13 is queued only when the dialog is confirmed; cancel leaves the pending mode
        // unchanged.
        mRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
                builder.setMessage(R.string.Restart);
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commend_mode = 13;//重启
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
        //复位按钮
        mResetButton = (Button) findViewById(R.id.ResetButton);
        // Reset likewise queues mode 12 only on confirmation; cancel does nothing.
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
                builder.setMessage(R.string.Reset);
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Commend_mode = 12;//复位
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

    /**
     * 写入特征数据
     *
     * @param bleDevice
     * @param data
     */
    private void writeChar(BleDevice bleDevice, byte[] data) {


        // Every frame in this activity goes through this one service and characteristic pair; the
        // write is asynchronous and only a failure is reported, as a toast with the library's
        // failure type.
        String deviceUUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
        String characterUUID = "0000FFF3-0000-1000-8000-00805F9B34FB";
        Ble.getInstance().writeByUuid(bleDevice, data, UUID.fromString(deviceUUID), UUID.fromString(characterUUID), new BleWriteCallback<BleDevice>() {
            @Override
            public void onWriteFailed(BleDevice device, int failType) {
                super.onWriteFailed(device, failType);
                // toast() posts to the UI thread, so it can be called from whatever thread the
                // library reports on.
                toast("写入特征失败:" + failType);
            }

            @Override
            public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                //写入成功
            }
        });


    }

    //SinglePicker收藏的单项选择列表对话框
    public void onSinglePicker(View view) {
        // Six backlight levels 0 to 5; the picked index itself is the level mode 2 writes, so the
        // ids 1 to 6 are never sent.
        List<GoodsCategory> data = new ArrayList<>();
        data.add(new GoodsCategory(1, "0"));
        data.add(new GoodsCategory(2, "1"));
        data.add(new GoodsCategory(3, "2"));
        data.add(new GoodsCategory(4, "3"));
        data.add(new GoodsCategory(5, "4"));
        data.add(new GoodsCategory(6, "5"));

        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        // Starts on the level from the last realtime frame; the second setCanceledOnTouchOutside
        // call overrides the first, so touching outside cancels the picker.
        picker.setSelectedIndex(BackLightRead);
        picker.setCanceledOnTouchOutside(true);

        //循环禁用
        picker.setCycleDisable(true);

        //颜色设置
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
                mselectFlag = true;
                BackLightWrite = index;
                // Mode 2 writes BackLightWrite to register 0x0014 on the next tick.
                Commend_mode = 2;//配置背光等级
            }
        });
        picker.show();
    }

    //选择自动关机时间
    public void onDelayTimerPicker(View view) {
        // Five delays whose index 0 to 4 mode 10 maps to 1, 5, 10, 30 and 60 minutes;
        // ShutdownTimeRead uses the same order to preselect the device's current setting.
        List<GoodsCategory> data = new ArrayList<>();
        data.add(new GoodsCategory(1, "1min"));
        data.add(new GoodsCategory(2, "5min"));
        data.add(new GoodsCategory(3, "10min"));
        data.add(new GoodsCategory(4, "30min"));
        data.add(new GoodsCategory(5, "60min"));

        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(ShutdownTimeRead);
        picker.setCanceledOnTouchOutside(true);

        //循环禁用
        picker.setCycleDisable(true);

        //颜色设置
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
                mselectFlag = true;
                ShutdownTimeWrite = index;
                // Mode 10 writes the mapped minutes to register 0x0015 on the next tick.
                Commend_mode = 10;//配置自动关机时间
            }
        });
        picker.show();
    }

    //选择长属性组
    public void onArrayPicker(View view) {
        // Eleven groups whose ids equal their indexes, so ArrarSelect ends up 0 to 10.
        final List<GoodsCategory> data = new ArrayList<>();
        data.add(new GoodsCategory(0, "0"));
        data.add(new GoodsCategory(1, "1"));
        data.add(new GoodsCategory(2, "2"));
        data.add(new GoodsCategory(3, "3"));
        data.add(new GoodsCategory(4, "4"));
        data.add(new GoodsCategory(5, "5"));
        data.add(new GoodsCategory(6, "6"));
        data.add(new GoodsCategory(7, "7"));
        data.add(new GoodsCategory(8, "8"));
        data.add(new GoodsCategory(9, "9"));
        data.add(new GoodsCategory(10, "10"));
        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);

        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(1);//设index为1的选项为默认选项
        picker.setCanceledOnTouchOutside(true);
        //循环禁用
        picker.setCycleDisable(true);
        //颜色设置
        picker.setShadowColor(Color.GRAY);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#C0C0C0"));
        picker.setPressedTextColor(Color.BLACK);
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);

        // Overrides the default index 1 set above, so the picker opens on the group the device
        // last reported.
        picker.setSelectedIndex(ArrarSelectRead);//长属性连接成功后，读取到的值

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {
                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                ArrarSelect = item.getId();
                showToast("arrayselect:" + ArrarSelect);

                // Mode 5 does not reset itself, so the group read repeats on every tick while the
                // dialog is open, replacing the 0/11 alternation, until Exit, a key event, recall
                // or another action changes the mode.
                Commend_mode = 5;//读取所选长属性
                // Lets group frames fill the dialog's read-only views.
                arrayReadStatus = true;
                // The inflated layout is reused while viewcall is non-null and dropped on exit,
                // recall or a key event, so the next pick inflates a fresh copy; the listeners
                // below are attached again on every pick.
                if (viewcall == null)
                    viewcall = getLayoutInflater().inflate(R.layout.set_arry_view, null);


                arrSetVWrite = (EditText) viewcall.findViewById(R.id.arr_VoltageWrite);
                arrSetVWrite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                            TextUtils.isEmpty(arrSetVWrite.getText());
                        }
                        return true;
                    }
                });
                // Focus in the voltage, current, LVP, OVP or OCP field clears arrayWriteStatus so
                // a group frame cannot overwrite typing; the focus listeners on the other fields
                // do nothing.
                arrSetVWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            arrayWriteStatus = false;
                        } else {
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrSetIWrite = (EditText) viewcall.findViewById(R.id.arr_CurrentWrite);
                arrSetIWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            arrayWriteStatus = false;
                        } else {
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrLvpWrite = (EditText) viewcall.findViewById(R.id.arr_LVPWrite);
                arrLvpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            arrayWriteStatus = false;
                        } else {
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrOvpWrite = (EditText) viewcall.findViewById(R.id.arr_OVPWrite);
                arrOvpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            arrayWriteStatus = false;
                        } else {
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrOcpWrite = (EditText) viewcall.findViewById(R.id.arr_OCPWrite);
                arrOcpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            arrayWriteStatus = false;
                        } else {
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrOppWrite = (EditText) viewcall.findViewById(R.id.arr_OPPWrite);
                arrOppWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrOhpWrite_h = (EditText) viewcall.findViewById(R.id.arr_OHPWrite_h);
                arrOhpWrite_h.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrOhpWrite_m = (EditText) viewcall.findViewById(R.id.arr_OHPWrite_m);
                arrOhpWrite_m.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrOahWrite = (EditText) viewcall.findViewById(R.id.arr_OAHWrite);
                arrOahWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrOwhWrite = (EditText) viewcall.findViewById(R.id.arr_OWHWrite);
                arrOwhWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrOtpWrite = (EditText) viewcall.findViewById(R.id.arr_OTPWrite);
                arrOtpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                arrIniWrite = (Switch) viewcall.findViewById(R.id.arr_INIWrite);
                arrIniWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });

                arrSetVRead = (TextView) viewcall.findViewById(R.id.arr_VoltageRead);
                arrSetIRead = (TextView) viewcall.findViewById(R.id.arr_CurrentRead);
                arrLvpRead = (TextView) viewcall.findViewById(R.id.arr_LVPRead);
                arrOvpRead = (TextView) viewcall.findViewById(R.id.arr_OVPRead);
                arrOcpRead = (TextView) viewcall.findViewById(R.id.arr_OCPRead);
                arrOppRead = (TextView) viewcall.findViewById(R.id.arr_OPPRead);
                arrOhpRead = (TextView) viewcall.findViewById(R.id.arr_OHPRead);
                arrOahRead = (TextView) viewcall.findViewById(R.id.arr_OAHRead);
                arrOwhRead = (TextView) viewcall.findViewById(R.id.arr_OWHRead);
                arrOtpRead = (TextView) viewcall.findViewById(R.id.arr_OTPRead);
                arrIniRead = (Switch) viewcall.findViewById(R.id.arr_INIRead);

                Log.e(TAG, "arrayWriteStatus" + arrayWriteStatus);
                ImageButton imageButton = (ImageButton) viewcall.findViewById(R.id.alertExit);
                TextView arry_index = (TextView) viewcall.findViewById(R.id.array_index);
                arry_index.setText("M" + ArrarSelect);
                Button Write_Commend_Button = (Button) viewcall.findViewById(R.id.Write_Commend_Button);
                Button CallOut_Commend_Button = (Button) viewcall.findViewById(R.id.CallOut_Commend_Button);

                // A new dialog is created from the shared builder on each pick and shown with the
                // inflated layout; touching outside does not close it, so it closes through Exit,
                // recall or a key event.
                final AlertDialog dialog = builder.create();
                dialog.setView(viewcall);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();


                // Write parses every field, checks the ranges and queues mode 6; the frame itself
                // is built from the write-value fields on the next tick.
                Write_Commend_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every field must hold a number; an empty or non-numeric field is an
                        // input error. Scales: voltages ×100, current and OCP
                        // ×10^CurrentdecimalNum, power and temperature ×10, capacity ×1000,
                        // energy ×100.
                        try {
                            arryVsetWriteValue = (int) (Double.parseDouble(arrSetVWrite.getText().toString().trim()) * 100);
                            arryIsetWriteValue = (int) (Double.parseDouble(arrSetIWrite.getText().toString().trim()) * Math.pow(10.0, CurrentdecimalNum));
                            arrLVPSetWriteValue = (int) (Double.parseDouble(arrLvpWrite.getText().toString().trim()) * 100);
                            arrOVPSetWriteValue = (int) (Double.parseDouble(arrOvpWrite.getText().toString().trim()) * 100);
                            arrOCPSetWriteValue = (int) (Double.parseDouble(arrOcpWrite.getText().toString().trim()) * Math.pow(10.0, CurrentdecimalNum));
                            arrOPPSetWriteValue = (int) (Double.parseDouble(arrOppWrite.getText().toString().trim()) * 10);
                            // Hours and minutes must be whole numbers and are parsed without
                            // trimming, so a stray space makes the entry an input error.
                            arrOHPSet_hWriteValue = Integer.parseInt(arrOhpWrite_h.getText().toString());
                            arrOHPSet_mWriteValue = Integer.parseInt(arrOhpWrite_m.getText().toString());
                            arrOAHSetWriteValue = (int) (Double.parseDouble(arrOahWrite.getText().toString().trim()) * 1000);
                            arrOWHSetWriteValue = (long) (Double.parseDouble(arrOwhWrite.getText().toString().trim()) * 100);
                            arrOTPSetWriteValue = (int) (Double.parseDouble(arrOtpWrite.getText().toString().trim()) * 10);
                        } catch (NumberFormatException e) {
                            showToast(getString(R.string.massage_InputError));
                            return;
                        }
                        // The power-on switch becomes 1 or 0, sent as the last register of the
                        // group.
                        if (arrIniWrite.isChecked()) {
                            arrINISetWriteValue = 1;
                        } else {
                            arrINISetWriteValue = 0;
                        }
                        Log.e(TAG, "arryVsetWriteValue:" + arryVsetWriteValue + ":" + arryIsetWriteValue + ":" + arrOVPSetWriteValue + ":" + arrOCPSetWriteValue);
                        // Only voltage, current, OVP and OCP are bounded here: 180.00 V gives
                        // 18000 and passes, 180.01 V gives 18001 and shows an error. Mode 6 then
                        // sends the frame and switches to mode 5, which reads the group back.
                        if (arryVsetWriteValue <= 18000 && arryIsetWriteValue <= 9999 && arrOVPSetWriteValue <= 18000 && arrOCPSetWriteValue <= 9999) {//条件限制，防止输入的值转换后高低位数据溢出错误
                            Log.e(TAG, "arryVsetWriteValue:" + arryVsetWriteValue);
                            Commend_mode = 6;//写入长属性
                            arrSetVWrite.clearFocus();//失掉焦点
                            // Re-enabling arrayWriteStatus lets the read that follows the write
                            // refill the inputs with what the device stored.
                            arrayWriteStatus = true;
                        } else {
                            showToast(getString(R.string.massage_InputError));//输入的值超出范围限制
                        }

                    }

                });
                // Recall writes ArrarSelect to register 0x001D through mode 3 and closes the
                // dialog; arrayReadStatus stays true.
                CallOut_Commend_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewcall = null;
                        dialog.dismiss();
                        arrayWriteStatus = true;
                        Commend_mode = 3;//调出所选长属性
                    }
                });
                // Exit stops the repeated group read by going back to mode 0 and ends read-only
                // updates by clearing arrayReadStatus.
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewcall = null;
                        dialog.dismiss();
                        arrayWriteStatus = true;
                        arrayReadStatus = false;
                        Commend_mode = 0;//循环模式
                    }
                });
                // Any key other than search, on both press and release, drops the layout and
                // returns to mode 0; returning false lets the dialog close on back as usual.
                // arrayReadStatus is left as it was.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_SEARCH:
                                return true;// 不再让dialog处理
                        }
                        viewcall = null;
                        Commend_mode = 0;//循环模式
                        return false;// 交给 dialog继续处理
                    }
                });
            }
        });
        picker.show();
    }

    //Toast信息显示
    void toast(final String str) {
        // Shows the message on the UI thread, so BLE callbacks and the tick can both call it.
        ThreadUtils.ui(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(str);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
        }
        ble.cancelCallback(connectCallback);
        mhandler.removeCallbacks(runnable);//关闭定时命令
    }

    //Toolbar顶部标题栏
    @Override
    protected void initToolbar() {
        // The toolbar is set up once; the title colour comes from the theme attribute, with opaque
        // black when the theme does not set it.
        if (mToolBar == null) {
            mToolBar = (Toolbar) findViewById(R.id.toolbar_top_view);
            if (mToolBar != null) {
                TypedArray a = obtainStyledAttributes(new int[]{R.attr.status_font_color});
                int fontColor = a.getInt(0, 0xFF000000);
                a.recycle();
                mToolBar.setTitleTextColor(fontColor);
                mToolBar.setAlpha(1F);
            }
        }
    }

    /**
     * Chooses what mode 4 sends: 0 the voltage set point, 1 the current set point.
     */
    private int Set_flag = 0;        //0:设置电压，1：设置电流

    private Switch  mBuzzerState;//蜂鸣器开关

    private RecyclerView recyclerView;
    private DeviceInfoAdapter adapter;

    /**
     * Formats each byte as two uppercase hex digits plus a space: {0x01, (byte) 0xAB} gives "01 AB
     * ", and an empty array gives "".
     */
    public String bytes2String(byte[] bytes){
        String s = "";
        for (int i = 0; i < bytes.length; i++){
            s += String.format("%02X", bytes[i]);
            s += " ";
        }
        return s;
    }
    /**
     * Joins two-character hex pieces into a frame without a CRC, which CRC16.getSendBuf adds.
     * Example: ("01","03","00","00","00","1E") gives "01030000001E", a read of 30 registers from
     * address 0.
     */
    public String modbusWrite(String address_slave,String modbus_mode,String Write_hah,String Write_loh,String data_h,String data_l){
        return address_slave +modbus_mode+Write_hah+Write_loh+data_h+data_l;
    }
    /**
     * Accepts a frame of at least 5 bytes whose last two bytes match the two bytes getCRCBuf
     * returns, index 0 against the second to last byte and index 1 against the last; shorter or
     * mismatched frames are ignored by the notification handler.
     */
    private boolean JudgeReceiveCrc(byte[] data){
        CRC16 crc = new CRC16();
        byte[] crcBuf =crc.getCRCBuf(data);
        BleLog.e(TAG, "CRC校验数据: " + (crcBuf[0]&0xff)+":"+(crcBuf[1]&0xff));
        if (data.length>=5&&data[data.length-1]==crcBuf[1]&&data[data.length-2]==crcBuf[0])//接收到的CRC校验值等于计算出来的CRC校验值
            return true;
        else
            return false;
    }



    /**
     * Sets up the chart once with a flat placeholder series on each axis; the tick later replaces
     * the data with the recorded samples, voltage on the left axis and current on the right.
     */
    private void MPchartLine(){//MPChartLine
        mLineChart = findViewById(R.id.lineChart);
        mLineChart.animateX(1000);//X轴动画
        mLineChart.setScaleYEnabled(true);//设置Y轴可缩放
        mLineChart.setScaleXEnabled(true);//设置X轴可缩放
        // The later setPinchZoom(false) wins, so X and Y scale separately.
        mLineChart.setPinchZoom(true);//设置为false,x,y轴将单独缩放。设为true,将会x,y轴同时被缩放。默认是fals

        mLineChart.setMaxVisibleValueCount(60);//设置在曲线图中显示的最大数量
        mLineChart.setPinchZoom(false);//false表示x轴和y轴不能同时被缩放
        mLineChart.setDoubleTapToZoomEnabled(false);//禁止双击缩放
        mLineChart.invalidate();//刷新数据
        mLineChart.setDescription(null);//设置描述
        XAxis x = mLineChart.getXAxis();//获取到x轴布局
        x.setPosition(XAxis.XAxisPosition.BOTTOM);//将x轴标签显示在底部

        mLineChart.getLegend().setTextColor(Color.WHITE);//设置图例颜色

        x.setGranularity(1f);//设置x轴值之间的最小间隔（放大时不能通过缩小x轴值之间的间距来增加细节）
        x.setAvoidFirstLastClipping(false);//不避免第一个和最后一个标签值被裁剪
        x.setTextColor(Color.GRAY);
        x.setAvoidFirstLastClipping(false);
        x.enableGridDashedLine(5f, 5f, 0f);
        //格式化x轴 标签
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // X values are sample indexes formatted as whole numbers with "s"; with roughly
                // one sample per second they read as seconds, and 3.7 shows as "4s".
                DecimalFormat myformat = new DecimalFormat("0");
                return myformat.format(value) + "s";
            }
        });

        //y轴
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setAxisMinValue(0.0f);//设置Y轴最小范围值为0.0f
        leftAxis.setLabelCount(6, true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//标签显示在外侧
        leftAxis.setTextColor(Color.parseColor("#00A2E9"));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Left axis labels volts with two decimals and at least two integer digits: 5.5
                // shows as "05.50V"; the right axis does the same for amps.
                DecimalFormat myformat2 = new DecimalFormat("00.00");
                return myformat2.format(value) + "V";
            }
        });

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setTextColor(Color.YELLOW);
        rightAxis.setAxisMinValue(0f);
        rightAxis.setLabelCount(6, true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//标签显示在外侧
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat myformat2 = new DecimalFormat("00.00");
                return myformat2.format(value) + "A";
            }
        });
        //创建数据集合
        List<Entry> entries1 = new ArrayList<>();
        // Placeholder values only, 0 for voltage and 1 for current at x 0 to 5; the first recorded
        // sample replaces them.
        for (int i = 0; i <= 5; i++)
            entries1.add(new Entry(i, 0.0f));
        LineDataSet dataSet1 = new LineDataSet(entries1, getString(R.string.chartU));
        dataSet1.setColor(Color.parseColor("#00A2E9"));
        dataSet1.setValueTextColor(Color.RED);
        dataSet1.setDrawCircleHole(false);
        dataSet1.setDrawCircles(false);
        dataSet1.setDrawCircleHole(false);
        //创建数据集合
        List<Entry> entries2 = new ArrayList<>();
        for (int i = 0; i <= 5; i++)
            entries2.add(new Entry(i, 1.0f));
        LineDataSet dataSet2 = new LineDataSet(entries2, getString(R.string.chartI));
        dataSet2.setColor(Color.YELLOW);
        dataSet2.setDrawCircleHole(false);
        dataSet2.setDrawCircles(false);
        //组装到数据对象
        LineData data = new LineData();

        data.addDataSet(dataSet1);
        data.addDataSet(dataSet2);
        data.setDrawValues(false);//关闭显示数字数据

        mLineChart.setData(data);

    }
    /**
     * Writes the voltage, current and time arrays to a spreadsheet named after the model label in
     * app-private storage, then offers it to a viewer app; a write failure only shows a toast.
     */
    public void Btn_createExcel(View view) {
        try {
            MyExcel myExcel=new MyExcel(getFilesDir().getAbsolutePath()+"/"+mProductMode.getText()+".xls");
            myExcel.open();
            myExcel.WriteData(Uarr, Iarr,Timearr,CurrentdecimalNum);//写入电压电流数据
            myExcel.close();
        }catch (Exception e){
            Toast.makeText(this,getString(R.string.storage_permissions),Toast.LENGTH_SHORT).show();//保存出错
        }
        File file = new File(getFilesDir().getAbsolutePath()+"/"+mProductMode.getText()+".xls");// 导出的文件
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content URI without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时通过读权限给其他应用程序

            // 设置intent的data和Type属性。
            Uri fileUri = null;
            // 将File对象转换为Uri并启动系统程序打开。
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this,"com.nordanix.link.mybledemo.fileprovider",file);//此处的ShareProvider为应用包名+.fileprovider（自定义）
            }
            else{ //7.0以下的方式

                fileUri = Uri.fromFile(file);
            }
            intent.setDataAndType(fileUri, "application/vnd.ms-excel");
            try {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A chooser lets the user pick the viewer; the catch only logs when no activity
                // can be started.
                startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {

            Toast.makeText(getApplicationContext(),getString(R.string.Storage_error), Toast.LENGTH_SHORT).show();//保存出错
        }
    }
    @Override
    protected void setDisplayHomeAsUpEnabled() {
        setDisplayHomeAsUpEnabled(R.drawable.tysmart_back, null);
    }

    /**
     * Asks for a 500-byte MTU and shows the negotiated size; MTU requests need API 21, so older
     * versions only show a message.
     */
    public void requestMtu() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so no menu selection is consumed here.
        return false;
    }

    /**
     * 设备连接回调
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(BleDevice device) {
            Log.e(TAG, "onConnectionChanged: " +
                    device.getConnectionState() + Thread.currentThread().getName());
            // The title bar and title_modle text follow the connection state; no reconnect is
            // attempted here.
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
            // A failed connect only shows the error code; the tick is not started because services
            // were never discovered.
            Utils.showToast("连接异常，异常状态码:" + errorCode);

        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
            Log.e(TAG, "onConnectCancel: " + device.getBleName());
        }

        @Override
        public void onServicesDiscovered(BleDevice device, final BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Services are listed in the adapter, and the first tick goes out 500 ms
                    // later, after which it keeps re-posting itself.
                    gattServices.addAll(gatt.getServices());
                    adapter.notifyDataSetChanged();
                    mhandler.postDelayed(runnable, 500);//500毫秒后开始定时发送命令
                    Log.e(TAG, "开启定时发送命令");
                }
            });

        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
            // Notifications are enabled once the link is ready; every notified value goes through
            // the handler below.
            ble.enableNotify(device, true, new BleNotifyCallback<BleDevice>() {

                @Override
                public void onChanged(BleDevice device, final BluetoothGattCharacteristic characteristic) {
                    charactorUuid = characteristic.getUuid();
                    // The bytes of this notification, parsed below on the UI thread where the tick
                    // and the listeners also run, so the shared fields need no locking.
                    final byte[] receiveByte = characteristic.getValue();

                    runOnUiThread(new Runnable() {//UI线程
                        @Override
                        public void run() {
                            // Shows the raw bytes of every notification as hex, before and
                            // regardless of the CRC check.
                            displayDate.setText(String.format("收到设备通知数据打样: %s", ByteUtils.bytes2HexStr(characteristic.getValue())));
                            // Dispatch by frame shape: function 03 with byte count 0x3c is a
                            // realtime block, function 06 is a write echo, and any other CRC-valid
                            // frame of at least 31 bytes with byte count 0x1c is a group block.
                            if (JudgeReceiveCrc(receiveByte)){
                                // A read of 30 registers from 0 answers with 60 data bytes, 0x3c,
                                // so the full frame is 65 bytes: address, function, count, data
                                // and two CRC bytes.
                                if ((receiveByte[1] & 0xff)==0x03 && (receiveByte[2] & 0xff)==0x3c){//实时数据
                                    action_runnableStart = true;//蓝牙连接后等待开启读取数据
                                    // 63 bytes cover the highest index read, 62; shorter frames
                                    // still mark the device as responding but change nothing else.
                                    if (receiveByte.length >= 63) {
                                        // Each 16-bit register is high byte first: bytes 0x04,
                                        // 0xB0 give 1200, shown as 12.00 V.
                                        voltageSetValue =((receiveByte[3]&0xff)<<8)|(receiveByte[4]&0xff);//预设电压
                                        currentSetValue =((receiveByte[5]&0xff)<<8)|(receiveByte[6]&0xff);//预设电流
                                        inputVoltageValue =((receiveByte[13]&0xff)<<8)|(receiveByte[14]&0xff);//输入电压
                                        outputVoltageValue =((receiveByte[7]&0xff)<<8)|(receiveByte[8]&0xff);//输出电压
                                        outputCurrentValue =((receiveByte[9]&0xff)<<8)|(receiveByte[10]&0xff);//输出电流
                                        outputPowerValue =((receiveByte[11]&0xff)<<8)|(receiveByte[12]&0xff);//输出功率
                                        // 32-bit totals carry the low register first, so the
                                        // second register pair forms the upper 16 bits: bytes 15
                                        // to 18 of 00 01 00 02 give 0x00020001 = 131073, shown as
                                        // 131.073 Ah.
                                        outputCapacity =((receiveByte[17]&0xff)<<24)|((receiveByte[18]&0xff)<<16)|((receiveByte[15]&0xff)<<8)| (receiveByte[16]&0xff);//累计容量
                                        outputEnergy =((receiveByte[21]&0xff)<<24)|((receiveByte[22]&0xff)<<16)|((receiveByte[19]&0xff)<<8)| (receiveByte[20]&0xff);//累计能量
                                        onTimeHValue =((receiveByte[23]&0xff)<<8)|(receiveByte[24]&0xff);//开机时间小时
                                        onTimeMValue =((receiveByte[25]&0xff)<<8)|(receiveByte[26]&0xff);//开机时间分钟
                                        onTimeSValue =((receiveByte[27]&0xff)<<8)|(receiveByte[28]&0xff);//开机时间秒钟
                                        systemTemper =((receiveByte[29]&0xff)<<8)|(receiveByte[30]&0xff);//温度
                                        testTemperValue =((receiveByte[31]&0xff)<<8)|(receiveByte[32]&0xff);//检测温度
                                        // A probe reading above 2000, over 200.0 degrees after the
                                        // divide by 10, is shown as 0.
                                        if (testTemperValue>2000)
                                            testTemperValue = 0;
                                        keyLockValue = ((receiveByte[33]&0xff)<<8) | (receiveByte[34]);//键锁状态
                                        protectStateValue =((receiveByte[35]&0xff)<<8)|(receiveByte[36]&0xff);//保护状态
                                        outputStateValue =((receiveByte[37]&0xff)<<8)|(receiveByte[38]&0xff);//输出状态
                                        onOffButtonValue =((receiveByte[39]&0xff)<<8)|(receiveByte[40]&0xff);//开关键值
                                        backlightValue =((receiveByte[43]&0xff)<<8)|(receiveByte[44]&0xff);//背光灯等级
                                        sleepValue =((receiveByte[45]&0xff)<<8)|(receiveByte[46]&0xff);//自动休眠时间
                                        mProductModeValue =((receiveByte[47]&0xff)<<8)|(receiveByte[48]&0xff);//型号
                                        // A known model code sets the input limits and decimal
                                        // places used by the set-point fields, the readouts and
                                        // the chart; an unknown code leaves the previous values.
                                        switch (mProductModeValue){
                                            case 4007://ZK-SK150Pro
                                                outputMaxVoltageValue=4200.0;//ZK-SK150Pro
                                                outputMaxCurrentValue=8000.0;//ZK-SK150Pro
                                                CurrentdecimalNum=3;//电流小数位数
                                                PowerdecimalNum=2;//功率小数位数
                                                break;
                                            case 4008://ZK-SK150C
                                                outputMaxVoltageValue=4200.0;//ZK-SK150C
                                                outputMaxCurrentValue=8000.0;//ZK-SK150C
                                                CurrentdecimalNum=3;//电流小数位数
                                                PowerdecimalNum=2;//功率小数位数
                                                break;
                                            case 6522://ZK-6522
                                                outputMaxVoltageValue=6500.0;//ZK-6522
                                                outputMaxCurrentValue=2200.0;//ZK-6522
                                                CurrentdecimalNum=2;//电流小数位数
                                                PowerdecimalNum=1;//功率小数位数
                                                break;
                                            case 10022://ZK-10022
                                                outputMaxVoltageValue=12500.0;//ZK-10022
                                                outputMaxCurrentValue=2200.0;//ZK-10022
                                                CurrentdecimalNum=2;//电流小数位数
                                                PowerdecimalNum=1;//功率小数位数
                                                break;
                                        }
                                        // Only the low byte of the address register is used, so
                                        // the address is 0 to 255.
                                        mDeviceAddressValue =receiveByte[52]&0xff;//设置的设备地址
                                        buzzerStateValue =((receiveByte[59]&0xff)<<8)|(receiveByte[60]&0xff);//蜂鸣器状态
                                        ArrarSelectRead =((receiveByte[61]&0xff)<<8)|(receiveByte[62]&0xff);//当前显示的长属性
                                        if (Udata<70000){
                                            Udata_temp = outputVoltageValue;//缓存输出电压
                                            Idata_temp = outputCurrentValue; //缓存输出电流
                                            PowerTemp =outputPowerValue;//缓存输出功率
                                        }

                                        //电压电流功率刷新
                                        if (String.format("%.2f", ((float) outputVoltageValue / 100)).length()>4)
                                            mVoltageView.setText(String.format("%.2f", ((float) outputVoltageValue / 100)) + "V");//电压
                                        else
                                            mVoltageView.setText("0"+String.format("%.2f", ((float) outputVoltageValue / 100)) + "V");//电压
                                        // With two decimals 150 shows "01.50A"; with three
                                        // decimals there is no padding and 1500 shows "1.500A".
                                        if (CurrentdecimalNum==2) {//电流小数位为2位
                                            if (String.format("%.2f", ((float) outputCurrentValue / Math.pow(10.0, CurrentdecimalNum))).length() > 4)
                                                mCurrentView.setText(String.format("%.2f", ((float) outputCurrentValue / Math.pow(10.0, CurrentdecimalNum))) + "A");//电流
                                            else
                                                mCurrentView.setText("0" + String.format("%.2f", ((float) outputCurrentValue / Math.pow(10.0, CurrentdecimalNum))) + "A");//电流
                                        }else if(CurrentdecimalNum==3){//电流小数位为3位
                                            mCurrentView.setText(String.format("%.3f", ((float) outputCurrentValue / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                        }
                                        // Power follows PowerdecimalNum: with one decimal 95 shows
                                        // "09.5W", with two 950 shows "09.50W".
                                        if (PowerdecimalNum==1){//功率小数位为1位
                                            if (String.format("%.1f", ((float) outputPowerValue / 10)).length()>3)
                                                mPowerView.setText(String.format("%.1f", ((float) outputPowerValue / 10)) + "W");
                                            else
                                                mPowerView.setText(String.format("0%.1f", ((float) outputPowerValue / 10)) + "W");
                                        }else if (PowerdecimalNum==2){//功率小数位为2位
                                            if (String.format("%.2f", ((float) outputPowerValue / 100)).length()>4)
                                                mPowerView.setText(String.format("%.2f", ((float) outputPowerValue / 100)) + "W");
                                            else
                                                mPowerView.setText(String.format("0%.2f", ((float) outputPowerValue / 100)) + "W");
                                        }
                                        //电压电流设置写入框刷新
                                        if (mVoltageSetStatus) {
                                            if (String.format("%.2f", ((float) voltageSetValue / 100)).length()>4)
                                                mVoltageSet.setText(String.format("%.2f", ((float) voltageSetValue / 100)) + "V");//电压
                                            else
                                                mVoltageSet.setText("0"+String.format("%.2f", ((float) voltageSetValue / 100)) + "V");//电压
                                        }
                                        if (mCurrentSetStatus){
                                            if (CurrentdecimalNum==2){//当电流精度为小数点后两位的时候
                                                if (String.format("%.2f", ((float) currentSetValue /Math.pow(10.0, CurrentdecimalNum))).length()>4)
                                                    mCurrentSet.setText(String.format("%.2f", ((float) currentSetValue /Math.pow(10.0, CurrentdecimalNum))));//电流
                                                else
                                                    mCurrentSet.setText("0"+String.format("%.2f", ((float) currentSetValue /Math.pow(10.0, CurrentdecimalNum))));//电流
                                            }else if (CurrentdecimalNum==3){//当电流精度为小数点后三位的时候
                                                mCurrentSet.setText(String.format("%.3f", ((float) currentSetValue /Math.pow(10.0, CurrentdecimalNum))));
                                            }
                                        }

                                        //按键状态刷新
                                        // A toggle that waits for its echo keeps its flag, so
                                        // mode 1 still sends the new state.
                                        if (!stateReadingFlag) {
                                            if (onOffButtonValue==0)
                                                mKeyButton_flag = false;
                                            else
                                                mKeyButton_flag = true;
                                        }
                                        // Protection codes 0 to 10 each pick an image; any other
                                        // code leaves the previous image.
                                        switch (protectStateValue) {
                                            case 0:
                                                mImageState.setImageResource(R.drawable.wz_normal);
                                                break;
                                            case 1:
                                                mImageState.setImageResource(R.drawable.wz_ovp);
                                                break;
                                            case 2:
                                                mImageState.setImageResource(R.drawable.wz_ocp);
                                                break;
                                            case 3:
                                                mImageState.setImageResource(R.drawable.wz_opp);
                                                break;
                                            case 4:
                                                mImageState.setImageResource(R.drawable.wz_lvp);
                                                break;
                                            case 5:
                                                mImageState.setImageResource(R.drawable.wz_oah);
                                                break;
                                            case 6:
                                                mImageState.setImageResource(R.drawable.wz_ohp);
                                                break;
                                            case 7:
                                                mImageState.setImageResource(R.drawable.wz_otp);
                                                break;
                                            case 8:
                                                mImageState.setImageResource(R.drawable.wz_oep);
                                                break;
                                            case 9:
                                                mImageState.setImageResource(R.drawable.wz_owh);
                                                break;
                                            case 10:
                                                mImageState.setImageResource(R.drawable.wz_icp);
                                                break;
                                            default:
                                                break;
                                        }
                                        // Output state 0 and 1 pick the two mode images; other
                                        // values leave the last one.
                                        if (outputStateValue == 0)
                                            mImageCCCV.setImageResource(R.drawable.wz_cv);
                                        else if (outputStateValue ==1)
                                            mImageCCCV.setImageResource(R.drawable.wz_cc);
                                        // Backlight and sleep values are shown as raw numbers and
                                        // also kept as picker positions below.
                                        mBacklightText.setText(""+backlightValue);
                                        mShutdownTimeText.setText(""+sleepValue);
                                        BackLightRead = backlightValue;
                                        // Converts the minutes to the picker index: 10 gives 2,
                                        // and a value outside the list, such as 7, gives -1.
                                        ShutdownTimeRead = Arrays.asList(1, 5, 10, 30, 60).indexOf(sleepValue);
                                        if (String.format("%.2f", ((float) inputVoltageValue / 100)).length()>4)
                                            mInputVoltageText.setText(String.format("%.2f", ((float) inputVoltageValue / 100)));
                                        else
                                            mInputVoltageText.setText("0"+String.format("%.2f", ((float) inputVoltageValue / 100)));
                                        // Integer division drops the tenth: 255 shows as 25℃.
                                        mTemperature.setText(systemTemper/10+"℃");
                                        mProbeTemperature.setText(testTemperValue/10+"℃");
                                        //累计容量、能量
                                        mInputCapacity.setText(String.format("%.3f", ((double) outputCapacity / 1000D))+"Ah");
                                        mInputEnergy.setText(String.format("%.3f", ((double) outputEnergy / 1000D))+"Wh");


                                        if (!stateReadingFlag){//状态值读取
                                            if (mKeyButton_flag==false){
                                                mKeyButton.setBackgroundResource(R.drawable.wz_key_on);//On
                                            }else if (mKeyButton_flag ==true){
                                                mKeyButton.setBackgroundResource(R.drawable.wz_key_off);//off
                                            }
                                            // Lock values other than 0 and 1 leave the image
                                            // unchanged.
                                            if (keyLockValue ==0) {//锁定状态
                                                mImageLock.setImageResource(R.drawable.wz_lock_on);
                                            }
                                            else if (keyLockValue == 1) {//解锁
                                                mImageLock.setImageResource(R.drawable.wz_lock_off);
                                            }
                                            if (buzzerStateValue==0)
                                                mBuzzerState.setChecked(false);
                                            else
                                                mBuzzerState.setChecked(true);
                                        }
                                        // On-time parts are padded to two digits each, 1, 5 and 9
                                        // giving "01:05:09"; larger hours simply show more digits.
                                        mOn_Time.setText(String.format("%02d",onTimeHValue)+":"+String.format("%02d",onTimeMValue)+":"+String.format("%02d",onTimeSValue));
                                        // The label is a fixed prefix plus the model code, with
                                        // two codes replaced by their own names; the export file
                                        // name is taken from this label.
                                        mProductMode.setText("ZK"+mProductModeValue);
                                        switch (mProductModeValue){
                                            case 4007:
                                                mProductMode.setText("ZK-SK150Pro");
                                                break;
                                            case 4008:
                                                mProductMode.setText("ZK-SK150C");
                                                break;
                                        }
                                        // Shown as three decimal digits, 1 as "001", and the slave
                                        // address for later frames follows the device while the
                                        // field is not being edited.
                                        if (mDeviceAddressSetStatus) {
                                            mDevice_address.setText(String.format("%03d", mDeviceAddressValue));
                                            Address_slave = Integer.toHexString(mDeviceAddressValue % 256 & 0xFF);
                                            if (Address_slave.length() == 1) {
                                                Address_slave = "0" + Address_slave;
                                            } else if (Address_slave.length() == 0) {
                                                Address_slave = "00";
                                            }
                                        }
                                        // The protection summary uses the last group frame, which
                                        // mode 11 refreshes about once a second; until one arrives
                                        // every value shows as zero.
                                        if (String.format("%.2f", ((float) arrLVPSet / 100)).length()>4)
                                            mUnderVoltageProtection.setText(String.format("%.2f", ((float) arrLVPSet / 100)) + "V");
                                        else
                                            mUnderVoltageProtection.setText("0"+String.format("%.2f", ((float) arrLVPSet / 100)) + "V");

                                        if (String.format("%.2f", ((float) arrOVPSet / 100)).length()>4)
                                            mOverVoltageProtection.setText(String.format("%.2f", ((float) arrOVPSet / 100)) + "V");
                                        else
                                            mOverVoltageProtection.setText("0"+String.format("%.2f", ((float) arrOVPSet / 100)) + "V");
                                        if (CurrentdecimalNum==2){//电流精度为小数点后两位
                                            if (String.format("%.2f", ((float) arrOCPSet / 100)).length()>4)
                                                mOverCurrentProtection.setText(String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                            else
                                                mOverCurrentProtection.setText("0"+String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                        }else if (CurrentdecimalNum==3){//电流精度为小数点后三位
                                            mOverCurrentProtection.setText(String.format("%.3f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                        }
                                        mMaxPower.setText(String.format("%.1fW",((float) arrOPPSet /10)));
                                        mMaxTimer.setText(String.format("%02d",arrOHPSet_h)+":"+String.format("%02d",arrOHPSet_m));
                                        mMaxCapacity.setText(String.format("%.3fAh",(arrOAHSet/1000)));//输出最大容量
                                        // Above 9999999 hundredths, 99999.99 Wh, energy is shown
                                        // in kWh with one decimal: 12345678 gives "123.5KWh".
                                        if (arrOWHSet>9999999)
                                            mMaxEnergy.setText(String.format("%.1fKWh",((double)arrOWHSet/100000)));//输出最大能量
                                        else
                                            mMaxEnergy.setText(String.format("%.2fWh",((double)arrOWHSet/100)));//输出最大能量
                                        mOverTemperatureProtection.setText(String.format("%.1f℃",((float) arrOTPSet /10)));
                                    }
                                }//功能码
                                else if ((receiveByte[1] & 0xff)==0x06) {
                                    // The echo of any single-register write ends the hold on the
                                    // key, lock and buzzer visuals, so the next realtime frame
                                    // repaints them from the device.
                                    stateReadingFlag = false;//回应设置值成功
                                }//功能码
                                else if ((receiveByte[2] & 0xff)==0x1c && receiveByte.length >= 31) {//长属性数据
                                    arryVset =((receiveByte[3]&0xff)<<8)|(receiveByte[4]&0xff);//长属性电压
                                    arryIset =((receiveByte[5]&0xff)<<8)|(receiveByte[6]&0xff);//长属性电流
                                    arrLVPSet =((receiveByte[7]&0xff)<<8)|(receiveByte[8]&0xff);//长属性低电压保护
                                    arrOVPSet =((receiveByte[9]&0xff)<<8)|(receiveByte[10]&0xff);//长属性过电压保护
                                    arrOCPSet =((receiveByte[11]&0xff)<<8)|(receiveByte[12]&0xff);//长属性过电流保护
                                    arrOPPSet =((receiveByte[13]&0xff)<<8)|(receiveByte[14]&0xff);//长属性过功率保护
                                    arrOHPSet_h =((receiveByte[15]&0xff)<<8)|(receiveByte[16]&0xff);//长属性过时保护
                                    arrOHPSet_m =((receiveByte[17]&0xff)<<8)|(receiveByte[18]&0xff);//长属性过时保护
                                    // Same low-register-first layout as the realtime totals; the
                                    // value is built as an int and stored in a double.
                                    arrOAHSet =((receiveByte[21]&0xff)<<24)|((receiveByte[22]&0xff)<<16)|((receiveByte[19]&0xff)<<8)| (receiveByte[20]&0xff);//长属性安时保护

                                    //按无符号数计算瓦时保护值
                                    BigInteger first = new BigInteger("16777216");//2的24次方
                                    // The top byte, index 25, is multiplied by 2^24 as a
                                    // BigInteger so the total stays unsigned: bytes 23 to 26 of 00
                                    // 10 80 00 give 128 × 2^24 + 16 = 2147483664, which an int
                                    // shift would make negative.
                                    BigInteger last = new BigInteger(String.valueOf((receiveByte[25]&0xff)));
                                    BigInteger last_1 = new BigInteger(String.valueOf((receiveByte[26]&0xff)<<16));
                                    BigInteger last_2 = new BigInteger(String.valueOf((receiveByte[23]&0xff)<<8));
                                    BigInteger last_3 = new BigInteger(String.valueOf(receiveByte[24]&0xff));
                                    BigInteger result = first.multiply(last).add(last_1).add(last_2).add(last_3);
                                    Log.e(TAG, "arrOWHSet  能量的最大值  结果"+result);
                                    arrOWHSet =result.longValue();//长属性瓦时保护
                                    arrOTPSet =((receiveByte[27]&0xff)<<8)|(receiveByte[28]&0xff);//长属性过温保护
                                    arrINISet =((receiveByte[29]&0xff)<<8)|(receiveByte[30]&0xff);//长属性上电启动
                                    // The read-only views update only while the dialog is flagged
                                    // open; the inputs further down fill only when
                                    // arrayWriteStatus allows.
                                    if (arrayReadStatus){
                                        if (viewcall == null)
                                            viewcall = getLayoutInflater().inflate(R.layout.set_arry_view, null);
                                        if (String.format("%.2f", ((float) arryVset / 100)).length()>4)
                                            arrSetVRead.setText(String.format("%.2f", ((float) arryVset / 100)) + "V");
                                        else
                                            arrSetVRead.setText("0"+String.format("%.2f", ((float) arryVset / 100)) + "V");
                                        if (String.format("%.2f", ((float) arryIset / 100)).length()>4)
                                            arrSetIRead.setText(String.format("%.2f", ((float) arryIset / 100)) + "A");
                                        else
                                            arrSetIRead.setText("0"+String.format("%.2f", ((float) arryIset / 100)) + "A");
                                        if (String.format("%.2f", ((float) arrLVPSet / 100)).length()>4)
                                            arrLvpRead.setText(String.format("%.2f", ((float) arrLVPSet / 100)) + "V");
                                        else
                                            arrLvpRead.setText("0"+String.format("%.2f", ((float) arrLVPSet / 100)) + "V");
                                        if (String.format("%.2f", ((float) arrOVPSet / 100)).length()>4)
                                            arrOvpRead.setText(String.format("%.2f", ((float) arrOVPSet / 100)) + "V");
                                        else
                                            arrOvpRead.setText("0"+String.format("%.2f", ((float) arrOVPSet / 100)) + "V");
                                        if (CurrentdecimalNum==2){//电流精度为小数点后两位
                                            if (String.format("%.2f", ((float) arryIset / 100)).length()>4)
                                                arrSetIRead.setText(String.format("%.2f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                            else
                                                arrSetIRead.setText("0"+String.format("%.2f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                            if (String.format("%.2f", ((float) arrOCPSet / 100)).length()>4)
                                                arrOcpRead.setText(String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                            else
                                                arrOcpRead.setText("0"+String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                        }else if (CurrentdecimalNum==3){//电流精度为小数点后三位
                                            arrSetIRead.setText(String.format("%.3f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                            arrOcpRead.setText(String.format("%.3f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))) + "A");
                                        }
                                        arrOppRead.setText(String.format("%.1fW",((float) arrOPPSet /10)));
                                        arrOhpRead.setText(String.format("%02d",arrOHPSet_h)+":"+String.format("%02d",arrOHPSet_m));
                                        arrOahRead.setText(String.format("%.3fAh",arrOAHSet/1000));
                                        arrOwhRead.setText(String.format("%.2fWh",((double)arrOWHSet/100)));//输出最大能量
                                        arrOtpRead.setText(String.format("%.1f℃",((float) arrOTPSet /10)));
                                        if (arrINISet==0)
                                            arrIniRead.setChecked(false);
                                        else
                                            arrIniRead.setChecked(true);

                                        // Fills the inputs once with the device values, each
                                        // written in the unit the Write button parses, so a field
                                        // left untouched is sent back in the same unit.
                                        if (arrayWriteStatus){
                                            if (String.format("%.2f", ((float) arryVset / 100)).length()>4)
                                                arrSetVWrite.setText(String.format("%.2f", ((float) arryVset / 100)));
                                            else
                                                arrSetVWrite.setText("0"+String.format("%.2f", ((float) arryVset / 100)));
                                            if (CurrentdecimalNum==2){//电流精度为小数点后两位
                                                if (String.format("%.2f", ((float) arryIset / 100)).length()>4)
                                                    arrSetIWrite.setText(String.format("%.2f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))));
                                                else
                                                    arrSetIWrite.setText("0"+String.format("%.2f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))));
                                                if (String.format("%.2f", ((float) arrOCPSet / 100)).length()>4)
                                                    arrOcpWrite.setText(String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))));
                                                else
                                                    arrOcpWrite.setText("0"+String.format("%.2f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))));
                                            }else if (CurrentdecimalNum==3){//电流精度为小数点后三位
                                                arrSetIWrite.setText(String.format("%.3f", ((float) arryIset / Math.pow(10.0, CurrentdecimalNum))));
                                                arrOcpWrite.setText(String.format("%.3f", ((float) arrOCPSet / Math.pow(10.0, CurrentdecimalNum))));
                                            }
                                            if (String.format("%.2f", ((float) arrLVPSet / 100)).length()>4)
                                                arrLvpWrite.setText(String.format("%.2f", ((float) arrLVPSet / 100)));
                                            else
                                                arrLvpWrite.setText("0"+String.format("%.2f", ((float) arrLVPSet / 100)));
                                            if (String.format("%.2f", ((float) arrOVPSet / 100)).length()>4)
                                                arrOvpWrite.setText(String.format("%.2f", ((float) arrOVPSet / 100)));
                                            else
                                                arrOvpWrite.setText("0"+String.format("%.2f", ((float) arrOVPSet / 100)));
                                            arrOppWrite.setText(String.format("%.1f",((float) arrOPPSet /10)));
                                            arrOhpWrite_h.setText(String.format("%02d",arrOHPSet_h));
                                            arrOhpWrite_m.setText(String.format("%02d",arrOHPSet_m));
                                            arrOahWrite.setText(String.format("%.3f",arrOAHSet/1000));
                                            arrOwhWrite.setText(String.format("%.2f",((double)arrOWHSet/100)));//输出最大能量
                                            arrOtpWrite.setText(String.format("%.1f",((float) arrOTPSet /10)));
                                            if (arrINISet==0)
                                                arrIniWrite.setChecked(false);
                                            else
                                                arrIniWrite.setChecked(true);
                                            arrayWriteStatus = false;//长属性只需要读取一次就行了，点击了再读取
                                        }
                                    }


                                }//功能码

                            }//crc校验
                        }
                    });

                }

                @Override
                public void onNotifySuccess(BleDevice device) {
                    super.onNotifySuccess(device);
                    BleLog.e(TAG, "onNotifySuccess: " + device.getBleName());
                }
            });


        }
    };

    private List<ProductModel> productModelList;
    private List<ProductModel> GetVersionModels() {
        List<ProductModel> modelList = new List<ProductModel>() {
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
        for (int i = 0; i < 3; i++) {
            ProductModel tProductModel = new ProductModel();
            switch (i) {
                case 0: {
                    tProductModel.displayValue = "6100";
                    tProductModel.maxVoltageValue = 6100;
                }
                break;
                case 1: {
                    tProductModel.displayValue = "6522";
                    tProductModel.maxVoltageValue = 6522;
                }
                break;
                case 2: {
                    tProductModel.displayValue = "10022";
                    tProductModel.maxVoltageValue = 10022;
                }
                break;

                case 3: {
                    tProductModel.displayValue = "4008";
                    tProductModel.maxVoltageValue = 3600;
                }
                break;
                case 4: {
                    tProductModel.displayValue = "4007";
                    tProductModel.maxVoltageValue = 3600;
                }
                break;
            }
            modelList.add(tProductModel);
        }
        return modelList;
    }
    /**
     * Created during construction on the main thread, so the tick runs on the UI thread alongside
     * the listeners and the notification parser, and the command fields are shared without
     * locking.
     */
    Handler mhandler = new Handler();//初始化handler，时间
    private ProductModel productModel;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            mhandler.postDelayed(this, 500);//每500毫秒执行一次
            // Each tick sends at most one frame, chosen by the pending mode.
            switch (Commend_mode) {
                case 0:
                    {
                    // Reads 30 registers from address 0, which the notification handler recognises
                    // by its 0x3c byte count.
                    String modbusCommand_temp1 = modbusWrite(Address_slave, "03", "00", "00", "00", "1E");
                    writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_temp1));//发送数据
                    // The next tick reads the current group, so realtime and group reads alternate
                    // and each repeats about once a second when nothing else is queued.
                    Commend_mode = 11;
                    // Sampling starts only after a realtime frame arrived and stops when the
                    // arrays are full; it happens on mode 0 ticks, so a queued action delays the
                    // next sample.
                    if (action_runnableStart && countDataRecord < Uarr.length){//蓝牙连接后等待开启读取数据
                        //绘制波形
                        Uarr[countDataRecord] =Udata_temp;//缓存输出电压
                        // The stored values are the ones cached from the last realtime reply, so a
                        // point is recorded even if no new frame arrived since the previous
                        // sample. Recording stops when the 86400 slots are full; at about one
                        // sample per second that covers 86400 seconds.
                        Iarr[countDataRecord] =Idata_temp;//缓存输出电流
                        Parr[countDataRecord] =PowerTemp;//缓存输出功率
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        // Wall-clock time of the sample, exported next to its voltage and current.
                        Timearr[countDataRecord] =formatter.format(curDate);//记录当前时间


                        List<Entry> Ulist = new ArrayList<>();
                        List<Entry> Ilist = new ArrayList<>();
                        // The whole series is rebuilt from slot 0 on every sample, so the work
                        // grows with the recording: after an hour about 3600 points are copied per
                        // sample.
                        for (int i = 0; i <= countDataRecord; i++) {
                            Ulist.add(new Entry(i, (float) Uarr[i]/100));
                            // Voltages are hundredths; currents use the model's decimals, 150
                            // becoming 1.5 A with two and 0.15 A with three.
                            if (CurrentdecimalNum==2)
                                Ilist.add(new Entry(i, (float) Iarr[i]/100));
                            else if (CurrentdecimalNum==3)
                                Ilist.add(new Entry(i, (float) Iarr[i]/1000));
                        }
                        LineDataSet UlineDataSet = new LineDataSet(Ulist, getString(R.string.chartU));
                        UlineDataSet.setLabel(getString(R.string.chartU));//在图例注释上使用数据集标签
                        UlineDataSet.setColor(Color.parseColor("#00A2E9"));
                        UlineDataSet.setDrawCircleHole(false);
                        UlineDataSet.setDrawCircles(false);
                        UlineDataSet.setValueTextColor(Color.MAGENTA);

                        LineDataSet IlineDataSet = new LineDataSet(Ilist, getString(R.string.chartI));
                        IlineDataSet.setLabel(getString(R.string.chartI));//在图例注释上使用数据集标签
                        IlineDataSet.setColor(getResources().getColor(R.color.orange));
                        if (FIT == 0) {
                            UlineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                            IlineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        }else {
                            UlineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                            IlineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                        }
                        IlineDataSet.setValueTextColor(Color.GREEN);
                        // Current is plotted against the right axis, which labels amps.
                        IlineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);//该折线依赖于右轴
                        IlineDataSet.setDrawCircleHole(false);
                        IlineDataSet.setDrawCircles(false);
                        LineData lineData = new LineData();

                        lineData.addDataSet(UlineDataSet);
                        lineData.addDataSet(IlineDataSet);
                        lineData.setDrawValues(false);
                        // Keeps at least 5 x units visible when zooming in.
                        mLineChart.setVisibleXRangeMinimum(5);//值设小到多少后才开始滑动
                        mLineChart.setScaleXEnabled(true);
                        // Replacing the data on each sample also drops the placeholder series from
                        // setup.
                        mLineChart.setData(lineData);
                        // Scrolls so the view starts two samples before the newest one: with
                        // countDataRecord 10 the left edge is at x = 8.
                        mLineChart.moveViewToX(countDataRecord - 2);
                        mLineChart.invalidate();
                        // Incremented after drawing, so each sample's x value equals its slot
                        // index.
                        countDataRecord++;//累计数据自加
                        Commend_mode = 11;//循环读取模式
                    }
                } break;
            case 1://开机关机
                // Writes 1 to register 0x0012 when the flag is true and 0 otherwise.
                if (mKeyButton_flag) {//On
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "12", "00", "01")));//发送数据
                } else {
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "12", "00", "00")));//发送数据
                }
                Commend_mode = 0;//常规模式
                break;
            case 2://配置背光等级
                // Splits the level into high and low bytes as hex and pads each to two digits:
                // level 5 gives "00" and "05", written to register 0x0014.
                String backlightlevel_hah =  Integer.toHexString(BackLightWrite/256 & 0xFF);
                String backlightlevel_loh =  Integer.toHexString(BackLightWrite%256 &0xFF);
                if (backlightlevel_hah.length()==1)
                    backlightlevel_hah = "0"+backlightlevel_hah;
                else if (backlightlevel_hah.length()==0)
                    backlightlevel_hah = "00";

                if (backlightlevel_loh.length()==1)
                    backlightlevel_loh="0"+backlightlevel_loh;
                else if (backlightlevel_loh.length()==0)
                    backlightlevel_loh = "00";

                writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "14", backlightlevel_hah, backlightlevel_loh)));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 3://调出所选长属性
                // The same split for the group number, written to register 0x001D: group 10 gives
                // "00" and "0a".
                String arrayselect_temp3 =  Integer.toHexString(ArrarSelect/256 & 0xFF);
                String arrayselect_temp2 =  Integer.toHexString(ArrarSelect%256 &0xFF);
                if (arrayselect_temp3.length()==1)
                    arrayselect_temp3 = "0"+arrayselect_temp3;
                else if (arrayselect_temp3.length()==0)
                    arrayselect_temp3 = "00";

                if (arrayselect_temp2.length()==1)
                    arrayselect_temp2="0"+arrayselect_temp2;
                else if (arrayselect_temp2.length()==0)
                    arrayselect_temp2 = "00";
                writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "1D", arrayselect_temp3, arrayselect_temp2)));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 4://写入电压或电流设置值
                String Set_value_temp3="";
                String Set_value_temp2="";
                // Example: 12.34 V is stored as 1234 = 0x04D2, so the high piece is "04" and the
                // low piece "d2".
                if (Set_flag ==0){
                    Set_value_temp3 =  Integer.toHexString(mVoltageSetValue/256 & 0xFF);
                    Set_value_temp2 =  Integer.toHexString(mVoltageSetValue%256 &0xFF);
                }else if (Set_flag==1){
                    Set_value_temp3 =  Integer.toHexString(mCurrentSetValue/256 & 0xFF);
                    Set_value_temp2 =  Integer.toHexString(mCurrentSetValue%256 &0xFF);
                }
                if (Set_value_temp3.length()==1)
                    Set_value_temp3 = "0"+Set_value_temp3;
                else if (Set_value_temp3.length()==0)
                    Set_value_temp3 = "00";

                if (Set_value_temp2.length()==1)
                    Set_value_temp2="0"+Set_value_temp2;
                else if (Set_value_temp2.length()==0)
                    Set_value_temp2 = "00";
                if (Set_flag ==0) {
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "00", Set_value_temp3, Set_value_temp2)));//发送数据
                    // Clearing focus after sending lets realtime frames show the device's set
                    // point in the field again.
                    mVoltageSet.clearFocus();
                }else if (Set_flag==1) {
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "01", Set_value_temp3, Set_value_temp2)));//发送数据
                    mCurrentSet.clearFocus();
                }
                Commend_mode = 0;//常规模式
                break;
            case 5://读取所选长属性
                // Groups are 16 registers apart from 0x50, so group 0 starts at "50" and group 3
                // at 48 + 80 = 128, "80"; groups 0 to 10 all stay within one byte and two hex
                // digits. Fourteen registers are read.
                String arrayselect_temp = Integer.toHexString((16*ArrarSelect+80)&0xFF);
                String modbusCommand_temp2 = modbusWrite(Address_slave,"03",  "00", arrayselect_temp, "00", "0E");
                writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_temp2));//发送数据
                // No mode change here, so this read repeats on every tick.
                break;
            case 6://长属性写入
                // Every 16-bit value is split into high and low bytes as hex; the padding below
                // makes each piece exactly two digits so the frame string stays byte-aligned.
                String arryVset_hah =  Integer.toHexString(arryVsetWriteValue/256 & 0xFF);
                String arryVset_loh =  Integer.toHexString(arryVsetWriteValue%256 &0xFF);
                String arryIset_hah =   Integer.toHexString(arryIsetWriteValue/256 & 0xFF);
                String arryIset_loh =   Integer.toHexString(arryIsetWriteValue%256 &0xFF);
                String arrLVPSet_hah =   Integer.toHexString(arrLVPSetWriteValue/256 & 0xFF);
                String arrLVPSet_loh =   Integer.toHexString(arrLVPSetWriteValue%256 &0xFF);
                String arrOVPSet_hah =   Integer.toHexString(arrOVPSetWriteValue/256 & 0xFF);
                String arrOVPSet_loh =   Integer.toHexString(arrOVPSetWriteValue%256 &0xFF);
                String arrOCPSet_hah =   Integer.toHexString(arrOCPSetWriteValue/256 & 0xFF);
                String arrOCPSet_loh =   Integer.toHexString(arrOCPSetWriteValue%256 &0xFF);
                String arrOPPSet_hah =   Integer.toHexString(arrOPPSetWriteValue/256 & 0xFF);
                String arrOPPSet_loh =   Integer.toHexString(arrOPPSetWriteValue%256 &0xFF);
                String arrOHPSet_hahh =   Integer.toHexString(arrOHPSet_hWriteValue/256 & 0xFF);
                String arrOHPSet_lohh =   Integer.toHexString(arrOHPSet_hWriteValue%256 &0xFF);
                String arrOHPSet_mahh =   Integer.toHexString(arrOHPSet_mWriteValue/256 & 0xFF);
                String arrOHPSet_molh =   Integer.toHexString(arrOHPSet_mWriteValue%256 &0xFF);

                // The 32-bit capacity goes low register first, matching the read layout: 131073 =
                // 0x00020001 becomes "00", "01", "00", "02".
                String arrOAHSet_val_1 =   Integer.toHexString(arrOAHSetWriteValue%65536 /256 & 0xFF);
                String arrOAHSet_val_2 =   Integer.toHexString(arrOAHSetWriteValue%256 &0xFF);
                String arrOAHSet_val_3 =   Integer.toHexString(arrOAHSetWriteValue/65536/256 & 0xFF);
                String arrOAHSet_val_4 =   Integer.toHexString(arrOAHSetWriteValue/65536%256 &0xFF);

                // Energy uses the same order; the long is masked to one byte before the int cast.
                String arrOWHSet_val_1 =   Integer.toHexString((int) (arrOWHSetWriteValue%65536 /256 & 0xFF));
                String arrOWHSet_val_2 =   Integer.toHexString((int) (arrOWHSetWriteValue%256 &0xFF));
                String arrOWHSet_val_3 =   Integer.toHexString((int) (arrOWHSetWriteValue/65536/256 & 0xFF));
                String arrOWHSet_val_4 =   Integer.toHexString((int) (arrOWHSetWriteValue/65536%256 &0xFF)) ;

                String arrOTPSet_hah =   Integer.toHexString(arrOTPSetWriteValue/256 &0xFF);
                String arrOTPSet_loh =   Integer.toHexString(arrOTPSetWriteValue%256  &0xFF);
                String arrINISet_hah =   Integer.toHexString(arrINISetWriteValue/256 &0xFF);
                String arrINISet_loh =   Integer.toHexString(arrINISetWriteValue%256 &0xFF);

                if (arryVset_hah.length()==1)
                    arryVset_hah = "0"+arryVset_hah;
                else if (arryVset_hah.length()==0)
                    arryVset_hah = "00";

                if (arryVset_loh.length()==1)
                    arryVset_loh="0"+arryVset_loh;
                else if (arryVset_loh.length()==0)
                    arryVset_loh = "00";
                if (arryIset_hah.length()==1)
                    arryIset_hah = "0"+arryIset_hah;
                else if (arryIset_hah.length()==0)
                    arryIset_hah = "00";

                if (arryIset_loh.length()==1)
                    arryIset_loh="0"+arryIset_loh;
                else if (arryIset_loh.length()==0)
                    arryIset_loh = "00";

                if (arrLVPSet_hah.length()==1)
                    arrLVPSet_hah = "0"+arrLVPSet_hah;
                else if (arrLVPSet_hah.length()==0)
                    arrLVPSet_hah = "00";

                if (arrLVPSet_loh.length()==1)
                    arrLVPSet_loh="0"+arrLVPSet_loh;
                else if (arrLVPSet_loh.length()==0)
                    arrLVPSet_loh = "00";

                if (arrOVPSet_hah.length()==1)
                    arrOVPSet_hah = "0"+arrOVPSet_hah;
                else if (arrOVPSet_hah.length()==0)
                    arrOVPSet_hah = "00";

                if (arrOVPSet_loh.length()==1)
                    arrOVPSet_loh="0"+arrOVPSet_loh;
                else if (arrOVPSet_loh.length()==0)
                    arrOVPSet_loh = "00";
                if (arrOCPSet_hah.length()==1)
                    arrOCPSet_hah = "0"+arrOCPSet_hah;
                else if (arrOCPSet_hah.length()==0)
                    arrOCPSet_hah = "00";

                if (arrOCPSet_loh.length()==1)
                    arrOCPSet_loh="0"+arrOCPSet_loh;
                else if (arrOCPSet_loh.length()==0)
                    arrOCPSet_loh = "00";

                if (arrOPPSet_hah.length()==1)
                    arrOPPSet_hah = "0"+arrOPPSet_hah;
                else if (arrOPPSet_hah.length()==0)
                    arrOPPSet_hah = "00";

                if (arrOPPSet_loh.length()==1)
                    arrOPPSet_loh="0"+arrOPPSet_loh;
                else if (arrOPPSet_loh.length()==0)
                    arrOPPSet_loh = "00";
                if (arrOHPSet_hahh.length()==1)
                    arrOHPSet_hahh = "0"+arrOHPSet_hahh;
                else if (arrOHPSet_hahh.length()==0)
                    arrOHPSet_hahh = "00";

                if (arrOHPSet_lohh.length()==1)
                    arrOHPSet_lohh="0"+arrOHPSet_lohh;
                else if (arrOHPSet_lohh.length()==0)
                    arrOHPSet_lohh = "00";
                if (arrOHPSet_mahh.length()==1)
                    arrOHPSet_mahh = "0"+arrOHPSet_mahh;
                else if (arrOHPSet_mahh.length()==0)
                    arrOHPSet_mahh = "00";

                if (arrOHPSet_molh.length()==1)
                    arrOHPSet_molh="0"+arrOHPSet_molh;
                else if (arrOHPSet_molh.length()==0)
                    arrOHPSet_molh = "00";
                if (arrOAHSet_val_1.length()==1)
                    arrOAHSet_val_1 = "0"+arrOAHSet_val_1;
                else if (arrOAHSet_val_1.length()==0)
                    arrOAHSet_val_1 = "00";

                if (arrOAHSet_val_2.length()==1)
                    arrOAHSet_val_2="0"+arrOAHSet_val_2;
                else if (arrOAHSet_val_2.length()==0)
                    arrOAHSet_val_2 = "00";
                if (arrOAHSet_val_3.length()==1)
                    arrOAHSet_val_3 = "0"+arrOAHSet_val_3;
                else if (arrOAHSet_val_3.length()==0)
                    arrOAHSet_val_3 = "00";

                if (arrOAHSet_val_4.length()==1)
                    arrOAHSet_val_4="0"+arrOAHSet_val_4;
                else if (arrOAHSet_val_4.length()==0)
                    arrOAHSet_val_4 = "00";
                if (arrOWHSet_val_1.length()==1)
                    arrOWHSet_val_1 = "0"+arrOWHSet_val_1;
                else if (arrOWHSet_val_1.length()==0)
                    arrOWHSet_val_1 = "00";

                if (arrOWHSet_val_2.length()==1)
                    arrOWHSet_val_2="0"+arrOWHSet_val_2;
                else if (arrOWHSet_val_2.length()==0)
                    arrOWHSet_val_2 = "00";
                if (arrOWHSet_val_3.length()==1)
                    arrOWHSet_val_3 = "0"+arrOWHSet_val_3;
                else if (arrOWHSet_val_3.length()==0)
                    arrOWHSet_val_3 = "00";

                if (arrOWHSet_val_4.length()==1)
                    arrOWHSet_val_4="0"+arrOWHSet_val_4;
                else if (arrOWHSet_val_4.length()==0)
                    arrOWHSet_val_4 = "00";

                if (arrOTPSet_hah.length()==1)
                    arrOTPSet_hah = "0"+arrOTPSet_hah;
                else if (arrOTPSet_hah.length()==0)
                    arrOTPSet_hah = "00";

                if (arrOTPSet_loh.length()==1)
                    arrOTPSet_loh="0"+arrOTPSet_loh;
                else if (arrOTPSet_loh.length()==0)
                    arrOTPSet_loh = "00";
                if (arrINISet_hah.length()==1)
                    arrINISet_hah = "0"+arrINISet_hah;
                else if (arrINISet_hah.length()==0)
                    arrINISet_hah = "00";

                if (arrINISet_loh.length()==1)
                    arrINISet_loh="0"+arrINISet_loh;
                else if (arrINISet_loh.length()==0)
                    arrINISet_loh = "00";


                // Same start address as mode 5, so the write and the following read cover the same
                // group.
                String select_temp = Integer.toHexString((16*ArrarSelect+80)&0xFF);
                Log.e(TAG, "select_temp:"+select_temp);
                // Function 0x10 frame: slave, "10", start "00" plus the group byte, 14 registers
                // ("000E"), 28 data bytes ("1C"), then the 14 registers high byte first; 35 bytes
                // before the CRC.
                String modbusCommand_val1 = Address_slave + "1000"+select_temp+"000E1C"+arryVset_hah+arryVset_loh+arryIset_hah+arryIset_loh+arrLVPSet_hah+arrLVPSet_loh+arrOVPSet_hah+arrOVPSet_loh+arrOCPSet_hah+arrOCPSet_loh+arrOPPSet_hah+arrOPPSet_loh
                        +arrOHPSet_hahh+arrOHPSet_lohh+arrOHPSet_mahh+arrOHPSet_molh+arrOAHSet_val_1+arrOAHSet_val_2+arrOAHSet_val_3+arrOAHSet_val_4+arrOWHSet_val_1+arrOWHSet_val_2+arrOWHSet_val_3+arrOWHSet_val_4+arrOTPSet_hah+arrOTPSet_loh+arrINISet_hah+arrINISet_loh;
                writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_val1));//发送数据

                // The group is read back right after, and since mode 5 repeats, it keeps being
                // read until the dialog is closed or another action is queued.
                Commend_mode = 5;//写入后读取所选长属性

                break;
            case 7:
                // Writes 1 to register 0x000F when mImageLock_flag is true, else 0.
                if (mImageLock_flag)
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "0F", "00", "01")));//发送数据
                else
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "0F", "00", "00")));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 8:
                // Writes the buzzer switch state, 1 or 0, to register 0x001C.
                if (mBuzzerStateFlag)
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "1C", "00", "01")));//发送数据
                else
                    writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "1C", "00", "00")));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 9://设备地址配置
                String devAddressWrite_hah =  Integer.toHexString(mDeviceAddressValue/256 & 0xFF);
                String devAddressWrite_loh =  Integer.toHexString(mDeviceAddressValue%256 &0xFF);

                writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "18", devAddressWrite_hah, devAddressWrite_loh)));//发送数据
                mDevice_address.clearFocus();
                Commend_mode = 0;//常规模式
                break;
            case 10://配置自动关机时间
                String ShutdownTime_temp2="";
                // Picker index to minutes in hex: index 2 sends "0A", that is 10 minutes.
                switch (ShutdownTimeWrite){
                    case 0:
                        ShutdownTime_temp2 = "01";
                        break;
                    case 1:
                        ShutdownTime_temp2 = "05";
                        break;
                    case 2:
                        ShutdownTime_temp2 = "0A";
                        break;
                    case 3:
                        ShutdownTime_temp2 = "1E";
                        break;
                    case 4:
                        ShutdownTime_temp2= "3C";
                        break;
                }
                writeChar(bleDevice, CRC16.getSendBuf(modbusWrite(Address_slave, "06", "00", "15", "00", ShutdownTime_temp2)));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 11://读取当前长属性

                // Reads the group the device reports rather than the one picked, so the protection
                // summary follows the device's active group.
                String modbusCommand_temp4 = Integer.toHexString((16*ArrarSelectRead+80)&0xFF);
                String modbusCommand_temp5 = modbusWrite(Address_slave,"03", "00", modbusCommand_temp4, "00", "0E");
                writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_temp5));//发送数据
                Commend_mode = 0;//循环读取模式
                break;
            case 12://复位
                // Reset writes 1 to register 0x0020 and restart writes 1 to register 0x002F; both
                // are queued only from their confirmation dialogs.
                String modbusCommand_temp6 = modbusWrite(Address_slave,"06", "00", "20", "00", "01");
                writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_temp6));//发送数据
                Commend_mode = 0;//常规模式
                break;
            case 13://重启
                String modbusCommand_temp7 = modbusWrite(Address_slave,"06", "00", "2F", "00", "01");
                writeChar(bleDevice, CRC16.getSendBuf(modbusCommand_temp7));//发送数据
                Commend_mode = 0;//常规模式
                break;
            default:
                // Unknown modes fall back to the realtime read on the next tick.
                Commend_mode  =0;//常规模式
                break;
            }
            // Checked on every tick after the switch; the count reaches 15 after fifteen samples,
            // about fifteen seconds of data, and the zoom scales X by 1.5 from the origin.
            if (countDataRecord==15){
                mLineChart.zoom(1.5f,1.0f,0,0);//数据达到15个后放大X轴
            }
        }

    };

}
