/*
 * Drives the laser meter screen under Robolectric as a user would. The tests pick pictures from a
 * gallery result, add and edit shapes through the tool grid and touch events, receive readings
 * over a simulated Bluetooth link, share, and store and reopen a file. The helpers share the
 * fields ctl, a, gatt and chr: start sets the activity, connectMeter sets the Bluetooth objects,
 * and later helpers read them. After each action idle runs the main looper, so posted work and
 * dialogs settle before the next check.
 */
package com.norribex.ildm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.ble.jni.BleSDK;
import com.bluetooth.blueble.BleDevice;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawImageView;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawObject;
import com.norribex.database.DataBaseManger;
import com.norribex.database.DataBeanType;
import com.norribex.database.FileDataBean;
import com.norribex.database.IldmDataBean;
import com.norribex.meter.activity.MeterILDMActivity;
import com.pelvivo.supermeterbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The laser meter screen as a user drives it, with a simulated meter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeterILDMActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can pause, stop and destroy the screen, which is when the document gets
     * stored.
     */
    private ActivityController<MeterILDMActivity> ctl;
    private MeterILDMActivity a;
    /**
     * Set only by connectMeter; meterSends reads it, so a test has to call connectMeter before it
     * sends frames.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic chr;

    @org.junit.Before
    public void freshValues() {
        // The received-values list is shared; a screen left open by an earlier test keeps it.
        GetCorrectRecData.Gettotaldatalist().clear();
    }

    private static void idle() {
        // Runs every task on the main looper that falls due within the next 500 ms, delayed ones
        // included, so a helper returns only after the screen has handled the action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private MeterILDMActivity start(Intent i) {
        // setup runs create, start and resume and makes the window visible; the controller is kept
        // for the later lifecycle calls.
        ctl = Robolectric.buildActivity(MeterILDMActivity.class, i).setup();
        a = ctl.get();
        idle();
        return a;
    }

    private MeterILDMActivity startNew() {
        // Type newIldm opens an empty document, with the meter name passed as an extra.
        return start(new Intent(app, MeterILDMActivity.class).setType("newIldm").putExtra("MeterName", "iLDM-150"));
    }

    private static View byText(View v, String text) {
        // Searches depth first for the first TextView whose text equals the given string, buttons
        // included, and returns null if none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row with this text in the dialog shown last. */
    private void sheet(int text) {
        // Fails with a NullPointerException if no view in the latest dialog shows that text.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(text)).performClick();
        idle();
    }

    /** Gallery pick of a new picture file as the result of the request the screen started. */
    private void pickFromGallery(int color) throws Exception {
        sheet(R.string.photo_dia_file);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The screen asks for the picture with request code 200.
        assertEquals(200, req.requestCode);
        // The uptime in the file name gives each pick a new file, so a second page gets its own
        // picture.
        File f = new File(app.getExternalFilesDir(null), "pic" + SystemClock.uptimeMillis() + ".png");
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // LEGACY graphics mode does not read real image files, so this size hint makes decoding
        // this path report 600 by 400.
        org.robolectric.shadows.ShadowBitmapFactory.provideWidthAndHeightHints(f.getPath(), 600, 400);
        // The chosen picture comes back as a file Uri in the result's data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    private DrawImageView page() {
        // The page's drawing view is the first child of the main layout; switching pages changes
        // which view sits there, and the page test checks this by identity.
        return (DrawImageView) ((RelativeLayout) a.findViewById(R.id.ildm_main_rl)).getChildAt(0);
    }

    private LinearLayout strip() {
        // Holds one button for each reading received on the current page.
        return (LinearLayout) a.findViewById(R.id.ildm_edit_showdata_content);
    }

    private ListView pages() {
        return (ListView) a.findViewById(R.id.ildm_left_list);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void tool(int position) {
        GridView grid = (GridView) a.findViewById(R.id.ildm_edit_gridViews);
        // A click with a null view at a grid position adds that tool's shape; in these tests
        // position 1 gives the shape used as a line, 3 an area, and 4 a third shape that ends up
        // selected.
        grid.performItemClick(null, position, position);
    }

    private void touch(View v, int action, float x, float y, long down, long at) {
        // Builds an event with the given down time, event time, action and position, and meta
        // state 0; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(View v, float x, float y, long t) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
        // The up event comes 50 ms after the down event, at the same point.
        touch(v, MotionEvent.ACTION_UP, x, y, t, t + 50);
    }

    /** A connected meter: its notify/write characteristic, link up through the Bluetooth shadows. */
    private void connectMeter() {
        BluetoothDevice dev = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(dev).setName("iLDM-150");
        // InitBLE and Connect make the shadow device open a GATT, which is then taken as the first
        // one it recorded.
        BleSDK.getInstance().InitBLE(app);
        BleSDK.getInstance().Connect(new BleDevice(dev, "iLDM-150"));
        gatt = shadowOf(dev).getBluetoothGatts().get(0);
        BluetoothGattService svc = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // A single characteristic both notifies and accepts writes: readings arrive on it and the
        // screen's meter command is written to it.
        chr = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        svc.addCharacteristic(chr);
        // The service is made discoverable and its characteristic may enable notification, so
        // discovery after connecting finds it.
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).allowCharacteristicNotification(chr);
        // Reporting a successful connection runs the SDK's connection callbacks, and idle lets
        // them finish.
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void meterSends(byte[] frame) {
        // Two notifications, as a 23-byte frame arrives over BLE.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, java.util.Arrays.copyOf(frame, 20));
        // The frame's last 3 bytes arrive in a second direct callback call, so the screen gets the
        // reading only after reassembly.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, java.util.Arrays.copyOfRange(frame, 20, 23));
        idle();
    }

    /** Drags strip button i onto the page at (x, y) in page coordinates. */
    private void dropButton(int i, int x, int y) {
        Button b = (Button) strip().getChildAt(i);
        // Down at the button's corner, then a 40 px move, starts the drag.
        touch(b, MotionEvent.ACTION_DOWN, 0, 0, 0, 0);
        touch(b, MotionEvent.ACTION_MOVE, 40, 40, 0, 10);
        int[] at = new int[2];
        page().getLocationOnScreen(at);
        // The release goes to the activity, not the button, at screen coordinates equal to the
        // page's position plus (x, y), so the drop lands at that point of the page.
        MotionEvent up = MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0);
        a.dispatchTouchEvent(up);
        idle();
    }

    @Test
    public void galleryPictureBecomesThePage() throws Exception {
        startNew();
        // Before a picture is chosen, the placeholder is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ildm_edit_center_picture).getVisibility());
        click(R.id.ildm_edit_center_picture);
        pickFromGallery(0xFF3366AA);
        assertEquals(View.GONE, a.findViewById(R.id.ildm_edit_center_picture).getVisibility());
        assertEquals(View.VISIBLE, page().getVisibility());
        assertTrue(page().getWidth() > 0 && page().getDrawable() != null);
        // The first item of the page list is a map whose IMAGE entry holds the page picture.
        assertNotNull(((java.util.Map<?, ?>) pages().getAdapter().getItem(0)).get("IMAGE"));
    }

    @Test
    public void marksAreAddedMovedEditedLockedUndoneAndDeleted() throws Exception {
        startNew();
        click(R.id.ildm_edit_center_picture);
        pickFromGallery(0xFF808080);
        click(R.id.ildm_marked_marked);
        // The marking button opens the tool strip.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ildm_edit_tool_scrollview).getVisibility());
        tool(1);
        tool(3);
        DrawImageView v = page();
        assertEquals(2, v.getDrawObjectLength());
        DrawObject line = v.getAllData().get(0);
        // Drag the line's end point.
        int ex = line.getPoints()[1].x, ey = line.getPoints()[1].y;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, ex, ey, t, t);
        touch(v, MotionEvent.ACTION_MOVE, ex + 40, ey - 60, t, t + 20);
        touch(v, MotionEvent.ACTION_UP, ex + 40, ey - 60, t, t + 40);
        // The end point moves by the full drag, 40 px right and 60 px up.
        assertEquals(ex + 40, line.getPoints()[1].x);
        assertEquals(ey - 60, line.getPoints()[1].y);
        // The area dragged by its top edge in 47.5 px steps follows the finger.
        DrawObject area = v.getAllData().get(1);
        // ax lies midway between corners 0 and 3, and ay is corner 0's y, the height of the top
        // edge.
        int ax = (area.getPoints()[0].x + area.getPoints()[3].x) / 2, ay = area.getPoints()[0].y;
        touch(v, MotionEvent.ACTION_DOWN, ax, ay, t, t);
        for (int i = 1; i <= 4; i++) {
            // Four moves of 47.5 px add up to 190; if each step dropped its half pixel, the edge
            // would end 2 px short.
            touch(v, MotionEvent.ACTION_MOVE, ax, ay + 47.5f * i, t, t + 20 * i);
        }
        touch(v, MotionEvent.ACTION_UP, ax, ay + 190, t, t + 100);
        assertEquals(ay + 190, area.getPoints()[0].y);
        // A tap on the area's top edge opens its dialog; OK stores the typed width.
        ay = area.getPoints()[0].y;
        tap(v, ax, ay, SystemClock.uptimeMillis());
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) ((LinearLayout) ((LinearLayout) d.findViewById(R.id.ildm_drawobj_fields)).getChildAt(0)).getChildAt(1)).setText("3.5m");
        d.findViewById(R.id.ildm_drawobj_ok).performClick();
        assertEquals("3.5m", area.getLabels()[0]);
        // Double tap locks; a locked shape does not move.
        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the same point count as a double tap.
        tap(v, ax, ay, t);
        tap(v, ax, ay, t + 150);
        idle();
        assertTrue(area.getLock());
        // Undo unlocks, redo locks again; the shapes are rebuilt from their saved form.
        click(R.id.ildm_marked_undo);
        // page() and its shapes are read again because undo rebuilds the shapes, so the earlier
        // area reference would not show the change.
        assertFalse(page().getAllData().get(1).getLock());
        click(R.id.ildm_marked_redo);
        assertTrue(page().getAllData().get(1).getLock());
        // Delete removes the selected shape, then (nothing selected) asks before deleting all.
        tool(4);
        click(R.id.ildm_marked_delete);
        assertEquals(2, v.getDrawObjectLength());
        click(R.id.ildm_marked_delete);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the question removes every shape on the page.
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, v.getDrawObjectLength());
    }

    @Test
    public void meterFramesBecomeButtonsAndSetAShapesValue() throws Exception {
        // The meter is connected before the screen starts.
        connectMeter();
        startNew();
        click(R.id.ildm_edit_center_picture);
        pickFromGallery(0xFF406080);
        click(R.id.ildm_marked_meter);
        // Pressing the meter button writes this four-byte command to the characteristic.
        assertArrayEquals(new byte[] { (byte) 0xD5, (byte) 0xF0, (byte) 0xE1, 0x0D }, shadowOf(gatt).getLatestWrittenBytes());
        meterSends(IldmFramesTest.frame(1, 1, 0, null, null, null, 2345));
        meterSends(IldmFramesTest.frame(1, 1, 0, null, null, null, 2345)); // the same reading again
        meterSends(IldmFramesTest.frame(2, 2, 0, 2000, 3000, null, 6000));
        // There are two buttons, not three, because the repeated frame with the same sequence
        // added none.
        assertEquals(2, strip().getChildCount());
        assertEquals("2.345m", ((Button) strip().getChildAt(0)).getText().toString());
        // A multi-part reading shows one part per line, with the squared unit on the last.
        assertEquals("2.000m\n3.000m\n6.000m\u00B2", ((Button) strip().getChildAt(1)).getText().toString());
        tool(1);
        tool(3);
        DrawImageView v = page();
        DrawObject line = v.getAllData().get(0), area = v.getAllData().get(1);
        // Button 0 is dropped midway along the line, at the height of its start point.
        dropButton(0, (line.getPoints()[0].x + line.getPoints()[1].x) / 2, line.getPoints()[0].y);
        // Button 1 is dropped 5 px inside the area's first corner.
        dropButton(1, area.getPoints()[0].x + 5, area.getPoints()[0].y + 5);
        assertEquals("2.345m", line.getLabels()[0]);
        // The dropped multi-line value is split into one label per part.
        assertEquals("[2.000m, 3.000m, 6.000m\u00B2]", java.util.Arrays.toString(area.getLabels()));
        // A used button is hidden with INVISIBLE rather than removed, so the strip keeps its child
        // count and index 1 still meant the second button when it was dropped.
        assertEquals(View.INVISIBLE, strip().getChildAt(0).getVisibility());
    }

    @Test
    public void noteIsStoredOnThePage() {
        startNew();
        // The bookmark button opens the note dialog.
        click(R.id.ildm_marked_bookmarks);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        ((EditText) note.findViewById(R.id.editbitmap_dialog_textview)).setText("north wall");
        // The counter shows the typed length: north wall has 10 characters.
        assertEquals("10", ((TextView) note.findViewById(R.id.editbitmap_dialog_textviewLength)).getText().toString());
        // Closing the dialog stores the note on the current page.
        note.findViewById(R.id.editbitmap_dialog_close).performClick();
        assertEquals("north wall", page().getViewRemarks());
    }

    @Test
    public void pagesAreAddedSwitchedAndDeleted() throws Exception {
        startNew();
        click(R.id.ildm_edit_center_picture);
        pickFromGallery(0xFF112233);
        tool(1);
        DrawImageView first = page();
        // Opens the page list, whose add button starts a new page with a gallery pick.
        click(R.id.ildm_main_top_menuing);
        click(R.id.ildm_left_add);
        pickFromGallery(0xFF445566);
        assertEquals(2, pages().getAdapter().getCount());
        // A new page gets a new drawing view with no shapes.
        assertTrue(first != page());
        assertEquals(0, page().getDrawObjectLength());
        pages().performItemClick(null, 0, 0);
        idle();
        // Selecting page 0 brings back the very same view object with its one shape.
        assertTrue(first == page());
        assertEquals(1, page().getDrawObjectLength());
        // Long press, then a tap deletes that page.
        pages().getOnItemLongClickListener().onItemLongClick(pages(), null, 0, 0);
        pages().performItemClick(null, 0, 0);
        idle();
        assertEquals(1, pages().getAdapter().getCount());
        // The view shown is no longer the deleted page's view.
        assertTrue(first != page());
    }

    @Test
    public void threeSharesGiveIntentAndFiles() throws Exception {
        startNew();
        click(R.id.ildm_edit_center_picture);
        pickFromGallery(0xFF998877);
        // One area is added so that the CSV has a row.
        tool(3);
        page().setViewRemarks("kitchen");
        click(R.id.ildm_main_top_shareing);
        // Email share starts a chooser that wraps an ACTION_SEND intent.
        sheet(R.string.share_email);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The page note becomes the message text, and the picture is attached as a non-empty file.
        assertEquals("kitchen", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        click(R.id.ildm_main_top_shareing);
        // Album share writes exactly one file into Pictures, in a folder named after the app.
        sheet(R.string.share_albums);
        File[] album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name)).listFiles();
        assertEquals(1, album.length);
        click(R.id.ildm_main_top_shareing);
        sheet(R.string.share_csv);
        // CSV share writes into the app's csv folder on external storage.
        File[] csv = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name) + "/csv").listFiles();
        String text = new String(java.nio.file.Files.readAllBytes(csv[0].toPath()), "UTF-8");
        // The CSV uses CRLF line ends and quotes every field, and the fresh area's part and value
        // both read W; passing the text as the failure message prints the file if the check fails.
        assertTrue(text, text.startsWith("Shape,Part,Value\r\n\"area 1\",\"W\",\"W\"\r\n"));
    }

    @Test
    public void leavingStoresTheFileAndHistoryReopensItsPages() throws Exception {
        // The meter is connected first so that each page can get a reading.
        connectMeter();
        startNew();
        for (int p = 0; p < 2; p++) {
            if (p == 1) {
                // Page 0 starts from the placeholder, and page 1 from the page list's add button.
                click(R.id.ildm_left_add);
            } else {
                click(R.id.ildm_edit_center_picture);
            }
            pickFromGallery(p == 0 ? 0xFF223344 : 0xFF556677);
            tool(1);
            tool(3);
            // Sequences 10 and 11 with values 1000 and 1001 give 1.000m and 1.001m, so each page's
            // label can be told apart after reopening.
            meterSends(IldmFramesTest.frame(10 + p, 1, 0, null, null, null, 1000 + p));
            DrawObject line = page().getAllData().get(0);
            // Each page's strip holds only its own reading, so that reading is button 0.
            dropButton(0, (line.getPoints()[0].x + line.getPoints()[1].x) / 2, line.getPoints()[0].y);
            page().setViewRemarks("note " + p);
        }
        // Leaving the screen stores the document.
        ctl.pause().stop().destroy();
        List<FileDataBean> files = DataBaseManger.getInstance().getAllFileDataBeans(DataBeanType.ILDM);
        // The document is stored as one ILDM file with one row per page, and no other rows exist.
        assertEquals(1, files.size());
        List<IldmDataBean> rows = DataBaseManger.getInstance().getAllIldmDataBeans(files.get(0).getId() + "");
        assertEquals(2, rows.size());
        assertEquals(2, DataBaseManger.getInstance().getAllIldmDataBeans().size());

        // The stored file is reopened by its id with type FileHistory.
        start(new Intent(app, MeterILDMActivity.class).setType("FileHistory").putExtra("fileId", files.get(0).getId()));
        assertEquals(2, pages().getAdapter().getCount());
        // Walking from page 1 down to page 0 leaves page 0 shown for the note edit below.
        for (int p = 1; p >= 0; p--) {
            pages().performItemClick(null, p, p);
            idle();
            assertEquals("note " + p, page().getViewRemarks());
            assertEquals(2, page().getDrawObjectLength());
            assertEquals(p == 0 ? "1.000m" : "1.001m", page().getAllData().get(0).getLabels()[0]);
            // The reading used on each page is restored as a single strip button.
            assertEquals(1, strip().getChildCount());
            assertEquals(View.GONE, a.findViewById(R.id.ildm_edit_center_picture).getVisibility());
        }
        // A note changed on page 0 is stored although the screen is left from the untouched page 1.
        click(R.id.ildm_marked_bookmarks);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editbitmap_dialog_textview)).setText("note 0b");
        note.findViewById(R.id.editbitmap_dialog_close).performClick();
        pages().performItemClick(null, 1, 1);
        idle();
        ctl.pause().stop().destroy();
        // The test takes row 0 to be page 0's row.
        assertEquals("note 0b", DataBaseManger.getInstance().getAllIldmDataBeans(files.get(0).getId() + "").get(0).getRemark());
    }

    @Test
    public void cameraRefusedForGoodIsNotAskedForAgain() {
        startNew();
        click(R.id.ildm_edit_center_picture);
        // Choosing the camera first asks for the camera permission, which Robolectric records as a
        // start for result with code 2.
        sheet(R.string.photo_dia_camera);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, ask.requestCode);
        // "Deny, don't ask again": refused, and the system gives no rationale any more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The refusal is delivered as that request's result, carrying the permission name and
        // result extras that Android reads for a permission request.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.CAMERA })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED }));
        idle();
        // After a permanent refusal, the screen starts no new request, whether for permission or
        // for the camera.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
