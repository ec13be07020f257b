/*
 * Holds an app id together with the SDK instance it belongs to; both fields are final.
 */
package com.dx.mobile.risk.app;

public class RiskApp {
   public final String appId;
   public final DefaultRiskSdk sdk;

   public RiskApp(String appId, DefaultRiskSdk sdk) {
      this.appId = appId;
      this.sdk = sdk;
   }
}
