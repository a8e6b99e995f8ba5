/*
 * Base drawer entry holding only a display title, empty by default.
 */
package com.tutk.kalaySmartHome.KalayBox;

public class DrawerChildItem
{
    // Title
    public String mTitle = "";

    public DrawerChildItem() {}
}
