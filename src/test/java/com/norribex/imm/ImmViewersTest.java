/*
 * Robolectric tests for the stored-file viewers. Each test first saves rows with save(), then
 * opens a viewer with an Intent of type "FileHistory" that carries the file id, and checks what
 * the viewer's list renders. The image test writes a real PNG to the cache directory, and the
 * class's native graphics mode lets the shown bitmap keep its pixels. The editor tests reach
 * ImmFileEdit through the viewer's edit button or a direct intent. They drive its photo sheet by
 * finding items by their text, then answer the picker or permission request with receiveResult.
 */
package com.norribex.imm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ImmImageBear;
import com.norribex.database.ImmValueBear;
import com.pelvivo.supermeterbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The three stored-file viewers, opened as ProjectCellActivity opens them, with real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImmViewersTest {

    /**
     * Saves a file row with the given name and fileType and returns its generated id. dataType is
     * 2 and the note is "bench"; the editor test later expects both to survive a save unchanged.
     */
    private static long file(String name, int type) {
        FileDataBean f = new FileDataBean();
        f.setFileName(name);
        f.setFileType(type);
        f.setDataType(2);
        f.setCreateTime("2026-12-17 09_30_00");
        f.setNote("bench");
        f.save();
        return f.getId();
    }

    /**
     * Saves one reading for fileId, with the id stored as a string. Unit "Hz" and function "FREQ"
     * are set for the second channel only when show2 is non-empty, so passing "" gives a
     * one-channel row.
     */
    private static void value(long fileId, String show, String unit, String fun, boolean ol, String show2) {
        ImmValueBear v = new ImmValueBear();
        v.setFileId(fileId + "");
        v.setDataValue1_show(show);
        v.setDataUnit1(unit);
        v.setDataFun1(fun);
        v.setOL1(ol);
        v.setDataValue2_show(show2);
        v.setDataUnit2(show2.isEmpty() ? "" : "Hz");
        v.setDataFun2(show2.isEmpty() ? "" : "FREQ");
        v.setDateTime("12-17-2026 09:30:01");
        v.save();
    }

    private static <T extends Activity> T open(Class<T> c, long fileId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).setType("FileHistory").putExtra("fileId", fileId);
        // setup() runs create, start and resume, so the viewer has filled its list before the test
        // reads it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String row(Activity a, int i) {
        // Compares the adapter item's toString() rather than the drawn row, so the assertions pin
        // the text format each item renders.
        return ((ListView) a.findViewById(R.id.imm_history_list)).getAdapter().getItem(i).toString();
    }

    @Test
    public void fileAndMeasureViewersShowValuesAndEditOpensEditor() {
        long id = file("Bench run", 1);
        value(id, "12.34", "V", "DC", false, "");
        value(id, "OL", "K\u2126", "RES", true, "");
        ImmHistoryFile f = open(ImmHistoryFile.class, id);
        assertEquals("Bench run", ((TextView) f.findViewById(R.id.imm_history_title)).getText().toString());
        // Expected layout: index with a dot, then value and unit, function and time, each part
        // separated by two spaces.
        assertEquals("1.  12.34 V  DC  12-17-2026 09:30:01", row(f, 0));
        // The overload row is checked only by its prefix, so its time stamp is not compared.
        assertTrue(row(f, 1).startsWith("2.  OL K\u2126  RES"));
        f.findViewById(R.id.imm_history_edit).performClick();
        // The click only records the editor intent; the test checks its target class and that it
        // passes the same fileId on.
        Intent edit = shadowOf(f).getNextStartedActivity();
        assertEquals(ImmFileEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("fileId", 0));

        long mid = file("Memory", 3);
        value(mid, "230.5", "V", "AC", false, "50.00");
        // A fileType 3 file opened in the measure viewer puts the second channel after " | ", with
        // the function before the value.
        assertEquals("1.  AC 230.5 V  |  FREQ 50.00 Hz", row(open(ImmMeasureFile.class, mid), 0));
    }

    @Test
    public void imageViewerShowsShotsAndOneLarge() throws Exception {
        long id = file("Shots", 2);
        // A solid blue 40x30 PNG, so the pixel at (20, 15) lies inside it and must read back as
        // blue if the viewer decoded the stored file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1_screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap stored = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            stored.eraseColor(Color.BLUE);
            stored.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImmImageBear shot = new ImmImageBear();
        shot.setFildId(id + "");
        shot.setImagePath(png.getPath());
        shot.save();
        ImmHistoryImage a = open(ImmHistoryImage.class, id);
        ListView list = a.findViewById(R.id.imm_history_list);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row fresh; the row itself is the ImageView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) row).getDrawable()).getBitmap().getPixel(20, 15));
        // Tapping the shot opens a dialog for the large view; the test only checks that a dialog
        // is showing.
        list.performItemClick(row, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editButtonRenamesFileSetsNoteAndPhotoAndSaves() throws Exception {
        long id = file("Bench run", 1);
        ImmHistoryFile viewer = open(ImmHistoryFile.class, id);
        viewer.findViewById(R.id.imm_history_edit).performClick();
        // The recorded intent is launched for real so the editor gets the viewer's fileId;
        // visible() attaches its window before clicks.
        ImmFileEdit edit = Robolectric.buildActivity(ImmFileEdit.class,
                shadowOf(viewer).getNextStartedActivity()).setup().visible().get();
        EditText name = edit.findViewById(R.id.projectnametv);
        EditText note = edit.findViewById(R.id.noteets);
        assertEquals("Bench run", name.getText().toString());
        assertEquals("bench", note.getText().toString());

        File pic = new File(edit.getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A blank PNG is enough here; the test only checks that its path is stored.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.photoImageView).performClick();
        ArrayList<View> items = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, edit.getString(R.string.photo_dia_file), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the sheet must carry the file-choice text, so a duplicate label
        // would fail here.
        assertEquals(1, items.size());
        items.get(0).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Answers the editor's pick request as a picker would, with RESULT_OK and a file Uri of
        // the saved PNG.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        name.setText("Mains check");
        note.setText("kitchen socket");
        // The save button must finish the editor and store the new name, note and picture path
        // while keeping dataType 2 and fileType 1.
        edit.findViewById(R.id.measurebtn).performClick();

        assertTrue(edit.isFinishing());
        FileDataBean saved = DataBaseManger.getInstance().getFileDataBean(id);
        assertEquals("Mains check", saved.getFileName());
        assertEquals("kitchen socket", saved.getNote());
        assertEquals(pic.getPath(), saved.getImagePath());
        assertEquals(2, saved.getDataType());
        assertEquals(1, saved.getFileType());
    }

    /**
     * Opens the photo sheet and clicks the first view whose text equals the string resource;
     * items.get(0) throws if the sheet has no such item.
     */
    private static void sheetItem(ImmFileEdit edit, int text) {
        edit.findViewById(R.id.photoImageView).performClick();
        ArrayList<View> items = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, edit.getString(text), View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }

    /**
     * Picks pic through the sheet's file item and delivers it as the result of the request that
     * the item started.
     */
    private static void pick(ImmFileEdit edit, File pic) {
        sheetItem(edit, R.string.photo_dia_file);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
    }

    @Test
    public void newPictureAsksToSaveUnreadableOneKeepsItAndCameraRefusalEndsTheAsking() throws Exception {
        // The editor is opened directly, with only a fileId extra and no type.
        ImmFileEdit edit = Robolectric.buildActivity(ImmFileEdit.class,
                new Intent().putExtra("fileId", file("Bench run", 1))).setup().visible().get();
        File pic = new File(edit.getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(edit, pic);
        // With an unsaved new picture, the back button shows a prompt titled with the save-image
        // string instead of finishing.
        edit.findViewById(R.id.top_leftbtn).performClick();
        assertFalse(edit.isFinishing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.EditBitmap_saveimage), shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        // A picture that cannot be read leaves the shown one drawable.
        pick(edit, new File(edit.getCacheDir(), "gone.png"));
        // There is no assertion on the drawing; the test only needs drawing the whole window after
        // the unreadable pick to finish without an exception.
        edit.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));

        // Camera refused for good (no rationale due): the answer is taken, not asked again.
        sheetItem(edit, R.string.photo_dia_camera);
        // Choosing the camera first starts a permission request, recorded as an activity started
        // for result. It is answered with CAMERA marked denied.
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.CAMERA })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED }));
        // Nothing further is started after the denial, neither a camera intent nor a second
        // request.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }
}
