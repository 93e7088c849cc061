package com.valvatec.modules.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvatec.fos.Constants;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import standin.DeviceStandIn;

/** The FTP rules the album rests on, against the stand-in device's FTP: result codes, resume. */
@RunWith(RobolectricTestRunner.class)
public class GuideFtpClientTest {

    private final GuideFtpClient client = new GuideFtpClient(Constants.FTP_HOST, Constants.FTP_PORT,
            Constants.FTP_USERNAME, Constants.FTP_PASSWORD);
    private File remote;
    private File local;
    private final List<Long> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // start reuses the instance already running for this host, so ftpRoot is the folder from
        // the first start. The temp folder created here matters only on that first start.
        File root = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile()).ftpRoot();
        // The FTP home is the served folder, which is why remote paths begin with "/ftptest/".
        remote = new File(root, "ftptest");
        remote.mkdirs();
        local = Files.createTempDirectory("ftp-local").toFile();
    }

    private GuideFtpClient.FtpProgressListener record() {
        // Packs status and arg into one long, e.g. FTP_DOWN_SUCCESS with 100 becomes
        // status*1000+100. The /1000 and %1000 decoding below only holds while arg stays in
        // 0..999.
        return (status, arg, file) -> codes.add(status * 1000L + arg);
    }

    @Test
    public void listingReportsFilesOrAnEmptyFolder() throws Exception {
        Files.write(new File(remote, "a.jpg").toPath(), new byte[10]);
        new File(remote, "empty").mkdirs();
        List<Integer> results = new ArrayList<>();
        // The fourth argument is the connection-state listener, which is unused here; statuses are
        // collected in call order.
        List<FTPFile> files = client.listFiles("/ftptest/", FTPFileFilters.NON_NULL,
                (status, list) -> results.add(status), null);
        assertTrue(files.stream().anyMatch(f -> f.getName().equals("a.jpg") && f.getSize() == 10));
        client.listFiles("/ftptest/empty/", FTPFileFilters.NON_NULL, (status, list) -> results.add(status), null);
        // The first listing reports success; the empty folder reports FTP_LISTFILE_FORDER_NO_FILE
        // rather than success with an empty list.
        assertEquals(Arrays.asList(GuideFtpClient.FTP_LISTFILE_SUCCESS, GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE), results);
    }

    @Test
    public void noDeviceReportsConnectFail() {
        List<Integer> states = new ArrayList<>();
        try {
            // Nothing listens on port 2, so the state listener gets FTP_CONNECT_FAIL before
            // listFiles throws.
            new GuideFtpClient(Constants.FTP_HOST, 2, "root", "").listFiles("/image/", FTPFileFilters.NON_NULL,
                    null, states::add);
            fail("listing without a connection");
        } catch (Exception expected) {
            assertEquals(Arrays.asList(GuideFtpClient.FTP_CONNECT_FAIL), states);
        }
    }

    @Test
    public void downloadReportsProgressInStepsOfFiveThenSuccess() throws Exception {
        // Random data from seed 1 is the same on every run, and 200 KiB is large enough for
        // several progress calls before the final one.
        byte[] data = new byte[200 * 1024];
        new java.util.Random(1).nextBytes(data);
        Files.write(new File(remote, "big.mp4").toPath(), data);
        client.downloadSingleFile("/ftptest/big.mp4", local.getPath() + "/", "big.mp4", record(), null);
        assertArrayEquals(data, Files.readAllBytes(new File(local, "big.mp4").toPath()));
        assertEquals(GuideFtpClient.FTP_DOWN_SUCCESS * 1000L + 100, (long) codes.get(codes.size() - 1));
        List<Long> progress = codes.subList(0, codes.size() - 1);
        assertFalse(progress.isEmpty());
        for (long code : progress) {
            assertEquals(GuideFtpClient.FTP_DOWN_LOADING, code / 1000);
            // Each progress value must be a multiple of 5; 35 passes, 37 fails.
            assertEquals(0, code % 1000 % 5);
        }
    }

    @Test
    public void aLocalFileOfTheServerSizeIsKeptAnyOtherIsReplaced() throws Exception {
        Files.write(new File(remote, "r.jpg").toPath(), "server".getBytes());
        Files.write(new File(local, "same.jpg").toPath(), "local!".getBytes());
        // "local!" has the same 6 bytes as "server" while "partial-longer" has 14. Only the size
        // is compared, so the first file is kept although its content differs.
        Files.write(new File(local, "r.jpg").toPath(), "partial-longer".getBytes());
        client.downloadSingleFile("/ftptest/r.jpg", local.getPath() + "/same.jpg", record(), null);
        client.downloadSingleFile("/ftptest/r.jpg", local.getPath() + "/r.jpg", record(), null);
        assertEquals("local!", new String(Files.readAllBytes(new File(local, "same.jpg").toPath())));
        assertEquals("server", new String(Files.readAllBytes(new File(local, "r.jpg").toPath())));
        // Both calls report success with 100, whether the file was kept or fetched again.
        assertEquals(Arrays.asList(9100L, 9100L), codes);
    }

    @Test
    public void missingServerFileAndDeleteResults() throws Exception {
        List<Integer> states = new ArrayList<>();
        // A missing remote file reports FTP_FILE_NOTEXISTS with arg 0, and no local file is
        // created.
        client.downloadSingleFile("/ftptest/none.jpg", local.getPath() + "/", "none.jpg", record(), states::add);
        assertFalse(new File(local, "none.jpg").exists());
        // a folder lists its files, but the server refuses to send it
        new File(remote, "folder").mkdirs();
        Files.write(new File(remote, "folder/x.jpg").toPath(), new byte[3]);
        client.downloadSingleFile("/ftptest/folder", local.getPath() + "/", "folder.jpg", record(), states::add);
        assertEquals(Arrays.asList(GuideFtpClient.FTP_FILE_NOTEXISTS * 1000L, GuideFtpClient.FTP_DOWN_FAIL * 1000L), codes);
        // each connection is closed again
        assertEquals(Arrays.asList(0, 2, 0, 2), states);

        Files.write(new File(remote, "d.jpg").toPath(), new byte[3]);
        List<String> deleted = new ArrayList<>();
        // Each path gets its own result in list order; the failed second path does not undo the
        // first deletion.
        client.deleteMultiFileFast(new LinkedList<>(Arrays.asList("/ftptest/d.jpg", "/ftptest/none.jpg")),
                (status, path) -> deleted.add(status + path), null);
        assertEquals(Arrays.asList(GuideFtpClient.FTP_DELETEFILE_SUCCESS + "/ftptest/d.jpg",
                GuideFtpClient.FTP_DELETEFILE_FAIL + "/ftptest/none.jpg"), deleted);
        assertFalse(new File(remote, "d.jpg").exists());
    }

    @Test
    public void uploadIntoAFolderThatCannotBeMadeFails() throws Exception {
        File file = new File(local, "up.jpg");
        Files.write(file.toPath(), new byte[4]);
        try {
            // Two folder levels are missing here, and the call throws instead of putting up.jpg
            // into the served root.
            client.uploadSingleFile(file, "/ftptest/no/such");
            fail("uploaded outside its folder");
        } catch (java.io.IOException expected) {
            assertFalse(new File(remote.getParentFile(), "up.jpg").exists());
        }
        // A single missing level is created and the upload returns true.
        assertTrue(client.uploadSingleFile(file, "/ftptest/new"));
        assertTrue(new File(remote, "new/up.jpg").exists());
    }
}
