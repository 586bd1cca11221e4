/*
 * Wraps one DownloadStatus, fixed at construction with no setter; null is accepted.
 */
package com.jalroza.agrinet.model;

import com.jalroza.agrinet.content.DownloadStatus;

public class DownloadStatusHolder {
    private DownloadStatus status;
    public DownloadStatusHolder(DownloadStatus status){
        this.status=status;
    }
    public DownloadStatus getStatus() { return status; }
}
