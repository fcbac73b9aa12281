/*
 * Keeps the Play Store public key given to sdkInitialize and checks purchases. When an activity
 * result carries the SDK's request code, it verifies the purchase data against its signature with
 * SHA1withRSA and logs the outcome. sdkInitialize must run first: until then the key is null and
 * every purchase is reported as not verified. The same call initializes DataStore with the
 * application context rather than the activity itself.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.bradero.ghsdkads.DataStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The GH SDK's entry point: keeps the Play Store key and checks the results of its purchase request.
 */
public class BradeRoSdk
{
    public final static int PurchaseRequestCode = 10001;

    /**
     * Base64 text of an X.509-encoded RSA public key, shared by all callers; each sdkInitialize
     * call replaces it.
     */
    private static String _publicKey;

    public static void sdkInitialize(Activity activity, String key)
    {
        _publicKey = key;
        DataStore.initialize(activity.getApplicationContext());
    }

    /**
     * Returns true, consuming the result, only for the SDK's purchase request code.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode != PurchaseRequestCode)
        {
            return false;
        }

        // A null intent leaves both values null, which verifyPurchase reports as not verified
        // instead of throwing.
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d("GHSDK", verifyPurchase(purchaseData, signature) ? "Purchase verified" : "Purchase not verified");

        // The result counts as consumed even when verification fails, so other request codes are
        // the only ones passed on.
        return true;
    }

    private static boolean verifyPurchase(String purchaseData, String signature)
    {
        if(_publicKey == null || purchaseData == null || signature == null)
        {
            return false;
        }

        try
        {
            // The key is decoded again on every check. A malformed Base64 string throws
            // IllegalArgumentException, which the catch below turns into false.
            byte[] keyBytes = Base64.decode(_publicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));

            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // This gives false on a mismatch: data "b" checked against the signature made over "a"
            // fails.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            Log.e("GHSDK", "Failed to verify purchase: " + e.getMessage());
            return false;
        }
    }
}
