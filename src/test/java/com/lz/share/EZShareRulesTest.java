/*
 * Checks the string and parsing rules that card calls rely on: EZShare's file-list parser, date
 * unpacking, escaping and suffix checks, the SAX handlers for the other replies, and EZNetUtil's
 * query splitter. Each test feeds fixed input and compares exact output. The file-list test flips
 * the shared newVersion flag and sets it back to false afterwards.
 */
package com.lz.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lz.util.EZNetUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The rules the card calls rest on: the replies' parsing, URLRequest, getDate, dataReplace, file kinds. */
public class EZShareRulesTest {

    /**
     * One EZShare shared by all tests, got with a null argument.
     */
    private final EZShare ez = EZShare.getInstance(null);

    /**
     * Parses the XML string with a new SAX reader, sending its events to the handler, which fills
     * the object it was built with.
     */
    private static void parse(String xml, DefaultHandler handler) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void fileListGivesDownloadAddresses() {
        // Once parsed, each &amp; becomes &, so every url carries a real query. Folderflag 0, 1
        // and 2 each pick a different path prefix, and 7 picks none.
        String xml = "<files><file><name>a b.JPG</name><url>/x?FDIR=100A&amp;fname=a%20b.JPG&amp;folderflag=0</url></file>"
                + "<file><name>c.MTS</name><url>/x?fdir=STREAM&amp;fname=c.MTS&amp;folderflag=1</url></file>"
                + "<file><name>d.mp4</name><url>/x?fdir=V&amp;fname=d.mp4&amp;folderflag=2</url></file>"
                + "<file><name>e.jpg</name><url>/x?fdir=E&amp;fname=e.jpg&amp;folderflag=7</url></file></files>";
        String host = "http://" + EZShare.shareHost;
        ez.newVersion = false;
        List<EZFile> files = ez.parserEZFile(xml);
        assertEquals(4, files.size());
        assertEquals("a b.JPG", files.get(0).getName());
        // The upper-case FDIR key is still found, and the %20 in fname stays as written.
        assertEquals(host + "/dcim/100A/a%20b.JPG", files.get(0).getImgURL());
        assertEquals(host + "/private/avchd/bdmv/STREAM/c.MTS", files.get(1).getImgURL());
        assertEquals(host + "/mp_root/V/d.mp4", files.get(2).getImgURL());
        // With folderflag 7 no prefix or slash is added, so the folder joins the host directly.
        assertEquals(host + "E/e.jpg", files.get(3).getImgURL());
        // the new card gives the path itself; a broken reply keeps what was read before it
        ez.newVersion = true;
        // The reply breaks off inside the second name, yet the file read before the break is still
        // returned.
        files = ez.parserEZFile("<files><file><name>f.jpg</name><url>/dcim/F/f.jpg</url></file><file><name>g");
        ez.newVersion = false;
        assertEquals(1, files.size());
        assertEquals(host + "/dcim/F/f.jpg", files.get(0).getImgURL());
    }

    @Test
    public void otherRepliesAreRead() throws Exception {
        List<EZFolder> folders = new ArrayList<>();
        parse("<folders><folder><name>100 A</name><path>/dcim/100 A</path></folder><folder><name>B</name><path>/B</path></folder></folders>",
                new EZFolderHandler(folders));
        assertEquals(2, folders.size());
        assertEquals("100 A", folders.get(0).getName());
        // The encoded path turns slashes into %2F and spaces into +.
        assertEquals("%2Fdcim%2F100+A", folders.get(0).getEncodePath());
        EZDevice device = new EZDevice();
        parse("<config><ssid>s</ssid><workmode>1</workmode><mac>02:00:7F:00:00:03</mac></config>", new EZDeviceHandler(device));
        assertEquals(1, device.getWorkmode());
        assertEquals("02:00:7F:00:00:03", device.getMac());
        List<EZAction> actions = new ArrayList<>();
        // An action without pushStatus still counts and reads as 0.
        parse("<actions><action><pushStatus>2</pushStatus></action><action></action></actions>", new EZActionHandler(actions));
        assertEquals(2, actions.size());
        assertEquals(2, actions.get(0).pushStatus().intValue());
        assertEquals(0, actions.get(1).pushStatus().intValue());
        EZUtil util = new EZUtil();
        parse("<r><maxtime>1243701248</maxtime><version>V:1</version></r>", new EZUtilHandler(util));
        assertEquals(1243701248L, util.getMaxTime());
        assertEquals("V:1", util.getVersion());
        PandoraVersionrHandler pandora = new PandoraVersionrHandler();
        parse("<pdclient><version>3</version></pdclient>", pandora);
        assertEquals(3, pandora.version);
        pandora = new PandoraVersionrHandler();
        // An empty pdclient element leaves the version at 0.
        parse("<pdclient/>", pandora);
        assertEquals(0, pandora.version);
    }

    @Test
    public void urlRequestMapsTheQuery() {
        // Keys come back lower-case, only the first = splits a pair, and a key without a value
        // maps to "". The empty pair between && adds nothing, which leaves 4 entries.
        Map<String, String> p = EZNetUtil.URLRequest("http://h/a?FDir=D%201&fname=x=y.jpg&flag&&FolderFlag=");
        assertEquals("D%201", p.get("fdir"));
        assertEquals("x=y.jpg", p.get("fname"));
        assertEquals("", p.get("flag"));
        assertEquals("", p.get("folderflag"));
        assertEquals(4, p.size());
        // A URL with no query gives an empty map.
        assertTrue(EZNetUtil.URLRequest("http://h/a").isEmpty());
    }

    @Test
    public void getDateUnpacksFatTime() {
        // The date sits in the high 16 bits and the time in the low 16. In the date half, the year
        // offset from 1980 is at bit 9 (29 gives 2009), the month at bit 5 and the day at bit 0.
        // The time half puts the hour at bit 11, the minute at bit 5 and the seconds at bit 0.
        assertEquals("2017:01:01  12:00:00", ez.getDate(0x4A216000L));
        // 2009-05-30 17:38:58: seconds are kept in 2 s units
        assertEquals("2009:05:30  17:38:58", ez.getDate((((29L << 9) | (5 << 5) | 30) << 16) | (17 << 11) | (38 << 5) | 29));
    }

    @Test
    public void dataReplaceEscapesPercentFirst() {
        // The '%' is escaped before the other characters, so the escapes made for them are not
        // escaped again. That is also why an existing %20 becomes %2520.
        assertEquals("a%20b%25%2B%23%26%3D%5E", ez.dataReplace("a b%+#&=^"));
        assertEquals("%2520", ez.dataReplace("%20"));
    }

    @Test
    public void fileKindsFollowTheSuffix() {
        // Case is ignored, and only the last suffix counts.
        assertTrue(ez.isVideo("clip.Mp4"));
        assertTrue(ez.isVideo("CLIP.3GP"));
        assertFalse(ez.isVideo("clip.mp4.jpg"));
        assertFalse(ez.isVideo(null));
        assertTrue(ez.isRAW("shot.nef"));
        // PNG is counted among the RAW kinds here, and null gives false.
        assertTrue(ez.isRAW("shot.PNG"));
        assertFalse(ez.isRAW("shot.jpg"));
        assertFalse(ez.isRAW(null));
    }
}
