package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which is not rebuilt here: it holds only the member
 * the share plug-in reads, the Activity that the host sets as the game's current one.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
