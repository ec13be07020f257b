/*
 * Provides static string helpers: a null-or-empty test, hex encoding of the output of
 * `ByteBufferDecoder`, and two join overloads that put the delimiter only between tokens. When a
 * join fails partway, the error is printed and the partial result is returned.
 */
package com.dx.mobile.risk.app;

import com.dx.mobile.risk.strings.StringDecryptor;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class StringUtils {
   public static boolean isEmpty(String s) {
      return s == null || s.length() == 0;
   }

   /**
    * Each output byte is masked with 255 so it formats as unsigned (-1 becomes 255), using a
    * format string taken from the table. A null or empty decoder result, and any `Throwable`, both
    * return the same fallback entry.
    */
   public static String toHex(byte[] bytes) {
      try {
         ByteBufferDecoder decoder = new ByteBufferDecoder();
         decoder.process(ByteBuffer.wrap(bytes));
         byte[] byteArray = decoder.getResult();
         if (byteArray != null && byteArray.length >= 1) {
            StringBuilder sb = new StringBuilder();

            for (byte b : byteArray) {
               sb.append(String.format(StringDecryptor.decodeString(encodedStrings, 22 ^ "com/dx/mobile/risk/a/x".length()).toString(), b & 255));
            }

            return sb.toString();
         }
      } catch (Throwable error) {
         return StringDecryptor.decodeString(encodedStrings, 31 ^ "com/dx/mobile/risk/a/x".length()).toString();
      }

      return StringDecryptor.decodeString(encodedStrings, 31 ^ "com/dx/mobile/risk/a/x".length()).toString();
   }

   /**
    * No delimiter follows the last token: ("a", "b", "c") with "," gives "a,b,c", and no tokens
    * gives "". A null token is appended as "null".
    */
   public static String join(CharSequence delimiter, CharSequence... tokens) {
      StringBuilder joined = new StringBuilder();

      try {
         for(int i = 0; i < tokens.length; ++i) {
            if (i == tokens.length - 1) {
               joined.append(tokens[i]);
            } else {
               joined.append(tokens[i]).append(delimiter);
            }
         }
      } catch (Throwable error) {
         error.printStackTrace();
      }

      return joined.toString();
   }

   /**
    * Checking `hasNext` after each append places the delimiter only between items. The iterator is
    * obtained outside the try block, so a null `tokens` throws to the caller.
    */
   public static String join(CharSequence delimiter, Iterable<? extends CharSequence> tokens) {
      StringBuilder joined = new StringBuilder();
      Iterator<? extends CharSequence> iterator = tokens.iterator();

      try {
         while (iterator.hasNext()) {
            joined.append(iterator.next());
            if (iterator.hasNext()) {
               joined.append(delimiter);
            }
         }
      } catch (Throwable error) {
         error.printStackTrace();
      }

      return joined.toString();
   }

   /**
    * Entries are selected by index; each index is a constant XOR 22, the length of
    * "com/dx/mobile/risk/a/x".
    */
   private static final String encodedStrings = "JTAyeA==~~";
}
