/*
 * Static bridge that enables privacy consent on the current Unity activity when it is an
 * UnityPlayerActivityWithGHSdk, and returns whether that happened.
 */
package com.bradero.ghsdk.unity3d;

import com.unity3d.player.UnityPlayer;

public class GhSdkUtils
{
    public static boolean EnablePrivacyConsentAfterGDPR()
    {
        if(UnityPlayer.currentActivity instanceof UnityPlayerActivityWithGHSdk)
        {
            ((UnityPlayerActivityWithGHSdk)UnityPlayer.currentActivity).enablePrivacyConsentAfterGDPR();
            return true;
        }
        else
        {
            return false;
        }
    }
}
