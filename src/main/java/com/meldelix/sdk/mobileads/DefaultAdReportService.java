package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.TrackingUrlList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * An AdReportService implementation that reports ad events.
 */
class DefaultAdReportService implements AdReportService
{

    private static final String LOG_TAG = DefaultAdReportService.class.getSimpleName();

    private final AdRemoteService mRemoteService;
    private final AdLocalStorage mLocalStorage;
    private final AdConfiguration mConfig;
    private final HandlerThread mHandlerThread;

    /**
     * Null until start. reportEvent treats a null handler as the signal to hold events instead of
     * posting them.
     */
    private Handler mHandler;
    /**
     * Created in start and set back to null in destroy.
     */
    private AdEventUploader mEventUploader;
    /**
     * Reports may arrive from several threads before start, hence the synchronized list.
     */
    private List<AdEvent> mStartupEvents;


    /**
     * DefaultAdReportService Constructor
     *
     * @param remoteService         The AdRemoteService instance used to report events.
     * @param localStorage          An instance used to temporarily cache events until they are reported.
     * @param config                Configuration object used to determine whether an event should be reported or not.
     * @param handlerThread         The HandlerThread used to report events.
     */
    DefaultAdReportService(AdRemoteService remoteService,
                           AdLocalStorage localStorage,
                           AdConfiguration config,
                           HandlerThread handlerThread)
    {
        // Initialize the member value.
        this.mRemoteService = remoteService;
        this.mLocalStorage = localStorage;
        this.mConfig = config;
        this.mHandlerThread = handlerThread;

        // Initialize a startup event queue for any event that occurs before start is called.
        this.mStartupEvents = Collections.synchronizedList(new ArrayList<AdEvent>());
    }

