/*
 * Switches fragments in a FragmentActivity in answer to a RadioGroup and keeps the index of the
 * shown fragment in currentTab. The constructor needs at least one fragment and adds fragment 0 at
 * once, which matches currentTab starting at 0. After that, only onCheckedChanged drives showTab
 * and then tells the optional extra listener.
 */
package com.norribex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one of the tab fragments in the content view: fragment i belongs to the i-th button of
 * the radio group. The first fragment shows at once; checking another button hides the shown
 * fragment and shows (adding it the first time) the one of that button.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }

    private final FragmentActivity activity;
    private final List<Fragment> fragments;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private int currentTab;
    private OnRgsExtraCheckedChangedListener extraListener;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs) {
        this.activity = activity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragmentContentId, fragments.get(0)).commit();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to the button's child index, so the radio buttons must be direct
        // children in the same order as the fragments.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (extraListener != null) {
                    // Called even when showTab did nothing, for example when the shown tab is
                    // checked again or the index has no fragment.
                    extraListener.OnRgsExtraCheckedChanged(group, checkedId, i);
                }
                return;
            }
        }
    }

    private void showTab(int index) {
        if (index >= fragments.size() || index == currentTab) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Hiding and showing do not run lifecycle callbacks, so onPause and onResume are called
        // directly on the outgoing and returning fragments.
        fragments.get(currentTab).onPause();
        ft.hide(fragments.get(currentTab));
        Fragment target = fragments.get(index);
        if (target.isAdded()) {
            target.onResume();
            ft.show(target);
        } else {
            // A fragment added for the first time gets its lifecycle from the transaction, so
            // onResume is not called for it here.
            ft.add(fragmentContentId, target);
        }
        ft.commit();
        currentTab = index;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
        this.extraListener = listener;
    }
}
