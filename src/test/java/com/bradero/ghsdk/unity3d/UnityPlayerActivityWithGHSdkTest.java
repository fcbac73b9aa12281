/*
 * Tests the Unity activity bridge under Robolectric by counting what the activity and SDKs log.
 * launch() builds the activity and runs it through setup. logged() counts the log entries under a
 * tag whose message contains a piece of text. The exact counts asserted assume each test starts
 * with an empty log.
 */
package com.bradero.ghsdk.unity3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.util.Base64;

import com.bradero.ghsdk.BradeRoSdk;
import com.bradero.ghsdkads.DataStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.*;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityWithGHSdkTest
{
    /**
     * Meta-data entry from which the activity reads the Play Store key; its log lines say whether
     * the entry was found.
     */
    private static final String KeyName = "com.bradero.ghsdk.GooglePlayStoreBase64EncodedPublicKey";

    private static long logged(String tag, String text)
    {
        // This is a substring match, so "Purchase" counts both "Purchase verified" and "Purchase
        // not verified".
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static ActivityController<UnityPlayerActivityWithGHSdk> launch()
    {
        return Robolectric.buildActivity(UnityPlayerActivityWithGHSdk.class).setup();
    }

    @Test
    public void startInitializesTheSdkWithOrWithoutTheKey() throws Exception
    {
        // DataStore's static context is cleared by reflection so the next assertion proves that
        // this launch set it.
        Field context = DataStore.class.getDeclaredField("_context");
        context.setAccessible(true);
        context.set(null, null);
        Activity activity = launch().get();
        assertEquals(1, logged("GHSDK", KeyName + " found"));
        assertSame(activity.getApplicationContext(), context.get(null));

        // Removing the key from the package's meta-data sends the second launch down the failure
        // path. sdkInitialize still runs, so it is logged twice in all.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove(KeyName);
        launch();
        assertEquals(1, logged("GHSDK", "Failed to load meta-data: " + KeyName));
        assertEquals(2, logged("GHSDK", "BradeRoSdk.sdkInitialize invoked!"));
    }

    @Test
    public void consentIsGivenOnceAndOnlyToOurActivity()
    {
        // Consent is refused both with no current activity and with a plain Activity, and no
        // setConsent call is made.
        UnityPlayer.currentActivity = null;
        assertFalse(GhSdkUtils.EnablePrivacyConsentAfterGDPR());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(GhSdkUtils.EnablePrivacyConsentAfterGDPR());
        assertEquals(0, logged("LevelPlaySDK: API", "setConsent"));

        // The stub's onCreate makes this activity current. Both consent calls return true, but
        // setConsent is logged once and the second call logs "already invoked!".
        Activity activity = launch().get();
        assertTrue(GhSdkUtils.EnablePrivacyConsentAfterGDPR());
        assertTrue(GhSdkUtils.EnablePrivacyConsentAfterGDPR());
        assertEquals(1, logged("LevelPlaySDK: API", "setConsent - consent = true"));
        assertEquals(1, logged("GHSDK", "already invoked!"));
        // The consent values are read back from the preferences that the MetaData stub commits to.
        SharedPreferences metaData = activity.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE);
        assertEquals("true", metaData.getString("gdpr.consent", null));
        assertEquals("true", metaData.getString("privacy.consent", null));
    }

    @Test
    public void lifecycleAndPurchaseResultsReachTheSdksOnlyAfterConsent() throws Exception
    {
        ActivityController<UnityPlayerActivityWithGHSdk> controller = launch();
        UnityPlayerActivityWithGHSdk activity = controller.get();
        // A fresh key pair replaces whatever key came from meta-data, and the private key signs
        // the purchase data "a", so the intent below carries a valid signature.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BradeRoSdk.sdkInitialize(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("a".getBytes());
        Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", "a")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.DEFAULT));

        // Before consent, neither lifecycle calls nor purchase results are forwarded: no LevelPlay
        // and no Purchase log lines appear.
        controller.pause().resume();
        activity.onActivityResult(BradeRoSdk.PurchaseRequestCode, Activity.RESULT_OK, purchase);
        assertEquals(0, logged("LevelPlaySDK: API", "onPause()") + logged("LevelPlaySDK: API", "onResume()"));
        assertEquals(0, logged("GHSDK", "Purchase"));

        // After consent, one pause/resume cycle logs exactly one onPause() and one onResume().
        activity.enablePrivacyConsentAfterGDPR();
        controller.pause().resume();
        assertEquals(1, logged("LevelPlaySDK: API", "onPause()"));
        assertEquals(1, logged("LevelPlaySDK: API", "onResume()"));
        activity.onActivityResult(BradeRoSdk.PurchaseRequestCode, Activity.RESULT_OK, purchase);
        assertEquals(1, logged("GHSDK", "Purchase verified"));
        // Another request code is not consumed. Replacing the data with "b" keeps the old
        // signature, so verification fails, yet the result is still consumed.
        assertFalse(BradeRoSdk.onActivityResult(BradeRoSdk.PurchaseRequestCode + 1, Activity.RESULT_OK, purchase));
        assertTrue(BradeRoSdk.onActivityResult(BradeRoSdk.PurchaseRequestCode, Activity.RESULT_OK, purchase.putExtra("INAPP_PURCHASE_DATA", "b")));
        assertEquals(1, logged("GHSDK", "Purchase not verified"));
    }
}
