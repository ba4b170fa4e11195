/*
 * Sorts file paths into bit-flag categories and converts flags to and from localized labels. Flags
 * 1, 2, 4, 8, 16, 32, 64 and 128 map to the strings txt_img, txt_video, txt_audeo, txt_apk,
 * txt_file, txt_private, txt_other and txt_foler. An instance keeps fileType, a mask of accepted
 * categories. detectType returns -1 for any category outside that mask, and getFilterLabels turns
 * the same mask into labels.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.android.carl.carllib.R;
import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

/**
 * 文件分类辅助类
 */
public class FileTypeClassifier {
    public static int UNKNOWN = -1;
    public static int DEFAULT_TYPES = -1;
    /**
     * Any value without its own case, such as the combined flag 3, falls to the default and gets
     * the txt_other label.
     */
    public static String getTypeName(Context context, int type) {
        int strId = -1;
        switch (type) {
            case 1:
                strId = R.string.txt_img;
                break;
            case 2:
                strId = R.string.txt_video;
                break;
            case 4:
                strId = R.string.txt_audeo;
                break;
            case 8:
                strId = R.string.txt_apk;
                break;
            case 16:
                strId = R.string.txt_file;
                break;
            case 32:
                strId = R.string.txt_private;
                break;
            case 128:
                strId = R.string.txt_foler;
                break;
            case 64:
                strId = R.string.txt_other;
                break;
            default:
                strId = R.string.txt_other;
                break;
        }
        if (strId != -1) {
            return context.getString(strId);
        }

        return null;
    }

    /**
     * Labels are compared with strings from the given Context, so they must come from the same
     * locale. null gives 0, and an unmatched label gives defaultType.
     */
    public int typeFromLabel(Context context, String key) {
        if (key == null) return 0;

        if (key.equals(context.getString(R.string.txt_img))) return 1;

        if (key.equals(context.getString(R.string.txt_video))) return 2;

        if (key.equals(context.getString(R.string.txt_audeo))) return 4;

        if (key.equals(context.getString(R.string.txt_apk))) return 8;

        if (key.equals(context.getString(R.string.txt_file)))
            return 16;

        if (key.equals(context.getString(R.string.txt_other))) return 64;

        if (key.equals(context.getString(R.string.txt_private)))
            return 32;

        if (key.equals(context.getString(R.string.txt_foler)))
            return 128;

        return defaultType;
    }

    /**
     * A bit set in both the xor and f2 is one that f2 has and f1 lacks. The result is true only
     * when all of f2's low eight bits are in f1. Example: f1 5 with f2 4 gives true; f2 6 carries
     * flag 2, which f1 lacks, so it gives false.
     */
    public static boolean isCompatible(int f1, int f2) {
        int xor = f1 ^ f2;
        boolean res = true;
        for (int bit=0; bit<8; bit ++) {
            if (((xor >> bit) & 1) == 1 && ((f2 >> bit) & 1) == 1) {
                res = false;
                break;
            }
        }

        return res;
    }
    //实例属性,当前允许打开的文件类型
    int fileType;

    /**
     * typeFromLabel returns this for unknown labels, and isDefault compares against it.
     */
    public int defaultType;
    String[] imageExtensions = new String[]{".jpg", ".jpeg", ".png", ".bmp", ".jfif", ".gif"};
    String[] videoExtensions = new String[]{".avi", ".mpg", ".mpeg", ".rm", ".rmvb", ".3gp", ".mp4",
        ".wmv", ".mov"};
    String[] audioExtensions = new String[]{".mp3", ".wma", ".wav",".ogg", ".ape", "flac"};
    String[] apkExtensions = new String[]{".apk"};
    String[] documentExtensions = new String[]{".txt", "doc", ".docx", ".ppt", ".pptx", ".xls", "xlsx",
            "html", "pdf"};
    String[] carlExtensions = new String[]{".carl", ".carlv"};

    /**
     * The path is lower-cased first, so lowercase entries match any letter case.
     */
    private boolean endsWithAny(String[] strs, String value) {
        if (value == null || strs == null || strs.length==0) return false;
        value = value.toLowerCase();
        for(String type:strs) {
            if (value.endsWith(type)) return true;
        }

        return false;
    }

    /**
     * fileType stays 0 here, so hasType is false for every flag and detectType returns -1 until
     * setFileType or addType is called.
     */
    public FileTypeClassifier() {
        defaultType = -1;
    }

