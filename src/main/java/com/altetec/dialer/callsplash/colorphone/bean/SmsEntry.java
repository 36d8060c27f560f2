/*
 * Plain data holder for one SMS: its address, body, date and row id.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

public class SmsEntry {
    public String address;
    public String body;
    public long date;
    public int id;
}
