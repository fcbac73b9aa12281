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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays Android and the Unity engine around the game's activity. Run it with
 * mvn -q test -Dtest=StartExample (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void start()
    {
        ShadowLog.stream = System.out;

        // Android launches the manifest's launcher activity.
        ActivityController<UnityPlayerActivityWithGHSdk> controller =
                Robolectric.buildActivity(UnityPlayerActivityWithGHSdk.class).setup();

        // A Unity script gives consent.
        System.out.println("EnablePrivacyConsentAfterGDPR: " + GhSdkUtils.EnablePrivacyConsentAfterGDPR());

        controller.pause().resume();

        // The Play Store answers the SDK's purchase request.
        Activity activity = controller.get();
        Intent request = new Intent("com.android.vending.billing.PURCHASE");
        activity.startActivityForResult(request, BradeRoSdk.PurchaseRequestCode);
        Intent purchase = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"example\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, purchase);

        // The SDK's native side counts an ad view and runs a timer.
        DataStore.getInstance().incrementViewCount();
        System.out.println("Ad views: " + DataStore.getInstance().getViewCount());
        Timer.create(1000, false, userData -> System.out.println("Timer tick: " + userData), "ad cooldown").start();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }
}
