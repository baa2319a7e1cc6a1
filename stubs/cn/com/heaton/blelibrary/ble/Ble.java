/*
 * Stand-in for the Android-BLE library's Ble class: the members the app calls. The bookkeeping
 * is real (scan state and callbacks, connection states in order, notify registration, MTU
 * answer, Bluetooth on/off from Android's BluetoothAdapter); the radio is a plain stand-in whose
 * peripherals are the StandinPeripheral register banks. Every callback comes on the main looper.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble<T extends BleDevice> {

    private static final String TAG = "Ble";
    static final long SCAN_PERIOD = 3000;       // a scan reports for this long, then stops
    static final long FIRST_REPORT = 100;       // first advertisement after the scan starts
    static final long REPORT_INTERVAL = 1000;   // then one per device about once a second
    static final long CONNECT_DELAY = 300;      // connecting -> connected
    static final long REPLY_DELAY = 50;         // a write -> the device's notification
    private static final int MAX_MTU = 247;
    private static final int ERROR_BLUETOOTH_OFF = 1;
    private static final int ERROR_UNKNOWN_DEVICE = 2;
    private static final int ERROR_GATT = 3;
    private static final int ERROR_WRITE = 4;
    private static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");

    private static Ble<?> instance;

    private final Context context;
    private final BleFactory<T> factory;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object locker = new Object();
    private final List<StandinPeripheral> peripherals = StandinPeripheral.load();

    private final List<BleScanCallback<T>> scanCallbacks = new ArrayList<>();
    private boolean scanning;
    private int scanId;
    private int scanRound;

    // by address; a connection stays here after it ends, until the next connect to that address
    private final Map<String, Connection> connections = new HashMap<>();

    private BleStatusCallback statusCallback;
    private BroadcastReceiver statusReceiver;

    private class Connection {
        final T device;
        final List<BleConnectCallback<T>> callbacks = new ArrayList<>();
        final List<BleNotifyCallback<T>> notifyCallbacks = new ArrayList<>();
        Runnable pending;
        BluetoothGatt gatt;

        Connection(T device) {
            this.device = device;
        }

        void addCallback(BleConnectCallback<T> callback) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    private static final int CHANGED = 0, FAILED = 1, CANCELLED = 2, SERVICES = 3, READY = 4;

    private Ble(Context context, BleFactory<T> factory) {
        this.context = context.getApplicationContext();
        this.factory = factory;
    }

    /** The set-up call (Application.onCreate): scans hand out devices made by factory. */
    public static <T extends BleDevice> Ble<T> create(Context context, BleFactory<T> factory) {
        Ble<T> ble = new Ble<>(context, factory);
        instance = ble;
        return ble;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) instance;
    }

    public Object getLocker() {
        return locker;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isSupportBle(Context context) {
        return adapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
        if (statusReceiver == null) {
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (statusCallback == null) {
                        return;
                    }
                    if (state == BluetoothAdapter.STATE_ON) {
                        statusCallback.onBluetoothStatusChanged(true);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        statusCallback.onBluetoothStatusChanged(false);
                    }
                }
            };
            context.registerReceiver(statusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    // ---------------------------------------------------------------- scan

    public boolean isScanning() {
        return scanning;
    }

    /** Joins the running scan if there is one, else starts one; either way it runs SCAN_PERIOD from now. */
    public void startScan(final BleScanCallback<T> callback) {
        if (!isBleEnable()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanFailed(ERROR_BLUETOOTH_OFF);
                }
            });
            return;
        }
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        if (!scanning) {
            scanning = true;
            scanId++;
            handler.postDelayed(reportRunnable, FIRST_REPORT);
        }
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, SCAN_PERIOD);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        scanId++;
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        final List<BleScanCallback<T>> stopped = new ArrayList<>(scanCallbacks);
        scanCallbacks.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleScanCallback<T> callback : stopped) {
                    callback.onStop();
                }
            }
        });
    }

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /** One advertisement of every stand-in device to every scan callback, then again later. */
    private final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            int id = scanId;
            for (int i = 0; i < peripherals.size(); i++) {
                StandinPeripheral p = peripherals.get(i);
                int rssi = p.rssi + (scanRound + 2 * i) % 5 - 2;
                byte[] record = advertising(p.name);
                for (BleScanCallback<T> callback : new ArrayList<>(scanCallbacks)) {
                    if (id != scanId) {
                        return;     // a callback stopped (or restarted) the scan
                    }
                    callback.onLeScan(factory.create(p.name, p.address), rssi, record);
                }
            }
            scanRound++;
            if (id == scanId) {
                handler.postDelayed(this, REPORT_INTERVAL);
            }
        }
    };

    /** Advertising data: AD flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private static byte[] advertising(String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        return record;
    }

    private StandinPeripheral peripheral(String address) {
        for (StandinPeripheral p : peripherals) {
            if (p.address.equalsIgnoreCase(address)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- connection

    /**
     * connecting, then after CONNECT_DELAY a BluetoothGatt from Android's connectGatt, connected,
     * services discovered, ready. The state is kept in device.
     */
    public void connect(T device, BleConnectCallback<T> callback) {
        String address = device.getBleAddress();
        Connection old = connections.get(address);
        if (old != null && old.device == device && !device.isDisconnected()) {
            old.addCallback(callback);
            return;
        }
        if (old != null) {
            close(old);     // another object for the same address takes over
        }
        final Connection c = new Connection(device);
        c.addCallback(callback);
        connections.put(address, c);
        if (!isBleEnable() || peripheral(address) == null) {
            device.setConnectionState(BleDevice.DISCONNECTED);
            post(c, FAILED, isBleEnable() ? ERROR_UNKNOWN_DEVICE : ERROR_BLUETOOTH_OFF);
            post(c, CHANGED, 0);
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        post(c, CHANGED, 0);
        c.pending = new Runnable() {
            @Override
            public void run() {
                c.pending = null;
                open(c);
            }
        };
        // Connecting always takes the fixed CONNECT_DELAY in this stub, with no radio involved.
        handler.postDelayed(c.pending, CONNECT_DELAY);
    }

    private void open(Connection c) {
        BluetoothGatt gatt = null;
        try {
            BluetoothAdapter adapter = adapter();
            if (adapter != null && adapter.isEnabled()) {
                // The GATT callback is empty in this stub: connected, services discovered and
                // ready are set and reported straight after connectGatt below, while the library
                // reports them from the host's GATT callbacks.
                gatt = adapter.getRemoteDevice(c.device.getBleAddress())
                        .connectGatt(context, false, new BluetoothGattCallback() {
                        });
            }
        } catch (SecurityException e) {
            BleLog.e(TAG, "connectGatt: " + e.getMessage());
        }
        if (gatt == null) {
            c.device.setConnectionState(BleDevice.DISCONNECTED);
            post(c, FAILED, ERROR_GATT);
            post(c, CHANGED, 0);
            return;
        }
        c.gatt = gatt;
        presentService(gatt);
        gatt.discoverServices();
        c.device.setConnectionState(BleDevice.CONNECTED);
        // a callback may disconnect in between
        dispatch(c, CHANGED, 0);
        if (c.device.isConnected()) {
            dispatch(c, SERVICES, 0);
        }
        if (c.device.isConnected()) {
            dispatch(c, READY, 0);
        }
    }

    /**
     * The stand-in peripheral's own service (FFF0: write FFF3, notify FFF4), made discoverable on
     * the host's BluetoothGatt. The host here is Robolectric: its shadow holds what a GATT server
     * would offer, reached by reflection so that the app's build needs no test library.
     */
    private static void presentService(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE, new byte[0]));
        service.addCharacteristic(characteristic(NOTIFY, new byte[0]));
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, gatt);
            shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class).invoke(shadow, service);
        } catch (ReflectiveOperationException e) {
            BleLog.e(TAG, "no host GATT to present the service on: " + e);
        }
    }

    /** Ends c without reporting: pending connect removed, gatt closed, notifications dropped. */
    private void close(Connection c) {
        if (c.pending != null) {
            handler.removeCallbacks(c.pending);
            c.pending = null;
        }
        if (c.gatt != null) {
            c.gatt.close();
            c.gatt = null;
        }
        c.notifyCallbacks.clear();
        c.device.setConnectionState(BleDevice.DISCONNECTED);
    }

    public void disconnect(T device) {
        Connection c = connections.get(device.getBleAddress());
        if (c == null || c.device.isDisconnected()) {
            return;
        }
        close(c);
        post(c, CHANGED, 0);
    }

    /** Registers callback for the device's connection, then disconnects. */
    public void disconnect(T device, BleConnectCallback<T> callback) {
        Connection c = connections.get(device.getBleAddress());
        if (c != null) {
            c.addCallback(callback);
        }
        disconnect(device);
    }

    public void cancelConnecting(T device) {
        Connection c = connections.get(device.getBleAddress());
        if (c == null || !c.device.isConnecting()) {
            return;
        }
        close(c);
        post(c, CANCELLED, 0);
        post(c, CHANGED, 0);
    }

    /** Unregisters a connect callback from every connection. */
    public void cancelCallback(Object callback) {
        for (Connection c : connections.values()) {
            c.callbacks.remove(callback);
        }
    }

    private void post(final Connection c, final int event, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(c, event, code);
            }
        });
    }

    /** Calls every callback still registered on c. */
    private void dispatch(Connection c, int event, int code) {
        for (BleConnectCallback<T> callback : new ArrayList<>(c.callbacks)) {
            if (!c.callbacks.contains(callback)) {
                continue;
            }
            switch (event) {
                case CHANGED:
                    callback.onConnectionChanged(c.device);
                    break;
                case FAILED:
                    callback.onConnectFailed(c.device, code);
                    break;
                case CANCELLED:
                    callback.onConnectCancel(c.device);
                    break;
                case SERVICES:
                    callback.onServicesDiscovered(c.device, c.gatt);
                    break;
                default:
                    callback.onReady(c.device);
                    break;
            }
        }
    }

    // ---------------------------------------------------------------- data

    /**
     * Writes data to the FFF3 characteristic of service FFF0. The stand-in device's reply, if
     * any, reaches every notify callback of that device REPLY_DELAY later.
     */
    public void writeByUuid(final T device, byte[] data, UUID serviceUuid, UUID characteristicUuid,
                            final BleWriteCallback<T> callback) {
        final Connection c = connections.get(device.getBleAddress());
        StandinPeripheral p = peripheral(device.getBleAddress());
        // The library's writeByUuid looks the service and characteristic up on the device's
        // BluetoothGatt and writes there; this stub accepts only FFF0 and FFF3, fails any other
        // pair with code 4, and answers from p.handle instead of the radio.
        if (c == null || !c.device.isConnected() || p == null
                || !SERVICE.equals(serviceUuid) || !WRITE.equals(characteristicUuid)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailed(device, ERROR_WRITE);
                }
            });
            return;
        }
        final BluetoothGattCharacteristic written = characteristic(WRITE, data);
        final byte[] reply = p.handle(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteSuccess(device, written);
            }
        });
        if (reply == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!c.device.isConnected()) {
                    return;
                }
                BluetoothGattCharacteristic changed = characteristic(NOTIFY, reply);
                for (BleNotifyCallback<T> callback : new ArrayList<>(c.notifyCallbacks)) {
                    callback.onChanged(c.device, changed);
                }
            }
        }, REPLY_DELAY);
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.setValue(value.clone());
        return ch;
    }

    /** true registers callback for the device's notifications (onNotifySuccess follows); false removes it. */
    public void enableNotify(T device, boolean enable, final BleNotifyCallback<T> callback) {
        final Connection c = connections.get(device.getBleAddress());
        if (c == null) {
            return;
        }
        if (!enable) {
            c.notifyCallbacks.remove(callback);
            return;
        }
        if (!c.notifyCallbacks.contains(callback)) {
            c.notifyCallbacks.add(callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifySuccess(c.device);
            }
        });
    }

    /** Answers with the smaller of mtu and 247, status 0 (success). */
    public void setMTU(String address, int mtu, final BleMtuCallback<T> callback) {
        Connection c = connections.get(address);
        final T device = c != null ? c.device : null;
        // The library passes the request to the device's BluetoothGatt and reports what the device
        // grants; this stub asks no device and answers even for an address never connected, with
        // device null.
        final int granted = Math.min(mtu, MAX_MTU);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMtuChanged(device, granted, 0);
            }
        });
    }
}
