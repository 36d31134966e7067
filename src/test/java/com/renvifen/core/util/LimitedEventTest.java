package com.renvifen.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitedEventTest {

    @Test
    public void onlyTheFirstOccurrenceIsFirstUntilReset() {
        assertTrue(LimitedEvent.isFirst("wb_nuf_limited_events", "/flow/Step"));
        assertFalse(LimitedEvent.isFirst("wb_nuf_limited_events", "/flow/Step"));
        assertEquals(2, LimitedEvent.getCount("wb_nuf_limited_events", "/flow/Step"));
        assertEquals(0, LimitedEvent.getCount("/flow/Step"));

        LimitedEvent.reset("wb_nuf_limited_events", "/flow/Step");
        assertTrue(LimitedEvent.isFirst("wb_nuf_limited_events", "/flow/Step"));
    }

    @Test
    public void aNewSessionStartsOnlyAfterTheInterval() {
        assertTrue(LimitedEvent.sinceIntervalInMinutes("EVENT_BASEACTIVITY_ONPAUSE", 5));
        LimitedEvent.occur("EVENT_BASEACTIVITY_ONPAUSE");
        assertFalse(LimitedEvent.sinceIntervalInMinutes("EVENT_BASEACTIVITY_ONPAUSE", 5));
        assertTrue(LimitedEvent.sinceIntervalInMinutes("EVENT_BASEACTIVITY_ONPAUSE", -1));
    }
}
