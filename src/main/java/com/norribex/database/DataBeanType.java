/*
 * Integer codes compared with the dataType column of file records; a query for 4 also matches 41.
 */
package com.norribex.database;

//数据库数据类型区分
public class DataBeanType {

    public static int ILDM = 1;
    public static int IMultimeter = 2;
    public static int IMIT = 3;
    public static int IEnvironment = 4;
    public static int IEnvironment1880 = 41;//1880
    public static int ICTT = 5;
    public static int ITHERMO = 6;

}
