/*
 * Connects to the BLE device passed in the intent and drives it with Modbus-style frames. Every
 * 500 ms a runnable sends one command through writeChar, and the notify callback checks each
 * reply's CRC and decodes it into the dashboard, the parameter-group dialog and the export
 * buffers. Commend_mode is the one slot they share: UI handlers set it to a write command, and the
 * runnable sends that command and then falls back to polling, alternating a status read (mode 0)
 * with a group read (mode 11). Focus flags, stateReadingFlag and arrayWriteStatus keep polled
 * values from overwriting fields being edited or toggles awaiting their echo.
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
import androidx.annotation.Nullable;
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
 * description ： 设备信息
 */
public class DeviceTestActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the BleDevice parcelable; initData reads it
     * and connects only when it is present.
     */
    public static final String EXTRA_TAG = "device";
    private static final String TAG = "DeviceInfoActivity";
    private RecyclerView recyclerView;
    private DeviceInfoAdapter adapter;
    private List<BluetoothGattService> gattServices;
    private ImageButton backButton;// 返回按钮
    UUID uuid, charactorUuid;
    private ActionBar actionBar;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Button sendButton; //发送信息
    private TextView displayDate;//显示返回的信息
    private ImageButton mExportButton;// 导出按钮
    private EditText sendMessage;
    private EditText mVoltageSet;// 电压设置
    private EditText mCurrentSet;
    private ImageButton mKeyButton;// 开关机按钮
    ColorfulRingProgressView I_crp;
    ColorfulRingProgressView U_crp;
    ColorfulRingProgressView P_crp;
    private TextView mVoltageView;
    private TextView mCurrentView;
    private TextView mPowerView;
    private TextView mTemperature;// 温度
    private TextView mProbeTemperature;
    private TextView mInputCapacity;// 输出容量
    private TextView mInputEnergy;// 输出能量
    private EditText mDevice_address;
    private Switch mBuzzerState;// 上电蜂鸣开关
    private TextView mBacklightText;
    private TextView mShutdownTimeText; // 关机时间显示
    private TextView mMaxPower; // 最大功率
    private TextView mMaxTimer; // 最大定时器
    private TextView mMaxCapacity; // 最大容量
    private TextView mMaxEnergy; // 最大能量
    private TextView mOverTemperatureProtection; // 过温保护
    private TextView mUnderVoltageProtection; // 欠压保护
    private TextView mOverVoltageProtection; // 过压保护
    private TextView mOverCurrentProtection; // 过流保护
    private TextView mProductMode; // 机型
    private TextView mOn_Time;//开机时间
    private TextView mInputVoltageText; // 输入电压显示
    private ImageView mImageState;// 状态执行图片
    private ImageView mImageCCCV;// CC/CV状态图片
    private ImageView mImageLock;// 键盘锁定图片
    private Button mRestartButton;//重启按钮
    private Button mResetButton;//复位按钮
    /**
     * Shared library instance obtained in initData; connect, notification setup and cancelCallback
     * in onDestroy all go through it, while writeChar calls Ble.getInstance() directly.
     */
    private Ble<BleDevice> ble;
    private BleDevice bleDevice;
    /**
     * Last decoded status-frame values, kept as raw register numbers: voltages and currents in
     * 0.01 units and power in 0.1 W, so 1234 here is displayed as 12.34.
     */
    public int inputVoltageValue = 0;//输入电压
    public int outputVoltageValue = 0;//输出电压
    /**
     * Input limits in 0.01 V and 0.01 A used by the set-voltage and set-current editors. Status
     * frames reporting model 6522 or 10022 overwrite them; any other model leaves the previous
     * limits in place.
     */
    public double outputMaxVoltageValue = 6500.0;//最大输出电压
    public double outputMaxCurrentValue = 2200.0;//最大输出电流

    public int outputCurrentValue = 0;//输出电流
    public int outputPowerValue = 0;//输出功率
    public int outputCapacity = 0;//输出容量
    public int outputEnergy = 0;//输出能量
    public int onTimeValue = 0;//上电时间
    public int onTimeHValue;//上电时间 时
    public int onTimeMValue;//上电时间 分
    public int onTimeSValue;//上电时间 秒
    public int systemTemper = 0;//系统温度
    public int testTemperValue = 0;//测试温度
    private int backlightValue = 0;//背光亮度
    private int sleepValue = 0;//关机时间
    private int onOffButtonValue = 0;//开关按钮值
    private int buzzerStateValue = 0;//蜂鸣器状态
    private int protectStateValue = 0;//保护状态
    private int outputStateValue = 0;//输出状态 CC：1/ CV:0
    /**
     * Set by the key, lock and buzzer handlers when they queue a write, and cleared by the next
     * function-06 echo. While it is set, status frames leave the key flag and the key, lock and
     * buzzer widgets untouched.
     */
    private boolean stateReadingFlag = false;//状态读取标志位 用于按钮刷新
    private boolean mVoltageSetStatus = true;//设置电压的时候屏蔽读取数据电压
    private boolean mCurrentSetStatus = true;
    /**
     * Scaled set points waiting for mode 4; Set_flag picks which of the two the next tick writes.
     */
    private int mVoltageSetValue;
    private int mCurrentSetValue;
    private int keyLockValue = 0;//键盘锁定值
    public int voltageSetValue = 0;//设置电压
    public int currentSetValue = 0;//设置电流
    public int mDeviceAddressValue = 0;
    /**
     * True when the last status frame reported register 0x12 as nonzero. A tap inverts it, and
     * mode 1 writes 1 for true and 0 for false, so each tap requests the opposite of the reported
     * state.
     */
    private boolean mKeyButton_flag = true;//开关机按键标志位
    private boolean mKeyButton_flag_temp = true;
    private int mProductModeValue;//设备机型值
    private int model_number;
    private boolean mkeyButton_changing_flag = false;
    /**
     * Value source for mode 7, which writes 1 to register 0x0F when this is true and 0 otherwise;
     * the lock image handler derives it from keyLockValue.
     */
    private boolean mImageLock_flag = true;//锁定按键按下标志位
    private boolean mBuzzerStateFlag;//蜂鸣器标志位
    private boolean mDeviceAddressSetStatus = true;//输入地址时屏蔽读取的地址
    /**
     * Two lowercase hex digits of the slave address that begins every outgoing frame. It is set
     * from preferences at start, from the address editor, and from byte 52 of each status frame
     * while that editor is not focused.
     */
    private String Address_slave = "01";//设备地址
    /**
     * Created while the Activity is constructed, so runnable runs on the main thread, the same
     * thread on which replies are decoded via runOnUiThread and shared fields are written.
     */
    Handler mhandler = new Handler();//定时器外设命令处理
    /**
     * Values set by the handlers here: 1 output, 2 backlight, 3 select group, 4 set voltage or
     * current, 5 read the chosen group, 6 write the chosen group, 7 key lock, 8 buzzer, 10
     * shutdown time, 11 read the active group, 12 from the reset button and 13 from the restart
     * button. Because there is a single slot, a second action before the next tick replaces the
     * first.
     */
    private int Commend_mode = 0;//通讯指令 为0的时候轮询读取数据
    /**
     * Number of samples stored in Uarr, Iarr and Timearr. It grows by one per decoded status frame
     * and doubles as the next free index.
     */
    private int countDataRecord = 0;//数据记录计数
    private int Current_bite_flag = 0;
    /**
     * Group index the device reports at bytes 61-62 of each status frame; mode 11 reads that
     * group's block, and the group picker preselects it.
     */
    private int ArrarSelectRead = 0;//组序号读取
    private int Udata;
    private int Idata;
    private int Udata_temp;
    private int Idata_temp;
    private int PowerTemp = 0;
    /**
     * One slot per second of a day (86400). Uarr, Iarr and Timearr get one entry per decoded
     * status frame, and Btn_createExcel exports those three arrays.
     */
    private int[] Uarr = new int[24 * 60 * 60];
    private int[] Iarr = new int[24 * 60 * 60];
    private int[] Parr = new int[24 * 60 * 60];
    private String[] Timearr = new String[24 * 60 * 60];
    private String[] Datearr = new String[24 * 60 * 60];
    private int DataTemp1 = 0;
    private int DataTemp2 = 0;
    private int DataTemp3 = 0;
    private int DataTemp4 = 0;
    private int FIT = 1;
    private boolean mselectFlag = false;
    private boolean action_connect = false;
    /**
     * Becomes true with the first valid status frame and is never reset here; the export button
     * refuses to export until then.
     */
    private boolean action_runnableStart = false;//收到数据后置位
    private boolean commitQuit_Flag = true;
//数据设置值
    private int Set_flag = 0;//设置标志位 用于标示：0：设置电压。1：设置电流
    /**
     * Picker index (0-5) that mode 2 writes to register 0x14. BackLightRead holds the raw register
     * value from the last status frame and is used to preselect the picker.
     */
    private int BackLightWrite;
    private int BackLightRead;
    /**
     * Shutdown picker index 0-4, which mode 10 translates to 1, 5, 10, 30 or 60 minutes;
     * ShutdownTimeRead is the reverse lookup of the reported minutes.
     */
    private int ShutdownTimeWrite;
    private int ShutdownTimeRead;
    private long arrOWHSetWriteValue;
    private TextView arrSetVRead;//电压阵列
    private TextView arrSetIRead;//电流
    private TextView arrLvpRead;
    private TextView arrOvpRead;
    private TextView arrOcpRead;//过流
    private TextView arrOppRead;//过功率
    private TextView arrOhpRead;//过时间
    private TextView arrOahRead;//过容量
    private TextView arrOwhRead;//过能量
    private TextView arrOtpRead;//过温
    private Switch arrIniRead;//读取
    private EditText arrSetVWrite;//电压阵列
    private EditText arrSetIWrite;//电流
    private EditText arrLvpWrite;
    private EditText arrOvpWrite;
    private EditText arrOcpWrite;//过流
    private EditText arrOppWrite;//过功率
    private EditText arrOhpWrite_h;//过时间
    private EditText arrOhpWrite_m;
    private EditText arrOahWrite;//过容量
    private EditText arrOwhWrite;//过能量
    private EditText arrOtpWrite;//过温
    private Switch arrIniWrite;//读取
    private int arryVset;//电压阵列组值
    private int arryIset;//电流阵列值
    private int arrLVPSet;
    private int arrOVPSet;
    private int arrOCPSet;//过流
    private int arrOPPSet;//过功率
    private int arrOHPSet_h;//过时间
    private int arrOHPSet_m;
    private double arrOAHSet;//过容量
    /**
     * Held as a long so the 32-bit energy limit can exceed Integer.MAX_VALUE; the group decoder
     * recomputes it with BigInteger before storing it here.
     */
    private long arrOWHSet;//过能量
    private int arrOTPSet;//过温
    private int arrINISet;//读取
    /**
     * Group chosen in the picker (0-10). Modes 3, 5 and 6 address it, and each group's 14-register
     * block starts at 0x50 + 16 × index.
     */
    private int ArrarSelect = 0;
