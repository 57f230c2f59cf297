package com.lanteza.gocoder.sdk.api.data;

import java.util.Date;

/**
 * Data item class that can represent booleans, integers, doubles, strings, dates,
 * lists of data items and maps of data items
 */
public class WZDataItem {
    /**
     * The type tag decides which setValue and accessor may be called. Each one throws
     * RuntimeException on a mismatch, so only set(WZDataItem) can change the type after
     * construction.
     */
    private WZDataType dataType = WZDataType.NULL;
    /**
     * SHORT, INTEGER, LONG, FLOAT and DOUBLE values are all stored boxed as Double, and the typed
     * accessors narrow them back on the way out.
     */
    private Object value = null;

    /**
     * Initialize null data item
     */
    public WZDataItem() {
        dataType = WZDataType.NULL;
        value = null;
    }

    /**
     * Initialize double data item with specified value
     * @param   value             Double value to store in data item
     */
    public WZDataItem(double value) {
        // The tag must be assigned before setValue, because setValue rejects any value whose type
        // differs from the current tag. Every typed constructor relies on this order.
        dataType = WZDataType.DOUBLE;
        setValue(value);
    }

    /**
     * Initialize float data item with specified value
     * @param   value             Float value to store in data item
     */
    public WZDataItem(float value) {
        dataType = WZDataType.FLOAT;
        setValue(value);
    }

    /**
     * Initialize integer data item with specified value
     * @param   value             Integer value to store in data item
     */
    public WZDataItem(int value) {
        dataType = WZDataType.INTEGER;
        setValue(value);
    }

    /**
     * Initialize long data item with specified value
     * @param   value             Long value to store in data item
     */
    public WZDataItem(long value) {
        dataType = WZDataType.LONG;
        setValue(value);
    }

    /**
     * Initialize data item using existing data item
     * @param   value             Data item to use to initialize data item
     */
    public WZDataItem(WZDataItem value) {
        set(value);
    }

    /**
     * Initialize data item with data list object
     * @param   value             Data list to store in data item
     */
    public WZDataItem(WZDataList value) {
        dataType = WZDataType.DATA_LIST;
        setValue(value);
    }

    /**
     * Initialize data item with data map object
     * @param   value             Data map to store in data item
     */
    public WZDataItem(WZDataMap value) {
        dataType = WZDataType.DATA_MAP;
        setValue(value);
    }

    /**
     * Initialize data item with string object
     * @param   value             String to store in data item
     */
    public WZDataItem(String value) {
        dataType = WZDataType.STRING;
        setValue(value);
    }

    /**
     * Initialize data item with date object
     * @param   value             Date to store in data item
     */
    public WZDataItem(Date value) {
        dataType = WZDataType.DATE;
        setValue(value);
    }

    /**
     * Initialize data item with short object
     * @param   value             Short value to store in data item
     */
    public WZDataItem(short value) {
        dataType = WZDataType.SHORT;
        setValue(value);
    }

    /**
     * Initialize data item with boolean object
     * @param   value             Boolean value to store in data item
     */
    public WZDataItem(boolean value) {
        dataType = WZDataType.BOOLEAN;
        setValue(value);
    }

    /**
     * Set the current value of the data item with the value contained in the specified data item object
     * @param   value             Data item object to use to store value in data item
     */
    public void set(WZDataItem value) {
        // The tag is copied before the switch so each typed setValue call passes its check. A null
        // argument throws NullPointerException here. For DATE, DATA_MAP and DATA_LIST the source's
        // object is shared, not copied.
        dataType = value.dataType;
        switch (value.dataType) {
            case NULL:
                // NULL has no setValue overload, so the field is cleared directly.
                this.value = null;
                break;
            case BOOLEAN:
                setValue(value.booleanValue());
                break;
            case DATE:
                setValue(value.dateValue());
                break;
            case DOUBLE:
                setValue(value.doubleValue());
                break;
            case FLOAT:
                setValue(value.floatValue());
                break;
            case INTEGER:
                setValue(value.intValue());
                break;
            case LONG:
                setValue(value.longValue());
                break;
            case SHORT:
                setValue(value.shortValue());
                break;
            case STRING:
                setValue(value.stringValue());
                break;
            case DATA_MAP:
                setValue(value.dataMapValue());
                break;
            case DATA_LIST:
                setValue(value.dataListValue());
                break;
        }
    }

    /**
     * Get the data type of this data item object
     * @return  Type of this data item
     */
    public WZDataType getDataType() {
        return(dataType);
    }

    /**
     * Check whether this data item holds a primitive value rather than a data list or data map
     * @return  True if this data item is neither a data list nor a data map
     */
    public boolean isPrimitive() {
        // A NULL item counts as primitive.
        return(dataType != WZDataType.DATA_LIST && dataType != WZDataType.DATA_MAP);
    }

    /**
     * Set the value of this data item to the specified integer value
     * @param   value             Integer value to store in data item
     */
    public void setValue(int value) {
        if (dataType != WZDataType.INTEGER)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // Every int fits exactly in a double, so intValue returns the same number.
        this.value = (double)value;
    }

    /**
     * Set the value of this data item to the specified short value
     * @param   value             Short value to store in data item
     */
    public void setValue(short value) {
        if (dataType != WZDataType.SHORT)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // Every short fits exactly in a double.
        this.value = (double)value;
    }

