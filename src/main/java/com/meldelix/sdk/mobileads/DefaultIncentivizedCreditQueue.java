package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Incentivized Credit queue.  Incentivized Credits are queued in storage
 * so they are not lost if the app stops before they are processed.  The class will
 * dispatch credit processing to the game via the AdsDelegate.
 */
class DefaultIncentivizedCreditQueue implements IncentivizedCreditQueue {
    private static final String LOG_TAG = DefaultIncentivizedCreditQueue.class.getSimpleName();

    /**
     * Local handler class to work with off thread storage and notifications.
     */
    private static class CreditHandler extends Handler {
        /**
         * All message types are handled on the credit thread, so mPaused and mPendingSend are only
         * read and written there.
         */
        public static final int MESSAGE_TYPE_QUEUE = 1;
        public static final int MESSAGE_TYPE_IMMEDIATE = 2;
        public static final int MESSAGE_TYPE_PAUSE = 3;
        public static final int MESSAGE_TYPE_RESUME = 4;
        public static final int MESSAGE_TYPE_PROCESSED = 5;

        private final PendingCreditStorage mCreditStorage;
        private final AdReportService mReportService;
        private final AdConfiguration mConfiguration;
        private final Handler mMainHandler;
        private AdsDelegate mDelegate;
        private boolean mPaused;
        private boolean mPendingSend;

        public CreditHandler(PendingCreditStorage creditStorage, AdReportService reportService, AdConfiguration configuration, Looper looper, Handler mainHandler) {
            super(looper);

            mCreditStorage = creditStorage;
            mReportService = reportService;
            mConfiguration = configuration;
            mMainHandler = mainHandler;
        }

        /**
         * Set the AdsDelegate implementation to dispatch credit processing requests to.
         *
         * @param delegate The AdsDelegate implementation.
         */
        public void setAdsDelegate(AdsDelegate delegate) {
            mDelegate = delegate;
        }

        /**
         * Pause the credit handler. All outgoing notifications will be placed on hold until resume.
         */
        public void pause() {
            // Pause and resume go through the message queue, so they take effect in order with
            // credit work already queued, not at once.
            sendEmptyMessage(MESSAGE_TYPE_PAUSE);
        }

        /**
         * Resume the credit handler.
         */
        public void resume() {
            sendEmptyMessage(MESSAGE_TYPE_RESUME);
        }

        private void runOnMainThread(Runnable runnable) {
            mMainHandler.post(runnable);
        }

        private void handleQueuedCredits() {
            List<IncentivizedCredit> creditList = mCreditStorage.getPendingCredits();
            if(creditList != null) {
                for (IncentivizedCredit credit : creditList) {

                    // addCredit sets this flag before the immediate send, so periodic passes skip
                    // those credits and leave them to the MESSAGE_TYPE_IMMEDIATE path.
                    if(!credit.isExpValidationReqInProgress()) {
                        sendNotification(credit);

                        if (AdLog.isEnabled()) {
                            AdLog.d(LOG_TAG, "Notification sent for rewardClaim: " + credit.getRewardClaim());
                        }
                    }
                }
            }
        }

