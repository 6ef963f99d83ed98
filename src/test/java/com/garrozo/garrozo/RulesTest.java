/*
 * Direct checks of two small rules under Robolectric, which supplies the Context for string
 * resources: the index search of AccountsAdapter, and the wording GetTime picks for a gap between
 * two times in seconds.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garrozo.garrozo.adapters.AccountsAdapter;
import com.garrozo.garrozo.helper.GetTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void findIndexGivesTheFirstMatchOrMinusOne() {
        // With 7 at indexes 1 and 2, the first match, 1, is returned.
        assertEquals(1, AccountsAdapter.findIndex(new int[]{4, 7, 7}, 7));
        assertEquals(-1, AccountsAdapter.findIndex(new int[]{4, 7}, 5));
        assertEquals(-1, AccountsAdapter.findIndex(new int[]{}, 5));
        // A null array gives -1, the same as an empty one.
        assertEquals(-1, AccountsAdapter.findIndex(null, 5));
    }

    @Test
    public void relativeTimesPickTheirUnit() {
        Context context = RuntimeEnvironment.getApplication();
        GetTime getTime = new GetTime();

        // A 59-second gap is "just now" and a 119-second gap is "1 minutes ago", so the count is
        // rounded down. 7200 seconds gives "2 hours ago".
        assertEquals("just now", getTime.calculateTime(context, 1000, 1059));
        assertEquals("1 minutes ago", getTime.calculateTime(context, 1000, 1119));
        assertEquals("2 hours ago", getTime.calculateTime(context, 1000, 8200));
        assertEquals("3 days ago", getTime.calculateTime(context, 0, 3 * 86400));
        // A time to come drops "ago"
        assertEquals("2 hours ", getTime.calculateTime(context, 8200, 1000));
    }
}
