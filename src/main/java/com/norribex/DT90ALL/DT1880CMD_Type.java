package com.norribex.DT90ALL;

/**
 * DT-1880 control frames (see MeterDataClass).
 */
public class DT1880CMD_Type {
    public static byte[] Transfer_Data = MeterDataClass.frame(0x18, 1);
    public static byte[] Stop_Data = MeterDataClass.frame(0x18, 0);
}
