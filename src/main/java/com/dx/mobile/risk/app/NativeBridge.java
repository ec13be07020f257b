package com.dx.mobile.risk.app;

/**
 * The JNI entry points of the SDK's native library.
 */
public class NativeBridge {
   // Stores a value under a key for the session.
   public static native void eda9fef(long sessionId, String key, String value);

   // Reads back the value stored under a key for the session, or null.
   public static native String ef13fa9(long sessionId, String key);

   // Uploads a risk: its area, its info as alternating keys and values, and its bizType.
   public static native void e5ba099(long sessionId, String riskArea, String[] riskInfo, long bizType);

   // Sets the bizType of the privacy list.
   public static native void e63ee40(long bizType);

   // Reports an event.
   public static native void e513ceb(int type, int code, String message);
}
