package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player (the engine is not rebuilt here): UnitySendMessage logs each message
 * and keeps it, so the host side (tests, the start example) can read what reached the game's scripts.
 */
public final class UnityPlayer {
    /** One message as Unity's scripts would receive it. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String text;

        Message(String gameObject, String method, String text) {
            this.gameObject = gameObject;
            this.method = method;
            this.text = text;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(\"" + text + "\")";
        }
    }

    private static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + ": " + text);
        MESSAGES.add(new Message(gameObject, method, text));
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> sentMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearSentMessages() {
        MESSAGES.clear();
    }
}
