// Stand-in for the ad service's banner sizes; g is the size the app asks for, by its obfuscated name.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
