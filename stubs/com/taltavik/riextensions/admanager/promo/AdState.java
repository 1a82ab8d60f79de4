// Stand-in for the promo/native-ad client's state (the promo service is not rebuilt here):
// never ready, as there is no promo.
package com.taltavik.riextensions.admanager.promo;

public class AdState {
    public static boolean ready = false;
}
