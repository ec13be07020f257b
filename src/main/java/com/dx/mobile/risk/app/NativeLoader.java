/*
 * Loads a native library by name through System.loadLibrary and lets any link failure reach the
 * caller.
 */
package com.dx.mobile.risk.app;

import android.content.Context;

public class NativeLoader {
   // A library that can't be loaded throws UnsatisfiedLinkError, a LinkageError.
   public static void loadLibrary(Context context, String name) throws LinkageError {
      System.loadLibrary(name);
   }
}