//写值
    private int arryVsetWriteValue;
    private int arryIsetWriteValue;
    private int arrLVPSetWriteValue;
    private int arrOVPSetWriteValue;
    private int arrOCPSetWriteValue;//过流
    private int arrOPPSetWriteValue;//过功率
    private int arrOAHSetWriteValue;//过容量
    private int arrOTPSetWriteValue;//过温
    private int arrOHPSet_hWriteValue;
    private int arrOHPSet_mWriteValue;

    private int arrINISetWriteValue;//读取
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
     * While this is true, the next group frame that arrives with the dialog open copies the device
     * values into the editable fields and then clears the flag, so the fields fill once and then
     * keep the user's edits. Focus loss on the first five fields, the write button and the
     * dialog's buttons set it back to true.
     */
    private boolean arrayWriteStatus = true;//数值读取标志位
    /**
     * Set when a group is picked and cleared by the exit button; while it is set, group frames
     * refresh the dialog's read-only and editable fields.
     */
    private boolean arrayReadStatus = false;//数值读取标志位
    private AlertDialog.Builder builder;
    /**
     * Dialog layout inflated on demand and reused across group frames; the call-out, exit and key
     * handlers null it so the next pick inflates a fresh one.
     */
    private View viewcall;

    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because connecting can fire callbacks that write to
        // title_modle, the adapter and the other views that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicetest);
        initToolbar();
        initView();
        initData();

    }

    private void initData() {

        // Polling is not started here. The runnable is first posted from onServicesDiscovered, so
        // without a device extra nothing is ever sent.
        ble = Ble.getInstance();
        bleDevice = getIntent().getParcelableExtra(EXTRA_TAG);
        if (bleDevice == null) return;
        ble.connect(bleDevice, connectCallback);

    }

    @Override
    protected void setDisplayHomeAsUpEnabled() {
        setDisplayHomeAsUpEnabled(R.drawable.tysmart_back, null);
    }

    /**
     * Binds every view and installs the handlers. The handlers only set fields and Commend_mode;
     * the runnable performs the actual writes on its next tick.
     */
    private void initView() {
        productModelList = GetVersionModels();
        productModel = new ProductModel();
        MPchartLine();
        builder = new AlertDialog.Builder(this);
        //本层测试
        title_modle = (TextView) findViewById(R.id.title_modle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        gattServices = new ArrayList<>();
        // Lists the GATT services that onServicesDiscovered appends; the same list instance must
        // stay bound to the adapter for notifyDataSetChanged to show them.
        adapter = new DeviceInfoAdapter(this, gattServices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);//设置闪烁时间
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
        setDisplayHomeAsUpEnabled();
        setTitle("DemoPower5020");
        CommonUtil.setImmersiveStateBar(getWindow(), false);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as onDestroy: cancel a pending connection or disconnect an open
                // one, then stop the polling loop so it does not keep writing while the screen
                // closes.
                if (bleDevice != null) {
                    if (bleDevice.isConnecting()) {
                        ble.cancelConnecting(bleDevice);
                    } else if (bleDevice.isConnected()) {
                        ble.disconnect(bleDevice);
                    }
                }
                mhandler.removeCallbacks(runnable);
                finishActivity();

            }
        });
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleLog.e(TAG, "连接的蓝牙数据: " + bleDevice.getBleName());
                // Sends the typed hex as raw bytes straight to writeChar, without passing through
                // CRC16.getSendBuf as the polled frames do.
                writeChar(bleDevice, ByteUtils.hexStr2Bytes(sendMessage.getText().toString().trim()));
            }
        });
        displayDate = (TextView) findViewById(R.id.displayDate);
        sendMessage = (EditText) findViewById(R.id.sendMessage);
        mExportButton = (ImageButton) findViewById(R.id.export_button);
        mExportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exporting needs at least one decoded status frame, which both fills the sample
                // arrays and sets the model label used in the file name.
                if (action_runnableStart) {
                    Btn_createExcel(null);
                } else toast(getString(R.string.disconnected));
            }
        });
        U_crp = (ColorfulRingProgressView) findViewById(R.id.U_crpv);
        I_crp = (ColorfulRingProgressView) findViewById(R.id.I_crpv2);
        P_crp = (ColorfulRingProgressView) findViewById(R.id.P_crpv3);
        mVoltageView = (TextView) findViewById(R.id.textViewUdata);
        mCurrentView = (TextView) findViewById(R.id.textViewIdata);
        mPowerView = (TextView) findViewById(R.id.textViewWdata);
//电压设置
        mVoltageSet = (EditText) findViewById(R.id.voltageSet);
        mVoltageSet.setSingleLine();//关闭回车
        mVoltageSet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mVoltageSet.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置自定义回车 退出输入法
        mVoltageSet.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus gates the status refresh: while the field is focused, mVoltageSetStatus is
                // false, so polled set points stop overwriting the text being typed. Mode 4 clears
                // focus after sending, which restores the refresh.
                if (b) {
                    // 此处为得到焦点时的处理内容
                    mVoltageSetStatus = false;
                } else {
                    // 此处为失去焦点时的处理内容
                    mVoltageSetStatus = true;
                }
            }
        });

        mCurrentSet = (EditText) findViewById(R.id.currentSet);
        mCurrentSet.setSingleLine();//关闭回车
        mCurrentSet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCurrentSet.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置自定义回车 退出输入法
        mCurrentSet.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean b) {
                // Same gating for the current field via mCurrentSetStatus; mode 4 clears this
                // field's focus when Set_flag is 1.
                if (b) {

                    mCurrentSetStatus = false;
                } else {
                    // 此处为失去焦点时的处理内容
                    mCurrentSetStatus = true;

                }
            }
        });
        //输入法弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Shared by the editor handlers to hide the keyboard after an action.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mVoltageSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the cursor on touch; returning false leaves the event to the EditText, so
                // it still takes focus and handles the touch normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//单击变输入
                    mVoltageSet.setCursorVisible(true);
                }
                return false;
            }
        });
        // Input is in volts and is sent in 0.01 V units, truncated: "12.345" becomes 1234. Values
        // above outputMaxVoltageValue are rejected, so with a 6500 limit 65.00 V passes and 65.01
        // V does not. The "V" that polling appends is dropped, and text that is not a number is an
        // input error. Set_flag tells mode 4 which register to write.
        mVoltageSet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (TextUtils.isEmpty(mVoltageSet.getText())) {
                        toast(getString(R.string.massage_InputError));
                    } else {
                        try {
                            Log.e(TAG, "设置电压" + (Double.parseDouble(mVoltageSet.getText().toString().replace("V", "")) * 100));
                            if ((Double.parseDouble(mVoltageSet.getText().toString().replace("V", "")) * 100) > outputMaxVoltageValue) {
                                // 弹出提示

                                toast(getString(R.string.massage_InputError));

                            } else {
                                mVoltageSetValue = (int) (Double.parseDouble(mVoltageSet.getText().toString().replace("V", "")) * 100);
                                Log.e(TAG, "设置电压" + mVoltageSetValue);
                                Set_flag = 0;
                                Commend_mode = 4;

                            }
                        } catch (NumberFormatException e) {
                            toast(getString(R.string.massage_InputError));
                        }

                    }
                }
                // The cursor and keyboard are hidden after every editor action, accepted or
                // refused, and returning true marks the action as handled.
                mVoltageSet.setCursorVisible(false);
                imm.hideSoftInputFromWindow(mVoltageSet.getWindowToken(), 0);
                return true;
            }
        });

        // The current field starts without a cursor; touching it shows one, and an editor action
        // hides it again.
        mCurrentSet.setCursorVisible(false);
        mCurrentSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//单击变输入
                    mCurrentSet.setCursorVisible(true);
                }
                return false;
            }
        });
        // Current follows the voltage editor's rules, with an "A" suffix and outputMaxCurrentValue
        // as the limit: with 2200, "22" gives 2200 and is accepted, while "22.01" exceeds it and
        // is refused. Set_flag 1 makes mode 4 write register 0x01 instead of 0x00. Unlike the
        // voltage editor, this handler returns false, leaving the action unconsumed.
        mCurrentSet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (TextUtils.isEmpty(mCurrentSet.getText())) {
                        toast(getString(R.string.massage_InputError));
                    } else {
                        try {
                            if ((Double.parseDouble(mCurrentSet.getText().toString().replace("A", "")) * 100) > outputMaxCurrentValue) {
                                // 弹出提示

                                toast(getString(R.string.massage_InputError));

                            } else {
                                mCurrentSetValue = (int) (Double.parseDouble(mCurrentSet.getText().toString().replace("A", "")) * 100);
                                Set_flag = 1;
                                Commend_mode = 4;

                            }
                        } catch (NumberFormatException e) {
                            toast(getString(R.string.massage_InputError));
                        }
                    }
                }
                mCurrentSet.setCursorVisible(false);
                imm.hideSoftInputFromWindow(mCurrentSet.getWindowToken(), 0);
                return false;
            }
        });
        mKeyButton = (ImageButton) findViewById(R.id.buttonKey);
        mKeyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    // The tap flips the local flag and icon at once. Mode 1 then writes 1 to
                    // register 0x12 if the flag is true and 0 if false, and stateReadingFlag keeps
                    // status frames from flipping the flag back before the write is echoed.
                    mKeyButton_flag = !mKeyButton_flag;
                    if (!mKeyButton_flag) {
                        mKeyButton.setBackgroundResource(R.drawable.wz_key_on);
                    } else if (mKeyButton_flag) {
                        mKeyButton.setBackgroundResource(R.drawable.wz_key_off);
                    }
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
                    // The opposite of the lock state the device last reported (0 locked). Mode 7
                    // writes register 0x0F: 1 when mImageLock_flag is true, 0 otherwise.
                    mImageLock_flag = keyLockValue == 0;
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
        // Each change queues mode 8, which writes 1 or 0 to register 0x1C from mBuzzerStateFlag.
        // setChecked calls made by the status decoder also land here when they change the switch,
        // which queues a write of the value just reported.
        mBuzzerState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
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

        mDevice_address.setSingleLine();//关闭回车
        mDevice_address.setInputType(InputType.TYPE_CLASS_NUMBER);
        mDevice_address.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置自定义回车 退出输入法
        mDevice_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//单击变输入
                    mDevice_address.setCursorVisible(true);
                }
                return false;
            }
        });
        // Only IME_ACTION_DONE with non-empty text changes the address; the keyboard is hidden for
        // any action.
        mDevice_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e(TAG, "IME_ACTION_DONE按键点击完成");
                    if (!TextUtils.isEmpty(mDevice_address.getText())) {
                        mDeviceAddressValue = Integer.parseInt(mDevice_address.getText().toString());
                        // Decimal input becomes the two hex digits that frames begin with, reduced
                        // mod 256: 10 gives "0a", and 300 gives 300 % 256 = 44, which is "2c".
                        Address_slave = Integer.toHexString(mDeviceAddressValue % 256 & 0xFF);//将十进制的数转换十六进制的数 HEX
                        if (Address_slave.length() == 1) {
                            Address_slave = "0" + Address_slave;
                        } else if (Address_slave.length() == 0) {
                            Address_slave = "00";
                        }

                        // 保存地址
                        SharedPreferences setting = getSharedPreferences("setting",
                                Context.MODE_PRIVATE);
                        // Stores the decimal text, not the hex, so the restore at start parses it
                        // as decimal before converting.
                        setting.edit().putString("NordanixPowerSlaveAddress",mDevice_address.getText().toString()).commit();
                    }
                }
                imm.hideSoftInputFromWindow(mDevice_address.getWindowToken(), 0);
                mDevice_address.setCursorVisible(false);
                return true;
            }
        });
        // While the field is focused, status frames stop replacing the field and Address_slave
        // with the device-reported address from byte 52.
        mDevice_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // 此处为得到焦点时的处理内容
                    mDeviceAddressSetStatus = false;
                } else {
                    // 此处为失去焦点时的处理内容
                    mDeviceAddressSetStatus = true;
                }
            }
        });
        // Restores the saved address, defaulting to "01". BigInteger parses the decimal text and
        // toString(16) gives hex, padded to two digits: "12" becomes "c" and then "0c".
        SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String addressStr = setting.getString("NordanixPowerSlaveAddress", "01");
        if (addressStr != null) {
            String addr = new BigInteger(addressStr).toString(16);
            StringBuffer stringBuffer = new StringBuffer();
            Log.d(TAG, "设备地址: " + addr);
            if (addr.length() < 2)
                Address_slave = stringBuffer.append("0").append(addr).toString();
            else Address_slave = stringBuffer.append(addr).toString();
        }
        // The decimal text goes back into the field as saved; the first status frame, arriving
        // while the field is unfocused, replaces it with the device's own address.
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
        mRestartButton = (Button) findViewById(R.id.ReStartButton);
        // Restart and reset both confirm in a dialog before queuing anything; cancelling queues
        // nothing.
        mRestartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//Alart对话框的tittle：标题
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
//内容：
                builder.setMessage(R.string.Restart);
