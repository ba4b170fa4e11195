/*
 * Fills a SortedMediaList from the file system and copies files, reporting to an optional
 * ProgressListener. scan walks a tree recursively and adds a FolderItem for each non-hidden
 * directory that directly holds a recognised file. scanPath lists one folder and passes each entry
 * to addFile, which turns the classifier's type code into an item and a type loader. copyFiles and
 * copyToUniquePath go through copyFile, which returns 1 for a missing source, 2 for a finished
 * copy and 3 for a failure.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.carl.Media.thumbnail.AppIconItem;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.thumbnail.PhotoItem;
import com.android.carl.Media.thumbnail.VideoItem;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.UniquePathHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;

public class FileHelper extends FileUtil
{
    String TAG = "FILEHELPER:";
    /**
     * Fired by copyFile and by the copy and export loops: onFileStart before a file's streams
     * open, onByteProgress after each written chunk, then onProgress and onFileDone with that
     * file's result code.
     */
    public interface ProgressListener
    {
        void onProgress(int currIndex, int totalCount);
        void onByteProgress(long currBytes, long totalBytes);
        void onFileStart(String name);
        void onFileDone(String name, int copyResult);
    }
    
    /**
     * Read only at the entry of scanDirectory, so setting it stops the recursive walk at the next
     * directory. scan clears it, and scanPath never reads it.
     */
    public boolean cancelled;
    public ProgressListener listener;
    /**
     * Assigned only by the no-argument constructor; the Context constructor leaves it null.
     */
    Comparator<MediaItem> nameComparator;
    
    public FileHelper()
    {
        super();
        // orders by file name first, then by full path; null items go last
        nameComparator = new Comparator<MediaItem>()
        {
            @Override
            public int compare(MediaItem item1, MediaItem item2)
            {
                if (item1 == item2)
                    return 0;
                if (item1 == null || item1.path == null)
                    return 1;
                if (item2 == null || item2.path == null)
                    return -1;
                // A path with no '/' is compared whole. Example: "/a/x.jpg" and "/b/x.jpg" share
                // the name "x.jpg", so the full-path compare decides and "/a/x.jpg" sorts first.
                int result = item1.path.substring(item1.path.lastIndexOf("/") + 1)
                        .compareTo(item2.path.substring(item2.path.lastIndexOf("/") + 1));
                if (result == 0)
                {
                    result = item1.path.compareTo(item2.path);
                }
                return result;
            }
        };
    }

    public FileHelper(Context context)
    {
        super(context);
    }
    
    /**
     * Depth-first: loadIndex advances once for each entry of every visited directory, files and
     * folders alike. A folder's own FolderItem is added only after its subdirectories are scanned,
     * and dot-named folders are skipped with everything below them.
     */
    private void scanDirectory(final Context context, File dir, SortedMediaList items, CyclicIndex loadIndex, final FileTypeClassifier classifier)
    {
        if (cancelled) return;
        if (dir.getName().startsWith(".")) return;
        String[] files = dir.list();
        // list() gives null for an unreadable folder or a non-directory; that case and an empty
        // folder add nothing.
        if (files == null || files.length == 0) return;
        boolean hasFile = false;

        StringBuilder tmp = new StringBuilder();
        tmp.append(dir.getAbsolutePath()).append("/");
        int prefixLen = tmp.length();
        File file;
        for (String name : files)
        {
            if (loadIndex != null)
            {
                loadIndex.next();
            }
            
            tmp.setLength(prefixLen);
            file = new File(tmp.append(name).toString());
            if (file.isDirectory()) {
                scanDirectory(context, file, items, loadIndex, classifier);
            } else {
                // After the first recognised file the classifier is not called again here, but the
                // loop continues so subfolders are still visited.
                if (!hasFile && classifier.detectType(name) != -1) {
                    hasFile = true;
                }
            }
        }

        if (hasFile)
        {
            FolderItem item = new FolderItem(context, dir.getAbsolutePath());
            item.cursor = 1; 

            // ignore loader for folder item;
            items.addItem(item);
        }
    }
    
    /**
     * Works bottom-up: subfolders first, then this folder is deleted if its listing held no
     * regular files. Subfolders are not counted, so a folder holding only subfolders is also
     * tried, and File.delete() refuses it if one survived. Example: with a/b/c.txt, b keeps its
     * file, so a's delete fails quietly.
     */
    public void deleteEmptyDirs(File dir)
    {
        if (dir == null) return;
        if (!dir.isDirectory()) return;
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files)
        {
            if (file.isDirectory())
            {
                deleteEmptyDirs(file);
            } else {
                count++;
            }
        }
        if (count == 0) 
        {
            dir.delete();
        }
    }
    
    /**
     * Copies each source into toPath under its own name, or moves it when move is set; fromPath
     * must be non-null. A missing source is skipped with no callback. An existing target is
     * skipped unless rename is set, in which case UniquePathHelper picks a free path.
     */
    public void copyFiles(String toPath, String[] fromPath, boolean move, boolean rename)
    {
        if (toPath == null || fromPath.length == 0)
            return;
        File toFile = new File(toPath);
        toFile.mkdirs();
        
        int prefixLen = toPath.length();
        
        StringBuilder tmp = new StringBuilder();
        tmp.append(toPath);
        
        File src;
        int totalCount = fromPath.length;
        int copyResult = 0;
        int index = 0;
        for (String path : fromPath)
        {
            // Counted before the skip checks, so currIndex is the position in fromPath: with three
            // sources and the second missing, onProgress reports 1/3 and then 3/3.
            index++;
            tmp.setLength(prefixLen);
            
            src = new File(path);
            if (!src.exists())
                continue;
            
            tmp.append("/").append(src.getName());
            
            toFile = new File(tmp.toString());
            if (toFile.exists() && !rename)
            {
                continue;
            }
            
            if (toFile.exists()) {
                UniquePathHelper uniqueHelper = new UniquePathHelper();
                String newPath = uniqueHelper.getUniquePath(toFile.getAbsolutePath());
                toFile = new File(newPath);
            }
            copyResult = copyFile(src, toFile, move);
            
            if (listener != null)
            {
                listener.onProgress(index, totalCount);
                listener.onFileDone(path, copyResult);
            }
        }
    }
    
    /**
     * Uses a fresh DEFAULT_TYPES classifier rather than one from the caller. Type 1 gives a
     * PhotoItem when createPhoto is set, else an ImageItem; 32 gives an ImageItem with badgeCount
     * 1; 2 and 8 get their own classes; 4, 16 and 64 get a plain MediaItem. Any other code,
     * including -1 and 3, returns null.
     */
    public MediaItem createItem(Context context, String path, boolean createPhoto)
    {
        FileTypeClassifier classifier = new FileTypeClassifier(FileTypeClassifier.DEFAULT_TYPES);
        int fileType = classifier.detectType(path);
        MediaItem item = null;
        switch (fileType){
        case 1:
            if (!createPhoto) {
                item = new ImageItem(context, path);
            } else {
                item = new PhotoItem(context, path);
            }
            break;
        case 2:
            item = new VideoItem(context, path);
            break;
        case 4:
            item = new MediaItem(context, path);
            break;
        case 8:
            item = new AppIconItem(context, path);
            break;
        case 16:
            item = new MediaItem(context, path);
            break;
        case 32:
            item = new ImageItem(context, path);
            item.badgeCount = 1;
            break;
        case 64:
            item = new MediaItem(context, path);
            break;
        default:
            break;
        }
        
        return item;
    }
    
    /**
     * Lists one level only. listFiles runs just for the filter's side effects: addFile returns
     * false for every entry, so items is filled inside accept and the returned array is discarded.
     * createPhoto reaches addFile as canAddFolder, so when it is true, subdirectories become
     * FolderItems.
     */
    private void scanDirectoryFiltered(final Context context, File dir, final SortedMediaList items, 
            final CyclicIndex loadIndex, final FileTypeClassifier classifier, final boolean createPhoto)
    {
        dir.listFiles(new FileFilter()
            {

                @Override
                public boolean accept(File file)
                {
                    if (loadIndex != null)
                    {
                        loadIndex.next();
                    }
                    
                    return addFile(context, file, items, classifier, createPhoto);
                }
            
            });
    }
    
    /**
     * Reports 0/count first. After each item's storeTo it reports index/count and the code storeTo
     * returned. items must be non-null, and the loop does not check cancelled.
     */
    public void exportItems(String folder, MediaItem[] items, FileTypeClassifier classifier, boolean deleteSrc, boolean toPhoto)
    {
        if (folder == null || items.length == 0)
            return;
        File toFile = new File(folder);
        if (!toFile.exists())
        {
            toFile.mkdirs();
        }
        
        int index = 0;
        int count = items.length;
        if (listener != null)
        {
            listener.onProgress(index, count);
        }
        
        int copyResult = 0;
        for (MediaItem item : items)
        {
            copyResult = item.storeTo(folder, this, classifier, deleteSrc);
            if (listener != null)
            {
                listener.onProgress(++index, count);
                listener.onFileDone(item.getFileName(), copyResult);
            }
        }
    }
    
    /**
     * Copies in 10240-byte chunks. result stays 3 unless the read loop reaches end of file, so an
     * open failure or an IOException while copying returns 3. Bytes are reported against the
     * source length taken before copying: a 25000-byte file reports 10240, 20480, then 25000.
     */
    private int copyFile(File fromFile, File toFile, boolean remove)
    {
        if (!fromFile.exists())
            return 1; // source missing
        
        if (listener != null)
        {
            listener.onFileStart(toFile.getName());
        }
        
        FileInputStream in = null;
        FileOutputStream out = null;
        int result = 3;
        
        try
        {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buf = new byte[10240];
            int len;
            long totalBytes = fromFile.length();
            long sumBytes = 0;
            try
            {
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                    if (listener != null)
                    {
                        sumBytes += len;
                        listener.onByteProgress(sumBytes, totalBytes);
                    }
                }
                
                result = 2;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try
                {
                    out.close();
                    // The source is deleted only for a move whose copy reached 2 and whose output
                    // closed without error; a close that throws skips the delete.
                    if (remove && result == 2)
                    {
                        fromFile.delete();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * A null path starts from external storage. Because cancelled is cleared here, a cancel set
     * before this call does not stop this scan.
     */
    public void scan(Context context, String path, SortedMediaList items, int scanType, CyclicIndex loadIndex, FileTypeClassifier classifier)
    {
        cancelled = false;
        File root;
        if (path == null)
            root = Environment.getExternalStorageDirectory();
        else
            root = new File(path);
        
        scanDirectory(context, root, items, loadIndex, classifier);
    }
    
    /**
     * Returns the path argument unchanged, so null stays null even though external storage was the
     * folder listed.
     */
    public String scanPath(Context context, String path, SortedMediaList items, CyclicIndex loadIndex, FileTypeClassifier classifier, boolean withPhoto)
    {
        File root;
        if (path == null)
            root = Environment.getExternalStorageDirectory();
        else
            root = new File(path);
        
        scanDirectoryFiltered(context, root, items, loadIndex, classifier, withPhoto);
        
        return path;
    }
    
    /**
     * Hidden names are ignored. A directory becomes a FolderItem with loader 128 only when
     * canAddFolder is set; otherwise it is classified by name like a file. Codes 3 and 32 add a
     * VideoItem or an ImageItem with badgeCount 1, using loader 2 or 1. Codes 4, 16 and 64 add a
     * MediaItem styled with that code, and unknown codes add nothing. Every path returns false, so
     * a calling FileFilter collects no entries.
     */
    public boolean addFile(final Context context, File file, final SortedMediaList items, final FileTypeClassifier classifier, final boolean canAddFolder)
    {
        String fileName = file.getName();
        if (fileName.startsWith("."))
            return false;
        if (canAddFolder && file.isDirectory()) {
            MediaItem item = new FolderItem(context,file.getAbsolutePath());
            items.addTypeLoader(context, 128);
            items.addItem(item);
            return false;
        }
            
        switch (classifier.detectType(fileName))
        {
            case 1:
                items.addItem(new ImageItem(context, file.getAbsolutePath()));
                items.addTypeLoader(context, 1);
                break;
            case 2:
                items.addItem(new VideoItem(context, file.getAbsolutePath()));
                items.addTypeLoader(context, 2);
                break;
            case 3:
            {
                MediaItem item;
                item = new VideoItem(context, file.getAbsolutePath());
                item.badgeCount = 1;
                items.addItem(item);
                items.addTypeLoader(context, 2);
                break;
            }
            case 4:
            {
                MediaItem item = new MediaItem(context, file.getAbsolutePath());
                item.setStyle(4);
                items.addItem(item);
                items.addTypeLoader(context, 4);
                break;
            }
            case 8:
            {
                MediaItem item = new AppIconItem(context, file.getAbsolutePath());
                items.addItem(item);
                items.addTypeLoader(context, 8);
                break;
            }
            case 16:
            {
                MediaItem item = new MediaItem(context, file.getAbsolutePath());
                item.setStyle(16);
                items.addItem(item);
                items.addTypeLoader(context, 16);
                break;
            }
            case 32:
            {
                MediaItem item;
                item = new ImageItem(context, file.getAbsolutePath());
                item.badgeCount = 1;
                items.addItem(item);
                items.addTypeLoader(context, 1);
                break;
            }
            case 64:
            {
                MediaItem item = new MediaItem(context, file.getAbsolutePath());
                item.setStyle(64);
                items.addItem(item);
                items.addTypeLoader(context, 64);
                break;
            }
            default:
        }
        
        return false;
    }
    
    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Returns the text after the last '.' in the whole path, or "" for null or no dot. Example:
     * "/sdcard/photo.JPG" gives "JPG", and "/sdcard/a.b/photo" gives "b/photo".
     */
    public static String getMimeType(String fullLocalPath)
    {
        int dotIndex = 0;
        String fileExtensionName = "";
        String fileName = "";
        if (fullLocalPath != null)
        {
            dotIndex = fullLocalPath.lastIndexOf(".");
            if (dotIndex == -1)
            {
                fileName = fullLocalPath;
                fileExtensionName = "";
            }
            else
            {
                fileName = fullLocalPath;
                fileExtensionName = fileName.substring(dotIndex + 1);
            }
        }
        
        if (!fileExtensionName.equals(""))
        {
            return fileExtensionName;
        }
        else
            return "";

    }
    
    /**
     * "clip.tar.gz" becomes "clip.tar"; null and dotless names come back unchanged.
     */
    public static String removeExtension(String name)
    {
        if (name == null)
            return name;
        int dot = name.lastIndexOf(".");
        if (dot == -1)
            return name;
        return name.substring(0, dot);
    }
    
    /**
     * Lower-cases that suffix before the MimeTypeMap lookup, which returns null for an extension
     * it has no entry for.
     */
    public static String getMimeType2(String fullLocalPath)
    {       
        String ext = getMimeType(fullLocalPath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(ext.toLowerCase());
    }
    
    /**
     * Writes to the path UniquePathHelper derives from toPath instead of to toPath itself. Null
     * arguments return 3, copyFile's failure code. Only onFileStart and onByteProgress fire on
     * this path.
     */
    @Override
    public int copyToUniquePath(String fromPath, String toPath, boolean remove)
    {
        if (fromPath == null || toPath == null)
            return 3;
        
        UniquePathHelper helper = new UniquePathHelper();
        String newPath = helper.getUniquePath(toPath);
        return copyFile(new File(fromPath), new File(newPath), remove);
    }
}
