/*
 * Feeds a list view with stored meter readings, one row per reading showing its position, one to
 * four values and the time of day. getView reads each IemValueBear by position, rounds its values
 * to four decimals, turns them into text ("OL" when the matching overload flag is set) and writes
 * them into a recycled or newly inflated row held by a ViewHolder. Rows whose value type is
 * IEM1880 show four value columns in smaller text, and other rows hide the last two. setDataList
 * and updateData both replace the list, but only updateData refreshes the view.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.database.IemValueBear;
import com.pelvivo.supermeterbox.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class IemHistoryFileApater extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<IemValueBear> valueDataBeans;

    private int number = 0;

    private boolean showSecondValue;

    /**
     * showSecondValue is unboxed into a boolean, so passing null throws. When it is false, the
     * second value column stays empty unless the unit is Lux or FC.
     */
    public IemHistoryFileApater(Context content,
                                List<IemValueBear> valuedata,
                                Boolean showSecondValue) {

        this.context = content;

        this.valueDataBeans = valuedata;

        this.showSecondValue = showSecondValue;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the rows on screen change only when
     * the list view next asks the adapter for data.
     */
    public void setDataList(List<IemValueBear> listdata) {
        this.valueDataBeans = listdata;
    }

    public void updateData(ArrayList<IemValueBear> array) {

        this.valueDataBeans = array;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return valueDataBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return valueDataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.iem_history_file_list, null);

            viewholder = new ViewHolder();

            viewholder.serialnumbertv = convertView.findViewById(R.id.serialnumbertv);

            viewholder.valuetv = convertView.findViewById(R.id.valuetv);

            viewholder.valuetv2 = convertView.findViewById(R.id.valuetv2);

            viewholder.valuetv3 = convertView.findViewById(R.id.valuetv3);

            viewholder.valuetv4 = convertView.findViewById(R.id.valuetv4);

            viewholder.timetv = convertView.findViewById(R.id.timetv);

            convertView.setTag(viewholder);
        } else {

            if (valueDataBeans != null) {
                number = valueDataBeans.size();
            }

            viewholder = (ViewHolder) convertView.getTag();
        }

        String valueType = valueDataBeans.get(position).getValueType();

        // Only IEM1880 readings carry a third and fourth value. For any other type these stay 0
        // and their strings stay empty.
        float data3 = 0f;
        float data4 = 0f;

        if (valueType.equals("IEM1880")) {
            data3 = valueDataBeans.get(position).getDataValue3();
            data4 = valueDataBeans.get(position).getDataValue4();

            // Rounds to four decimals through a scaled integer: 1.23456 becomes 12345.6, rounds to
            // 12346 and divides back to 1.2346.
            data3 = (float) (Math.round(data3 * 10000f) / 10000d);
            data4 = (float) (Math.round(data4 * 10000f) / 10000d);

        }

        float data1 = valueDataBeans.get(position).getDataValue1();

        float data2 = valueDataBeans.get(position).getDataValue2();

        data1 = (float) (Math.round(data1 * 10000f) / 10000d);

        data2 = (float) (Math.round(data2 * 10000f) / 10000d);

        String data1String = "";
        String data2String;
        String data3String = "";
        String data4String = "";

        if (valueDataBeans.get(position).isOL1()) {
            data1String = "OL";
        } else {
            // The first value always goes through floatToString, so 1.5 shows as "1.5000".
            data1String = floatToString(data1);
        }

        if (showSecondValue) {

            if (valueDataBeans.get(position).isOL2()) {
                data2String = "OL";
            } else {

                // Values under 0.001 in size are formatted to four decimals, because
                // Float.toString would print 0.0005 as "5.0E-4". Larger values keep
                // Float.toString, so 1.5 shows as "1.5".
                if (Math.abs(data2) < 0.001) {
                    data2String = floatToString(data2);

                } else {
                    data2String = "" + data2;
                }

            }

            if (valueType.equals("IEM1880")) {

                if (valueDataBeans.get(position).isOL3()) {
                    data3String = "OL";
                } else {
                    if (Math.abs(data3) < 0.001) {
                        data3String = floatToString(data3);

                    } else {
                        data3String = "" + data3;
                    }
                }

                if (valueDataBeans.get(position).isOL4()) {
                    data4String = "OL";
                } else {
                    if (Math.abs(data4) < 0.001) {
                        data4String = floatToString(data4);

                    } else {
                        data4String = "" + data4;
                    }
                }
            }

        } else {
            data2String = "";
        }

        // Serial numbers count from 1, so position 0 shows "1".
        viewholder.serialnumbertv.setText("" + (position + 1));

        if(valueDataBeans.get(position).getDataUnit1().contains("Lux")
                ||valueDataBeans.get(position).getDataUnit1().contains("FC")){

            viewholder.valuetv.setText(data1String);
            viewholder.valuetv2.setText(valueDataBeans.get(position).getDataValue2_show());

        }else{
            viewholder.valuetv.setText(data1String);
            viewholder.valuetv2.setText(data2String);
        }

        if (valueType.equals("IEM1880")) {
            viewholder.valuetv3.setText(data3String);
            viewholder.valuetv4.setText(data4String);
            viewholder.valuetv3.setVisibility(View.VISIBLE);
            viewholder.valuetv4.setVisibility(View.VISIBLE);

            // All six texts drop to size 12 while the two extra columns are visible.
            viewholder.valuetv.setTextSize(12);
            viewholder.valuetv2.setTextSize(12);
            viewholder.valuetv3.setTextSize(12);
            viewholder.valuetv4.setTextSize(12);
            viewholder.timetv.setTextSize(12);
            viewholder.serialnumbertv.setTextSize(12);

        } else {
            viewholder.valuetv3.setVisibility(View.GONE);
            viewholder.valuetv4.setVisibility(View.GONE);

            // A recycled IEM1880 row gets the layout's size back.
            viewholder.valuetv.setTextSize(14);
            viewholder.valuetv2.setTextSize(14);
            viewholder.timetv.setTextSize(14);
            viewholder.serialnumbertv.setTextSize(14);
        }


        viewholder.timetv.setText(getDateFormat(valueDataBeans.get(position).getDateTime()));

        return convertView;
    }

    // Rounds half-up and formats with four decimal places
    private String floatToString(float fl) {
        String result = "";
        BigDecimal bd = new BigDecimal(fl);
        fl = bd.setScale(4, bd.ROUND_HALF_UP).floatValue();

        // strTmp is "%.4f". String.format uses the default locale, so the decimal separator
        // follows the device language, for example a comma in some locales.
        String strTmp = String.format("%%.%df", 4);
        if (strTmp != null) {
            result = String.format(strTmp, fl);
        }
        return result;
    }

    /**
     * Holds the row's six text views, found once at inflation and stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView serialnumbertv;
        public TextView valuetv;
        public TextView valuetv2;
        public TextView valuetv3;
        public TextView valuetv4;
        public TextView timetv;
    }

    /**
     * Parses the stored MM-dd-yyyy HH:mm:ss text and returns only its HH:mm:ss part, dropping the
     * date. Text that fails to parse gives an empty string after its stack trace is printed.
     */
    private String getDateFormat(String strdate) {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

        String strDates = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        try {
            strDates = formatter.format(simpleDateFormat.parse(strdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (strDates == null) {
            strDates = "";
        }
        return strDates;
    }
}
