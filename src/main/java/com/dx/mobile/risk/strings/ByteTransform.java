/*
 * Reads one zero-terminated run of bytes out of a larger buffer.
 */
package com.dx.mobile.risk.strings;

import java.util.Arrays;

public class ByteTransform {
   /**
    * Gives back the stored bytes from {@code offset} up to the zero padding that StringDecryptor
    * leaves after them, unchanged: strings read as the code stores them.
    */
   public static byte[] transform(byte[] bytes, int offset) {
      // The scan stops at the first zero or the array end: bytes {65, 66, 0, 0} from offset 0 give
      // {65, 66}, offset 2 gives an empty array, and an array with no zero is copied to its end.
      int end = offset;
      while (end < bytes.length && bytes[end] != 0) {
         end++;
      }
      return Arrays.copyOfRange(bytes, offset, end);
   }
}
