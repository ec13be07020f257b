/*
 * Abstract face of the SDK: getRiskApp gives a per-app handle, and the two update methods may
 * throw the unchecked DXRiskErrorException.
 */
package com.dx.mobile.risk;

import android.content.pm.PackageInfo;

import com.dx.mobile.risk.app.RiskApp;

import java.util.Collection;

public abstract class RiskSdk {
   public abstract RiskApp getRiskApp(String appId);

   public abstract void setAllowPrivacyList(long bizType) throws DXRiskErrorException;

   public abstract void updateAppList(Collection<PackageInfo> appPackageInfos) throws DXRiskErrorException;
}
