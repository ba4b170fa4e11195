/*
 * Packs a list of files into one zip archive, copying each file in 4 KB chunks. Each entry is
 * named by the last /-separated segment of its path, so folder structure is dropped. Any exception
 * is printed, and the partly written zip is deleted.
 */
package com.android.carl.carllib.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 将多个文件压缩成 zip 文件
     * @param files
     * @param zipFile
     */
    public static void zipFiles(ArrayList<String> files, String zipFile) {
        try {
            File file = new File(zipFile);
            FileOutputStream fos = new FileOutputStream(file);
            ZipOutputStream zipos = new ZipOutputStream(fos);

            byte[] bufs = new byte[4096];

            for(String singleFile : files) {
                String[] fileName = singleFile.split("/");
                // Two inputs with the same file name in different folders produce a duplicate
                // entry name. ZipOutputStream rejects it with a ZipException, which ends in the
                // catch.
                ZipEntry zipEntry = new ZipEntry(fileName[fileName.length - 1]);
                zipos.putNextEntry(zipEntry);

                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(singleFile));
                int read = 0;
                while((read = bis.read(bufs)) != -1) {
                    zipos.write(bufs, 0, read);
                }
                bis.close();
            }
            zipos.flush();
            zipos.close();
            System.out.println("压缩成功！");
        }catch(Exception e) {
            e.printStackTrace();
            new File(zipFile).delete();
        }
    }
}
