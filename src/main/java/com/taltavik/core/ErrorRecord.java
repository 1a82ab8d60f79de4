package com.taltavik.core;

/**
 * One queued error report: the caller's title and the exception. PlatformService.reportError
 * skips a record equal to one already queued (same title, same exception text).
 */
public class ErrorRecord {
    public String title;
    public Exception exception;

    public ErrorRecord(String title, Exception exception) {
        this.title = title;
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ErrorRecord)) {
            return false;
        }
        ErrorRecord record = (ErrorRecord) other;
        return String.valueOf(title).equals(String.valueOf(record.title)) && String.valueOf(exception).equals(String.valueOf(record.exception));
    }

    @Override
    public int hashCode() {
        return String.valueOf(title).hashCode() * 31 + String.valueOf(exception).hashCode();
    }
}
