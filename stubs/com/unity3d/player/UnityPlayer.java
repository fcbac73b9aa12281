// Stand-in for the Unity engine's UnityPlayer, which the engine supplies at run time: only the
// current activity that the bridge reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
