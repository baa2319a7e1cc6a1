/*
 * Keeps a history of Bluetooth LE devices as a Gson-serialised list in shared preferences under
 * the key history_ble_device, with an in-memory copy in mHistoryBtDeviceList, and passes connect
 * and disconnect requests to the Ble library. A static context must be set through init before
 * getInstance first builds the single instance, whose constructor loads the cached list from
 * preferences. Saving goes through syncHistoryBluetoothDeviceRecord, which puts new devices ahead
 * of the stored ones, or through the public saveHistoryListRecord, which moves a repeat to the end
 * and drops the oldest once 10 are held. Both paths end in the private overload that writes JSON.
 * Delete and rename edit preferences directly, and updateBtDeviceList reloads the cache
 * afterwards.
 */
package com.nordanix.link.mybledemo.tool.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordanix.link.mybledemo.tool.bean.HistoryBtDeviceList;
import com.nordanix.link.mybledemo.ui.bean.HistoryBluetoothDevice;
import com.nordanix.link.mybledemo.util.CommonUtil;
import com.nordanix.link.mybledemo.util.PreferencesHelper;
import com.nordanix.link.mybledemo.widget.circleprogress.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothHelper {
    private final static String TAG = BluetoothHelper.class.getSimpleName();
    /*
     * 单例模式
     * Application Context 上下文
     * */
    private static volatile BluetoothHelper instance = null;
    /**
     * Static, so every method reads preferences through the context last set by init or by the
     * constructor, and getInstance passes it to the constructor.
     */
    private static Context mContext;

    /**
     * Cached copy of the stored list; it is null when preferences hold nothing or JSON that Gson
     * cannot parse, and delete and rename leave it stale.
     */
    private volatile HistoryBtDeviceList mHistoryBtDeviceList;

    private Ble<BleDevice> ble;
    private BleDevice bleDevice;
    CircleProgressView mCircleView;
    private int mTime;
    private boolean mStop;

    /**
     * Runs once from getInstance; the list loaded here is the cache that getHistoryBtDeviceList
     * and findHistoryBluetoothDevice read.
     */
    private BluetoothHelper(Context context){
        mContext = CommonUtil.checkNotNull(context);
        String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
        mHistoryBtDeviceList = getHistoryBleDeviceList(json);
    }

    //创建一个更新蓝牙设备列表的方法
    public void updateBtDeviceList() {
        String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
        BleLog.e("蓝牙帮助类","获取preferenses数据： " + json);
        mHistoryBtDeviceList = getHistoryBleDeviceList(json);
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads from each
     * building an instance, and the volatile field lets other threads see the finished object.
     * init must have set mContext first, since the constructor hands it to
     * CommonUtil.checkNotNull.
     */
    public static BluetoothHelper getInstance() {
        if (instance == null) {
            synchronized (BluetoothHelper.class) {
                if (instance == null) {
                    instance = new BluetoothHelper(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the context; calling it after the instance exists still changes the context
     * every method reads preferences through.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Reports whether a context is set, not whether the instance has been built.
     */
    public static boolean isInit() {
        return mContext != null;
    }

    public List<HistoryBluetoothDevice> getHistoryBtDeviceList() {
        // Null when no list was loaded from preferences or saved yet.
        if (mHistoryBtDeviceList != null) {
            return mHistoryBtDeviceList.getList();
        }
        return null;
    }

    public void connectToDevice(BleDevice device , BleConnectCallback<BleDevice> bleConnectCallback) {
        // ble is fetched before the null check, so even a call with a null device assigns the
        // field that disconnectToDevice uses.
        ble = Ble.getInstance();
        if (device == null) {
            return;
        }
        ble.connect(device, bleConnectCallback);
    }

    /**
     * ble is assigned only in connectToDevice, so that method must have run before this one.
     * Nothing happens unless the device is connected or still connecting.
     */
    public void disconnectToDevice(BleDevice device, BleConnectCallback<BleDevice> bleConnectCallback){
        if (device == null) {
            return;
        }
        if(device.isConnected() || device.isConnecting()){
            ble.disconnect(device, bleConnectCallback);
        }
    }

    //更新本地蓝牙设备列表
    public boolean updateHistoryBtDeviceInfo(BleDevice device) {
        // The device is wrapped as a one-element list and merged by
        // syncHistoryBluetoothDeviceRecord, so it lands first in the stored history. The return
        // value is false in every case.
        HistoryBluetoothDevice bluetoothDevice = new HistoryBluetoothDevice(device);
        BleLog.i("添加蓝牙设备","updateHistoryBtDeviceInfo:“" + bluetoothDevice.getmBleName());
        List<HistoryBluetoothDevice> list = new ArrayList<>();
        list.add(bluetoothDevice);
        //输出设备列表
        for (HistoryBluetoothDevice device1 : list) {
            BleLog.e("蓝牙帮助类","保存蓝牙设备： " + device1.getmBleName());
        }
        syncHistoryBluetoothDeviceRecord(list);
        return false;
    }

    public HistoryBluetoothDevice findHistoryBluetoothDevice(BluetoothDevice btDevice) {
        if (btDevice == null) {
            return null;
        }
        String macAddress = btDevice.getAddress();
        return findHistoryBluetoothDevice(macAddress);
    }

    //找到对应的蓝牙设备
    public HistoryBluetoothDevice findHistoryBluetoothDevice(String macAddress) {
        BleLog.e("蓝牙帮助类","遍历器findHistoryBluetoothDevice： " + macAddress);
            if (macAddress == null) return null;
            List<HistoryBluetoothDevice> history = getHistoryBtDeviceList();
            if (history == null) return null;
            // Iterating over a copy means a change to the cached list during the loop does not
            // disturb it.
            List<HistoryBluetoothDevice> list = new ArrayList<>(history);
            BleLog.e("","遍历器： " + list.iterator());
            for (HistoryBluetoothDevice device : list) {
                if (device != null) {
                    // The first entry that isMatchDevice accepts is returned, including one linked
                    // to macAddress only through a stored address mapping.
                    if (isMatchDevice(device.getmBleAddress(), macAddress)) {
                        return device;
                    }
                }
            }
        return null;
    }


    //将传入的设备与已保存的设备列表合并后保存
    public void syncHistoryBluetoothDeviceRecord(List<HistoryBluetoothDevice> list) {


        // The incoming devices come first and the stored ones are appended after them, leaving
        // out a stored entry whose address comes in again, so saving a device again keeps one
        // entry. The result is built from preferences, not from the current in-memory list.
        if (list != null) {
            if (mHistoryBtDeviceList == null) {
                mHistoryBtDeviceList = new HistoryBtDeviceList();
            }
            HistoryBtDeviceList deviceList = null;
            String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
            deviceList = getHistoryBleDeviceList(json);
            // Example: incoming [A] and stored [B, A] give [A, B]. Incoming entries are not
            // checked against each other, and no size cap applies here.
            mHistoryBtDeviceList.setList(new ArrayList<HistoryBluetoothDevice>(list));
            if (deviceList != null) {
                for (HistoryBluetoothDevice stored : deviceList.getList()) {
                    // isContains returns -1 for a stored address that fails checkBluetoothAddress,
                    // so such an entry is always kept.
                    if (isContains(list, stored.getmBleAddress()) == -1) {
                        mHistoryBtDeviceList.getList().add(stored);
                    }
                }
            }
            //输出设备列表
            for (HistoryBluetoothDevice device : list) {
                BleLog.e("蓝牙帮助类","保存蓝牙设备2： " + device.getmBleAddress());
            }
            // The argument is a HistoryBtDeviceList, so this resolves to the private writer, not
            // the public overload.
            saveHistoryListRecord(mHistoryBtDeviceList);

        }
    }

    //保存设备信息的方法，最多保留10个设备
    public void saveHistoryListRecord(HistoryBluetoothDevice device) {
        // A null device is ignored and nothing is written.
        if (device != null) {
            if (mHistoryBtDeviceList == null) {
                mHistoryBtDeviceList = new HistoryBtDeviceList();
                List<HistoryBluetoothDevice> list = new ArrayList<HistoryBluetoothDevice>();
                list.add(device);
                mHistoryBtDeviceList.setList(list);
            } else {
                List<HistoryBluetoothDevice> list = mHistoryBtDeviceList.getList();
                if (list == null) {
                    // This new list reaches the cache through the setList call after the branch.
                    list = new ArrayList<HistoryBluetoothDevice>();
                    list.add(device);
                } else {
                    // An address already in the list is moved to the end. A new address is
                    // appended, and the first (oldest) entry is dropped first when the list
                    // already holds 10 or more.
                    int index = isContains(list, device.getmBleAddress());
                    if (index == -1) {
                        int size = list.size();
                        // Example: with 10 entries d0..d9, a new d10 drops d0 and gives d1..d10; a
                        // repeat of d3 gives d0..d2, d4..d9, d3.
                        if (size >= 10) {
                            list.remove(0);
                        }
                    } else {
                        list.remove(index);
                    }
                    list.add(device);
                }
                mHistoryBtDeviceList.setList(new ArrayList<HistoryBluetoothDevice>(list));
            }
            // Resolves to the private overload taking HistoryBtDeviceList, which serialises the
            // whole cached list.
            saveHistoryListRecord(mHistoryBtDeviceList);
        }
    }


    //将设备信息转换为json格式，并保存到preferenses
    private void saveHistoryListRecord(HistoryBtDeviceList deviceList) {
        if (deviceList != null) {
            HistoryBtDeviceList historyDeviceList = new HistoryBtDeviceList();
            HistoryBtDeviceList list = null;
            String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
            list = getHistoryBleDeviceList(json);
            historyDeviceList.setList(new ArrayList<HistoryBluetoothDevice>(deviceList.getList()));
            // The list must hold at least one entry, since its first element is read for this log
            // line.
            BleLog.e("蓝牙帮助类","保存蓝牙设备3： " + historyDeviceList.getList().get(0).getmBleName());
            json = convertHistoryBleDeviceListToJson(historyDeviceList);
            BleLog.e("蓝牙帮助类","保存蓝牙设备4： " + json);
            // convertHistoryBleDeviceListToJson returns null only for a null list, so the write is
            // skipped only when no JSON comes out.
            if (!TextUtils.isEmpty(json)){
                PreferencesHelper.putStringValue(mContext, "history_ble_device", json);
                BleLog.e("蓝牙帮助类","保存到preferenses： " + json);

            }
        }
    }

   //删除已处理列表中的设备记录
    public void deleteHistoryListRecord(HistoryBluetoothDevice deviceInfo) {
        // Only preferences are rewritten here; mHistoryBtDeviceList stays unchanged until
        // updateBtDeviceList reloads it. deviceInfo and every stored address must be non-null
        // because equals is called on them.
        HistoryBtDeviceList list = null;
        //删除已保存的设备信息
        String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
        list = getHistoryBleDeviceList(json);
        if (list != null) {
            for (int i = 0; i < list.getList().size(); i++) {
                Log.e("DeviceListAdapter", "读取保存的设备列表："+list.getList().get(i).getmBleAddress() + "删除的蓝牙设备信息:" + deviceInfo.getmBleName());
                if (list.getList().get(i).getmBleAddress().equals(deviceInfo.getmBleAddress())) {
                    // i steps back so the entry that moves into this place is checked too.
                    list.getList().remove(i--);
                }
                // The JSON is written on every pass of the loop, so a stored list with no entries
                // is not rewritten.
                json = convertHistoryBleDeviceListToJson(list);
                PreferencesHelper.putStringValue(mContext, "history_ble_device", json);
                BleLog.e("蓝牙帮助类", "更新设备列表到保存文件： " + json);

            }
        }
        // Logs the entries left, or the cleared message when none remain or nothing was stored.
        if (list != null && list.getList().size() > 0) {
            for (int i = 0; i < list.getList().size(); i++) {
                Log.e("DeviceListAdapter", "再次读取读取保存的设备列表："+list.getList().get(i).getmBleAddress() );
            }
        }else {
            Log.e("DeviceListAdapter", "蓝牙列表已经清零");
        }
    }

    //修改名称
    public void UpdateNameHistoryListRecord(HistoryBluetoothDevice deviceInfo) {
        // Same preconditions as deleteHistoryListRecord. Only the alias of the entry whose address
        // matches is changed, and the cached list is not refreshed.
        HistoryBtDeviceList list = null;
        String json = PreferencesHelper.getSharedPreferences(mContext).getString("history_ble_device", "");
        list = getHistoryBleDeviceList(json);
//        更新改变的设备信息
       if(list!=null){
           for (int i = 0; i < list.getList().size(); i++) {
               Log.e("DeviceListAdapter", "读取保存的设备列表："+list.getList().get(i).getmBleAddress() + "删除的蓝牙设备信息:" + deviceInfo.getmBleName());

               if (list.getList().get(i).getmBleAddress().equals(deviceInfo.getmBleAddress())) {
                   // Every matching entry gets the alias, not just the first.
                   list.getList().get(i).setBleAlias(deviceInfo.getmBleAlias());
               }
               // As in deleteHistoryListRecord, the whole list is written back on each pass.
               json = convertHistoryBleDeviceListToJson(list);
               PreferencesHelper.putStringValue(mContext, "history_ble_device", json);
               BleLog.e("蓝牙帮助类", "更新设备列表到保存文件： " + json);
           }
       }
        if (list != null && list.getList().size() > 0) {
            for (int i = 0; i < list.getList().size(); i++) {
                Log.e("DeviceListAdapter", "再次读取读取保存的设备列表："+list.getList().get(i).getmBleAddress() );
            }
        }else {
            Log.e("DeviceListAdapter", "蓝牙列表已经清零");
        }
    }

    /**
     * Null or empty input, and JSON that Gson cannot parse, both give null; callers treat null as
     * no history.
     */
    private static  HistoryBtDeviceList getHistoryBleDeviceList(String json) {
        // 使用GSON,将json装换为对象
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json, HistoryBtDeviceList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns null only when deviceList is null.
     */
    private static String convertHistoryBleDeviceListToJson(HistoryBtDeviceList deviceList) {
        Gson gson = new Gson();
        String json = null;
        if (deviceList != null) {
            json = gson.toJson(deviceList);
        }
        return json;
    }

    /**
     * Returns the index of the first entry isMatchDevice accepts. A null or empty list, or an
     * address that BluetoothAdapter.checkBluetoothAddress rejects (it requires uppercase hex in
     * XX:XX:XX:XX:XX:XX form), gives -1.
     */
    public int isContains(List<HistoryBluetoothDevice> list, String address) {
        int index = -1;
        if (list != null && list.size() > 0) {
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                for (int i = 0; i < list.size(); i++) {
                    HistoryBluetoothDevice device = list.get(i);
                    if (device != null) {
                        if (isMatchDevice(address, device.getmBleAddress())) {
                            return i;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Both addresses must pass checkBluetoothAddress. Unequal ones still match when preferences
     * link them: the value stored under one address equals the other, or the values stored under
     * both are equal. Example: if the entry keyed A holds B, isMatchDevice(A, B) is true.
     */
    public boolean isMatchDevice(String sourceAddress, String targetAddress) {
        boolean isMatch = false;
        if (BluetoothAdapter.checkBluetoothAddress(sourceAddress)
                && BluetoothAdapter.checkBluetoothAddress(targetAddress)) {
            if (sourceAddress.equals(targetAddress)) {
                isMatch = true;
            } else {
                String target = getDeviceAddr(sourceAddress);
                String source = getDeviceAddr(targetAddress);
                // Each looked-up value takes part in a comparison only if it passes
                // checkBluetoothAddress itself.
                if ((BluetoothAdapter.checkBluetoothAddress(target)
                        && (target.equals(targetAddress) || target.equals(source)))
                        || (BluetoothAdapter.checkBluetoothAddress(source)
                        && (source.equals(sourceAddress) || source.equals(target)))) {
                    isMatch = true;
                }
            }
        }
        return isMatch;
    }

/**
     * 唯一码与已配对设备MAC地址对应关系
     */
    public String getDeviceAddr(String uuid) {
        // Reads a preference keyed by the given string from the same preferences that hold the
        // history, with an empty default when the key is absent.
        return PreferencesHelper.getSharedPreferences(mContext).getString(uuid, "");
    }

}
