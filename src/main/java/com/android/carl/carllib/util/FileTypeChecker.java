/*
 * Sorts a path into one of ten integer categories, and separately maps a path's suffix to a MIME
 * type string. The constructor classifies the path once and stores the result in type, which
 * getType returns. Directories are found by asking the file system. Every other path is matched
 * only by a case-insensitive test of its ending against fixed suffix lists, tried in a set order,
 * and the first match wins. getMimeType is static and does not use that state.
 */
package com.android.carl.carllib.util;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Classifies a file path into one of the TYPE_ categories by its extension.
 */
public class FileTypeChecker {
    /**
     * Category codes returned by getType; the ten values 0 to 9 are distinct, so callers can
     * switch on them.
     */
    final static public int TYPE_TEXT = 0;
    final static public int TYPE_IMAGE = 1;
    final static public int TYPE_PDF = 2;
    final static public int TYPE_OFFICE = 3;
    final static public int TYPE_FOLDER = 4;
    final static public int TYPE_AUDIO = 5;
    final static public int TYPE_VIDEO = 6;
    final static public int TYPE_HTML = 7;
    final static public int TYPE_ARCHIVE = 8;
    final static public int TYPE_OTHER = 9;
    /**
     * Category chosen by detectType during construction; it is not recomputed if the file on disk
     * later changes.
     */
    int type;

    public FileTypeChecker(String filePath) {
        detectType(filePath);
    }

    /**
     * Takes the text after the last dot as the extension and asks Android's MimeTypeMap for it in
     * lower case, so "Photo.JPG" looks up "jpg". The map's answer is returned as is, and that is
     * null for an extension the map does not know. A path with no dot at all gets
     * "application/octet-stream". The dot is searched over the whole string, so a dot in a folder
     * name counts when the file name has none.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = "application/octet-stream";
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        int lastDotIndex = url.lastIndexOf(".");
        if (lastDotIndex != -1) {
            extension = url.substring(lastDotIndex + 1);
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
            return type;
        } else {
            return extension;
        }

    }

    /**
     * A null path becomes TYPE_OTHER before any other test. The directory test comes next, so a
     * folder named "notes.txt" is still TYPE_FOLDER, while a path that does not exist is not a
     * directory and falls through to the suffix tests. For example "docs/Report.PDF" fails the
     * image, text and office tests and then matches isPdfFile.
     */
    private void detectType(String filePath) {
        if (filePath == null)
            type = TYPE_OTHER;
        else if (new File(filePath).isDirectory())
            type = TYPE_FOLDER;
        else if (isImageFile(filePath))
            type = TYPE_IMAGE;
        else if (isTextFile(filePath))
            type = TYPE_TEXT;
        else if (isOfficeFile(filePath)) {
            type = TYPE_OFFICE;
        } else if (isPdfFile(filePath))
            type = TYPE_PDF;
        else if (isAudioFile(filePath))
            type = TYPE_AUDIO;
        else if (isVideoFile(filePath))
            type = TYPE_VIDEO;
        else if (isArchiveFile(filePath))
            type = TYPE_ARCHIVE;
        else if (isWebFile(filePath))
            type = TYPE_HTML;
        else
            type = TYPE_OTHER;
    }

    private boolean isTextFile(String filePath) {
        // Lower-casing first makes every suffix test case-insensitive. Each is* helper does this
        // on its own local copy of the parameter.
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".txt") || filePath.endsWith(".chm") || filePath.endsWith(".java") || filePath.endsWith(".c") ||
                filePath.endsWith(".cpp") || filePath.endsWith(".h") || filePath.endsWith("hpp"))
            return true;
        else
            return false;
    }

    private boolean isImageFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".gif") || filePath.endsWith(".png")
                || filePath.endsWith(".bmp"))
            return true;
        else
            return false;
    }

    private boolean isPdfFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".pdf"))
            return true;
        else
            return false;
    }

    private boolean isOfficeFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".doc") || filePath.endsWith(".ppt") || filePath.endsWith(".xls") ||
                filePath.endsWith(".docx") || filePath.endsWith(".pptx") || filePath.endsWith(".xlsx"))
            return true;
        else
            return false;
    }

    private boolean isAudioFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".mp3") || filePath.endsWith("flac") || filePath.endsWith(".ape") || filePath.endsWith(".aac")
                || filePath.endsWith(".midi") || filePath.endsWith(".wave") || filePath.endsWith(".wav"))
            return true;
        else
            return false;
    }

    private boolean isVideoFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".rm") || filePath.endsWith(".rmvb") || filePath.endsWith(".avi") || filePath.endsWith(".3gp")
                || filePath.endsWith(".mpeg") || filePath.endsWith(".mov"))
            return true;
        else
            return false;
    }

    private boolean isArchiveFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".rar") || filePath.endsWith(".zip"))
            return true;
        else
            return false;
    }

    private boolean isWebFile(String filePath) {
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".html") || filePath.endsWith(".htm"))
            return true;
        else
            return false;
    }

    /**
     * Returns one of the TYPE_ constants, from TYPE_TEXT (0) to TYPE_OTHER (9).
     */
    public int getType() {
        return this.type;
    }
}
