package com.meldelix.sdk.mobileads.execution;

/**
 * Receives the outcome of an asynchronous task.
 */
public interface CompletionBlock<T> {
    void onComplete(T result);
}
