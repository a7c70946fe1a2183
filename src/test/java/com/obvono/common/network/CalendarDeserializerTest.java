/*
 * Parses JSON through a Gson instance with CalendarDeserializer registered for Calendar. The tests
 * cover a UTC instant, offset and fractional-second forms, and a date-only string, and expect null
 * for JSON null or unreadable text.
 */
package com.obvono.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * CalendarDeserializer registered with Gson turns the server's date strings into Calendars.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDeserializerTest {
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Calendar.class, new CalendarDeserializer()).create();

    private Calendar parse(String json) {
        return gson.fromJson(json, Calendar.class);
    }

    @Test
    public void parsesIsoDates() {
        // The first three instants differ only by offset and fraction: the Z time is one hour
        // after the same clock time at +01:00, and .123 adds 123 ms. Both the +0100 and +01:00
        // spellings are accepted.
        assertEquals(1710498600000L, parse("\"2024-03-15T10:30:00Z\"").getTimeInMillis());
        assertEquals(1710495000123L, parse("\"2024-03-15T10:30:00.123+0100\"").getTimeInMillis());
        assertEquals(1710495000000L, parse("\"2024-03-15T10:30:00+01:00\"").getTimeInMillis());
        Calendar day = parse("\"2024-03-15\"");
        assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
        // A date without a time gives hour 0 of that day.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void nullOrUnreadableGivesNull() {
        assertNull(parse("null"));
        assertNull(parse("\"next Tuesday\""));
    }
}
