/*
 * Drives the app's project screens in Robolectric against the same database instance the screens
 * use, so each test seeds rows through beans and DataBaseManger, works the screens through clicks
 * and synthetic touches, and then checks both the views and the stored rows. AsyncTasks are set to
 * run inline before each test, and idle() drains the main looper after each step, so the work a
 * click starts has finished before the assertions run. Each activity is started through start(),
 * which records its controller so that closeScreens can take every one down after the test,
 * whatever the test left open.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.norribex.database.IldmDataBean;
import com.norribex.database.ImitDataBean;
import com.norribex.database.ImmImageBear;
import com.norribex.database.ImmValueBear;
import com.norribex.database.ProjectDataBean;
import com.norribex.environment.IemHistoryFile;
import com.norribex.ildm.ui.menulistview.SwipeMenuLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Projects and their files, through the app's screens: create, edit, fill, delete, open. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * The same singleton the screens read and write, so rows saved here are what the screens list,
     * and the assertions read back what the screens stored.
     */
    private final DataBaseManger db = DataBaseManger.getInstance();
    /**
     * Filled by start() in order of starting; closeScreens walks it to end each activity,
     * including ones a test left behind another screen or that already finished.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void runTasksInline() {
        // Background work of an AsyncTask then runs on the calling thread, so loads and saves
        // started by a click are done once the click returns; only the posted results still need
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            // The same order Android uses to shut an activity down from the resumed state that
            // setup() leaves it in.
            c.pause().stop().destroy();
        }
    }

    /** Runs what is posted, frames included. */
    private static void idle() {
        // Advancing the clock by 50 ms, rather than running only what is due now, also runs
        // delayed posts such as frame callbacks, which come about every 16 ms.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and shows its window, so its
        // views are attached and sized before a test touches them.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        started.add(c);
        // Lets loads started in onCreate or onResume deliver their results, so lists are filled
        // before the test reads them.
        idle();
        return c.get();
    }

    private ProjectActivity projectsTab() {
        MainActivity main = start(MainActivity.class, null);
        // The tab's fragment is committed through a fragment transaction, which only runs once the
        // looper is idled on the next line.
        main.findViewById(R.id.project_Radio).performClick();
        idle();
        // The tab is found by its class, so the first ProjectActivity among the attached fragments
        // is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectActivity) {
                return (ProjectActivity) f;
            }
        }
        // Fails the calling test outright when the click did not attach the projects fragment.
        throw new AssertionError("no projects tab");
    }

    private ProjectCellActivity openProject(ProjectDataBean p) {
        // Type "ProjectHistory" with the id and name extras is the intent the cell screen is
        // opened with; the name extra is what renameProjectUpdatesTitle finds in the title.
        return start(ProjectCellActivity.class, new Intent().setType("ProjectHistory")
                .putExtra("projectId", p.getId()).putExtra("projectName", p.getProjectName()));
    }

    private ProjectDataBean project(String name) {
        ProjectDataBean p = new ProjectDataBean();
        p.setProjectName(name);
        // A fixed past time keeps this project older than any project the app creates during a
        // test.
        p.setCreateTime("2020-01-01 08:00:00");
        // The tests read p.getId() after this call, so the save has to give p its id.
        db.saveOrUpdateProject(p);
        return p;
    }

    private static FileDataBean file(String name, int dataType, int fileType, String time, Object projectId) {
        FileDataBean f = new FileDataBean();
        f.setFileName(name);
        f.setDataType(dataType);
        f.setFileType(fileType);
        f.setCreateTime(time);
        // A null projectId leaves the file outside every project, which is how the stored files
        // offered for adding are made; any other id is stored as text, e.g. 3 becomes "3".
        f.setProjectId(projectId == null ? null : projectId + "");
        f.save();
        return f;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, which works for positions not laid
        // out on screen; a check made on one returned row shows in a later call only through the
        // adapter's data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order for a TextView whose whole text matches; returns the first
     * match or null, so an option can be found by its label when its id is not at hand.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags row {@code position} to the left and taps the first item of its menu. */
    private static void swipeAndTapDelete(ListView list, int position) {
        // The index is relative to the first visible row, so position has to be on screen and laid
        // out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches at the vertical middle of the row and 90% across the list, so the drag has room
        // to travel left.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // A first step of 30 px starts a horizontal drag, the next goes 400 px left of the start,
        // and the up lands where the last move left off.
        float[] xs = {x, x - 30, x - 400, x - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Every event shares down time t and comes 20 ms after the one before, with no meta
            // state.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0));
        }
        // Checked before the tap, so a failed swipe fails here instead of as a missing menu item.
        assertTrue(((SwipeMenuLayout) row).isOpen());
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // Runs the posted deletion results and list refresh before the caller checks the counts.
        idle();
    }

    @Test
    public void createProjectsWithAndWithoutPicture() throws Exception {
        // An existing project without a picture, to check the default icon and that the new
        // project is listed above it.
        project("Old");
        ProjectActivity tab = projectsTab();
        tab.getView().findViewById(R.id.top_rightbtn).performClick();
        // Robolectric records the started intent instead of launching it, so the edit screen is
        // started by hand from that intent.
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals("NewProject", intent.getType());
        EditInfoActivity edit = start(EditInfoActivity.class, intent);

        // A real 40 by 30 PNG on disk, so the picked file exists and can be decoded when the
        // screen loads it.
        File pic = new File(edit.getCacheDir(), "site.png");
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        edit.findViewById(R.id.photoImageView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The bottom sheet's option is found by its label string, since the dialog's own views are
        // only reachable through its window.
        findText(sheet.getWindow().getDecorView(), edit.getString(R.string.photo_dia_file)).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Hands back the file's URI as the picker's result, which goes into the screen's
        // onActivityResult with the request code the screen used.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        ((EditText) edit.findViewById(R.id.projectnametv)).setText("Kitchen");
        ((EditText) edit.findViewById(R.id.noteets)).setText("sockets");
        // The button saves the project and finishes the screen, as the next assertions check.
        edit.findViewById(R.id.measurebtn).performClick();
        idle();

        assertTrue(edit.isFinishing());
        // Index 1: in the database's order the new project follows Old, while the list checked
        // below shows it first.
        ProjectDataBean saved = db.getAllProjectDataBeans().get(1);
        assertEquals("Kitchen", saved.getProjectName());
        assertEquals("sockets", saved.getNote());
        assertEquals(pic.getPath(), saved.getImagePath());
        // The save stamps the current time as yyyy-MM-dd HH:mm:ss; only the shape is checked
        // because the clock varies.
        assertTrue(saved.getCreateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ListView list = (ListView) tab.getView().findViewById(R.id.projcetListView);
        // The tab, still running behind the edit screen, has reloaded its list and now holds both
        // projects.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kitchen", text(row(list, 0), R.id.project_name_tv));
        View old = row(list, 1);
        assertEquals("Old", text(old, R.id.project_name_tv));
        ImageView icon = (ImageView) old.findViewById(R.id.project_icon_iv);
        // Old has no image path, so its row falls back to the project_photo drawable.
        assertEquals(R.drawable.project_photo, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void renameProjectUpdatesTitle() {
        ProjectDataBean p = project("Garage");
        ProjectCellActivity cell = openProject(p);
        TextView title = (TextView) cell.findViewById(R.id.top_title);
        assertEquals("Garage", title.getText().toString());
        // Opens the edit screen filled with the current project, as the name check below shows.
        cell.findViewById(R.id.top_tworightbtn).performClick();
        Intent intent = shadowOf(cell).getNextStartedActivity();
        EditInfoActivity edit = start(EditInfoActivity.class, intent);
        EditText name = (EditText) edit.findViewById(R.id.projectnametv);
        assertEquals("Garage", name.getText().toString());
        name.setText("Garage 2");
        // No idle() follows; the checks below hold straight after the click.
        edit.findViewById(R.id.measurebtn).performClick();

        // Still one project: the edit updates the row in place instead of adding one.
        assertEquals(1, db.getAllProjectDataBeans().size());
        assertEquals("Garage 2", db.findProject(p.getId()).getProjectName());
        // Editing keeps the original creation time.
        assertEquals("2020-01-01 08:00:00", db.findProject(p.getId()).getCreateTime());
        // The cell screen behind the editor shows the new name in its title.
        assertEquals("Garage 2", title.getText().toString());
    }

    /** What a file's viewers read: its rows of every family. */
    private String values(String fileId) {
        // Joins the shown values of every row, in the fixed order iem, ildm, imm values, imm
        // images, imit, so one string compare checks which families a file has rows in and what
        // they hold; e.g. a file with reading "15.20" and image "/shot.png" gives
        // "15.20/shot.png".
        String s = "";
        for (IemValueBear v : db.getIemValueBeans(fileId)) s += v.getDataValue1_show();
        for (IldmDataBean v : db.getAllIldmDataBeans(fileId)) s += v.getMeterdata();
        for (ImmValueBear v : db.getldImmValueBeans(fileId)) s += v.getDataValue1_show();
        for (ImmImageBear v : db.getldImmImageBeans(fileId)) s += v.getImagePath();
        for (ImitDataBean v : db.getAllImitDataBeans(fileId)) s += v.getResult();
        return s;
    }

    @Test
    public void addStoredFilesInBothViewsAndSelectAll() {
        ProjectDataBean p = project("Site");
        // Four stored files outside any project, one per family, with times out of order: clamp
        // newest on 2024-01-03, then env, laser, and imit on 2023-12-31.
        IldmDataBean page = new IldmDataBean();
        page.setFileId(file("laser", 1, 1, "2024-01-01 10:00:00", null).getId() + "");
        page.setMeterdata("1.234m");
        page.save();
        FileDataBean env = file("env", 41, 1, "2024-01-02 10:00:00", null);
        IemValueBear value = new IemValueBear();
        value.setFileId(env.getId() + "");
        value.setDataValue1_show("21.5");
        value.save();
        String clamp = file("clamp", 2, 1, "2024-01-03 10:00:00", null).getId() + "";
        ImmValueBear reading = new ImmValueBear();
        reading.setFileId(clamp);
        reading.setDataValue1_show("15.20");
        reading.save();
        ImmImageBear shot = new ImmImageBear();
        shot.setFildId(clamp);
        shot.setImagePath("/shot.png");
        shot.save();
        ImitDataBean test = new ImitDataBean();
        test.setFileId(file("imit", 3, 1, "2023-12-31 10:00:00", null).getId() + "");
        test.setResult("125.3 MΩ");
        test.save();
        ProjectCellActivity cell = openProject(p);
        cell.findViewById(R.id.top_twoleftbtn).performClick();
        // The dialog's choose_existed option opens the screen listing stored files.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_existed).performClick();
        AddFileActivity add = start(AddFileActivity.class, shadowOf(cell).getNextStartedActivity());

        ListView flat = (ListView) add.findViewById(R.id.flieListView);
        // The flat list is newest first, so clamp is row 0 and env row 1.
        assertEquals("clamp", text(row(flat, 0), R.id.file_name_tv));
        row(flat, 1).findViewById(R.id.file_check_cb).performClick();
        // Switches to the grouped view; both views share one selection, as the next checks show.
        add.findViewById(R.id.top_tworightbtn).performClick();
        ExpandableListView byType = (ExpandableListView) add.findViewById(R.id.expandable_listview);
        assertEquals(View.VISIBLE, byType.getVisibility());
        ExpandableListAdapter groups = byType.getExpandableListAdapter();
        int g = 0;
        // Finds the group titled by the iemmeters string, where env is the first child.
        while (!((String) groups.getGroup(g)).equals(add.getString(R.string.iemmeters))) {
            g++;
        }
        CheckBox envBox = (CheckBox) groups.getChildView(g, 0, true, null, byType).findViewById(R.id.file_check_cb);
        // The check made on env in the flat list shows in the grouped view.
        assertTrue(envBox.isChecked());
        envBox.performClick();
        // Unchecking in the grouped view clears the flat list too.
        assertFalse(((CheckBox) row(flat, 1).findViewById(R.id.file_check_cb)).isChecked());

        add.findViewById(R.id.top_right_title).performClick();
        // Select all checks row 2 (laser) and rechecks env.
        assertTrue(((CheckBox) row(flat, 2).findViewById(R.id.file_check_cb)).isChecked());
        add.findViewById(R.id.add_to_project).performClick();
        idle();

        List<FileDataBean> inProject = db.getAllFileDataBeans(p.getId() + "");
        assertEquals(4, inProject.size());
        // Four in the project but eight in all: adding copies files, leaving the four originals
        // outside any project.
        assertEquals(8, db.getAllFileDataBeans().size());
        String copied = "";
        for (FileDataBean f : inProject) {
            copied += "|" + f.getDataType() + ":" + values(f.getId() + "");
        }
        // The copies come back newest first, each with its family's rows re-attached under the new
        // file id; the clamp copy keeps both its reading and its image.
        assertEquals("|2:15.20/shot.png|41:21.5|1:1.234m|3:125.3 MΩ", copied);
        // The cell screen's list has reloaded with the four copies.
        assertEquals(4, ((ListView) cell.findViewById(R.id.projectcellListView)).getAdapter().getCount());
    }

    @Test
    public void checkedFileDeletedBySwipeIsNotAdded() {
        ProjectDataBean p = project("Site");
        file("gone", 1, 1, "2024-01-01 10:00:00", null);
        ProjectCellActivity cell = openProject(p);
        cell.findViewById(R.id.top_twoleftbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_existed).performClick();
        AddFileActivity add = start(AddFileActivity.class, shadowOf(cell).getNextStartedActivity());
        row((ListView) add.findViewById(R.id.flieListView), 0).findViewById(R.id.file_check_cb).performClick();
        add.findViewById(R.id.top_tworightbtn).performClick();
        ExpandableListView byType = (ExpandableListView) add.findViewById(R.id.expandable_listview);
        // Group 0 is opened and laid out by idle(), so its first child is on screen to swipe.
        byType.expandGroup(0);
        idle();
        // In the expanded list position 0 is the group header, so position 1 is the checked file.
        swipeAndTapDelete(byType, 1);

        add.findViewById(R.id.add_to_project).performClick();
        // Nothing is copied and the original is gone, so a check on a deleted file does not
        // survive into the add.
        assertEquals(0, db.getAllFileDataBeans().size());
    }

    @Test
    public void swipeDeletesFileThenProjectWithItsFiles() {
        ProjectDataBean p = project("Site");
        file("a", 1, 1, "2024-01-01 10:00:00", p.getId());
        file("b", 1, 1, "2024-01-02 10:00:00", p.getId());
        ProjectCellActivity cell = openProject(p);
        ListView files = (ListView) cell.findViewById(R.id.projectcellListView);
        // Row 0 is a: after the delete only b is left in the project.
        swipeAndTapDelete(files, 0);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("b", db.getAllFileDataBeans(p.getId() + "").get(0).getFileName());

        // A new main screen is started while the cell screen stays open; its tab lists the one
        // project.
        ListView projects = (ListView) projectsTab().getView().findViewById(R.id.projcetListView);
        swipeAndTapDelete(projects, 0);
        assertEquals(0, projects.getAdapter().getCount());
        assertEquals(0, db.getAllProjectDataBeans().size());
        // Deleting the project also removes the file left in it.
        assertEquals(0, db.getAllFileDataBeans().size());
    }

    @Test
    public void tapOnFileOpensItsViewer() {
        ProjectDataBean p = project("Site");
        // Stored as the environment and multimeter screens store times.
        FileDataBean f = file("dt1880", 41, 1, "2024-01-01 10_05_00", p.getId());
        ProjectCellActivity cell = openProject(p);
        ListView files = (ListView) cell.findViewById(R.id.projectcellListView);
        // Shown as dd/MM/yyyy HH:mm with seconds dropped; day and month are both 01 here, so their
        // order is not checked.
        assertEquals("01/01/2024 10:05", text(row(files, 0), R.id.cell_time_tv));
        files.performItemClick(row(files, 0), 0, 0);
        Intent viewer = shadowOf(cell).getNextStartedActivity();
        // A file of data type 41 opens IemHistoryFile with type "FileHistory" and the file's id as
        // a long extra.
        assertEquals(IemHistoryFile.class.getName(), viewer.getComponent().getClassName());
        assertEquals("FileHistory", viewer.getType());
        assertEquals(f.getId(), viewer.getLongExtra("fileId", -1));
    }
}
