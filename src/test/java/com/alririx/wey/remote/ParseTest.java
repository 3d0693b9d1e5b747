/*
 * Checks how XmlPullParseUtil turns the dash cam's XML replies into a status string and into video
 * and photo MediaFile lists, and how RemoteActivity.updateListData turns such a list into display
 * rows. The file helper builds one ALLFile element whose FPATH is A:\CARDV, then a folder, then
 * the name, so each case picks the folder that decides which list a file lands in. The parse cases
 * feed replies with and without Status, cut-off XML, plain text and null. The row case first opens
 * a RemoteActivity through the base class, because updateListData is an instance method.
 */
package com.alririx.wey.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.model.ParseResult;
import com.alririx.wey.CCkit.util.XmlPullParseUtil;
import com.alririx.wey.ccadk.dvr.RemoteActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The rules the lists rest on: XmlPullParseUtil's reading of the dash cam's replies and
 * RemoteActivity.updateListData's rows.
 */
public class ParseTest extends RemoteAppTest {
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    /**
     * Builds one File wrapped in its own ALLFile element. folder may hold a backslash for a
     * subfolder such as MOVIE\RO, and an empty folder leaves a doubled backslash in FPATH.
     * TIMECODE is fixed, so only TIME varies between files.
     */
    static String file(String name, String folder, String size, String time, String attr) {
        return "<ALLFile><File><NAME>" + name + "</NAME><FPATH>A:\\CARDV\\" + folder + "\\" + name + "</FPATH><SIZE>" + size
                + "</SIZE><TIMECODE>1797500100</TIMECODE><TIME>" + time + "</TIME><ATTR>" + attr + "</ATTR></File></ALLFile>\n";
    }

    @Test
    public void statusIsReadFromTheReplyOrLeftNull() {
        // Status is kept as text, so a negative code stays a string. The next reply shows that
        // surrounding spaces are trimmed.
        assertEquals("-22", XmlPullParseUtil.parse(HEAD + "<Function><Cmd>3016</Cmd><Status>-22</Status></Function>").status);
        assertEquals("0", XmlPullParseUtil.parse(HEAD + "<Function><Status> 0 </Status><String>V1</String></Function>").status);
        // A list reply has no Status element, so status is null rather than a default.
        assertNull(XmlPullParseUtil.parse(HEAD + "<LIST>" + file("a.MOV", "MOVIE", "1", "2026/12/17 10:15:00", "0") + "</LIST>").status);
        // Plain text and null input still return a result object, whose status is null.
        assertNull(XmlPullParseUtil.parse("not found\n").status);
        assertNull(XmlPullParseUtil.parse(null).status);
    }

    @Test
    public void filesAreSplitByFolderWithTheirFields() {
        // The reply holds two MOVIE files, one of them in the RO subfolder, one PHOTO file and a
        // .bin file under no folder. The counts below show that the .bin file lands in neither
        // list.
        ParseResult result = XmlPullParseUtil.parseFiles(HEAD + "<LIST>\n"
                + file("a.MOV", "MOVIE", "1048576", "2026/12/17 10:15:00", "0")
                + file("b.MOV", "MOVIE\\RO", "3145728", "2026/12/16 09:05:07", "1")
                + file("c.JPG", "PHOTO", "2048", "2026/12/15 23:59:59", "0")
                + file("FW96655A.bin", "", "10", "2026/12/15 23:59:59", "0") + "</LIST>\n");

        assertEquals(2, result.getVideoList().size());
        // Index 1 is b.MOV, so each list keeps the order of the files in the reply.
        MediaFile locked = result.getVideoList().get(1);
        assertEquals("b.MOV", locked.name);
        assertEquals("b.MOV", locked.fullName);
        assertEquals("A:\\CARDV\\MOVIE\\RO\\b.MOV", locked.fPath);
        // TIME is split at its space into date and time.
        assertEquals("2026/12/16", locked.date);
        assertEquals("09:05:07", locked.time);
        assertEquals("1", locked.attr);
        // Worked sizes: 3145728 / 1024 / 1024 = 3.00MB, and the photo's 2048 / 1024 = 2.00KB. flag
        // is 0 for videos and 1 for photos, the same values updateListData's rows carry.
        assertEquals(3145728f, locked.size, 0);
        assertEquals("3.00MB", locked.sizeFormat);
        assertEquals(0, locked.flag);
        assertEquals(1, result.getPhotoList().size());
        assertEquals(1, result.getPhotoList().get(0).flag);
        assertEquals("2.00KB", result.getPhotoList().get(0).sizeFormat);
    }

