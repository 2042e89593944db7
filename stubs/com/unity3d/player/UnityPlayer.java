/*
 * Stand-in for the Unity player (no Unity jar is served): only UnitySendMessage, through which the
 * bridge (com.drateno.bridge.api.Yodo1BridgeUtils.sendMessage) answers a Unity game. It delivers
 * nothing to a game: it keeps each message, in the order sent, in SENT, which the tests read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** One message to Unity: the receiving game object, its method and the argument. */
    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + " " + message;
        }
    }

    /** Every message sent, in the order it came. */
    public static final List<Message> SENT = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * Unity's own method passes the message to the named method of the named game object in the
     * running game; this one only appends it to SENT.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        SENT.add(new Message(gameObject, methodName, message));
    }
}
