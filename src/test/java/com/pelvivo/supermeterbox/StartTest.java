/*
 * Starts the app as Android would: takes the launch intent from the package manager of the
 * application Robolectric built from the manifest, runs that activity, and checks the first
 * screen, its storage permission dialog, switching to the projects tab and leaving by back. Native
 * graphics at a fixed 360 by 640 dp xhdpi screen make the drawing real pixels at a known size, so
 * the first screen, dialog included, is drawn into a bitmap and saved as a PNG.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's application, then its launcher activity, as Android would start the
 * app. Writes a PNG of the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startsOnHomeTabWithPermissionDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application object is the manifest's class, so its onCreate has run before any
        // activity starts.
        assertTrue(app instanceof SuperMeterApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during start, such as showing the permission dialog, before the checks.
        ShadowLooper.idleMainLooper();

        RadioGroup tabs = activity.findViewById(R.id.tabs_group);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.home_Radio, tabs.getCheckedRadioButtonId());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.tab_content) instanceof HomeActivity);
        // A first start asks for storage access.
        Dialog permission = ShadowDialog.getLatestDialog();
        // The shown dialog is the very one BaseActivity keeps in its field, not some other dialog.
        assertSame(((BaseActivity) activity).permissionRequestDialog, permission);
        assertTrue(permission.isShowing());

        View root = activity.getWindow().getDecorView();
        // A device hands the window its status bar's height, which the translucent status bar
        // leaves to the screen's own layout; Robolectric hands none.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Gives the decor view a top inset of the status bar's height, as a device would.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
        // Measuring and laying out again at the window's size lets the new inset move the views
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The dialog has its own window, so it is drawn onto the same bitmap, centred over the
        // screen as a dialog is shown.
        if (permission.getWindow() != null) {
            View dialogView = permission.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                    (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // Relative to the working directory; FileOutputStream does not create folders, so target
        // has to exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen written to " + png.getAbsolutePath());

        permission.dismiss();
        activity.findViewById(R.id.project_Radio).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.tab_content) instanceof ProjectActivity);
        // The selected tab swaps to main_bottom_select and the old one back to
        // main_bottom_default.
        assertEquals(R.drawable.main_bottom_select, shadowOf(
                activity.findViewById(R.id.project_Radio).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.main_bottom_default, shadowOf(
                activity.findViewById(R.id.home_Radio).getBackground()).getCreatedFromResId());

        pressBack(activity);
        // A first back press does not leave the app.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        ShadowLooper.idleMainLooper();
        // Only the second press finishes the activity, checked after the looper has run what it
        // posted.
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
