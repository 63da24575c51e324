package com.norribex.DT90ALL;

/**
 * The environment meter being polled; it picks the data request code.
 */
public enum Enum_MeterType {
    None, DT851, DT90, DT91, DT92, DT93, DT95, DT1880
}