    @Test
    public void brokenOrEmptyListsGiveWhatWasRead() {
        // The reply breaks off inside the second File, so only the complete first one is returned
        // and no exception escapes.
        ParseResult cut = XmlPullParseUtil.parseFiles(HEAD + "<LIST>" + file("a.MOV", "MOVIE", "1", "2026/12/17 10:15:00", "0")
                + "<ALLFile><File><NAME>b.MOV</NAME><FPA");
        assertEquals(1, cut.getVideoList().size());
        ParseResult none = XmlPullParseUtil.parseFiles(HEAD + "<LIST>\n</LIST>\n");
        assertTrue(none.getVideoList().isEmpty() && none.getPhotoList().isEmpty());
        // A refusal carries a status and no files. parseFiles still fills status and leaves the
        // lists empty.
        ParseResult refused = XmlPullParseUtil.parseFiles(HEAD + "<Function><Cmd>8013</Cmd><Status>-256</Status></Function>");
        assertEquals("-256", refused.status);
        assertTrue(refused.getVideoList().isEmpty());
    }

    @Test
    public void rowsGetDateHeadersTodayLockAndUrls() throws Exception {
        // updateListData is called on an opened activity, which sets hasMoreVideos as a side
        // effect.
        RemoteActivity ra = openRemote();
        // Today's date is taken in the same format as TIME, so the files stamped with it form a
        // today group whatever day the test runs.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        ParseResult parsed = XmlPullParseUtil.parseFiles(HEAD + "<LIST>"
                + file("d.MOV", "MOVIE\\RO", "1", today + " 10:15:00", "1")
                + file("c.MOV", "MOVIE", "1", today + " 09:00:00", "0")
                + file("b.MOV", "MOVIE", "1", "2020/01/02 08:00:00", "0")
                + file("a.MOV", "MOVIE", "1", today + " 07:00:00", "0") + "</LIST>");
        ArrayList<MediaFile> input = parsed.getVideoList();
        // This empty MediaFile at the end yields no row: four files plus three headers give the
        // seven flags below.
        MediaFile end = new MediaFile();
        input.add(end);

        ArrayList<MediaFile> rows = ra.updateListData(0, input);

        // Flag 5 is a date header and flag 0 is a video row. Headers come before d and c (today),
        // before b (an older date), and again before a, because a's date differs from b's. Rows
        // are grouped by runs of equal dates in the input order, not sorted by date.
        assertEquals(Arrays.asList(5, 0, 0, 5, 0, 5, 0), flags(rows));
        assertTrue(rows.get(0).isToday);
        assertEquals("2020/01/02", rows.get(3).date);
        assertFalse(rows.get(5).isToday);
        assertTrue(rows.get(1).lock);
        assertFalse(rows.get(2).lock);
        // path is derived from fPath: the A:\ prefix becomes an HTTP root and backslashes become
        // slashes. fPath itself is kept unchanged.
        assertEquals("http://192.168.1.254/CARDV/MOVIE/RO/d.MOV", rows.get(1).path);
        assertEquals("A:\\CARDV\\MOVIE\\RO\\d.MOV", rows.get(1).fPath);
        // Video rows trim time to hours and minutes, while photo rows keep the seconds, as the
        // photo case below shows.
        assertEquals("10:15", rows.get(1).time);
        assertFalse(ra.hasMoreVideos);
        // Feeding the rows back in gives the same flags, so existing headers are not doubled.
        assertEquals(flags(rows), flags(ra.updateListData(0, rows)));

        ArrayList<MediaFile> photos = XmlPullParseUtil.parseFiles(HEAD + "<LIST>"
                + file("p.JPG", "PHOTO", "1", today + " 10:15:00", "0") + "</LIST>").getPhotoList();
        // Type 1 selects photo rows. The header still has flag 5 and the photo row keeps flag 1.
        ArrayList<MediaFile> photoRows = ra.updateListData(1, photos);
        assertEquals(Arrays.asList(5, 1), flags(photoRows));
        assertTrue(photoRows.get(0).isToday);
        assertEquals("http://192.168.1.254/CARDV/PHOTO/p.JPG", photoRows.get(1).path);
        assertEquals("10:15:00", photoRows.get(1).time);
    }

    /**
     * Collects each row's flag in order, so the shape of a row list can be checked in one
     * assertion.
     */
    static ArrayList<Integer> flags(ArrayList<MediaFile> rows) {
        ArrayList<Integer> flags = new ArrayList<>();
        for (MediaFile row : rows) {
            flags.add(row.flag);
        }
        return flags;
    }
}
