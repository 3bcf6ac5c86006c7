package com.sylano.whatsappstickers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams into text.
 */
public class StreamUtils {

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String convertToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // A read may return fewer bytes than the buffer holds; only -1 ends the loop.
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closed even when a read throws.
            inputStream.close();
        }
        // Decoding only after the whole stream is read keeps a UTF-8 character split across two
        // reads intact.
        return out.toString("UTF-8");
    }
}
