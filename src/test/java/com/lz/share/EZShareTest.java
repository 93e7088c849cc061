/*
 * Drives EZShare's public calls against a local card server that ShareCardStandIn serves from a
 * temporary folder, at the host named by the fos.share.host system property. The first test runs
 * the calls in one fixed order because later steps rely on state that earlier ones leave behind.
 * That state includes the login password changed by shareConfig, the static mac and wifichange2
 * fields set before isShare and deviceMac, and the isShare and isPandora fields switched by hand
 * to reach the pdclient.cgi requests. The second test counts established TCP connections through
 * openTo, read from the kernel's /proc/net tables, to check that downloads and the shared
 * HttpClient give theirs up.
 */
package com.lz.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShareCardStandIn;

/** EZShare's public calls against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class EZShareTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so both tests can create
     * card/100MEDIA without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void publicCallsAgainstTheCard() throws Exception {
        // The parent folder "card" becomes the card's root when handed to the server, and the URLs
        // below reach these files under /dcim/100MEDIA/.
        File dir = tmp.newFolder("card", "100MEDIA");
        byte[] clip = new byte[3000];
        // The fixed seed makes the 3000 bytes the same on every run, so byte-for-byte comparisons
        // check both content and offsets, not just length.
        new java.util.Random(5).nextBytes(clip);
        Files.write(new File(dir, "IMG_0001.jpg").toPath(), new byte[]{1, 2, 3});
        // The space in the name is sent as %20 in the URL built below.
        Files.write(new File(dir, "clip one.mp4").toPath(), clip);
        String host = System.getProperty("fos.share.host");
        ShareCardStandIn card = ShareCardStandIn.start(host, dir.getParentFile());
        EZShare ez = EZShare.getInstance(RuntimeEnvironment.getApplication());
        // getInstance takes its host from the same property, so every URL in the test can be built
        // from host.
        assertEquals(host, EZShare.shareHost);

        // wifichange2 is set before each isShare or deviceMac check in these tests.
        EZShare.wifichange2 = true;
        assertTrue(ez.isShare());
        // Share mode reports card type 0; the pandora block below expects 1.
        assertEquals(0, ez.getCardType());
        assertEquals(0, ez.shareLogin("88888888"));
        // A wrong password gives -1 rather than an exception.
        assertEquals(-1, ez.shareLogin("wrong"));
        List<EZFolder> folders = ez.shareFolders(0);
        assertEquals("100MEDIA", folders.get(0).getName());
        // With these arguments only the jpg comes back, while shareAllFile(1) yields only the mp4.
        List<EZFile> photos = ez.shareFiles(folders.get(0), 0, 1, 10, 0);
        assertEquals("IMG_0001.jpg", photos.get(0).getName());
        assertEquals(1, photos.size());
        List<EZFile> videos = ez.shareAllFile(1);
        assertEquals(1, videos.size());
        String url = "http://" + host + "/dcim/100MEDIA/clip%20one.mp4";
        assertEquals(url, videos.get(0).getImgURL());
        long max = ez.shareMaxTime().getMaxTime();
        // getDate turns the newest time into text that begins with the clip's modification day in
        // yyyy:MM:dd form, with colons rather than dashes.
        assertTrue(ez.getDate(max).startsWith(new java.text.SimpleDateFormat("yyyy:MM:dd").format(new java.util.Date(new File(dir, "clip one.mp4").lastModified()))));
        // Nothing on the card is newer than the maximum time just read, so the update list is
        // empty.
        assertTrue(ez.shareUpdate(2, max, "").isEmpty());
        assertEquals("STANDIN:1.0.0", ez.shareVersion().getVersion());
        assertFalse(ez.isRepeat());
        // Clearing mac together with wifichange2 makes deviceMac look the address up again;
        // afterwards mac holds six uppercase hex pairs joined by colons.
        EZShare.mac = null;
        EZShare.wifichange2 = true;
        assertEquals(ez.deviceInfo().getMac(), ez.deviceMac());
        assertTrue(EZShare.mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertTrue(ez.isCardTab());
        // cardSwitch(true) turns isCardTab from true to false, and cardSwitch(false) turns it
        // back.
        assertTrue(ez.cardSwitch(true));
        assertFalse(ez.isCardTab());
        assertTrue(ez.cardSwitch(false));
        assertTrue(ez.shareConfig("home net", "new pass", 3, "WPA2"));
        assertEquals(0, ez.shareLogin("new pass"));
        // The original network name and password are restored, because the pandora login below
        // expects "88888888" again.
        assertTrue(ez.shareConfig("ez Share", "88888888", 6, "WPA2"));

        // downloads: whole file, from an offset (GET and POST), head, connection; 404
        assertArrayEquals(clip, ez.shareDownload(url, 1).readAllBytes());
        // The tail is bytes 1000 to 2999, which is 2000 bytes, for both the GET and the POST
        // offset download.
        byte[] tail = Arrays.copyOfRange(clip, 1000, clip.length);
        assertArrayEquals(tail, ez.shareGetDownload(url, 1000).readAllBytes());
        assertArrayEquals(tail, ez.sharePostDownload(url + "?client=1", 1000).readAllBytes());
        HttpURLConnection head = ez.shareHead(url);
        assertEquals(200, head.getResponseCode());
        assertEquals(clip.length, head.getContentLength());
        // DownloadConn takes no offset, so it reports the full 3000-byte length.
        HttpURLConnection conn = ez.DownloadConn(url);
        assertEquals(clip.length, conn.getContentLength());
        try {
            // The name becomes "none one.mp4", which the card does not have; HttpURLConnection
            // reports that 404 as FileNotFoundException, whereas sharePostDownload returns null
            // (see the second test).
            ez.shareGetDownload(url.replace("clip", "none"), 0);
            fail();
        } catch (FileNotFoundException expected) {
        }
        assertTrue(ez.isExist("http://" + host + "/client?command=version"));
        // An unknown command yields null rather than an exception.
        assertNull(ez.otherRequest("http://" + host + "/client?command=none"));

        // pandora mode
        assertTrue(ez.isPandora());
        assertTrue(ez.isNewVersion());
        // The fields are flipped by hand so that the calls below take the pandora requests; the
        // finally block returns to share mode whether or not the assertions pass.
        ez.isShare = false;
        ez.isPandora = true;
        try {
            assertEquals(1, ez.getCardType());
            assertEquals(0, ez.shareLogin("88888888"));
            assertEquals(url, ez.shareAllFile(1).get(0).getImgURL());
            assertEquals("IMG_0001.jpg", ez.shareFiles(ez.shareFolders(0).get(0), 0, 1, 10, 0).get(0).getName());
            ArrayList<StationInfo> stations = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Each password contains "&", which the request at 119 must carry as %26; the
                // stations appear there as repeater_ap1 to repeater_ap3 in list order.
                stations.add(new StationInfo("ap" + i, "p&" + i, 1));
            }
            assertTrue(ez.shareConfig("ez Share", "88888888", 6, "WPA2", 1, stations));
            assertTrue(ez.isRepeat());
            // The expected text is the exact request line the card logged, with the space in the
            // network name sent as %20.
            assertTrue(card.requests().contains("GET /pdclient.cgi?command=sconfig&auth=WPA2&ssid=ez%20Share&pwtype=WPA2"
                    + "&password=88888888&channel=6&repeater=1&repeater_ap1=ap0&repeater_pwd1=p%260&repeater_ty1=1"
                    + "&repeater_ap2=ap1&repeater_pwd2=p%261&repeater_ty2=1&repeater_ap3=ap2&repeater_pwd3=p%262&repeater_ty3=1"));
            assertTrue(ez.shareConfig("ez Share", "88888888", 6, "WPA2", 0, stations));
            assertTrue(ez.shareLogout());
            // In pandora mode logout goes to pdclient.cgi, while after the switch back it goes to
            // /logout (see 130).
            assertTrue(card.requests().contains("GET /pdclient.cgi?command=logout"));
        } finally {
            EZShare.wifichange2 = true;
            assertTrue(ez.isShare());
        }
        assertTrue(ez.shareLogout());
        assertTrue(card.requests().contains("GET /logout"));
        card.stop();
    }

    /** The TCP connections to the host's port 80 that stand open on this machine (IPv4 or mapped). */
    private static long openTo(String host) throws Exception {
        int address = ByteBuffer.wrap(InetAddress.getByName(host).getAddress()).order(ByteOrder.nativeOrder()).getInt();
        // 0050 is port 80 in hex, giving for example "0100007F:0050".
        String remote = String.format("%08X:0050", address);
        List<String> lines = new ArrayList<>();
        // tcp6 lists IPv4-mapped connections with the IPv4 word last, so the same endsWith test
        // matches both tables; a missing table is skipped.
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            if (Files.exists(Paths.get(table))) {
                lines.addAll(Files.readAllLines(Paths.get(table)));
            }
        }
        // After trimming, field 2 is the remote address and field 3 the state, where 01 means
        // established; the header line never matches.
        return lines.stream().map(l -> l.trim().split("\\s+")).filter(f -> f[2].endsWith(remote) && f[3].equals("01")).count();
    }

    @Test
    public void clientsAndDownloadsReleaseTheirConnections() throws Exception {
        File dir = tmp.newFolder("card", "100MEDIA");
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[3000]);
        String host = System.getProperty("fos.share.host");
        ShareCardStandIn card = ShareCardStandIn.start(host, dir.getParentFile());
        EZShare ez = EZShare.getInstance(RuntimeEnvironment.getApplication());
        try {
            // a POST download, read and closed, and one the card refuses leave no connection open
            long open = openTo(host);
            String url = "http://" + host + "/dcim/100MEDIA/clip.mp4?client=1";
            InputStream in = ez.sharePostDownload(url, 1000);
            // 3000 bytes from offset 1000 leaves 2000.
            assertEquals(2000, in.readAllBytes().length);
            in.close();
            assertNull(ez.sharePostDownload(url.replace("clip", "none"), 0));
            // Neither the closed stream nor the refused request may leave the count above the
            // baseline.
            assertTrue(openTo(host) <= open);

            // the shared client, released, takes no more requests; the next call builds a new one
            HttpClient shared = ez.getHttpClient();
            // The use counter is lowered by one before the shutdown; the IllegalStateException
            // below shows that the shutdown took effect on the client just obtained.
            EZShare.httpClientUseNum--;
            ez.shutdownHttpClient();
            try {
                shared.execute(new HttpGet("http://" + host + "/client?command=version"));
                fail();
            } catch (IllegalStateException expected) {
            }
            EZShare.wifichange2 = true;
            assertTrue(ez.isShare());
        } finally {
            // Stopping the card in finally frees the host for the other tests even when an
            // assertion fails.
            card.stop();
        }
    }
}
