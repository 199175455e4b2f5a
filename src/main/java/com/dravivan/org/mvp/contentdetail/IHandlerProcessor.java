package com.dravivan.org.mvp.contentdetail;

import android.os.Message;

/**
 * Receives the messages of a {@link WeakReferenceHandler}, on that handler's thread.
 */
public interface IHandlerProcessor {
    void processMessage(Message msg);
}
