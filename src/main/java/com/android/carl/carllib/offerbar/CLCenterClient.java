package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.carl.carllib.R;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.clCenterCallback.SearchCallBack;
import com.android.carl.carllib.util.ListenerTask;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonBuilder;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class CLCenterClient {
        static{
            System.loadLibrary("cl_center_client");
        }
        private static  CLCenterClient instance = null;
        int retryTime = 0;

        private final int SST_ALI_CONNECTION_FAIL = -1;
        private final int SST_ALI_CONNECTION_DATA_FAIL = -2;
        private final int SST_ALI_CONNECTION_SERVER_DOWN = -3;

       private final int SST_IDLE = 0;
       private final int SST_CONNECTED = 1;
       private int serverState;
       boolean isConneced;
       private String rip;
       private int port;
       List<IPCallBack> ipCallBacks;
       private int readTimeOut = 5000;
       private long timeStampAli ;
       public static final int KEEP_ALIVE = 100;

       boolean serverConncting = true;
   Object LK_LOCK  = new Object();

    LinkedBlockingDeque<KeyProgressCallback> dnCBK = new LinkedBlockingDeque<>();

    private CLCenterClient(){
        serverConncting = true;
        // closes a connection whose response did not arrive within the read timeout
        handlerTimeOut = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int fd = msg.what;
                if(fd >0 ){
                    disconnectClCenter(fd);
                }
            }
        };
        initNative();
    }


    // blocks until the initial connection attempt has finished
    private boolean assetServerInit() {
          synchronized (LK_LOCK){
              if(serverConncting){
                  try {
                      TagLogger.logError(this,"Warning: server not connected , wait!!!!");
                    LK_LOCK.wait();
                } catch (InterruptedException e) {
                    TagLogger.logDebug(this,"waiting for server conntion end");
                    e.printStackTrace();
                }
              }
          }
            boolean allOk = serverState > 0;
            if(! allOk){
                TagLogger.logError(this,"failed in connecting to server");
            }
            return allOk;
        }


    private boolean checkConnection() {
        int tmpFd = _connectCLCenter(0);
        if(tmpFd > 0){
            boolean isTrue = isServerAlive(tmpFd);
            if(isTrue){
                disconnectClCenter(tmpFd);
                return isTrue;
            }
        }
        return false;
    }

    public static synchronized CLCenterClient getInstance() {
        if(instance == null ){
            instance = new CLCenterClient();
        }
        return instance;
    }

    public void sendFeedBack(String content ,String uuid, String email){

        boolean isConnected = isConneced;
        if(isConnected){
            JsonPair contentBean = new JsonPair("content",content);
            JsonPair uuidBean = new JsonPair("uuid",uuid);
            JsonObject jsonObject = new JsonObject();

            jsonObject.addPair(contentBean);
            jsonObject.addPair(uuidBean);

            if(email != null){
                contentBean = new JsonPair("email",email);
                jsonObject.addPair(contentBean);
            }
            String result  = new JsonBuilder(jsonObject).toJson();

            int tmpFd = connectCLCenter();
            if( tmpFd >0){
               boolean success =  writeString(tmpFd,result);
               if(success){
                   String errorMessage = readErroCode(tmpFd);

                   if(isError(errorMessage)){
                       TagLogger.logError(this,"send feed back failed "+errorMessage);
                   }else{
                       TagLogger.logDebug(this,"send feed back success ");
                   }
               }
                disconnectClCenter(tmpFd);
            }
        }else{
            StringBuilder builder = new StringBuilder();
            if(email != null && !"".equals(email)){
                builder.append(email);
                builder.append("\r\n");
            }
            builder.append(content);
            builder.append("\r\n");
            builder.append(uuid);
            String data = builder.toString();
            _sendEmail(data);
        }
    }

    private native void _sendEmail(String strData);

    public  int getMyConcerned(long uid,String password){
        int tmpFd = connectCLCenter();
        if(tmpFd >0){
            writeInt(tmpFd, 19);
            writeInt(tmpFd,1);
            writeArgLong(tmpFd,1,uid);
            writeArgString(tmpFd,2,password);
            writeEndVar(tmpFd);
        }
        return tmpFd;
    }
    public int getPublicTopicInfo(){
        int tmpFd = connectCLCenter();
        if(tmpFd >0){
            writeInt(tmpFd,19);
            writeInt(tmpFd,2);
            writeEndVar(tmpFd);
        }
        return tmpFd;
    }

    public int getTopicsInfo(int start,int size){
        int tmpFd = connectCLCenter();
        if(tmpFd >0){
            writeInt(tmpFd,19);
            writeInt(tmpFd,9);
            writeArgInt(tmpFd,1,start);
            writeArgInt(tmpFd,2,size);
            writeArgInt(tmpFd,3,-1);
            writeArgInt(tmpFd,4,-1);
            writeEndVar(tmpFd);
        }
        return tmpFd;
    }


    private native String readErroCode(int tmpFd);

    public native String readString(int tmpFd);

    public native int readInt(int tmpFd);

    public native void setUnamePswd(String uname, String pswd);



  public class Responce{
        HashMap<Integer,Object> map  = new HashMap<Integer, Object>();
      int rscode ;
      String msg;
      public void setRSInfo(int rscode,String msg){
          this.rscode = rscode;
          this.msg = msg;
      }
      public String getMessage(){
          return rscode+":"+msg;
      }

      public void setRscode(int rscode) {
          this.rscode = rscode;
      }

      public int getInt(int key){
            Object vl = map.get(key);
            return vl != null?((Integer)vl):0;
        }

      public long getLong(int key){
            Object vl = map.get(key);
            return vl != null?((Long)vl):0;
        }
      @Deprecated
      public char getChar(int key){
             Object vl = map.get(key);
             return vl != null?(char) (int)(Integer)vl:0;
          }

      public String getString(int key){
            Object vl = map.get(key);
            return vl != null?(String)vl:null;
        }
        public void setStringData(int key,String value){
            map.put(key,value);
        }

       public void setLongData(int key, long value){
            map.put(key,value);
        }
        public void setIntData(int key, int value){
            map.put(key,value);
        }
        public void setMessage(String msg){
            this.msg = msg;
        }

        public boolean isSuccess(){
            return this.rscode == 0;
        }
        public boolean isError(){
            return this.rscode != 0;
        }
        public void put(int key, Object o) {
            map.put(key,o);
        }
    }


    public native void destroyNative() ;

    public native boolean writeInt(int fd,int value);
    public native boolean writeIntVerified(int fd,int value);
    public native boolean writeLongVerified(int fd,long value);
    public native boolean writeCharVerified(int fd,byte value);
    public native boolean writeLong(int fd,long value);
    public native boolean writeChar(int fd,byte value);
    public native boolean writeStringVerified(int fd,String value);
    public native boolean writeString(int fd,String value);

    public void addProgressCallBack(KeyProgressCallback callback){
        dnCBK.add(callback);
    }
    public void removeProgressCallback(KeyProgressCallback clb){
        dnCBK.remove(clb);
    }
    public native String writeAPKInfo(int tmpFd, int i, String reportApkInfo);

    public native String writeFile(int tmpFd, String downloadDir, String appKey, int vl);

    public native boolean writeFile(int fd,String fileName);

    public native void initNative();

    public native int _connectCLCenter(int type);
    public int connectCLCenter(){
        assetServerInit();
        return isConnected()?_connectCLCenter(0):-1;
    }
    public int connectCLCenter(int type){
        assetServerInit();
        TagLogger.logError(this,"cc ----  "+type);
        return isConnected()?_connectCLCenter(type):-1;
    }
    public native void disconnectClCenter(int tmpFd);

    public native String getAppInfo(int code,String checkkey);
    public native void onDonatedSuccess(float summary);

    public native String getContent(String key,String start,String download_dir_target);
    public native String[] getContents(String key,String start,String download_dir_target);

    public native int checkAccesRights(int tmpFd, String key, String info);
    public native String getUserInfo(int tmpFd, String uuid);
    public native String getUserInfo(int tmpFd, long uid);

    public native String sendUserInfo(int tmpFd, int uidInt, String uuid, String iconUrl, String icondata);

    public native String getCLappsInfo(int tmpFd,int projectKey);

    public native boolean setAPPAction(int tmpFd,int action);

    public native String getThumbPic(int tmpFd, String picUrl, String name, int height, int width,int type);

    public native boolean setTopicCardAction(int tmpFd, long topicId, int type);

    /** Connects, names the app and sends the action on it; false when no server takes it. */
    public boolean sendAPPAction(int appId, int action) {
        int fd = connectCLCenter();
        if (fd <= 0) {
            return false;
        }
        writeArgInt(fd, 1, appId);
        boolean done = setAPPAction(fd, action);
        disconnectClCenter(fd);
        return done;
    }

    /** Connects, names the topic and sends the action on its card cid. */
    public boolean sendTopicCardAction(int tid, long cid, int action) {
        int fd = connectCLCenter();
        if (fd <= 0) {
            return false;
        }
        writeArgInt(fd, 1, tid);
        boolean done = setTopicCardAction(fd, cid, action);
        disconnectClCenter(fd);
        return done;
    }

    public native String downloadFile(int tmpFd,String url,String fileName,int downloadId);

    public int userLogin(int tmpFd, String uuid, String pswd) {
        return userLogin(tmpFd, uuid, pswd, 0);
    }

    public native int userLogin(int tmpFd, String uuid, String pswd, int i);

    public native static String getUpdateUrl(int key);

    public native static String decodeString(byte[] content);
    public native static byte[] encodeString(String content);

    public boolean isServerAlive() {
        int tmpFd = connectCLCenter();
        boolean alive = false;
        if(tmpFd > 0){
            alive = isServerAlive(tmpFd);
            disconnectClCenter(tmpFd);
        }
        return alive;
    }

    public native  boolean  isServerAlive(int tmpFd);

    private native String _getAppsInfo();

    private native void getResponceData(int tmpFd, Responce responce);

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public Responce getResponce(int tmpFd){
        Responce response = new Responce();
        handlerTimeOut.sendEmptyMessageDelayed(tmpFd,this.readTimeOut);
        getResponceData(tmpFd, response);
        TagLogger.logDebug(this,"get rs done");
        handlerTimeOut.removeMessages(tmpFd);
        return response;
    }



 Handler handlerTimeOut ;

    public native void writeArgString(int tmpFd, int key, String vl);
    public native void writeArgInt(int tmpFd,int key, int value);
    public native void writeArgLong(int tmpFd,int key, long value);
    public native void writeArgChar(int tmpFd,int key, int value);
    public native void writeArgCmds(int tmpFd, int[] cmds);

    public   boolean writeChar(int fd, char value) {
        return writeChar(fd, (byte) value);
    }

   public   boolean writeEndVar(int value) {
        return writeChar(value, (byte) 0);
    }

    public  boolean endl(int tmpFd) {
        return writeChar(tmpFd, (byte) 0);
    }

    public void ini(Context context){
       ini(context,false);
   }

    private void recoverNetWorkAcces() {
       TagLogger.logDebug(this,"hey , <<<<<<recovering state");
        synchronized (LK_LOCK){
            serverConncting = false;
           LK_LOCK.notifyAll();
            TagLogger.logDebug(this,"i notified all!!!>>>>>");
        }

    }

    public void ini(final Context context,final boolean forceLogin){
          TagLogger.logError(this,"ini task run");
        if(!isConnected()){
            Thread task = new Thread(){
                public void run() {
                    TagLogger.logDebug(this,"try re get server ip");
                    handleStarConnect(context,forceLogin);
                    recoverNetWorkAcces();
                }
            };
            task.setPriority(Thread.NORM_PRIORITY+2);
            task.start();
        }else{
            TagLogger.logDebug(this,"conneced");
            boolean connection = checkConnection();
            if(!connection){
                serverState = 0;
                TagLogger.logDebug(this,"not conneced, reset to idle");
                ini(context,forceLogin);
            }else{
                if(forceLogin){
                    TagLogger.logDebug(this,"force login");
                    TaskScheduler.getInstance().execute(new Task() {
                        @Override
                        public void onRun() {
                            forceLogin(context);
                            recoverNetWorkAcces();
                        }

                        @Override
                        public boolean isFront() {
                            return true;
                        }
                    });

                }else{
                    recoverNetWorkAcces();
                }
            }
        }
    }

    private void handleStarConnect(Context context,boolean login) {
        boolean connection = false;
      String ip =  PrefsHelper.getStringRes(context, R.string.sps_cl_center_server_ip);
      int port= PrefsHelper.getIntPref(context, R.string.sps_cl_center_server_pt);
        if(ip != null && port > 0){
            this.rip = ip;
            this.port = port;
            setCLCenterIPPort(ip,port);
            connection = checkConnection();
            if(connection){
                this.serverState = SST_CONNECTED;
                handleServerConneted();
            }
        }
        if(!connection){
            serverState = 0;
           mAligetServerIP(context);
            if(serverState >= 0){
                connection = checkConnection();
            }
            if(connection){
                this.serverState = SST_CONNECTED;
                handleServerConneted();
            }
        }

        isConneced = serverState > 0;
        if(connection &&  login){
          forceLogin(context);
        }
    }

    public void forceLogin(Context context) {
        TaskScheduler.getInstance().execute(new Task() {
            @Override
            public void onRun() {
              _forceLogin(context);
            }

            @Override
            public boolean isFront() {
                return true;
            }
        });

    }

    public void _forceLogin(Context context) {
        UserInfo info = UserInfo.getCurrentUser(context);
        if(info != null && info.password == null)
            info.password = "111111";
        if(info != null  && info.isLoggedIn()){
            int tmpFd = connectCLCenter();
            if(tmpFd<=0){
                TagLogger.logError(this,"login fail");
            }else{
                int destPermisions = 1;

                int result = userLogin(tmpFd, info.uuid, info.password,destPermisions);
                TagLogger.logDebug(this,"force login : "+result);

                Responce data = getResponce(tmpFd);
                if(data.isSuccess()){
                    int updated = 0;
                    int permission = data.getInt(1);
                    String rawUser = data.getString(4);
                    if(rawUser != null){
                        UserInfo robustInfo = UserInfo.fromJson(rawUser);
                        if(robustInfo != null){
                            info.copyFrom(robustInfo);
                            updated = 1;
                        }
                    }else{
                        int uid = data.getInt(3);
                        if(uid > 0){
                            info.uid = uid;
                            updated = 1;
                        }
                    }
                    String newUuid = data.getString(2);
                    if(newUuid != null){
                        info.password = newUuid;
                        updated = 1;
                    }

                    int stpSize = data.getInt(5);
                    String rsTSPs = data.getString(6);
                    if(rsTSPs != null){
                        PrefsHelper.putInt2(context,PrefKeys.spsStpSvsClKey,stpSize);
                        PrefsHelper.putString2(context,PrefKeys.spsStpSvsClRsKey,rsTSPs);
                    }
                    if(updated == 1){
                        UserInfo.saveUser(context,info);
                   }
                    UuidHelper.level = permission;
                }else{
                    TagLogger.logError(this,"fail : in force login ");
                }
                disconnectClCenter(tmpFd);
            }
        }else{
            TagLogger.logError(this,"force login ! user info is incrrect"+info);
        }
    }

    public OfferAppInfo checkAPPUpdate(int appId,String packageName) {
        assetServerInit();
        String data = getAppInfo(appId,packageName);
        OfferAppInfo arrays = null;
        if(data != null){
            JsonBlockParser parser = new JsonBlockParser();
            JsonArray jsoArray = parser.parse(data);
            if(jsoArray != null && jsoArray.getSize() > 0){
                JsonObject singale = jsoArray.getItem(0);
                arrays = new OfferAppInfo(singale);
            }
        }
        return arrays;
    }

    void fileDownloadProgress(int id , long progress,long total){
        Iterator<KeyProgressCallback> items = dnCBK.iterator();
        while (items.hasNext()) {
            KeyProgressCallback item = items.next();
            if(item.progress == id ){
                if(total >=0){
                    if( total== progress){
                        item.onComplete();
                    }else{
                        item.onProgress(total,progress);
                    }
                }else if(total == -1){
                    item.release();
                }else if(total == -2){
                    item.onComplete();
                }
            }
        }

    }

    @Override
    public void finalize() throws Throwable {
        destroyNative();
        super.finalize();
    }


    public boolean isConnected() {
        return serverState > 0 ;
    }

    public class ConnectionResult{

            String raw;
            public String message;
            public int code;

        public ConnectionResult(String errorInfo) {
            raw = errorInfo;
            if(errorInfo == null || errorInfo.length() == 0){
                code = 0;
                message = "success";
            }else{
                int indexDot = errorInfo.indexOf(":");
                if(indexDot == -1){
                    String firstChar = errorInfo.charAt(0)+"";
                    if("0".equals(firstChar)){
                        return;
                    }
                    code = SST_ALI_CONNECTION_FAIL;
                    message = errorInfo;
                }else{
                    try{
                        String result = errorInfo.substring(0, indexDot);
                        code = Integer.parseInt(result);
                        message = errorInfo.substring(indexDot+1);
                    }catch (Exception e){
                        code = SST_ALI_CONNECTION_FAIL;
                        message = errorInfo;
                    }

                }

            }
        }
        public boolean hasCode(){
            return  code != 0;
        }
        public String getRaw(){
            return raw;
        }

    }
    public boolean isError(String errorInfo){
        return errorInfo == null || !errorInfo.startsWith("0");
    }
    public  ConnectionResult parseConnctionResult(String errorInfo){
        ConnectionResult result = new ConnectionResult(errorInfo);
        return result;
    }

    public ConnectionResult readErroInfo(int tmpFd) {
        String raw = readErroCode(tmpFd);
        ConnectionResult result = new ConnectionResult(raw);
        return result;
    }

    public void setCLCenterIPPort(Context context, String rip, int port){
        if(rip != null && port > 0){
            PrefsHelper.putStringRes(context,R.string.sps_cl_center_server_ip,rip);
            PrefsHelper.putIntRes(context,R.string.sps_cl_center_server_pt,port);

            this.rip = rip;
            this.port = port;
            setCLCenterIPPort(rip,port);
        }
    }

    public native void setCLCenterIPPort(String ip, int port);

    public String getServerIP(IPCallBack call){
        String ip = null;
        if(isConnected()){
            call.onServerIP(rip,port);
            ip =  rip;
        }else{
            if(ipCallBacks == null){
                ipCallBacks = new LinkedList<>();
            }
            ipCallBacks.add(call);
        }
        return ip;
    }
    public int getServerPort(IPCallBack call){
        int port = -1;
        if(isConnected()){
            call.onServerIP(rip,this.port);
            port =  this.port;
        }else{
            if(ipCallBacks == null){
                ipCallBacks = new LinkedList<>();
            }
            ipCallBacks.add(call);
        }
        return port;
    }

    private void handleServerConneted() {
        Handler handler = CLApplication.getMainHandler();
        if(handler == null)
           handler = new Handler(Looper.getMainLooper());
       handler.post(new Runnable() {
           @Override
           public void run() {
               if(ipCallBacks != null && !ipCallBacks.isEmpty()){
                   for (IPCallBack mCall :ipCallBacks ) {
                       mCall.onServerIP(rip,port);
                   }
                   ipCallBacks.clear();
               }
           }
       });
    }
    public boolean mAligetServerIP(Context context) {
        String result =(new NetUtils()).fetchCachedContent(context,"https://server-info.example/ipinfo");

        if(StringHandle.isEmpty(result)){
            serverState = SST_ALI_CONNECTION_FAIL;
            return false;
        }
        JsonBlockParser jparser = new JsonBlockParser();
        JsonArray array =jparser.parse(result);
        if(array != null && array.getSize() > 0){
            JsonObject object =  array.getItem(0);
            String ip = object.getString("ip");
            int port = object.getInt("port");
            if(ip != null && port > 0){
                setCLCenterIPPort(context,ip,port);
                timeStampAli = System.currentTimeMillis();
                return true;
            }else{

                serverState = SST_ALI_CONNECTION_DATA_FAIL;
            }
        }
       return false;
    }


    public InputStream getAliDataString(String urlStr){
        InputStream page= null;
        if(urlStr == null || "".equals(urlStr))
            return page;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5500);
            page= conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return page;
    }

    public  String getAdInfo(){
        String version = getCLAdInfo();
        if(StringHandle.isEmpty(version)) {
            version = getAliAdInfo();
        }
        return version;
    }

 private String getAliAdInfo() {
        String data = null;
        String url =  getUpdateUrl(1);
        if(url != null) {
        NetUtils netUtils = new NetUtils();
           data = netUtils.fetchCachedContent(CLApplication.appContext, url);
            if (!StringHandle.isEmpty(data)) {
            }
        }
        return data;
    }

    private String getCLAdInfo() {
        return null;
    }
   public void syncUserInfo(Context context) {

   }

    public void onConnected(int state) {
        isConneced = state == 1;
    }

    public interface IPCallBack{
        void onServerIP(String ip, int port);
    }

    public void searchTopic(SearchCallBack callBack){
        if(callBack == null || callBack.keyword == null || "".equals(callBack.keyword))
            return;
        new ListenerTask(){
            @Override
            public void run() {
                int id = connectCLCenter();
               if(id >0 ){

                   writeInt(id,19);
                   writeInt(id,10);
                   writeArgString(id,1,callBack.keyword);
                   writeChar(id,'\0');

                  Responce responce = getResponce(id);
                   disconnectClCenter(id);

                   callBack.notifyResponse(new Object[]{responce});
               }
            }
        }.listen(callBack).submit();
    }

    public void sendPingBackLogin(Context cx) {
        assetServerInit();
        int tmpFd = connectCLCenter(12790);
        if(tmpFd > 0){
           String data =  getAPPInfo();
            writeInt(tmpFd,20);
            writeInt(tmpFd,5);
            writeArgInt(tmpFd,1, OfferManager.targetAppId);
            writeArgString(tmpFd,2," must_dele_file_name");

            UserInfo user =UserInfo.getCurrentUser(CLApplication.getAppContext());
            if(user != null){
                writeArgLong(tmpFd,3,user.uid);
                writeArgString(tmpFd,4,user.uuid);
            }

            writeArgString(tmpFd,5,data);
            TagLogger.logDebug(this,"ping back login "+data +"  "+OfferManager.targetAppId);
            String beginsP = PrefsHelper.getString2(cx,PrefKeys.pvPingDataKey);
            if(!StringHandle.isEmpty(beginsP)){
                writeArgString(tmpFd,6,beginsP);
                PrefsHelper.remove2(cx,PrefKeys.pvPingDataKey);
            }

            writeEndVar(tmpFd);

           Responce rs =  getResponce(tmpFd);
            disconnectClCenter(tmpFd);
        }

    }

    private String getAPPInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addPair(new JsonPair("version", CLApplication.getVersionCode()));
        jsonObject.addPair(new JsonPair("versionName",CLApplication.getVersionName()));
        jsonObject.addPair(new JsonPair("appName", CLApplication.appLabel));
        jsonObject.addPair(new JsonPair("appMeta",CLApplication.appMeta));
        jsonObject.build();
        JsonBuilder builder = new JsonBuilder(jsonObject);
        String value = builder.toJson();
        TagLogger.logDebug(this,"app info "+value);
        return value;
    }

    public void sendPingBackLogout() {
        String data = BaseAC.getResumeCountsJson();
        TagLogger.logDebug(this,"ping Back logout "+data);
        if(!StringHandle.isEmpty(data)){
            assetServerInit();
            int tmpFd = connectCLCenter(12790);
            if(tmpFd > 0){
                writeInt(tmpFd,20);
                writeChar(tmpFd,'\u0006');
                writeArgInt(tmpFd,1 , OfferManager.targetAppId);

                UserInfo user =UserInfo.getCurrentUser(CLApplication.getAppContext());
                if(user != null){
                    writeArgLong(tmpFd,3,user.uid);
                    writeArgString(tmpFd,4,user.uuid);
                }

                writeArgString(tmpFd,6,data);
                writeEndVar(tmpFd);
                Responce resp = getResponce(tmpFd);
                if(resp.isSuccess()){
                    BaseAC.clearResumeCounts();
                    data = null;
                }
                disconnectClCenter(tmpFd);
            }
        }
        if(!StringHandle.isEmpty(data)){
            PrefsHelper.putString2(CLApplication.getAppContext(),PrefKeys.pvPingDataKey,data);
        }
    }

    public String getCLAppsLoginInfos(Context context , int startACActivity) {

        String result = null;
        int fd = connectCLCenter(12790);
        if( fd > 0){
            writeInt(fd,20);
            writeInt(fd,6);
            writeArgInt(fd,1, OfferManager.targetAppId);

            writeArgInt(fd,5,1);
            writeArgInt(fd,6,startACActivity);

            UserInfo info = UserInfo.getCurrentUser(context);
            if(info != null && info.uid > 0){
                writeArgLong(fd,3,info.uid);
            }else{

                _forceLogin(context);

                info = UserInfo.getCurrentUser(context);
                if(info != null && info.uid > 0){
                    writeArgLong(fd,3,info.uid);
                }else{
                    String uuid = UuidHelper.getUuid(context);
                    writeArgString(fd,4,uuid);
                }
            }
            writeEndVar(fd);
            Responce responce = getResponce(fd);
            if(responce.isSuccess()){
                result = responce.getString(3);
            }else{
                TagLogger.logError("getCLAppsLoginInfos",responce.getMessage());
            }
            disconnectClCenter(fd);
        }
        return result;
    }

    public OfferAppInfo[] getAppsInfo() {
        String data = _getAppsInfo();
        OfferAppInfo[] arrays = null;
        if(data != null){
            JsonBlockParser parser = new JsonBlockParser();
            JsonArray jsoArray = parser.parse(data);
            if(jsoArray != null && jsoArray.getSize() > 0)
                arrays = OfferManager.parseOfferList(jsoArray.getItem(0));
            else
                arrays = new OfferAppInfo[0];
        }
        return arrays;

    }

    public void onAppsInfoGet(String s) {

    }
}
