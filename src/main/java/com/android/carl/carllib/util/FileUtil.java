/*
 * Gathers the library's file helpers: building and normalizing paths under the app's external
 * cache and download directories, creating files and parent folders on demand, copying, reading
 * and writing text, formatting sizes, and launching view, share or text-reader activities for a
 * file. The static helpers need only a Context argument or the application context from
 * CLApplication. The instance methods that show dialogs or start activities use the context field,
 * which only the one-argument constructor sets. Copies to a possibly taken destination go through
 * UniquePathHelper, which picks a free name first. From API 24 (N) on, file URIs come from a
 * FileProvider whose authority is the package name plus ".fileprovider".
 */
package com.android.carl.carllib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TextReader.TextReaderAC;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileUtil {

	Context context;
	public FileUtil(){}
	public FileUtil(Context c){
		context=c;
	}
	/**
	 * 复制文件，成功返回2，复制失败返回3，原始文件不存在返回1；del为true时复制后删除原文件
	 */
	private int copyFile(File srcfile, File destfile, boolean del){
		// Stays 3 unless the loop ends, so any exception thrown while opening or copying reports
		// failure.
		int code = 3;
		if( srcfile.exists()){
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(srcfile);
				fos = new FileOutputStream(destfile);
				int len = 1024*10;
				byte[] bytes = new byte[len];
				int cnt = -1;
				// Reuses len for the source size; the read loop below uses only bytes and cnt.
				len = (int)srcfile.length();
				while(true){
					if((cnt = fis.read(bytes))==-1){
						break;
					}
					fos.write(bytes, 0, cnt);
				}
				if(del){
					srcfile.delete();
				}
				code = 2;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} finally {
				// Each stream is closed in its own try block, so a failure closing one still lets
				// the other close.
				if( fis != null ){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if( fos != null ){
					try {
						fos.close();
						if(code == 2 && del){
							srcfile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			code = 1;
		}
		return code;
	}

	/**
	 * On API 24 and up, gives a content URI from the FileProvider and, when an intent is given,
	 * grants the receiver read access; below that, gives a plain file URI.
	 */
	public static Uri getFileUri(File f, Intent intent){
		Uri u=null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			u= FileProvider.getUriForFile(CLApplication.appContext, CLApplication.packageName + ".fileprovider", f);
			if(intent!=null)
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			u= Uri.fromFile(f);
		}
		return  u;
	}

	/**
	 * Returns null when the temp file cannot be created; a null prefix becomes "cl-".
	 */
	public static File createCacheTempFile(Context c, String prefix, String ext){
		File tmpFile=null;
		try {
			if(prefix==null)
				prefix="cl-";
			tmpFile=File.createTempFile(prefix, ext, c.getCacheDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpFile;
	}

	/**
	 * 生成一个指定长度的大写字母随机字符串
	 */
	public static String randomLetters(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++){
			// Math.random() is in [0,1), so the offset is 0..25 and each character is 'A' through
			// 'Z'.
			sb.append((char) ((Math.random() * 26) + 'A'));
		}
		return sb.toString();
	}

	/**
	 * Divides by 1024 while the value is above 1024, counting the steps in j to pick the unit.
	 * Only the remainder from the last division becomes the two-digit fraction. Example: 1536
	 * gives r=512, l=1, j=1, end=50, so "1.50KB". Exactly 1024 stays "1024B", and more than four
	 * steps gives "--".
	 */
	public static String formatFileSize(long l){
		String result="";
		long r=0;
		int end=0,j=0;
		while(l>1024){
			r=l%1024;
			l = l>>10;
			j++;
		}
		// Turns the remainder into hundredths, truncated, e.g. 100/1024 gives 9, padded to "09".
		end=(int)(r*1.0f/1024 * 100);
		// 小数部分补足两位
		String decimal=(end<10?"0":"")+end;

		switch(j){
			case 0: result=l+"B";
				break;
			case 1: result=l+"."+decimal+"KB";
				break;
			case 2: result=l+"."+decimal+"MB";
				break;
			case 3: result=l+"."+decimal+"GB";
				break;
			case 4: result=l+"."+decimal+"TB";
				break;
			default:
				result="--";
		}

		return result;
	}

	/**
	 * 创建一个外部缓存路径
	 * @param ext 扩展名
	 */
	public static String createExternalCachePath(Context c, String ext){
		// The name is the current millis plus five random capitals plus ext, and ensureFile
		// creates the empty file before the path is returned.
		String extCachePath=c.getExternalCacheDir().toString();
		if(ext!=null && !ext.startsWith("."))
			ext="."+ext;
		extCachePath+="/"+System.currentTimeMillis()+randomLetters(5)+ext;
		ensureFile(extCachePath);
		return extCachePath;
	}

	/**
	 * Falls back to application/octet-stream when the path is null, has no dot, names no existing
	 * file, or has an extension MimeTypeMap does not know.
	 */
	private String getMimeType(String filePath){
		String type=null;
		if(filePath!=null){
			int i=filePath.lastIndexOf(".");
			if(i!=-1){
				File file = new File(filePath);
				if(file.exists()) {
					MimeTypeMap mtm = MimeTypeMap.getSingleton();
					type = mtm.getMimeTypeFromExtension(filePath.substring(i + 1).toLowerCase());
				}
			}
		}
		if(type==null)
			type="application/octet-stream";
		return type;
	}

	public static String joinPath(String dir, String filePath){
		String path=null;
		if(dir==null)
			path=filePath;
		else if(filePath==null)
			path=dir;
		else{
			// Only the last component of filePath is kept, so joinPath("/a", "x/y.txt") gives
			// "/a/y.txt".
			filePath=getFileName(filePath);
			if(dir.charAt(dir.length()-1)=='/')
				path=dir+filePath;
			else
				path=dir+"/"+filePath;
		}
		return path;
	}

	public static boolean isExternalStorageMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDownloadDir(){
		String dir=null;
		// getExternalFilesDir can return null, for example when shared storage is unavailable, so
		// "/sdcard/" is used instead.
		File downloadDir = CLApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (downloadDir != null)
			dir= downloadDir.getAbsolutePath();
		if(dir==null)
			dir= "/sdcard/";
		return dir;
	}

	public static String getCacheFilePath(Context c, String fileName){
		if(fileName==null)
			fileName="tmp";
		String path = c.getExternalCacheDir().toString() + "/" + fileName;
		ensureFile(path);
		return path;
	}

	/**
	 * A relative dir is resolved under the external cache directory and created if missing.
	 * Returns null when dir is null, storage is not mounted or the file cannot be created.
	 * Otherwise returns dir/<millis><ext>, with ext given a leading dot if it lacks one.
	 */
	public static String createTimestampFile(Context c, String dir, String ext){
		if(dir==null)
			return null;
		if(!isExternalStorageMounted()){
			return null;
		}
		if(!dir.startsWith("/")){
			dir=c.getExternalCacheDir().getAbsolutePath()+"/"+dir;
		}
		File df=new File(dir);
		if(!df.exists()){
			df.mkdirs();
		}
		String timeStamp = "" + System.currentTimeMillis();
		String result=null;
		int l=dir.length();
		if(ext==null)
			ext="";
		else if(ext.startsWith("."))
			;
		else
			ext="."+ext;
		if(ext==null)
			ext="";
		if(dir.charAt(l-1)=='/'){
			result=dir+timeStamp+ext;
		}else{
			result=dir+"/"+timeStamp+ext;
		}
		File file = new File(result);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}

	/**
	 * 得到程序外部缓存目录
	 */
	public static String getExternalCachePath(Context c, String sepcPath){
		String extCachePath=null;
		File cacheDir = c.getExternalCacheDir();
		// Returns null when the external cache directory does not exist.
		if(cacheDir.exists()){
			if(sepcPath!=null)
				extCachePath=cacheDir.getAbsolutePath()+"/"+sepcPath;
			else
				extCachePath=cacheDir.getAbsolutePath();
		}
		return extCachePath;
	}

	/**
	 * filePath = /abc/def.txt   return def.txt
	 * return null mean param error
	 * return ""  mean result is empty
	 */
	public static String getFileName(String filePath){
		String result=null;
		if(filePath==null)
			result=null;
		else if("".equals(filePath))
			result="";
		else{
			// When the path ends with '/', the trailing slash is dropped and the search repeats,
			// so "/abc/def/" gives "def". A path with no slash is returned whole.
			int i=filePath.lastIndexOf("/")+1;
			if(i!=filePath.length()){
				result=filePath.substring(i);
			}else{
				result=getFileName(filePath.substring(0, i-1));
			}
		}
		return result;
	}

	/**
	 * Creates missing parent directories, then the file. An existing file is returned untouched;
	 * null is returned only when createNewFile throws.
	 */
	public static File ensureFile(String filePath){
		File file = new File(filePath);
		if (!file.exists()) {
			File parent=file.getParentFile();
			if(!parent.exists()){
				parent.mkdirs();
			}
			try {
				if(!file.exists()){
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file=null;
			}

		}
		return file;
	}

	/**
	 * /abc/def.txt 返回 .txt
	 * 如果路径参数为空返回null，没有扩展名返回""
	 */
	public static String getFileExtension(String filePath){
		String ext=null;
		if(filePath==null)
			ext=null;
		else{
			// Only the last path component is searched, so a dot in a directory name is ignored.
			String fn=filePath.substring(filePath.lastIndexOf("/")+1);
			int i = fn.lastIndexOf(".");
			// A dot at index 0, as in ".profile", counts as no extension and gives "".
			if(i>0){
				ext=fn.substring(i);
			}else{
				ext="";
			}
		}
		return ext;
	}

	/**
	 * Returns copyFile's code: 1 if the source is missing, 2 on success, 3 on failure. The
	 * destination may be renamed with a number prefix if it already exists. mv deletes the source
	 * after a successful copy.
	 */
	public int copyToUniquePath(String sourceFilePath, String destPath, boolean mv){
		UniquePathHelper uph=new UniquePathHelper();
		destPath=uph.getUniquePath(destPath);
		return copyFile(new File(sourceFilePath), new File(destPath), mv);
	}

	public void openFile(String filePath, int mode){
		//注意返回type的时候最好是全部小写
		String type = null;
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		int i=filePath.lastIndexOf(".");
		if(i!=-1) {
			// type stays null when there is no dot or the extension is unknown.
			type = mtm.getMimeTypeFromExtension(filePath.substring(i + 1).toLowerCase());
		}
		openFileWithType(filePath, type, mode);
	}

	public void openTextReader(String filePath, long fileLen){
		if(filePath!=null){
			// TextReaderAC reads the path and length from the "file_path" and "file_len" extras.
			Intent intent=new Intent(context, TextReaderAC.class);
			intent.putExtra("file_path", filePath);
			intent.putExtra("file_len", fileLen);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds "ip" and "port" extras so the reader can fetch a remote file.
	 */
	public void openRemoteTextReader(String remoteFilePath, long fileLen, String ip, int port){
		if(remoteFilePath!=null){
			Intent intent=new Intent(context, TextReaderAC.class);
			intent.putExtra("file_path", remoteFilePath);
			intent.putExtra("file_len", fileLen);
			intent.putExtra("ip", ip);
			intent.putExtra("port", port);
			context.startActivity(intent);
		}
	}

	public void openFileWithType(String filePath, String type, int mode){
		if(filePath!=null){
			File file = new File(filePath);
			Intent intent = new Intent("android.intent.action.VIEW");
			if (file.exists()) {
				//注意返回type的时候最好是全部小写
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					Uri apkUri = FileProvider.getUriForFile(CLApplication.appContext, CLApplication.packageName + ".fileprovider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(apkUri, type);
				}else{
					intent.setDataAndType(Uri.fromFile(file), type);
				}
				try {
					context.startActivity(intent);

					return;
				} catch (ActivityNotFoundException anfe) {
					showFileInfo(filePath);
					return;
				}
			}
		}
		// Reached only when the path is null or the file does not exist.
		DiaDD.showResDialog(context, null,
				R.string.txt_alert, R.string.txt_ok, null,
				R.string.warn_file_not_exist);
	}

	/**
	 * Returns null when the file cannot be opened.
	 */
	public String readText(File f){
		String txt=null;
		try {
			FileInputStream fis=new FileInputStream(f);
			txt= NetUtils.readStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return txt;
	}

	public boolean writeText(String filePath, String text){
		return writeText(filePath, text, false);
	}

	public boolean writeText(String filePath, String text, boolean append){
		boolean res=false;
		FileOutputStream fos = null;
		FileWriter fw = null;
		File file=null;
		// ensureFile creates the file and its parents, so a path with missing folders still works.
		file = FileUtil.ensureFile(filePath);
		if(file!=null) {
			int MAXLEN=1024*512;
			// Text under 512K characters is written in one call as bytes in the platform default
			// charset; longer text is copied through a FileWriter in 2048-character chunks.
			if(text.length()<MAXLEN) {
				try {
					fos = new FileOutputStream(file, append);
					fos.write(text.getBytes());
					fos.close();
					res=true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				StringReader sr=new StringReader(text);
				char[] buf=new char[2048];
				int len=0;
				try {
					fos = new FileOutputStream(file, append);
					fw = new FileWriter(file, append);
					while((len=sr.read(buf))>0){
						fw.write(buf, 0, len);
					}
					res=true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(sr!=null){
						sr.close();
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(fw!=null){
						try {
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return res;
	}

	public void shareFile(Context c, String filePath, String toastMsg){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		File file = new File(filePath);
		Uri uri = FileUtil.getFileUri(file,shareIntent);
		// getMimeType falls back to application/octet-stream, so the share intent always has a
		// type.
		shareIntent.setDataAndType(uri, this.getMimeType(filePath));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		c.startActivity(shareIntent);
		DiaDD.showToastText(c, toastMsg);
	}

	public void showFileInfo(String filePath){
		if(filePath!=null) {
			File f = new File(filePath);
			StringBuilder sb=new StringBuilder();
			if(!f.exists()){
				sb.append(context.getString(R.string.warn_file_not_exist));
			}else {
				sb.append(context.getString(R.string.txt_file_name)).append(f.getName()).append("\n");
				// Size is in whole kilobytes, truncated: 1500 bytes shows "1KB".
				sb.append(context.getString(R.string.txt_file_size)).append((f.length() >> 10)).append("KB").append("\n");
				sb.append(context.getString(R.string.txt_file_path)).append(filePath).append("\n");
			}
			DiaDD.showResDialogWithText(context, null, R.string.txt_alert, -1, null, R.string.txt_ok, null, sb.toString());
		}
	}

	/**
	 * Returns null when the file does not exist.
	 */
	public String readFileText(String filePath){
		String result=null;
		File f = new File(filePath);
		if(f!=null && f.exists()){
			result=readText(f);
		}
		
		return result;
	}

}
