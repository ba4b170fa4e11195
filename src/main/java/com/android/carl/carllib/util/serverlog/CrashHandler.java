/*
 * A process-wide uncaught-exception handler that writes a plain-text crash report into the
 * external cache "svlog/" folder, then passes the exception to the handler that was installed
 * before it, or kills the process if there was none. The singleton is built when the class is
 * first used, and its constructor installs itself as the default handler, so a single getInstance
 * call is enough. Reports read the static fields CLApplication fills at startup, and the upload
 * service uses getCrashDirPath to find reports waiting to be sent.
 */
package com.android.carl.carllib.util.serverlog;

import android.os.Process;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.TagLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eager creation means the handler is installed as soon as the class loads.
     */
    private static CrashHandler instance = new CrashHandler(); // singleton
    /**
     * The default handler captured at construction; it is called after the report is written so
     * the platform's own crash handling still runs.
     */
    Thread.UncaughtExceptionHandler defaultHandler=null;


   static String tag="CLCrashHandler";

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Each call gives a fresh name of five random letters plus ".txt" under "svlog/", so each
     * crash gets its own file; it returns null when there is no external cache path.
     */
    public static String getCrashFilePath() {

        TagLogger.logDebug(tag,"get Crash path");
        String logPath = FileUtil.getExternalCachePath(CLApplication.getAppContext(),"svlog/");
        if (logPath == null) {
            return null;
        } else {

            return logPath + FileUtil.randomLetters(5)+".txt";
        }

    }
    public static String getCrashDirPath() {

        TagLogger.logDebug(tag,"get Crash path");
        String logPath = FileUtil.getExternalCachePath(CLApplication.getAppContext(),"svlog/");
        if (logPath == null) {
            return null;
        } else {

            return logPath;
        }

    }

    /**
     * Ends this process by its own pid; used when no report can be written or no earlier handler
     * exists.
     */
    private   void killApp()
    {
        Process.killProcess(Process.myPid());
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        TagLogger.logError(this, e.toString());

            TagLogger.logDebug(this,"sss un caught ex" );

            // If the path or the file cannot be obtained, the failure goes to the server log and
            // the process is killed without calling the earlier handler.
            String crashLogPath= getCrashFilePath();
            if (crashLogPath==null)
            {
                ServerLog.log(this,"getCrashLogPath is null ");
                killApp();
                return;
            }
            File crashLog=FileUtil.ensureFile(crashLogPath);
            if (crashLog==null)
            {
                ServerLog.log(this,"failed in creating crash log file");
                killApp();
                return;
            }

            StringBuilder crashReport=new StringBuilder();
            // The report is the crash time, a blank line, one "label:value" line per field, a
            // blank line, then the exception and its stack trace, all with CRLF line endings.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            crashReport.append(formatter.format(new Date()));
            crashReport.append("\r\n");
            crashReport.append("\r\n");


        if (t!=null)
        {
            crashReport.append("crash thread id:"+t.getId());
            crashReport.append("\r\n");
        }
        int pid=Process.myPid();

        crashReport.append("pid:"+pid).append("\r\n");
            crashReport.append("main thread id :"+ CLApplication.mainThreadId).append("\r\n");
            crashReport.append("process name:"+CLApplication.processName).append("\r\n");
            crashReport.append("current screen :"+CLApplication.currentScreen).append("\r\n");
            crashReport.append("version:"+CLApplication.getVersionCode()).append("\r\n");
            crashReport.append("versionName:").append(CLApplication.getVersionName()).append("\r\n");
            crashReport.append("appName:").append(CLApplication.appLabel).append("\r\n");
             crashReport.append("package name:").append(CLApplication.packageName).append("\r\n");
            crashReport.append("appMeta:").append(CLApplication.appMeta).append("\r\n");
            crashReport.append("\r\n");
            crashReport.append(e.toString());
            StringWriter sWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(sWriter));
            crashReport.append(sWriter.toString());
            e.printStackTrace();


            // The file is written before the chained handler runs, so the report exists whatever
            // that handler does.
            new FileUtil().writeText(crashLogPath, crashReport.toString(), true);
            if (defaultHandler!=null)
            {
                defaultHandler.uncaughtException(t,e);
            }
            else
            {
                killApp();
            }
        }

}
