/*
 * Checks the parsing and filtering that the file manager's lists depend on. XmlToJson is called
 * directly on XML strings. The other tests put files on the dash cam's card, open FilesManager,
 * wait for the static lists in VLCApplication to fill and read them back. Others stop the dash cam
 * to see a failed fetch, or save a language preference and look at the activity's locale.
 */
package com.alririx.wey.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alririx.wey.R;
import com.alririx.wey.common.utils.PreferenceUtil;
import com.alririx.wey.common.utils.XmlToJson;
import com.alririx.wey.module.dvr_files.ui.LockVideoList;
import com.alririx.wey.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.wey.module.files_manager.FilesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandIn;

/**
 * The rules the file manager's lists rest on: XmlToJson's shapes, which files each list keeps,
 * the one-file reply, a failed fetch, and the saved language.
 */
public class FileListRulesTest extends FilesTest {
    /**
     * The XML declaration put in front of each parsed string.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    @Test
    public void xmlToJsonArraysObjectsTextAndBadXml() throws Exception {
        // Two ALLFile siblings become a JSON array in document order, and number-like text such as
        // SIZE stays a string.
        String two = XmlToJson.convertXml2Json(XML + "<LIST>\n<ALLFile><File><NAME>A.MOV</NAME><SIZE>10</SIZE></File></ALLFile>\n"
                + "<ALLFile><File><NAME>B.MOV</NAME><SIZE>20</SIZE></File></ALLFile>\n</LIST>\n").toString();
        assertEquals("{\"LIST\":{\"ALLFile\":[{\"File\":{\"NAME\":\"A.MOV\",\"SIZE\":\"10\"}},{\"File\":{\"NAME\":\"B.MOV\",\"SIZE\":\"20\"}}]}}", two);
        // A single ALLFile becomes an object, not a one-element array, so the list code has to
        // handle both shapes.
        String one = XmlToJson.convertXml2Json(XML + "<LIST>\n<ALLFile><File><NAME>A.MOV</NAME></File></ALLFile>\n</LIST>").toString();
        assertEquals("{\"LIST\":{\"ALLFile\":{\"File\":{\"NAME\":\"A.MOV\"}}}}", one);
        JSONObject reply = XmlToJson.convertXml2Json(XML + "<Function><Cmd>3012</Cmd><Status>0</Status><String>1.10</String></Function>");
        assertEquals("1.10", reply.getJSONObject("Function").get("String"));
        assertEquals("0", reply.getJSONObject("Function").get("Status"));
        // An unclosed element or plain text gives an empty object of length 0 and throws no
        // exception.
        assertEquals(0, XmlToJson.convertXml2Json("<LIST><ALLFile></LIST>").length());
        assertEquals(0, XmlToJson.convertXml2Json("no xml").length());
    }

    /**
     * Reads each bean's NAME through reflection, because the lists are read here as List<Object>.
     */
    private static List<String> names(List<Object> beans) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object bean : beans) {
            names.add((String) bean.getClass().getMethod("getNAME").invoke(bean));
        }
        return names;
    }

    @Test
    public void listsKeepVideosOutsideRoLockedOnesAndPhotos() throws Exception {
        // All files share one modified time, so only the folder and the extension decide which
        // list each lands in.
        addFile(movie(), "V.MOV", 100, 1700000000000L);
        addFile(movie(), "W.MP4", 100, 1700000000000L);
        addFile(new File(card, "CARDV/MOVIE/RO"), "L.MOV", 100, 1700000000000L);
        addFile(new File(card, "CARDV/PHOTO"), "P.JPG", 100, 1700000000000L);
        addFile(new File(card, "CARDV/PHOTO"), "Q.jpg", 100, 1700000000000L);
        final FilesManager fm = openFilesManager();
        waitFor(() -> VLCApplication.dvrVideoList.size() > 0);
        // The video list takes both .MOV and .MP4 from MOVIE but leaves out the RO file.
        assertEquals(Arrays.asList("W.MP4", "V.MOV"), names(VLCApplication.dvrVideoList));
        fm.findViewById(R.id.dvr_photo).performClick();
        waitFor(() -> VLCApplication.dvrPhotoList.size() > 0);
        // Photos match the extension in either letter case.
        assertEquals(Arrays.asList("Q.jpg", "P.JPG"), names(VLCApplication.dvrPhotoList));
        tap((ListView) fm.findViewById(R.id.video_list), 0);
        follow(fm, LockVideoList.class);
        waitFor(() -> VLCApplication.lockVideoList.size() > 0);
        // The locked list holds only the RO file.
        assertEquals(Arrays.asList("L.MOV"), names(VLCApplication.lockVideoList));
    }

    @Test
    public void oneFileReplyIsListedToo() throws Exception {
        // A card with one video yields the single-object reply shape.
        addFile(movie(), "ONLY.MOV", 3 * MB, 1700000000000L);
        final FilesManager fm = openFilesManager();
        final ListView list = fm.findViewById(R.id.video_list);
        waitFor(() -> list.getChildCount() == 2);
        // noOneFile stays false when that one file is listed.
        assertFalse(VLCApplication.noOneFile);
        assertEquals("ONLY.MOV", text(row(list, 1), R.id.video_name));
        // 3 * MB is 3145728 bytes, shown as 3.0MB.
        assertEquals("3.0MB", text(row(list, 1), R.id.video_size));
    }

    @Test
    public void failedFetchSaysSoAndThePhotosAreFetchedOnTheNextVisit() throws Exception {
        addFile(new File(card, "CARDV/PHOTO"), "P1.JPG", 1000, 1700000000000L);
        // With the dash cam stopped, every fetch fails until it is started again.
        cam.stop();
        FilesManager fm = openFilesManager();
        waitFor(() -> fm.getString(R.string.getDataFail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(VLCApplication.dvrVideoList.isEmpty());

        // the photo list's fetch fails, then the edit screen's; once the dash cam answers, the
        // edit screen opened again fetches the photos
        final int shown = ShadowToast.shownToastCount();
        fm.findViewById(R.id.dvr_photo).performClick();
        // Each failed fetch adds one toast, counted from shown so earlier toasts don't matter.
        waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
        click(fm, "Edit");
        follow(fm, DvrFilesEdit.class);
        waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
        // Starts the dash cam again on the port from the standin.port system property, serving the
        // same card.
        cam = StandIn.start(Integer.getInteger("standin.port"), card);
        click(fm, "Edit");
        final ListView list = follow(fm, DvrFilesEdit.class).findViewById(R.id.dvr_edit_photo_list);
        waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void savedLanguageIsAppliedAgain() throws Exception {
        // The saved value german maps to Locale.GERMAN when the screen opens.
        PreferenceUtil.commitString("language", "german");
        FilesManager fm = openFilesManager();
        assertEquals(Locale.GERMAN, fm.getResources().getConfiguration().locale);
        PreferenceUtil.commitString("language", "chinese");
        // Switching to the load_files tab applies the newly saved language, so the locale changes
        // without reopening the activity.
        fm.findViewById(R.id.load_files).performClick();
        waitFor(() -> Locale.SIMPLIFIED_CHINESE.equals(fm.getResources().getConfiguration().locale));
    }
}
