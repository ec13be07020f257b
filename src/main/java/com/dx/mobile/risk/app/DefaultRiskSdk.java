/*
 * Serves as the singleton entry point of a risk SDK: `initialize` checks its input, loads two
 * native libraries once and starts `SdkBootstrap`. Later calls pass work to `NativeBridge` under
 * the shared `sessionId`. `updateAppList` saves the installed package names under a native key
 * that `getIntersectingApps` later reads back, and either signals native code about two particular
 * package names or starts `AppListUploader` on a new thread. `filterInvocationException` unwraps
 * exceptions raised through reflective proxy calls, trims frames from their stack traces and
 * passes them through an optional `ProxyExceptionFilter`. All messages, keys and names come from
 * `encodedMessages` through `StringDecryptor.decodeString`.
 */
package com.dx.mobile.risk.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationListener;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.ProxyExceptionFilter;
import com.dx.mobile.risk.RiskSdk;
import com.dx.mobile.risk.strings.StringDecryptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DefaultRiskSdk extends RiskSdk {
   /**
    * Created eagerly; `initialize` returns this same object on every call, including calls that
    * skip setup.
    */
   public static DefaultRiskSdk instance = new DefaultRiskSdk();
   public Context context;
   public ProxyExceptionFilter exceptionFilter;
   /**
    * Set before any load is attempted, so a failed load is never retried within the process.
    */
   public static volatile boolean nativeLoaded = false;
   /**
    * Set to true before the checks run, so after `initialize` throws, later calls skip setup and
    * return the instance without throwing again. Reads and writes here are not synchronized.
    */
   public static boolean initialized = false;
   public long sessionId = 0L;
   /**
    * Cache of `RiskApp` objects by app id; only `getRiskApp` touches it, under that method's lock.
    */
   public Map<String, RiskApp> riskApps = new HashMap<>();
   public List<PackageInfo> appPackages;
   public static PackageInfo packageInfo;
   /**
    * Entries are separated by '~' and selected by index. Every index passed to `decodeString` here
    * is a constant XOR 22, the length of the literal "com/dx/mobile/risk/a/v"; for example 754 ^
    * 22 = 740.
    */
   private static final String encodedMessages = "djdfM18zM3JfMWNjNmNiNmI=~ZmFpbCB0byBsb2FkIERYUmlzay12N18zXzMzcl8xY2M2Y2I2YiwgdGhlIHNkayBub3QgcHJvdGVjdGVkID8=~amF2YS5sYW5nLnJlZmxlY3QuUHJveHk=~RFhSaXNrQ29tbS12N18zXzMzcl8xY2M2Y2I2Yg==~U0RLIHZlcnNpb24gbXVzdCBiaWdnZXIgdGhlIDE0~Umlzaw==~ZmFpbCB0byBsb2FkIG5hdGl2ZSBsaWJyYXJ5~aW52b2tl~RFhSaXNr~Y29tLnRzbmcuaGlkZW15YXBwbGlzdA==~dGhpcyBpcyA=~Y29tLnRvcGpvaG53dS5tYWdpc2sgaW5zdGFsbGVk~TmF0aXZlIEV4Y2VwdGlvbg==~amF2YS5sYW5nLnJlZmxlY3QuTWV0aG9k~Y29tLnRzbmcuaGlkZW15YXBwbGlzdCBpbnN0YWxsZWQ=~IA==~RFhSaXNrLXY3XzNfMzNyXzFjYzZjYjZi~YXBwSWQgaXMgbnVsbC4=~Y2xpZW50Umlza0FwcExpc3Q=~S0VZX0RFTEFZX01TX1RJTUU=~LA==~VmFsdWUgb2YgS0VZX0RFTEFZX01TX1RJTUUgbXVzdCBiZSBpbnQgdmFsdWU=~Y29tLnRvcGpvaG53dS5tYWdpc2s=~ZmFpbCB0byBsb2FkIERYUmlza0NvbW0tdjdfM18zM3JfMWNjNmNiNmI=~UGFyYW1ldGVycyBjb250ZXh0IGNhbiBub3QgYmUgbnVsbCBmcm9tIHNldHVwIG1ldGhvZC4=~";

   /**
    * Order matters: null check, then API level (at least 14), then native load, then bootstrap,
    * because the bootstrap and later bridge calls need the libraries loaded.
    */
   public static RiskSdk initialize(Context appContext) {
      if (!initialized) {
         initialized = true;
         if (appContext == null) {
            throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 754 ^ "com/dx/mobile/risk/a/v".length()).toString());
         }
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 174 ^ "com/dx/mobile/risk/a/v".length()).toString());
         }
         try {
            // Only a `LinkageError` is wrapped here; a `DXRiskErrorException` thrown inside
            // `loadNativeLibrary` propagates as is.
            loadNativeLibrary(appContext);
         } catch (LinkageError error) {
            throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 252 ^ "com/dx/mobile/risk/a/v".length()).toString(), error);
         }

         bootstrap(appContext);
      }
      return instance;
   }

   /**
    * Reads the list stored by `updateAppList` and splits both lists with the same delimiter entry.
    * It returns a mutable set of the shared names; for stored a, b, c and current b, c, d the
    * result is {b, c}. If either side is null or empty, it returns the immutable empty set.
    */
   public final Set<String> getIntersectingApps(String currentAppPackageNames) {
      String storedAppList = NativeBridge.ef13fa9(this.sessionId, StringDecryptor.decodeString(encodedMessages, 524 ^ "com/dx/mobile/risk/a/v".length()).toString());
      if (!StringUtils.isEmpty(storedAppList) && !StringUtils.isEmpty(currentAppPackageNames)) {
         Set<String> oldApps = new HashSet<>(Arrays.asList(storedAppList.split(StringDecryptor.decodeString(encodedMessages, 602 ^ "com/dx/mobile/risk/a/v".length()).toString())));
         oldApps.retainAll(new HashSet<>(Arrays.asList(currentAppPackageNames.split(StringDecryptor.decodeString(encodedMessages, 602 ^ "com/dx/mobile/risk/a/v".length()).toString()))));
         return oldApps;
      } else {
         return Collections.emptySet();
      }
   }

   /**
    * Returns null when the exception is suppressed; otherwise it throws the target exception,
    * possibly with a trimmed trace or replaced by the filter.
    */
   public Object filterInvocationException(InvocationTargetException ite, Object proxy, Object args2, Method method, Object[] args) throws Throwable {
      Throwable exp = ite.getTargetException();

      try {
         StackTraceElement[] newTrace = (new Throwable()).getStackTrace();
         // Drops the first two frames of the current trace so that what remains can line up with
         // the tail of the target's trace.
         StackTraceElement[] targetNewTrace = Arrays.copyOfRange(newTrace, 2, newTrace.length);
         StackTraceElement[] targetOldTrace = exp.getStackTrace();
         boolean hasHook = false;

         // Match the current call stack against the tail of the target's stack trace
         try {
            // Matching is tried only when the target trace is longer and more than three current
            // frames remain.
            if (targetOldTrace.length > targetNewTrace.length && targetNewTrace.length > 3) {
               hasHook = true;

               // Walks from the outermost frame. For a current length of 5 and a target length of
               // 9, current frame i is compared with target frame 4 + i. Frame 0 is compared only
               // by class, file and method, because its line number differs from the target's.
               for(int i = targetNewTrace.length - 1; i >= 0; --i) {
                  StackTraceElement tn = targetNewTrace[i];
                  StackTraceElement to = targetOldTrace[targetOldTrace.length - targetNewTrace.length + i];
                  if (i == 0) {
                     if (!tn.getClassName().equals(to.getClassName())) {
                        hasHook = false;
                        break;
                     }

                     if (!tn.getFileName().equals(to.getFileName())) {
                        hasHook = false;
                        break;
                     }

                     if (!tn.getMethodName().equals(to.getMethodName())) {
                        hasHook = false;
                        break;
                     }
                  } else if (!tn.equals(to)) {
                     hasHook = false;
                     break;
                  }
               }
            }
         } catch (NullPointerException ignored) {
         } catch (ArrayIndexOutOfBoundsException ignored) {
         }

         if (hasHook) {
            // `idx` is the target frame that lines up with current frame 0.
            int idx = targetOldTrace.length - targetNewTrace.length;
            // Trimming happens only if the frames at idx - 1, idx and idx + 1 carry the method and
            // class names taken from the table, and idx + 2 is still inside the array.
            if (idx + 2 < targetOldTrace.length && idx >= 1 && StringDecryptor.decodeString(encodedMessages, 281 ^ "com/dx/mobile/risk/a/v".length()).toString().equals(targetOldTrace[idx - 1].getMethodName()) && StringDecryptor.decodeString(encodedMessages, 391 ^ "com/dx/mobile/risk/a/v".length()).toString().equals(targetOldTrace[idx - 1].getClassName()) && StringDecryptor.decodeString(encodedMessages, 281 ^ "com/dx/mobile/risk/a/v".length()).toString().equals(targetOldTrace[idx].getMethodName()) && StringDecryptor.decodeString(encodedMessages, 281 ^ "com/dx/mobile/risk/a/v".length()).toString().equals(targetOldTrace[idx + 1].getMethodName()) && StringDecryptor.decodeString(encodedMessages, 120 ^ "com/dx/mobile/risk/a/v".length()).toString().equals(targetOldTrace[idx + 1].getClassName())) {
               // Drop four frames around the matched position from the target's stack trace
               StackTraceElement[] fixedStackTrace = new StackTraceElement[targetOldTrace.length - 4];
               // Keeps frames 0 to idx - 2. With a target length of 10 and idx = 4, this copies 3
               // frames.
               System.arraycopy(targetOldTrace, 0, fixedStackTrace, 0, idx - 1);
               // Resumes at idx + 3, so frames idx - 1 to idx + 2 are removed. In the same example
               // it copies 3 frames into positions 3 to 5, giving 6 frames, which is 10 - 4.
               System.arraycopy(targetOldTrace, idx + 3, fixedStackTrace, idx - 1, targetOldTrace.length - 4 - idx + 1);
               exp.setStackTrace(fixedStackTrace);
            }
         }
      } catch (Throwable error) {
      }

      // Computed from the original exception before the filter runs, so an `AbstractMethodError`
      // from a `LocationListener` method is suppressed even if the filter replaces it.
      boolean ignore = exp instanceof AbstractMethodError && LocationListener.class.equals(method.getDeclaringClass());
      if (this.exceptionFilter != null) {
         try {
            // The filter may replace the exception or return null to suppress it; if the filter
            // throws, the previous exception is kept.
            exp = this.exceptionFilter.filter(exp, proxy, args2, method, args);
         } catch (Throwable error) {
         }
      }

      if (!ignore && exp != null) {
         throw exp;
      } else {
         return null;
      }
   }

   /**
    * Produces alternating keys and values in the map's iteration order, so a map with 2 entries
    * gives [k1, v1, k2, v2]. A null map gives null.
    */
   public static String[] flattenMap(Map<String, String> params) {
      if (params == null) {
         return null;
      } else {
         String[] flat = new String[params.size() * 2];
         int i = 0;

         for (Map.Entry<String, String> entry : params.entrySet()) {
            flat[i++] = entry.getKey();
            flat[i++] = entry.getValue();
         }

         return flat;
      }
   }

   /**
    * Validation errors are thrown before the try block, so they are not wrapped; only failures in
    * the native call are wrapped.
    */
   public void uploadRisk(String riskArea, Map<String, String> riskInfoMap, long bizType) throws DXRiskErrorException {
      requireNonEmpty(riskArea);
      validateDelay(riskInfoMap);

      try {
         NativeBridge.e5ba099(this.sessionId, riskArea, flattenMap(riskInfoMap), bizType);
      } catch (Throwable error) {
         throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 366 ^ "com/dx/mobile/risk/a/v".length()).toString(), error);
      }
   }

   /**
    * Synchronized so that concurrent callers with the same app id receive one shared instance.
    */
   @Override
   public synchronized RiskApp getRiskApp(String appId) {
      requireNonEmpty(appId);
      RiskApp app = this.riskApps.get(appId);
      if (app == null) {
         app = new RiskApp(appId, this);
         this.riskApps.put(appId, app);
      }

      return app;
   }

   /**
    * A `LinkageError` is swallowed, so the call does nothing when the native code is unavailable.
    */
   @Override
   public void setAllowPrivacyList(long bizType) throws DXRiskErrorException {
      try {
         NativeBridge.e63ee40(bizType);
      } catch (LinkageError error) {
      }
   }

   /**
    * A null or empty collection is ignored. The `TreeSet` sorts and removes duplicate names, so
    * the stored list is sorted. The two package checks run in order and the first match wins;
    * `AppListUploader` starts only when neither name is present. The joined list is stored in
    * every branch, under the key `getIntersectingApps` reads.
    */
   @Override
   public void updateAppList(Collection<PackageInfo> appPackageInfos) throws DXRiskErrorException {
      if (appPackageInfos != null && !appPackageInfos.isEmpty()) {
         Set<String> appPackageNames = new TreeSet<>();
         this.appPackages = new ArrayList<>(appPackageInfos);
         for (PackageInfo apk : appPackageInfos) {
            appPackageNames.add(apk.packageName);
         }

         String appList = StringUtils.join(StringDecryptor.decodeString(encodedMessages, 602 ^ "com/dx/mobile/risk/a/v".length()).toString(), appPackageNames);
         if (appPackageNames.contains(StringDecryptor.decodeString(encodedMessages, 664 ^ "com/dx/mobile/risk/a/v".length()).toString())) {
            NativeBridge.e513ceb(8, 32, StringDecryptor.decodeString(encodedMessages, 345 ^ "com/dx/mobile/risk/a/v".length()).toString());
         } else if (appPackageNames.contains(StringDecryptor.decodeString(encodedMessages, 311 ^ "com/dx/mobile/risk/a/v".length()).toString())) {
            NativeBridge.e513ceb(8, 33, StringDecryptor.decodeString(encodedMessages, 420 ^ "com/dx/mobile/risk/a/v".length()).toString());
         } else {
            new Thread(new AppListUploader(this.appPackages)).start();
         }

         NativeBridge.eda9fef(this.sessionId, StringDecryptor.decodeString(encodedMessages, 524 ^ "com/dx/mobile/risk/a/v".length()).toString(), appList);
      }
   }

   /**
    * Checks only that the value under the delay key parses as an int. A null value or text such as
    * "abc" makes `parseInt` throw, and that error is wrapped.
    */
   public static void validateDelay(Map<String, String> riskInfoMap) {
      if (riskInfoMap != null && riskInfoMap.containsKey(StringDecryptor.decodeString(encodedMessages, 549 ^ "com/dx/mobile/risk/a/v".length()).toString())) {
         try {
            Integer.parseInt(riskInfoMap.get(StringDecryptor.decodeString(encodedMessages, 549 ^ "com/dx/mobile/risk/a/v".length()).toString()));
         } catch (Exception error) {
            throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 583 ^ "com/dx/mobile/risk/a/v".length()).toString(), error);
         }
      }

   }

   /**
    * Null and "" both throw.
    */
   public static void requireNonEmpty(String value) {
      if (TextUtils.isEmpty(value)) {
         throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 531 ^ "com/dx/mobile/risk/a/v".length()).toString());
      }
   }

   /**
    * Synchronized, with the flag set first, so concurrent callers wait and a failure is not
    * retried. If the first library fails to load, the failure is only logged. A `LinkageError`
    * from the second library is wrapped and thrown.
    */
   public static synchronized void loadNativeLibrary(Context context) throws LinkageError {
      if (!nativeLoaded) {
         nativeLoaded = true;
         String logMessage = StringDecryptor.decodeString(encodedMessages, 340 ^ "com/dx/mobile/risk/a/v".length()).toString() + StringDecryptor.decodeString(encodedMessages, 270 ^ "com/dx/mobile/risk/a/v".length()).toString() + StringDecryptor.decodeString(encodedMessages, 457 ^ "com/dx/mobile/risk/a/v".length()).toString() + StringDecryptor.decodeString(encodedMessages, 22 ^ "com/dx/mobile/risk/a/v".length()).toString();
         Log.i(StringDecryptor.decodeString(encodedMessages, 247 ^ "com/dx/mobile/risk/a/v".length()).toString(), logMessage);

         try {
            NativeLoader.loadLibrary(context, StringDecryptor.decodeString(encodedMessages, 498 ^ "com/dx/mobile/risk/a/v".length()).toString());
         } catch (LinkageError error) {
            Log.w(StringDecryptor.decodeString(encodedMessages, 247 ^ "com/dx/mobile/risk/a/v".length()).toString(), StringDecryptor.decodeString(encodedMessages, 15 ^ "com/dx/mobile/risk/a/v".length()).toString());
         } catch (Exception error) {
            Log.w(StringDecryptor.decodeString(encodedMessages, 247 ^ "com/dx/mobile/risk/a/v".length()).toString(), StringDecryptor.decodeString(encodedMessages, 15 ^ "com/dx/mobile/risk/a/v".length()).toString());
         }

         try {
            NativeLoader.loadLibrary(context, StringDecryptor.decodeString(encodedMessages, 153 ^ "com/dx/mobile/risk/a/v".length()).toString());
         } catch (LinkageError error) {
            throw new DXRiskErrorException(StringDecryptor.decodeString(encodedMessages, 701 ^ "com/dx/mobile/risk/a/v".length()).toString(), error);
         }
      }
   }

   public static void bootstrap(Context context) {
      SdkBootstrap.start(96, context);
   }
}
