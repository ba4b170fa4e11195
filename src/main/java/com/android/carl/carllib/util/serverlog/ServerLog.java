/*
 * Keeps a single text log, "serverLog.txt" in the external cache "svlog/" folder, shared by the
 * whole process. init creates the one instance; its stream opens without append, so each new
 * process overwrites the previous file, starting with a timestamp line and the header. The static
 * log, logTagged and logLine calls write through that instance when its stream is open; otherwise
 * they only report an error to TagLogger, so messages sent before init are lost. All writes hold
 * one lock, so lines from different threads do not interleave.
 */
package com.android.carl.carllib.util.serverlog;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.TagLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerLog {

    static String tag = "ServerLog";
    /**
     * Stays null until init; its stream stays null when there is no path or the file cannot be
     * opened.
     */
    public static ServerLog instance = null;
    String header;
    FileOutputStream outputStream = null;
    Object lock = new Object();
    /**
     * getBytes uses the platform default charset, and so do the message encodings below.
     */
    byte[] newline = "\r\n".getBytes();
    byte[] separator = ":".getBytes();

    /**
     * FileOutputStream is unbuffered, so each write reaches the file at once and nothing needs
     * flushing.
     */
    private ServerLog(String header) {
        this.header = header;
        String logFilePath = getLogFilePath();
        if (logFilePath != null)
            try {
                outputStream = new FileOutputStream(logFilePath);

                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd-HH:mm:ss");

                writeLine(formatter.format(new Date()));
                writeLine(this.header);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

    }

    /**
     * The file shares the "svlog/" folder with crash reports, so the upload service's folder scan
     * picks it up too.
     */
    public static String getLogFilePath() {

        CLApplication.getAppContext();

        TagLogger.logDebug(tag, "get Crash path");
        String logPath = FileUtil.getExternalCachePath(CLApplication.getAppContext(), "svlog/");
        if (logPath == null) {
            return null;
        } else {
            logPath += "serverLog.txt";
            return logPath;
        }

    }

    public static void log(Object obj, String Msg) {
        TagLogger.logDebug(tag, Msg);
        if (instance != null && instance.outputStream != null)
            instance.writeObject(obj, Msg);
        else
            TagLogger.logError(tag, "sever log may not inited  or fou is null");
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances; the message of any
     * later call is ignored.
     */
    public static synchronized void init(String message) {

        if (instance == null) {
            instance = new ServerLog(message);
        }
    }

    public static void logTagged(String tag, String msg) {
        if (instance != null && instance.outputStream != null)
            instance.writeTagged(tag, msg);
        else
            TagLogger.logError(ServerLog.tag, "sever log may not inited  or fou is null");
    }

    public static void logLine(String message) {
        if (instance != null && instance.outputStream != null)
            instance.writeLine(message);
        else
            TagLogger.logError(tag, "sever log may not inited  or fou is null");
    }

    /**
     * The line is "SimpleName:message", so a CrashHandler object with "x" writes "CrashHandler:x";
     * with a null object only the message is written.
     */
    public void writeObject(Object obj, String Msg) {
        try {
            synchronized (lock) {

                if (obj != null) {
                    Class cls = obj.getClass();
                    String simpleName = cls.getSimpleName();
                    outputStream.write(simpleName.getBytes());
                    outputStream.write(separator);
                }
                outputStream.write(Msg.getBytes());

                outputStream.write(newline);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The line is "tag:msg" followed by CRLF.
     */
    public void writeTagged(String tag, String msg) {
        try {
            synchronized (lock) {
                outputStream.write(tag.getBytes());
                outputStream.write(separator);
                outputStream.write(msg.getBytes());


                outputStream.write(newline);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void writeLine(String msg) {
        try {
            synchronized (lock) {
                outputStream.write(msg.getBytes());
                outputStream.write(newline);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
