/*
 * Callbacks that receive the DownloadTask for a pre-download step, progress updates, completion,
 * and errors carrying a code and message.
 */
package com.bp.sdkplatform.download.core;

public interface DownloadTaskListener {


    void updateProcess(DownloadTask  downloadTask);

    void finishDownload(DownloadTask downloadTask);

    void errorDownload(DownloadTask downloadTask, int errorCode, String errorMsg);
    
    void preDownload(DownloadTask downloadTask);

}
