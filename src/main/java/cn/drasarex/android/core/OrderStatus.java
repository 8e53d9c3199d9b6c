/*
 * Order states as ints, from 0 for unknown up to 6 for a duplicate order, each value distinct.
 */
package cn.drasarex.android.core;

public class OrderStatus {
    public static final int UNKNOWN =  0;
    public static final int UNPAY = 1;
    public static final int PAYING = 2;
    public static final int SUCCESS = 3;
    public static final int FAILURE= 4;
    public static final int CANCELED = 5;
    public static final int DUPLICATE = 6;
}
