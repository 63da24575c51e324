/*
 * Checks the main screen's Files tab against records saved through FileDataBean. The flat list
 * must be sorted newest first, and the grouped view must hold one group per data type. The test
 * also opens a row, deletes one through the swipe menu and reloads the tab after an "updateFiles"
 * event. The helpers save a record, read a row's name, and click a view and then idle the looper
 * so queued work runs.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norribex.adapter.FileApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.imm.ImmHistoryFile;
import com.pelvivo.supermeterbox.obj.AddFileEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Files tab of the main screen: both views, open, swipe delete, reload after an update. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    /**
     * Saves a record with file type 1 and the given name, time and data type, and returns it so
     * its id can be compared later.
     */
    private static FileDataBean file(String name, String time, int dataType) {
        FileDataBean f = new FileDataBean();
        f.setFileName(name);
        f.setCreateTime(time);
        f.setDataType(dataType);
        f.setFileType(1);
        f.save();
        return f;
    }

    private static String name(ListView list, int i) {
        return ((FileDataBean) list.getAdapter().getItem(i)).getFileName();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsOpensDeletesAndReloads() {
        // Runs AsyncTasks on the calling thread, so file loading has finished by the end of each
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        file("laser", "2026-01-02 08:00:00", 1);
        // This time separates hours, minutes and seconds with underscores, as the multimeter
        // writes it, and must still sort as the newest of the three.
        FileDataBean imm = file("imm", "2026-04-01 10_05_00", 2);
        file("env", "2026-02-03 10:00:00", 41);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.files_Radio);

        ListView list = main.findViewById(R.id.flieListView);
        // Newest first: imm, then env, then laser.
        assertEquals("imm", name(list, 0));
        assertEquals("env", name(list, 1));
        assertEquals("laser", name(list, 2));
        click(main, R.id.top_tworightbtn);
        ExpandableListView groups = main.findViewById(R.id.expandable_listview);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Three distinct data types make three groups.
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        // Returns to the flat list before the row tests.
        click(main, R.id.top_twoleftbtn);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ImmHistoryFile.class.getName(), opened.getComponent().getClassName());
        assertEquals("FileHistory", opened.getType());
        // The opened file's id travels as fileId, and -1 means the extra is missing.
        assertEquals(imm.getId(), opened.getLongExtra("fileId", -1));

        // The delete button that a left swipe uncovers on the second row.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        // Deletes the second row, env, which leaves imm and laser in the list, two records in the
        // database and two groups.
        menu.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("laser", name(list, 1));
        assertEquals(2, DataBaseManger.getInstance().getFileSize());
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());

        // A file stored elsewhere shows once the tab is shown again after "updateFiles", in time
        // order with the multimeter's "HH_mm_ss" times in both views.
        file("later", "2026-04-01 10:40:00", 3);
        // The event only marks the tab for reloading; the new record shows after the tab is left
        // and shown again.
        EventBus.getDefault().post(new AddFileEvent("updateFiles"));
        click(main, R.id.home_Radio);
        click(main, R.id.files_Radio);
        // The time of "later" comes after imm's, so it now heads the list, and its type 3 heads
        // the groups.
        assertEquals("later", name(list, 0));
        assertEquals("imm", name(list, 1));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(FileApater.typeName(main, 3), groups.getExpandableListAdapter().getGroup(0));
    }
}
