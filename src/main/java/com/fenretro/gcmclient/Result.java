/*
 * Pairs a success flag with an untyped payload, both fixed at construction; callers must cast
 * getContent themselves.
 */
package com.fenretro.gcmclient;

public class Result {

    private boolean _success = false;
    private Object _content = null;

    public Result(boolean success, Object content) {
        _success = success;
        _content = content;
    }

    public boolean isSuccess() {
        return _success;
    }

    public Object getContent() {
        return _content;
    }

}
