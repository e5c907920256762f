package com.melmetor.cbnradio.services_new;

/**
 * Receives the timer value in minutes.
 */
interface IPlayerHandler {

    void notifyTimer(int mins);
}
