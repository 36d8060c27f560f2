/*
 * Holds one AdManager in a final field so it can be passed along as a single reference.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

class AdManagerRef{
final AdManager adManager;

AdManagerRef(final AdManager adManager){
        this.adManager=adManager;
        }
        }
