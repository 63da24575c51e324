package com.pelvivo.supermeterbox;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live activities: BaseActivity adds each screen when it is created and removes it
 * when it is destroyed.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void delActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
