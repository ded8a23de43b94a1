/*
 * Stand-in for the Unity engine's UnityPlayer class, which the host provides at run time. Only the
 * member that the plug-in reads is here: Unity sets currentActivity to the activity it runs in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
