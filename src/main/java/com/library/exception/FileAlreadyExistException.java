package com.library.exception;

/**
 * A DownloadException subtype whose constructor passes its message unchanged to the parent.
 */
public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    // ----------------
    // - Constructors -
    // ----------------

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
