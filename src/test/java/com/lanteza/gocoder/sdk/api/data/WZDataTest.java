/*
 * Unit tests that fix how the SDK's data containers behave: a WZDataItem holds one typed value and
 * refuses writes or reads of another type, set and the copying constructor take over both type and
 * value, lists check each item against their own type, and an event keeps its parameters in the
 * very map it was given.
 */
package com.lanteza.gocoder.sdk.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class WZDataTest {
    @Test
    public void itemsTakeAndGiveOnlyTheirOwnType() {
        WZDataItem number = new WZDataItem(7);
        // Once built from an int, the item keeps that type: setting a string or reading it as a
        // long throws rather than converting.
        assertThrows(RuntimeException.class, () -> number.setValue("seven"));
        assertThrows(RuntimeException.class, () -> number.longValue());
        number.setValue(8);
        assertEquals(8, number.intValue());
        // The item is expected to turn 2^53 + 1 into 2^53, the rounding a double gives, so longs
        // past 2^53 do not come back exactly.
        assertEquals(9007199254740992L, new WZDataItem(9007199254740993L).longValue());
        // An empty item counts as primitive, while one wrapping a map does not.
        assertTrue(new WZDataItem().isPrimitive());
        assertFalse(new WZDataItem(new WZDataMap()).isPrimitive());
    }

    @Test
    public void setCopiesTypeAndValue() {
        WZDataMap map = new WZDataMap();
        WZDataItem item = new WZDataItem("text");
        item.set(new WZDataItem(map));
        assertEquals(WZDataType.DATA_MAP, item.getDataType());
        assertSame(map, item.dataMapValue());
        assertEquals(WZDataType.NULL, new WZDataItem(new WZDataItem()).getDataType());
        assertEquals(2.5f, new WZDataItem(new WZDataItem(2.5f)).floatValue(), 0);
        assertEquals((short) 3, new WZDataItem(new WZDataItem((short) 3)).shortValue());
    }

    @Test
    public void toStringForEachType() {
        Date date = new Date(0);
        // An empty item prints as an empty string, and the float 1.5f prints as 1.5, just like the
        // double.
        assertEquals("", new WZDataItem().toString());
        assertEquals("true", new WZDataItem(true).toString());
        assertEquals(date.toString(), new WZDataItem(date).toString());
        assertEquals("1.5", new WZDataItem(1.5).toString());
        assertEquals("1.5", new WZDataItem(1.5f).toString());
        assertEquals("-3", new WZDataItem(-3).toString());
        assertEquals("4", new WZDataItem(4L).toString());
        assertEquals("5", new WZDataItem((short) 5).toString());
        assertEquals("s", new WZDataItem("s").toString());
        // A list has no text form of its own, so the item falls back to Object's class-name@hash
        // output.
        assertTrue(new WZDataItem(new WZDataList(WZDataType.NULL)).toString().startsWith(WZDataItem.class.getName() + "@"));
    }

    @Test
    public void listsTakeOnlyTheirTypeAndGiveNullPastTheEnd() {
        WZDataList list = new WZDataList(WZDataType.STRING);
        WZDataItem first = new WZDataItem("a");
        // Both add forms reject an item whose type differs from the list's STRING type.
        assertThrows(RuntimeException.class, () -> list.add(new WZDataItem(1)));
        assertThrows(RuntimeException.class, () -> list.add(0, new WZDataItem(1)));
        list.add(first);
        list.add(0, new WZDataItem("b"));
        assertEquals(1, list.indexOf(first));
        // A new item with the same text is not found, so contains matches items by identity, not
        // by value.
        assertFalse(list.contains(new WZDataItem("a")));
        // Reading past the end gives null, yet removing at that same index throws.
        assertNull(list.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.remove(2));
        assertTrue(list.remove(first));
        assertEquals(1, list.size());
    }

    @Test
    public void mapsAndEventsReplaceAndRemove() {
        WZDataMap params = new WZDataMap();
        WZDataEvent event = new WZDataEvent("event", params);
        WZDataItem second = new WZDataItem(2);
        event.setEventParam("key", new WZDataItem(1));
        event.setEventParam("key", second);
        // The event writes into the map passed to its constructor, and a second set on the same
        // key replaces the first.
        assertEquals(1, params.size());
        assertSame(second, event.getEventParam("key"));
        assertNull(event.removeEventParam("absent"));
        assertSame(second, event.removeEventParam("key"));
        assertTrue(params.isEmpty());
        // The map keeps a key mapped to null, so containsKey tells it apart from a missing key,
        // which get alone cannot.
        params.put("null", null);
        assertTrue(params.containsKey("null"));
        assertNull(params.get("null"));
        event.setEventParams(null);
        // With its map set to null, the event throws on lookup instead of returning null.
        assertThrows(NullPointerException.class, () -> event.getEventParam("key"));
    }
}
