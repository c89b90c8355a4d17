package com.cytemex.phototrick.exception;

/**
 * The file for a saved image could not be created.
 */
public class FileSaveException extends Exception {
    public FileSaveException(String message) {
        super(message);
    }
}
