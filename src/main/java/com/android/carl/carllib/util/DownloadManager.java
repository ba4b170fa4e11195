/*
 * Downloads a URL to a file, either over plain HTTP or through CLCenterClient connections, and
 * records results in downloadedFiles keyed by URI. downloadFile parses the URL with
 * StringHandle.parseUri. When states[0] is 1, its task reuses or opens a per-thread center
 * connection; otherwise the task calls downloadToFile. downloadedFiles maps a URI to a finished
 * file path, or to "_" plus the connection number while a center download runs, and every access
 * to it holds downloadLock. Connections are kept per thread under connectionLock and closed by
 * handler messages sent retryDelay ms after a successful download.
 */
package com.android.carl.carllib.util;

import android.os.Handler;
import android.os.Message;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.KeyProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {

    public interface ProgressListener{
        void onProgress(long total, long progressed);
    }


    /**
     * Maps a thread id to the center connection number that thread holds. Only positive numbers
     * are stored.
     */
    HashMap<Long, Integer> connections = new HashMap<>();

    /**
     * Guards connections, while downloadLock guards downloadedFiles. acquireConnection is called
     * with downloadLock held, so when both are held the order is downloadLock, then
     * connectionLock.
     */
    Object connectionLock =  new Object();
    Object downloadLock = new Object();
    /**
     * Milliseconds a connection stays open after a successful download before the handler closes
     * it. This gives a later download on the same thread a chance to reuse it.
     */
    int retryDelay = 3000;
    HashMap<String, String> downloadedFiles = new HashMap<>();

    /**
     * Each message's what field is a connection number, and handling it closes that connection. It
     * is built without a Looper argument, so it runs on the Looper of the thread that creates this
     * manager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int data = msg.what;
            releaseConnection(data);
        }
    };

    /**
     * Returns this thread's stored connection, or opens a new one. A result of zero or less is
     * returned but not stored, so the next call tries again.
     */
    private int acquireConnection(){
        long id = Thread.currentThread().getId();
        synchronized (connectionLock) {
            Integer i = connections.get(id);
            if (i == null) {
                i = CLCenterClient.getInstance().connectCLCenter();
                if (i > 0) {
                    connections.put(id, i);
                }
            } else {
                // Dropping the queued close keeps the delayed release from closing a connection
                // that is back in use.
                handler.removeMessages(i);
                TagLogger.logDebug(this, "i reused connection fd " + i);
            }
            return i;
        }
    }
    /**
     * Disconnects first, then removes the map entry holding that number. The values have to be
     * scanned because the handler only knows the connection, not the thread id.
     */
    private void releaseConnection(int connection){
        synchronized (connectionLock) {
            CLCenterClient.getInstance().disconnectClCenter(connection);
            for (Iterator<Map.Entry<Long, Integer>> it=connections.entrySet().iterator(); it.hasNext();){
                Map.Entry<Long, Integer> i = it.next();
                if (i.getValue() == connection){
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Plain HTTP download on the calling thread. It returns true on a cache hit or after the
     * stream is copied, and false on a non-200 status, a missing target file or an IOException.
     * Only the cache lookup and the cache write hold downloadLock; the transfer runs outside it.
     */
    private boolean downloadToFile(String uri, String file, KeyProgressCallback callback){

        synchronized (downloadLock) {
        do{
            String cachedName = downloadedFiles.get(uri);
            if (cachedName != null){
                // cached file
                File cachedFile = new File(cachedName);
                // A cached path counts only if the file exists and is longer than 10 bytes.
                // Otherwise the entry is dropped and a fresh download follows.
                if (cachedFile.exists() && cachedFile.length() > 10){
                    if (callback != null){
                        callback.onComplete();
                    }
                   return true;
                }else {
                    downloadedFiles.remove(uri);
                }
            }
        }while(false);
        }

        long total, downloaded;
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            urlConnection.setConnectTimeout(5500);
            // 建立连接
            urlConnection.connect();
            //判断请求是否成功
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TagLogger.logError(this, "failed in connecting with server");
                if (callback != null) {
                    callback.release();
                }
                return false;
            }
            //获取内容总长度
            total = urlConnection.getContentLength();

            // total comes from getContentLength, which is -1 when the server sends no length, so
            // progress callbacks can then see a negative total.
            downloaded = 0;
            new FileUtil().ensureFile(file);

            File targetFile = new File(file);
            // The exists check after ensureFile decides between copying and reporting failure.
            if (targetFile.exists()){
                inputStream = urlConnection.getInputStream();
                // Progress is reported as cumulative bytes; for example, two full reads report
                // 40960, then 81920.
                byte[] buffer = new byte[40960];
                int len;
                fileOutputStream = new FileOutputStream(targetFile);
                //将数据以文件方式保存
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                    downloaded += len;
                    if (callback != null) {
                        callback.onProgress(total, downloaded);
                    }
                }
                //若len不大于0，则读取完毕，通知更新
                if (len <= 0){
                    TagLogger.logDebug(this, "success");
                    if (callback != null) {
                        callback.onComplete();
                    }
                    fileOutputStream.flush();
                    synchronized (downloadLock) {
                        // A URI is recorded only after its copy finishes, so later calls for it
                        // return early from the cache.
                        downloadedFiles.put(uri, file);
                    }
                }
                fileOutputStream.close();
            }else{
                TagLogger.logError(this, "failed to create file");
                if (callback != null) {
                    callback.release();
                }
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Queues the download as a Task on TaskScheduler, and results reach the caller only through
     * callback.
     */
    public void downloadFile(String url, String file, KeyProgressCallback callback){
        TagLogger.logDebug(this, "call download file "+url);
        // parseUri fills states. A states[0] of 1 selects the center-connection path, and
        // states[1] is passed on to centerClient.downloadFile.
        int[] states = {0, 0};
        final String uri = StringHandle.parseUri(url, states);

        if (states[0] == 1) {
            TaskScheduler.getInstance().execute(new Task() {
                @Override
                public void onRun() {
                    int connection;
                    synchronized (downloadLock) {
                        do {
                            String cachedName = downloadedFiles.get(uri);
                            if (cachedName != null){
                                // "_" prefix marks a download still running on that connection
                                if (cachedName.startsWith("_")) {
                                    // The digits after "_" are the connection already downloading
                                    // this URI. The callback joins that transfer by taking its
                                    // number as progress and registering, and no second download
                                    // starts.
                                    int reusedConnection = Integer.parseInt(cachedName.substring(1));
                                    callback.progress = reusedConnection;
                                    CLCenterClient.getInstance().addProgressCallBack(callback);
                                    TagLogger.logDebug(this, "i reused download task "+reusedConnection);
                                    return;
                                }
                                // cached file
                                File cachedFile = new File(cachedName);
                                // A finished path counts if the file exists and is longer than 1
                                // byte. Otherwise the entry is cleared and a new download begins.
                                if (cachedFile.exists() && cachedFile.length() > 1){
                                    if (callback != null){
                                        callback.onComplete();
                                    }
                                    return;
                                } else {
                                    downloadedFiles.remove(uri);
                                }
                            }
                        } while (false);

                        // The connection is acquired inside downloadLock so that the "_" marker is
                        // in the map before another task for this URI can look it up.
                        connection = acquireConnection();
                        if (connection > 0) {

                            // For example, connection 7 is stored as "_7", which later requests
                            // parse back to 7.
                            downloadedFiles.put(uri, "_" + connection);
                        }
                    }
                    callback.progress = connection;
                    CLCenterClient centerClient = CLCenterClient.getInstance();
                    if (connection > 0) {
                        centerClient.addProgressCallBack(callback);

                        // The download goes to the target path plus four random letters. The
                        // returned path is then renamed onto the target, so the final name appears
                        // only after the center reports success.
                        String tmpFile = FileUtil.randomLetters(4);
                        String targetFile = file + tmpFile;
                        FileUtil.ensureFile(targetFile);

                        // A null result means the download failed.
                        String output = centerClient.downloadFile(connection, uri, targetFile, states[1]);

                        String outFile = file;
                        centerClient.removeProgressCallback(callback);

                        if (output != null) {
                            File tmp = new File(output);
                            File f = new File(outFile);
                            tmp.renameTo(f);
                            synchronized (downloadLock) {
                                // Replacing the "_" marker with the final path lets later requests
                                // return from the cache.
                                downloadedFiles.put(uri, outFile);
                            }
                            // Queues the close after retryDelay. acquireConnection cancels it if
                            // this thread asks for a connection first.
                            handler.sendEmptyMessageDelayed(connection, retryDelay);
                        } else {
                            synchronized (downloadLock) {
                                // Clearing the marker makes the next request start over instead of
                                // joining a finished transfer.
                                downloadedFiles.remove(uri);
                            }
                            // The connection is closed only when the server no longer answers. A
                            // live one stays mapped to this thread for reuse.
                            if (!centerClient.isServerAlive(connection)) {
                                releaseConnection(connection);
                            }
                            callback.release();
                        }
                    } else {
                        TagLogger.logError(this, "failed to connect to server");
                        callback.release();
                    }
                }

                @Override
                public boolean isFront() {
                    return false;
                }
            });
        }else{
            // Other URLs use the plain HTTP path on the task's thread.
            TaskScheduler.getInstance().execute(new Task() {
                @Override
                public void onRun() {
                    downloadToFile(uri, file, callback);
                }

                @Override
                public boolean isFront() {
                    return false;
                }
            });

        }
    }
    /**
     * Synchronous form with no callback, returning downloadToFile's result.
     */
    public boolean download(String uri, String file){
        return downloadToFile(uri, file, null);
    }
}
