/*
 * States an item can be in, carried by DownloadStatusHolder.
 */
package com.jalroza.agrinet.content;

public enum DownloadStatus {
    NOT_AVAILABLE, DOWNLOADABLE, DOWNLOADED, ATTENDED, NOT_ATTENDED;
}
