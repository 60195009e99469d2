/*
 * Builds JSON crash reports and decides which SDK, app or internal package a throwable is blamed
 * on. findSdkFrame searches the cause chain deepest first and classifies each stack frame through
 * classifyElementWithFlags. buildReport then joins the chosen frame with device Build fields,
 * package info, the full trace text, ids and a timestamp. The context field, set by either
 * constructor or by a subclass, supplies the package name to both report building and
 * classification, so it must be non-null before those run.
 */
package com.safedk.android.analytics.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.events.AnalyticsEvents;
import com.safedk.android.utils.MemoryUtils2;
import com.safedk.android.utils.SdksMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CrashReportBuilder {

    private static final String INTERNAL_PACKAGE = "com.safedk.android.internal";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    public static final String PARTIAL_PACKAGE_MARKER = "com.safedk.partial!";
    public static final String INTERNAL_PACKAGE_MARKER = "com.safedk.internal!";
    public static final String APPLICATION_MARKER = "application";
    protected static final String SAFEDK_PACKAGE = "com.safedk";
    protected static final String PREFETCH_CREATIVE_INFOS_KEY = "PREFETCH_CREATIVE_INFOS";
    protected static final String LOADED_URLS_KEY = "LOADED_URLS";

    private static final String INSTALLATION_ID_KEY = "INSTALLATION_ID";

    private static final String REPORT_ID_KEY = "REPORT_ID";

    private static final String APP_VERSION_CODE_KEY = "APP_VERSION_CODE";

    private static final String APP_VERSION_NAME_KEY = "APP_VERSION_NAME";

    private static final String ANDROID_VERSION_KEY = "ANDROID_VERSION";
    private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";
    private static final String APPLICATION_PACKAGE_KEY = "APPLICATION_PACKAGE";
    private static final String BUILD_KEY = "BUILD";

    private static final String STACK_TRACE_KEY = "STACK_TRACE";

    private static final String SDK_KEY = "SDK";

    private static final String SDK_UID_KEY = "SDK_UID";

    private static final String CAUSE_KEY = "CAUSE";

    private static final String USER_CRASH_DATE_KEY = "USER_CRASH_DATE";

    private static final String IS_ANDROID_LOW_MEMORY_KEY = "IS_ANDROID_LOW_MEMORY";

    private static final String SDK_VERSION_KEY = "SDK_VERSION";
    private static final String USER_SESSION_ID_KEY = "USER_SESSION_ID";

    private static final String PARTIALS_PACKAGE = "com.safedk.android.internal.partials";
    private static final String SPECIAL_PACKAGE = "com.safedk.android.internal.special";
    private static final String SAFEDK_METHOD_MARKER = ".safedk_";
    /**
     * Only in classes under INTERNAL_PACKAGE do these method names turn a frame into an internal
     * IO frame.
     */
    private static final Set<String> IO_METHOD_NAMES = new HashSet<String>(Arrays.asList("read", "write", "close"));
    /**
     * Each prefix is matched with a dot added, so "android" matches "android.os.Handler" but not
     * "androidx.core.View", which needs its own entry.
     */
    private static final Set<String> SYSTEM_PACKAGE_PREFIXES = new HashSet<String>(Arrays.asList("android", "androidx", "com.android", "dalvik", "java", "javax",
            "junit.framework", "junit.runner", "org.apache", "org.json", "org.w3c",
            "org.xml", "org.xmlpull"));


    protected Context context = null;

    /**
     * When the singleton does not exist yet, context stays null, and a context has to be supplied
     * another way before buildReport or classification reads the package name.
     */
    public CrashReportBuilder() {
        //SafeDK may not be initialized yet
        if (SafeDK.getInstance() != null) {
            context = SafeDK.getInstance().getContext();
        }
    }

    public CrashReportBuilder(Context context) {
        this.context = context;
    }

    /**
     * lastSdkStackFrame is read directly for SDK and SDK_UID, so it must be non-null here even
     * though describeCause accepts null. A missing package makes getPackageInfo throw
     * NameNotFoundException, which reaches the caller with no report built.
     */
    protected JSONObject buildReport(Throwable ex, StackFrameInfo lastSdkStackFrame) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject json = new JSONObject();
        // metaData
        JSONObject metaData = SafeDK.getInstance().getMetadata().toJson();
        metaData.put("safedkClientVersion", "1.9.35-rc01");
        metaData.put("userId", SafeDK.getInstance().getUserId());
        metaData.put("appUid", SafeDK.getInstance().getAppUid());
        metaData.put("testing", SafeDK.getInstance().isTesting());
        json.put("metaData", metaData);

        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        json.put(BUILD_KEY, buildBuildInfo());

        json.put(ANDROID_VERSION_KEY, Build.VERSION.RELEASE);
        json.put(APP_VERSION_CODE_KEY, Integer.toString(pi.versionCode));
        json.put(APP_VERSION_NAME_KEY, pi.versionName);
        json.put(APPLICATION_PACKAGE_KEY, context.getPackageName());
        json.put(PACKAGE_NAME_KEY, context.getPackageName());

        // The message may be null; getStackTraceString then writes only the traces.
        String details = ex.getMessage();
        json.put(STACK_TRACE_KEY, getStackTraceString(details, ex));

        // A fresh random id is made on each call, so building twice for one throwable gives two
        // different report ids.
        json.put(REPORT_ID_KEY, UUID.randomUUID().toString());
        // INSTALLATION_ID reuses the same user id already placed in metaData.
        json.put(INSTALLATION_ID_KEY, SafeDK.getInstance().getUserId());

        json.put(USER_CRASH_DATE_KEY, currentTimestamp());

        json.put(SDK_KEY, lastSdkStackFrame.getSdkPackage());
        json.put(CAUSE_KEY, describeCause(ex, lastSdkStackFrame));

        json.put(IS_ANDROID_LOW_MEMORY_KEY, MemoryUtils2.isLowMemory(context));

        // SDK_UID holds the SDK's UUID when it is known, else the SDK package
        String sdkUUID = SdksMapping.getSdkUUIDByPackage(lastSdkStackFrame.getSdkPackage());
        json.put(SDK_UID_KEY, sdkUUID == null ? lastSdkStackFrame.getSdkPackage() : sdkUUID);

        String sdkVersion = SafeDK.getInstance().getSdkVersion(lastSdkStackFrame.getSdkPackage());
        // The SDK version and session id keys are left out entirely when null or empty, not
        // written as empty strings.
        if (!TextUtils.isEmpty(sdkVersion)) {
            json.put(SDK_VERSION_KEY, sdkVersion);
        }

        String userSessionId = AnalyticsEvents.getInstance().getUserSessionId(null);
        if (!TextUtils.isEmpty(userSessionId)) {
            json.put(USER_SESSION_ID_KEY, userSessionId);
        }

        return json;
    }

    /**
     * Top-level Build fields keep bare names such as "MODEL", while Build.VERSION fields get a
     * prefix, as in "VERSION.SDK_INT".
     */
    private JSONObject buildBuildInfo() {
        Class<Build> buildClass = Build.class;
        JSONObject json = new JSONObject();
        putStaticFields(buildClass, "", json);
        putStaticFields(Build.VERSION.class, "VERSION", json);

        return json;
    }

    private String describeCause(Throwable ex, StackFrameInfo lastSdkStackFrame) {
        Throwable cause = ex;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        return cause.getClass().toString() + (lastSdkStackFrame != null ? ": " + lastSdkStackFrame.getStackTraceElement().toString() : "");
    }

    /**
     * getFields returns public fields, inherited ones included, and f.get(null) reads them as
     * statics. Null values are skipped, and array fields such as the ABI lists are wrapped in a
     * JSONArray. Any failure on one field skips only that field, so the rest still land in the
     * JSON.
     */
    private void putStaticFields(Class<?> clazz, String prefix, JSONObject json) {
        StringBuilder exception = new StringBuilder();
        for (Field f : (clazz.getFields())) {
            StringBuilder fieldName = new StringBuilder();
            if (prefix != null && prefix.length() > 0) {
                fieldName.append(prefix).append('.');
            }
            fieldName.append(f.getName());
            try {
                Object value = f.get(null);
                if (value != null) {
                    if (f.getType().isArray()) {
                        json.put(fieldName.toString(), new JSONArray(value));
                    } else {
                        json.put(fieldName.toString(), value);
                    }
                }
            } catch (IllegalArgumentException e) {
                exception.append("N/A");
            } catch (IllegalAccessException e) {
                exception.append("N/A");
            } catch (JSONException e) {
                // fields that cannot be put into the JSON are skipped
            } catch (Exception e) {
            }
        }
    }

    /**
     * The optional message comes first, then the trace of the throwable and of each of its causes
     * in order from outermost to innermost.
     */
    protected String getStackTraceString(String message, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        if (message != null && !TextUtils.isEmpty(message)) {
            writer.println(message);
        }
        Throwable cause = throwable;
        while (cause != null) {
            cause.printStackTrace(writer);
            cause = cause.getCause();
        }
        String ans = stringWriter.toString();
        writer.close();
        return ans;
    }

    /**
     * Scans the throwable's stack trace elements, starting with its causes, in a search for the
     * first SDK frame.
     *
     * @param throwable The uncaught throwable.
     * @return Information of the first SDK frame. Might be null.
     */
    public StackFrameInfo findSdkFrame(Throwable throwable) {
        StackFrameInfo stackFrameInfo = null;

        // Causes are searched before this throwable's own frames, so the deepest match wins. If A
        // is caused by B and B's trace has an SDK frame, that frame is returned and A's frames are
        // never scanned.
        if (throwable != null) {
            stackFrameInfo = findSdkFrame(throwable.getCause());

            if (stackFrameInfo == null) {
                // Once one partial frame has been seen, later partial frames are classified with
                // ignorePartials true, and the same holds for internal IO frames. For frames
                // [partial, partial, sdk], index 0 gets the partial marker and is skipped, index 1
                // falls through to SAFEDK_PACKAGE and ends the loop there.
                int partialCount = 0;
                int internalCount = 0;
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                for (int i = 0; i < stackTraceElements.length; i++) {
                    StackTraceElement stackTraceElement = stackTraceElements[i];
                    stackFrameInfo = classifyElementWithFlags(stackTraceElement, partialCount > 0, internalCount > 0);
                    if (stackFrameInfo != null) {
                        if (stackFrameInfo.getSdkPackage().equals(PARTIAL_PACKAGE_MARKER)) {
                            partialCount++;
                        } else if (stackFrameInfo.getSdkPackage().equals(INTERNAL_PACKAGE_MARKER)) {
                            internalCount++;
                        } else {
                            // The index counts within this throwable's own trace, not across the
                            // cause chain.
                            stackFrameInfo.setFrameIndex(i);
                            break;
                        }
                    }
                }
            }
        }

        // Null comes back for a null throwable or when the last frame scanned gave null. When the
        // loop ends without a break after a frame carrying a marker, that marker frame is
        // returned, and a caller one level up treats it as found.
        return stackFrameInfo;
    }

    /**
     * With both flags true, marker frames are never produced: partial, special and internal IO
     * frames all come back as SAFEDK_PACKAGE.
     */
    public StackFrameInfo classifyElement(StackTraceElement stackTraceElement) {
        return classifyElementWithFlags(stackTraceElement, true, true);
    }

    /**
     * Checks run in a fixed order: the app package first, then SafeDK classes, then the SDK
     * mapping, then any class that is not a system class. Only a system class with no mapping
     * gives null. The false flags let the first partial or internal IO frame receive a marker that
     * findSdkFrame skips past.
     */
    public StackFrameInfo classifyElementWithFlags(StackTraceElement stackTraceElement, boolean ignorePartials, boolean ignoreSafeDkIoCalls) {
        StackFrameInfo stackFrameInfo = null;
        String className = stackTraceElement.getClassName();

        // This is a plain prefix match with no dot, so a package "com.foo" also matches classes in
        // "com.foobar".
        if (className.startsWith(context.getPackageName())) {
            stackFrameInfo = new StackFrameInfo(stackTraceElement);
        } else if (className.startsWith(SAFEDK_PACKAGE)) {
            if (!ignorePartials && isPartialOrSpecial(stackTraceElement)) {
                stackFrameInfo = new StackFrameInfo(stackTraceElement, PARTIAL_PACKAGE_MARKER);
            } else if (!ignoreSafeDkIoCalls && isInternalIoCall(stackTraceElement)) {
                stackFrameInfo = new StackFrameInfo(stackTraceElement, INTERNAL_PACKAGE_MARKER);
            } else {
                stackFrameInfo = new StackFrameInfo(stackTraceElement, SAFEDK_PACKAGE);
            }
        } else {
            String sdkPackage = SdksMapping.getSdkPackageByClass(className);
            if (!TextUtils.isEmpty(sdkPackage)) {
                stackFrameInfo = new StackFrameInfo(stackTraceElement, sdkPackage);
            } else if (!isSystemClass(className)) {
                // Log app classes even though they are not defined in SDK package mapping
                stackFrameInfo = new StackFrameInfo(stackTraceElement);
            }
        }
        return stackFrameInfo;
    }

    private boolean isSystemClass(String className) {
        for (String sysPackage : SYSTEM_PACKAGE_PREFIXES) {
            if (className.startsWith(sysPackage + ".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the frame's source file name against the start of each known SDK name. Frames with
     * no file name, such as those lacking debug info, never match.
     */
    private boolean isSdkFile(StackTraceElement stackTraceElement) {
        String fileName = stackTraceElement.getFileName();
        if (fileName != null) {
            for (String sdkName : SdksMapping.getAllSdkNames()) {
                if (fileName.startsWith(sdkName))
                    return true;
            }
        }

        return false;
    }

    /**
     * && binds tighter than ||, so a frame counts when it is in the special package, or in the
     * partials package with an SDK file name, or when its method name contains the marker.
     */
    private boolean isPartialOrSpecial(StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();

        return className.startsWith(SPECIAL_PACKAGE) ||
                className.startsWith(PARTIALS_PACKAGE) && isSdkFile(stackTraceElement) ||
                stackTraceElement.getMethodName().contains(SAFEDK_METHOD_MARKER);
    }

    private boolean isInternalIoCall(StackTraceElement stackTraceElement) {
        return stackTraceElement.getClassName().startsWith(INTERNAL_PACKAGE) &&
                IO_METHOD_NAMES.contains(stackTraceElement.getMethodName());
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat instances are not thread-safe.
     * The time uses the device's default zone and an English locale.
     */
    private String currentTimestamp() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return dateFormatter.format(System.currentTimeMillis());
    }


}