    /**
     * Set the value of this data item to the specified long value
     * @param   value             Long value to store in data item
     */
    public void setValue(long value) {
        if (dataType != WZDataType.LONG)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // A long converts exactly only up to 2^53 in magnitude. For example, 9007199254740993L is
        // stored as 9007199254740992.0, and longValue then returns 9007199254740992.
        this.value = (double)value;
    }

    /**
     * Set the value of this data item to the specified float value
     * @param   value             Float value to store in data item
     */
    public void setValue(float value) {
        if (dataType != WZDataType.FLOAT)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // Widening float to double is exact, so floatValue returns the original float.
        this.value = (double)value;
    }

    /**
     * Set the value of this data item to the specified double value
     * @param   value             Double value to store in data item
     */
    public void setValue(double value) {
        if (dataType != WZDataType.DOUBLE)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        this.value = value;
    }

    /**
     * Set the value of this data item to the specified string value
     * @param   value             String value to store in data item
     */
    public void setValue(String value) {
        if (dataType != WZDataType.STRING)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // A null string is accepted. stringValue and toString then return null.
        this.value = value;
    }

    /**
     * Set the value of this data item to the specified boolean value
     * @param   value             Boolean value to store in data item
     */
    public void setValue(boolean value) {
        if (dataType != WZDataType.BOOLEAN)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        this.value = value;
    }

    /**
     * Set the value of this data item to the specified date value
     * @param   value             Date value to store in data item
     */
    public void setValue(Date value) {
        if (dataType != WZDataType.DATE)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        // The Date is stored by reference, so later changes to it by the caller show through.
        this.value = value;
    }

    /**
     * Set the value of this data item to the specified data map value
     * @param   value             Data map value to store in data item
     */
    public void setValue(WZDataMap value) {
        if (dataType != WZDataType.DATA_MAP)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        this.value = value;
    }

    /**
     * Set the value of this data item to the specified data list value
     * @param   value             Data list value to store in data item
     */
    public void setValue(WZDataList value) {
        if (dataType != WZDataType.DATA_LIST)
            throw new RuntimeException("Attempt to set a WOWZ data item value with a value of an invalid data type");
        this.value = value;
    }

    /**
     * Get the value of this data item as an integer value
     * @return  Integer value of the data item
     */
    public int intValue() {
        if (dataType != WZDataType.INTEGER)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        // Narrowing truncates, but under the INTEGER tag the stored value always came from an int,
        // so nothing is lost.
        return(((Double)value).intValue());
    }

    /**
     * Get the value of this data item as a long value
     * @return  Long value of the data item
     */
    public long longValue() {
        if (dataType != WZDataType.LONG)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        // This returns whatever setValue(long) stored, already rounded for magnitudes beyond 2^53.
        return(((Double)value).longValue());
    }

    /**
     * Get the value of this data item as a short value
     * @return  Short value of the data item
     */
    public short shortValue() {
        if (dataType != WZDataType.SHORT)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return(((Double)value).shortValue());
    }

    /**
     * Get the value of this data item as a float value
     * @return  Float value of the data item
     */
    public float floatValue() {
        if (dataType != WZDataType.FLOAT)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return(((Double)value).floatValue());
    }

    /**
     * Get the value of this data item as a double value
     * @return  Double value of the data item
     */
    public double doubleValue() {
        if (dataType != WZDataType.DOUBLE)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((Double)value);
    }

    /**
     * Get the value of this data item as a string value
     * @return  String value of the data item
     */
    public String stringValue() {
        if (dataType != WZDataType.STRING)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((String)value);
    }

    /**
     * Get the value of this data item as a date value
     * @return  Date value of the data item
     */
    public Date dateValue() {
        if (dataType != WZDataType.DATE)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((Date)value);
    }

    /**
     * Get the value of this data item as a boolean value
     * @return  Boolean value of the data item
     */
    public boolean booleanValue() {
        if (dataType != WZDataType.BOOLEAN)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((Boolean)value);
    }

    /**
     * Get the value of this data item as a data map value
     * @return  Data map value of the data item
     */
    public WZDataMap dataMapValue() {
        if (dataType != WZDataType.DATA_MAP)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((WZDataMap)value);
    }

    /**
     * Get the value of this data item as a data list value
     * @return  Data list value of the data item
     */
    public WZDataList dataListValue() {
        if (dataType != WZDataType.DATA_LIST)
            throw new RuntimeException("Attempt to access a WOWZ data item value through an invalid data type");
        return((WZDataList)value);
    }

    /**
     * Return string containing value of data item
     * @return  String containing value of data item
     */
    @Override
    public String toString() {
        String stringValue;
        // NULL yields an empty string. A DATE item holding a null Date throws
        // NullPointerException.
        switch (getDataType()) {
            case NULL:
                stringValue = "";
                break;
            case BOOLEAN:
                stringValue = Boolean.toString(booleanValue());
                break;
            case DATE:
                stringValue = dateValue().toString();
                break;
            case DOUBLE:
                stringValue = Double.toString(doubleValue());
                break;
            case FLOAT:
                stringValue = Float.toString(floatValue());
                break;
            case INTEGER:
                stringValue = Integer.toString(intValue());
                break;
            case LONG:
                stringValue = Long.toString(longValue());
                break;
            case SHORT:
                stringValue = Short.toString(shortValue());
                break;
            case STRING:
                stringValue = stringValue();
                break;
            default:
                // Only DATA_MAP and DATA_LIST reach this branch. They print Object's
                // class-name-and-hash form, not their contents.
                stringValue = super.toString();
                break;
        }
        return(stringValue);
    }
}
