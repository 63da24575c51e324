/*
 * Opens the stored-values list screen and the stored-pictures screen the way a stored file is
 * reopened: with an intent typed FileHistory that carries a file id. Each test first saves a file
 * record and the rows or pictures linked to it, and only then builds the screen. The checks then
 * read the views the screen filled from those records. The file helper returns the id that every
 * linked row is given in text form.
 */
package com.norribex.environment;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.norribex.database.FileDataBean;
import com.norribex.database.IemValueBear;
import com.norribex.database.ImmImageBear;
import com.pelvivo.supermeterbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The stored-file screens, opened as ProjectCellActivity opens them, with real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IemHistoryViewersTest {
    /**
     * Application context used for the intents, for the database records' screens and for the
     * cache directory that holds the test picture.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Saves a file record named Stored with the given data and file types and returns the id the
     * save assigned; the picture test checks that name in the screen title.
     */
    private long file(int dataType, int fileType) {
        FileDataBean f = new FileDataBean();
        f.setFileName("Stored");
        f.setDataType(dataType);
        f.setFileType(fileType);
        f.save();
        return f.getId();
    }

    /**
     * Both screens read the file to show from the fileId extra; the activity test reopens a stored
     * file with the same type.
     */
    private Intent intent(Class<?> c, long fileId) {
        return new Intent(app, c).setType("FileHistory").putExtra("fileId", fileId);
    }

    @Test
    public void fileViewerShowsFourValuesAndOverload() {
        long id = file(41, 1);
        IemValueBear row = new IemValueBear();
        // Rows link to their file by the id as text.
        row.setFileId(id + "");
        row.setValueType("IEM1880");
        row.setDataValue1(3.2f);
        row.setDataValue3(40.5f);
        // Overload on the fourth value makes that cell show OL instead of a number; value 2 is
        // left unset.
        row.setOL4(true);
        row.setDataUnit1("m/s");
        row.setDataUnit4("CFM");
        row.setDateTime("12-17-2026 10:11:12");
        row.save();
        // A second row of another value type gives the adapter two rows and supplies the view that
        // is recycled below.
        IemValueBear plain = new IemValueBear();
        plain.setFileId(id + "");
        plain.setValueType("IEM");
        plain.setDataUnit1("°C");
        plain.setDateTime("12-17-2026 10:11:13");
        plain.save();
        IemHistoryFile a = Robolectric.buildActivity(IemHistoryFile.class, intent(IemHistoryFile.class, id)).setup().get();
        ListView list = a.findViewById(R.id.iem_history_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The 1880 row is bound to a view recycled from a two-value row.
        View v = adapter.getView(0, adapter.getView(1, null, list), list);
        assertEquals(View.VISIBLE, v.findViewById(R.id.valuetv3).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.valuetv4).getVisibility());
        // The first value shows with four decimals, 3.2 as 3.2000, while the third shows as
        // stored, 40.5.
        assertEquals("3.2000", ((TextView) v.findViewById(R.id.valuetv)).getText().toString());
        assertEquals("40.5", ((TextView) v.findViewById(R.id.valuetv3)).getText().toString());
        assertEquals("OL", ((TextView) v.findViewById(R.id.valuetv4)).getText().toString());
        // Only the time part of the stored date-time string is shown.
        assertEquals("10:11:12", ((TextView) v.findViewById(R.id.timetv)).getText().toString());
        // The fourth column header shows the CFM unit stored as the first row's fourth unit.
        assertEquals("CFM", ((TextView) a.findViewById(R.id.iem_head4)).getText().toString());
    }

    @Test
    public void imageViewerShowsStoredScreenshots() throws Exception {
        long id = file(4, 2);
        // A real 20 by 10 red PNG is written; NATIVE graphics mode lets the screen decode its
        // actual pixels.
        File png = new File(app.getCacheDir(), "1_screen.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap shot = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImmImageBear image = new ImmImageBear();
        // The picture row links to the file by the id as text through setFildId.
        image.setFildId(id + "");
        image.setImagePath(png.getPath());
        image.save();
        IemHistoryImage a = Robolectric.buildActivity(IemHistoryImage.class, intent(IemHistoryImage.class, id)).setup().get();
        android.view.ViewGroup list = a.findViewById(R.id.iem_image_list);
        // One stored picture gives exactly one child in the picture container.
        assertEquals(1, list.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());
        // The pixel at (5, 2) lies inside the shown bitmap, so its colour confirms that the stored
        // pixels were decoded.
        assertEquals(Color.RED, shown.getPixel(5, 2));
        // The title shows the stored file's name.
        assertEquals("Stored", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    }
}
