package com.valvatec.fos.utils;

import com.valvatec.fos.Constants;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Addresses of the device's FTP files, as the image loader loads them.
 */
public class FTPUtils {

    /**
     * The ftp:// address of a file on the device, with its user and password: "/image/" and
     * "a.jpg" give "ftp://root:@host:21/image/a.jpg".
     */
    public static String constructorFtpPath(String remoteDir, String fileName) {
        return "ftp://" + Constants.FTP_USERNAME + ":" + Constants.FTP_PASSWORD + "@" + Constants.FTP_HOST
                + ":" + Constants.FTP_PORT + remoteDir + fileName;
    }

    /**
     * Reads the whole file named by an address of constructorFtpPath (the image loader's stream for
     * ftp://).
     */
    public static InputStream openStream(String ftpPath) throws IOException {
        URI uri = URI.create(ftpPath);
        String[] userInfo = (uri.getRawUserInfo() == null ? "" : uri.getRawUserInfo()).split(":", 2);
        FTPClient ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(5000);
        try {
            ftpClient.connect(uri.getHost(), uri.getPort() == -1 ? Constants.FTP_PORT : uri.getPort());
            if (!ftpClient.login(userInfo[0], userInfo.length > 1 ? userInfo[1] : "")) {
                throw new IOException("ftp login refused: " + ftpClient.getReplyString());
            }
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ftpClient.retrieveFile(uri.getPath(), out)) {
                throw new IOException("ftp file not read: " + ftpClient.getReplyString());
            }
            ftpClient.logout();
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        }
    }
}
