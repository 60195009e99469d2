package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The default implementation of AdLocalStorage
 *
 */
class DefaultAdLocalStorage implements AdLocalStorage {

	/**
	 * These statics are shared by all instances. They are touched only under
	 * sImpressionDetailsLock, through the two static accessors.
	 */
	private static SharedPreferences sSharedPreferences = null;
	private static AdImpressionDetails sLastFullscreenImpressionDetails = null;
	private static Object sImpressionDetailsLock = new Object();
	
	private final static String IMPRESSION_DETAILS_SHARED_PREFERENCES = "com.meldelix.sdk.mobileads.ImpressionDetails";
	private final static String IMPRESSION_DETAILS_KEY = "impressionDetails";
	
	private ZMobileAdsDatabase mDb;
	private final Object mSynchLock = new Object();
	private long mEventCount = 0;
	private AdConfiguration mConfig;
	
	DefaultAdLocalStorage(AdConfiguration config){
		mConfig = config;
	}

/***** BaseService Methods *****/	
	@Override
	public void start(Context context, AdsDelegate delegate,
			ClientConfigOptions configurationOptions) {
		if (mDb == null){
			mDb = new ZMobileAdsDatabase(context);
		}
		// Clears the pending flag on stored events, using a null list, then reloads the count.
		// Events left pending before a restart become sendable again.
		resetAllEvents();
		syncEventCount();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void destroy() {
		mDb = null;
	}

	@Override
	public void setAdsDelegate(AdsDelegate adsDelegate) {}

/***** AdLocalStorage Methods *****/	
	@Override
	public void addEvent (AdEvent event){
		// Only events not yet stored (null id) are inserted. Once mEventCount reaches the
		// configured maximum, new events are dropped without notice.
		if (event != null && event.getId() == null && mEventCount < mConfig.getEventRecordMax()){
			synchronized(mSynchLock){
				try {
					mDb.open();
			
					long id = mDb.insertEvent(event);
					// An insert returning -1 leaves the id unset and the count unchanged, and the
					// transaction is not marked successful.
					if (id != -1){
					    event.setId(id);
						mEventCount++;
						mDb.setTransactionSuccessful();
					}
				}
				finally {
					mDb.close();
				}
			}
		}
	}
	
	@Override
	public void deleteEvents (List<AdEvent> events){
		synchronized(mSynchLock){
			try {
				mDb.open();
				
				int numDeleted = mDb.deletePendingEvents(events);
				// The count changes, and the transaction is marked successful, only when every
				// listed event was deleted.
				if (numDeleted == events.size()){
					mEventCount -= numDeleted;
					mDb.setTransactionSuccessful();
				}
			}
			finally {
				mDb.close();				
			}
		}
	}
	
	@Override
	public List<AdEvent> getNonPendingEvents (){
		List<AdEvent> ads;
		synchronized(mSynchLock){
			try {
				mDb.open();
				
				ads = mDb.getAllNonPendingEvents();
				mDb.setTransactionSuccessful();
			}
			finally {
				mDb.close();
			}
		}
		
		return ads;
	}
	
	@Override
	public void setEventsPending (List<AdEvent> events){
		if (events != null){
			synchronized(mSynchLock){
				try {
					mDb.open();
					
					mDb.updatePendingOnEvents(events, true);
					mDb.setTransactionSuccessful();
				}
				finally {
					mDb.close();
				}
			}
		}
	}
	
	@Override
	public void resetEvents (List<AdEvent> events){
		if (events != null){
			synchronized(mSynchLock){
				try {
					mDb.open();
					
					mDb.updatePendingOnEvents(events, false);
					mDb.setTransactionSuccessful();
				}
				finally {
					mDb.close();				
				}
			}
		}
	}
	
	@Override
	public void resetAllEvents (){
		synchronized(mSynchLock){
			try {
				mDb.open();
			
				mDb.updatePendingOnEvents(null, false);
				mDb.setTransactionSuccessful();
			}
			finally {
				mDb.close();
			}
		}
	}
	
	@Override
	public void updateEventAttemptCount(List<AdEvent> events){
		List<AdEvent> updateEvents = new ArrayList<AdEvent>(events.size());

		Iterator<AdEvent> iter = events.iterator();
		
		// addEvent takes mSynchLock again; Java monitors are reentrant, so this does not deadlock.
		// addEvent opens and closes the database itself, before this method opens it.
		synchronized(mSynchLock){ 
		
			// Iterate the list and add any non persisted events to the database and those that are persisted to a new list
			while (iter.hasNext()){
				AdEvent event = iter.next();
				if (event.getId() == null){
					// event is not yet in the database add it
					addEvent(event);
				}
				else {
					// event exists in database add it to the update list
					updateEvents.add(event);
				}
			}

			if (!updateEvents.isEmpty()){
				try {
					mDb.open();
				
					int count = mDb.updateEventAttemptCount(updateEvents);
					// Marked successful only when at least one row was updated.
					if (count != 0){
						mDb.setTransactionSuccessful();
					}
				}
				finally {
					mDb.close();
				}
			}
		}
	}
	
/***** Helper Methods *****/
	private void syncEventCount(){
		synchronized(mSynchLock){
			try {
				mDb.open();
				
				mEventCount = mDb.getEventCount();
			}
			finally {
				mDb.close();
			}
		}
	}

	/**
	 * Returns the AdImpressionDetails from the last shown fullscreen ad. 
	 * This value is persistent across device reboots.
	 * 
	 * @param context - A valid context.
	 * @return an AdImpressionDetails instance of the last fullscreen ad shown.
	 */
	public static AdImpressionDetails getLastFullscreenAdImpressionDetails (Context context){
		AdImpressionDetails details = null;

		synchronized(sImpressionDetailsLock){
			// If the data has been loaded from the storage once don't open again
			if (sLastFullscreenImpressionDetails == null){
	    		SharedPreferences sp = getSharedPreferences(context);
	    		String adImpressionDetailsString = sp.getString(IMPRESSION_DETAILS_KEY, null);
	    		
	    		// The sp may have not had the value set, if it doesnt don't return a string to ensure null is returned
	    		if (adImpressionDetailsString == null){
	    			return details;
	    		}
	    		
	    		// Create new impression details from the string
	    		sLastFullscreenImpressionDetails = new AdImpressionDetails(adImpressionDetailsString);
			}
			
			// Return the static object read under the lock
			details = sLastFullscreenImpressionDetails;
		}

		return details;
	}
	
	/**
	 * Set the last fullscreen ad impression details
	 * 
	 * @param context - A valid context
	 * @param adImpressionDetails - The last fullscreen ad impression detail to be stored
	 */
	public static void setLastFullscreenAdImpressionDetails (Context context, AdImpressionDetails adImpressionDetails){
		synchronized(sImpressionDetailsLock){
			// The cache is updated before the write. toString must produce the form the String
			// constructor of AdImpressionDetails reads back. commit writes synchronously.
			sLastFullscreenImpressionDetails = adImpressionDetails;
			
			// Get the shared preferences object
    		SharedPreferences sp = getSharedPreferences(context);
    		
    		// Open an editor
    		SharedPreferences.Editor editor = sp.edit();
    		
    		// Store the adImpressionDetails object
    		editor.putString(IMPRESSION_DETAILS_KEY, adImpressionDetails.toString());
    		
    		// Commit the change
    		editor.commit();
		}
	}

	/**
	 * Get the shared preferences object
	 * @param context - A valid context
	 * @return The shared preferences object
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		// If the shared preferences object has been opened once don't return a new object
		if (sSharedPreferences == null){
			sSharedPreferences = context.getSharedPreferences(IMPRESSION_DETAILS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		}
		
		return sSharedPreferences;
	}
}
