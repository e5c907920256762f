package com.melmetor.cbnradio.helpers;

/**
 * Marker interface shared by the player, alarm and station classes. No constant of it is
 * referenced by name in the code, so it declares none.
 */
public interface CBNKeys {
}