//肯定按钮
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 13 writes 1 to register 0x2F on the next tick.
                        Commend_mode = 13;
                    }
                });
//取消按钮
                builder.setNegativeButton(R.string.ty_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        mResetButton = (Button) findViewById(R.id.ResetButton);
        mResetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//Alart对话框的tittle：标题
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.ty_confirm);
//内容：
                builder.setMessage(R.string.Reset);
//肯定按钮
                builder.setPositiveButton(R.string.ty_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 12 writes 1 to register 0x20 on the next tick.
                        Commend_mode = 12;
                    }
                });
//取消按钮
                builder.setNegativeButton(R.string.ty_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

    }

    private List<ProductModel> productModelList;
    private ProductModel productModel;
    private TextView title_modle;//本层测试

    //机器型号
    private List<ProductModel> GetVersionModels() {
        List<ProductModel> productList = new List<ProductModel>() {

            @Override
            public int size() {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean contains(@Nullable Object o) {
                return false;
            }

            @NonNull
            @Override
            public Iterator<ProductModel> iterator() {
                return null;
            }

            @Nullable
            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Nullable
            @Override
            public <T> T[] toArray(@Nullable T[] a) {
                return null;
            }

            @Override
            public boolean add(ProductModel productModel) {
                return false;
            }

            @Override
            public boolean remove(@Nullable Object o) {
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
            public int indexOf(@Nullable Object o) {
                return 0;
            }

            @Override
            public int lastIndexOf(@Nullable Object o) {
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

        for (int i = 0; i < 3; i++)
        {
            ProductModel mProductModel = new ProductModel();
            switch (i) {
                case 0:
                    mProductModel.displayValue = "6100";
                    mProductModel.maxVoltageValue = 6100.0;
                    break;
                case 1:
                    mProductModel.displayValue = "6522";
                    mProductModel.maxVoltageValue = 6522.0;
                    break;

                case 2:
                    mProductModel.displayValue = "10022";
                    mProductModel.maxVoltageValue = 10022.0;
                    break;
            }
            productList.add(mProductModel);
        }
        return productList;
    }

    /**
     * Every outgoing frame goes to characteristic FFF3 of service FFF0. Success is ignored, and a
     * failure only shows a toast; the runnable has already moved Commend_mode on by then, so the
     * command is not queued again.
     */
    private void writeChar(BleDevice bleDevice, byte[] data) {
        Ble.getInstance().writeByUuid(
                bleDevice,
                data,
                UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB"),
                new BleWriteCallback<BleDevice>() {
                    @Override
                    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                    }

                    @Override
                    public void onWriteFailed(BleDevice device, int failType) {
                        super.onWriteFailed(device, failType);
                        toast("写入特征失败:" + failType);
                    }
                });
    }

    /**
     * Command pump that runs every 500 ms on mhandler. Each tick handles one Commend_mode value
     * and usually sets the next: writes fall back to 0, 0 moves to 11, and 11 moves back to 0.
     * With no user action, the device is therefore asked for its status and its active group in
     * turn, one pair per second.
     */
    Runnable runnable = new Runnable() {// 定时发送命令
        @Override
        public void run() {
            // Rescheduling first keeps the 500 ms cadence whichever branch runs; the loop stops
            // only through removeCallbacks in the back handler and in onDestroy.
            mhandler.postDelayed(this, 500);
            String str_temp = "", str_temp1;
            switch (Commend_mode) {
                case 0://MODBUS命令读取数据:Read all register data
                    // Function 03 from register 0x0000 with a count of 0x1E, which is 30
                    // registers. The reply carries byte count 0x3C (60) and is decoded in the
                    // notify callback only when at least 63 bytes arrive.
                    str_temp = modbusWrite(Address_slave, "03", "00",
                            "00", "00", "1E");
                    Log.e(TAG, "发送命令" + str_temp);
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    // Chains into mode 11 so the next tick reads the active group block.
                    Commend_mode = 11;
                    break;

                case 1://开关机
                    // Function 06 writes a single register: slave, 06, register 0x0012, then value
                    // 0x0001 or 0x0000.
                    if (mKeyButton_flag) {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "12", "00", "01");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    } else {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "12", "00", "00");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    }
                    Commend_mode = 0;//归零读数
                    break;
                case 2:
                    // Splits BackLightWrite into high and low bytes as hex and pads each to two
                    // digits. Index 3 gives "00" and "03", so the frame is slave, 06, 0014, 0003.
                    String hight = Integer.toHexString(BackLightWrite / 256 & 0xFF);
                    String low = Integer.toHexString(BackLightWrite % 256 & 0xFF);
                    if (hight.length() == 1) {
                        hight = "0" + hight;
                    } else if (hight.length() == 0) {
                        hight = "00";
                    }
                    if (low.length() == 1) {
                        low = "0" + low;
                    } else if (low.length() == 0) {
                        low = "00";
                    }
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "14", hight, low);
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;
                    break;
                case 3:
                    // Writes ArrarSelect to register 0x1D, the register that status frames return
                    // at bytes 61-62 as ArrarSelectRead, so mode 11 then follows the newly
                    // selected group.
                    String hight1 = Integer.toHexString(ArrarSelect / 256 & 0xFF);
                    String low1 = Integer.toHexString(ArrarSelect % 256 & 0xFF);
                    if (hight1.length() == 1) {
                        hight1 = "0" + hight1;
                    } else if (hight1.length() == 0) {
                        hight1 = "00";
                    }
                    if (low1.length() == 1) {
                        low1 = "0" + low1;
                    } else if (low1.length() == 0) {
                        low1 = "00";
                    }
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "1D", hight1, low1);
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;
                    break;
                case 4://电压电流
                    if (Set_flag == 0) {
                        // Converts the scaled set point to two hex bytes. For 1234 (12.34 V), 1234
                        // / 256 = 4 and 1234 % 256 = 210, giving "04" and "d2" after padding, and
                        // the frame "0106000004d2" for slave "01".
                        str_temp = Integer.toHexString(mVoltageSetValue / 256 & 0xFF);
                        str_temp1 = Integer.toHexString(mVoltageSetValue % 256 & 0xFF);
                    } else if (Set_flag == 1) {
                        str_temp = Integer.toHexString(mCurrentSetValue / 256 & 0xFF);
                        str_temp1 = Integer.toHexString(mCurrentSetValue % 256 & 0xFF);
                    } else {
                        str_temp = "";
                        str_temp1 = "";
                    }
                    if (str_temp.length() == 1) {
                        str_temp = "0" + str_temp;
                    } else if (str_temp.length() == 0) {
                        str_temp = "00";
                    }
                    if (str_temp1.length() == 1) {
                        str_temp1 = "0" + str_temp1;
                    } else if (str_temp1.length() == 0) {
                        str_temp1 = "00";
                    }
                    // Set_flag 0 writes register 0x00 and Set_flag 1 writes 0x01. These are the
                    // registers status frames return at bytes 3-4 and 5-6 as voltageSetValue and
                    // currentSetValue.
                    if (Set_flag == 0) {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "00", str_temp, str_temp1);
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                        // Clearing focus sets mVoltageSetStatus back to true, so the field again
                        // shows the polled set point.
                        mVoltageSet.clearFocus();
                    } else if (Set_flag == 1) {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "01", str_temp, str_temp1);
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));

                        mCurrentSet.clearFocus();
                    }

                    Commend_mode = 0;
                    break;
                case 5://读组序号
                    // Group block address is 0x50 + 16 × ArrarSelect: group 0 starts at 0x50,
                    // group 2 at 0x70 and group 10 at 0xF0. The 0x0E = 14 registers come back with
                    // byte count 0x1C.
                    str_temp = Integer.toHexString(ArrarSelect * 16 + 0x50 & 0xFF);
                    str_temp = modbusWrite(Address_slave, "03", "00",
                            str_temp, "00", "0E");
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    // Mode 5 is not reset, so the chosen group is read on every tick until the
                    // dialog's buttons, its key handler or another action change the mode.
                    break;
                case 6://写组序号
                    //电压
                    str_temp1 = Integer.toHexString(arryVsetWriteValue / 256 & 0xFF);
                    str_temp = Integer.toHexString(arryVsetWriteValue % 256 & 0xFF);
                    // 电流
                    String str_temp2 = Integer.toHexString(arryIsetWriteValue / 256 & 0xFF);
                    String str_temp3 = Integer.toHexString(arryIsetWriteValue % 256 & 0xFF);
                    //保护
                    // 欠压
                    String str_temp4 = Integer.toHexString(arrLVPSetWriteValue / 256 & 0xFF);
                    String str_temp5 = Integer.toHexString(arrLVPSetWriteValue % 256 & 0xFF);
                    // 过压
                    String str_temp6 = Integer.toHexString(arrOVPSetWriteValue / 256 & 0xFF);
                    String str_temp7 = Integer.toHexString(arrOVPSetWriteValue % 256 & 0xFF);
                    //过流
                    String str_temp8 = Integer.toHexString(arrOCPSetWriteValue / 256 & 0xFF);
                    String str_temp9 = Integer.toHexString(arrOCPSetWriteValue % 256 & 0xFF);
                    //过功率
                    String str_temp10 = Integer.toHexString(arrOPPSetWriteValue / 256 & 0xFF);
                    String str_temp11 = Integer.toHexString(arrOPPSetWriteValue % 256 & 0xFF);
                    //过时
                    String str_temp12 = Integer.toHexString(arrOHPSet_hWriteValue / 256 & 0xFF);
                    String str_temp13 = Integer.toHexString(arrOHPSet_hWriteValue % 256 & 0xFF);
                    String str_temp14 = Integer.toHexString(arrOHPSet_mWriteValue / 256 & 0xFF);
                    String str_temp15 = Integer.toHexString(arrOHPSet_mWriteValue % 256 & 0xFF);
                    //过容量
                    String str_temp16 = Integer.toHexString(arrOAHSetWriteValue % 65536 / 256 & 0xFF);
                    String str_temp17 = Integer.toHexString(arrOAHSetWriteValue % 256 & 0xFF);
                    String str_temp18 = Integer.toHexString(arrOAHSetWriteValue / 65536 / 256 & 0xFF);
                    String str_temp19 = Integer.toHexString(arrOAHSetWriteValue / 65536 % 256 & 0xFF);
