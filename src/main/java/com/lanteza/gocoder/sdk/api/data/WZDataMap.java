package com.lanteza.gocoder.sdk.api.data;

import java.util.HashMap;
import java.util.Set;

/**
 * Data map class that wraps a map of data items (booleans, integers, doubles, strings,
 * dates or lists of data items or maps of data items) indexed by a string key
 */
public class WZDataMap {
    /**
     * Keys are unordered. Values are compared by identity, because WZDataItem does not override
     * equals.
     */
    private HashMap<String, WZDataItem> map = new HashMap<String, WZDataItem>();

    /**
     * Initialize data map container with no items
     */
    public WZDataMap() {
    }

    /**
     * Return the number of elements in the data map
     * @return  Number of elements in the data map
     */
    public int size() {
        return(map.size());
    }

    /**
     * Store the specified string key and data item object to the data map
     * @param   key               String key to associate with data item
     * @param   dataItem          Data item to append to data map
     */
    public void put(String key,WZDataItem dataItem) {
        // An existing key's item is replaced. Both a null key and a null item are accepted.
        map.put(key, dataItem);
    }

    /**
     * Returns true if the data map contains an association with the specified key
     * @param   key               Key to search for in data map
     * @return  True if the specified key exists in the data map
     */
    public boolean containsKey(String key) {
        return(map.containsKey(key));
    }

    /**
     * Returns true if the data map contains an association with the specified value
     * @param   object            Value to search for in data map
     * @return  True if the specified value exists in the data map
     */
    public boolean containsValue(Object object) {
        // The match is by instance, so an equal-valued but distinct WZDataItem reports false.
        return(map.containsValue(object));
    }

    /**
     * Return the data item value associated with the specified key
     * @return  Data item value associated with the specified key
     */
    public WZDataItem get(String key) {
        // A key that is absent and a key mapped to null both return null. Use containsKey to tell
        // them apart.
        return(map.containsKey(key) ? map.get(key) : null);
    }

    /**
     * Returns true if this map contains no elements
     * @return  True if this map contains no elements
     */
    public boolean isEmpty() {
        return(map.isEmpty());
    }

    /**
     * Return array containing all possible keys in the data map
     * @return  Array containing all possible keys in the data map
     */
    public String [] keys() {
        // This returns a snapshot array whose order is unspecified. Later map changes do not
        // affect it.
        return(map.keySet().toArray(new String[map.keySet().size()]));
    }

    /**
     * Return Set containing all possible keys in the data map
     * @return  Set containing all possible keys in the data map
     */
    public Set keySet() {
        // This is a live raw view. Removing a key from the returned set removes that entry from
        // the map.
        return(map.keySet());
    }

    /**
     * Remove data item with the specified key from data map
     * @param   key               Key to search for in the data map
     * @return  The removed data item
     */
    public WZDataItem remove(String key) {
        // An absent key returns null and leaves the map unchanged.
        return(containsKey(key) ? map.remove(key) : null);
    }

    /**
     * Delete all data items from the data map
     */
    public void clear() {
        map.clear();
    }
}
