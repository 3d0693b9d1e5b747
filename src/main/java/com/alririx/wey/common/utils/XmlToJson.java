package com.alririx.wey.common.utils;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns the dash cam's XML replies into JSON: an element with child elements becomes an object, one
 * without becomes its text, and repeated siblings become an array.
 */
public class XmlToJson {

    /**
     * The root element is the only key; bad XML gives an empty object.
     */
    public static JSONObject convertXml2Json(String xml) {
        JSONObject json = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                json.put(parser.getName(), readElement(parser));
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
            return new JSONObject();
        }
        return json;
    }

    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject children = new JSONObject();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object value = readElement(parser);
                Object before = children.opt(name);
                if (before == null) {
                    children.put(name, value);
                } else if (before instanceof JSONArray) {
                    ((JSONArray) before).put(value);
                } else {
                    children.put(name, new JSONArray().put(before).put(value));
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return children.length() > 0 ? children : text.toString().trim();
    }
}
