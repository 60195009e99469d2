package com.meldelix.sdk.mobileads;

/**
 * One call made on each life-cycle service of a slot.
 */
interface AdLifeCycleServiceAction {
    void perform(AdLifeCycleService service);
}
