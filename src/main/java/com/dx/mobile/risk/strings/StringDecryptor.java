package com.dx.mobile.risk.strings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class StringDecryptor {
    /**
     * Collects the UTF-8 bytes of the given string from {@code index} up to the first '~',
     * transforms them and returns the result as a UTF-8 string.
     */
    public static Object decodeString(Object object,int index){
        try {
            String str=(String)object;
            byte[] strBytes=str.getBytes(Charset.forName("UTF-8"));
            final ByteBuffer byteBuffer=ByteBuffer.allocate(strBytes.length).order(ByteOrder.LITTLE_ENDIAN);
            // Stops at the first '~' or the end; an index past the end copies nothing, while a
            // negative one throws.
            for(int byteIndex=index;byteIndex<strBytes.length&&strBytes[byteIndex]!='~';byteIndex++){
               byteBuffer.put(strBytes[byteIndex]);
            }
            // The array keeps its full allocated length, so positions after the copied bytes stay
            // zero.
            byte[] bytes=byteBuffer.array();
            return new String(ByteTransform.transform(bytes,0), "UTF-8");
        } catch (Throwable thrown) {
            // rethrow never returns; this throw only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
