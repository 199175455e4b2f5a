/*
 * A Handler that reaches its message processor through a weak reference, so queued messages do not
 * keep the processor alive; once it is collected, incoming messages are dropped.
 */
package com.dravivan.org.mvp.contentdetail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {

    private WeakReference<IHandlerProcessor> mProcessor;

    /**
     * Binds to the Looper of the thread that constructs it.
     */
    public WeakReferenceHandler(IHandlerProcessor processor) {
        mProcessor = new WeakReference<IHandlerProcessor>(processor);
    }

    public WeakReferenceHandler(IHandlerProcessor processor, Looper looper) {
        super(looper);
        mProcessor = new WeakReference<IHandlerProcessor>(processor);

    }

    @Override
    public void handleMessage(Message msg) {
        IHandlerProcessor processor = mProcessor.get();
        if (processor != null) {
            processor.processMessage(msg);
        }
    }
}
