/*
 * Wraps an Apache multipart entity so that, while its body is written out, a listener is told the
 * running total of bytes passed to the destination stream.
 */
package com.talteren.couplegamequestion.helper;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressRequestBody extends MultipartEntity {

    private final ProgressListener listener;

    /**
     * onProgress receives the cumulative byte count, not the size of the latest write.
     */
    public interface ProgressListener {
        public void onProgress(long bytes);
    }

    public ProgressRequestBody(final ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {

        // A new counter is made on each writeTo call, so writing the body again starts the count
        // from 0.
        CountingOutputStream countingOutputStream = new CountingOutputStream(out, listener);

        super.writeTo(countingOutputStream);

    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(final int b) throws IOException {

            out.write(b);
            bytesWritten++;
            listener.onProgress(bytesWritten);

        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {

            // This writes straight to the wrapped stream instead of calling super, whose array
            // write would route each byte through write(int) and count it twice. Example: chunks
            // of 4096 and 100 bytes report 4096, then 4196.
            out.write(b, off, len);
            bytesWritten += len;
            listener.onProgress(bytesWritten);

        }
    }

}
