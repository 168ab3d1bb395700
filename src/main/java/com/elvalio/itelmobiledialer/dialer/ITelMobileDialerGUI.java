package com.elvalio.itelmobiledialer.dialer;

/**
 * Main dialer screen state that other screens read.
 */
public class ITelMobileDialerGUI {

    /** The account balance as shown to the user, empty until known. */
    public static String balance = "";
}
