/*
 * Empty signal class with no fields; its type alone matters.
 */
package com.altetec.dialer.callsplash.colorphone.event.notification;

public class NotificationListenerCreatedEvent {
}
