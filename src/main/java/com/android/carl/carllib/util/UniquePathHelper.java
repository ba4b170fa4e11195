/*
 * Picks a free file path in the same directory and optionally moves a file there. getUniquePath
 * counts up a number at the front of the name; for example, when "3a.txt" exists it tries
 * "4a.txt", then "5a.txt". generateUniquePath builds a name from the current millis and a random
 * number. renameFileParts swaps the base name and/or extension. Each keeps appending to the
 * candidate name until File.exists() reports no file. renameFile and copyToUniquePath in FileUtil
 * rely on getUniquePath to avoid overwriting.
 */
package com.android.carl.carllib.util;

import java.io.File;

public class UniquePathHelper {
	// 解析文件名开头最多5位的数字并返回，剩余部分写回r[0]
	private int parseLeadingNumber(String[] r){
		int ret=0;
		if(r!=null&&r[0]!=null) {
			String b=r[0];
			int len=b.length(), i=0;
			if (len > 5)
				len = 5;
			for (; i < len; i++) {
				char c = b.charAt(i);
				if (c < '0' || c > '9') {
					break;
				}
			}
			if (i != 0) {
				r[0] = b.substring(i);
				ret = Integer.parseInt(b.substring(0, i));
			}
		}
		return ret;
	}

	private String generateUniquePath(String filePath, boolean mv){
		File file = new File(filePath);

		String fileName = file.getName();
		StringBuilder sb=new StringBuilder();
		sb.append(file.getParent()+"/");
		int l=sb.length();
		File f;
		int i=0;
		// The base is the millis followed by a random number from 0 to 99. The original extension
		// is kept.
		String suffix=""+(int)(Math.random()*100);
		String prefix=""+System.currentTimeMillis()+suffix;
		int idx=fileName.lastIndexOf(".");
		String dot="";
		if(idx!=-1)
			dot=fileName.substring(idx);
		while(true){
			sb.append(prefix).append(dot);
			f = new File(sb.toString());
			if(!f.exists())
				break;
			sb.setLength(l);
			// On each collision the counter is appended to the growing prefix, so the candidates
			// run base, base0, base01, base012.
			prefix+=i;
			i++;
		}
		if(mv)
			file.renameTo(f);//将文件移动至该路径
		return f.getAbsolutePath();
	}

	public String getUniquePath(String filePath){
		String destFilePath=null;
		if(filePath==null)
			destFilePath=null;
		else{
			File file = new File(filePath);
			// A path that does not exist yet is returned as given.
			if(!file.exists())
				destFilePath=filePath;
			else {
				String[] r=new String[1];
				String fileName = file.getName();
				r[0]=fileName;
				int no=parseLeadingNumber(r);
				fileName=r[0];

				if(file.exists()) {
					StringBuilder sb=new StringBuilder();
					sb.append(file.getParent()+"/");
					int l=sb.length();
					int idx=fileName.lastIndexOf(".");
					File f;
					String dot="";
					String prefix="";
					if(idx!=-1){
						dot=fileName.substring(idx);
						prefix=fileName.substring(0, idx);
					}else {
						// With no dot, the whole name follows the number, so "notes" becomes
						// "1notes".
						dot=fileName;
					}
					while(true){
						no+=1;
						sb.append(no).append(prefix).append(dot);
						f = new File(sb.toString());
						if(!f.exists()){
							break;
						}
						sb.setLength(l);
					}
					destFilePath=f.getAbsolutePath();
				}else{
					destFilePath=filePath;
				}
			}
		}
		return destFilePath;
	}

	public String renameFile(String oldPath, String newPath){
		String path=null;
		if(oldPath!=null&&newPath!=null){
			File file = new File(oldPath);
			if(file.exists()){
				path=this.getUniquePath(newPath);
				file.renameTo(new File(path));
			}
		}
		return path;
	}
	
	/**
	 * With both prefix and ext null, the file gets a timestamp name. Otherwise the base name is
	 * replaced by prefix and/or the extension by ext, which gets a leading dot unless it is empty.
	 * On collision the same 0, 01, 012 suffixes as generateUniquePath are added. Example:
	 * "/d/b.txt" with prefix "c" becomes "/d/c.txt", or "/d/c0.txt" if that is taken.
	 */
	public String renameFileParts(String filePath, String prefix, String ext){
		String destFilePath=null;
		if(filePath==null)
			destFilePath=null;
		else{
			if(prefix==null&&ext==null){
				destFilePath=generateUniquePath(filePath, true);
			}else{
				File file =new File(filePath);
				String fileName = file.getName();
				StringBuilder sb=new StringBuilder();
				sb.append(file.getParent()+"/");
				int l=sb.length();
				int idx=fileName.lastIndexOf(".");
				int i=0;
				String dot="";
				String p="";
				if(idx!=-1){
					dot=fileName.substring(idx);
					p=fileName.substring(0, idx);
				}else {
					dot=fileName;
				}
				if(prefix!=null)
					p=prefix;
				if(ext!=null){
					if( !(ext.length()==0 || ext.charAt(0)=='.'))
						ext="."+ext;
				}else{
					ext=dot;
				}
				File f = null;
				while(true){
					sb.append(p).append(ext);
					f = new File(sb.toString());
					if(!f.exists())
						break;
					sb.setLength(l);
					p+=i;
					i++;
				}
				file.renameTo(f);
				destFilePath=f.getAbsolutePath();
			}
		}
		return destFilePath;
	}
}
