/*
 * Field-less marker class; instances carry nothing beyond their type.
 */
package com.altetec.dialer.callsplash.colorphone.event.fakecall;

public class FakeCallTasksChangedEvent {}
