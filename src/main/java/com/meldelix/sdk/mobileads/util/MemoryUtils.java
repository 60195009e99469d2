/*
 * Gathers memory figures for the running app and the device from ActivityManager, Debug and
 * Runtime, mostly as raw byte counts, and folds them into a threshold report.
 * getWithinMemoryThresholdInfo is the main path: it reads the SDK threshold from
 * MeldelixAdsManager, the system's available memory and low-memory threshold, and this package's
 * PSS via getPSSforProcess, then returns a map keyed by the public string constants. Byte counts
 * are divided by MegabyteInBytes to get megabytes; the JSON message holds them as two-decimal
 * strings, while the map holds truncated whole megabytes. Each helper queries the system afresh,
 * so figures in one report come from separate snapshots.
 */
package com.meldelix.sdk.mobileads.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryUtils {
	
	/**
	 * Being a float, it turns long byte counts into fractional megabytes, e.g. 1572864 / 1048576 =
	 * 1.5.
	 */
	public static final float MegabyteInBytes = 1024F*1024F;
	
	public static final String TAG = "MEMORY_LOG";
	public static final boolean LOGGING_ENABLED = true;
	
	public static final String IS_WITHIN_MEMORY_THRESHOLD = "IS_WITHIN_MEMORY_THRESHOLD";
	public static final String USED_PSS = "USED_PSS";
	public static final String AVAILABLE_PSS = "AVAILABLE_PSS";
	public static final String MESSAGE = "MESSAGE";
	public static final String THRESHOLD_PSS = "THRESHOLD_PSS";
	public static final String TOTAL_DEVICE_MEM = "TOTAL_DEVICE_MEM";
	public static final String TOTAL_PRIVATE_DIRTY = "TOTAL_PRIVATE_DIRTY";
	public static final String TOTAL_SHARED_DIRTY = "TOTAL_SHARED_DIRTY";
	public static final String TOTAL_PSS = "TOTAL_PSS";
	
	/**
	 * Debug.MemoryInfo totals are reported in kilobytes; getPSSforProcess multiplies by this to
	 * store bytes.
	 */
	public static final int kilobyteInBytes = 1024;
	
 //Heap Methods
	
	/*
	 * Max Runtime Heap Size before an error is thrown depends on the Android system.
	 * This is the maximum amount of memory your app can request.
	 */
	public static long getMaxRuntimeHeapBeforeError(Context context){
		
		ActivityManager activityManager = getActivityManager(context);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		//Max heap size
		Runtime rt = Runtime.getRuntime();
		// Runtime.maxMemory is the ceiling in bytes the VM heap may grow to; it is the only value
		// this method returns.
		long maxMemory = rt.maxMemory();
		
		return maxMemory;
	}
	
	//Activity Manager
	public static ActivityManager getActivityManager(Context context){
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager;
	}
	
	//Get Memory Information
	public static ActivityManager.MemoryInfo getMemoryInfo(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		return memoryInfo;
	}
	
	//Get Ideal Heap Size 
	public static int getIdealHeapUseSize(Context context){
		ActivityManager am = getActivityManager(context);
		// getMemoryClass gives the per-app heap budget in megabytes, not bytes like the other
		// helpers.
		int memClass = am.getMemoryClass();
		
		return memClass;
	}
	
	//Get Native Heap Allocated Size
	public static long getNativeHeapAllocatedSize(){
		long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();

		return nativeHeapAllocatedSize;
	}
	
	//Get Native Heap Size
	public static long getNativeHeapSize(){
		long nativeHeapSize = Debug.getNativeHeapSize();
		
		return nativeHeapSize;
	}
	
	//Get Native Heap Free Size
	public static long getNativeHeapFreeSize(){ 
		long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
		
		return nativeHeapFreeSize;
	}
	
	//Get Available Free Memory in bytes
	public static long getAvailableMemory(Context context){
		// availMem is in bytes and comes from a new MemoryInfo snapshot on every call.
		long availableMemory = getMemoryInfo(context).availMem;
		
		return availableMemory;
	}
	
	//Get Total Memory 
	public static long  getTotalMemory(Context context){
		// totalMem is the device's total RAM in bytes; the field needs API 16, which
		// getDevicePhysicalRAM checks and this method does not.
		long totalMemory  = getMemoryInfo(context).totalMem;
		
		return totalMemory;
	}
	
	/* Memory Threshold for when the device reaches it's threshold in memory. The system 
	 * kills background processes when they reach this limit
	 */
	public static HashMap<String, Object> getWithinMemoryThresholdInfo(Context context, String event){
		HashMap<String, Object> info = new HashMap<String, Object>();
		
		/**
				RAM heuristic
				within threshold when (<available PSS> - <threshold PSS>) > memory threshold
				PSS: proportional set size is an approximation of how much ram a given process has.
				We should use PSS instead of RSS which doesn't correctly account for shared pages
	 */
		
	long thresholdInMB = MeldelixAdsManager.getMemoryThreshold();
	String processName  = context.getPackageName();
	// "#.00" with CEILING rounds up to two decimals, e.g. 12.341 gives "12.35", and prints no
	// leading zero, so 0.5 gives ".50".
	DecimalFormat df = new DecimalFormat("#.00"); 
	df.setRoundingMode(RoundingMode.CEILING);
	
	HashMap<String, Long> totalPSSByteMap = getPSSforProcess(context, processName);
	
	float availPSSInMB = getAvailableMemory(context)/MegabyteInBytes;
	float thresholdPSSInMB = getLowMemoryThreshold(context)/MegabyteInBytes;
	float deviceMemoryMemInMB = getTotalMemory(context)/MegabyteInBytes;
	// The value is read from the map without a null check, so the map must already hold TOTAL_PSS.
	float usedMemoryInMB = totalPSSByteMap.get(TOTAL_PSS)/MegabyteInBytes;
	float nativeHeapAllocatedSizeInMB = getNativeHeapAllocatedSize()/MegabyteInBytes;
	float nativeHeapSizeInMB =  getNativeHeapSize()/MegabyteInBytes;
	
	float runtimeHeapAllocatedSizeInMB = getRuntimeAllocatedHeap()/MegabyteInBytes;
	float runtimeHeapSizeInMB = getRuntimeTotalHeap()/MegabyteInBytes;
	
	JSONObject message = new JSONObject();
	
	// A NullPointerException from a missing map entry is caught and logged here, leaving the
	// message with only the keys put before it.
	try {
		message.put("Private Dirty Process PSS (RAM) (MB)", df.format(totalPSSByteMap.get(TOTAL_PRIVATE_DIRTY)/MegabyteInBytes));
		message.put("Total Process PSS (RAM) (MB)", df.format(totalPSSByteMap.get(TOTAL_PSS)/MegabyteInBytes));
		message.put("Device", getDeviceModel());
		message.put("Low Memory State", isLowMemory(context));
		message.put("Event", event);
		message.put("Percent Used Memory", df.format(usedMemoryInMB));
		message.put("OS", getDeviceOS());
		message.put("Available Memory (RAM) (MB)", df.format(availPSSInMB) );
		message.put("Native Heap Allocated (MB)", df.format(nativeHeapAllocatedSizeInMB));
		message.put("Shared Dirty Process PSS (RAM) (MB)", df.format(totalPSSByteMap.get(TOTAL_SHARED_DIRTY)/MegabyteInBytes));
		message.put("Runtime Heap Available Size (MB)", df.format(runtimeHeapAllocatedSizeInMB));
		message.put("Native Heap Available Size (MB)", df.format(nativeHeapSizeInMB));
		// Unlike its neighbours, this value is raw bytes, not megabytes.
		message.put("Low Memory Threshold", df.format(getLowMemoryThreshold(context)));
		// Allocated over total native heap times 100, e.g. 30 MB of 40 MB gives "75.00".
		message.put("Native Heap Usage Percentage (%)", df.format((nativeHeapAllocatedSizeInMB/nativeHeapSizeInMB)*100));
		message.put("Runtime Heap Available Percent (%)", df.format((runtimeHeapAllocatedSizeInMB/runtimeHeapSizeInMB)*100));
	} catch (JSONException e) {
		AdLog.e(TAG, "JSON exception putting memory usage information in message");
	} catch  (NullPointerException e){
		AdLog.e(TAG, "Nullpointer exception putting memory usage information in message");
	}
	
	
	// Within threshold only when what remains above the system low-memory line strictly exceeds
	// the SDK threshold: 900 MB available minus a 200 MB system threshold leaves 700, which beats
	// 500; a remainder equal to it counts as outside.
	if((availPSSInMB - thresholdPSSInMB) > thresholdInMB  ){
		//Within Memory Threshold
		info.put(IS_WITHIN_MEMORY_THRESHOLD, true);
	}else info.put(IS_WITHIN_MEMORY_THRESHOLD, false);
	
	// longValue truncates toward zero, so 123.9 MB is stored as 123.
	info.put(USED_PSS, new Float(totalPSSByteMap.get(TOTAL_PSS)/MegabyteInBytes).longValue());
	info.put(AVAILABLE_PSS,new Float(getAvailableMemory(context)/MegabyteInBytes).longValue());
	info.put(MESSAGE, message.toString());
	info.put(THRESHOLD_PSS, new Float(thresholdPSSInMB).longValue());
	info.put(TOTAL_DEVICE_MEM, new Float(deviceMemoryMemInMB).longValue());
	
	return info; 
	
	}
	
	/* lowMemory is a boolean that is true when the system determines 
	 * memory is running low. There is also a low memory threshold that is in bytes
	 */
	
	//Low Memory
	public static boolean isLowMemory(Context context){
		boolean isLowMemory = getMemoryInfo(context).lowMemory;
		
		return isLowMemory;
	}
	
	//Get Low Memory Threshold
	public static long getLowMemoryThreshold(Context context){
	    // threshold is in bytes; the system reports lowMemory once availMem falls to this level.
	    long lowMemoryThreshold = getMemoryInfo(context).threshold;
	    
	    return lowMemoryThreshold;
	}
	
	//Allocated Heap
	public static long getRuntimeAllocatedHeap(){
		// In-use heap is the reserved total minus its free part, e.g. 64 MB total with 16 MB free
		// gives 48 MB.
		long allocatedHeap =  Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		
		return allocatedHeap;
	}
	
	//Total Heap
	public static long getRuntimeTotalHeap(){
		long totalHeap = Runtime.getRuntime().totalMemory();
		return totalHeap;
	}
	
	/**
	 * Returns byte totals for private dirty, shared dirty and PSS memory, keyed by the TOTAL_
	 * constants.
	 */
	public static HashMap<String, Long> getPSSforProcess(Context context, String processName){
		
		HashMap<String, Long> processInfoMap = new HashMap<String, Long>();
		Boolean matchFound = false;
		
		
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = getActivityManager(context).getRunningAppProcesses();
		
	    // TreeMap keeps pids in ascending order, and each pid overwrites the same three keys, so
	    // with several matches the highest pid's figures are returned: "pkg" at pid 100 and
	    // "pkg:remote" at pid 250 leave pid 250's values.
	    Map<Integer, String> pidMap = new TreeMap<Integer, String>();
	    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses){
	       // contains, not equals, so sub-processes such as "pkg:remote" also match.
	       if(runningAppProcessInfo.processName.contains(processName)){
	          pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
	          matchFound = true;
	       }
	    }
	    if(!matchFound)throw new RuntimeException("Could not find Process with name" + processName);
	    
		Collection<Integer> keys = pidMap.keySet();
		for(int key : keys){
		    int pids[] = new int[1];
		    pids[0] = key;
		    // One query per pid, each with a one-element array.
		    android.os.Debug.MemoryInfo[] memoryInfoArray = getActivityManager(context).getProcessMemoryInfo(pids);
		    for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
		    {
		    	// The long cast applies before the multiply, so the product is computed in long
		    	// arithmetic rather than int.
		    	processInfoMap.put(TOTAL_PRIVATE_DIRTY, (long) pidMemoryInfo.getTotalPrivateDirty()*kilobyteInBytes);
		    	processInfoMap.put(TOTAL_SHARED_DIRTY, (long) pidMemoryInfo.getTotalSharedDirty()*kilobyteInBytes);
		    	processInfoMap.put(TOTAL_PSS, (long) pidMemoryInfo.getTotalPss()*kilobyteInBytes);
		    }
        }
		
		return processInfoMap;
	}
	
	//Get Device Model
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	//Get Device Os
	public static String getDeviceOS(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	//Get Device Physical RAM
	@TargetApi(16)
	public static long getDevicePhysicalRAM(Context context){
		
		// totalMem exists only from Jelly Bean (API 16); older systems get 0 instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			
			ActivityManager activityManager = getActivityManager(context);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			
			return memoryInfo.totalMem;
		} else {
			return 0L;
		}

	}
	
}
