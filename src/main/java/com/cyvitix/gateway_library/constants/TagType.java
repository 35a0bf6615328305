package com.cyvitix.gateway_library.constants;

/**
 * Each code here is unique, though not in source order. 0x02 and 0x05 are not taken.
 */
public class TagType {
    /**
     * qtag type
     * */
    public final static int QTAG_DATA_TYPE  = 0x01;
    /**
     * shock tag type
     * */
    public final static int SHOCK_DATA_TYPE = 0x03;
    /**
     * mx tag type
     * */
    public final static int MX_DATA_TYPE    = 0x04;
    /**
     * tbox data type
     * */
    public final static int TB_DATA_TYPE    = 0x06;
    /**
     * mxl tag type
     * */
    public final static int MXL_DATA_TYPE   = 0x08;
    /**
     * lis shock
     * */
    public static final int LIS_SHOCK_DATA_TYPE = 0x07;
}
