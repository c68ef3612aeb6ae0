/*
 * Fills exactly len bytes of data starting at offset, looping because one read may return fewer
 * bytes than asked.
 */
package com.lanvevex.paysdk.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public final class StreamReader {

    public static final boolean readFully(InputStream in, byte[] data, int offset, int len) throws IOException {
        int idx = 0;
        int l;
        while (idx < len) {
            l = in.read(data, offset + idx, (len - idx));
            // End of stream before len bytes: false is returned and the bytes read so far stay in
            // data.
            if (l < 0) {
                System.err.println("readFromStream(): returning prematurely. Read " + idx + " bytes");
                return false;
            }
            idx += l;
        }
        return true;
    }

}
