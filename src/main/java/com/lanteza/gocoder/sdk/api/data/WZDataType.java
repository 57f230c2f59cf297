package com.lanteza.gocoder.sdk.api.data;

/**
 * The type tags of WZDataItem values and WZDataList elements
 */
public enum WZDataType {
    NULL, BOOLEAN, DATE, DOUBLE, FLOAT, INTEGER, LONG, SHORT, STRING, DATA_MAP, DATA_LIST
}
