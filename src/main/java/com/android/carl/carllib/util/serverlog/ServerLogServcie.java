/*
 * A short-lived service that connects through CLCenterClient on port 12790, uploads each readable
 * file in the "svlog/" folder, then the server log, and finally stops itself and kills its
 * process. onStartCommand runs this work on a new thread. Each upload is one request: the value
 * 20, a type (1 for files from the folder, 2 for the server log), the target app id, a generated
 * remote file name, an optional delete flag, then the file body and a response check. Any failure
 * drops the connection and sets hasError, which skips the server-log upload.
 */
package com.android.carl.carllib.util.serverlog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.offerbar.UuidHelper;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.TagLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerLogServcie  extends Service {

    /**
     * Port passed to connectCLCenter when uploadLogs starts.
     */
    final int serverPort = 12790;
    String tag = "ServerLogServcie";
    /**
     * Set by reportError; once true, uploadLogs skips the server-log upload.
     */
    boolean hasError;
    /**
     * Positive while connected; reportError disconnects and zeroes it, so it disconnects at most
     * once.
     */
    int connectionId;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends serverLog.txt as type 2 with the delete flag; the result is ignored and the local file
     * stays.
     */
    private void sendCrashLog()
    {

        String crashLog=ServerLog.getLogFilePath();
        if (crashLog!=null)
        {
            File crashfile=new File(crashLog);
            if (crashfile.exists())
                sendFile(2,crashfile,true);
        }
    }

    private  void reportError(String message)
    {
        hasError=true;
        TagLogger.logError(this,message);
        if (connectionId>0) {
            CLCenterClient.getInstance().disconnectClCenter(connectionId);
            connectionId=0;
        }
    }
    /**
     * The remote name begins with the user's uid if positive, else the uid after a forced login,
     * else the device UUID, followed by "_", a timestamp, "-", five random letters, "-", and the
     * local name; uid 42 and "abcde.txt" give "42_<time>-<letters>-abcde.txt". It returns true
     * only when the header, the file body and the response all succeed.
     */
    private boolean sendFile(int type,File f,boolean deleteAfterSending)
    {
        TagLogger.logDebug(this,"sending log  "+connectionId );
        CLCenterClient cc = CLCenterClient.getInstance();
        cc.writeInt(connectionId, 20);
        cc.writeInt(connectionId, type);

        cc.writeArgInt(connectionId, 1, OfferManager.targetAppId);
        StringBuilder fileNameBuilder = new StringBuilder();
        UserInfo userInfo = UserInfo.getCurrentUser(this);
        if (userInfo != null&&userInfo.uid>0)
            fileNameBuilder.append(userInfo.uid);
        else {
            cc._forceLogin(this);
            userInfo = UserInfo.getCurrentUser(this);
            if (userInfo != null&&userInfo.uid>0)
                fileNameBuilder.append(userInfo.uid);
            else
                fileNameBuilder.append(UuidHelper.getUuid(this));
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timeStamp = formatter.format(new Date());

        fileNameBuilder.append("_").append(timeStamp).append("-").append(FileUtil.randomLetters(5)).append("-").append(f.getName());
        cc.writeArgString(connectionId, 2, fileNameBuilder.toString());
        TagLogger.logDebug(this,"file name is "+fileNameBuilder.toString());

        // Argument 100 with value 1 is sent only when the caller asks for deletion after sending.
        if (deleteAfterSending)
            cc.writeArgInt(connectionId,100,1);
        boolean success=false;
        if (cc.endl(connectionId)) {
            if (cc.writeFile(connectionId, f.getAbsolutePath())) {
                CLCenterClient.Responce response = cc.getResponce(connectionId);
                if (response.isSuccess()) {
                    TagLogger.logDebug(this,"success! in sending put crash log");
                    success=true;
                } else
                    reportError("fail " + response.getMessage());
            } else
                reportError("failed in put writeing file");
        } else
            reportError("connection down . failed in out writeing");
        return success;
    }
    private void sendPendingLogs()
    {
        String logDir=CrashHandler.getCrashDirPath();
        if (logDir!=null)
        {
            File dir=new File(logDir);
            if (dir.isDirectory())
            {
                // Every file in the folder is tried in turn, including serverLog.txt, and each one
                // sent successfully is deleted locally.
                File[] files=dir.listFiles();
                for (File f:files)
                    if (f.exists()&&f.canRead())
                       if (sendFile(1,f,true))
                           f.delete();


            }
        }

    }
    @Override
    public void onCreate() {

        super.onCreate();
        CLCenterClient.getInstance().ini(this);
        TagLogger.logDebug(this,"service is created------");
        ServerLog.logTagged(tag, "created");
    }




    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        TagLogger.logDebug(this,"on start Common d is called-------");
        ServerLog.logTagged(tag,"on cmd start");

                // uploadLogs connects and uploads off the main thread, and ends by killing the process.
                int retval = super.onStartCommand(intent, flags, startId);
                new Thread() {
                    @Override
                    public void run() {
                        uploadLogs();
                    }
                }.start();


        return retval;

    }
    /**
     * The order is connect, send folder files, send the server log if nothing failed, disconnect,
     * then shut down; shutdown runs even when the connection fails.
     */
    private void uploadLogs()
    {
        ServerLog.log(this,"did lock");
        connectionId = CLCenterClient.getInstance().connectCLCenter(serverPort);

        TagLogger.logError(this,"connect to log server "+connectionId);
        if (connectionId > 0) {
            TagLogger.logDebug(this,"cc log server success" );

            sendPendingLogs();
            if (!hasError)
                sendCrashLog();
            CLCenterClient.getInstance().disconnectClCenter(connectionId);

        }
        else {
            TagLogger.logDebug(this,"cc log server fail" );

        }
        TagLogger.logDebug(this,"i stoped----");
        ServerLog.log(this,"did unlock and stop self");
        shutdownService();
    }
    /**
     * killProcess ends the whole process the service runs in, not only the service.
     */
    private  void  shutdownService() {
        stopSelf();
        Process.killProcess(Process.myPid());
    }

}
