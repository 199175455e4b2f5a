package com.dravivan.sdklib.util;

/**
 * Lets a module's data sync start only once the thread that waits for it has entered its wait,
 * so the sync's wake-up is not lost.
 */
public final class ModuleSyncLock {
    private static final Object LOCK = new Object();
    private static int entered;

    private ModuleSyncLock() {
    }

    public static void enter() {
        synchronized (LOCK) {
            entered++;
            LOCK.notifyAll();
        }
    }

    /** Waits for one enter(), at most timeoutMs. */
    public static void waitTurn(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (LOCK) {
            try {
                long left;
                while (entered == 0 && (left = end - System.currentTimeMillis()) > 0) {
                    LOCK.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (entered > 0) {
                entered--;
            }
        }
    }
}
