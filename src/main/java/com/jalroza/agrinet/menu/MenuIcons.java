/*
 * Holds the drawable ids for the menu entries: eight of them, the same count as MenuTitles.titles.
 */
package com.jalroza.agrinet.menu;

import com.jalroza.agrinet.R;

public class MenuIcons {

    public static final int[] iconIds = {

            R.drawable.icon_read,
            R.drawable.notice_icon,

            R.drawable.icon_download,
            R.drawable.icon_marketprices,

            R.drawable.icon_upcoming_event,
            R.drawable.icon_feedback,


            R.drawable.icon_farmers_profile,
            R.drawable.icon_exam
    };
}
