package com.altetec.dialer.callsplash.colorphone.ads;

/**
 * Holds a final reference to an AdManager and nothing else.
 */
class AdManagerRef6{
final AdManager adManager;

AdManagerRef6(final AdManager adManager){
        this.adManager=adManager;
        }
        }
