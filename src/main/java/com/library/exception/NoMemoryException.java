/*
 * A DownloadException subtype whose only constructor forwards its message to the parent.
 */
package com.library.exception;

public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 1L;

    // ----------------
    // - Constructors -
    // ----------------

    public NoMemoryException(String message) {
        super(message);
    }
}