    public FileTypeClassifier(int type) {
        defaultType = type;
        setFileType(type);
    }

    /**
     * The suffix checks run before the MIME lookup and are case-sensitive, while the extension
     * given to MimeTypeMap is lower-cased. Example: with flag 16 allowed, "a.PDF" gives extension
     * "pdf", whose MIME type is not image, audio, video or text, and then matches the document
     * list, so 16 is returned.
     */
    public int detectType(String path) {
        if (path == null) {
            return -1;
        }

        int type = -1;

        MimeTypeMap instance = MimeTypeMap.getSingleton();
        int pos = path.lastIndexOf(".");
        if (pos == -1) {
            if (hasType(64)) {
                type = 64;
            }
        } else if (path.endsWith(".carl")) {
            if (hasType(32)) {
                type = 32;
            }
        } else if (path.endsWith(".carlv")) {
            if (hasType(32)) {
                type = 3;
            }
        } else if (path.endsWith(".apk")) {
            if (hasType(8)) {
                type = 8;
            }
        } else {
            String ext = path.substring(pos + 1).toLowerCase();
            String mime = instance.getMimeTypeFromExtension(ext);
            if (mime == null) {
                // Without a MIME type, only the .ape suffix is still recognised, as 4; anything
                // else becomes 64.
                if (path.endsWith(".ape") && hasType(4)) {
                    type = 4;
                } else if (hasType(64)) {
                    type = 64;
                }
            } else {
                if (mime.startsWith("image/")) {
                    if (hasType(1)) {
                        type = 1;
                    }
                } else if (mime.startsWith("audio/")) {
                    if (hasType(4)) {
                        type = 4;
                    }
                } else if (mime.startsWith("video")) {
                    if (hasType(2)) {
                        type = 2;
                    }
                } else if (mime.startsWith("text")){
                    if (hasType(16)) {
                        type = 16;
                    }
                } else {
                    // For other MIME types, the document extension list decides between 16 and 64.
                    String [] types = getExtensions(16);
                    if (endsWithAny(types, path)) {
                        if (hasType(16)) {
                            type = 16;
                        }
                    } else {
                        if (hasType(64)) {
                            type = 64;
                        }
                    }

                }

            }
        }

        return type;
    }

    public void setFileType(int type) {
        this.fileType = type;
    }

    public boolean isUnrestricted() {
        int file = fileType;
        // True when no flag other than 1 and 32 (mask 0x21) is set. Example: 33 gives true and 34
        // gives false; 0 also gives true.
        return (file & ~0x21) == 0;
    }

    public boolean isDefault(boolean single) {
        return fileType == defaultType;
    }

    //获得筛选器中包含的类型
    public String[] getFilterLabels(Context context) {
        // Scans the low eight bits and turns each set bit into its flag, so bit 3 becomes 1 << 3 =
        // 8, and then into that flag's label.
        int type = fileType;
        LinkedChain<String> list = new LinkedChain<>();
        for (int i=0; i<8; i ++) {
            if (((type >> i) & 0x1) == 1) {
                final String name = getTypeName(context, 1 << i);
                if (name == null) continue;
                list.addChecked(name, new KeyComparator<String>() {
                    @Override
                    public int compare(Object key, String item) {
                        return name.equals(item) ? 5 : 2;
                    }
                });
            }
        }

        if (list.size > 1) {
            //以供用户显示所有类型
            list.push(context.getString(R.string.txt_all));
        }

        String []result = new String[list.size];
        list.toArray(result);

        return result;
    }

    public int getFileType() {
        return this.fileType;
    }

    /**
     * Flags 64 and 128 have no list and give null, which endsWithAny treats as no match.
     */
    public String[] getExtensions(int category) {
        String []extensions = null;
        switch (category) {
            case 4:
                extensions = audioExtensions;
                break;
            case 1:
                extensions = imageExtensions;
                break;
            case 2:
                extensions = videoExtensions;
                break;
            case 8:
                extensions = apkExtensions;
                break;
            case 16:
                extensions = documentExtensions;
                break;
            case 32:
                extensions = carlExtensions;
                break;
            default:
                break;
        }

        return extensions;
    }

    /**
     * With a mask of -1, every positive flag matches.
     */
    public boolean hasType(int type) {
        return (fileType & type) > 0;
    }

    public void addType(int type) {
        fileType |= type;
    }

    public void setDefaultType(int type) {
        this.defaultType = type;
    }
}
