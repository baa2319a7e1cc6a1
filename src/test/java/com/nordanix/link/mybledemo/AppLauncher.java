/*
 * A single test that starts the manifest's launcher activity and renders what it shows to a file.
 * The activity class is found by name from the launch intent, then run through setup and five
 * seconds of looper time. The decor view, plus the latest dialog if it is showing, is drawn into
 * one bitmap, which is compressed to PNG.
 */
package com.nordanix.link.mybledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): Robolectric creates the Application from the manifest, then this
 * launches the manifest's MAIN/LAUNCHER activity, lets the main looper run and saves the screen
 * (with a dialog on top, if one shows) as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs every task posted to the main looper that falls due within five simulated seconds,
        // so delayed screens or dialogs appear before the snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size from setup; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The NATIVE graphics mode set on the class is what makes this call draw real pixels.
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Half-transparent black (alpha 0x80 out of 0xFF) dims the screen behind the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: on a 320 px wide screen a 280 px dialog moves 20 px to the
            // right.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory; if the target folder does not exist, the
        // stream throws FileNotFoundException.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
