/*
 * Wraps the Apache Commons Net FTPClient to upload, download, delete and list files on one FTP
 * server set by host, port, user and password fields. Each operation creates a new FTPClient and
 * connects through openConnect, which connects, logs in, configures the client and switches to
 * passive binary mode. It then runs its FTP commands and closes the session through closeConnect.
 * Only the four connection fields persist between calls. Progress, connection, delete and listing
 * outcomes go to optional listener interfaces as the integer status constants below, and every
 * call blocks the calling thread until the server has answered.
 */
package com.valvatec.modules.ftp;

import com.valvatec.modules.ftp.utils.FileUtils;
import com.valvatec.modules.ftp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;

/**
 * An instance keeps no FTPClient between calls, so it can be reused for many operations, and
 * changing a setting affects only the next connection that is opened.
 */
public class GuideFtpClient {

    private static final String TAG = "FtpClient";
    private static final boolean DEBUG = false;

    /**
     * Status codes passed as the first callback argument: connect and disconnect codes go to
     * FtpConnectListener, upload, download and not-exists codes go to FtpProgressListener, delete
     * codes go to FtpDeleteFileListener and listing codes go to FtpListFileListener.
     */
    public static final int FTP_CONNECT_SUCCESS = 0;
    public static final int FTP_CONNECT_FAIL = 1;
    public static final int FTP_DISCONNECT_SUCCESS = 2;
    public static final int FTP_DISCONNECT_FAIL = 3;
    public static final int FTP_FILE_NOTEXISTS = 4;
    public static final int FTP_UPLOAD_SUCCESS = 5;
    public static final int FTP_UPLOAD_FAIL = 6;
    public static final int FTP_UPLOAD_LOADING = 7;
    public static final int FTP_DOWN_LOADING = 8;
    public static final int FTP_DOWN_SUCCESS = 9;
    public static final int FTP_DOWN_FAIL = 16;

    public static final int FTP_DELETEFILE_SUCCESS = 17;
    public static final int FTP_DELETEFILE_FAIL = 18;

    public static final int FTP_LISTFILE_SUCCESS = 19;
    public static final int FTP_LISTFILE_FAIL = 20;
    public static final int FTP_LISTFILE_FORDER_NO_FILE = 21;


    /**
     * In this file arg1 is 100 on a success code, 0 on a failure or not-exists code, and the
     * current percentage on FTP_DOWN_LOADING; file is null only with FTP_FILE_NOTEXISTS.
     */
    public interface FtpProgressListener {
        /**
         * Ftp状态回调
         *
         * @param status 当前状态
         * @param arg1   对于不同的状态，有不同的含义。如在上传和下载过程中，为上传和下载进度的百分比
         * @param file   当前正在被上传或下载的文件
         */
        public void onFtpProgress(int status, long arg1, File file);
    }

    public interface FtpConnectListener {
        /**
         * Ftp连接状态回调
         *
         * @param status 当前状态
         */
        public void onFtpConnect(int status);
    }

    public interface FtpDeleteFileListener {
        /**
         * Ftp删除文件状态回调
         *
         * @param status         当前状态
         * @param serverFilePath 当前正在删除的文件的Ftp服务器路径
         */
        public void onFtpDelete(int status, String serverFilePath);
    }

    /**
     * Gets FTP_LISTFILE_FAIL with a null list, FTP_LISTFILE_FORDER_NO_FILE with an empty list, or
     * FTP_LISTFILE_SUCCESS with the filtered entries.
     */
    public interface FtpListFileListener {
        public void onFtpListFile(int status, List<FTPFile> fileList);
    }

    /**
     * Read by openConnect at every connect and login, so a setter call during a running operation
     * affects only connections opened afterwards.
     */
    private String hostName = "192.168.42.1";
    private int serverPort = 21210;
    private String userName = "ftp";
    private String password = "ftp";

    public GuideFtpClient() {
    }

