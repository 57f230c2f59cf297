package com.lanteza.gocoder.sdk.api.data;

/**
 * Data event class containing an event name and attribute hash map
 */
public class WZDataEvent {
    /**
     * Data event listener
     */
    public interface EventListener {
        /**
         * Data event callback that is invoked upon receipt of a data event
         * @param   dataEvent            Data event
         */
        void onWZDataEvent(WZDataEvent dataEvent);
    }

    private String eventName = null;
    /**
     * Starts as an empty map. Both the two-argument constructor and setEventParams may replace it
     * with null, and after that every parameter method throws NullPointerException.
     */
    private WZDataMap eventParams = new WZDataMap();

    /**
     * Initialize data event with event name
     * @param   eventName            Event name
     */
    public WZDataEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Initialize data event with event name and parameters
     * @param   eventName            Event name
     * @param   eventParams          Data map containing event parameters
     */
    public WZDataEvent(String eventName,WZDataMap eventParams) {
        this.eventName = eventName;
        // The map is stored by reference, not copied, so later changes made through the caller's
        // map show up in this event.
        this.eventParams = eventParams;
    }

    /**
     * Get the data event event name
     * @return  Event name
     */
    public String getEventName() {
        return(eventName);
    }

    /**
     * Get the data event event parameters
     * @return  Data map containing event parameters
     */
    public WZDataMap getEventParams() {
        return(eventParams);
    }

    /**
     * Get the specified data event event parameter
     * @param   eventParamName        Event parameter name
     * @return  Data item value associated with the specified event parameter
     */
    public WZDataItem getEventParam(String eventParamName) {
        // Returns null for an absent name, and also for a name mapped to null.
        return(eventParams.get(eventParamName));
    }

    /**
     * Set the data event event parameters
     * @param   eventParams          Data map containing event parameters
     */
    public void setEventParams(WZDataMap eventParams) {
        this.eventParams = eventParams;
    }

    /**
     * Set the specified data event event parameter
     * @param   eventParamName        Event parameter name
     * @param   eventParamValue   Event parameter value
     */
    public void setEventParam(String eventParamName,WZDataItem eventParamValue) {
        // The net effect is a replace. Each name holds at most one value, and put alone would give
        // the same result.
        if (eventParams.containsKey(eventParamName)) {
            eventParams.remove(eventParamName);
        }
        eventParams.put(eventParamName,eventParamValue);
    }

    /**
     * Remove the specified data event event parameter
     * @param   eventParamName        Event parameter name
     * @return  Data item value that was associated with the specified event parameter
     */
    public WZDataItem removeEventParam(String eventParamName) {
        // Returns null, with no change, when the name is absent.
        return(eventParams.remove(eventParamName));
    }

    /**
     * Remove all data event event parameters
     */
    public void clearEventParams() {
        eventParams.clear();
    }
}
