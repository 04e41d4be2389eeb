/*
 * Message-only DownloadException subtype, so callers can catch this case apart from other download
 * failures.
 */
package com.bp.sdkplatform.download.exception;

public class NoMemoryException extends DownloadException{

    private static final long serialVersionUID = 1L;

    public NoMemoryException(String message) {
        super(message);
    }

}