    public GuideFtpClient(String hostName, int serverPort, String userName, String password) {
        super();
        this.hostName = hostName;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 上传单个文件
     *
     * @param localFile       要上传的文件
     * @param remoteDir       上传到的Ftp服务器下的目标文件夹路径
     * @param progressListener Ftp状态回调接口
     * @param connectListener ftp连接状态回调接口
     * @throws Exception
     */
    public void uploadSingleFile(File localFile, String remoteDir,
                                 GuideFtpClient.FtpProgressListener progressListener,
                                 GuideFtpClient.FtpConnectListener connectListener)
            throws Exception {
        // A missing local file or an empty remoteDir returns before connecting, and neither
        // listener hears anything.
        if (!localFile.exists()) {
            return;
        }

        if (StringUtils.isEmpty(remoteDir)) {
            return;
        }

        // A new client per call means no session state, such as the working directory, carries
        // over from earlier uploads.
        FTPClient ftpClient = new FTPClient();
        uploadBeforeOperate(ftpClient, remoteDir, connectListener);

        // The outcome of storeFile becomes one final progress callback, FTP_UPLOAD_SUCCESS with
        // 100 or FTP_UPLOAD_FAIL with 0, before the session is closed.
        boolean flag = uploadingSingle(ftpClient, localFile, progressListener);
        if (flag) {
            if (progressListener != null) {
                progressListener.onFtpProgress(GuideFtpClient.FTP_UPLOAD_SUCCESS, 100,
                        localFile);
            }
        } else {
            if (progressListener != null) {
                progressListener.onFtpProgress(GuideFtpClient.FTP_UPLOAD_FAIL, 0,
                        localFile);
            }
        }

        uploadAfterOperate(ftpClient, connectListener);
    }

    /**
     * 上传单个文件
     *
     * @param localFile 要上传的文件
     * @param remoteDir 上传到的Ftp服务器下的目标文件夹路径
     * @return 是否上传成功
     * @throws Exception
     */
    public boolean uploadSingleFile(File localFile, String remoteDir)
            throws Exception {
        // Unlike the listener overload, these early exits report failure to the caller as false.
        if (!localFile.exists()) {
            return false;
        }

        if (StringUtils.isEmpty(remoteDir)) {
            return false;
        }

        FTPClient ftpClient = new FTPClient();
        uploadBeforeOperate(ftpClient, remoteDir, null);

        // The result of the single STOR command is returned only after the connection has been
        // closed.
        boolean flag = uploadingSingle(ftpClient, localFile);
        uploadAfterOperate(ftpClient, null);
        return flag;
    }

    /**
     * 上传多个文件
     *
     * @param localFiles      要上传的文件列表
     * @param remoteDir       上传到的Ftp服务器下的目标文件夹路径
     * @param progressListener Ftp状态回调接口
     * @param connectListener ftp连接状态回调接口
     * @throws Exception 当localFiles为空列表时
     */
    public void uploadMultiFile(LinkedList<File> localFiles, String remoteDir,
                                GuideFtpClient.FtpProgressListener progressListener,
                                GuideFtpClient.FtpConnectListener connectListener)
            throws Exception {
        // A null list returns quietly, while an empty one throws before any connection is opened.
        if (StringUtils.isEmpty(remoteDir) || localFiles == null) {
            return;
        }

        if (localFiles.size() == 0) {
            throw new Exception("fileList size is 0");
        }

        FTPClient ftpClient = new FTPClient();
        // All files share this one session and its working directory, so each file costs one STOR
        // command rather than a new connect and login.
        uploadBeforeOperate(ftpClient, remoteDir, connectListener);

        Iterator<File> fileIter = localFiles.iterator();
        while (fileIter.hasNext()) {
            File file = fileIter.next();
            // A file that fails, or is missing locally, is reported as FTP_UPLOAD_FAIL and the
            // loop moves on to the next file.
            boolean flag = uploadingSingle(ftpClient, file, progressListener);
            if (flag) {
                if (progressListener != null) {
                    progressListener.onFtpProgress(FTP_UPLOAD_SUCCESS, 100,
                            file);
                }
            } else {
                if (progressListener != null) {
                    progressListener.onFtpProgress(FTP_UPLOAD_FAIL, 0, file);
                }
            }
        }

        uploadAfterOperate(ftpClient, connectListener);
    }

    /**
     * 上传多个文件
     *
     * @param localFiles 要上传的文件列表
     * @param remoteDir  上传到的Ftp服务器下的目标文件夹路径
     * @throws Exception 当localFiles为空列表时
     */
    public void uploadMultiFile(LinkedList<File> localFiles, String remoteDir)
            throws Exception {
        if (StringUtils.isEmpty(remoteDir) || localFiles == null) {
            return;
        }

        if (localFiles.size() == 0) {
            throw new Exception("fileList size is 0");
        }

        FTPClient ftpClient = new FTPClient();
        uploadBeforeOperate(ftpClient, remoteDir, null);

        Iterator<File> fileIter = localFiles.iterator();
        while (fileIter.hasNext()) {
            File file = fileIter.next();
            // Each per-file result is discarded, so the caller learns neither which files were
            // stored nor whether any were.
            uploadingSingle(ftpClient, file);
        }

        uploadAfterOperate(ftpClient, null);
    }

    /**
     * 上传单个文件
     *
     * @param ftpClient      Ftp目标客户端
     * @param localFile       本地文件
     * @param progressListener Ftp状态回调接口
     * @return 是否上传成功
     * @throws IOException
     */
    private boolean uploadingSingle(FTPClient ftpClient,
                                    File localFile, GuideFtpClient.FtpProgressListener progressListener)
            throws IOException {
        boolean flag = false;

        if (!localFile.exists()) {
            return flag;
        }

        // The buffered file stream is wrapped in a ProgressInputStream together with the listener
        // and the file, and the library reads from that wrapper during the transfer.
        BufferedInputStream inStream = new BufferedInputStream(
                new FileInputStream(localFile));
        ProgressInputStream pInStream = new ProgressInputStream(inStream,
                progressListener, localFile);
        // Only the bare file name is sent, so the path is relative to the working directory that
        // uploadBeforeOperate entered. The return value is whether the server confirmed the
        // transfer.
        flag = ftpClient.storeFile(localFile.getName(), pInStream);
        // Closing the buffered stream also closes the FileInputStream beneath it.
        inStream.close();

        return flag;
    }

    /**
     * 上传单个文件，同步
     *
     * @param ftpClient Ftp目标客户端
     * @param localFile 本地文件
     * @return 是否上传成功
     * @throws IOException
     */
    private boolean uploadingSingle(FTPClient ftpClient, File localFile)
            throws IOException {
        boolean flag = false;

        if (!localFile.exists()) {
            return flag;
        }

        InputStream inStream = new FileInputStream(localFile);
        // Same STOR as the listener variant, reading straight from the file with no wrapper.
        flag = ftpClient.storeFile(localFile.getName(), inStream);
        inStream.close();

        return flag;
    }

    /**
     * 上传单个文件操作之前，建立连接，设置连接参数，建立目标文件夹并进入此文件夹
     *
     * @param ftpClient
     * @param remoteDir       上传到的Ftp服务器下的目标文件夹路径
     * @param connectListener Ftp连接状态回调
     * @throws IOException
     */
    private void uploadBeforeOperate(FTPClient ftpClient, String remoteDir,
                                     GuideFtpClient.FtpConnectListener connectListener)
            throws IOException {
        // Any connect or login failure is reported through connectListener inside openConnect
        // rather than thrown from here.
        openConnect(ftpClient, connectListener);

        // Stream mode sends the file as a plain byte sequence over the data connection.
        ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        // The result is ignored because the directory may already exist, in which case MKD fails
        // but the folder is still usable.
        ftpClient.makeDirectory(remoteDir);
        // Uploads store files under their bare local names, so they land in this working
        // directory; a folder that could not be made or entered fails the upload.
        if (!ftpClient.changeWorkingDirectory(remoteDir)) {
            closeConnect(ftpClient, connectListener);
            throw new IOException("no remote folder: " + remoteDir);
        }
    }

    /**
     * 上传单个文件操作之后，关闭连接
     *
     * @param ftpClient
     * @param connectListener Ftp连接状态回调
     * @throws IOException
     */
    private void uploadAfterOperate(FTPClient ftpClient,
                                    GuideFtpClient.FtpConnectListener connectListener) throws IOException {
        // The connectListener hears FTP_DISCONNECT_SUCCESS or FTP_DISCONNECT_FAIL from
        // closeConnect.
        closeConnect(ftpClient, connectListener);
    }

    /**
     * 下载单个文件
     *
     * @param serverFilePath   文件在Ftp服务器的绝对路径
     * @param localDir         存放在本地的文件夹名称
     * @param localFileName    存放在本地的文件名称
     * @param progressListener Ftp状态回调接口
     * @param connectListener  Ftp连接状态回调
     * @throws Exception
     */
    public void downloadSingleFile(String serverFilePath, String localDir,
                                   String localFileName, GuideFtpClient.FtpProgressListener progressListener,
                                   GuideFtpClient.FtpConnectListener connectListener) throws Exception {
        // Any empty argument returns before connecting, and no listener is called.
        if (StringUtils.isEmpty(serverFilePath)
                || StringUtils.isEmpty(localDir)
                || StringUtils.isEmpty(localFileName)) {
            return;
        }

        FTPClient ftpClient = new FTPClient();
        openConnect(ftpClient, connectListener);

        // Listing the exact path serves as the existence check. An empty result means the server
        // has no such file and ends the call with FTP_FILE_NOTEXISTS.
        FTPFile[] files = ftpClient.listFiles(serverFilePath);
        if (files == null || files.length == 0) {
            if (progressListener != null) {
                progressListener.onFtpProgress(FTP_FILE_NOTEXISTS, 0,
                        null);
            }
            closeConnect(ftpClient, connectListener);
            return;
        }

        // The mkdirs result is not checked, so a folder that cannot be created surfaces later as
        // an exception from FileOutputStream.
        File localDirFolder = new File(localDir);
        if (!localDirFolder.exists()) {
            localDirFolder.mkdirs();
        }
        // Plain concatenation, so localDir must already end with a separator; the four-argument
        // overload appends File.separator for this reason.
        String localFilePath = localDir + localFileName;
        // The first entry's size is taken as the file size and drives both the restart decision
        // and the percentage scale.
        long serverFileSize = files[0].getSize();
        File localFile = new File(localFilePath);
        long restartOffset = 0;
        // A local copy whose length differs from the server size is deleted and the download
        // starts at byte 0. One whose length equals it sets the restart offset to that length, and
        // the append-mode stream below adds any received bytes after it.
        if (localFile.exists()) {
            long localSize = localFile.length();
            if (localSize != serverFileSize) {
                localFile.delete();
                localSize = 0;
            }
            restartOffset = localSize;
        }

        // Integer division. For example, a 2000-byte file gives 20 bytes per percent, and any file
        // under 100 bytes gives 0, which turns off progress reporting.
        long bytesPerPercent = serverFileSize / 100;
        long percent = 0;
        // Counts only bytes received in this transfer, not the bytes already on disk before the
        // restart offset.
        long downloadedBytes = 0;

        // 开始准备下载文件
        OutputStream out = new FileOutputStream(localFile, true);
        // Must be set before retrieveFileStream so the library sends REST with this offset ahead
        // of RETR.
        ftpClient.setRestartOffset(restartOffset);
        InputStream input = ftpClient.retrieveFileStream(serverFilePath);
        // Null when the server refuses the transfer, e.g. a file it may not read.
        if (input == null) {
            out.close();
            if (progressListener != null) {
                progressListener.onFtpProgress(FTP_DOWN_FAIL, 0, localFile);
            }
            closeConnect(ftpClient, connectListener);
            return;
        }
        // With 1024-byte reads on the 2000-byte example, the first read gives 1024 / 20 = 51
        // percent, which is not a multiple of 5 and so is not reported. The second read reaches
        // 100, which is reported as FTP_DOWN_LOADING.
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = input.read(buffer)) != -1) {
            out.write(buffer, 0, length);
            downloadedBytes += length;
            // 文件小于100字节时不计算进度
            long nowPercent = bytesPerPercent > 0 ? downloadedBytes / bytesPerPercent : 0;
            if (nowPercent != percent) {
                percent = nowPercent;
                // Callbacks fire only when the new percentage is a multiple of 5, so jumps that
                // skip over multiples produce fewer than twenty updates.
                if (percent % 5 == 0) {
                    if (progressListener != null) {
                        progressListener.onFtpProgress(FTP_DOWN_LOADING,
                                percent, localFile);
                    }
                }
            }
        }
        // Both streams must be closed before completePendingCommand, which waits for the server's
        // final reply to the RETR.
        out.flush();
        out.close();
        input.close();

