/*
 * Integer codes for login types, 1 through 4, held in public non-final static fields.
 */
package com.talviria.common;

public class WarriorLoginType {
    public static int Tourist = 1;
    public static int Facebook = 2;
    public static int Google = 3;
    public static int Amazon = 4;
}
