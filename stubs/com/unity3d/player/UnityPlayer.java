// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it holds the game's
// current activity and logs each message that the engine would hand to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
    }
}
