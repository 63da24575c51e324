/*
 * Checks MeterTypeActivity, which is reached by tapping a family's page in Home's pager. open
 * finds the page whose label is entry type-1 of device_types, taps it, checks the metertype extra
 * and builds the screen from the started intent. The guide button copies a help PDF into the files
 * directory and starts a viewer for it. The other tests drive the picture gallery and the web page
 * a picture opens, and open the history list of a single family.
 */
package com.pelvivo.supermeterbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norribex.database.FileDataBean;
import com.norribex.environment.IemHistoryFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Home's pager → MeterTypeActivity: guide PDF, gallery pages, the family's history. */
@RunWith(RobolectricTestRunner.class)
public class MeterTypeTest {

    /** Taps the pager page of the family, as a user on the Home tab does, and opens the screen it asks for. */
    private MeterTypeActivity open(int type) {
        // Storage permissions are granted so the start-up permission dialogs stay hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Family numbers start at 1 and the array starts at 0, so type 1 reads the first label.
        String label = main.getResources().getStringArray(R.array.device_types)[type - 1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof HomeActivity)) continue;
            ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewPager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // Each page is matched by its label text, not by its child index.
                if (label.contentEquals(((TextView) page.findViewById(R.id.laser_distancetv)).getText())) {
                    page.performClick();
                }
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // 0 is the default, so a missing extra fails this check.
        assertEquals(type, intent.getIntExtra("metertype", 0));
        return Robolectric.buildActivity(MeterTypeActivity.class, intent).setup().visible().get();
    }

    @Test
    public void guideCopiesTheFamilyPdfAndAsksForAViewer() throws Exception {
        MeterTypeActivity a = open(1);
        a.findViewById(R.id.guide_btn).performClick();
        File pdf = new File(a.getFilesDir(), "help_ildm.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF bytes can be searched as text.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // The copy must be a PDF that carries the laser help's title text.
        assertTrue(text.startsWith("%PDF") && text.contains("Laser distance meter help"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI from the app's FileProvider under the help path, not a
        // file path.
        assertEquals(Uri.parse("content://com.pelvivo.supermeterbox.fileprovider/help/help_ildm.pdf"), view.getData());
        // The viewer must be granted read permission on that URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Its own fallback copy takes the file name out of the path.
        pdf.delete();
        // Called with the full path, the fallback must recreate the deleted file under its own
        // name.
        a.getPdfFileIntent(a, pdf.getPath());
        assertTrue(pdf.exists());
    }

    @Test
    public void withoutATypeTheScreenOpensAndItsGuideIsTheGeneralHelp() {
        // With no metertype extra the screen still opens, and it shows no gallery dots.
        MeterTypeActivity a = Robolectric.buildActivity(MeterTypeActivity.class).setup().visible().get();
        assertEquals(0, ((RadioGroup) a.findViewById(R.id.galleryRaidoGroup)).getChildCount());
        a.findViewById(R.id.guide_btn).performClick();
        // The general help file is copied in place of a family's guide.
        assertTrue(new File(a.getFilesDir(), "meterapp_help.pdf").exists());
        assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
    }

    @Test
    public void galleryDotsFollowAndAPictureShowsItsPage() {
        MeterTypeActivity a = open(2);
        Gallery gallery = (Gallery) a.findViewById(R.id.focusGallery);
        RadioGroup dots = (RadioGroup) a.findViewById(R.id.galleryRaidoGroup);
        // This family has three dots; selecting position 4, past them, must leave the dot with id
        // 1 checked.
        assertEquals(3, dots.getChildCount());
        gallery.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals(1, dots.getCheckedRadioButtonId());

        // Tapping the selected picture shows the web view with the family's asset page.
        gallery.performItemClick(gallery.getSelectedView(), 4, 4);
        WebView web = (WebView) a.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("file:///android_asset/imm.html", shadowOf(web).getLastLoadedUrl());
        // Back while the page is shown hides it instead of finishing the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertFalse(a.isFinishing());
    }

    /**
     * Saves a file record of the given data type and creation time.
     */
    private static void file(String name, int dataType, String time) {
        FileDataBean f = new FileDataBean();
        f.setFileName(name);
        f.setDataType(dataType);
        f.setFileType(1);
        f.setCreateTime(time);
        f.save();
    }

    @Test
    public void historyListsTheFamilyNewestFirstAndOpensAFile() {
        // Of these records, the type 4 and type 41 ones are expected on this family's history and
        // the type 1 laser record is not.
        file("older environment", 4, "2026-02-01 09_05_00");
        file("laser", 1, "2026-03-01 09:00:00");
        file("newer 1880", 41, "2026-02-01 09:40:00");
        // Opens family 4, then builds the history screen from the intent that its history button
        // started.
        MeterTypeActivity a = open(4);
        a.findViewById(R.id.history_btn).performClick();
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().visible().get();

        ListView list = (ListView) h.findViewById(R.id.history_list);
        assertEquals(2, list.getCount());
        FileDataBean first = (FileDataBean) list.getItemAtPosition(0);
        // The type 41 record, with colons in its time, must come before the older one, whose time
        // uses underscores, so both formats order together.
        assertEquals("newer 1880", first.getFileName());
        assertEquals("older environment", ((FileDataBean) list.getItemAtPosition(1)).getFileName());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(h).getNextStartedActivity();
        assertEquals(IemHistoryFile.class.getName(), opened.getComponent().getClassName());
        // Tapping a row opens that file's history screen and passes its id as fileId.
        assertEquals(first.getId(), opened.getLongExtra("fileId", -1));
    }
}
