package com.cytemex.phototrick.exception;

/**
 * A bitmap could not be encoded into its file.
 */
public class ImageSaveException extends Exception {
    public ImageSaveException(String message) {
        super(message);
    }
}
