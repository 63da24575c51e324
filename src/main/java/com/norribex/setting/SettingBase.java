package com.norribex.setting;

import com.pelvivo.supermeterbox.MainBase;

/**
 * Base of the settings screens: tints the status bar as the main screen does (MainBase's
 * setTopTootl).
 */
public class SettingBase extends MainBase {
}
