/*
 * Walks through the SDK's public calls in the order an app would make them and prints each result.
 * initialize comes first, since every later call goes through the shared instance it sets up; a
 * per-app handle, the app list, a risk upload and the privacy setting follow.
 */
package com.dx.mobile.risk.example;

import android.content.pm.PackageInfo;

import com.dx.mobile.risk.RiskSdk;
import com.dx.mobile.risk.app.DefaultRiskSdk;
import com.dx.mobile.risk.app.RiskApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What an app does with the SDK, step by step. Run it with: mvn -B test -Dtest=RiskSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class RiskSdkExample {
   @Test
   public void run() throws Exception {
      RiskSdk sdk = DefaultRiskSdk.initialize(RuntimeEnvironment.getApplication());
      // initialize returns the shared DefaultRiskSdk, so the comparison prints the marker.
      System.out.println("initialize: " + sdk + (sdk == DefaultRiskSdk.instance ? " (the shared instance)" : ""));

      RiskApp app = sdk.getRiskApp("demo-app");
      System.out.println("getRiskApp: " + app + " for " + app.appId);

      // updateAppList starts an uploader thread that reports each name with its versionName, which
      // is why packageInfo here sets both.
      sdk.updateAppList(Arrays.asList(packageInfo("com.example.mail", "2.1"), packageInfo("com.example.maps", "5.0"), packageInfo("com.example.bank", "1.4")));
      System.out.println("updateAppList: 3 packages");
      // getIntersectingApps and uploadRisk are not declared on RiskSdk, so these calls go through
      // DefaultRiskSdk.instance; this line prints the set that holds the maps package.
      System.out.println("getIntersectingApps: " + DefaultRiskSdk.instance.getIntersectingApps("com.example.maps"));

      Map<String, String> riskInfo = new HashMap<>();
      riskInfo.put("userId", "42");
      DefaultRiskSdk.instance.uploadRisk("login", riskInfo, 1L);
      System.out.println("uploadRisk: done");

      sdk.setAllowPrivacyList(2L);
      System.out.println("setAllowPrivacyList: done");
      // Gives the uploader thread that updateAppList started time to report.
      Thread.sleep(500);
   }

   private static PackageInfo packageInfo(String packageName, String versionName) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.versionName = versionName;
      return info;
   }
}
