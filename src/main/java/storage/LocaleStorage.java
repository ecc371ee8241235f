/*
 * Reads the stored per-app locale list from a private XML record file and removes that file when
 * it yields nothing. readLocales opens the file, pulls events up to the first locales element,
 * takes its application_locales attribute, and closes the stream in every case before deciding on
 * deletion.
 */
package storage;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xmlpull.v1.XmlPullParser;

public final class LocaleStorage {
    public static final String FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    /**
     * The language tags stored in the application_locales attribute of the file's locales tag, or
     * "" when there are none; a file without tags is deleted.
     */
    public static String readLocales(Context context) {
        // Starts as the empty result, so every early exit and every failed parse returns "".
        String tags = "";
        FileInputStream input;
        try {
            input = context.openFileInput(FILE);
        } catch (FileNotFoundException e) {
            // A missing file returns "" at once; there is nothing to delete.
            return tags;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "application_locales");
                    if (value != null) {
                        tags = value;
                    }
                    // Stops at the first locales element even when it lacks the attribute, so
                    // later elements are never read.
                    break;
                }
            }
        } catch (Exception e) {
            // An unreadable file counts as no stored locales.
        } finally {
            try {
                input.close();
            } catch (Exception e) {
            }
        }
        // A parse failure also leaves tags empty, so a malformed or unreadable file is deleted
        // too, not only one whose attribute is missing or empty.
        if (tags.isEmpty()) {
            context.deleteFile(FILE);
        }
        return tags;
    }
}
