package com.norribex.environment;

import android.content.Context;
import android.graphics.Color;

/**
 * One round button of the SectorMenuButton: an icon, its padding and a background colour.
 */
public class ButtonData {
    int iconResId;
    int paddingPx;
    int backgroundColor = Color.rgb(2, 211, 249);

    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
        ButtonData data = new ButtonData();
        data.iconResId = iconResId;
        data.paddingPx = (int) (iconPaddingDp * context.getResources().getDisplayMetrics().density);
        return data;
    }

    public void setBackgroundColorId(Context context, int colorResId) {
        backgroundColor = context.getResources().getColor(colorResId);
    }
}
