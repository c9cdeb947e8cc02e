/*
 * Drains an input stream into a byte array.
 */
package com.tencent.tmassistantbase.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseUtils {

    /** Every byte left in the stream, which is read to its end and not closed. */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // 4096 is only the chunk size, because the ByteArrayOutputStream grows as needed; an
        // already exhausted stream yields a zero-length array.
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
