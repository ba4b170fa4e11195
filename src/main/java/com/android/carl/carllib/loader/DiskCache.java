/*
 * Keeps an index from URL keys to file names in a cache directory, with per-entry hit counts and a
 * running byte total, saved to an index file with Java serialization. put records a file already
 * on disk and get looks it up while counting a hit. When a limit is passed, put schedules
 * trimEntries and writeIndex on TaskScheduler. countLock guards the counters, mapLock guards the
 * map, and saveLock lets one writeIndex run at a time.
 */
package com.android.carl.carllib.loader;

import android.content.Context;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.UniquePathHelper;
import com.app.cache.SortedTreeNode;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DiskCache {

	private static DiskCache instance;

	/**
	 * Only the first call's context and path are used; later calls return that instance whatever
	 * they pass.
	 */
	public static DiskCache getInstance(Context context, String path) {
		if (instance == null) {
			instance = new DiskCache(context, path);
		}
		return instance;
	}

	public static void flushAll() {
		if (instance != null) {
			instance.writeIndex();
		}
	}

	int entryCount = 0;
	long totalBytes;

	String cacheDir;
	Object countLock = new Object();
	boolean dirty;
	Object mapLock = new Object();
	/**
	 * Hard limits that trigger a trim; trimEntries then cuts down to loadFactor of them, 750
	 * entries or 150 MB.
	 */
	final int maxEntries = 1000;
	final long maxBytes = 200 * 1024 * 1024;

	float loadFactor = 0.75f;

	String indexFilePath;

	boolean saving;

	Object saveLock = new Object();

	/**
	 * Counts puts that added a file; once it reaches trimThreshold (10), put schedules a
	 * background index write on each call.
	 */
	int pendingWrites;
	final int trimThreshold = 10;

	HashMap<String, KeyPair> entries = new HashMap<String, KeyPair>();

	private DiskCache(Context context, String path) {
		cacheDir = path;
		indexFilePath = FileUtil.getCacheFilePath(context, "discc.data");
		readIndex();
	}

	/**
	 * Does nothing unless entries exceed 750 or totalBytes exceeds maxBytes. Otherwise it walks
	 * entries in SortedTreeNode order under the hits comparator, removing each until the count is
	 * at most 750 and bytes are at most 150 MB. For example, 1010 entries under the byte limit
	 * gives max 260, so 260 entries go. Files are deleted only after both locks are released.
	 */
	private void trimEntries() {
		List<String> trimmed = new LinkedList<String>();
		long bytes;
		synchronized (countLock) {
			bytes = totalBytes;
		}
		long freed = 0;
		synchronized (mapLock) {
			int max = (int) (entries.size() - maxEntries * loadFactor);
			if (max <= 0 && bytes <= maxBytes) {
				return;
			}
			Iterator<KeyPair> it = entries.values().iterator();
			Comparator<KeyPair> cmptor = new Comparator<KeyPair>() {
				@Override
				public int compare(KeyPair lhs, KeyPair rhs) {
					return lhs.hits - rhs.hits;
				}

			};
			SortedTreeNode<KeyPair> treeNode = new SortedTreeNode<KeyPair>();
			while (it.hasNext()) {
				treeNode.insert(it.next(), cmptor, true);
			}
			it = treeNode.iterator();
			while (it.hasNext() && (max > 0 || bytes > maxBytes * loadFactor)) {
				KeyPair pair = it.next();
				long len = new File(FileUtil.joinPath(cacheDir, pair.fileName)).length();
				bytes -= len;
				freed += len;
				trimmed.add(pair.fileName);
				entries.remove(pair.key);
				max--;
			}
			entryCount = entries.size();
		}
		synchronized (countLock) {
			totalBytes -= freed;
		}
		for (String name : trimmed) {
			String fp = FileUtil.joinPath(cacheDir, name);
			File f = new File(fp);
			f.delete();
		}
	}

	/**
	 * Names the file after the decimal hashCode of url inside cacheDir; UniquePathHelper and
	 * FileUtil.ensureFile settle the final path.
	 */
	public File getFile(String url) {
		String fp = FileUtil.joinPath(cacheDir, url.hashCode() + "");
		return FileUtil.ensureFile(new UniquePathHelper().getUniquePath(fp));
	}

	/**
	 * Stores only the bare file name of path, so get rebuilds the full path under cacheDir. Both
	 * branches then check the hard limits and, if either is passed, schedule a trim followed by an
	 * index write.
	 */
	public void put(String url, String path) {
		String name = FileUtil.getFileName(path);
		File f = new File(path);
		if (f.exists()) {
			synchronized (countLock) {
				totalBytes += f.length();
				entryCount++;
			}
			synchronized (mapLock) {
				entries.put(url, new KeyPair(url, name));
			}
			dirty = true;
			pendingWrites++;
			if (pendingWrites >= trimThreshold) {
				TaskScheduler.getInstance().execute(new Task() {
					@Override
					public void onRun() {
						writeIndex();
					}

					@Override
					public boolean isFront() {
						return false;
					}
				});
			}
		} else {
			TagLogger.logError(this, "add a file to cache cc , file not exist");
		}
		if (entryCount > maxEntries || totalBytes > maxBytes) {
			TaskScheduler.getInstance().execute(new Task() {
				@Override
				public void onRun() {
					trimEntries();
					writeIndex();
				}

				@Override
				public boolean isFront() {
					return false;
				}
			});
		}
	}

	/**
	 * Returns null for an unknown key; a hit raises the pair's hit count, which decides eviction
	 * order in trimEntries.
	 */
	public String get(String key) {
		String realPath = null;
		KeyPair pair = entries.get(key);
		if (pair != null) {
			pair.hits += 1;
			realPath = FileUtil.joinPath(cacheDir, pair.fileName);
		}
		return realPath;
	}

	/**
	 * Layout is an int count, a long byte total, then KeyPair objects until end of stream or a
	 * null. Each loaded pair loses one hit, so entries not fetched again sink in the trim order.
	 * entryCount is rebuilt from the map in finally.
	 */
	public void readIndex() {
		File indexFile = new File(indexFilePath);
		if (!indexFile.exists() || !indexFile.canRead()) {
			return;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(indexFile);
			ObjectInputStream objIStream = new ObjectInputStream(is);
			objIStream.readInt(); // stored entry count, recomputed from the map below
			totalBytes = objIStream.readLong();
			Object obj;
			while (true) {
				try {
					obj = objIStream.readObject();
					if (null != obj) {
						synchronized (mapLock) {
							KeyPair pair = (KeyPair) obj;
							pair.hits--;
							entries.put(pair.key, pair);
						}
					} else {
						break;
					}
				} catch (EOFException e) {
					break;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					break;
				}
			}
			TagLogger.logDebug(this, "read cache info end: succ");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the byte total is reset, but pairs already read stay in the map.
			entryCount = 0;
			totalBytes = 0;
		} finally {
			entryCount = entries.size();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns at once when nothing changed or another thread is already saving. The index file
	 * must already exist, or nothing is written. dirty is cleared only after a successful flush,
	 * so a failed write leaves the changes pending.
	 */
	public void writeIndex() {
		if (!dirty) {
			return;
		}
		synchronized (saveLock) {
			if (saving) {
				return;
			}
			saving = true;
		}
		do {
			if (indexFilePath == null) {
				break;
			}
			File f = new File(indexFilePath);
			if (!f.exists()) {
				TagLogger.logError(this, "failed to create disc cc file");
				break;
			}
			FileOutputStream os = null;
			ObjectOutputStream oos = null;
			try {
				os = new FileOutputStream(f);
				oos = new ObjectOutputStream(os);
				synchronized (countLock) {
					oos.writeInt(entryCount);
					oos.writeLong(totalBytes);
				}
				synchronized (mapLock) {
					if (entries.size() > 0) {
						for (KeyPair pair : entries.values()) {
							oos.writeObject(pair);
						}
					}
				}
				oos.flush();
				dirty = false;
				oos.close();
				os.close();
				// both streams are closed already
				os = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						if (oos != null) {
							oos.close();
						}
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} while (false);
		synchronized (saveLock) {
			saving = false;
		}
	}
}
