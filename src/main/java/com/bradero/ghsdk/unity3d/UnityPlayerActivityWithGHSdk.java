/*
 * Hosts the game and the SDK in one activity: onCreate reads a public key from the app's manifest
 * meta-data and passes it to BradeRoSdk.sdkInitialize. A one-way flag, set by
 * enablePrivacyConsentAfterGDPR, gates both the forwarding of activity results to BradeRoSdk and
 * the IronSource resume and pause calls. The consent call itself sets IronSource consent and
 * commits two Unity Ads metadata flags.
 */
package com.bradero.ghsdk.unity3d;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bradero.ghsdk.BradeRoSdk;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that initializes BradeRoSdk on create, and forwards activity results and
 * IronSource lifecycle only after consent is enabled.
 */
public class UnityPlayerActivityWithGHSdk extends UnityPlayerActivity
{
    /**
     * False until enablePrivacyConsentAfterGDPR runs, and never reset afterwards, so until then
     * every lifecycle and result callback acts like a plain UnityPlayerActivity.
     */
    private boolean _nativeInitAfterGDPRInvoked = false;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        initializeGHSDK();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Before consent, results always go to super. Afterwards, a true return from BradeRoSdk
        // consumes the result and super is skipped.
        if(_nativeInitAfterGDPRInvoked && BradeRoSdk.onActivityResult(requestCode, resultCode, data))
        {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume()
    {
        super.onResume();
        if(_nativeInitAfterGDPRInvoked)
        {
            IronSource.onResume(this);
        }
    }

    public void onPause()
    {
        super.onPause();
        if(_nativeInitAfterGDPRInvoked)
        {
            IronSource.onPause(this);
        }
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void enablePrivacyConsentAfterGDPR()
    {
        // Repeat calls only log a warning, so the consent values are set at most once per activity
        // instance.
        if(_nativeInitAfterGDPRInvoked)
        {
            Log.w("GHSDK", "enablePrivacyConsentAfterGDPR() already invoked!");
            return;
        }

        // Set before the consent calls, so result and lifecycle forwarding begins with the next
        // callback.
        _nativeInitAfterGDPRInvoked = true;

        IronSource.setConsent(true);

        // UnityAds consent
        MetaData gdprMetaData = new MetaData(this);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        // A second MetaData instance carries the other key and is committed on its own.
        MetaData privacyMetaData = new MetaData(this);
        privacyMetaData.set("privacy.consent", true);
        privacyMetaData.commit();
    }

    private void initializeGHSDK()
    {
        // Stays "" if the lookup throws, and becomes null if the meta-data bundle lacks the entry.
        String key = "";
        try
        {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, which throws the
            // NullPointerException caught below.
            key = info.metaData.getString("com.bradero.ghsdk.GooglePlayStoreBase64EncodedPublicKey");

            if(key != null)
            {
                Log.d("GHSDK", "com.bradero.ghsdk.GooglePlayStoreBase64EncodedPublicKey found");
            }
            else
            {
                Log.e("GHSDK", "Failed to load meta-data: com.bradero.ghsdk.GooglePlayStoreBase64EncodedPublicKey");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("GHSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            Log.e("GHSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // Runs whatever the lookup outcome, so the key may be a real value, null or "".
        BradeRoSdk.sdkInitialize(this, key);
        Log.d("GHSDK", "BradeRoSdk.sdkInitialize invoked!");
    }
}
