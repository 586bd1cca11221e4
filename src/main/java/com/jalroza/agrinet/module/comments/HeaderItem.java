/*
 * Marker item telling the adapter to show a header row; holds no state.
 */
package com.jalroza.agrinet.module.comments;

public class HeaderItem {

    public HeaderItem() {
    }


    public void setTitle(String title) {
    }
}
