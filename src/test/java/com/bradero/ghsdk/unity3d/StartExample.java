/*
 * Walks through the bridge's start under Robolectric and prints what happens, as a runnable
 * example rather than an assertion. setup() creates and resumes the activity, after which consent
 * is asked for, the lifecycle is cycled and an empty purchase result is delivered. The code then
 * imitates the native side by counting an ad view and starting a one-shot timer.
 */
package com.bradero.ghsdk.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.bradero.ghsdk.BradeRoSdk;
import com.bradero.ghsdkads.DataStore;
import com.bradero.ghsdkads.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start, with Robolectric as Android and the Unity engine: mvn -q -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void start()
    {
        // Robolectric's log output is sent to standard output so the SDK's log lines appear
        // alongside the prints.
        ShadowLog.stream = System.out;
        ActivityController<UnityPlayerActivityWithGHSdk> controller =
                Robolectric.buildActivity(UnityPlayerActivityWithGHSdk.class).setup();

        System.out.println("EnablePrivacyConsentAfterGDPR: " + GhSdkUtils.EnablePrivacyConsentAfterGDPR());
        controller.pause().resume();
        // The intent has no extras, so if the result reaches the SDK it logs "Purchase not
        // verified".
        controller.get().onActivityResult(BradeRoSdk.PurchaseRequestCode, Activity.RESULT_OK, new Intent());

        // What the SDK's native side does.
        DataStore.getInstance().incrementViewCount();
        System.out.println("Ad views: " + DataStore.getInstance().getViewCount());
        Timer.create(1000, false, userData -> System.out.println("Timer tick: " + userData), "ad cooldown").start();
        // Advances the main looper by the timer's 1000 ms so its tick can run before the test
        // returns; the timer never fires without this.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }
}
