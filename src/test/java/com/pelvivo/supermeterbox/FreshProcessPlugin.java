package com.pelvivo.supermeterbox;

import com.norribex.database.DataBaseManger;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/**
 * Each test starts as a new process would: no subscriber of an earlier test's activities is left
 * on the default EventBus, and DataBaseManger opens the current application's database.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DataBaseManger.class, "instance", null);
    }
}
