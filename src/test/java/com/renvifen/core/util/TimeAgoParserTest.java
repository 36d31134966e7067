package com.renvifen.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeAgoParserTest {

    private static final int TWO_WEEKS = 1209600;

    @Test
    public void recentTimesAreRelativeAndOldOnesAbsolute() {
        long now = System.currentTimeMillis();
        assertEquals("5 minutes ago", TimeAgoParser.getFrom(new Date(now - 5 * 60000 - 1000), TWO_WEEKS));
        assertEquals("3 days ago", TimeAgoParser.getFrom(new Date(now - 3 * 86400000L - 1000), TWO_WEEKS));
        assertFalse(TimeAgoParser.getFrom(new Date(now - 20 * 86400000L), TWO_WEEKS).endsWith("ago"));
        assertEquals("", TimeAgoParser.getFrom(null, TWO_WEEKS));
    }
}
