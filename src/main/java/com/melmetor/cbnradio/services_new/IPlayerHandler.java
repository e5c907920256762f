package com.melmetor.cbnradio.services_new;

/**
 * Receives the timer value in seconds.
 */
interface IPlayerHandler {

    void notifyTimer(int seconds);
}