    /**
     * Builds the uploader and handler on the supplied HandlerThread, resets local storage, then
     * replays the events held since construction. The context, delegate and client options are not
     * used here.
     */
    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions)
    {
        // The uploader and the handler share the HandlerThread's looper, so events are stored and
        // flushed on one thread. The HandlerThread must already be running when start is called:
        // HandlerThread.getLooper returns null for a thread that has not started.
        this.mEventUploader = new AdEventUploader(mRemoteService, mLocalStorage, mConfig, mHandlerThread.getLooper());

        // Initialize the Handler.
        this.mHandler = new Handler(mHandlerThread.getLooper());

        // Reset all events that were currently not being reported before.
        mLocalStorage.resetAllEvents();

        // Initialize the Handler.
        this.mHandler = new Handler(mHandlerThread.getLooper());

        // Report any startup events
        synchronized (mStartupEvents)
        {
            for (AdEvent event : mStartupEvents)
            {
                reportEvent(event);
            }
            // After this the list stays empty. mHandler is set from here on, so reportEvent no longer
            // adds to it.
            mStartupEvents.clear();
        }

        // Asks for an upload once setup is done. This call is made on the calling thread, not
        // through the handler.
        mEventUploader.sendEventsImmediately();
    }

    /**
     * Shuts the uploader down and drops it, so a second call does nothing. mHandler and the
     * HandlerThread are left as they are; the thread belongs to whoever passed it in.
     */
    @Override
    public void destroy()
    {
        if (mEventUploader != null)
        {
            mEventUploader.shutdown();
            mEventUploader = null;
        }
    }

    /**
     * The delegate is not kept.
     */
    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) { }

    /**
     * Save ad event. Events are saved locally and uploaded later.
     *
     * @param adEvent           Ad event to report.
     */
    private void reportEvent(AdEvent adEvent)
    {
        reportEvent(adEvent, false);
    }

    /**
     * Save ad event. Events are saved locally and uploaded later.
     *
     * @param event             Ad event to report.
     * @param shouldFlush       Whether queued events (in local storage) should be flushed immediately.
     */
    private void reportEvent(final AdEvent event, final boolean shouldFlush)
    {
        // If the handler is null, put the event in a temporary list until we've initialized.
        synchronized (mStartupEvents)
        {
            if (mHandler == null)
            {
                // Until start has run there is no handler, so the event waits in the startup
                // list. start replays that list through this same method once mHandler is set,
                // which is why the handler must be assigned before the replay loop. Otherwise
                // replayed events would be added back to the list they are being read from.
                mStartupEvents.add(event);
                return;
            }
        }

        // The config check, the storage and the optional flush all run later on the handler
        // thread, not on the caller's thread. Whether an event is kept is decided when the
        // runnable runs, not when the event was built. A change to shouldReportEvents therefore
        // also applies to events that are already posted but have not run yet.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Make sure we're allowed to send the event.
                boolean shouldUploadEvent = mConfig.shouldReportEvents();

                // If we're allowed to upload the event, add it to our queue to be reported.
                if (shouldUploadEvent)
                {
                    mLocalStorage.addEvent(event);

                    // Request a flush if requested.
                    if (shouldFlush)
                    {
                        // The flush is requested on the handler thread right after addEvent, so
                        // the event just stored is already in local storage when the uploader is
                        // asked to send. Events the config rejects never trigger a flush, even
                        // when shouldFlush is true.
                        flush();
                    }
                }

                // Log the event.
                if (AdLog.isEnabled())
                {
                    // Rejected events are still logged, with a prefix that marks them as not
                    // uploaded, so the verbose log lists every reported event whether or not it
                    // was stored.
                    AdLog.v(LOG_TAG, (shouldUploadEvent ? "" : "(NOT UPLOADED) ") + event.toString());
                }
            }
        });
    }

    /**
     * Flushes any queued events to the server through the event uploader.
     */
    private void flush()
    {
        // Reached only from the handler runnable. The uploader may already be gone after destroy.
        if (AdLog.isEnabled())
        {
            AdLog.v(LOG_TAG, "Forcing flush of Report Events");
        }

        AdEventUploader uploader = mEventUploader;
        if (uploader != null)
        {
            uploader.sendEventsImmediately();
        }
    }

    /**
     * Adds the 'result' fields to the given <code>event</code>.
     *
     * @param event                                   The event to get these custom fields.
     * @param result                A model object with select ads result specific fields.
     */
    private static void addSelectAdsResultFieldsToEvent(AdEvent event,
                                                        AdSlotResult result) {
        addSelectAdsResultFieldsToEvent(event, result, true);
    }

    /**
     * Adds the 'result' fields to the given <code>event</code>.
     *
     * @param event                         The event to get these custom fields.
     * @param result                        A model object with select ads result specific fields.
     * @param addCreativeSpecificData       Flag to indicate we should add event fields for fields
     *                                      that have creative specific data
     */
    private static void addSelectAdsResultFieldsToEvent(AdEvent event,
                                                        AdSlotResult result,
                                                        boolean addCreativeSpecificData) {
        // A null event or a null result makes this a no-op. The ad's fields are added first, so
        // for slot name and request id the order of precedence is: a value already on the event,
        // then the ad's value, then the result's value. For example, with no slot name on the
        // event, an ad slot name of "a" and a result slot name of "b", the event gets "a". The
        // message only ever comes from the result.
        if ((event != null) && (result != null))
        {
            // result.ad may be null. The helper then adds nothing, and the result's own slot name,
            // message and request id are still applied.
            addAdModelFieldsToEvent(event, result.ad, addCreativeSpecificData);

            // only in cases where adSlot name, error message are not already populated
            // at the Ad level get them from select Ads response

            // adSlotName
            if (!event.hasKey(EventKeys.AD_SLOT_NAME))
            {
                if (result.adSlotName != null)
                {
                    event.set(EventKeys.AD_SLOT_NAME, result.adSlotName);
                }
            }

            // message
            if (!event.hasKey(EventKeys.MESSAGE))
            {
                if (result.errorMessage != null)
                {
                    event.set(EventKeys.MESSAGE, result.errorMessage);
                }
            }

            // requestId
            if (!event.hasKey(EventKeys.REQUEST_ID))
            {
                if (result.requestId != null)
                {
                    event.set(EventKeys.REQUEST_ID, result.requestId);
                }
            }
        }
    }

    /**
     * Adds the <code>ad</code> fields, including the creative specific fields,
     * to the given <code>event</code>.
     *
     * @param event                                   The event to get these custom fields.
     * @param ad                                      A model object.
     */
    private static void addAdModelFieldsToEvent(AdEvent event,
                                                LineItem ad) {
        addAdModelFieldsToEvent(event, ad, true);
    }

    /**
     * Adds the <code>ad</code> fields to the given <code>event</code>.
     *
     * @param event                                   The event to get these custom fields.
     * @param ad                                      A model object.
     * @param addCreativeSpecificData       Flag to indicate we should add event fields for fields
     *                                      that have creative specific data
     */
    private static void addAdModelFieldsToEvent(AdEvent event,
                                                LineItem ad,
                                                boolean addCreativeSpecificData) {
        // Each field is written only when the event lacks that key and the ad has a value, so
        // nothing already on the event is ever replaced. A caller that wants its own value for a
        // shared key must set it before calling this.
        if ((event != null) && (ad != null))
        {
            if (!event.hasKey(EventKeys.AD_SLOT_NAME))
            {
                // Add the ad slot name.
                if (ad.getAdSlotName() != null)
                {
                    event.set(EventKeys.AD_SLOT_NAME, ad.getAdSlotName());
                }
            }

            if (!event.hasKey(EventKeys.IMPRESSION_ID))
            {
                // Add the impression id
                if (ad.getImpressionId() != null)
                {
                    event.set(EventKeys.IMPRESSION_ID, ad.getImpressionId());
                }
            }

            if (!event.hasKey(EventKeys.REQUEST_ID))
            {
                // Add the request id.
                if (ad.getRequestId() != null)
                {
                    event.set(EventKeys.REQUEST_ID, ad.getRequestId());
                }
            }

            // creative specific fields are only reported when requested
            if (addCreativeSpecificData)
            {
                // Without creative-specific data, the provider id, activity id, creative id,
                // creative type and line item id are all left out. Slot name, impression id,
                // request id and slot type are still added either way.
                if (!event.hasKey(EventKeys.PROVIDER_ID))
                {
                    // Add the ad provider id.
                    if (ad.getProviderId() != null)
                    {
                        event.set(EventKeys.PROVIDER_ID, ad.getProviderId());
                    }
                }

                if (!event.hasKey(EventKeys.ACTIVITY_ID))
                {
                    // Add the ad activity id.
                    if (ad.getW2EActivityId() != null)
                    {
                        event.set(EventKeys.ACTIVITY_ID, ad.getW2EActivityId());
                    }
                }

                // A creative id of 0 counts as absent and is not written. The line item id below
                // follows the same rule.
                if (!event.hasKey(EventKeys.CREATIVE_ID))
                {
                    // Add the creative id.
                    if (ad.getCreativeId() != 0)
                    {
                        event.set(EventKeys.CREATIVE_ID, ad.getCreativeId());
                    }
                }

                if (!event.hasKey(EventKeys.CREATIVE_TYPE))
                {
                    // Add the creative type.
                    if (ad.getAdCreativeType() != null)
                    {
                        // The type's key is stored, not the enum itself. The slot type below is
                        // stored the same way.
                        event.set(EventKeys.CREATIVE_TYPE, ad.getAdCreativeType().getKey());
                    }
                }

                if (!event.hasKey(EventKeys.LINE_ITEM_ID))
                {
                    // Add the line item id.
                    if (ad.getLineItemId() != 0)
                    {
                        event.set(EventKeys.LINE_ITEM_ID, ad.getLineItemId());
                    }
                }
            }

            if (!event.hasKey(EventKeys.AD_SLOT_TYPE))
            {
                // Add the ad slot type.
                if (ad.getAdSlotType() != null)
                {
                    event.set(EventKeys.AD_SLOT_TYPE, ad.getAdSlotType().getKey());
                }
            }
        }
    }

    /**
     * Report a single event with an event name, and a bundle of parameters.
     * Keep all the event report details in one place.
     *
     * @param ad            The line item for the event.
     * @param eventType     Name of the event. Always required.
     * @param params        Required parameters for this event type.
     */
    @Override
    public void report(LineItem ad, String eventType, JSONObject params)
    {
        // Every public report method wraps its work in a catch-all. A null argument or a failing
        // getter is logged here, the event is dropped, and nothing is thrown back to the caller.
        try
        {
            AdEvent ev = new AdEvent(eventType, params);
            addAdModelFieldsToEvent(ev, ad);
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.report", ex);
        }
    }

    /**
     * Report the users consent or denial of consent.
     * Optionally, we can attach this to a <code>LineItem</code>.
     *
     * @param lineItem          The line item for the consent call - could be null.
     * @param params            Required parameters for this event type.
     */
    @Override
    public void reportConsent(LineItem lineItem, JSONObject params) {
        try
        {
            AdEvent ev = new AdEvent(EventNames.CONSENT, params);
            if (lineItem != null)
            {
                addAdModelFieldsToEvent(ev, lineItem);
            }
            // A null line item is allowed and only leaves out the ad fields. Consent is one of the
            // events that asks for an immediate upload.
            reportEvent(ev, true);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.report", ex);
        }
    }


    /**
     * initialized sends when the Ads module is initialized
     */
    @Override
    public void reportInitialized()
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.INITIALIZED);
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportInitialized", ex);
        }
    }

    /**
     * mobileSessionStart sends when a mobile session starts.
     */
    @Override
    public void reportMobileSessionStart()
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.MOBILE_SESSION_START);
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportMobileSessionStart", ex);
        }
    }

    /**
     * reportMemoryStats - This is used to log the memory threshold information at the current point
     * in time.
     *
     * @param adSlotName                      AdSlot that had the memory threshold issue
     * @param impressionId                    Most recently used impressionId for ad
     * @param cause                           State of memory
     * @param usedMemory                      Amount of memory used in MB
     * @param availableMemory                 Available memory in MB
     * @param thresholdMemory                 Calculated threshold on the device for memory
     * @param deviceMemoryRemaining           Device memory threshold
     * @param totalDeviceMemory               Total Device memory
     * @param message                         Message to return on the event
     */
    @Override
    public void reportMemoryStats(String adSlotName,
                                  String impressionId,
                                  AdEvent.MemoryState cause,
                                  long usedMemory,
                                  long availableMemory,
                                  long thresholdMemory,
                                  long deviceMemoryRemaining,
                                  long totalDeviceMemory,
                                  String message)
    {
        try
        {
            // deviceMemoryRemaining is stored under deviceThresholdMB, and thresholdMemory under
            // thresholdMB. cause must be non-null; otherwise cause.memoryString throws and the
            // catch drops the event.
            AdEvent ev = new AdEvent(EventNames.MEMORY_STAT);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // impressionId
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // cause
            ev.set(EventKeys.CAUSE, cause.memoryString);

            // memory used
            ev.set(EventKeys.USED_MB, usedMemory);

            // device threshold
            ev.set(EventKeys.DEVICE_THRESHOLD_MB, deviceMemoryRemaining);

            // device memory total
            ev.set(EventKeys.TOTAL_DEVICE_MB, totalDeviceMemory);

            // memory available
            ev.set(EventKeys.AVAILABLE_MB, availableMemory);

            // memory threshold
            ev.set(EventKeys.THRESHOLD_MB, thresholdMemory);

            // message
            ev.set(EventKeys.MESSAGE, message);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportMemoryStats", ex);
        }
    }

    /**
     * impression sends when the creative has an impression
     *
     * @param ad                 The currently loaded line item.
     * @param networkType        Network type of the ad
     * @param networkCreativeId  Network creative ID of the ad
     */
    @Override
    public void reportImpression(LineItem ad, String networkType, String networkCreativeId)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.IMPRESSION);
            addAdModelFieldsToEvent(ev, ad);

            ev.set(EventKeys.NETWORK_TYPE, networkType);
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);

            // Impressions force a flush. The tracking urls are then pinged from the calling
            // thread. The event is already posted by then, so an exception from the ping is only
            // logged and the event still goes through. With a null ad the fields are skipped and
            // the event is posted, but the ping then throws on ad.getTrackingUrls.
            reportEvent(ev, true);

            // Fire off the impression webhooks.
            pingTrackingUrls(ad);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportImpression", ex);
        }
    }

    /**
     * reportImpressionDetails sends when the impression gets fired (re-fired) on
     * the mediation provider side.
     *
     * @param impressionId      UUID generated for the line item load to track a particular
     *                          creative across events (impression, clicks...)
     * @param cachedMs          Time the creative has been cached before the fire
     *                          (only reported when greater than zero)
     * @param networkRequestId  Network request ID
     * @param networkType       Network type of the ad
     * @param networkCreativeId Network creative ID of the ad
     * @param adGroupId         Ad group ID
     */
    @Override
    public void reportImpressionDetails(String impressionId,
                                        long cachedMs,
                                        String networkRequestId,
                                        String networkType,
                                        String networkCreativeId,
                                        String adGroupId)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.IMPRESSION_DETAILS);

            // impressionId
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // networkRequestId
            ev.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);

            // networkType
            ev.set(EventKeys.NETWORK_TYPE, networkType);

            // networkCreativeId
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);

            // adGroupId
            ev.set(EventKeys.AD_GROUP_ID, adGroupId);

            // cache time
            if (cachedMs > 0)
            {
                // Only positive cache times are written; a value of 0 or below leaves the key out.
                // reportDiscardedAd, by contrast, always writes cachedMs.
                ev.set(EventKeys.CACHED_MS, cachedMs);
            }

            // Create the event.
            reportEvent(ev, true);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportImpressionDetails", ex);
        }
    }

    /**
     * sends unfulfilled when the initial go get ad from the integrating plugin
     * through the load ad method had a failure
     *
     * @param adSlotName        Ad slot name that was associated with the failed ad
     * @param impressionId      Unique id for the line item associated with the failed ad
     * @param unfulfilledCause  Cause of failure as a bitmask
     */
    @Override
    public void reportUnfulfilled(String adSlotName, String impressionId, String unfulfilledCause)
    {
        try
        {
            // The cause is sent under unfulfilledCause, a separate key from the cause used by
            // other events, and the string is written exactly as given. This event asks for an
            // immediate upload.
            AdEvent ev = new AdEvent(EventNames.UNFULFILLED);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // impressionId
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            ev.set(EventKeys.UNFULFILLED_CAUSE, unfulfilledCause);

            // Create the event.
            reportEvent(ev,true);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportUnfulfilled", ex);
        }
    }

    /**
     * unavailable sends when the initial go get ad from the integrating plugin
     * through the load ad method had a failure
     *
     * @param result            AdSlot result if available (could be null)
     * @param adSlotName        Ad slot name that was associated with the failed ad
     * @param impressionId      Unique id for the line item associated with the failed ad
     * @param cause             Cause of failure
     */
    @Override
    public void reportUnavailable(String adSlotName,
                                  String impressionId,
                                  AdSlotResult result,
                                  AdEvent.FailedAdCause cause)
    {
        try
        {
            // The result fields go in first, and the slot name and impression id are set from the
            // arguments afterwards. The helper's hasKey checks run before these keys exist, so
            // they cannot stop the arguments from being written. cause must be non-null; otherwise
            // cause.causeString throws and the catch drops the event. This event asks for an
            // immediate upload.
            AdEvent ev = new AdEvent(EventNames.UNAVAILABLE);

            // add the regular json keys from our result
            addSelectAdsResultFieldsToEvent(ev, result);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // impressionId
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // cause
            ev.set(EventKeys.CAUSE, cause.causeString);

            // Create the event.
            reportEvent(ev,true);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportUnavailable", ex);
        }
    }

    /**
     * Report a click, unless the url points to the redirector host.
     *
     * @param ad                The currently loaded line item.
     * @param trackingUrl       The url that is being clicked.
     */
    @Override
    public void reportClick(LineItem ad, String trackingUrl)
    {
        try
        {
            String redirectUrl = mConfig.getRedirectorHost();
            // The click is reported unless all of these hold: a redirector host is configured, the
            // url is non-empty, and the url contains "://" directly followed by that host. This is
            // a plain substring test anywhere in the url. A url whose query string carries another
            // url pointing at that host is therefore also suppressed. An empty host or an empty
            // url always reports the click.
            if (TextUtils.isEmpty(redirectUrl) || TextUtils.isEmpty(trackingUrl) || !trackingUrl.contains("://" + redirectUrl))
            {
                // Create the event.
                AdEvent ev = new AdEvent(EventNames.CLICK);

                // Add the ad model item params.
                addAdModelFieldsToEvent(ev, ad);

                ev.set(EventKeys.URL, trackingUrl);

                // Report the event.
                reportEvent(ev);
            }
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClick", ex);
        }
    }

    /**
     * reportClickDetails sends when the user clicks on an ad
     *
     * @param ad                  The currently loaded line item.
     * @param networkRequestId    Network request ID
     * @param networkType         Network type of the ad
     * @param networkCreativeId   Network creative ID of the ad
     * @param adGroupId           Ad group ID
     */
    @Override
    public void reportClickDetails(LineItem ad, String networkRequestId, String networkType, String networkCreativeId, String adGroupId)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.CLICK_DETAILS);

            // add the regular json keys from the ad
            addAdModelFieldsToEvent(ev, ad);

            // networkRequestId
            ev.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);

            // networkType
            ev.set(EventKeys.NETWORK_TYPE, networkType);

            // networkCreativeId
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);

            // adGroupId
            ev.set(EventKeys.AD_GROUP_ID, adGroupId);

            // Create the event
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClickDetails", ex);
        }
    }

    /**
     * @param ad                    Line item for the Ad Network ad
     * @param networkRequestId      Network request ID
     * @param networkType           Network type of the ad
     * @param networkCreativeId     Network creative ID of the ad
     * @param adGroupId             Ad group ID
     */
    @Override
    public void reportBannerExpandDetails(LineItem ad,
                                          String networkRequestId,
                                          String networkType,
                                          String networkCreativeId,
                                          String adGroupId)
    {
        try {
            AdEvent ev = new AdEvent(EventNames.BANNER_EXPAND_DETAILS);
            addAdModelFieldsToEvent(ev, ad);

            ev.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            ev.set(EventKeys.NETWORK_TYPE, networkType);
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);
            ev.set(EventKeys.AD_GROUP_ID, adGroupId);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBannerExpandDetails", ex);
        }
    }

    /**
     * @param ad                    Line item for the Ad Network ad
     * @param networkRequestId      Network request ID
     * @param networkType           Network type of the ad
     * @param networkCreativeId     Network creative ID of the ad
     * @param adGroupId             Ad group ID
     */
    @Override
    public void reportBannerCollapseDetails(LineItem ad,
                                            String networkRequestId,
                                            String networkType,
                                            String networkCreativeId,
                                            String adGroupId)
    {
        try {
            AdEvent ev = new AdEvent(EventNames.BANNER_COLLAPSE_DETAILS);
            addAdModelFieldsToEvent(ev, ad);

            ev.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            ev.set(EventKeys.NETWORK_TYPE, networkType);
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);
            ev.set(EventKeys.AD_GROUP_ID, adGroupId);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBannerCollapseDetails", ex);
        }
    }

    /**
     * reportSelectAdsCompleted sends to denote a successful call to selectAds
     *
     * @param slotNames             The ad slot names requested.
     * @param requestId             Global request ID header for the selectAds request
     * @param durationMs            Duration to complete the selectAds flow from Initial call
     * @param selectAdsMs           Selected ad Completion time in Ms from network call, validation
     *                              and processing the array of select ad responses
     * @param authMs                Time for a new refresh token to be generated if needed
     * @param prepareSelectAdsMs    Total time to complete the select ads request and response
     * @param cachedResultDuration  How long the selectAdsResult has been cached
     */

    @Override
    public void reportSelectAdsCompleted(List<String> slotNames, String requestId, long durationMs, long selectAdsMs, long authMs, long prepareSelectAdsMs, long cachedResultDuration)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.SELECT_ADS_COMPLETED);

            // Names are joined with single spaces, so ["a", "b"] becomes "a b". slotNames must be
            // non-null: the join accepts null, but size() below throws, and the catch then drops
            // the event.
            ev.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(slotNames));

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // slot count
            ev.set(EventKeys.SLOT_COUNT, slotNames.size());

            // durationMs
            ev.set(EventKeys.DURATION_MS, durationMs);

            // selectAdsMs
            ev.set(EventKeys.SELECT_ADS_MS, selectAdsMs);

            // authMs
            ev.set(EventKeys.AUTH_MS, authMs);

            // prepareSelectAdsMs
            ev.set(EventKeys.PREPARE_SELECT_ADS_MS, prepareSelectAdsMs);

            // cachedResultDuration
            ev.set(EventKeys.CACHED_RESULT_DURATION, cachedResultDuration);

            // Create the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCompleted", ex);
        }
    }

    /**
     * reportSelectAdsFailed sends to denote a failed call to selectAds
     *
     * @param slotNames             The ad slot names requested.
     * @param requestId             Global request ID header for the selectAds request
     * @param durationMs            Duration to complete the selectAds flow from Initial call
     * @param selectAdsMs           Selected ad Completion time in Ms from network call, validation
     *                              and processing the array of select ad responses
     * @param authMs                Time for a new refresh token to be generated if needed
     * @param prepareSelectAdsMs    total time to complete the select ads request and response
     * @param cause                 Cause of failure from the FailedSelectAdsCause enum
     * @param message               Specific message for the cause
     */
    @Override
    public void reportSelectAdsFailed(List<String> slotNames,
                                      String requestId,
                                      long durationMs,
                                      long selectAdsMs,
                                      long authMs,
                                      long prepareSelectAdsMs,
                                      AdEvent.FailedSelectAdsCause cause,
                                      String message)
    {
        try
        {
            // Same join and the same non-null rule for slotNames as in selectAdsCompleted. cause
            // must also be non-null.
            AdEvent ev = new AdEvent(EventNames.SELECT_ADS_FAILED);

            ev.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(slotNames));

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // slot count
            ev.set(EventKeys.SLOT_COUNT, slotNames.size());

            // durationMs
            ev.set(EventKeys.DURATION_MS, durationMs);

            // selectAdsMs
            ev.set(EventKeys.SELECT_ADS_MS, selectAdsMs);

            // authMs
            ev.set(EventKeys.AUTH_MS, authMs);

            // prepareSelectAdsMs
            ev.set(EventKeys.PREPARE_SELECT_ADS_MS, prepareSelectAdsMs);

            // cause
            ev.set(EventKeys.CAUSE, cause.causeString);

            // message
            ev.set(EventKeys.MESSAGE, message);

            // Create the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsFailed", ex);
        }
    }

    /**
     * reportSelectAdsCacheRequest denotes a selectAds request made to fill the cache
     *
     * @param adSlotName            Ad slot name that we're getting a cache for
     * @param requestId             Request ID of the selectAds request
     */
    @Override
    public void reportSelectAdsCacheRequest(String adSlotName, String requestId)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST);

            // The single slot name is stored under the plural adSlotNames key, the same key the
            // selectAds events use for their space-joined lists.
            ev.set(EventKeys.AD_SLOT_NAMES, adSlotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequest", ex);
        }
    }

    /**
     * reportSelectAdsCacheRequestCompleted sends when we get a response from selectAds
     *
     * @param adSlotName            Ad slot name that we're getting a cache for
     * @param requestId             Request ID of the selectAds request
     * @param durationMs            Time in milliseconds to get the response from start of selectAdsCacheRequest
     * @param selectAdsMs           Time in milliseconds from start of network call to response
     * @param retries               Number of retries
     * @param message               Specific message for the result
     */
    @Override
    public void reportSelectAdsCacheRequestCompleted(String adSlotName,
                                                     String requestId,
                                                     long durationMs,
                                                     long selectAdsMs,
                                                     int retries,
                                                     String message)
    {

        try
        {
            AdEvent ev = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST_COMPLETED);

            // As in the cache request, the one slot name goes under adSlotNames.
            ev.set(EventKeys.AD_SLOT_NAMES, adSlotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // durationMs
            ev.set(EventKeys.DURATION_MS, durationMs);

            // selectAdsMs
            ev.set(EventKeys.SELECT_ADS_MS, selectAdsMs);

            // retries
            ev.set(EventKeys.RETRIES, retries);

            // message
            ev.set(EventKeys.MESSAGE, message);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequestCompleted", ex);
        }
    }

    /**
     * reportSelectAdsCacheRequestFailed sends when a selectAdsCacheRequest fails
     *
     * @param adSlotName            Ad slot name that we're getting a cache for
     * @param requestId             Request ID of the selectAds request
     * @param durationMs            how long it took to get the failure back in milliseconds
     * @param selectAdsMs           selectAds time in milliseconds
     * @param retries               Number of retries
     * @param cause                 Cause of failure
     */
    @Override
    public void reportSelectAdsCacheRequestFailed(String adSlotName,
                                                  String requestId,
                                                  long durationMs,
                                                  long selectAdsMs,
                                                  int retries,
                                                  String cause)
    {
        try
        {

            // As in the cache request, the one slot name goes under adSlotNames. The cause here is
            // a plain string, written exactly as given.
            AdEvent ev = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST_FAILED);

            ev.set(EventKeys.AD_SLOT_NAMES, adSlotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // durationMs
            ev.set(EventKeys.DURATION_MS, durationMs);

            // selectAdsMs
            ev.set(EventKeys.SELECT_ADS_MS, selectAdsMs);

            // retries
            ev.set(EventKeys.RETRIES, retries);

            // cause
            ev.set(EventKeys.CAUSE, cause);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequestFailed", ex);
        }
    }

    @Override
    public void reportLoadAd(String adSlotName, LineItem.AdSlotType adSlotType, String adInstanceId, boolean isPreCache)
    {
        try
        {
            // adSlotType must be non-null, since getKey on null throws and the catch drops the
            // event. The load's instance id is sent under the requestId key.
            AdEvent ev = new AdEvent(EventNames.LOAD_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());

            // requestId
            ev.set(EventKeys.REQUEST_ID, adInstanceId);

            // isPrecache
            ev.set(EventKeys.IS_PRECACHE, isPreCache);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadAd", ex);
        }
    }

    /**
     * reportRestartLoadAd
     *
     * @param ad                                The currently loaded line item.
     * @param adSlotName                        Name of the adSlot
     * @param adSlotType                        AdSlot Type
     * @param loadState                         reflects the state of the load ad call
     * @param precacheMs                        precache ad Ms
     */
    @Override
    public void reportRestartLoadAd(LineItem ad,
                                    String adSlotName,
                                    LineItem.AdSlotType adSlotType,
                                    String loadState,
                                    long precacheMs)
    {
        try
        {
            // Slot name, slot type, load state and precache time are set before the ad fields, so
            // the hasKey checks keep these arguments over the ad's own slot name and type. Passing
            // false leaves out the creative-specific fields. adSlotType must be non-null.
            AdEvent ev = new AdEvent(EventNames.RESTART_LOAD_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());

            // loadState
            ev.set(EventKeys.LOAD_STATE, loadState);

            // precacheMs
            ev.set(EventKeys.PRECACHE_MS, precacheMs);

            // Leave out the creative specific fields here.
            addAdModelFieldsToEvent(ev, ad,false);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportRestartLoadAd", ex);
        }
    }

    /**
     * reportFailedLoadAd
     *
     * @param adSlotName                        Ad Slot Name
     * @param adResult                          currently loaded Ad result
     * @param adSlotType                        Ad Slot Type
     * @param isPreCache                        Whether the ad is being pre-cached or not.
     * @param loadMs                            Ad load time
     * @param failedLoadAdCause                 Ad load failure reason
     * @param message                           failure message
     * @param totalLineItemAttempts             total count of attempted line items
     * @param displayState                      display state of ad
     * @param restartState                      Whether we can restart or not
     */
    @Override
    public void reportFailedLoadAd(String adSlotName,
                                   AdSlotResult adResult,
                                   LineItem.AdSlotType adSlotType,
                                   boolean isPreCache,
                                   long loadMs,
                                   AdEvent.FailedLoadAdCause failedLoadAdCause,
                                   String message,
                                   long totalLineItemAttempts,
                                   AdEvent.DisplayState displayState,
                                   AdEvent.RestartState restartState)
    {
        try
        {
            // Slot type is optional here, unlike loadAd. The explicit slot name is set first, so
            // it wins over both the ad and the result, and passing false leaves out the creative
            // fields. failedLoadAdCause, displayState and restartState must be non-null, or the
            // event is dropped.
            AdEvent ev = new AdEvent(EventNames.FAILED_LOAD_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            if (adSlotType != null)
            {
                ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            // isPrecache
            ev.set(EventKeys.IS_PRECACHE, isPreCache);

            // loadMs
            ev.set(EventKeys.LOAD_MS, loadMs);

            // cause
            ev.set(EventKeys.CAUSE, failedLoadAdCause.causeString);

            // message
            ev.set(EventKeys.MESSAGE, message);

            // lineItemsAttempted
            ev.set(EventKeys.LINE_ITEMS_ATTEMPTED, totalLineItemAttempts);

            // displayState
            ev.set(EventKeys.DISPLAY_STATE, displayState.stateString);

            // restartState
            ev.set(EventKeys.RESTART_STATE, restartState.stateString);

            // Leave out the creative specific fields here.
            addSelectAdsResultFieldsToEvent(ev, adResult, false);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadAd", ex);
        }
    }

    /**
     * reportContinueLoadAd
     *
     * @param adSlotName                        Ad Slot Name
     * @param adResult                          currently loaded Ad result
     * @param adSlotType                        Ad Slot Type
     * @param isPreCache                        Whether the ad is being pre-cached or not.
     * @param loadMs                            Ad load time
     * @param failedLoadAdCause                 Ad load failure reason
     * @param message                           failure message
     * @param totalLineItemAttempts             total count of attempted line items
     * @param displayState                      display state of ad
     * @param restartState                      Whether we can restart or not
     * @param firstReport                       Whether this is the first report
     */
    @Override
    public void reportContinueLoadAd(String adSlotName,
                                   AdSlotResult adResult,
                                   LineItem.AdSlotType adSlotType,
                                   boolean isPreCache,
                                   long loadMs,
                                   AdEvent.FailedLoadAdCause failedLoadAdCause,
                                   String message,
                                   long totalLineItemAttempts,
                                   AdEvent.DisplayState displayState,
                                   AdEvent.RestartState restartState, boolean firstReport)
    {
        try
        {
            // Carries the same fields and null rules as failedLoadAd, plus firstReport, under its
            // own event name.
            AdEvent ev = new AdEvent(EventNames.CONTINUE_LOADING_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            if (adSlotType != null)
            {
                ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            // isPrecache
            ev.set(EventKeys.IS_PRECACHE, isPreCache);

            // loadMs
            ev.set(EventKeys.LOAD_MS, loadMs);

            // cause
            ev.set(EventKeys.CAUSE, failedLoadAdCause.causeString);

            // message
            ev.set(EventKeys.MESSAGE, message);

            // lineItemsAttempted
            ev.set(EventKeys.LINE_ITEMS_ATTEMPTED, totalLineItemAttempts);

            // displayState
            ev.set(EventKeys.DISPLAY_STATE, displayState.stateString);

            // restartState
            ev.set(EventKeys.RESTART_STATE, restartState.stateString);

            // firstReport
            ev.set(EventKeys.FIRST_REPORT, firstReport);

            // Leave out the creative specific fields here.
            addSelectAdsResultFieldsToEvent(ev, adResult, false);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportContinueLoadAd", ex);
        }
    }

    /**
     * reportLoadLineItem
     *
     * This event is for when a line item was loaded.
     *
     * @param ad                                      The currently loaded line item.
     * @param startMs                                   Ad load attempt start time
     * @param lineItemsAttempted                      total count of attempted line items
     */
    @Override
    public void reportLoadLineItem(LineItem ad,
                                   long startMs,
                                   long lineItemsAttempted)
    {
        try
        {
            AdEvent ev = new AdEvent(EventNames.LOAD_LINE_ITEM);

            // startMs
            ev.set(EventKeys.START_MS, startMs);

            // lineItemsAttempted
            ev.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);

            // json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadLineItem", ex);
        }
    }

    /**
     * reportFailedLoadLineItem
     *
     * This event is for reporting when an exception occurs when loading the line item.
     *
     * @param ad                                      currently loading Line Item
     * @param requestId                               Ad Instance id
     * @param adSlotName                              Ad Slot Name
     * @param loadCreativeMs                          Ad load time
     * @param failedLoadLineItemCause                 Reason for failure
     * @param message                                 Message
     */
    @Override
    public void reportFailedLoadLineItem(String adSlotName,
                                         String requestId,
                                         LineItem ad,
                                         long loadCreativeMs,
                                         AdEvent.FailedLoadLineItemCause failedLoadLineItemCause,
                                         String message)
    {
        try
        {
            // Slot name and request id are set before the ad fields, so the ad only fills them
            // when these keys are absent. Whether the nulls passed by the shorter overload count
            // as absent depends on how AdEvent.set and hasKey treat a null value.
            AdEvent ev = new AdEvent(EventNames.FAILED_LOAD_LINE_ITEM);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // loadCreativeMs
            ev.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);

            // cause
            if (failedLoadLineItemCause == AdEvent.FailedLoadLineItemCause.ProviderFailed)
            {
                // ProviderFailed folds the message into the cause: the cause string, a colon, then
                // the message. For example, a message of "timeout" gives the cause string followed
                // by ":timeout". A null message appends the text "null", as StringBuilder does.
                // The message is also sent on its own key.
                StringBuilder cause = new StringBuilder(failedLoadLineItemCause.causeString);

                cause.append(":").append(message);

                ev.set(EventKeys.CAUSE, cause.toString());
            }
            else
            {
                ev.set(EventKeys.CAUSE, failedLoadLineItemCause.causeString);
            }

            // message
            ev.set(EventKeys.MESSAGE, message);

            addAdModelFieldsToEvent(ev, ad);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadLineItem", ex);
        }
    }

    /**
     * reportFailedLoadLineItem
     *
     * This event is for reporting when an exception occurs when loading the line item.
     *
     * @param ad                                      currently loading Line Item
     * @param loadCreativeMs                          Ad load time
     * @param failedLoadLineItemCause                 Reason for failure
     * @param message                                 Message
     */
    @Override
    public void reportFailedLoadLineItem(LineItem ad,
                                         long loadCreativeMs,
                                         AdEvent.FailedLoadLineItemCause failedLoadLineItemCause,
                                         String message)
    {
        // Passes null for the slot name and request id, and otherwise reports exactly like the
        // longer form.
        this.reportFailedLoadLineItem(null, null, ad, loadCreativeMs, failedLoadLineItemCause, message);
    }

    /**
     * Report a loadedAd
     *
     * @param ad                      The currently loaded line item.
     * @param isPreCache                        Whether the ad is being pre-cached or not.
     * @param isReuse                           Whether the ad is being re-displayed for reuse.
     * @param loadMs                            Ad load time
     * @param loadCreativeMs                    Creative load time
     * @param lineItemsAttempted                 total attempted ads
     * @param displayState                      display state of ad
     * @param restartState                      Whether we can restart or not
     */
    @Override
    public void reportLoadedAd(LineItem ad,
                               boolean isPreCache,
                               boolean isReuse,
                               long loadMs,
                               long loadCreativeMs,
                               long lineItemsAttempted,
                               AdEvent.DisplayState displayState,
                               AdEvent.RestartState restartState)
    {
        // All timing and state fields are set before the ad's, and the helper touches none of
        // those keys. displayState and restartState must be non-null.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.LOADED_AD);

            // isPrecache
            ev.set(EventKeys.IS_PRECACHE, isPreCache);

            // isReuse
            ev.set(EventKeys.IS_REUSE, isReuse);

            // loadMs
            ev.set(EventKeys.LOAD_MS, loadMs);

            // loadCreativeMs
            ev.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);

            // lineItemsAttempted
            ev.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);

            // displayState
            ev.set(EventKeys.DISPLAY_STATE, displayState.stateString);

            // restartState
            ev.set(EventKeys.RESTART_STATE, restartState.stateString);

            // creative specific json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedAd", ex);
        }
    }

    /**
     * reportLoadedAdDetails
     *
     * @param ad                                       The currently loaded line item.
     * @param requestId                                Global request ID header for the selectAds request
     * @param networkRequestId                         Network request ID
     * @param networkType                              Network type of the ad
     * @param networkCreativeId                        Network creative ID of the ad
     * @param adGroupId                                Ad group ID
     */
    @Override
    public void reportLoadedAdDetails(LineItem ad,
                                      String requestId,
                                      String networkRequestId,
                                      String networkType,
                                      String networkCreativeId,
                                      String adGroupId)
    {

        // The requestId argument is set before the ad fields, so it is kept over the ad's own
        // request id.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.LOADED_AD_DETAILS);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // networkRequestId
            ev.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);

            // networkType
            ev.set(EventKeys.NETWORK_TYPE, networkType);

            // networkCreativeId
            ev.set(EventKeys.NETWORK_CREATIVE_ID, networkCreativeId);

            // adGroupId
            ev.set(EventKeys.AD_GROUP_ID, adGroupId);

            // creative specific json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);

        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedAdDetails", ex);
        }
    }

    /**
     * Report a hiddenImpression
     *
     * @param ad                      The currently loaded line item.
     * @param creativeLoadTimeMs                The time to load the creative.
     * @param loadState                         Reason the impression was hidden
     */
    @Override
    public void reportHiddenImpression(LineItem ad, long creativeLoadTimeMs, String loadState)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.HIDDEN_IMPRESSION);

            // loadCreativeMs
            ev.set(EventKeys.LOAD_CREATIVE_MS, creativeLoadTimeMs);

            // loadState
            ev.set(EventKeys.LOAD_STATE, loadState);

            // creative specific json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportHiddenImpression", ex);
        }
    }

    /**
     * Report a discardedAd
     *
     * @param ad                      The currently loaded line item.
     * @param cachedMs                How long the creative was cached before it was used.
     * @param cause                   Reason the ad was discarded.
     */
    @Override
    public void reportDiscardedAd(LineItem ad, long cachedMs, AdEvent.DiscardCause cause)
    {
        // cachedMs is always written here, 0 included, unlike impression_details, which omits
        // values that are not positive. The ad fields go in first, which is safe because none of
        // the keys set afterwards are filled by the ad helper. cause must be non-null, or the
        // catch drops the event.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.DISCARDED_AD);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // cachedMs
            ev.set(EventKeys.CACHED_MS, cachedMs);

            // cause
            ev.set(EventKeys.CAUSE, cause.causeString);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDiscardedAd", ex);
        }
    }


    /**
     * Report when showAd was attempted
     *
     * @param adSlotName                        Ad Slot name
     * @param adSlotType                        Ad Slot Type
     * @param loadState                         reflects the state of the load ad call
     * @param precacheAdMs                      time to precache ad in ms
     * @param rotationCount                     count of rotations
     * @param impressionId                      UUID generated for the line item load to track a particular
     *                                          creative across events (impression, clicks...)
     */
    @Override
    public void reportAttemptAd(String adSlotName,
                                LineItem.AdSlotType adSlotType,
                                String loadState,
                                long precacheAdMs,
                                int rotationCount,
                                String impressionId)
    {
        // adSlotType must be non-null, since getKey on null throws and the catch drops the event.
        // The impression id argument is the only impression id on this event.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ATTEMPT_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());

            // loadState
            ev.set(EventKeys.LOAD_STATE, loadState);

            // precacheMs
            ev.set(EventKeys.PRECACHE_MS, precacheAdMs);

            // rotationCount
            ev.set(EventKeys.ROTATION_COUNT, rotationCount);

            // impressionId
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportAttemptAd", ex);
        }
    }

    /**
     * reportSkippedAd
     *
     * @param adSlotName                        Ad Slot name
     * @param adSlotType                        Ad Slot Type
     */
    @Override
    public void reportSkippedAd(String adSlotName,
                                LineItem.AdSlotType adSlotType)
    {
        // adSlotType must be non-null, as in attemptAd.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.SKIPPED_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSkippedAd", ex);
        }
    }

    /**
     * reportFailedAd
     *
     * @param adSlotName                        Name of the adSlot
     * @param adResult                          The select ads result.
     * @param adSlotType                        AdSlot type
     * @param attemptAdMs                       Time to show ad if successful
     * @param rotationCount                     Number of rotations (useful for rotation based ads)
     * @param failedAdCause                     Reason for failure
     * @param message                           Specific message for the cause
     * @param showCreativeMs                    Time to show the creative in question
     */
    @Override
    public void reportFailedAd(String adSlotName,
                               AdSlotResult adResult,
                               LineItem.AdSlotType adSlotType,
                               long attemptAdMs,
                               int rotationCount,
                               AdEvent.FailedAdCause failedAdCause,
                               String message,
                               long showCreativeMs)
    {
        // The explicit slot name is set first. The result and its ad fill the remaining keys, and
        // because this uses the full form, the ad's creative-specific fields are included. Slot
        // type is optional; failedAdCause must be non-null.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.FAILED_AD);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // adSlotType
            if (adSlotType != null)
            {
                ev.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            // attemptMs
            ev.set(EventKeys.ATTEMPT_MS, attemptAdMs);

            // rotationCount
            ev.set(EventKeys.ROTATION_COUNT, rotationCount);

            // cause
            ev.set(EventKeys.CAUSE, failedAdCause.causeString);

            // message
            ev.set(EventKeys.MESSAGE, message);

            // showCreativeMs
            ev.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);

            // add the regular json keys from our result
            addSelectAdsResultFieldsToEvent(ev, adResult);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedAd", ex);
        }
    }

    /**
     * Report displayedAd
     *
     * @param ad                      The currently loaded line item.
     * @param attemptAdMs                       Time to attempt ad if successful
     * @param showCreativeMs                    Time to show the creative in question
     * @param rotationCount                     Number of rotations
     */
    @Override
    public void reportDisplayedAd(LineItem ad, long attemptAdMs, long showCreativeMs, int rotationCount)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.DISPLAYED_AD);

            // attemptMs
            ev.set(EventKeys.ATTEMPT_MS, attemptAdMs);

            // showCreativeMs
            ev.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);

            // rotationCount
            ev.set(EventKeys.ROTATION_COUNT, rotationCount);

            // Add the regular json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDisplayedAd", ex);
        }
    }

    /**
     * Report dismissedAd
     *
     * @param ad                      The currently loaded line item.
     * @param displayMs                         Time to display ad
     */
    @Override
    public void reportDismissedAd(LineItem ad, long displayMs)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.DISMISSED_AD);

            // displayMs
            ev.set(EventKeys.DISPLAY_MS, displayMs);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDismissedAd", ex);
        }
    }

    /**
     * Report a backgroundedAd
     *
     * @param ad                      The currently loaded line item.
     * @param displayState                      Display state of the ad when backgrounded
     * @param loadMs                            Time ad was loaded when backgrounded
     * @param displayMs                         Time ad was displayed when backgrounded
     * @param backgroundMs                      Time spent in the background
     */
    @Override
    public void reportBackgroundedAd(LineItem ad,
                                     AdEvent.DisplayState displayState,
                                     long loadMs,
                                     long displayMs,
                                     long backgroundMs)
    {
        // displayState must be non-null. The load, display and background times are set before the
        // ad fields and are not touched by them.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.BACKGROUNDED_AD);

            // displayState
            ev.set(EventKeys.DISPLAY_STATE, displayState.stateString);

            // loadMs
            ev.set(EventKeys.LOAD_MS, loadMs);

            // displayMs
            ev.set(EventKeys.DISPLAY_MS, displayMs);

            // backgroundMs
            ev.set(EventKeys.BACKGROUND_MS, backgroundMs);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBackgroundedAd", ex);
        }
    }

    /**
     * Report a resumedAd
     *
     * @param ad                      The currently loaded line item.
     * @param displayState                      Display state of the ad when resumed
     * @param backgroundMs                      Time spent in the background
     * @param cancelled                         If the resume was cancelled
     */
    @Override
    public void reportResumedAd(LineItem ad,
                                AdEvent.DisplayState displayState,
                                long backgroundMs,
                                boolean cancelled)
    {
        // displayState must be non-null. cancelled is sent as a boolean.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.RESUMED_AD);

            // displayState
            ev.set(EventKeys.DISPLAY_STATE, displayState.stateString);

            // backgroundMs
            ev.set(EventKeys.BACKGROUND_MS, backgroundMs);

            // cancelled
            ev.set(EventKeys.CANCELLED, cancelled);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportResumedAd", ex);
        }
    }

    /**
     * Report enableRotation
     *
     * @param adSlotName                        Name of the adSlot
     * @param rotationCount                     Start count of the rotation
     * @param pauseMs                           The number of milliseconds rotation was paused.
     */
    @Override
    public void reportEnableRotation(String adSlotName,
                                     int rotationCount,
                                     long pauseMs)
    {
        // The rotation count goes under startCount, not rotationCount as in other rotation events.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ENABLE_ROTATION);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // startCount
            ev.set(EventKeys.START_COUNT, rotationCount);

            // pauseMs
            ev.set(EventKeys.PAUSE_MS, pauseMs);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportEnableRotation", ex);
        }
    }

    /**
     * Report disableRotation
     *
     * @param slotName                          Name of the adSlot
     * @param requestId                         Request ID
     * @param result                            The select ads result
     * @param impressionCount                   Number of impressions
     * @param rotationMs                        Time spent rotating adSlots
     */
    @Override
    public void reportDisableRotation(String slotName,
                                     String requestId,
                                     AdSlotResult result,
                                     int impressionCount,
                                     long rotationMs)
    {
        // Slot name and request id go in before the result fields, so the result and its ad only
        // fill keys these arguments left unset.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.DISABLE_ROTATION);

            // slotName
            ev.set(EventKeys.AD_SLOT_NAME, slotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // impressionCount
            ev.set(EventKeys.IMPRESSION_COUNT, impressionCount);

            // rotationMs
            ev.set(EventKeys.ROTATION_MS, rotationMs);

            addSelectAdsResultFieldsToEvent(ev, result);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDisableRotation", ex);
        }
    }

    /**
     * Report stoppedRotation
     *
     * @param slotName                          Name of the adSlot
     * @param requestId                         Request ID
     * @param result                            The select ads result
     * @param cause                             Cause the rotation is stopping
     * @param impressionCount                   Number of impressions
     * @param rotationMs                        Time spent rotating adSlots
     */
    @Override
    public void reportStoppedRotation(String slotName,
                                      String requestId,
                                      AdSlotResult result,
                                      String cause,
                                      int impressionCount,
                                      long rotationMs)
    {
        // Same order as disableRotation. The cause string is written exactly as given.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.STOPPED_ROTATION);

            // slotName
            ev.set(EventKeys.AD_SLOT_NAME, slotName);

            // requestId
            ev.set(EventKeys.REQUEST_ID, requestId);

            // cause
            ev.set(EventKeys.CAUSE, cause);

            // impressionCount
            ev.set(EventKeys.IMPRESSION_COUNT, impressionCount);

            // rotationMs
            ev.set(EventKeys.ROTATION_MS, rotationMs);

            addSelectAdsResultFieldsToEvent(ev, result);

            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportStoppedRotation", ex);
        }
    }

    /**
     * Report showLineItem
     *
     * This event is for when a line item is shown.
     *
     * @param ad                      The currently loaded line item.
     * @param startMs                           Ad show attempt start time
     */
    @Override
    public void reportShowLineItem(LineItem ad, long startMs)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.SHOW_LINE_ITEM);

            // startMs
            ev.set(EventKeys.START_MS, startMs);

            // json keys from our ad
            addAdModelFieldsToEvent(ev, ad);

            // Send the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportShowLineItem", ex);
        }
    }

    /**
     * Report the stop position of the activity
     *
     * @param ad                      The currently loaded line item.
     * @param positionInSeconds                 The duration the activity has been active
     */
    @Override
    public void reportActivityStopTime(LineItem ad, long positionInSeconds)
    {
        // The active time is in seconds and goes under duration. Millisecond timings in other
        // events use keys ending in Ms.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_STOP_TIME);

            // The duration the activity has been active.
            ev.set(EventKeys.DURATION, positionInSeconds);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityStopTime", ex);
        }
    }

    /**
     * Report a cancel dialog action.
     *
     * @param ad                      The currently loaded line item.
     * @param positionInSeconds                 The duration the activity has been active
     * @param confirmed                         True if the cancel was confirmed
     */
    @Override
    public void reportActivityCancelDialog(LineItem ad, long positionInSeconds, boolean confirmed)
    {
        // confirmed is written as a long, 1 or 0, unlike the boolean flags other events send, such
        // as cancelled in resumedAd.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_CANCEL_DIALOG);

            // The duration the activity has been active.
            ev.set(EventKeys.DURATION, positionInSeconds);

            // 1 if the cancel was confirmed, otherwise 0.
            ev.set(EventKeys.CONFIRMED, (confirmed ? 1L : 0L));

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityCancelDialog", ex);
        }
    }

    /**
     * Report when an attempt to validate rewards for an activity has started.
     *
     * @param adSlotName                        The containing ad slot name
     * @param impressionId                      The impression id matching the context of this request
     */
    @Override
    public void reportActivityRewardValidationStarted(String adSlotName, String impressionId)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_STARTED);

            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationStarted", ex);
        }
    }

    /**
     * Report when a request to validate rewards for an activity has succeeded.
     *
     * @param adSlotName                        The containing ad slot name
     * @param impressionId                      The impression id matching the context of this request
     */
    @Override
    public void reportActivityRewardValidationSuccess(String adSlotName, String impressionId)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_SUCCESS);

            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationSuccess", ex);
        }
    }

    /**
     * Report when a request to validate rewards for an activity has failed.
     *
     * @param adSlotName                        The containing ad slot name
     * @param impressionId                      The impression id matching the context of this request
     */
    @Override
    public void reportActivityRewardValidationFailed(String adSlotName, String impressionId)
    {
        // Only the failed outcome forces an upload; the started and success events are stored
        // without a flush.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_FAILED);

            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);
            ev.set(EventKeys.IMPRESSION_ID, impressionId);

            // Report the event. (force an upload attempt.)
            reportEvent(ev, true);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationFailed", ex);
        }
    }

    /**
     * Report the completion of an inline activity.
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportActivityClientComplete(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_CLIENT_COMPLETE);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityClientComplete", ex);
        }
    }

    /**
     * Report a prompted action.
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportPrompted(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.PROMPTED);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportPrompted", ex);
        }
    }

    /**
     * Report when the user accepts the prompt for the ad
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportPromptAccept(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.PROMPT_ACCEPT);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportPromptAccept", ex);
        }
    }

    /**
     * Report a surfaced action.
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportSurfaced(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.SURFACED);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSurfaced", ex);
        }
    }

    /**
     * Report a surface click action.
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportSurfaceClick(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.SURFACE_CLICK);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSurfaceClick", ex);
        }
    }

    /**
     * Report a activity started action.
     *
     * @param ad                      The currently loaded line item.
     */
    @Override
    public void reportActivityStarted(LineItem ad)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.ACTIVITY_STARTED);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityStarted", ex);
        }
    }

    /**
     * Report a incentivized credit notification.
     *
     * @param adSlotName                        The ad slot name
     * @param notifyCount                       The notification count
     * @param retryLimit                        If the retry limit has been reached
     * @param hasDelegate                       If a delegate exists to notify.
     */
    @Override
    public void reportIncentivizedCreditNotify(String adSlotName, int notifyCount, boolean retryLimit, boolean hasDelegate)
    {
        // retryLimit is a flag for whether the limit was reached, not a count, and is sent as a
        // boolean.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.INCENTIVIZED_CREDIT_NOTIFY);

            // ad slot name
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // notification count
            ev.set(EventKeys.NOTIFY_COUNT, notifyCount);

            // retryLimit
            ev.set(EventKeys.RETRY_LIMIT, retryLimit);

            // hasDelegate
            ev.set(EventKeys.HAS_DELEGATE, hasDelegate);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportIncentivizedCreditNotify", ex);
        }
    }

    /**
     * Report a processed incentivized credit.
     *
     * @param adSlotName                        The containing ad slot name
     */
    @Override
    public void reportIncentivizedCreditProcessed(String adSlotName)
    {
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.INCENTIVIZED_CREDIT_PROCESSED);

            // ad slot name
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportIncentivizedCreditProcessed", ex);
        }
    }

    /**
     * Report an action that occurs when the video is stopped.
     *
     * @param ad                      The currently loaded line item.
     * @param positionSeconds                   The position of the video in seconds
     * @param remainingSeconds                  The remaining length of the video in seconds
     */
    @Override
    public void reportStop(LineItem ad, long positionSeconds, long remainingSeconds)
    {
        // The playback position in seconds goes under duration, the same key activity_stop_time
        // uses for its active time.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.STOP);

            // The current position of the media in seconds.
            ev.set(EventKeys.DURATION, positionSeconds);

            // The remaining length of the media in seconds.
            ev.set(EventKeys.REMAINING, remainingSeconds);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch(Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportStop", ex);
        }
    }

    /**
     * Report a video quartile event.
     *
     * @param ad                      The currently loaded line item.
     * @param quartile                          The quartile of the video (0 to 4)
     */
    @Override
    public void reportQuartile(LineItem ad, int quartile)
    {
        try
        {
            // Determine the key of the event.
            String event = "";
            // Only 0 to 4 map to a named event: 0 is start, 1 firstQuartile, 2 midpoint, 3
            // thirdQuartile and 4 complete. Any other value matches no case and keeps the name it
            // was initialised with.
            switch (quartile)
            {
                case 0:
                    event = EventNames.START;
                    break;
                case 1:
                    event = EventNames.FIRST_QUARTILE;
                    break;
                case 2:
                    event = EventNames.MIDPOINT;
                    break;
                case 3:
                    event = EventNames.THIRD_QUARTILE;
                    break;
                case 4:
                    event = EventNames.COMPLETE;
                    break;
            }

            // Create the event.
            AdEvent ev = new AdEvent(event);

            // Add the ad model item params.
            addAdModelFieldsToEvent(ev, ad);

            // Report the event.
            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportQuartile", ex);
        }
    }

    /**
     * Report a LoadConfig
     *
     * @param adSlotName                                The ad slot name.
     * @param requestId                                 Global request ID header for the selectAds
     *                                                  request
     */
    @Override
    public void reportLoadConfig(String adSlotName, String requestId)
    {
        // Carries only the slot name and request id; no ad or result fields are added.
        try
        {

            AdEvent ev = new AdEvent(EventNames.LOAD_CONFIG);

            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            ev.set(EventKeys.REQUEST_ID, requestId);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadConfig", ex);
        }
    }

    /**
     * Report a failedLoadConfig
     *
     * @param adSlotName                                The adSlot name where the config load failed
     * @param adResult                                  The select ads result.
     * @param loadMs                                    how long the load config took
     * @param failedLoadAdCause                         the cause of the failure
     * @param message                                   a unique message describing the error.
     */
    @Override
    public void reportFailedLoadConfig(String adSlotName,
                                       AdSlotResult adResult,
                                       long loadMs,
                                       AdEvent.FailedLoadAdCause failedLoadAdCause,
                                       String message)
    {
        // Unlike failedLoadAd, this uses the full result form, so creative-specific fields from
        // the result's ad are included. failedLoadAdCause must be non-null.
        try
        {
            // Create the event.
            AdEvent ev = new AdEvent(EventNames.FAILED_LOAD_CONFIG);

            // adSlotName
            ev.set(EventKeys.AD_SLOT_NAME, adSlotName);

            // load ms
            ev.set(EventKeys.LOAD_MS, loadMs);

            // cause
            ev.set(EventKeys.CAUSE, failedLoadAdCause.causeString);

            // message
            ev.set(EventKeys.MESSAGE, message);

            // Add result fields to the event.
            addSelectAdsResultFieldsToEvent(ev, adResult);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadConfig", ex);
        }
    }

    /**
     * Report a loadedConfig
     *
     * @param ad                                The currently loaded line item.
     * @param loadMs                                    how long the load config took
     */
    @Override
    public void reportLoadedConfig(LineItem ad, long loadMs)
    {
        // The load time is set before the ad fields, which never write loadMs.
        try
        {
            AdEvent ev = new AdEvent(EventNames.LOADED_CONFIG);

            // load ms
            ev.set(EventKeys.LOAD_MS, loadMs);

            addAdModelFieldsToEvent(ev, ad);

            reportEvent(ev);
        }
        catch (Exception ex)
        {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedConfig", ex);
        }
    }

    /**
     * ad must be non-null. The urls are requested through TrackingUrlList, using this class's log
     * tag.
     */
    private void pingTrackingUrls(LineItem ad)
    {
        TrackingUrlList trackingUrlList = new TrackingUrlList(ad.getTrackingUrls(), LOG_TAG);
        trackingUrlList.requestUrls();
    }

    /**
     * Field names written into event payloads. Interface fields are implicitly public static
     * final, and changing a value changes the field name that gets uploaded.
     */
    private interface EventKeys
    {
        String DEVICE_THRESHOLD_MB = "deviceThresholdMB";
        String PROVIDER_ID = "providerId";
        String ACTIVITY_ID = "activityId";
        String CREATIVE_ID = "creativeId";
        String CREATIVE_TYPE = "creativeType";
        String LINE_ITEM_ID = "lineItemId";
        String AD_SLOT_NAME = "adSlotName";
        String URL = "url";
        String IMPRESSION_ID = "impressionId";
        String NETWORK_TYPE = "networkType";
        String NETWORK_REQUEST_ID = "networkRequestId";
        String NETWORK_CREATIVE_ID = "networkCreativeId";
        String CAUSE = "cause";
        String UNFULFILLED_CAUSE = "unfulfilledCause";
        String REQUEST_ID = "requestId";
        String AD_GROUP_ID = "adGroupId";
        String DISPLAY_STATE = "displayState";
        String MESSAGE = "message";
        String START_MS = "startMs";
        String PRECACHE_MS = "precacheMs";
        String RESTART_STATE = "restartState";
        String LOAD_STATE = "loadState";
        String LINE_ITEMS_ATTEMPTED = "lineItemsAttempted";
        String IS_PRECACHE = "isPrecache";
        String LOAD_MS = "loadMs";
        String LOAD_CREATIVE_MS = "loadCreativeMs";
        String IS_REUSE = "isReuse";
        String CACHED_MS = "cachedMs";
        String DISPLAY_MS = "displayMs";
        String ATTEMPT_MS = "attemptMs";
        String SHOW_CREATIVE_MS = "showCreativeMs";
        String BACKGROUND_MS = "backgroundMs";
        String CANCELLED = "cancelled";
        String START_COUNT = "startCount";
        String PAUSE_MS = "pauseMs";
        String ROTATION_MS = "rotationMs";
        String IMPRESSION_COUNT = "impressionCount";
        String ROTATION_COUNT = "rotationCount";
        String USED_MB = "usedMB";
        String AVAILABLE_MB = "availableMB";
        String TOTAL_DEVICE_MB = "totalDeviceMB";
        String THRESHOLD_MB = "thresholdMB";
        String SELECT_ADS_MS = "selectAdsMs";
        String DURATION_MS = "durationMs";
        String RETRIES = "retries";
        String AUTH_MS = "authMs";
        String PREPARE_SELECT_ADS_MS = "prepareSelectAdsMs";
        String CACHED_RESULT_DURATION = "cachedResultDuration";
        String AD_SLOT_TYPE = "adSlotType";
        String SLOT_COUNT = "slotCount";
        String AD_SLOT_NAMES = "adSlotNames";
        String DURATION = "duration";
        String CONFIRMED = "confirmed";
        String REMAINING = "remaining";
        String NOTIFY_COUNT = "notifyCount";
        String RETRY_LIMIT = "retryLimit";
        String HAS_DELEGATE = "hasDelegate";
        String FIRST_REPORT = "firstReport";
    }

    /**
     * Holds the event names.
     */
    private interface EventNames
    {
        /**
         * Event names as uploaded. A constant's name need not match its value; CONSENT, for
         * example, is sent as gdpr_consent.
         */
        String INITIALIZED = "initialized";
        String MOBILE_SESSION_START = "mobileSessionStart";
        String CONSENT = "gdpr_consent";
        String MEMORY_STAT = "memoryStat";

        String IMPRESSION = "impression";
        String IMPRESSION_DETAILS = "impression_details";
        String UNAVAILABLE = "unavailable";
        String UNFULFILLED = "unfulfilled";
        String CLICK = "click";
        String CLICK_DETAILS = "click_details";
        String BANNER_EXPAND_DETAILS = "banner_expand_details";
        String BANNER_COLLAPSE_DETAILS = "banner_collapse_details";
        String SELECT_ADS_COMPLETED = "selectAdsCompleted";
        String SELECT_ADS_FAILED = "selectAdsFailed";
        String SELECT_ADS_CACHE_REQUEST = "selectAdsCacheRequest";
        String SELECT_ADS_CACHE_REQUEST_COMPLETED = "selectAdsCacheRequestCompleted";
        String SELECT_ADS_CACHE_REQUEST_FAILED = "selectAdsCacheRequestFailed";
        String LOAD_AD = "loadAd";
        String RESTART_LOAD_AD = "restartLoadAd";
        String FAILED_LOAD_AD = "failedLoadAd";
        String CONTINUE_LOADING_AD = "continueLoadingAd";
        String LOAD_LINE_ITEM = "loadLineItem";
        String FAILED_LOAD_LINE_ITEM = "failedLoadLineItem";
        String LOADED_AD = "loadedAd";
        String LOADED_AD_DETAILS = "loadedAdDetails";
        String HIDDEN_IMPRESSION = "hiddenImpression";
        String SKIPPED_AD = "skippedAd";
        String ATTEMPT_AD = "attemptAd";
        String FAILED_AD = "failedAd";
        String DISPLAYED_AD = "displayedAd";
        String DISMISSED_AD = "dismissedAd";
        String BACKGROUNDED_AD = "backgroundedAd";
        String RESUMED_AD = "resumedAd";
        String ENABLE_ROTATION = "enableRotation";
        String DISABLE_ROTATION = "disableRotation";
        String STOPPED_ROTATION = "stoppedRotation";
        String SHOW_LINE_ITEM = "showLineItem";
        String DISCARDED_AD = "discardedAd";
        String LOAD_CONFIG = "loadConfig";
        String INCENTIVIZED_CREDIT_NOTIFY = "incentivizedCreditNotify";
        String INCENTIVIZED_CREDIT_PROCESSED = "incentivizedCreditProcessed";
        String FAILED_LOAD_CONFIG = "failedLoadConfig";
        String LOADED_CONFIG = "loadedConfig";
        String ACTIVITY_STOP_TIME = "activity_stop_time";
        String ACTIVITY_CANCEL_DIALOG = "activity_cancel_dialog";
        String ACTIVITY_REWARD_VALIDATION_STARTED = "activity_reward_validation_started";
        String ACTIVITY_REWARD_VALIDATION_SUCCESS = "activity_reward_validation_success";
        String ACTIVITY_REWARD_VALIDATION_FAILED = "activity_reward_validation_failed";
        String ACTIVITY_CLIENT_COMPLETE = "activity_client_complete";
        String PROMPTED = "prompted";
        String PROMPT_ACCEPT = "prompt_accept";
        String SURFACED = "surfaced";
        String SURFACE_CLICK = "surface_click";
        String STOP = "stop";
        String COMPLETE = "complete";
        String MIDPOINT = "midpoint";
        String FIRST_QUARTILE = "firstQuartile";
        String THIRD_QUARTILE = "thirdQuartile";
        String ACTIVITY_STARTED = "activity_started";
        String START = "start";
    }

    /**
     * Builds a single space separated String whose elements are the
     * AdSlot names passed as a List of Strings.
     *
     * @param slotNamesList  List of adSlot Names
     *
     * @return A String of space separated adSlot names, or an empty String if the list is null
     */
    private static String buildSlotNameString(List<String> slotNamesList)
    {
        // A null list gives an empty string, and so does an empty list, since joining no elements
        // yields no text. For example, ["top", "side"] gives "top side". A name that itself
        // contains a space cannot be told apart from two names after joining.
        return slotNamesList == null ? "" : TextUtils.join(" ", slotNamesList.toArray());
    }

    /**
     * Needs the uploader, so this only works between start and destroy; at any other time
     * mEventUploader is null.
     */
    @Override
    public void pause()
    {
        this.mEventUploader.pause();
    }

    /**
     * Same rule as pause: only between start and destroy.
     */
    @Override
    public void resume()
    {
        this.mEventUploader.resume();
    }

}
