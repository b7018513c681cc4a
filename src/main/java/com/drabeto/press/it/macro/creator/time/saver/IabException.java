package com.drabeto.press.it.macro.creator.time.saver;

/**
 * Exception thrown when something went wrong with in-app billing. */
public class IabException extends Exception {
    /**
     * Holds the result this exception was built from; its message is also the exception message.
     */
    IabResult mResult;
    
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // r must not be null, since its message is read here before the field is set.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the {@link IabResult} which was involved in this error. */
    public IabResult getResult() { return mResult; }
}