// 过能量
                    String str_temp20 = Integer.toHexString((int) (arrOWHSetWriteValue % 65536 / 256 & 0xFF));
                    String str_temp21 = Integer.toHexString((int) (arrOWHSetWriteValue % 256 & 0xFF));
                    String str_temp22 = Integer.toHexString((int) (arrOWHSetWriteValue / 65536 / 256 & 0xFF));
                    String str_temp23 = Integer.toHexString((int) (arrOWHSetWriteValue / 65536 % 256 & 0xFF));

                    // 过温
                    String str_temp24 = Integer.toHexString(arrOTPSetWriteValue / 256 & 0xFF);//取高位
                    String str_temp25 = Integer.toHexString(arrOTPSetWriteValue % 256 & 0xFF);//取低位
// 初始
                    String str_temp26 = Integer.toHexString(arrINISetWriteValue / 256 & 0xFF);//取高位
                    String str_temp27 = Integer.toHexString(arrINISetWriteValue % 256 & 0xFF);//取低位

                    // Pads every hex byte to two digits; without this, a byte such as 5 would
                    // become "5" and shift every following field in the frame.
                    if (str_temp1.length() == 1) {
                        str_temp1 = "0" + str_temp1;
                    } else if (str_temp1.length() == 0) {
                        str_temp1 = "00";
                    }
                    if (str_temp.length() == 1) {
                        str_temp = "0" + str_temp;
                    } else if (str_temp.length() == 0) {
                        str_temp = "00";
                    }
                    if (str_temp2.length() == 1) {
                        str_temp2 = "0" + str_temp2;
                    } else if (str_temp2.length() == 0) {
                        str_temp2 = "00";
                    }
                    if (str_temp3.length() == 1) {
                        str_temp3 = "0" + str_temp3;
                    } else if (str_temp3.length() == 0) {
                        str_temp3 = "00";
                    }
                    if (str_temp4.length() == 1) {
                        str_temp4 = "0" + str_temp4;
                    } else if (str_temp4.length() == 0) {
                        str_temp4 = "00";
                    }
                    if (str_temp5.length() == 1) {
                        str_temp5 = "0" + str_temp5;
                    } else if (str_temp5.length() == 0) {
                        str_temp5 = "00";
                    }
                    if (str_temp6.length() == 1) {
                        str_temp6 = "0" + str_temp6;
                    } else if (str_temp6.length() == 0) {
                        str_temp6 = "00";
                    }
                    if (str_temp7.length() == 1) {
                        str_temp7 = "0" + str_temp7;
                    } else if (str_temp7.length() == 0) {
                        str_temp7 = "00";
                    }
                    if (str_temp8.length() == 1) {
                        str_temp8 = "0" + str_temp8;
                    } else if (str_temp8.length() == 0) {
                        str_temp8 = "00";
                    }
                    if (str_temp9.length() == 1) {
                        str_temp9 = "0" + str_temp9;
                    } else if (str_temp9.length() == 0) {
                        str_temp9 = "00";
                    }
                    if (str_temp10.length() == 1) {
                        str_temp10 = "0" + str_temp10;
                    } else if (str_temp10.length() == 0) {
                        str_temp10 = "00";
                    }
                    if (str_temp11.length() == 1) {
                        str_temp11 = "0" + str_temp11;
                    } else if (str_temp11.length() == 0) {
                        str_temp11 = "00";
                    }
                    if (str_temp12.length() == 1) {
                        str_temp12 = "0" + str_temp12;
                    } else if (str_temp12.length() == 0) {
                        str_temp12 = "00";
                    }
                    if (str_temp13.length() == 1) {
                        str_temp13 = "0" + str_temp13;
                    } else if (str_temp13.length() == 0) {
                        str_temp13 = "00";
                    }
                    if (str_temp14.length() == 1) {
                        str_temp14 = "0" + str_temp14;
                    } else if (str_temp14.length() == 0) {
                        str_temp14 = "00";
                    }
                    if (str_temp15.length() == 1) {
                        str_temp15 = "0" + str_temp15;
                    } else if (str_temp15.length() == 0) {
                        str_temp15 = "00";
                    }
                    if (str_temp16.length() == 1) {
                        str_temp16 = "0" + str_temp16;
                    } else if (str_temp16.length() == 0) {
                        str_temp16 = "00";
                    }
                    if (str_temp17.length() == 1) {
                        str_temp17 = "0" + str_temp17;
                    } else if (str_temp17.length() == 0) {
                        str_temp17 = "00";
                    }
                    if (str_temp18.length() == 1) {
                        str_temp18 = "0" + str_temp18;
                    } else if (str_temp18.length() == 0) {
                        str_temp18 = "00";
                    }
                    if (str_temp19.length() == 1) {
                        str_temp19 = "0" + str_temp19;
                    } else if (str_temp19.length() == 0) {
                        str_temp19 = "00";
                    }
                    if (str_temp20.length() == 1) {
                        str_temp20 = "0" + str_temp20;
                    } else if (str_temp20.length() == 0) {
                        str_temp20 = "00";
                    }
                    if (str_temp21.length() == 1) {
                        str_temp21 = "0" + str_temp21;
                    } else if (str_temp21.length() == 0) {
                        str_temp21 = "00";
                    }
                    if (str_temp22.length() == 1) {
                        str_temp22 = "0" + str_temp22;
                    } else if (str_temp22.length() == 0) {
                        str_temp22 = "00";
                    }
                    if (str_temp23.length() == 1) {
                        str_temp23 = "0" + str_temp23;
                    } else if (str_temp23.length() == 0) {
                        str_temp23 = "00";
                    }
                    if (str_temp24.length() == 1) {
                        str_temp24 = "0" + str_temp24;
                    } else if (str_temp24.length() == 0) {
                        str_temp24 = "00";
                    }
                    if (str_temp25.length() == 1) {
                        str_temp25 = "0" + str_temp25;
                    } else if (str_temp25.length() == 0) {
                        str_temp25 = "00";
                    }
                    if (str_temp26.length() == 1) {
                        str_temp26 = "0" + str_temp26;
                    } else if (str_temp26.length() == 0) {
                        str_temp26 = "00";
                    }
                    if (str_temp27.length() == 1) {
                        str_temp27 = "0" + str_temp27;
                    } else if (str_temp27.length() == 0) {
                        str_temp27 = "00";
                    }
                    // After the header, the data bytes follow in register order: V, I, LVP, OVP,
                    // OCP, OPP, hours, minutes, capacity (two registers), energy (two registers),
                    // OTP and the init flag. That is 14 registers and 28 bytes, the same layout
                    // the group decoder reads at bytes 3-30.
                    String select_temp = Integer.toHexString(ArrarSelect * 16 + 0x50 & 0xFF);
                    Log.e(TAG, "select_temp:" + select_temp);
                    // 功能码10 写多个寄存器：起始地址 寄存器数0E 字节数1C 后接数据
                    str_temp = Address_slave + "10" + "00"
                            + select_temp
                            + "00"
                            + "0E"
                            + "1C"
                            + str_temp1
                            + str_temp
                            + str_temp2
                            + str_temp3
                            + str_temp4
                            + str_temp5
                            + str_temp6
                            + str_temp7
                            + str_temp8
                            + str_temp9
                            + str_temp10
                            + str_temp11
                            + str_temp12
                            + str_temp13
                            + str_temp14
                            + str_temp15
                            + str_temp16
                            + str_temp17
                            + str_temp18
                            + str_temp19
                            + str_temp20
                            + str_temp21
                            + str_temp22
                            + str_temp23
                            + str_temp24
                            + str_temp25
                            + str_temp26
                            + str_temp27;
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    // After the write, mode 5 reads the group back. The write button has set
                    // arrayWriteStatus, so that read refills the dialog's editable fields with the
                    // values the device stored.
                    Commend_mode = 5;
                    break;
                case 7:
                    // Writes register 0x0F, the register that status frames return at bytes 33-34
                    // as keyLockValue.
                    if (mImageLock_flag) {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "0F", "00", "01");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    } else {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "0F", "00", "00");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    }
                    Commend_mode = 0;//归零读数
                    break;
                case 8:
                    // Writes register 0x1C, returned at bytes 59-60 as buzzerStateValue.
                    if (mBuzzerStateFlag) {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "1C", "00", "01");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    } else {
                        str_temp = modbusWrite(Address_slave, "06", "00",
                                "1C", "00", "00");
                        writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    }
                    Commend_mode = 0;//归零读数
                    break;
                case 9:
                    str_temp = Integer.toHexString(mDeviceAddressValue / 256 & 0xFF);
                    str_temp1 = Integer.toHexString(mDeviceAddressValue % 256 & 0xFF);
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "18", str_temp, str_temp1);
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));

                    mDevice_address.clearFocus();
                    Commend_mode = 0;
                    break;
                case 10:
                    // Maps the picker index to minutes in hex: 0 to 1, 1 to 5, 2 to 10 (0A), 3 to
                    // 30 (1E) and 4 to 60 (3C). The value is written to register 0x15, which
                    // status frames return at bytes 45-46.
                    switch (ShutdownTimeWrite) {
                        case 0:
                            str_temp = "01";
                            break;
                        case 1:
                            str_temp = "05";
                            break;
                        case 2:
                            str_temp = "0A";
                            break;
                        case 3:
                            str_temp = "1E";
                            break;
                        case 4:
                            str_temp = "3C";
                            break;
                        default:
                            break;
                    }
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "15", "00", str_temp);
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;

                    break;
                case 11:
                    // Reads the group the device reports as active, at the same 0x50 + 16 × index
                    // address that mode 5 uses.
                    str_temp = Integer.toHexString(ArrarSelectRead * 16 + 0x50 & 0xFF);
                    str_temp = modbusWrite(Address_slave, "03", "00",
                            str_temp, "00", "0E");
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;//归零读数
                    break;
                case 12://复位
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "20", "00", "01");
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;//归零读数
                    break;
                case 13://重启
                    str_temp = modbusWrite(Address_slave, "06", "00",
                            "2F", "00", "01");
                    writeChar(bleDevice, CRC16.getSendBuf(str_temp));
                    Commend_mode = 0;//归零读数
                    break;

                default:
                    // Any other mode value falls back to polling.
                    Commend_mode = 0;
                    break;
            }

            // Zooms the chart 1.5× along X, anchored at 0,0, on ticks when exactly 15 samples have
            // been recorded.
            if (countDataRecord == 15) mLineChart.zoom(1.5f, 1f, 0, 0);//数据次数
        }

    };

    /**
     * Builds upper-case hex with a trailing space after each byte: {0x01, 0xAB} gives "01 AB ".
     */
    public String bytes2String(byte[] b) {//把字节数组转换成字符串
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += String.format("%02X", b[i]);
            result += " ";
        }
        return result;
    }

    /**
     * Concatenates six hex fields, in order, into a 12-digit string (6 bytes): slave, function,
     * register high, register low, then the value (function 06) or register count (function 03),
     * high byte first. It does no padding or checking, so each argument must already be two hex
     * digits.
     */
    public String modbusWrite(String addressCode, String functionC,
                              String registCode, String userCode, String numberH, String numberL) {
        StringBuilder output = new StringBuilder();
        output.append(addressCode);
        output.append(functionC);
        output.append(registCode);
        output.append(userCode);
        output.append(numberH);
        output.append(numberL);
        return (output.toString()); // 16进制
    }

    /**
     * A reply is accepted only if it has at least 5 bytes and its last two bytes match the two
     * bytes getCRCBuf returns for it: index 0 against the second-to-last byte and index 1 against
     * the last.
     */
    private boolean JudgeReceiveCrc(byte[] receiveData) {
        CRC16 crc16 = new CRC16();
        byte[] CRCData = crc16.getCRCBuf(receiveData);
        BleLog.e(TAG, "CRC校验数据: " + ((CRCData[0] & 0xFF) + ":" + (CRCData[1] & 0xFF)));
        if (receiveData.length >= 5) {
            if ((receiveData[receiveData.length - 1] == CRCData[1]) && (receiveData[receiveData.length - 2] == CRCData[0]))
                return true;
            else
                return false;
        } else
            return false;

    }

    /**
     * Posts through ThreadUtils.ui so that callers on any thread, such as the write-failure
     * callback, can show a toast.
     */
    void toast(String msg) {
        ThreadUtils.ui(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(msg);
            }
        });
    }

    /**
     * Connection lifecycle: state changes update the titles, service discovery starts the polling
     * loop, and onReady turns on the notifications whose handler decodes every reply.
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(BleDevice device) {
            Log.e(TAG, "onConnectionChanged: " + device.getConnectionState() + Thread.currentThread().getName());
            if (device.isConnected()) {
                setTitle(getString(R.string.connected));
                title_modle.setText(getString(R.string.connected));//本层测试
            } else if (device.isConnecting()) {
                setTitle("连接中..");
                title_modle.setText("连接中..");//本层测试

            } else if (device.isDisconnected()) {
                setTitle(R.string.disconnected);
                title_modle.setText(R.string.disconnected);//本层测试
            }
        }

        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            Utils.showToast("连接异常，异常状态码:" + errorCode);
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
            Log.e(TAG, "onConnectCancel: " + device.getBleName());

        }

        //发现服务后开始定时发送命令
        @Override
        public void onServicesDiscovered(BleDevice device, final BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it changes the adapter's list; the first
                    // command goes out 500 ms after discovery.
                    gattServices.addAll(gatt.getServices());
                    adapter.notifyDataSetChanged();
                    mhandler.postDelayed(runnable, 500);
                    Log.e(TAG, "开启定时发送命令");

                }
            });
        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);

            // Replies are seen only through this notification handler, which is registered once
            // the device is ready. The loop keeps sending whether or not replies are decoded.
            ble.enableNotify(device, true, new BleNotifyCallback<BleDevice>() {
                @Override
                public void onChanged(BleDevice device, final BluetoothGattCharacteristic characteristic) {
                    charactorUuid = characteristic.getUuid();
                    // The value is captured here before the post to the UI thread; the decoder
                    // uses this reference, while the debug text calls getValue again.
                    final byte[] receiveByte = characteristic.getValue();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayDate.setText(String.format("收到设备通知数据打样: %s", ByteUtils.bytes2HexStr(characteristic.getValue())));
                            // Null frames and frames under 3 bytes are dropped before any index is
                            // read; each branch below adds its own minimum length.
                            if (receiveByte == null || receiveByte.length < 3) return;
                            DataTemp1 = (receiveByte[0] & 0xFF);
                            DataTemp2 = (receiveByte[1] & 0xFF);

                            BleLog.e(TAG, "收到设备通知数据: " + ByteUtils.bytes2HexStr(characteristic.getValue()));
                            // Frames that fail the CRC check are ignored entirely, so no field or
                            // flag changes.
                            if (JudgeReceiveCrc(receiveByte)) {
                                // Dispatch by header: function 03 with byte count 0x3C is the
                                // status block (mode 0), function 06 is a write echo, and byte
                                // count 0x1C is a group block (modes 5 and 11). The status test
                                // comes first, so a status frame never reaches the group branch.
                                if (((receiveByte[1] & 0xFF) == 0x03) && ((receiveByte[2] & 0xFF) == 0x3C)) {
                                    action_runnableStart = true;
                                    // 63 bytes cover indexes 0-62, which includes the last field
                                    // read (bytes 61-62).
                                    if (receiveByte.length >= 63) {
                                        // Register n of the status block sits at bytes 3+2n (high)
                                        // and 4+2n (low): register 0x00 at 3-4, 0x0F at 33-34,
                                        // 0x12 at 39-40 and 0x1D at 61-62, matching the registers
                                        // the write modes target.
                                        voltageSetValue = ((receiveByte[3] & 0xFF) << 8) | (receiveByte[4] & 0xFF);//mlen=2:电压设置值(V)
                                        currentSetValue = ((receiveByte[5] & 0xFF) << 8) | (receiveByte[6] & 0xFF);//mlen=2:电流设置值
                                        inputVoltageValue = ((receiveByte[13] & 0xFF) << 8) | (receiveByte[14] & 0xFF);//mlen=2:输入电压值
                                        outputVoltageValue = ((receiveByte[7] & 0xFF) << 8) | (receiveByte[8] & 0xFF);//mlen=2:输出电压值
                                        outputCurrentValue = ((receiveByte[9] & 0xFF) << 8) | (receiveByte[10] & 0xFF);//mlen=2:输出电流值
                                        outputPowerValue = ((receiveByte[11] & 0xFF) << 8) | (receiveByte[12] & 0xFF);//mlen=2:功率值
                                        // 32-bit values arrive low word first: bytes 15-16 hold
                                        // the low 16 bits and bytes 17-18 the high 16 bits. Bytes
                                        // 00 01 then 00 02 give 0x00020001 = 131073, shown as
                                        // 131.073Ah.
                                        outputCapacity = ((receiveByte[17] & 0xFF) << 24) | ((receiveByte[18]) & 0xFF) << 16 | (((receiveByte[15] & 0xFF) << 8) | (receiveByte[16] & 0xFF));//mlen=4:容量值
                                        outputEnergy = ((receiveByte[21] & 0xFF) << 24) | (((receiveByte[22]) & 0xFF) << 16) | (((receiveByte[19] & 0xFF) << 8) | (receiveByte[20] & 0xFF));//mlen=4：能量值
                                        onTimeHValue = ((receiveByte[23] & 0xFF) << 8) | (receiveByte[24] & 0xFF);//mlen=2:上电时间值 时
                                        onTimeMValue = ((receiveByte[25] & 0xFF) << 8) | (receiveByte[26] & 0xFF);//mlen=2:上电时间值 分
                                        onTimeSValue = ((receiveByte[27] & 0xFF) << 8) | (receiveByte[28] & 0xFF);//mlen=2:上电时间值 秒
                                        systemTemper = ((receiveByte[29] & 0xFF) << 8) | (receiveByte[30] & 0xFF);//mlen=2:系统温度值
                                        testTemperValue = ((receiveByte[31] & 0xFF) << 8) | (receiveByte[32] & 0xFF);//mlen=2:测试温度值
                                        // Probe readings above 2000 are replaced by 0, so they
                                        // display as 0℃ after the division by 10 below.
                                        if (testTemperValue > 2000) testTemperValue = 0;
                                        keyLockValue =//键盘锁定状态
                                                ((receiveByte[33] & 0xFF) << 8) | receiveByte[34];
                                        protectStateValue = ((receiveByte[35] & 0xFF) << 8) | (receiveByte[36] & 0xFF);
                                        outputStateValue = ((receiveByte[37] & 0xFF) << 8) | (receiveByte[38] & 0xFF);//cc/cv显示 0：CV 1： CC
                                        onOffButtonValue = ((receiveByte[39] & 0xFF) << 8) | (receiveByte[40] & 0xFF);//mlen=2:开关机
                                        backlightValue = ((receiveByte[43] & 0xFF) << 8) | (receiveByte[44] & 0xFF);//mlen=2：背光设置值
                                        sleepValue = ((receiveByte[45] & 0xFF) << 8) | (receiveByte[46] & 0xFF);//mlen=2:关机设置值
                                        mProductModeValue = ((receiveByte[47] & 0xFF) << 8) | (receiveByte[48] & 0xFF);//mlen=2:机型
                                        // Only models 6522 and 10022 change the editor limits, to
                                        // 65.00 V or 125.00 V with 22.00 A for both. Other models
                                        // keep the previous limits, which start at 6500 and 2200.
                                        switch (mProductModeValue) {
                                            case 6522:

                                                outputMaxVoltageValue = 6500.0;
                                                outputMaxCurrentValue = 2200.0;
                                                break;
                                            case 10022:

                                                outputMaxVoltageValue = 12500.0;
                                                outputMaxCurrentValue = 2200.0;
                                                break;
                                        }

                                        // Only the low byte of register 0x18 is used, so the
                                        // displayed and framed address stays within 0-255.
                                        mDeviceAddressValue = (receiveByte[52] & 0xFF);//设备地址显示
                                        buzzerStateValue = ((receiveByte[59] & 0xFF) << 8) | (receiveByte[60] & 0xFF);//mlen=2：蜂鸣器开关按钮
                                        // This value drives mode 11's read address and the group
                                        // picker's preselection.
                                        ArrarSelectRead = ((receiveByte[61] & 0xFF) << 8) | (receiveByte[62] & 0xFF);

                                        // 保存数据
                                        if (Udata < 70000) {
                                            Udata_temp = outputVoltageValue;
                                            Idata_temp = outputCurrentValue;
                                            PowerTemp = outputPowerValue;
                                        }
                                        // Each status frame is one sample for the export, until
                                        // the 86400 slots are full.
                                        if (countDataRecord < Uarr.length) {
                                            Uarr[countDataRecord] = Udata_temp;
                                            Iarr[countDataRecord] = Idata_temp;
                                            Timearr[countDataRecord++] = new SimpleDateFormat("HH:mm:ss").format(new Date());
                                        }
                                        // Formats 0.01-unit values with two decimals and pads them
                                        // to five characters: 500 gives "5.00", which has length
                                        // 4, so it is shown as "05.00V"; 1234 gives "12.34V"
                                        // unchanged.
                                        if (String.format("%.2f", outputVoltageValue / 100.0).length() > 4) {
                                            mVoltageView.setText(String.format("%.2f", outputVoltageValue / 100.0) + "V");
                                        } else {
                                            mVoltageView.setText("0" + String.format("%.2f", outputVoltageValue / 100.0) + "V");
                                        }
                                        // Ring percentages: voltage is measured against the model
                                        // limit (3250 of 6500 gives 50), current is amps × 4.5
                                        // (1000 gives 45), and power is watts × 0.07 (5000 gives
                                        // 35).
                                        U_crp.setPercent((float) (outputVoltageValue * 100 / outputMaxVoltageValue));
                                        if (String.format("%.2f", outputCurrentValue / 100.0).length() > 4) {
                                            mCurrentView.setText(String.format("%.2f", outputCurrentValue / 100.0) + "A");
                                        } else {
                                            mCurrentView.setText("0" + String.format("%.2f", outputCurrentValue / 100.0) + "A");
                                        }
                                        I_crp.setPercent((float) (outputCurrentValue / 100.0 * 4.5));
                                        // Power is in 0.1 W: 50 gives "5.0", padded to "05.0W",
                                        // and 1234 gives "123.4W".
                                        if (String.format("%.1f", outputPowerValue / 10.0).length() > 3) {
                                            mPowerView.setText(String.format("%.1f", outputPowerValue / 10.0) + "W");
                                        } else {
                                            mPowerView.setText(String.format("0%.1f", outputPowerValue / 10.0) + "W");
                                        }
                                        P_crp.setPercent((float) (outputPowerValue / 10.0 * 0.07));
                                        if (mVoltageSetStatus) {
                                            if (String.format("%.2f", voltageSetValue / 100.0).length() > 4) {
                                                mVoltageSet.setText(String.format("%.2f", voltageSetValue / 100.0) + "V");
                                            } else {
                                                mVoltageSet.setText("0" + String.format("%.2f", voltageSetValue / 100.0) + "V");
                                            }
                                        }
                                        if (mCurrentSetStatus) {
                                            if (String.format("%.2f", currentSetValue / 100.0).length() > 4) {
                                                mCurrentSet.setText(String.format("%.2f", currentSetValue / 100.0) + "A");
                                            } else {
                                                mCurrentSet.setText("0" + String.format("%.2f", currentSetValue / 100.0) + "A");
                                            }
                                        }

                                        // A toggle that waits for its echo keeps its flag, so
                                        // mode 1 still sends the new state.
                                        if (!stateReadingFlag) {
                                            if (onOffButtonValue == 0) {
                                                mKeyButton_flag = false;
                                            } else {
                                                mKeyButton_flag = true;
                                            }
                                        }
                                        // Protection codes 0-10 each pick a status image; any
                                        // other code leaves the previous image in place.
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
                                        }


                                        // 0 shows CV and 1 shows CC; other values keep the last
                                        // image.
                                        if (outputStateValue == 0) {//CVCC状态显示
                                            mImageCCCV.setImageResource(R.drawable.wz_cv);
                                        } else if (outputStateValue == 1) {
                                            mImageCCCV.setImageResource(R.drawable.wz_cc);
                                        }

                                        mBacklightText.setText(backlightValue + "");
                                        mShutdownTimeText.setText(sleepValue + "");
                                        BackLightRead = backlightValue;
                                        // Reverse lookup of the reported shutdown minutes, used
                                        // for the picker's preselection: 10 gives index 2, and a
                                        // value not in the list gives -1.
                                        ShutdownTimeRead = Arrays.asList(1, 5, 10, 30, 60).indexOf(sleepValue);
                                        if (String.format("%.2f", inputVoltageValue / 100.0).length() > 4) {
                                            mInputVoltageText.setText(String.format("%.2f", inputVoltageValue / 100.0));
                                        } else {
                                            mInputVoltageText.setText("0" + String.format("%.2f", inputVoltageValue / 100.0));
                                        }
                                        // Temperatures arrive in tenths and are shown as whole
                                        // degrees by integer division: 253 shows 25℃.
                                        mTemperature.setText(systemTemper / 10 + "℃");//系统温度
                                        mProbeTemperature.setText(testTemperValue / 10 + "℃");
                                        // Capacity and energy arrive in thousandths: 12345 shows
                                        // 12.345Ah.
                                        mInputCapacity.setText(String.format("%.3f", outputCapacity / 1000.0) + "Ah");
                                        mInputEnergy.setText(String.format("%.3f", outputEnergy / 1000.0) + "Wh");
                                        // Skipped while a key, lock or buzzer write awaits its
                                        // echo, so the widgets keep the user's choice until a 06
                                        // reply clears stateReadingFlag.
                                        if (!stateReadingFlag) {
                                            if (!mKeyButton_flag) {
                                                mKeyButton.setBackgroundResource(R.drawable.wz_key_on);
                                            } else if (mKeyButton_flag) {
                                                mKeyButton.setBackgroundResource(R.drawable.wz_key_off);
                                            }
// 键盘锁定
                                            if (keyLockValue == 0) {
                                                mImageLock.setImageResource(R.drawable.wz_lock_on);
                                            } else if (keyLockValue == 1) {
                                                mImageLock.setImageResource(R.drawable.wz_lock_off);
                                            }
// 蜂鸣器模式
                                            if (buzzerStateValue == 0) {
                                                // Changing the switch here fires its checked
                                                // listener, which sets stateReadingFlag and queues
                                                // mode 8 with the value just reported.
                                                mBuzzerState.setChecked(false);
                                            } else {
                                                mBuzzerState.setChecked(true);
                                            }
                                        }

                                        // Power-on time comes from three registers, each padded to
                                        // two digits: 1, 5, 9 shows 01:05:09.
                                        mOn_Time.setText(String.format("%02d",onTimeHValue) + ":" +
                                                String.format("%02d",onTimeMValue ) + ":" +
                                                String.format("%02d",onTimeSValue));//开机时间
                                        // This label also names the export file, so
                                        // Btn_createExcel writes ZK6522.xls for model 6522.
                                        mProductMode.setText("ZK" + mProductModeValue);
// 设备地址
                                        if (mDeviceAddressSetStatus) {
                                            // The address is shown as three decimal digits (5 as
                                            // 005) and converted back to the two hex digits used
                                            // for framing, so later frames follow the
                                            // device-reported address unless the field has focus.
                                            mDevice_address.setText(String.format("%03d",mDeviceAddressValue));//读地址
                                            Address_slave = Integer.toHexString(mDeviceAddressValue % 256 & 0xFF);//将十进制的数转换十六进制的数 HEX
                                            if (Address_slave.length() == 1) {
                                                Address_slave = "0" + Address_slave;
                                            } else if (Address_slave.length() == 0) {
                                                Address_slave = "00";
                                            }
                                        }
                                        // 保护值
                                        //欠压
                                        if (String.format("%.2f", arrLVPSet / 100.0).length() > 4) {
                                            // Protection labels read arrLVPSet and the other group
                                            // fields, so they show the last decoded group frame
                                            // rather than anything from this status frame.
                                            mUnderVoltageProtection.setText(String.format("%.2f", arrLVPSet / 100.0) + "V");
                                        } else {
                                            mUnderVoltageProtection.setText("0" + String.format("%.2f", arrLVPSet / 100.0) + "V");
                                        }

                                        //过压
                                        if (String.format("%.2f", arrOVPSet / 100.0).length() > 4) {
                                            mOverVoltageProtection.setText(String.format("%.2f", arrOVPSet / 100.0) + "V");
                                        } else {
                                            mOverVoltageProtection.setText("0" + String.format("%.2f", arrOVPSet / 100.0) + "V");
                                        }

                                        //过流
                                        if (String.format("%.2f", arrOCPSet / 100.0).length() > 4) {
                                            mOverCurrentProtection.setText(String.format("%.2f", arrOCPSet / 100.0) + "A");
                                        } else {
                                            mOverCurrentProtection.setText("0" + String.format("%.2f", arrOCPSet / 100.0) + "A");
                                        }
                                        //过功率
                                        mMaxPower.setText(String.format("%.1fW", arrOPPSet / 10.0));
                                        //过时间
                                        mMaxTimer.setText(String.format("%02d", arrOHPSet_h)+ ":"+String.format("%02d", arrOHPSet_m));
                                        //过容量
                                        mMaxCapacity.setText(String.format("%.3fAh", arrOAHSet / 1000));
                                        //过能量
                                        if (arrOWHSet > 9999999) {
                                            // Energy limits are in 0.01 Wh. Above 9999999 the
                                            // label switches to KWh with one decimal, so 12345678
                                            // shows 123.5KWh, while 123456 shows 1234.56Wh.
                                            mMaxEnergy.setText(String.format("%.1fKWh", arrOWHSet / 100000.0));
                                        } else {
                                            mMaxEnergy.setText(String.format("%.2fWh", arrOWHSet / 100.0));
                                        }
                                        //过温
                                        mOverTemperatureProtection.setText(String.format("%.1f℃", arrOTPSet / 10.0));
                                    }

                                } else if (((receiveByte[1] & 0xFF) == 0x06)) {//写寄存器应答
                                    // Any function-06 reply counts as the echo of the pending
                                    // write and releases the widgets that stateReadingFlag was
                                    // holding.
                                    stateReadingFlag = false;
                                } else if (((receiveByte[2] & 0xFF) == 0x1C) && receiveByte.length >= 31) { //读组序号
                                    // Group block layout, 14 registers at bytes 3-30: V, I, LVP,
                                    // OVP, OCP, OPP, hours and minutes at 3-18; capacity at 19-22
                                    // and energy at 23-26, both low word first; OTP at 27-28; the
                                    // init flag at 29-30. A 31-byte frame reaches index 30.
                                    arryVset = ((receiveByte[3] & 0xFF) << 8) | (receiveByte[4] & 0xFF);
                                    arryIset = ((receiveByte[5] & 0xFF) << 8) | (receiveByte[6] & 0xFF);
                                    arrLVPSet = ((receiveByte[7] & 0xFF) << 8) | (receiveByte[8] & 0xFF);
                                    arrOVPSet = ((receiveByte[9] & 0xFF) << 8) | (receiveByte[10] & 0xFF);
                                    arrOCPSet = ((receiveByte[11] & 0xFF) << 8) | (receiveByte[12] & 0xFF);
                                    arrOPPSet = ((receiveByte[13] & 0xFF) << 8) | (receiveByte[14] & 0xFF);
                                    arrOHPSet_h = ((receiveByte[15] & 0xFF) << 8) | (receiveByte[16] & 0xFF);
                                    arrOHPSet_m = ((receiveByte[17] & 0xFF) << 8) | (receiveByte[18] & 0xFF);
                                    arrOAHSet = ((receiveByte[21] & 0xFF) << 24) | ((receiveByte[22]) & 0xFF) << 16 | (((receiveByte[19] & 0xFF) << 8) | (receiveByte[20] & 0xFF));
                                    arrOWHSet = ((receiveByte[25] & 0xFF) << 24) | ((receiveByte[26]) & 0xFF) << 16 | (((receiveByte[23] & 0xFF) << 8) | (receiveByte[24] & 0xFF));
                                    // 用BigInteger计算 避免最高字节溢出为负数
                                    BigInteger first = new BigInteger("16777216");//16777216
                                    // Recomputes energy as byte25 × 2^24 + byte26 × 2^16 + byte23
                                    // × 2^8 + byte24. With bytes 23-26 = 00 10 80 00 this gives
                                    // 2147483648 + 16 = 2147483664, where the int expression above
                                    // yields a negative number.
                                    BigInteger temp0_jichuInteger = new BigInteger(String.valueOf(receiveByte[25] & 0xFF));
                                    BigInteger temp1_jichuInteger = new BigInteger(String.valueOf(((receiveByte[26] & 0xFF) << 16)));
                                    BigInteger temp2_jichuInteger = new BigInteger(String.valueOf(((receiveByte[23] & 0xFF) << 8)));
                                    BigInteger temp3_jichuInteger = new BigInteger(String.valueOf(((receiveByte[24] & 0xFF))));
                                    BigInteger temp21_jichuInteger = first.multiply(temp0_jichuInteger);
                                    BigInteger temp22_jichuInteger = temp21_jichuInteger.add(temp1_jichuInteger);
                                    BigInteger temp23_jichuInteger = temp22_jichuInteger.add(temp2_jichuInteger);
                                    BigInteger temp444_jichuInteger = temp23_jichuInteger.add(temp3_jichuInteger);
                                    Log.e(TAG,"arrOWHSet  能量的最大值  结果" + temp444_jichuInteger);
                                    // Replaces the int-based value with the BigInteger result; the
                                    // long holds every value up to 4294967295.
                                    arrOWHSet = temp444_jichuInteger.longValue();
                                    arrOTPSet = ((receiveByte[27] & 0xFF) << 8) | (receiveByte[28] & 0xFF);
                                    arrINISet = ((receiveByte[29] & 0xFF) << 8) | (receiveByte[30] & 0xFF);
                                    // Dialog fields update only after a group has been picked; the
                                    // views they write to were bound in onArrayPicker.
                                    if (arrayReadStatus) {//读组参数时刷新显示
                                        if (viewcall == null) {
                                            viewcall = getLayoutInflater().inflate(R.layout.set_arry_view, null);
                                        }
                                        // 读取值
                                        if (String.format("%.2f", arryVset / 100.0).length() > 4) {
                                            arrSetVRead.setText(String.format("%.2f", arryVset / 100.0) + "V");
                                        } else {
                                            arrSetVRead.setText("0" + String.format("%.2f", arryVset / 100.0) + "V");
                                        }

                                        if (String.format("%.2f", arryIset / 100.0).length() > 4) {
                                            arrSetIRead.setText(String.format("%.2f", arryIset / 100.0) + "A");
                                        } else {
                                            arrSetIRead.setText("0" + String.format("%.2f", arryIset / 100.0) + "A");
                                        }

                                        if (String.format("%.2f", arrLVPSet / 100.0).length() > 4) {
                                            arrLvpRead.setText(String.format("%.2f", arrLVPSet / 100.0) + "V");
                                        } else {
                                            arrLvpRead.setText("0" + String.format("%.2f", arrLVPSet / 100.0) + "V");
                                        }

                                        if (String.format("%.2f", arrOVPSet / 100.0).length() > 4) {
                                            arrOvpRead.setText(String.format("%.2f", arrOVPSet / 100.0) + "V");
                                        } else {
                                            arrOvpRead.setText("0" + String.format("%.2f", arrOVPSet / 100.0) + "V");
                                        }


                                        if (String.format("%.2f", arrOCPSet / 100.0).length() > 4) {
                                            arrOcpRead.setText(String.format("%.2f", arrOCPSet / 100.0) + "A");
                                        } else {
                                            arrOcpRead.setText("0" + String.format("%.2f", arrOCPSet / 100.0) + "A");
                                        }
                                        arrOppRead.setText(String.format("%.1fW", arrOPPSet / 10.0));
                                        arrOhpRead.setText(String.format("%02d", arrOHPSet_h) + ":"  + String.format("%02d", arrOHPSet_m));
                                        arrOahRead.setText(String.format("%.3fAh", arrOAHSet / 1000));
                                        arrOwhRead.setText(String.format("%.2fWh", arrOWHSet / 100.0));
                                        arrOtpRead.setText(String.format("%.1f℃", arrOTPSet / 10.0));
                                        if (arrINISet == 0) {
                                            arrIniRead.setChecked(false);
                                        } else {
                                            arrIniRead.setChecked(true);
                                        }
                                        // Editable fields get values without units so the write
                                        // button can parse them directly. This runs once per
                                        // arrayWriteStatus cycle, then stops until focus loss or a
                                        // button sets the flag again.
                                        if (arrayWriteStatus) {
                                            if (String.format("%.2f", arryVset / 100.0).length() > 4) {
                                                arrSetVWrite.setText(String.format("%.2f", arryVset / 100.0));
                                            } else {
                                                arrSetVWrite.setText("0" + String.format("%.2f", arryVset / 100.0));
                                            }


                                            if (String.format("%.2f", arryIset / 100.0).length() > 4) {
                                                arrSetIWrite.setText(String.format("%.2f", arryIset / 100.0));
                                            } else {
                                                arrSetIWrite.setText("0" + String.format("%.2f", arryIset / 100.0));
                                            }

                                            if (String.format("%.2f", arrLVPSet / 100.0).length() > 4) {
                                                arrLvpWrite.setText(String.format("%.2f", arrLVPSet / 100.0));
                                            } else {
                                                arrLvpWrite.setText("0" + String.format("%.2f", arrLVPSet / 100.0));
                                            }

                                            if (String.format("%.2f", arrOVPSet / 100.0).length() > 4) {
                                                arrOvpWrite.setText(String.format("%.2f", arrOVPSet / 100.0));
                                            } else {
                                                arrOvpWrite.setText("0" + String.format("%.2f", arrOVPSet / 100.0));
                                            }


                                            if (String.format("%.2f", arrOCPSet / 100.0).length() > 4) {
                                                arrOcpWrite.setText(String.format("%.2f", arrOCPSet / 100.0));
                                            } else {
                                                arrOcpWrite.setText("0" + String.format("%.2f", arrOCPSet / 100.0));
                                            }

                                            arrOppWrite.setText(String.format("%.1f", arrOPPSet / 10.0));
                                            arrOhpWrite_h.setText(String.format("%02d", arrOHPSet_h));
                                            arrOhpWrite_m.setText(String.format("%02d", arrOHPSet_m));
                                            arrOahWrite.setText(String.format("%.3f", arrOAHSet / 1000));
                                            arrOwhWrite.setText(String.format("%.2f", arrOWHSet / 100.0));
                                            arrOtpWrite.setText(String.format("%.1f", arrOTPSet / 10.0));
                                            if (arrINISet == 0) {
                                                arrIniWrite.setChecked(false);
                                            } else {
                                                arrIniWrite.setChecked(true);
                                            }
                                            arrayWriteStatus = false;
                                        }
                                    }
                                }
                            }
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

    @Override
    public void onDestroy() {
        // Tears down the link as the back button does, then unregisters connectCallback and stops
        // the loop so no further ticks write to the device.
        super.onDestroy();
        if (bleDevice != null) {
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
        }
        ble.cancelCallback(connectCallback);
        mhandler.removeCallbacks(runnable);
    }


    //设置标题栏文字颜色
    @Override
    protected void initToolbar() {
        // Colors the toolbar title from the theme's status_font_color, falling back to black; it
        // runs only if mToolBar has not already been set.
        if (null == mToolBar) {
            mToolBar = (Toolbar) findViewById(R.id.toolbar_top_view);
            if (null != mToolBar) {
                TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.status_font_color});
                int color_style = typedArray.getInt(0, Color.BLACK);
                typedArray.recycle();
                mToolBar.setTitleTextColor(color_style);
                mToolBar.setAlpha(1.0f);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without calling super, so this activity handles no menu item itself.
        return false;
    }

    public void requestMtu() {

        // Requests an MTU of 500 on API 21 and above and shows the MTU that comes back in a toast;
        // on older versions it only shows a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.showToast("设备不支持MTU");
        } else {
            ble.setMTU(bleDevice.getBleAddress(), 500, new BleMtuCallback<BleDevice>() {
                @Override
                public void onMtuChanged(BleDevice device, int mtu, int status) {
                    super.onMtuChanged(device, mtu, status);
                    Utils.showToast("最大支持MTU：" + mtu);
                }

            });
        }
    }

    public void onSinglePicker(View view) {
        // Backlight choices are six entries labelled 0-5. The picked index, not the entry id
        // (1-6), becomes BackLightWrite, so label 3 sends 3 to register 0x14.
        List<GoodsCategory> data = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            data.add(new GoodsCategory(i, (i - 1) + ""));
        }
        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        // Preselects the raw backlight register value, which matches a list position only when the
        // device reports 0-5.
        picker.setSelectedIndex(BackLightRead);
        picker.setCanceledOnTouchOutside(true);
        picker.setCycleDisable(true);
        picker.setShadowColor(0xFF888888);
        picker.setBackgroundColor(Color.parseColor("#B3DBEF"));  //设置背景色
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#79A6BB"));
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);
        picker.setCycleDisable(true);                   //禁用是否循环
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {
                mselectFlag = true;
                // Queuing mode 2 replaces any pending command; the new level appears once a later
                // status frame returns it.
                BackLightWrite = index;//背光设置
                Commend_mode = 2;
            }
        });
        picker.show();
    }

    public void onDelayTimerPicker(View view) {
        // Five shutdown options. Mode 10 translates the picked index 0-4, not the ids 1-5, to
        // minutes.
        List<GoodsCategory> data = new ArrayList<>();
        data.add(new GoodsCategory(1, "1min"));
        data.add(new GoodsCategory(2, "5min"));
        data.add(new GoodsCategory(3, "10min"));
        data.add(new GoodsCategory(4, "30min"));
        data.add(new GoodsCategory(5, "60min"));
        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        // Preselects the index derived from the last reported minutes.
        picker.setSelectedIndex(ShutdownTimeRead);
        picker.setCanceledOnTouchOutside(true);
        picker.setCycleDisable(true);
        picker.setShadowColor(0xFF888888);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));  //设置背景色
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#DCDCDC"));
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);
        picker.setCycleDisable(true);                   //禁用是否循环
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {
                mselectFlag = true;
                ShutdownTimeWrite = index;//关机时间设置
                Commend_mode = 10;
            }
        });
        picker.show();
    }

    public void onArrayPicker(View view) {
        // Lists groups 0-10 with ids equal to their index. Picking one starts reading that group
        // (mode 5) and opens a dialog for reading, editing and writing it.
        List<GoodsCategory> data = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            data.add(new GoodsCategory(i, i + ""));
        }
        SinglePicker<GoodsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(1);
        picker.setCanceledOnTouchOutside(true);
        picker.setCycleDisable(true);
        picker.setShadowColor(0xFF888888);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));  //设置背景色
        picker.setPressedTextColor(Color.BLACK);
        picker.setTopBackgroundColor(Color.parseColor("#C0C0C0"));
        picker.setPressedTextColor(Color.BLACK);
        picker.setCancelTextColor(Color.BLACK);
        picker.setSubmitTextColor(Color.BLACK);
        // Replaces the preselection set above with the group the device reports as active.
        picker.setSelectedIndex(ArrarSelectRead);

        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<GoodsCategory>() {
            @Override
            public void onItemPicked(int index, GoodsCategory item) {

                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                // Set before queuing mode 5 so the next tick already reads the new group's block.
                ArrarSelect = item.getId();
                showToast("arrayselect:" + ArrarSelect);
                Commend_mode = 5;//读组序号
                arrayReadStatus = true;
                // Reuses the held layout if there is one, otherwise inflates a new one; the
                // lookups below rebind every field to it.
                if (viewcall == null) {
                    viewcall = getLayoutInflater().inflate(R.layout.set_arry_view, null);
                }
                // 写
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
                // Focus on the first five editable fields pauses the group-frame refill. Losing
                // focus re-arms it, so the next group frame copies the device values into all
                // editable fields again.
                arrSetVWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // 此处为得到焦点时的处理内容
                           arrayWriteStatus = false;
                        } else {
                            // 此处为失去焦点时的处理内容
                            arrayWriteStatus = true;
                        }
                    }
                });

                arrSetIWrite = (EditText) viewcall.findViewById(R.id.arr_CurrentWrite);
                arrSetIWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // 此处为得到焦点时的处理内容
                            arrayWriteStatus = false;
                        } else {
                            // 此处为失去焦点时的处理内容
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrLvpWrite = (EditText) viewcall.findViewById(R.id.arr_LVPWrite);
                arrLvpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // 此处为得到焦点时的处理内容
                            arrayWriteStatus = false;
                        } else {
                            // 此处为失去焦点时的处理内容
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrOvpWrite = (EditText) viewcall.findViewById(R.id.arr_OVPWrite);
                arrOvpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // 此处为得到焦点时的处理内容
                            arrayWriteStatus = false;
                        } else {
                            // 此处为失去焦点时的处理内容
                            arrayWriteStatus = true;
                        }
                    }
                });

                arrOcpWrite = (EditText) viewcall.findViewById(R.id.arr_OCPWrite);
                arrOcpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // 此处为得到焦点时的处理内容
                            arrayWriteStatus = false;
                        } else {
                            // 此处为失去焦点时的处理内容
                            arrayWriteStatus = true;
                        }
                    }
                });
                arrOppWrite = (EditText) viewcall.findViewById(R.id.arr_OPPWrite);
                arrOppWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });
                arrOhpWrite_h = (EditText) viewcall.findViewById(R.id.arr_OHPWrite_h);
                arrOhpWrite_h.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });

                arrOhpWrite_m = (EditText) viewcall.findViewById(R.id.arr_OHPWrite_m);
                arrOhpWrite_m.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });
                arrOahWrite = (EditText) viewcall.findViewById(R.id.arr_OAHWrite);
                arrOahWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });

                arrOwhWrite = (EditText) viewcall.findViewById(R.id.arr_OWHWrite);
                arrOwhWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });
                arrOtpWrite = (EditText) viewcall.findViewById(R.id.arr_OTPWrite);
                arrOtpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });
                arrIniWrite = (Switch) viewcall.findViewById(R.id.arr_INIWrite);
                arrIniWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean b) {
                    }
                });
                // 读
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
                ImageButton mCallexit = (ImageButton) viewcall.findViewById(R.id.alertExit);

                TextView mArrayIndex = (TextView) viewcall.findViewById(R.id.array_index);
                // Shows the chosen group as M plus its index, for example M3.
                mArrayIndex.setText("M" + ArrarSelect);
                Button mWritebutton = (Button) viewcall.findViewById(R.id.Write_Commend_Button);
                Button mCallbutton = (Button) viewcall.findViewById(R.id.CallOut_Commend_Button);


                // Each pick creates a new dialog from the shared builder. Touching outside does
                // not close it; the exit or call-out button, or a key such as back, does.
                final AlertDialog alertDialog = builder.create();
                alertDialog.setView(viewcall);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();


                // Parses every field before changing the mode; a single empty or non-numeric field
                // aborts the write with a toast and queues nothing.
                mWritebutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Scaling mirrors the display: "12.5" V gives 1250, "100" W gives
                            // 1000, "1.5" Ah gives 1500, "25" Wh gives 2500 and "45.5" degrees
                            // gives 455.
                            arryVsetWriteValue = (int) (Double.parseDouble(arrSetVWrite.getText().toString()) * 100);
                            arryIsetWriteValue = (int) (Double.parseDouble(arrSetIWrite.getText().toString()) * 100);
                            arrLVPSetWriteValue = (int) (Double.parseDouble(arrLvpWrite.getText().toString()) * 100);
                            arrOVPSetWriteValue = (int) (Double.parseDouble(arrOvpWrite.getText().toString()) * 100);
                            arrOCPSetWriteValue = (int) (Double.parseDouble(arrOcpWrite.getText().toString()) * 100);
                            arrOPPSetWriteValue = (int) (Double.parseDouble(arrOppWrite.getText().toString()) * 10);
                            arrOHPSet_hWriteValue = Integer.parseInt(arrOhpWrite_h.getText().toString());
                            arrOHPSet_mWriteValue = Integer.parseInt(arrOhpWrite_m.getText().toString());

                            arrOAHSetWriteValue = (int) (Double.parseDouble(arrOahWrite.getText().toString()) * 1000);
                            arrOWHSetWriteValue = (long) (Double.parseDouble(arrOwhWrite.getText().toString()) * 100);
                            arrOTPSetWriteValue = (int) (Double.parseDouble(arrOtpWrite.getText().toString()) * 10);
                        } catch (NumberFormatException e) {
                            // a field left empty, or text that is not a number
                            showToast(getString(R.string.massage_InputError));
                            return;
                        }
                        // The init switch maps to register value 1 when checked and 0 otherwise.
                        if (arrIniWrite.isChecked()) {
                            arrINISetWriteValue = 1;
                        } else {
                            arrINISetWriteValue = 0;
                        }

					        Log.e(TAG,"arryVsetWriteValue:"+arryVsetWriteValue+":"+arryIsetWriteValue+":"+arrOVPSetWriteValue+":"+arrOCPSetWriteValue);
					        // Only set voltage, set current, OVP and OCP are range-checked, with
					        // limits of 18000 (180.00 V) and 9999 (99.99 A); the other fields are
					        // sent as parsed.
					        if((arryVsetWriteValue > 18000)
					        		||(arryIsetWriteValue > 9999)
					        		||(arrOVPSetWriteValue > 18000)
					        		||(arrOCPSetWriteValue > 9999)
					        		){
					        	showToast(getString(R.string.massage_InputError)) ;

					        }else{
						        Log.e(TAG,"arryVsetWriteValue:"+arryVsetWriteValue);
						        // Mode 6 sends all 14 registers in one frame and then chains into
						        // mode 5 to read them back.
						        Commend_mode = 6 ;//写组序号
						        arrSetVWrite.clearFocus();//清除焦点
						        // Re-arming the refill makes the read-back overwrite the editable
						        // fields with the values the device stored.
						        arrayWriteStatus = true ;
					        }
                    }

                });
// 调出
                mCallbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Call-out closes the dialog and queues mode 3, which makes ArrarSelect
                        // the device's active group; arrayReadStatus stays set.
                        viewcall = null;
                        alertDialog.dismiss();
                        arrayWriteStatus = true;
                        Commend_mode = 3;
                    }

                });
// 退出
                mCallexit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Exit closes the dialog, stops the dialog refresh and returns to polling,
                        // which also ends mode 5's repeated group reads.
                        viewcall = null;
                        alertDialog.dismiss();
                        arrayWriteStatus = true;
                        arrayReadStatus = false;
                        Commend_mode = 0;
                    }

                });
                // Any key except search drops the layout and returns to polling. Returning false
                // lets the dialog also handle the key, so back closes it.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }else{
                            viewcall = null;
                            Commend_mode = 0;
                        }
                        return false;
                    }
                });


            }
        });
        picker.show();
    }


    private LineChart mLineChart;// 设置图表

    private ImageButton mBacklightButton;// 背光按钮
    private ImageButton mDelayButton;// 延时按钮
    private ImageButton mArrayButton;// 组序号按钮


    private void MPchartLine() {
        // Chart setup. The later setPinchZoom(false) overrides the earlier true, so X and Y scale
        // separately.
        mLineChart = (LineChart) findViewById(R.id.lineChart);
        mLineChart.animateX(1000);
        mLineChart.setScaleYEnabled(true);
        mLineChart.setScaleXEnabled(true);
        mLineChart.setPinchZoom(true);
        // 最大的标记显示  
        mLineChart.setMaxVisibleValueCount(60);
        // if disabled, scaling can be done on x- and y-axis separately  
        mLineChart.setPinchZoom(false);
        mLineChart.setDoubleTapToZoomEnabled(false);//取消双击缩放  
        mLineChart.invalidate();
        mLineChart.setDescription(null);
        XAxis xAxis = mLineChart.getXAxis();
        //设置X轴的位置  
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置图例文字颜色  
        mLineChart.getLegend().setTextColor(Color.WHITE);
        //设置粒度  
        xAxis.setGranularity(1f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setAvoidFirstLastClipping(false);
        //设置虚线样式  
        xAxis.enableGridDashedLine(5f, 5f, 0f);

        // Axis labels: X values as whole seconds ("3s"), the left axis as volts and the right axis
        // as amps, both with the pattern 00.00, so 5 shows as "05.00V".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0");
                return decimalFormat.format(value) + "s";
            }
        });
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setAxisMinValue(0f);
        // 设置标签数量  
        leftAxis.setLabelCount(6, true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);  //设置虚线  
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(Color.parseColor("#00A2E9"));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("00.00");
                return decimalFormat.format(value) + "V";
            }
        });

        YAxis axisRight = mLineChart.getAxisRight();
        axisRight.setTextColor(Color.YELLOW);
        axisRight.setAxisMinValue(0f);
        // 设置标签数量  
        axisRight.setLabelCount(6, true);
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("00.00");
                return decimalFormat.format(value) + "A";
            }
        });

        // Initial data: two flat six-point series, voltage at 0 and current at 1, give the chart
        // datasets to draw.
        ArrayList<Entry> uList = new ArrayList<>(6);
        for (int i = 0; i <= 5; i++)
            uList.add(new Entry(i, 0f));
        LineDataSet uDataSet = new LineDataSet(uList, getString(R.string.chartU));
        uDataSet.setColor(Color.parseColor("#00A2E9"));
        uDataSet.setValueTextColor(Color.RED);
        // 设置是否显示点  
        uDataSet.setDrawCircleHole(false);
        uDataSet.setDrawCircles(false);
        uDataSet.setDrawCircleHole(false);


        ArrayList<Entry> iList = new ArrayList<>(6);
        for (int i = 0; i <= 5; i++)
            iList.add(new Entry(i, 1f));
        LineDataSet iDataSet = new LineDataSet(iList, getString(R.string.chartI));
        iDataSet.setColor(Color.YELLOW);
        iDataSet.setDrawCircleHole(false);
        iDataSet.setDrawCircles(false);


        LineData data = new LineData();
        data.addDataSet(uDataSet);
        data.addDataSet(iDataSet);
        data.setDrawValues(false);
        mLineChart.setData(data);
    }

    /**
     * Writes the recorded samples to <files dir>/<model label>.xls through MyExcel, then offers
     * the file to any app that views ms-excel. A write failure only shows a toast; if a file from
     * an earlier export exists, it is still opened.
     */
    public void Btn_createExcel(View v){
        try{
            MyExcel myExcel = new MyExcel(getFilesDir().getAbsolutePath() + "/" + mProductMode.getText() + ".xls");
            myExcel.open();
            myExcel.WriteData(Uarr, Iarr, Timearr,   2);
            myExcel.close();
        }catch (Exception ex){
            Toast.makeText(DeviceTestActivity.this, getString(R.string.storage_permissions), Toast.LENGTH_SHORT).show();
        }
        File excel =  new File(getFilesDir().getAbsolutePath() + "/" + mProductMode.getText() + ".xls");
        if (excel.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? FileProvider.getUriForFile(this, "com.nordanix.link.mybledemo.fileprovider", excel):Uri.fromFile(excel);
            intent.setDataAndType(uri,"application/vnd.ms-excel");
            try {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory (Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The intent is wrapped in a chooser; if no app can open the file, the exception
                // is only printed.
                startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else
            Toast.makeText(getApplicationContext(),getString( R.string.Storage_error), Toast.LENGTH_SHORT).show();
    }
}
