/*
 * Shows the remembered Bluetooth devices that BluetoothHelper stores and marks each one that a
 * running BLE scan from the Ble library can currently see. When the view is created, it sets up
 * the views, a Bluetooth on/off callback and a location permission request. Once permission is
 * granted, checkBlueStatus and then checkGpsStatus start the first scan and a loop on the main
 * handler. Every 4 s that loop restarts a stopped scan and reloads the history. Each scan result
 * updates bleRssiDevices, then matches addresses against historyBluetoothDevice, the list the
 * adapter shows, setting each entry's state and device; onDestroyView stops the loop, the scan and
 * the status callback.
 */
package com.nordanix.link.mybledemo.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;
import cn.com.superLei.aoparms.annotation.Permission;
import cn.com.superLei.aoparms.aspect.PermissionAspect;

import com.nordanix.link.mybledemo.BleRssiDevice;
import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.Utils;
import com.nordanix.link.mybledemo.adapter.DeviceListAdapter;
import com.nordanix.link.mybledemo.adapter.RecyclerAdapter;
import com.nordanix.link.mybledemo.presenter.DeviceListFragmentPresenter;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.DeviceInfoActivity;
import com.nordanix.link.mybledemo.ui.DeviceZKXWActivity;
import com.nordanix.link.mybledemo.ui.FilterView;
import com.nordanix.link.mybledemo.ui.ScrollGridActivity;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.ui.device.HistoryDevice;
import com.nordanix.link.mybledemo.util.ActivityUtils;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 设备列表展示页面Fragment
 */
public class DeviceListFragment extends BaseFragment {

    /**
     * Request code given to the Permission annotation for the location request.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 2;
    /**
     * Request code passed to ActivityUtils.gotoActivity when the add-device screen is opened from
     * the empty view or the toolbar.
     */
    public static final int REQUEST_PERMISSION_WRITE = 3;
    /**
     * Matched in onActivityResult when the location settings screen returns.
     */
    public static final int REQUEST_GPS = 4;
    private static final String TAG = "DeviceListFragment";
    /**
     * Holds the instance handed out by newInstance; volatile so the double-checked null test sees
     * a fully built fragment.
     */
    private static volatile DeviceListFragment mDeviceListFragment;

    private View mContentView;
    private View mShortcutView;
    private View mAddDevView;
    private View mRlView;
    private TextView mNetWorkTip;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mDevListView;
    private DeviceListFragmentPresenter mDeviceListFragmentPresenter;
    private View mBackgroundView;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout llBlutoothAdapterTip;
    private TextView tvAdapterStates;
    private RecyclerView rlDeviceListContainer;
    /**
     * Devices seen since the last scan restart, one entry per address; rescan clears it, so every
     * device counts as new again.
     */
    private List<BleRssiDevice> bleRssiDevices;
    private DeviceListAdapter deviceListAdapter;

    private RecyclerView recyclerView;//声明 RecyclerView 的对象
    private FilterView filterView;//声明 FilterView 的对象
    /**
     * The same list object the adapter was built with; syncHistoryDevice clears and refills it in
     * place, so the adapter sees updates only while this field keeps that object.
     */
    private List<HistoryBluetoothDevice> historyBluetoothDevice;
    private GridLayoutManager layoutManager;//声明 GridLayoutManager 的对象

    private List<HistoryBluetoothDevice> list;//声明列表

    // 蓝牙相关
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    /**
     * Remove mode, toggled by long press; while it is true, taps on in-range entries only show a
     * hint.
     */
    private boolean removeDeviceFlag = false;


    Handler handler = new Handler();
    /**
     * The runnable reposts itself before doing its work, so it repeats every 4 s until
     * handler.removeCallbacks removes it; each tick restarts a stopped scan and reloads the
     * history.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 每4秒重新扫描一次
            handler.postDelayed(this, 4000);
            rescan();
            syncHistoryDevice();
        }
    };

    /**
     * Once created, the same fragment object is returned on every call until it is destroyed.
     */
    public static Fragment newInstance() {
        if (mDeviceListFragment == null) {
            synchronized (DeviceListFragment.class) {
                if (mDeviceListFragment == null) {
                    mDeviceListFragment = new DeviceListFragment();
                }
            }
        }
        return mDeviceListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_device_list,
                container, false);
        initToolbar(mContentView);
        initView();
        initMenu();
        // Registered before the permission request, so Bluetooth being switched on later also
        // leads to the GPS check and a scan.
        initBleStatus();
        BleLog.i(TAG, "requestPermission需要蓝牙相关权限");
        // The Permission aspect handles location access first; checkBlueStatus, and with it
        // scanning, runs when the aspect lets the call proceed.
        requestPermission1();

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings, GPS is checked again, so scanning starts once it is on.
        if (requestCode == REQUEST_GPS) {
            checkGpsStatus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rescan loop, the scan and the status callback all touch these views; onCreateView
        // starts them again for the next ones.
        handler.removeCallbacks(runnable);
        stopscan();
        ble.setBleStatusCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance builds a new fragment instead of keeping this one and its activity.
        mDeviceListFragment = null;
    }

