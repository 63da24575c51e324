package com.norribex.environment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * A round main button in the bottom right corner. A tap on it opens the other buttons on a
 * quarter circle around it (or closes them); a tap on one of those reports its index and closes
 * the menu.
 */
public class SectorMenuButton extends FrameLayout {
    private ButtonEventListener listener;
    private boolean expanded;
    private final int size;
    private final int radius;

    public SectorMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        size = (int) (44 * d);
        radius = (int) (110 * d);
    }

    public void setButtonDatas(List<ButtonData> datas) {
        removeAllViews();
        for (int i = datas.size() - 1; i >= 0; i--) {
            ButtonData data = datas.get(i);
            ImageView button = new ImageView(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(data.backgroundColor);
            bg.setStroke(2, Color.GRAY);
            button.setBackground(bg);
            button.setImageResource(data.iconResId);
            button.setPadding(data.paddingPx, data.paddingPx, data.paddingPx, data.paddingPx);
            button.setTag(i);
            if (i > 0) {
                double angle = Math.PI / 2 * (i - 1) / Math.max(1, datas.size() - 2);
                button.setTranslationX((float) (-radius * Math.cos(angle)));
                button.setTranslationY((float) (-radius * Math.sin(angle)));
                button.setVisibility(GONE);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    if (listener != null) {
                        listener.onButtonClicked(index);
                    }
                    if (index == 0 && !expanded) {
                        expand();
                    } else {
                        collapse();
                    }
                }
            });
            addView(button, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        }
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    private void expand() {
        expanded = true;
        showChildren(VISIBLE);
        if (listener != null) {
            listener.onExpand();
        }
    }

    public void collapse() {
        expanded = false;
        showChildren(GONE);
        if (listener != null) {
            listener.onCollapse();
        }
    }

    private void showChildren(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((Integer) child.getTag() > 0) {
                child.setVisibility(visibility);
            }
        }
    }
}
