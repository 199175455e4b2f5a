package com.xiaomi.diagnosis;

/**
 * Starts a new diagnosis when a network comes up, unless one is already running.
 */
class NetworkStateListener {
    private final NetworkDiagnoser diagnoser;

    NetworkStateListener(NetworkDiagnoser diagnoser) {
        this.diagnoser = diagnoser;
    }

    void onNetworkAvailable() {
        synchronized (diagnoser.lock) {
            if (diagnoser.state != 0 && diagnoser.state != 4) {
                return;
            }
            if (diagnoser.ipFetchTask != null) {
                diagnoser.ipFetchTask.cancel(true);
                diagnoser.ipFetchTask = null;
            }
            diagnoser.state = 0;
            diagnoser.reportBuilder = new DiagnosisReport();
        }
        diagnoser.nextStep();
    }
}