    /**
     * Body of requestPermission1, run by RequestPermission1Closure when PermissionAspect proceeds.
     */
    static final void requestPermission1Body(DeviceListFragment fragment, JoinPoint joinPoint) {
        fragment.checkBlueStatus();
    }

    // 经权限切面处理，获得定位权限后执行 checkBlueStatus
    @Permission(value = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = REQUEST_PERMISSION_LOCATION, rationale = "需要蓝牙相关权限")
    public void requestPermission1() {
        try {
            // Builds the join point and a closure holding this fragment and that join point, then
            // hands both, with the Permission annotation, to PermissionAspect, which decides
            // whether the body runs.
            JoinPoint joinPoint = Factory.makeJP(requestPermission1JoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] state = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new RequestPermission1Closure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = requestPermission1Annotation;
            // The annotation is read by reflection on the first call and kept in a static field
            // for later calls.
            if (annotation == null) {
                annotation = DeviceListFragment.class.getDeclaredMethod("requestPermission1")
                        .getAnnotation(Permission.class);
                requestPermission1Annotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // Any Throwable from the aspect leaves as it is, checked or not.
            throw rethrow(throwable);
        }
    }

    private void initBleStatus() {
        ble.setBleStatusCallback(new BleStatusCallback() {
            @Override
            public void onBluetoothStatusChanged(boolean isOn) {
                BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:" + isOn);
                // Turning Bluetooth on goes through the GPS check before scanning, which starts the
                // rescan loop again. Turning it off shows the enable tip and stops the rescan loop
                // and a scan that is running.
                llBlutoothAdapterTip.setVisibility(isOn ? View.GONE : View.VISIBLE);
                if (isOn) {
                    checkGpsStatus();
                } else {
                    handler.removeCallbacks(runnable);
                    if (ble.isScanning()) {
                        ble.stopScan();
                    }
                }
            }
        });
    }

    /**
     * With Bluetooth off, only the enable tip shows and no scan starts; with it on, the GPS check
     * decides whether scanning starts.
     */
    private void checkBlueStatus() {
        if (!ble.isSupportBle(getActivity())) {
            Utils.showToast(R.string.ble_not_supported);
        }
        if (!ble.isBleEnable()) {
            llBlutoothAdapterTip.setVisibility(View.VISIBLE);
        } else {
            checkGpsStatus();
        }
    }

    private void checkGpsStatus() {
        // On Android 6.0 and later with location off, this asks the user to open location
        // settings; cancelling leaves scanning off until the next status change or check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cn.com.heaton.blelibrary.ble.utils.Utils.isGpsOpen(getActivity())) {
            new AlertDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("为了更精确的扫描到Bluetooth LE设备,请打开GPS定位")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_GPS);
                    }).setNegativeButton("取消", null).create().show();
        } else {
            // The first loop tick comes 4 s after the scan starts; each tick restarts the scan
            // only once it has stopped.
            handler.postDelayed(runnable, 4000);
            ble.startScan(blescanCallback);
        }
    }

    /**
     * 此方法用户完成页面内一些初始化工作，如果调用findViewById初始化控件，设置控件属性，等
     */
    protected void initView() {

        // 初始化父容器组件：列表视图，快捷操作，添加设备，网络状态，列表背景
        mSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe_container);
        mNetWorkTip = (TextView) mContentView.findViewById(R.id.network_tip);
        mDevListView = (ListView) mContentView.findViewById(R.id.lv_device_list);
        mShortcutView = (View) mContentView.findViewById(R.id.tv_shortcut);
        mRlView = (View) mContentView.findViewById(R.id.rl_list);
        mAddDevView = (View) mContentView.findViewById(R.id.tv_empty_func);
        mBackgroundView = (View) mContentView.findViewById(R.id.list_background_tip);
        // Pull to refresh runs one rescan and sync step at once and hides the spinner straight
        // away.
        swipeLayout = mContentView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
                rescan();
                syncHistoryDevice();
            }
        });


        llBlutoothAdapterTip = mContentView.findViewById(R.id.ll_adapter_tip);
        tvAdapterStates = mContentView.findViewById(R.id.tv_adapter_states);


        // 新增的蓝牙列表相关
        bleRssiDevices = new ArrayList<>();
        historyBluetoothDevice = new ArrayList<>();
        // The adapter is given historyBluetoothDevice itself, so syncHistoryDevice and the scan
        // callback change what it shows through that list.
        deviceListAdapter = new DeviceListAdapter(getContext(), historyBluetoothDevice);
        /*
         * 第1个参数为上下文
         * 第2个参数为每行显示列数
         * */
        rlDeviceListContainer = mContentView.findViewById(R.id.rl_device_list_container);
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        rlDeviceListContainer.setLayoutManager(layoutManager);
        // This manager replaces the grid manager set just before, so the items lay out in a single
        // vertical column.
        rlDeviceListContainer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //设置分隔线
        rlDeviceListContainer.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        //设置增加或删除条目的动画
        rlDeviceListContainer.getItemAnimator().setChangeDuration(300);
        rlDeviceListContainer.getItemAnimator().setMoveDuration(300);
        rlDeviceListContainer.setAdapter(deviceListAdapter);


        // Fills the list before any scan runs, so the remembered devices show at once.
        syncHistoryDevice();


        deviceListAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<HistoryBluetoothDevice>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, HistoryBluetoothDevice device, int position) {

                BleLog.e("点击", "： " + device.getmBleName() + position);

                // Only entries that the scan callback marked in range (state 1) open a screen; the
                // scan stops first, but the 4 s loop keeps running and can start it again.
                if (device.getmState() == 1) {

                    stopscan();
                    if (removeDeviceFlag) {
                        Utils.showToast(R.string.Long_press_to_cancel_the_operation);

                    } else {
                        // The screen is chosen by exact device name, and the chosen device goes
                        // along as the "device" extra; an in-range entry with any other name does
                        // nothing.
                        if (device.getmBleName().equals("Nordanix Power")) {
                            getActivity().startActivity(new Intent(getContext(), DeviceInfoActivity.class).putExtra("device", device.getmBleDevice()));
                        } else if (device.getmBleName().equals("NordanixXW")) {
                            getActivity().startActivity(new Intent(getContext(), DeviceZKXWActivity.class).putExtra("device", device.getmBleDevice()));
                        }
                    }
                } else {
                    Utils.showToast(R.string.disconnected);
                }


            }

        });

        deviceListAdapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener<HistoryBluetoothDevice>() {
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, HistoryBluetoothDevice data, int position) {
                //切换删除按钮的显示状态
                removeDeviceFlag = !removeDeviceFlag;
                // The adapter shows or hides its remove buttons to match the flag.
                deviceListAdapter.setDeviceRemoveButtonDisplay(removeDeviceFlag);
                return true;
            }
        });

        deviceListAdapter.setOnClickListener(new DeviceListAdapter.onClickListener() {
            @Override
            public void itemOnClick(int position, View view) {
                Log.e("DeviceListAdapter","获取到adapter的按键触发");
                // After the adapter's button press, the helper reloads its stored list, the list
                // is shown again, and remove mode ends.
                BluetoothHelper.getInstance().updateBtDeviceList();
                syncHistoryDevice();
                removeDeviceFlag = false;
                deviceListAdapter.setDeviceRemoveButtonDisplay(removeDeviceFlag);
            }
        });


        mAddDevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoActivity(getActivity(),
                        ScrollGridActivity.class, REQUEST_PERMISSION_WRITE, false);
            }
        });
        mShortcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Request code 1 is not handled in onActivityResult; once Bluetooth reports on, scanning
        // resumes through the status callback.
        tvAdapterStates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化请求打开蓝牙的Intent
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //拉取系统的打开蓝牙Activity进行打开操作,返回的Code为1
                startActivityForResult(enableBtIntent, 1);
            }
        });


    }

    /**
     * Copies the helper's history list, reverses the copy and puts it into the adapter's list,
     * showing either the list or the empty background.
     */
    public void syncHistoryDevice() {
        // The helper's list is loaded on first use, before it is read.
        if (!BluetoothHelper.isInit()) {
            BluetoothHelper.getInstance().updateBtDeviceList();
        }
        List<HistoryBluetoothDevice> btDeviceList = BluetoothHelper.getInstance().getHistoryBtDeviceList();
        if (btDeviceList != null) {
            Log.e("syncHistoryDevice", "连接的设备" + btDeviceList.size());
        }
        // With no list, the entries and views already shown stay as they are.
        if (btDeviceList == null) {
            return;
        }
        // Collections.reverse reorders a copy, so the helper's list keeps its order and every run
        // shows the same order.
        btDeviceList = new ArrayList<>(btDeviceList);
        Collections.reverse(btDeviceList);//将集合翻转一下
        // listText only decides which view shows; for a non-empty list, the reversed helper
        // entries themselves go to the adapter.
        List<HistoryDevice> listText = new ArrayList<>();
        for (HistoryBluetoothDevice device : btDeviceList) {
            listText.add(new HistoryDevice(device.getmBleName(), device.getmBleAddress()));
        }
        // Clearing before the size test means an empty result also empties the adapter.
        historyBluetoothDevice.clear();
        if (listText.size() > 0) {
            swipeLayout.setVisibility(View.VISIBLE);
            mBackgroundView.setVisibility(View.GONE);
            historyBluetoothDevice.addAll(btDeviceList);
        } else {
            swipeLayout.setVisibility(View.GONE);
            mBackgroundView.setVisibility(View.VISIBLE);
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * 此方法用于初始化菜单，如果有菜单的话可以重写此方法，并调用setMenu实现菜单跟界面的绑定
     */
    protected void initMenu() {
        // The plus item opens the same add-device screen as the empty view, with the same request
        // code.
        setMenu(R.menu.toolbar_add_device, new Toolbar.OnMenuItemClickListener() {//点击右上加号
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_add_device) {
                    ActivityUtils.gotoActivity(getActivity(),
                            ScrollGridActivity.class, REQUEST_PERMISSION_WRITE, false);
                }
                menuItem.getItemId();

                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
    }

    /**
     * Static join point part and cached annotation used by requestPermission1; preClinit fills the
     * join point when the class loads.
     */
    private static JoinPoint.StaticPart requestPermission1JoinPoint;
    private static Annotation requestPermission1Annotation;

    static {
        DeviceListFragment.preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("DeviceListFragment.java", DeviceListFragment.class);
        requestPermission1JoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestPermission1", "com.nordanix.link.mybledemo.fragment.DeviceListFragment", "", "", "", "void"), 150);
    }

    /**
     * Clearing bleRssiDevices makes the callback treat every device as new, so history states are
     * matched again as results arrive.
     */
    private void rescan() {
        if (ble == null) return;
        if (!ble.isScanning()) {
            bleRssiDevices.clear();
            ble.startScan(blescanCallback);
        }
    }

    private BleScanCallback<BleRssiDevice> blescanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onLeScan(final BleRssiDevice device, final int rssi, final byte[] scanRecord) {
            // Runs under the Ble library's lock, so result handling does not overlap other work
            // holding that lock.
            synchronized (ble.getLocker()) {
                // A known address only has its RSSI refreshed, at most once a second. With the
                // last update at 5000 ms, a new value at 5800 ms is dropped and one at 6100 ms is
                // stored.
                for (int i = 0; i < bleRssiDevices.size(); i++) {
                    BleRssiDevice rssiDevice = bleRssiDevices.get(i);
                    if (TextUtils.equals(rssiDevice.getBleAddress(), device.getBleAddress())) {
                        if (rssiDevice.getRssi() != rssi && System.currentTimeMillis() - rssiDevice.getRssiUpdateTime() > 1000) {
                            rssiDevice.setRssiUpdateTime(System.currentTimeMillis());
                            rssiDevice.setRssi(rssi);
                        }
                        // Known devices return here, so the history match below runs only when a
                        // new address appears.
                        return;
                    }
                }

                // The raw scan record is parsed only on Android 5.0 and later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                }
                device.setRssi(rssi);
                bleRssiDevices.add(device);
                if (bleRssiDevices != null) {
                    // For each history entry, the inner loop walks the named devices in order:
                    // each mismatch sets state 0, and a match sets state 1, stores that device and
                    // stops. An entry with no match ends at 0; if no seen device has a name, its
                    // state is left unchanged.
                    for (int i = 0; i < historyBluetoothDevice.size(); i++ ) {
                        for (int j = 0; j < bleRssiDevices.size(); j++) {
                            if( bleRssiDevices.get(j).getBleName() == null){continue;}
                            if (historyBluetoothDevice.get(i).getmBleAddress().equals(bleRssiDevices.get(j).getBleAddress())
                            ) {
                                BleLog.e("同步的蓝牙设备", j + "i： " + historyBluetoothDevice.get(i).getmBleName() + bleRssiDevices.get(j).getBleAddress() );
                                historyBluetoothDevice.get(i).setState(1);
                                historyBluetoothDevice.get(i).setbleDevice(bleRssiDevices.get(j));
                                break;
                            }else {
                                historyBluetoothDevice.get(i).setState(0);
                            }

                        }
                    }
                }
                // 每次有新设备搜索到的时候都检查列表是否有重合的设备并更新视图
                deviceListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Stops only a scan that is running; used before opening a detail screen and in onDestroyView.
     */
    private void stopscan() {
        if (ble.isScanning()) {
            ble.stopScan();
        }
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the Throwable is thrown unchanged and unwrapped;
        // the RuntimeException return type lets callers write throw rethrow(...), so they need
        // nothing after it.
        throw (T) thrown;
    }
}
