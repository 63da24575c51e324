/*
 * Drives the Settings tab of the main screen under Robolectric. The first two list rows must each
 * start AlarmActivity, carrying their row index as the "alarmtype" extra. The next two rows open
 * an edit dialog whose confirmed text is stored in the shared MeterBoxPorConfig singleton and
 * shown again in the row's label.
 */
package com.norribex.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.MainActivity;
import com.pelvivo.supermeterbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Settings tab: each item opens or stores what it names. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void itemsOpenAlarmsAndStoreNumbers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_Radio).performClick();
        // Runs the pending main-looper tasks so the tab switch has shown the settings list before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.setting_list);
        for (int item = 0; item < 2; item++) {
            list.performItemClick(null, item, item);
            Intent alarm = shadowOf(main).getNextStartedActivity();
            assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
            // Row 0 must carry alarmtype 0 and row 1 alarmtype 1; -1 is the default returned when
            // the extra is absent, so a missing extra fails.
            assertEquals(item, alarm.getIntExtra("alarmtype", -1));
        }
        MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();
        for (int item = 2; item < 4; item++) {
            list.performItemClick(null, item, item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.alert_edit)).setText("2500" + item);
            // The positive button stores the typed text: row 2 writes 25002 and row 3 writes
            // 25003, so each stored value shows which row wrote it.
            dialog.findViewById(R.id.alert_pos).performClick();
        }
        assertEquals(25002, config.getMultimeterSamplingRate());
        assertEquals(25003, config.getMultimeterDurationTime());
        // After storing, row 2's label must read back the new rate in milliseconds.
        assertEquals("Sampling rate: 25002 ms", list.getAdapter().getItem(2));
    }
}
