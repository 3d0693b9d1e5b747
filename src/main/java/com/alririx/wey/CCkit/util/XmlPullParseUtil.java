package com.alririx.wey.CCkit.util;

import android.util.Xml;

import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.model.ParseResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.DecimalFormat;

/**
 * Reads the dash cam's XML replies: a command's Function (its Status) and the file list
 * (LIST/ALLFile/File with NAME, FPATH, SIZE, TIMECODE, TIME and ATTR).
 */
public class XmlPullParseUtil {

    /**
     * The Status of a command reply; status stays null for a reply without one or one that is not
     * XML.
     */
    public static ParseResult parse(String xml) {
        ParseResult result = new ParseResult();
        if (xml == null) {
            return result;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "Status".equals(parser.getName())) {
                    result.status = parser.nextText().trim();
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            CCLog.e("parse: " + e.getMessage());
        }
        return result;
    }

    public static ParseResult parseFiles(String xml) {
        return xml == null ? new ParseResult() : parseFiles(new StringReader(xml));
    }

    public static ParseResult parseFiles(File xmlFile) {
        try (Reader reader = new InputStreamReader(new FileInputStream(xmlFile), "UTF-8")) {
            return parseFiles(reader);
        } catch (IOException e) {
            CCLog.e("parseFiles: " + e.getMessage());
            return new ParseResult();
        }
    }

    /**
     * Files under MOVIE (its RO folder included) become video rows (flag 0), files under PHOTO
     * photo rows (flag 1); others are left out. TIME "yyyy/MM/dd HH:mm:ss" gives date and time.
     * A reply that breaks off keeps the files read before the break.
     */
    private static ParseResult parseFiles(Reader reader) {
        ParseResult result = new ParseResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            MediaFile media = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                String tag = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    if ("File".equals(tag)) {
                        media = new MediaFile();
                        media.attr = "0";
                    } else if ("Status".equals(tag)) {
                        result.status = parser.nextText().trim();
                    } else if (media != null) {
                        readField(media, tag, parser.nextText().trim());
                    }
                } else if (type == XmlPullParser.END_TAG && "File".equals(tag) && media != null) {
                    String folder = media.fPath == null ? "" : media.fPath.toUpperCase();
                    if (folder.contains("\\MOVIE\\")) {
                        media.flag = 0;
                        result.getVideoList().add(media);
                    } else if (folder.contains("\\PHOTO\\")) {
                        media.flag = 1;
                        result.getPhotoList().add(media);
                    }
                    media = null;
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            CCLog.e("parseFiles: " + e.getMessage());
        }
        return result;
    }

    private static void readField(MediaFile media, String tag, String text) {
        if ("NAME".equals(tag)) {
            media.name = text;
            media.fullName = text;
        } else if ("FPATH".equals(tag)) {
            media.fPath = text;
        } else if ("SIZE".equals(tag)) {
            media.size = Float.parseFloat(text);
            media.sizeFormat = formatSize(media.size);
        } else if ("TIMECODE".equals(tag)) {
            media.timeCode = (int) Long.parseLong(text);
        } else if ("TIME".equals(tag)) {
            int space = text.indexOf(' ');
            media.date = space < 0 ? text : text.substring(0, space);
            media.time = space < 0 ? "" : text.substring(space + 1).trim();
        } else if ("ATTR".equals(tag)) {
            media.attr = text;
        }
    }

    /**
     * Bytes as "0.00KB", "0.00MB" or "0.00GB", the largest unit that keeps the number at 1 or more
     * (KB below 1 MB).
     */
    public static String formatSize(float bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes >= 1024f * 1024 * 1024) {
            return format.format(bytes / 1024 / 1024 / 1024) + "GB";
        } else if (bytes >= 1024f * 1024) {
            return format.format(bytes / 1024 / 1024) + "MB";
        }
        return format.format(bytes / 1024) + "KB";
    }
}
