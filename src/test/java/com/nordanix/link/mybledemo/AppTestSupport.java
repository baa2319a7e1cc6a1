package com.nordanix.link.mybledemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.nordanix.link.mybledemo.fragment.DeviceListFragment;
import com.nordanix.link.mybledemo.privacy.AppUtil;
import com.nordanix.link.mybledemo.privacy.SPUtil;
import com.nordanix.link.mybledemo.tool.ble.BluetoothHelper;
import com.nordanix.link.mybledemo.ui.ProgressUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Shared set-up for the screen tests: the host's state (Bluetooth, permissions, consent) and
 * small helpers to move between screens the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests; a real process starts without these.
        clearStatic(BluetoothHelper.class, "instance");
        clearStatic(DeviceListFragment.class, "mDeviceListFragment");
        clearStatic(ProgressUtil.class, "progressDialog");
        // FileProvider keeps the folders it found first; Robolectric gives each test new ones.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Bluetooth on, BLE present, the runtime permissions granted and privacy consent stored. */
    protected void hostReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app));
        SPUtil.put(app, "sp_privacy", true);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen that {@code from} started last, as Android would, after checking which. */
    protected static <A extends Activity> A openStarted(Activity from, Class<A> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The view of a list row, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
