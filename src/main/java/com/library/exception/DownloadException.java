/*
 * A checked exception with only a message; callers must catch or declare it.
 */
package com.library.exception;

/**
 * Base of the exceptions raised while downloading an issue.
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadException(String message) {
        super(message);
    }
}
