package com.lanteza.gocoder.sdk.api.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Data list class that wraps a list of data items (booleans, integers, doubles, strings,
 * dates or lists of data items or maps of data items)
 */
public class WZDataList implements Iterable {
    /**
     * The element type is fixed at construction. Every item added must carry exactly this tag, so
     * a list declared NULL accepts only NULL items.
     */
    private WZDataType dataType = WZDataType.NULL;
    private ArrayList<WZDataItem> dataItems = new ArrayList<WZDataItem>();

    /**
     * Initialize data list using specified data type
     * @param   dataType          Data type to use to initialize data list with
     */
    public WZDataList(WZDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Get the data type of this data list object
     * @return  Type of this data list
     */
    public WZDataType getDataType() {
        return(dataType);
    }

    /**
     * Return the number of elements in the data list
     * @return  Number of elements in the data list
     */
    public int size() {
        return(dataItems.size());
    }

    /**
     * Add the specified data item object to the data list at the specified location
     * @param   index             Index for new data item
     * @param   dataItem          Data item to add to data list
     */
    public void add(int index,WZDataItem dataItem) {
        // The type check runs before insertion, so no mixed types ever enter the list. A null item
        // throws NullPointerException, and an out-of-range index throws IndexOutOfBoundsException
        // after the check passes.
        if (dataItem.getDataType() != dataType)
            throw new RuntimeException("Attempt to add an element of one data type to a list declared with a different data type");
        dataItems.add(index, dataItem);
    }

    /**
     * Append the specified data item object to the data list
     * @param   dataItem          Data item to append to data list
     */
    public boolean add(WZDataItem dataItem) {
        if (dataItem.getDataType() != dataType)
            throw new RuntimeException("Attempt to add an element of one data type to a list declared with a different data type");
        return(dataItems.add(dataItem));
    }

    /**
     * Get the element at the specified index in this list.
     * @param index The position in this list
     * @return The element at the specified index
     */
    public WZDataItem get(int index) {
        // An index at or past the end returns null instead of throwing. A negative index still
        // throws IndexOutOfBoundsException.
        return(dataItems.size() > index ? dataItems.get(index) : null);
    }

    /**
     * Returns true if this list contains the specified element
     * @param   object            Element to test to see if in list
     * @return  Boolean indicating whether the element is in the data list
     */
    public boolean contains(WZDataItem object) {
        // WZDataItem does not override equals, so contains, indexOf, lastIndexOf and
        // remove(WZDataItem) match only the same instance. A distinct item with an equal value is
        // not found.
        return(dataItems.contains(object));
    }

    /**
     * Returns the index in this list of the first occurrence of the specified element
     * @param   object            Element to test to see if in list
     * @return  Index of element if found; -1 otherwise
     */
    public int indexOf(WZDataItem object) {
        return(dataItems.indexOf(object));
    }

    /**
     * Returns the index in this list of the last occurrence of the specified element.
     * @param   object            Element to test to see if in list
     * @return  Index of element if found; -1 otherwise
     */
    public int lastIndexOf(WZDataItem object) {
        return(dataItems.lastIndexOf(object));
    }

    /**
     * Returns true if this list contains no elements.
     * @return  True if this list contains no elements
     */
    public boolean isEmpty() {
        return(dataItems.isEmpty());
    }

    /**
     * Implement interface to allow iteration over list elements
     * @return  Iterator over the list elements
     */
    @Override
    public Iterator iterator() {
        // This is a raw Iterator, so callers cast each element to WZDataItem. Iterator.remove
        // removes from this list.
        return(dataItems.iterator());
    }

    /**
     * Remove the element at the specified index
     * @param   index             Index of element to remove
     * @return  The removed element
     */
    public WZDataItem remove(int index) {
        // Unlike get, an out-of-range index throws IndexOutOfBoundsException here.
        return(dataItems.remove(index));
    }

    /**
     * Remove the first occurrence of the specified element
     * @param   element           Element to remove
     * @return  True if the element was removed from the list successfully
     */
    public boolean remove(WZDataItem element) {
        return(dataItems.remove(element));
    }

    /**
     * Delete all data items from the data list
     */
    public void clear() {
        dataItems.clear();
    }
}
