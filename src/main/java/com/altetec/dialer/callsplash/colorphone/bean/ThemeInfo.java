/*
 * Serializable holder for a theme's title, icon path, sort order, width and height.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

import java.io.Serializable;

public class ThemeInfo implements Serializable {

    public String title;
    public String iconPath;
    public int sortOrder;
    public int width, height;

}
