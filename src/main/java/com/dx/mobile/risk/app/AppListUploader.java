/*
 * Turns a package list into an ordered map of package name to versionName and hands it to the
 * shared DefaultRiskSdk instance under the area "appList". As a Runnable it runs on whatever
 * thread it is given, so that instance must already exist by then.
 */
package com.dx.mobile.risk.app;

import android.content.pm.PackageInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the attached apps, each package name with its versionName, through the SDK.
 */
public class AppListUploader implements Runnable {
   private final List<PackageInfo> apps;

   public AppListUploader(List<PackageInfo> apps) {
      this.apps = apps;
   }

   @Override
   public void run() {
      Map<String, String> appVersions = new LinkedHashMap<>();
      // LinkedHashMap keeps the list's order; a repeated package name keeps its first position but
      // takes the last versionName, and a null versionName is stored as null.
      for (PackageInfo app : this.apps) {
         appVersions.put(app.packageName, app.versionName);
      }

      DefaultRiskSdk.instance.uploadRisk("appList", appVersions, 0L);
   }
}
