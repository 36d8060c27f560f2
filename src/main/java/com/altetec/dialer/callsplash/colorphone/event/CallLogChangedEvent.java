/*
 * Empty signal class with no fields; its type alone carries meaning.
 */
package com.altetec.dialer.callsplash.colorphone.event;

public class CallLogChangedEvent {}
