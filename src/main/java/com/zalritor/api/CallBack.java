package com.zalritor.api;

/**
 * Answer of one request. Anonymous subclasses call their enclosing class's members unqualified,
 * so this class declares no other public or protected names.
 */
public abstract class CallBack {

    /** Error code of the last failure: the server's code, or 0 or less for a network or data error. */
    public int error = 0;

    private Object callBackExtraObject;

    public abstract void onSuccess(String result);

    public void onFailure(String message) {
    }

    public void setExtra(Object o) {
        callBackExtraObject = o;
    }

    public Object getExtra() {
        return callBackExtraObject;
    }
}