        // Success is judged by that final reply, not by the number of bytes written, and the
        // listener then gets FTP_DOWN_SUCCESS with 100 or FTP_DOWN_FAIL with 0.
        if (ftpClient.completePendingCommand()) {
            if (progressListener != null) {
                progressListener.onFtpProgress(FTP_DOWN_SUCCESS, 100, localFile);
            }
        } else {
            if (progressListener != null) {
                progressListener.onFtpProgress(FTP_DOWN_FAIL, 0, localFile);
            }
        }

        closeConnect(ftpClient, connectListener);
    }

    /**
     * 下载单个文件
     *
     * @param serverFilePath   文件在Ftp服务器的绝对路径
     * @param localFilePath    文件在本地的绝对路径
     * @param progressListener Ftp状态回调接口
     * @param connectListener  Ftp连接状态回调
     * @throws Exception
     */
    public void downloadSingleFile(String serverFilePath, String localFilePath,
                                   GuideFtpClient.FtpProgressListener progressListener,
                                   GuideFtpClient.FtpConnectListener connectListener) throws Exception {
        if (StringUtils.isEmpty(serverFilePath)
                || StringUtils.isEmpty(localFilePath)) {
            return;
        }

        // Splits the path with FileUtils and re-adds a separator, because the five-argument
        // overload joins folder and name by plain concatenation.
        String localDir = FileUtils.getFolderName(localFilePath) + File.separator;
        String fileName = FileUtils.getFileName(localFilePath);

        downloadSingleFile(serverFilePath, localDir, fileName,
                progressListener, connectListener);
    }

    /**
     * 下载单个文件，已阻塞
     *
     * @param serverFilePath 文件在Ftp服务器的绝对路径
     * @param localFilePath  文件在本地的绝对路径
     * @throws Exception
     */
    public void downloadSingleFile(String serverFilePath, String localFilePath)
            throws Exception {
        // Blocks until done and reports nothing; the outcome can be judged only by the local file
        // or by an exception.
        downloadSingleFile(serverFilePath, localFilePath, null, null);
    }

    /**
     * 下载多个文件
     *
     * @param serverFilePathList 文件在Ftp服务器的绝对路径列表
     * @param localFilePathList  文件在本地的绝对路径列表
     * @param progressListener   Ftp状态回调接口
     * @param connectListener    Ftp连接状态回调
     * @throws Exception
     */
    public void downloadMultiFile(LinkedList<String> serverFilePathList,
                                  LinkedList<String> localFilePathList,
                                  GuideFtpClient.FtpProgressListener progressListener,
                                  GuideFtpClient.FtpConnectListener connectListener) throws Exception {
        // A null list returns quietly, while empty lists or unequal lengths throw before any
        // download starts.
        if (serverFilePathList == null || localFilePathList == null) {
            return;
        }

        if (serverFilePathList.size() == 0 || localFilePathList.size() == 0) {
            throw new Exception(
                    "serverFilePathList or localFilePathList size is 0");
        }

        if (serverFilePathList.size() != localFilePathList.size()) {
            throw new Exception(
                    "serverFilePathList size don't equals localFilePathList size");
        }

        // Pairs the lists by index, and each pair opens and closes its own connection through the
        // single-file download, so the connect listener hears one connect and one disconnect per
        // file.
        for (int i = 0; i < serverFilePathList.size(); ++i) {
            downloadSingleFile(serverFilePathList.get(i),
                    localFilePathList.get(i), progressListener, connectListener);
        }

    }

    /**
     * 下载多个文件，已被阻塞
     *
     * @param serverFilePathList 文件在Ftp服务器的绝对路径列表
     * @param localFilePathList  文件在本地的绝对路径列表
     * @throws Exception
     */
    public void downloadMultiFile(LinkedList<String> serverFilePathList,
                                  LinkedList<String> localFilePathList) throws Exception {
        // Listener-free form of the multi-file download; results show only in the local files or
        // through exceptions.
        downloadMultiFile(serverFilePathList, localFilePathList, null, null);
    }

    /**
     * 删除单个文件
     *
     * @param serverFilePath       文件在Ftp服务器的绝对路径
     * @param deleteFileListener   FTP删除文件状态回调
     * @param ftpConnectionListener FTP连接状态回调接口
     * @throws Exception
     */
    public void deleteSingleFile(String serverFilePath,
                                 GuideFtpClient.FtpDeleteFileListener deleteFileListener,
                                 GuideFtpClient.FtpConnectListener ftpConnectionListener) throws Exception {
        // An empty path returns before connecting, with no callbacks.
        if (StringUtils.isEmpty(serverFilePath)) {
            return;
        }

        FTPClient ftpClient = new FTPClient();
        openConnect(ftpClient, ftpConnectionListener);

        // DELE on the given path; a false result means the server's reply was not a positive
        // completion.
        boolean flag = ftpClient.deleteFile(serverFilePath);
        if (deleteFileListener != null) {
            if (flag) {
                deleteFileListener.onFtpDelete(FTP_DELETEFILE_SUCCESS,
                        serverFilePath);
            } else {
                deleteFileListener.onFtpDelete(FTP_DELETEFILE_FAIL,
                        serverFilePath);
            }
        }

        closeConnect(ftpClient, ftpConnectionListener);
    }

    /**
     * 删除单个文件
     *
     * @param serverFilePath 文件在Ftp服务器的绝对路径
     * @throws Exception
     */
    public void deleteSingleFile(String serverFilePath) throws Exception {
        // Listener-free delete; the server's answer is not passed back to the caller.
        deleteSingleFile(serverFilePath, null, null);
    }

    /**
     * 删除多个文件，没有进行Ftp连接重用
     *
     * @param serverFilePathList   文件在Ftp服务器的绝对路径列表
     * @param deleteFileListener   FTP删除文件状态回调
     * @param ftpConnectionListener FTP连接状态回调接口
     * @throws Exception
     */
    public void deleteMultiFile(LinkedList<String> serverFilePathList,
                                GuideFtpClient.FtpDeleteFileListener deleteFileListener,
                                GuideFtpClient.FtpConnectListener ftpConnectionListener) throws Exception {
        if (serverFilePathList == null) {
            return;
        }

        if (serverFilePathList.size() == 0) {
            throw new Exception("serverFilePathList size is 0");
        }

        // Each path gets its own connect, login and disconnect, with connect callbacks for every
        // one.
        for (int i = 0; i < serverFilePathList.size(); ++i) {
            deleteSingleFile(serverFilePathList.get(i), deleteFileListener,
                    ftpConnectionListener);
        }
    }

    /**
     * 删除多个文件，进行Ftp连接重用
     *
     * @param serverFilePathList   文件在Ftp服务器的绝对路径列表
     * @param deleteFileListener   FTP删除文件状态回调
     * @param ftpConnectionListener FTP连接状态回调接口
     * @throws Exception
     */
    public void deleteMultiFileFast(LinkedList<String> serverFilePathList,
                                    GuideFtpClient.FtpDeleteFileListener deleteFileListener,
                                    GuideFtpClient.FtpConnectListener ftpConnectionListener) throws Exception {
        if (serverFilePathList == null) {
            return;
        }

        if (serverFilePathList.size() == 0) {
            throw new Exception("serverFilePathList size is 0");
        }

        FTPClient ftpClient = new FTPClient();
        // One session serves the whole list, so the connect listener fires once on open and once
        // on close.
        openConnect(ftpClient, ftpConnectionListener);

        // A failed delete is reported and the loop continues with the next path.
        for (int i = 0; i < serverFilePathList.size(); ++i) {
            String serverFilePath = serverFilePathList.get(i);
            boolean flag = ftpClient.deleteFile(serverFilePath);
            if (deleteFileListener != null) {
                if (flag) {
                    deleteFileListener.onFtpDelete(FTP_DELETEFILE_SUCCESS,
                            serverFilePath);
                } else {
                    deleteFileListener.onFtpDelete(FTP_DELETEFILE_FAIL,
                            serverFilePath);
                }
            }
        }

        closeConnect(ftpClient, ftpConnectionListener);

    }

    /**
     * 删除多个文件，没有进行Ftp连接重用
     *
     * @param serverFilePathList 文件在Ftp服务器的绝对路径列表
     * @throws Exception
     */
    public void deleteMultiFile(LinkedList<String> serverFilePathList)
            throws Exception {
        // Delegates with no listeners, so each file still gets its own connection.
        deleteMultiFile(serverFilePathList, null, null);
    }

    public List<FTPFile> listFiles(String serverPath, FTPFileFilter filter,
                                   GuideFtpClient.FtpListFileListener listener,
                                   GuideFtpClient.FtpConnectListener connectListener) throws Exception {
        // An empty path or a null filter returns null without connecting.
        if (StringUtils.isEmpty(serverPath) || filter == null) {
            return null;
        }
        FTPClient ftpClient = new FTPClient();
        openConnect(ftpClient, connectListener);
        List<FTPFile> fileList = new ArrayList<>();
        // The library applies the filter and returns only the entries it accepts.
        FTPFile[] ftpFiles = ftpClient.listFiles(serverPath, filter);
        // A null array is the failure case: the listener gets FTP_LISTFILE_FAIL and the method
        // returns null after closing the session.
        if (ftpFiles == null) {
            //listener返回获取列表失败
            if (listener != null) {
                listener.onFtpListFile(FTP_LISTFILE_FAIL, null);
            }
            closeConnect(ftpClient, connectListener);
            return null;
        } else if (ftpFiles.length == 0) {
            if (listener != null) {
                listener.onFtpListFile(FTP_LISTFILE_FORDER_NO_FILE, fileList);
            }
        } else {
            for (FTPFile f : ftpFiles) {
                fileList.add(f);
            }
            if (listener != null) {
                listener.onFtpListFile(FTP_LISTFILE_SUCCESS, fileList);
            }
        }

        closeConnect(ftpClient, connectListener);

        // The returned list is the same instance given to the listener on success.
        return fileList;
    }

    /**
     * 打开Ftp连接
     *
     * @param ftpClient
     * @param connectListener FtpConnectionListener接口
     * @return 是否连接成功
     */
    private boolean openConnect(FTPClient ftpClient,
                                GuideFtpClient.FtpConnectListener connectListener) {
        // Converts exceptions into callbacks. An IOException is printed and reported as
        // FTP_CONNECT_FAIL, and the method then returns false instead of throwing.
        try {
            openConnect(ftpClient);
            if (connectListener != null) {
                connectListener.onFtpConnect(FTP_CONNECT_SUCCESS);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (connectListener != null) {
                connectListener.onFtpConnect(FTP_CONNECT_FAIL);
            }
            return false;
        }
    }

    /**
     * 打开Ftp连接
     *
     * @param ftpClient
     */
    private void openConnect(FTPClient ftpClient) throws IOException {
        int reply; // 服务器响应值

        // 使用当前的主机、端口连接至服务器
        if (ftpClient != null) {

            // The control encoding must be set before connect so that commands and path names are
            // exchanged as UTF-8.
            ftpClient.setControlEncoding("UTF-8");
            // The timeout is in milliseconds, so the socket connect gives up after 3 seconds.
            ftpClient.setConnectTimeout(3000);
            ftpClient.connect(hostName, serverPort);

            // 获取响应值
            reply = ftpClient.getReplyCode();

            // After connect the reply code is the server's greeting; a non-2xx code disconnects
            // and throws, so login is never tried.
            if (!FTPReply.isPositiveCompletion(reply)) {
                // 断开连接
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                // 连接成功, 登录
                ftpClient.login(userName, password);
                // 检查登录响应值是否为成功
                reply = ftpClient.getReplyCode();
                // Login failure is detected from the reply code rather than from login's boolean,
                // and it disconnects and throws in the same way.
                if (!FTPReply.isPositiveCompletion(reply)) {
                    // 断开连接
                    ftpClient.disconnect();
                    throw new IOException("connect fail: " + reply);

                }

                // 根据服务器系统类型进行配置
                FTPClientConfig config = new FTPClientConfig(ftpClient
                        .getSystemType().split(" ")[0]);
                // The parser config is keyed by the first word of the SYST reply. For example,
                // "UNIX Type: L8" gives "UNIX", and directory listings are then parsed in that
                // server's format.
                config.setServerLanguageCode("zh");
                ftpClient.configure(config);

                // 设置被动模式
                ftpClient.enterLocalPassiveMode();
                // Passive mode is set after login, so the client opens each data connection to the
                // server. Binary type keeps the file bytes unchanged instead of converting line
                // endings.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            }
        }
    }

    /**
     * 关闭Ftp连接
     *
     * @param ftpClient
     * @param connectListener FtpConnectionListener接口
     * @return 是否关闭成功
     */
    private boolean closeConnect(FTPClient ftpClient,
                                 GuideFtpClient.FtpConnectListener connectListener) {
        // The disconnect counterpart of the listener wrapper: an IOException is printed, reported
        // as FTP_DISCONNECT_FAIL and returned as false.
        try {
            closeConnect(ftpClient);
            if (connectListener != null) {
                connectListener.onFtpConnect(FTP_DISCONNECT_SUCCESS);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (connectListener != null) {
                connectListener.onFtpConnect(FTP_DISCONNECT_FAIL);
            }
            return false;
        }
    }

    /**
     * 关闭Ftp连接
     *
     * @param ftpClient
     */
    private void closeConnect(FTPClient ftpClient) throws IOException {
        // A null client is ignored, so nothing is sent and no exception is raised.
        if (ftpClient != null) {
            // QUIT ends the session on the server before the socket is closed locally.
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }
}
