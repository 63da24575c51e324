/*
 * Checks the alarm limit screen through its views. The "alarmtype" extra picks the set of
 * functions, 0 or 1, and limits are written to the MeterBoxPorConfig singleton, which the
 * assertions read back. The wheel picker opens with wheelbtn, and its choice is taken with okbtn
 * or dropped with cancelbtn. Refusals show a dialog with an alert_msg text while the activity
 * stays open.
 */
package com.norribex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norribex.meter.tools.MeterBoxPorConfig;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.ui.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Alarm limits: stored, shown again, and the rules that keep the user on the screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private AlarmActivity a;

    private void start(int type) {
        a = Robolectric.buildActivity(AlarmActivity.class,
                new Intent().putExtra("alarmtype", type)).setup().get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags a wheel up by the given number of items and lets go. */
    private void drag(int id, int items) {
        WheelView wheel = a.findViewById(id);
        // One item is taken as the height of the wheel's first child, so dragging by items * h
        // moves that many rows.
        int h = wheel.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - items * h, 0));
        // Held still before letting go: no fling, the wheel settles where it was dragged.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 590, MotionEvent.ACTION_MOVE, x, y - items * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - items * h, 0));
        ShadowLooper.idleMainLooper();
    }

    private void assertMessage(int msg) {
        // Reads the message of the most recently shown dialog, so it must follow the click that is
        // expected to show it.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg);
        assertEquals(a.getString(msg), shown.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void limitsOfTwoUnitsStoredAndShownAgain() {
        MeterBoxPorConfig c = MeterBoxPorConfig.getInstance();
        // Runs once for each alarm type, 0 and 1, with the same steps.
        for (int t = 0; t < 2; t++) {
            start(t);
            click(R.id.togglebutton);
            assertEquals(View.VISIBLE, a.findViewById(R.id.alarm_content_rl).getVisibility());
            click(R.id.togglebutton2);
            // These limits go to the unit shown on opening; the final checks find them as the
            // Voltage V limits for type 0 and the Temperature °C limits for type 1.
            type(R.id.hied, "40");
            type(R.id.lowed, "5");
            // Third function, third unit: Resistance / KΩ, or Wind speed / Km/h.
            click(R.id.wheelbtn);
            // Two items up on each wheel moves from the first function and unit to the third of
            // each.
            drag(R.id.wheel_left, 2);
            drag(R.id.wheel_right, 2);
            click(R.id.okbtn);
            assertEquals(t == 0 ? "K\u2126" : "Km/h", text(R.id.sel_unit));
            click(R.id.togglebutton2);
            type(R.id.hied, "20");
            type(R.id.lowed, "1.5");
            // The back button leaves only when the limits pass the checks; here they do, so the
            // screen finishes.
            click(R.id.top_leftbtn);
            assertTrue(a.isFinishing());

            start(t);
            // Reopening shows the first unit's limits with one decimal, 40 as "40.0", and choosing
            // the third unit again shows 20.0 and 1.5.
            assertEquals("40.0", text(R.id.hied));
            assertEquals("5.0", text(R.id.lowed));
            assertTrue(((ToggleButton) a.findViewById(R.id.togglebutton2)).isChecked());
            click(R.id.wheelbtn);
            drag(R.id.wheel_left, 2);
            drag(R.id.wheel_right, 2);
            click(R.id.okbtn);
            assertEquals("20.0", text(R.id.hied));
            assertEquals("1.5", text(R.id.lowed));
        }
        assertTrue(c.isMulti_Resistance_KΩ_ON());
        assertEquals(20f, c.getMulti_Resistance_KΩ_High(), 0);
        assertEquals(5f, c.getMulti_Voltage_V_Low(), 0);
        assertTrue(c.isEnvironment_WindSpeed_h_ON());
        assertEquals(1.5f, c.getEnvironment_WindSpeed_h_Low(), 0);
        assertEquals(40f, c.getEnvironment_Temperature_C_High(), 0);
    }

    @Test
    public void lowAboveHighAndMissingLimitAreRefused() {
        start(0);
        click(R.id.togglebutton);
        click(R.id.togglebutton2);
        type(R.id.hied, "10");
        type(R.id.lowed, "12");
        // With low 12 above high 10 the low limit is not written, so Voltage low stays 0.
        assertEquals(0f, MeterBoxPorConfig.getInstance().getMulti_Voltage_V_Low(), 0);
        click(R.id.top_leftbtn);
        assertMessage(R.string.alarm_alert2);
        click(R.id.wheelbtn);
        // The same refusal blocks opening the wheel picker.
        assertMessage(R.string.alarm_alert2);
        type(R.id.lowed, "");
        click(R.id.wheelbtn);
        // An empty low field gives the missing-limit message, and the wheel layout stays hidden.
        assertMessage(R.string.alarm_alert);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.wheellayout).getVisibility());
        click(R.id.top_leftbtn);
        assertMessage(R.string.alarm_alert);
    }

    @Test
    public void aLonePointIsNoLimitYet() {
        start(0);
        click(R.id.togglebutton);
        click(R.id.togglebutton2);
        // A lone point does not count as a limit, so leaving is refused, while "8." is stored as
        // 8.
        type(R.id.hied, ".");
        type(R.id.lowed, "5");
        assertEquals(5f, MeterBoxPorConfig.getInstance().getMulti_Voltage_V_Low(), 0);
        click(R.id.top_leftbtn);
        assertMessage(R.string.alarm_alert);
        type(R.id.hied, "8.");
        assertEquals(8f, MeterBoxPorConfig.getInstance().getMulti_Voltage_V_High(), 0);
    }

    @Test
    public void cancelGoesBackToTheShownPairAndItsFlag() {
        MeterBoxPorConfig c = MeterBoxPorConfig.getInstance();
        // The stored state is set before the screen opens, so it starts on Voltage V with limits
        // 10 and 2.
        c.setMultimeter_Alarm_ON(true);
        c.setMulti_Voltage_V_ON(true);
        c.setMulti_Voltage_V_High(10);
        c.setMulti_Voltage_V_Low(2);
        start(0);
        click(R.id.wheelbtn);
        drag(R.id.wheel_left, 2);
        // The left wheel alone is dragged to the third function, and the unit shown changes with
        // it.
        assertEquals("\u2126", text(R.id.sel_unit));
        click(R.id.cancelbtn);
        assertEquals("Voltage", text(R.id.sel_name));
        assertEquals("V", text(R.id.sel_unit));
        // Cancel brings back the shown function with its own unit list, two units for Voltage, and
        // its high limit.
        assertEquals(2, ((WheelView) a.findViewById(R.id.wheel_right)).getAdapter().getCount());
        assertEquals("10.0", text(R.id.hied));
        // The unit's alarm is still on, so leaving without a low limit is refused.
        type(R.id.lowed, "");
        click(R.id.top_leftbtn);
        assertMessage(R.string.alarm_alert);
    }
}
