/*
 * Holds the eight menu entry labels; the trailing comma after the last one adds no element.
 */
package com.jalroza.agrinet.menu;

public class MenuTitles {

    public static final String[] titles = {

            "Read",
            "Notices",

            "Downloads",
            "Results",

            "Surveys",
            "Feedback",

            "Update Info",
            "Monthly Quiz",
    };

}
