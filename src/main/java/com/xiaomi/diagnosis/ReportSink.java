package com.xiaomi.diagnosis;

/**
 * Takes the finished network diagnosis: the Context given to NetworkDiagnoser.start must be one.
 */
public interface ReportSink {
    /** The report as JSON text (see DiagnosisReport). */
    void onReport(String report);
}
