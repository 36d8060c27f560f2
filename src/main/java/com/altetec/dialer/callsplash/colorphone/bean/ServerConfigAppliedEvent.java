/*
 * Empty class with no state; only its type carries meaning.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

public class ServerConfigAppliedEvent {}
