/*
 * Tests DataStore's stored view count and Timer's one-shot and repeating firing. Robolectric's
 * main looper drives the timers, and idleMainLooper advances its clock. Listeners append to the
 * static ticks list, which each timer test clears first. A shadow records native timer ticks in
 * the same list.
 */
package com.bradero.ghsdkads;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GhSdkAdsTest
{
    /**
     * Static so that method-reference listeners and the shadow's instance method all write to one
     * list.
     */
    private static final List<Object> ticks = new ArrayList<>();

    /**
     * Replaces JNITimerListener.timerTick so that a native tick is recorded as
     * "identifier:userData".
     */
    @Implements(JNITimerListener.class)
    public static class ShadowJNITimerListener
    {
        @Implementation
        protected void timerTick(long identifier, Object userData)
        {
            ticks.add(identifier + ":" + userData);
        }
    }

    @Test
    public void viewCountAndLastViewTimeAreKeptUntilCleared()
    {
        DataStore.initialize(RuntimeEnvironment.getApplication());
        DataStore store = DataStore.getInstance();
        // The count is read first because the store may already hold views, so only the increase
        // of one is asserted.
        long count = store.getViewCount();
        store.incrementViewCount();
        assertEquals(count + 1, (long) store.getViewCount());
        // The last view time must be within one unit of getCurrentTime, right after
        // incrementViewCount.
        assertTrue(store.getCurrentTime() - store.getLastViewTime() <= 1);

        store.clear();
        assertEquals(0L, (long) store.getViewCount());
        assertEquals(0L, (long) store.getLastViewTime());
    }

    @Test
    public void timersFireOnceOrRepeatUntilInvalidated()
    {
        ticks.clear();
        Timer oneShot = Timer.create(1000, false, ticks::add, "once");
        oneShot.start();
        assertTrue(oneShot.remaningTimeToFire() > 0 && oneShot.remaningTimeToFire() <= 1000);
        idleMainLooper(999, TimeUnit.MILLISECONDS);
        // Restarting at 999 ms postpones the tick: after 1998 ms in all nothing has fired, so
        // start resets the countdown.
        oneShot.start();
        idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(ticks.isEmpty());
        idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("once"), ticks);
        assertFalse(oneShot.isValid());

        // Without user data the listener receives null. 3000 ms at a 1000 ms period gives three
        // ticks, and none come after invalidate.
        Timer repeating = Timer.create(1000, true, ticks::add);
        repeating.start();
        idleMainLooper(3000, TimeUnit.MILLISECONDS);
        repeating.invalidate();
        idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("once", null, null, null), ticks);
    }

    @Test
    @Config(instrumentedPackages = "com.bradero.ghsdkads", shadows = ShadowJNITimerListener.class)
    public void nativeTicksCarryTheIdentifierAndUserData()
    {
        ticks.clear();
        // Identifier 42 and user data "ad" are recorded as "42:ad" after the 10 ms delay.
        Timer.create(10, false, new JNITimerListener(42), "ad").start();
        idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(List.of("42:ad"), ticks);
    }
}
