/*
 * Wraps an upload's input stream so that every byte passing through either read overload is added
 * to a running count. Whenever the whole-number percentage of the file's length changes, the
 * listener hears the new value with the file.
 */
package com.valvatec.modules.ftp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream of an upload that reports, through the listener, the percentage of the local file
 * read so far (status FTP_UPLOAD_LOADING), once per whole percent.
 */
public class ProgressInputStream extends FilterInputStream {

    private final GuideFtpClient.FtpProgressListener listener;
    private final File localFile;
    private final long total;
    private long read;
    private long percent;

    public ProgressInputStream(InputStream in, GuideFtpClient.FtpProgressListener listener, File localFile) {
        super(in);
        this.listener = listener;
        this.localFile = localFile;
        // The length is read once, here, so progress is always measured against the file's size
        // when the stream was built.
        this.total = localFile.length();
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            progress(count);
        }
        return count;
    }

    private void progress(int count) {
        read += count;
        // Integer division truncates, so 1,500 of 3,000 bytes gives 50. A zero length counts as
        // 100 once any byte arrives.
        long nowPercent = total > 0 ? read * 100 / total : 100;
        // Reads that leave the whole percent unchanged send nothing, so the listener hears at most
        // one call per percent step.
        if (nowPercent != percent) {
            percent = nowPercent;
            if (listener != null) {
                listener.onFtpProgress(GuideFtpClient.FTP_UPLOAD_LOADING, percent, localFile);
            }
        }
    }
}
