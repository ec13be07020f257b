/*
 * Unchecked exception the SDK throws for rejected calls, with an optional cause kept for the
 * caller.
 */
package com.dx.mobile.risk;

public class DXRiskErrorException extends RuntimeException {
   public DXRiskErrorException(String message) {
      super(message);
   }

   public DXRiskErrorException(String message, Throwable cause) {
      super(message, cause);
   }
}
