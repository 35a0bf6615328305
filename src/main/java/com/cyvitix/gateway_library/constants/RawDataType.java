package com.cyvitix.gateway_library.constants;

/**
 * The last two characters equal MTAG_UUID ("a8") and MXLTAG_UUID ("ac") in Constants.
 */
public class RawDataType {
    /**
     * raw data
     */
    public static final String RAW_MX_DATA_TYPE = "00a8";
    /**
     * raw data mxl
     */
    public static final String RAW_MXL_DATA_TYPE = "00ac";
}
