package com.allalia.amituofo;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers InetAddresses.isNumericAddress by resolving the name, so "localhost" counts
 * as numeric there; on a device it doesn't. The OSS SDK asks this to choose its URL style, and the
 * local server stand-in is reached as http://localhost:port, so tests need the device's answer.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
    @Implementation
    public static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
