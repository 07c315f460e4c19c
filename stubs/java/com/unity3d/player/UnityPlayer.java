package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player bridge (the engine is not part of this project): UnitySendMessage hands each message
 * to the host that plays Unity (the game's start or a test) through {@link #receiver}.
 */
public class UnityPlayer {

    /** The host side of UnitySendMessage. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
        if (receiver != null) {
            receiver.onMessage(gameObject, method, message);
        }
    }
}
