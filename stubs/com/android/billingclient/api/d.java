// Stand-in for the Play Billing client state listener (obfuscated names).
package com.android.billingclient.api;

public interface d {

    /** Setup finished with a response code. */
    void a(int responseCode);

    /** Service disconnected. */
    void a();
}
