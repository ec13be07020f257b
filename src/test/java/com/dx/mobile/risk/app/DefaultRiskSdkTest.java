/*
 * Robolectric tests of DefaultRiskSdk against a real application context, covering the caching of
 * app handles, the input checks in uploadRisk, the stored app list, exception filtering for
 * proxied calls and small helpers. Every test works on the one shared instance, so setUp forces a
 * fresh initialize and tearDown clears the filter that one test installs.
 */
package com.dx.mobile.risk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;

import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.strings.StringDecryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DefaultRiskSdkTest {
   // The key that validateDelay reads, as the code stores it.
   private static final String DELAY_KEY = "S0VZX0RFTEFZX01TX1RJTUU=";

   private DefaultRiskSdk sdk;

   @Before
   public void setUp() {
      // Cleared so that initialize runs again for each test, instead of the test relying on an
      // earlier test's run.
      DefaultRiskSdk.initialized = false;
      // The cast holds because initialize returns the shared DefaultRiskSdk instance, as the first
      // test checks with assertSame.
      sdk = (DefaultRiskSdk) DefaultRiskSdk.initialize(RuntimeEnvironment.getApplication());
   }

   @After
   public void tearDown() {
      // exceptionFilter lives on the shared instance, so a filter left by one test would change
      // filterInvocationException in the next.
      sdk.exceptionFilter = null;
   }

   @Test
   public void initializeReturnsSharedInstanceAndRefusesNullContext() {
      assertSame(DefaultRiskSdk.instance, sdk);
      // initialize keeps the context it was given.
      assertSame(RuntimeEnvironment.getApplication(), sdk.context);
      // The flag is reset again so that initialize checks its argument; a null context must be
      // refused with DXRiskErrorException.
      DefaultRiskSdk.initialized = false;
      assertThrows(DXRiskErrorException.class, () -> DefaultRiskSdk.initialize(null));
   }

   @Test
   public void getRiskAppCachesOnePerAppId() {
      RiskApp app = sdk.getRiskApp("a");
      // The same id returns the cached handle, a new id gets a new one, and an empty id is
      // rejected.
      assertSame(app, sdk.getRiskApp("a"));
      assertNotSame(app, sdk.getRiskApp("b"));
      assertThrows(DXRiskErrorException.class, () -> sdk.getRiskApp(""));
   }

   @Test
   public void uploadRiskChecksInputBeforeNativeCall() {
      // A delay value that parses as a whole number passes.
      sdk.uploadRisk("login", Collections.singletonMap(DELAY_KEY, "100"), 1L);
      assertThrows(DXRiskErrorException.class, () -> sdk.uploadRisk("", null, 1L));
      // A decimal such as "1.5" under the delay key fails to parse, and uploadRisk keeps the
      // NumberFormatException as the cause of its own error.
      DXRiskErrorException error = assertThrows(DXRiskErrorException.class, () -> sdk.uploadRisk("login", Collections.singletonMap(DELAY_KEY, "1.5"), 1L));
      assertTrue(error.getCause() instanceof NumberFormatException);
   }

   @Test
   public void updateAppListStoresNamesThatIntersect() {
      // Both names are stored; the query below finds only the one it shares with the list.
      sdk.updateAppList(Arrays.asList(packageInfo("com.example.a"), packageInfo("com.example.b")));
      assertEquals(Collections.singleton("com.example.b"), sdk.getIntersectingApps("com.example.b"));
      // Neither a null nor an empty collection clears the stored names: "com.example.a" still
      // intersects afterwards.
      sdk.updateAppList(null);
      sdk.updateAppList(Collections.emptyList());
      assertEquals(Collections.singleton("com.example.a"), sdk.getIntersectingApps("com.example.a"));
      // An empty query shares nothing with the list.
      assertTrue(sdk.getIntersectingApps("").isEmpty());
   }

   @Test
   public void setAllowPrivacyListRunsThrough() {
      // Only checks that the call returns without throwing.
      sdk.setAllowPrivacyList(3L);
   }

   @Test
   public void filterInvocationExceptionRethrowsFiltersOrIgnores() throws Throwable {
      Method toString = Object.class.getMethod("toString");
      IllegalStateException target = new IllegalStateException();
      // With no filter, the target is unwrapped from InvocationTargetException and thrown as the
      // same object.
      assertSame(target, assertThrows(IllegalStateException.class, () -> sdk.filterInvocationException(new InvocationTargetException(target), null, null, toString, null)));

      IllegalArgumentException replacement = new IllegalArgumentException();
      // A filter's non-null result replaces the target as the exception that is thrown.
      sdk.exceptionFilter = (exp, proxy, args2, method, args) -> replacement;
      assertSame(replacement, assertThrows(IllegalArgumentException.class, () -> sdk.filterInvocationException(new InvocationTargetException(target), null, null, toString, null)));
      // A filter that returns null makes the call return null and throw nothing.
      sdk.exceptionFilter = (exp, proxy, args2, method, args) -> null;
      assertNull(sdk.filterInvocationException(new InvocationTargetException(target), null, null, toString, null));

      sdk.exceptionFilter = null;
      // Without a filter, an AbstractMethodError from LocationListener.onLocationChanged is
      // swallowed and null is returned, unlike the rethrow at the start of this test.
      Method onLocationChanged = LocationListener.class.getMethod("onLocationChanged", Location.class);
      assertNull(sdk.filterInvocationException(new InvocationTargetException(new AbstractMethodError()), null, null, onLocationChanged, null));
   }

   @Test
   public void helpers() {
      // LinkedHashMap fixes the iteration order, so flattenMap's alternating key-value array can
      // be compared exactly.
      Map<String, String> params = new LinkedHashMap<>();
      params.put("a", "1");
      params.put("b", "2");
      assertArrayEquals(new String[] {"a", "1", "b", "2"}, DefaultRiskSdk.flattenMap(params));
      // A null map yields null, not an empty array.
      assertNull(DefaultRiskSdk.flattenMap(null));
      assertEquals("a-b", StringUtils.join("-", "a", "b"));
      assertEquals("a-b", StringUtils.join("-", Arrays.asList("a", "b")));
      // toHex maps null to an empty string.
      assertEquals("", StringUtils.toHex(null));
      // Pins decodeString's result for this input and offset.
      assertEquals("b", StringDecryptor.decodeString("a~b~", 2));
   }

   /**
    * versionName stays null because these tests read package names only.
    */
   private static PackageInfo packageInfo(String packageName) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      return info;
   }
}
