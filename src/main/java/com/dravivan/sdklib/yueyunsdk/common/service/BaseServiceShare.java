/*
 * Pairs each sent request's sequence number with its callback and parameter, and keeps listener
 * lists keyed by function id plus two status-observer lists. The request side writes with
 * putCallback and putParam. The reply side then takes an entry out with getCallback or getParam,
 * so it is answered once, or peeks with the justGet methods.
 */
package com.dravivan.sdklib.yueyunsdk.common.service;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.StatusObserver;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State a module's service (requests) and its process (replies) share: each request's callback
 * and parameter by sequence number, and the module's listeners.
 */
public class BaseServiceShare {
    /**
     * Concurrent maps let the request and reply sides read and write them without outside locking.
     */
    private final Map<Long, INotifyCallBack> callbacks = new ConcurrentHashMap<>();
    private final Map<Long, Object> params = new ConcurrentHashMap<>();
    private final Map<Integer, Vector<INotifyCallBack>> notifiers = new ConcurrentHashMap<>();
    private final Map<Integer, List<INotifyCallBack>> stickyNotifiers = new ConcurrentHashMap<>();
    private final Map<Integer, List<INotifyCallBack>> syncNotifiers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists can be iterated while observers are added or removed, without a
     * ConcurrentModificationException.
     */
    private final List<StatusObserver> connectStatusObservers = new CopyOnWriteArrayList<>();
    private final List<StatusObserver> dataSyncStatusObservers = new CopyOnWriteArrayList<>();

    public void putCallback(long seq, INotifyCallBack callBack) {
        // Nothing is stored for a null callback, so hasCallback is then false for that sequence
        // number.
        if (callBack != null) {
            callbacks.put(seq, callBack);
        }
    }

    public void putParam(long seq, Object param) {
        if (param != null) {
            params.put(seq, param);
        }
    }

    public boolean hasCallback(long seq) {
        return callbacks.containsKey(seq);
    }

    /** Takes the callback out: a request is answered once. */
    public INotifyCallBack getCallback(long seq) {
        return callbacks.remove(seq);
    }

    public INotifyCallBack justGetCallback(long seq) {
        return callbacks.get(seq);
    }

    /**
     * Removes the parameter, as getCallback removes the callback; justGetParam leaves it in place.
     */
    public Object getParam(long seq) {
        return params.remove(seq);
    }

    public Object justGetParam(long seq) {
        return params.get(seq);
    }

    /**
     * The int is widened to the long key, so 5 finds the entry stored under 5L.
     */
    public Object getParamNotRemove(int seq) {
        return params.get((long) seq);
    }

    public Map<Integer, Vector<INotifyCallBack>> getNotifiers() {
        return notifiers;
    }

    public Map<Integer, List<INotifyCallBack>> getStickyNotifiers() {
        return stickyNotifiers;
    }

    public Map<Integer, List<INotifyCallBack>> getSyncNotifiers() {
        return syncNotifiers;
    }

    public List<StatusObserver> getConnectStatusObservers() {
        return connectStatusObservers;
    }

    public List<StatusObserver> getDataSyncStatusObserver() {
        return dataSyncStatusObservers;
    }
}
