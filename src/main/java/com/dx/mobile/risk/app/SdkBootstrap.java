/*
 * Finishes startup by storing the context on DefaultRiskSdk's shared instance, which must be set
 * before start is called.
 */
package com.dx.mobile.risk.app;

import android.content.Context;

public class SdkBootstrap {
   // The last step of DefaultRiskSdk.bootstrap: the shared instance keeps the context.
   public static void start(int flags, Context context) {
      DefaultRiskSdk.instance.context = context;
   }
}
