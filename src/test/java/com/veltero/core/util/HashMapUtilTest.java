/*
 * Checks that HashMapUtil.getDateFromISOString parses an ISO-8601 UTC string with milliseconds
 * into a Date. It returns the very fallback instance for an empty string, a non-string value or an
 * absent key.
 */
package com.veltero.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HashMapUtilTest {

    @Test
    public void readsTheIsoDatesThatTheSyncSendsAndKeepsTheDefaultOtherwise() {
        Date fallback = new Date(42);
        HashMap<String, Object> item = new HashMap<>();
        item.put("updatedAt", "2016-05-04T10:20:30.123Z");
        item.put("empty", "");
        // A Long holding the same milliseconds still gives the fallback, so only strings are
        // parsed.
        item.put("number", 1462357230123L);

        assertEquals(1462357230123L, HashMapUtil.getDateFromISOString(item, "updatedAt", fallback).getTime());
        assertSame(fallback, HashMapUtil.getDateFromISOString(item, "empty", fallback));
        assertSame(fallback, HashMapUtil.getDateFromISOString(item, "number", fallback));
        assertSame(fallback, HashMapUtil.getDateFromISOString(item, "missing", fallback));
    }
}
