package com.elvalio.itelmobiledialer.signalling;

/**
 * SIP signalling state that the screens read.
 */
public class SIPProvider {

    /** Whether the SIP account is registered with the server. */
    public static boolean registered = false;
}
