package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;

/**
 * A completion that also carries how long the session lookup (authMs) and the call (callMs)
 * took.
 */
abstract class TimestampedCompletionBlock<R> implements CompletionBlock<R> {
    long authMs;
    long callMs;

    @Override
    public abstract void onComplete(R result);
}
