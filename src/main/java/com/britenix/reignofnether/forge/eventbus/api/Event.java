package com.britenix.reignofnether.forge.eventbus.api;

/** Base of every event on the bus; cancelable events say so by overriding {@link #isCancelable()}. */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    /**
     * Every event starts at DEFAULT; the bus itself never reads or changes the result.
     */
    private Result result = Result.DEFAULT;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Clearing is always allowed; only setting true on an event that is not cancelable throws.
     */
    public void setCanceled(boolean canceled) {
        if (canceled && !isCancelable())
            throw new UnsupportedOperationException("not cancelable: " + getClass().getName());
        this.canceled = canceled;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
