/*
 * Runs MainActivity's start-up storage-permission checks under Robolectric and follows each dialog
 * branch by tapping its buttons. The read-permission flag stored in MeterBoxProPrefsClass,
 * together with the grant state, picks the path. A stored false shows the open-settings dialog,
 * and declining it leads to a choose dialog that asks again or finishes. Granted access skips
 * every dialog and stores the flag. A first start shows the request dialog, whose answers return
 * through onRequestPermissionsResult.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norribex.permission.MeterBoxProPrefsClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The storage-permission branches of BaseActivity, as MainActivity runs them at start. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The test application, whose permissions and package manager the shadows change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    /** A start after the user chose "don't ask again". */
    private MainActivity startAfterDontAskAgain() {
        // Initialises the prefs with the application, then stores false, the value a refusal for
        // good leaves, so the start takes the don't-ask-again path.
        MeterBoxProPrefsClass.getInstance().Init(app);
        MeterBoxProPrefsClass.getInstance().saveReadPermission(false);
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void dontAskAgainLeadsToAppSettings() {
        MainActivity a = startAfterDontAskAgain();
        // On this path the open-settings dialog is shown first.
        assertTrue(a.permissionOpenDialog.isShowing());

        tap(a.permissionOpenDialog, R.id.permission_left_btn);      // not now
        assertFalse(a.permissionOpenDialog.isShowing());
        assertTrue(a.permissionChooseDialog.isShowing());
        // Asking again returns to the open-settings dialog rather than requesting the permission.
        tap(a.permissionChooseDialog, R.id.permission_right_btn);   // ask again
        assertFalse(a.permissionChooseDialog.isShowing());
        assertTrue(a.permissionOpenDialog.isShowing());

        tap(a.permissionOpenDialog, R.id.permission_right_btn);     // open settings
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Settings opens on this app's details page, and the activity finishes.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingFromChooseDialogFinishes() {
        MainActivity a = startAfterDontAskAgain();
        tap(a.permissionOpenDialog, R.id.permission_left_btn);
        // The choose dialog's left button ends the activity.
        tap(a.permissionChooseDialog, R.id.permission_left_btn);    // leave
        assertTrue(a.isFinishing());
    }

    @Test
    public void grantedAccessIsStoredWithoutDialog() {
        // Read access granted before the start means no dialog shows and the flag is saved as
        // true.
        shadowOf(app).grantPermissions(READ);
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertFalse(a.permissionOpenDialog.isShowing());
        assertFalse(a.permissionRequestDialog.isShowing());
        assertTrue(MeterBoxProPrefsClass.getInstance().isReadPermission());
    }

    @Test
    public void firstStartRequestsAccessAndTakesTheAnswer() {
        // With no grant and no stored refusal, the request dialog shows.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        MeterBoxProPrefsClass prefs = MeterBoxProPrefsClass.getInstance();
        assertTrue(a.permissionRequestDialog.isShowing());
        assertFalse(a.permissionOpenDialog.isShowing());

        tap(a.permissionRequestDialog, R.id.permission_right_btn);  // allow
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The request uses code 4 and asks for read and write together; the results below are
        // delivered with that same code.
        assertEquals(4, asked.requestCode);
        assertArrayEquals(new String[]{READ, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);

        // refused once: the request dialog comes back
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // While a rationale may still be shown, a denial reopens the request dialog.
        a.onRequestPermissionsResult(4, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.permissionRequestDialog.isShowing());

        // refused for good: the flag is cleared and the settings dialog shows
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        // Without a rationale, the denial is taken as final.
        a.onRequestPermissionsResult(4, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.isReadPermission());
        assertTrue(a.permissionOpenDialog.isShowing());

        // granted: the request dialog goes away
        a.onRequestPermissionsResult(4, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant hides the request dialog.
        assertFalse(a.permissionRequestDialog.isShowing());
    }
}
