/*
 * A compound view that shows one meter's readings in one of two modes. The plain mode uses two
 * labels; the 1880 mode uses four labels inside the rl_1880 group. loadData and load1880Data each
 * switch the mode first, then write each reading as value followed by its unit in parentheses.
 * Separate setters drive the blue icon and name label.
 */
package com.norribex.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.DT90ALL.BaseData;
import com.norribex.DT90ALL.Class_DT1880;
import com.pelvivo.supermeterbox.R;

public class EnvironmentView extends RelativeLayout {
    private TextView value_main;
    private TextView value_main2;
    protected BaseData meterobj;
    private Context context;
    private TextView blueTV;
    private RelativeLayout value_rl;
    private TextView ms_tv;
    private TextView rh_tv;
    private TextView f_tv;
    private TextView cfm_tv;
    private ImageView blueIV;

    /**
     * This constructor inflates no layout, so every child field stays null. The show and blue
     * methods then do nothing, but loadData and load1880Data need the layout.
     */
    public EnvironmentView(Context context) {
        super(context);
        this.context = context;
    }

    public EnvironmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.environmentview, this,
                true);
        loadXML();
    }

    /**
     * Must run after inflate, because findViewById searches the children the inflate call just
     * attached.
     */
    private void loadXML() {
        blueIV = (ImageView) findViewById(R.id.blueIV);
        blueTV = (TextView) findViewById(R.id.blueTV);
        value_main = (TextView) findViewById(R.id.envi_value);
        value_main2 = (TextView) findViewById(R.id.envi_value2);

        ms_tv = (TextView) findViewById(R.id.ms_tv);
        rh_tv = (TextView) findViewById(R.id.rh_tv);
        f_tv = (TextView) findViewById(R.id.f_tv);
        cfm_tv = (TextView) findViewById(R.id.cfm_tv);
        value_rl = (RelativeLayout) findViewById(R.id.rl_1880);

    }


    /**
     * Switches to two-label mode before writing the text, e.g. a reading "12.3" with unit "V"
     * shows as "12.3(V)".
     */
    public void loadData(BaseData meterobjs) {
        this.meterobj = meterobjs;
        showOtherData();
        value_main.setText(meterobjs.getMeterData1_show()
                + ("(" + meterobjs.getMeterData1_unit()) + ")");
        value_main2.setText(meterobjs.getMeterData2_show()
                + "(" + meterobjs.getMeterData2_unit() + ")");

        value_rl.setVisibility(INVISIBLE);

    }

    /**
     * Keeps the meter in meterobj like loadData does, but fills the four labels inside the rl_1880
     * group.
     */
    public void load1880Data(Class_DT1880 meterobj) {
        this.meterobj = meterobj;
        show1880Data();
        ms_tv.setText(meterobj.getMeterData1_show()
                + "(" + meterobj.getMeterData1_unit() + ")");
        f_tv.setText(meterobj.getMeterData2_show()
                + "(" + meterobj.getMeterData2_unit() + ")");
        rh_tv.setText(meterobj.getMeterData3_show()
                + "(" + meterobj.getMeterData3_unit() + ")");
        cfm_tv.setText(meterobj.getMeterData4_show()
                + "(" + meterobj.getMeterData4_unit() + ")");

    }

    /**
     * Hides both main labels and shows the rl_1880 group; showOtherData does the reverse. Each
     * view is skipped when null.
     */
    public void show1880Data() {
        if (value_main != null) {
            if (value_main.getVisibility() != INVISIBLE)
                value_main.setVisibility(INVISIBLE);
        }
        if (value_main2 != null) {
            if (value_main2.getVisibility() != INVISIBLE)
                value_main2.setVisibility(INVISIBLE);
        }

        if (value_rl != null) {
            if (value_rl.getVisibility() != VISIBLE)
                value_rl.setVisibility(VISIBLE);
        }
    }

    public void showOtherData() {
        if (value_main != null) {
            if (value_main.getVisibility() != VISIBLE)
                value_main.setVisibility(VISIBLE);
        }
        if (value_main2 != null) {
            if (value_main2.getVisibility() != VISIBLE)
                value_main2.setVisibility(VISIBLE);
        }

        if (value_rl != null) {
            if (value_rl.getVisibility() != INVISIBLE)
                value_rl.setVisibility(INVISIBLE);
        }
    }

    /**
     * true selects the sw_icon_blue_c image and false selects sw_icon_blue_d.
     */
    public void setBlueShow(boolean b) {

        if (null != blueIV) {
            if (b)
                blueIV.setImageResource(R.drawable.sw_icon_blue_c);
            else
                blueIV.setImageResource(R.drawable.sw_icon_blue_d);

        }
    }

    public void showBlueName(String name) {
        if (blueTV != null)
            blueTV.setText(name);
    }

    public void setBlueNameShow(boolean b) {
        if (null != blueTV) {
            blueTV.setVisibility(b ? VISIBLE : INVISIBLE);
        }
    }

}
