package com.ixdanex.caller.screen;

import android.content.Context;
import android.content.Intent;

/**
 * Constants for GCM registration and for the in-app message broadcast.
 */
public final class CommonUtilities {

    /**
     * GCM sender id.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.ixdanex.caller.screen.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Broadcasts a message for the UI to display.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {


        // Any registered receiver that listens for this action gets the message in the
        // EXTRA_MESSAGE extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);

    }

    static final String TAG = "Caller Screen";

    /**
     * Built once when the class initializes, so later changes to Common.WEBSERVICE_URL do not
     * affect it.
     */
    static final String SERVER_URL = Common.WEBSERVICE_URL + "registerGcm.php";
}
