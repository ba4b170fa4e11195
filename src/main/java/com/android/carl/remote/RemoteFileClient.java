/*
 * Speaks a command-based request and reply protocol over the streams inherited from
 * DownloadClient. It lists remote folders, downloads whole or scaled images into temporary .jpg
 * files, and moves files in chunks in either direction. Each request writes a command int, then
 * tagged parameters (a tag byte followed by its value), then a 0 byte; the reply starts with a
 * status from checkResponse before any payload. Listings fill a SortedMediaList with FolderItem or
 * FileHelper-made items. Chunked transfers keep a server-issued key in the TransferTask's state
 * field, so later chunks reuse it. All calls share one pair of streams, so each reply must be
 * fully read before the next request is written.
 */
package com.android.carl.remote;

import android.content.Context;

import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.Media.bitmap.TransferTask;
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.offerbar.DownloadClient;
import com.android.carl.carllib.offerbar.UuidHelper;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TempFiles;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RemoteFileClient extends DownloadClient {

	Context context;
	/**
	 * Builds the MediaItem for every non-folder entry in both listing formats.
	 */
	FileHelper cache;
	
	public RemoteFileClient(Context context){
		this.context=context;
		cache=new FileHelper();
	}

	/**
	 * Reads one download reply: a status, then a long byte count, then exactly that many bytes,
	 * copied into a new cache file ending in .jpg. Returns the absolute path, or null when the
	 * status is non-zero or the stream ends or fails mid-copy. A count of 0 or less also gives
	 * null, and no file is made.
	 */
	private String downloadToJpeg(Context context) {
		String filePath = null;
		int stateCode = checkResponse();// 检查服务器状态,如果服务器准备就绪，继续处理
		if (stateCode != 0) {
			TagLogger.logError(this, "dn file state erro, failed" + stateCode);
			handleError(stateCode);

		} else {
			long len = readLong();
			TagLogger.logError(this, "dn file len " + len);
			if (len > 0) { // 开始下载文件,保存到本地缓存目录里
				File tempfile = TempFiles.createCacheFile(context, ".jpg");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempfile);
					byte[] buff = new byte[4096];
					try {
						int ln;
						while (len > 0) { // 读取
							// Never asks for more than remains, so bytes of the next reply stay in
							// the stream. For example, 10000 bytes may arrive as 4096, 4096, then
							// 1808.
							if (len < 4096) {
								ln = inputStream.read(buff, 0, (int) len);
							} else {
								ln = inputStream.read(buff, 0, buff.length);
							}
							// read may return fewer bytes than asked, so only the count actually
							// read is subtracted.
							if (ln != -1) {
								len -= ln;
								// 将读取到的写入到fos
								fos.write(buff, 0, ln);
							} else {
								return null;
							}
						}
						TagLogger.logError(this, "dn file success");

					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}

				} catch (FileNotFoundException e) {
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
				filePath = tempfile.getAbsolutePath();
			}
		}
		return filePath;
	}
	
	/**
	 * Writes one chunk reply into the download folder, in a file named after the last segment of
	 * task.path, starting at task.offset, so chunks from separate calls fill one file. A length
	 * that differs from task.length is only logged; the server's count decides how many bytes are
	 * read. Progress is reported to the TransferTask after every write.
	 */
	private String receiveData(DownloadHelper.DownloadTask task) {
		int stateCode = checkResponse();// 检查服务器状态,如果服务器准备就绪，继续处理
		if (stateCode != 0) {
			TagLogger.logError(this, "dn file state erro, failed" + stateCode);
			handleError(stateCode);
		}else {
			long len = readLong();
			if(task.length!=0&&len!=task.length){
				TagLogger.logError(this, "erro:download data not match");
			}
			/**
			 * 将文件写到本地缓存文件夹
			 */
			FileIconCache cache = FileIconCache.getInstance();

			try {
				String dir = cache.getDownloadDir(context);
				int index = task.path.lastIndexOf("/");
				String path = task.path.substring(index+1);
				path = dir + "/" + path;
				
				TransferTask btask = task.source;
				// Mode "rw" creates the file if it is absent and does not truncate it, so chunks
				// written earlier survive.
				RandomAccessFile randomfile = new RandomAccessFile(path, "rw");
				btask.setDisplayName(path);
				long initlen = task.totalSize;
				// 按服务器返回的长度读取
				long remaining = len;
				byte[] buff = new byte[4096];
				try {
					int ln;
					// Seeking first places each chunk at its own position. For example, offset
					// 8192 with 4096 bytes fills positions 8192 to 12287 and leaves earlier bytes
					// in place.
					randomfile.seek(task.offset);
					while (remaining > 0) { // 读取
						if (remaining < 4096) {
							ln = inputStream.read(buff, 0, (int) remaining);
						} else {
							ln = inputStream.read(buff, 0, buff.length);
						}
						if (ln != -1) {
							remaining -= ln;
							// 将读取到的写入到fos
							randomfile.write(buff, 0, ln);
							btask.addProgress(path,initlen, ln);
							 
						} else {
							return null;
						}
					}
					TagLogger.logError(this, "dn file success");

				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}finally{
					if (randomfile != null) {
						try {
							randomfile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
				
			}
		}
		return null;

	}
	/**
	 * 列出所有文件；
	 */
	public String listFiles(int type, SortedMediaList list) {
		// Sends command 3 with the file type (tag 2) and this device's id (tag 3) but no path tag.
		// The reply is parsed by listRemote.
		TagLogger.logError(this, "file list is called");
		// 提交一条REQUEST_FILE_DATA请求
		writeInt(3);
		// 指定 FILE_TYPE
		writeByte(2);
		writeByte(type);
		// 指定DEVID
		writeByte(3);
		writeString(UuidHelper.getUuid(CLApplication.getAppContext()));
		// 告知服务终止请求参数
		writeByte(0);
		// 并获取返回数据
		String dir = listRemote(list);
		return dir == null ? null : dir;

	}

	/**
	 * Sends command 5 with only the path. Unlike resumeDownload, it sends no offset, length or
	 * key, and the reply is read as one whole download.
	 */
	public String downloadFile(Context context, String path) {
		if (path == null)
			return null;
		writeInt(5);

		writeString(path);

		writeByte(0);

		String filePath = downloadToJpeg(context);
		return filePath;
	}

	/**
	 * 从服务器下载文件，并根据传入的长宽适当缩放；
	 * 长宽值为-1时表示传入参数无效；
	 */
	public String downloadScaled(Context context, String path, int width,
			int height) {
		if (path == null)
			return null;
		// A width or height of -1 skips scaling and falls back to downloadOriginal.
		if (width == -1 || height == -1)
			return downloadOriginal(context, path);
		writeInt(9);// 发送一条缩放指令

		writeString(path);

		// Tag 1 carries the width and tag 2 the height, each as an int.
		writeByte(1);
		writeInt(width);
		writeByte(2);
		writeInt(height);
		writeByte(0);
		String filePath = downloadToJpeg(context);

		return filePath;
	}

	/**
	 * 不带尺寸参数下载文件；
	 */
	public String downloadOriginal(Context context, String path) {
		if (path == null)
			return null;
		// Uses the same command 9 as downloadScaled, but without size tags.
		writeInt(9);

		writeString(path);

		writeByte(0);

		String filePath = downloadToJpeg(context);
		return filePath;
	}

	/**
	 * 列出指定目录文件；
	 * 
	 * @param targetDir
	 *            目标路径；
	 * @return the dir from server
	 */
	public String listDirectory(String targetDir, int fileType, SortedMediaList list) {
		// A null folder means the default listing, sent without a path tag.
		if (targetDir == null) {

			return listFiles(fileType,list);
		}

		// 提交一条REQUEST_FILE_DATA请求
		writeInt(3);
		// 指定 FILE_TYPE
		writeByte(2);
		writeByte(fileType);
		// 指定path
		writeByte(1);
		writeString(targetDir);
		// 指定DEVID
		writeByte(3);
		writeString(UuidHelper.getUuid(CLApplication.getAppContext()));
		// 告知服务终止请求参数
		writeByte(0);
		// 并获取返回数据
		String dir = listRemote(list);
		// When listRemote gives null, the requested path is returned instead, whereas listFiles
		// returns null.
		return dir != null ? dir : targetDir;
	}

	/**
	 * 开始或继续一个下载任务；
	 */
	public String resumeDownload(DownloadHelper.DownloadTask task) {
		 if (task == null||task.path==null){
			 return null;
		 }
		 // Both lengths being 0 means there is nothing to fetch, so no request is sent.
		 if(task.length==0&&task.totalSize==0){
			 TagLogger.logError(this, "dn task file len is 0, abort loading ");
			 return null;
		 }
		TransferTask btask=task.source;
		// The TransferTask's state holds the server's transfer key; a value below 0 means no key
		// yet, so command 11 asks for one and it is stored for later chunks.
		int key=btask.state;
		if(key<0){ //开始一个任务
			//获取一个loading key
			writeInt(11);
			writeString(task.path);
			writeByte(1);
			// The tag 1 value 5 equals the download command sent next; uploadFile sends 4 here,
			// its own command number.
			writeInt(5);
			writeByte(0);
			key=readInt();
			if(key<0){
				TagLogger.logError(this, "erro: create loading key failed on server");
				return null;
			}else{
				btask.state=key;
			}
		}
		//		提交下载一个指定长度的任务
		writeInt(5);
		writeString(task.path);
		writeByte(1);
		writeLong(task.offset);
		writeByte(2);
		writeLong(task.length);//每次缓冲，可能多次下载获取到一整个文件;
		//从指定loading key开始
		writeByte(3);
		writeInt(key);
		//关于分段文件下载的设置！
		writeByte(4);
		writeByte(task.partIndex);
		writeByte(6);
		// A partCount of 0 is sent as 1, so a single-part file still reports one part.
		writeByte(task.partCount==0?1:task.partCount);//至少传递文件片数为1
		//参数结束
		writeByte(0);
		
		String filePath = receiveData(task);
		return filePath;
	}

	/**
	 * Parses the binary listing: a prefixed folder name, a file count, and then for each file a
	 * run of tagged fields (1 child count, 2 name, 3 size) closed by the bytes 0,255,0. A folder
	 * name of "/" becomes "", so a joined path reads "/name" rather than "//name".
	 */
	public String readFileList(SortedMediaList list) throws IOException {
		String dir = readPrefixedString();
		if (dir == null)
			return null;
		if ("/".equals(dir))
			dir = "";
		// 接下来，将发生file item的读取操作；
		int fileCount = readInt();
		if (fileCount == 0)
			return dir;
		String path = null;
		int nameCount;
		// 该标记位标识当前是否在读取一个file的字段；
		boolean readName;
		// path and len live outside the per-item loop, so an item without tag 2 or tag 3 keeps the
		// previous item's value.
		long len = -1;
		// 目录标记优先于长度标记；
		int dirCount;
		for (int i = 0; i < fileCount; i++) {
			readName = true;
			nameCount = -1;
			dirCount = -1;
			// 循环读取一个file的所有字段，直到遇到结束标记 0,255,0
			while (readName) {
				switch (inputStream.read()) {
				case 0:
					if (nameCount == -1) {
						nameCount++;
					} else {
						if (nameCount == 1) {
							readName = false;
						} else {
							nameCount = -1;
						}
					}
					break;

				case 1:
					dirCount = readInt();
					break;
				case 2:
					path = dir+ "/"+readPrefixedString();
					break;
				case 3:
					len = readLong();
					break;
				case 255:
					if (nameCount == 0) {
						nameCount++;
					} else {
						nameCount = -1;
					}
					break;
				// read returns -1 at end of stream; without this throw the loop would never exit.
				case -1:
					throw new IOException("end of stream");
				default:
					break;
				}
			}
			MediaItem item = null;
			// A positive child count makes a folder; a count of 0 or a missing one (-1) makes a
			// plain file item.
			if (dirCount > 0) {
				item = new FolderItem(context, path, dirCount);
			} else {
				item = cache.createItem(context,  path,
						true);
			}
			item.bannerMode=true;
			item.setSize(len);
			list.addItem(item);
		}
		return dir;
	}

	/**
	 * 读取服务器返回的文件列表；
	 */
	public String listRemote(SortedMediaList list) {

		// After the status, an int picks the format: a negative value gives null, 0 means the
		// binary listing read by readFileList, and a positive value is the byte length of a JSON
		// reply. A binary parse failure also ends in null.
		int stateCode = checkResponse();
		if (stateCode != 0) {
			handleError(stateCode);
			return null;
		}
		int len = readInt();
		if (len < 0)
			return null;
		if (len == 0) {
			try {
				return readFileList(list);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String json = readString(len);
			if (json == null)
				return null;
			JsonArray obj = new JsonBlockParser().parse(json);
			// The JSON reply counts only with status 1 and a dir present. Entries without a name
			// are skipped, type 1 marks a folder, and each item takes last_modified and length.
			if (obj.getInt("status") == 1) {
				int size = obj.getInt("size");
				TagLogger.logError(this, "file num: " + size);
				String dir = obj.getString("dir");
				if (dir != null) {
					if (size > 0) {
						JsonArray array = (JsonArray) obj.getValue("data");
						int fileSize = array == null ? 0 : array.getSize();
						for (int i = 0; i < fileSize; i++) {
							JsonObject jitem = array.getItem(i);
							String f = jitem.getString("name");
							if (f == null)
								continue;
							MediaItem item = null;
							if (jitem.getInt("type") == 1) {
								item = new FolderItem(context, dir + "/"
										+ jitem.getString("name"));
							} else {
								item = cache.createItem(context, dir
										+ "/" + f,
										true);
							}
							item.bannerMode=true;
							item.lastModified=jitem.getLong("last_modified");
							item.setSize(jitem.getLong("length"));
							list.addItem(item);
						}
					}
					TagLogger.logError(this, "load remote file end");
					return dir;
				}
			}
		}
		return null;

	}

	/** 上传文件；
	 * @param task
	 */
	public void uploadFile(DownloadHelper.DownloadTask task) {
		 // When the task has no key, asks for one with command 11 (tag 1 value 4, tag 2 the local
		 // file length). It then sends command 4 with the bare file name, the range, the key, the
		 // part fields and the length again as tag 7. Only a reply of 0 goes on to uploadChunk;
		 // other codes are logged.
		 if (task == null||task.path==null){
			 return ;
		 }
		 File file=new File(task.path);
		TransferTask btask=task.source;
		int key=btask.state;
		if(key<0){ //开始一个任务

			writeInt(11);
			writeString(task.path);
			writeByte(1);
			writeInt(4);
			writeByte(2);
			writeLong(file.length());
			writeByte(0);
			key=readInt();
			if(key<0){
				TagLogger.logError(this, "erro: create loading key failed on server");
				return ;
			}else{
				btask.state=key;
			}
		}
		//		提交上传一个指定长度的任务
		writeInt(4);
		
		writeString(file.getName()); 
		writeByte(1);
		writeLong(task.offset);
		writeByte(2);
		writeLong(task.length);
		//从指定loading key开始
		writeByte(3);
		writeInt(key);
		//关于分段文件的设置！
		writeByte(4);
		writeByte(task.partIndex);
		writeByte(6);
		// Unlike resumeDownload, partCount is sent as it stands, including 0.
		writeByte(task.partCount);
		//上传时额外传递文件长度
		writeByte(7);
		writeLong(file.length());
		//参数结束
		writeByte(0);
		 int code = readInt();
		 if(code==0){
			 uploadChunk(task);
		 } else {
			 TagLogger.logError(this, "upload file failed"+code);
		 }
			
	}
	
	@Override
	public boolean isConnected(){
		// The client counts as connected while both streams are set; close() clears them.
		return inputStream!=null&&outputStream!=null;
	}
	
	@Override
	public void sendEndMark(){
		if(isConnected()){
			// Command 10 is written only while connected, since writing needs the output stream.
			writeInt(10);
		}
	}
	
	/**
	 * Writes up to task.length bytes read from the local file straight onto the output stream,
	 * with no framing, then reads a status. Returns true only when that status is 0.
	 */
	public boolean uploadChunk(DownloadHelper.DownloadTask task) {
		boolean result=false;
		File file = new File(task.path);
		long initlen = file.length();
		// 不能小于0，也不能超过文件尾端；
		long end = task.offset + task.length;
		// A negative offset is logged and false is returned without sending anything.
		if (task.offset < 0) {
			TagLogger.logError(this, "erro : upload task out of bounds. start <0");
		} else {
			if (end > initlen) {
				TagLogger.logError(this, "erro : upload task out of bounds: eceed file length");
				return false;
			} else {
				TransferTask btask = task.source;
				// 读取file 并发送到远程服务器
				long len = task.length;
				RandomAccessFile randomFile;
				try {
					randomFile = new RandomAccessFile(task.path, "r");
					byte[] buff = new byte[4096];

					int ln;
					long initOffset = task.offset;
					
					try {
						while (len > 0) { // 发送chunk
							if (len < 4096) {
								ln = randomFile.read(buff, 0, (int)len);
							} else {
								ln = randomFile.read(buff, 0, buff.length);
							}

							// the file ended early
							if (ln == -1) break;
							outputStream.write(buff, 0, ln);
							len -= ln;
							btask.addProgress(task.path, initlen, ln);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						randomFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// The status is read even when opening or reading the file failed, so the reply to
				// this request is always consumed.
				int code = this.checkResponse();
				if (code == 0) {
					
					result= true;
				}
				
			}
		}
		return result;
	}

	@Override
	public void close() {
		if(socket!=null){
			try {
				// Command 8 is written before the socket closes. The streams and socket are then
				// nulled, so isConnected() is false and a second close does nothing.
				writeInt(8);
				// 关闭清理；
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
			outputStream = null;
			socket = null;
		}
	}

	void handleError(int errorCode) {
		if (errorCode > 0) {
			switch (errorCode) {

			}
		}
		return;
	}
}