        /**
         * Without a delegate the count is not incremented and the credit stays stored, so it is
         * tried again next pass. Once the count reaches the retry limit the credit is dropped. For
         * example, with a limit of 3, the delegate is called at counts 1, 2 and 3, and the fourth
         * attempt removes it.
         */
        private void sendNotification(final IncentivizedCredit credit) {
            if(mDelegate == null) {
                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), false, false);

                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "No delegate configured to receive Incentivized Credit notifications");
                }
            } else if(credit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                mCreditStorage.removeCredit(credit);

                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), true, mDelegate != null);
            } else {
                credit.incrementNotificationCount();

                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), false, true);

                // The incremented count is saved before the delegate runs, so an attempt still
                // counts if the app stops during processCredit.
                mCreditStorage.saveCredit(credit);
                // The delegate runs on the main thread and this thread does not wait for it.
                // Completion comes back through onCreditProcessed.
                final AdsDelegate delegate = mDelegate;
                runOnMainThread(new Runnable() {
                    public void run() {
                        delegate.processCredit(credit);
                    }
                });
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MESSAGE_TYPE_QUEUE:
                    // While paused, the QUEUE message is not rescheduled, so the periodic retry
                    // loop stops. mPendingSend records the skipped pass so that RESUME can restart
                    // the loop.
                    if(mPaused) {
                        mPendingSend = true;

                        if (AdLog.isEnabled()) {
                            AdLog.i(LOG_TAG, "Deferred sending of credits, service is paused");
                        }
                    } else {
                        handleQueuedCredits();

                        // Re-schedule the queue handling
                        sendEmptyMessageDelayed(MESSAGE_TYPE_QUEUE, mConfiguration.getIncentivizedCreditRetryInterval() * 1000L);
                    }
                    break;
                case MESSAGE_TYPE_IMMEDIATE:
                    if(msg.obj instanceof IncentivizedCredit) {
                        IncentivizedCredit credit = (IncentivizedCredit)msg.obj;
                        credit.setExpValidationReqInProgress(false);

                        // Stored before notifying, so the credit survives the process stopping.
                        // sendNotification saves it again with the incremented count.
                        mCreditStorage.saveCredit(credit);

                        if(mPaused) {
                            mPendingSend = true;
                        } else {
                            sendNotification(credit);
                        }
                    } else if(AdLog.isEnabled()) {
                        AdLog.e(LOG_TAG, "Unexpected object type passed to credit handler: " + msg.obj);
                    }
                    break;
                case MESSAGE_TYPE_PAUSE:
                    mPaused = true;
                    break;
                case MESSAGE_TYPE_RESUME:
                    mPaused = false;

                    if(mPendingSend) {
                        mPendingSend = false;
                        // Drop any pending QUEUE message before sending a new one, so only one
                        // retry loop runs after resume.
                        removeMessages(MESSAGE_TYPE_QUEUE);
                        sendEmptyMessage(MESSAGE_TYPE_QUEUE);
                    }
                    break;
                case MESSAGE_TYPE_PROCESSED:
                    if(msg.obj instanceof IncentivizedCredit) {
                        IncentivizedCredit credit = (IncentivizedCredit)msg.obj;

                        mReportService.reportIncentivizedCreditProcessed(credit.getAdSlotName());

                        // Removal from storage happens only here or when the retry limit is
                        // reached.
                        mCreditStorage.removeCredit(credit);
                    } else if(AdLog.isEnabled()) {
                        AdLog.e(LOG_TAG, "Unexpected object type passed to credit handler: " + msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private final AdReportService mReportService;
    private final AdConfiguration mConfiguration;
    private Handler mMainHandler;
    private CreditHandler mCreditHandler;
    private HandlerThread mCreditThread;
    private PendingCreditStorage mCreditStorage;

    DefaultIncentivizedCreditQueue(AdReportService reportService, AdConfiguration configuration) {
        mReportService = reportService;
        mConfiguration = configuration;
    }

    /**
     * Start the incentivized credit queue.  Upon a call to start, the queue will checked for any
     * incentivized credits yet to be processed and will begin working with the AdsDelegate for
     * processing those credits.
     *
     * @param context The context to work with for storage access.
     * @param delegate The Ads CreditDelegate to post credits to.
     * @param options The options to configure this service with.
     */
    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) {
        mMainHandler = new Handler(context.getMainLooper());
        mCreditStorage = PendingCreditStorage.getSharedStorage(context);

        // All storage access and retry scheduling run on this background-priority thread.
        mCreditThread = new HandlerThread("AdsIncentivizedCreditThread", Process.THREAD_PRIORITY_BACKGROUND);
        mCreditThread.start();

        mCreditHandler = new CreditHandler(mCreditStorage, mReportService, mConfiguration, mCreditThread.getLooper(), mMainHandler);
        mCreditHandler.setAdsDelegate(delegate);

        // The first periodic pass runs one retry interval after start, not at once.
        mCreditHandler.sendEmptyMessageDelayed(CreditHandler.MESSAGE_TYPE_QUEUE, mConfiguration.getIncentivizedCreditRetryInterval() * 1000L);
    }

    /**
     * Clean-up, destroy and final tidy-up.
     */
    @Override
    public void destroy() {
        if(mCreditHandler != null) {
            // Clears every pending message, including the self-rescheduling QUEUE message, before
            // the looper quits.
            mCreditHandler.removeCallbacksAndMessages(null);
            mCreditHandler = null;
        }
        if(mCreditThread != null) {
            mCreditThread.quit();
            mCreditThread = null;
        }
        if(mMainHandler != null) {
            // Drops posted processCredit calls that have not run yet.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    /**
     * Register a new AdsDelegate implementation.  The delegate will receive completed incentivized
     * credits when they have been appropriately stored and time allowed for those credits to be
     * resumed if necessary.  When implementing processCredit on the AdsDelegate, a game should
     * pass control back to this class upon completion of processing.
     *
     * @param delegate The AdsDelegate implementation to receive Incentivized credit details.
     */
    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        mCreditHandler.setAdsDelegate(delegate);
    }

    /**
     * Add an incentivized credit to the queue.  The credit is saved to storage before
     * the delegate is notified.
     *
     * @param credit The new Incentivized credit to add.
     */
    @Override
    public void addCredit(IncentivizedCredit credit) {
        // Null credits and credits without the required fields are ignored.
        if(credit != null && credit.hasRequiredFields()) {
            credit.setExpValidationReqInProgress(true);
            mCreditHandler.sendMessage(mCreditHandler.obtainMessage(CreditHandler.MESSAGE_TYPE_IMMEDIATE, credit));
        }
    }

    /**
     * Use this method to let the queue know this specific credit has been processed.
     *
     * @param credit The credit that was processed.
     */
    public void onCreditProcessed(IncentivizedCredit credit) {
        if(AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Removing credit for rewardClaim: " + credit.getRewardClaim());
        }

        // Handled on the credit thread, after any IMMEDIATE message already queued for the same
        // credit.
        mCreditHandler.sendMessage(mCreditHandler.obtainMessage(CreditHandler.MESSAGE_TYPE_PROCESSED, credit));
    }

    /**
     * Get array of current incentivized credits.
     */
    public List<IncentivizedCredit> getCredits() {
        // Defend against premature calls to this method before start
        return mCreditStorage == null ? new ArrayList<IncentivizedCredit>() : mCreditStorage.getPendingCredits();
    }

    /**
     * Pause the incentivized credit queue.  Queued credits are not sent until resume.
     */
    @Override
    public void pause() {
        mCreditHandler.pause();
    }

    /**
     * Resume dispatching of AdCredit notifications on resume.
     */
    @Override
    public void resume() {
        mCreditHandler.resume();
    }
}
