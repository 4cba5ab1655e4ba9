package com.fenretro.exceptions;

/**
 * Checked exception shared by the app's own failures; callers such as the broadcast handler catch
 * it and swallow it.
 */
public class Zen2GoException extends Exception {

    /**
     * @param detailMessage the detail message
     */
    public Zen2GoException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @param detailMessage the detail message
     * @param throwable the cause
     */
    public Zen2GoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * @param throwable the cause
     */
    public Zen2GoException(Throwable throwable) {
        super(throwable);
    }

}
