/*
 * Carries the reason text of a failure. Every Out.Error type in this package extends it.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Base of every request's Out.Error, so one handler (MainActivity.onError) sees any failure.
 */
public class ErrorEvent {
    public final String reason;

    public ErrorEvent(String reason) {
        this.reason = reason;
    }
}
