package com.norribex.imit;

/**
 * One decoded frame of the insulation tester (filled by ImitMeterData, format at its top).
 */
public class ImitProtocol6650 {

    int iFunction;
    int iSubFunc = -1;
    int iSubFuncF2 = -1;
    boolean test;
    boolean bAlarmFlag;
    String strfunction;
    String strF2Value = "";
    String strValue1 = "", strUnit1 = "", strValue2 = "", strUnit2 = "";
    String[] strRCD = {"", "", "", "", "", ""};
    String strparameters = "";
    String strresults = "";

    /** 0x31..0x36 ('1'..'6') = F1..F6; F6 is the RCD test. */
    public int getiFunction() {
        return iFunction;
    }

    /** Channel 1 sub-function, -1 = none; on F6 0 = RCD_D (the sequence of six trip times). */
    public int getiSubFunc() {
        return iSubFunc;
    }

    /** Channel 2 sub-function (the setting), -1 = none. */
    public int getiSubFuncF2() {
        return iSubFuncF2;
    }

    /** Text of the channel 2 setting, e.g. "500V" or the RCD rated current "30mA"; "" if none. */
    public String getStrF2Value() {
        return strF2Value;
    }

    public String getStrRCD1() {
        return strRCD[0];
    }

    public String getStrRCD2() {
        return strRCD[1];
    }

    public String getStrRCD3() {
        return strRCD[2];
    }

    public String getStrRCD4() {
        return strRCD[3];
    }

    public String getStrRCD5() {
        return strRCD[4];
    }

    public String getStrRCD6() {
        return strRCD[5];
    }

    public String getStrValue1() {
        return strValue1;
    }

    public String getStrUnit1() {
        return strUnit1;
    }

    public String getStrValue2() {
        return strValue2;
    }

    public String getStrUnit2() {
        return strUnit2;
    }

    /** True on the frame that starts a new test (test key pressed). */
    public boolean isTest() {
        return test;
    }

    /** Function name, null for a function code outside F1..F6. */
    public String getStrfunction() {
        return strfunction;
    }

    public boolean isbAlarmFlag() {
        return bAlarmFlag;
    }

    /** Sub-function and setting, e.g. "RCD_D 30mA". */
    public String getStrparameters() {
        return strparameters;
    }

    /** The shown result in one line, e.g. "125.3 MΩ, 512 V". */
    public String getStrresults() {
        return strresults;
    }
}
