/*
 * Copies a ByteBuffer's unread bytes into an array that is kept until the next process call
 * replaces it.
 */
package com.dx.mobile.risk.app;

import java.nio.ByteBuffer;

public class ByteBufferDecoder {
   private byte[] result;

   // Takes the buffer's remaining bytes.
   public void process(ByteBuffer buffer) {
      // Sizing by remaining() copies only from position to limit, so position 2 and limit 5 give 3
      // bytes; get then moves position to limit, and a second process on the same buffer yields an
      // empty array.
      this.result = new byte[buffer.remaining()];
      buffer.get(this.result);
   }

   // The bytes of the last process, or null before any.
   public byte[] getResult() {
      return this.result;
   }
}
