package com.pelvivo.supermeterbox;

import android.support.v4.content.FileProvider;

import com.bluetooth.ble.jni.BleSDK;
import com.norribex.DT90ALL.MeterDataClass;
import com.norribex.database.DataBaseManger;
import com.norribex.ildm.IldmDataHandle;
import com.norribex.ildm.IldmMeterData;
import com.norribex.imit.ImitDataHandle;
import com.norribex.imit.ImitMeterData;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/**
 * Each test starts as a new process would: no subscriber of an earlier test's activities is left
 * on the default EventBus, and each singleton (database, Bluetooth, frame assemblers) is made
 * anew for the current application; FileProvider forgets the roots of an earlier test's files
 * directory.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Class<?>[] singletons = {DataBaseManger.class, AppManager.class, BleSDK.class,
                MeterDataClass.class, ImitDataHandle.class, ImitMeterData.class,
                IldmDataHandle.class, IldmMeterData.class};
        for (Class<?> singleton : singletons) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
