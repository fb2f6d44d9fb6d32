/*
 * Static state read by other classes: a server address, the socket built from it, and a name. Set
 * serverUrl before calling setSocket, because setSocket reads it only once, when the socket is
 * built.
 */
package com.gardadex.pptapp;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

/**
 * What QuestionsActivity and AlertDFragment share: the socket to the presenter's server and the
 * listener's name that both sends carry.
 */
public class Utils {
    /** The presenter's server: this machine unless a run points it elsewhere. */
    public static String serverUrl = "http://localhost:3000";
    public static Socket mSocket;
    public static String username;

    public static void setSocket() {
        try {
            mSocket = IO.socket(serverUrl);
        } catch (URISyntaxException e) {
            // A malformed URL becomes an unchecked exception, so callers of setSocket need no try
            // block.
            throw new IllegalArgumentException(e);
        }
    }
}
