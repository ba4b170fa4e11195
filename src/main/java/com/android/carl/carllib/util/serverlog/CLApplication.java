/*
 * Captures package and runtime facts into static fields at startup, installs the crash handler,
 * opens the server log, and starts the log upload service two seconds after creation.
 * attachBaseContext runs first: it reads version, label and metadata, configures the shared thread
 * pool, calls the onBeforeInit hook, and installs the crash handler, and only then stores
 * appContext. onCreate then sets the main thread id, process name, main handler, density and
 * package name. CrashHandler and ServerLog read these statics, so a value read before onCreate
 * finishes may still hold its default.
 */
package com.android.carl.carllib.util.serverlog;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.pluginmgr.PluginManager;

import com.android.carl.carllib.offerbar.UuidHelper;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TaskThreadPool;

public class CLApplication extends Application {
    /**
     * Decimal id of the thread that ran onCreate, copied into every crash report.
     */
    public static String mainThreadId;
    public static String currentScreen;
    public static String processName;
    public static Context appContext;
    public static int versionCode = 0;
    public static String versionName = "";
    public static String appLabel = "";
    public static String packageName = "";
    public static String appMeta="";
    static Handler mainHandler;
    /**
     * logCreate and setCurrentScreen append with no separator between entries, so two calls for
     * "Main" give "Main onCreate()Main onResume()".
     */
    public static StringBuilder debugLog = new StringBuilder();
    public static float density = 1;

    public static void logCreate(String screen) {
        debugLog.append(screen);
        debugLog.append(" ");
        debugLog.append("onCreate()");
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The stored name is what crash reports print as "current screen".
     */
    public static void setCurrentScreen(String name) {
        currentScreen =name;

        debugLog.append(name);
        debugLog.append(" ");
        debugLog.append("onResume()");
    }

    public static String getVersionName() {
        return versionName;
    }
    public static int getVersionCode()
    {
        return versionCode;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid and returns
     * its name, or null when none matches; it needs appContext, so call it only after
     * attachBaseContext.
     */
    private String findProcessName()
    {
        String currentProcName = null;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager
                .getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcName = processInfo.processName;
                break;
            }
        }
        return currentProcName;
    }
    //override before application initiated
    protected void onBeforeInit()
    {

    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        // readPackageInfo already sets versionCode; this assignment stores its return value, which
        // is 0 when the package lookup fails.
        versionCode=readPackageInfo();

        TaskThreadPool.setWaitTimeout(6000);
        TaskThreadPool.setMaxThreads(3);
        TaskThreadPool.setThreadNamePrefix("cl-local-pool");

        onBeforeInit();
        // installs the crash handler as default uncaught exception handler
        CrashHandler.getInstance();

        appContext = base;
        TagLogger.logDebug(this,"sss: app attached");
    }

    /**
     * Each meta-data entry becomes "key:value " in appMeta, so keys a=1 and b=true give "a:1
     * b:true ". On NameNotFoundException it returns 0, and fields it had not reached keep their
     * previous values.
     */
    public int readPackageInfo()
    {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null)
            {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                appLabel=getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();

                Bundle metaData = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData!=null) {
                    StringBuilder metaBuilder=new StringBuilder();
                    for (String key : metaData.keySet()) {
                        metaBuilder.append(key).append(":").append(metaData.get(key)).append(" ");
                    }
                    appMeta=metaBuilder.toString();
                }


                return packageInfo.versionCode;
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    @Override
    public void onCreate() {
        TagLogger.logDebug(this,"sss: app oncreate");
        super.onCreate();

        PackageAuthorizer.init(this);

        // ServerLog builds its file path from appContext, which attachBaseContext set earlier;
        // repeated init calls keep the first instance.
        ServerLog.init(UuidHelper.getUuid(appContext));

        mainThreadId = "" + Thread.currentThread().getId();
        processName = findProcessName();
        // A Handler built with no Looper argument binds to the current thread's looper, which here
        // is the main thread.
        mainHandler= new Handler();

        density = getAppContext().getResources().getDisplayMetrics().density;
        packageName = getPackageName();

        PluginManager.init(this);//for plugin use

        // The upload service starts 2000 ms later; its upload ends by killing the process it runs
        // in.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerLog.log(this,"star service is called");

                Intent i= new Intent(appContext, ServerLogServcie.class);
                getAppContext().startService(i);
            }
        },2000);
    }


}
