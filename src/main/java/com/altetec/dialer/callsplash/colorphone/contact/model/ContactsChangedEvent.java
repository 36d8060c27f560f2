/*
 * Empty event class with no fields; its type alone is what subscribers can match on.
 */
package com.altetec.dialer.callsplash.colorphone.contact.model;

public class ContactsChangedEvent {}
