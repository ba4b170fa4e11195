/*
 * Lists the non-hidden subfolders of a current directory for a ListView and lets the user walk the
 * tree: tapping a row opens that folder, and goUp moves to the parent unless already at external
 * storage. changePath is the single way to move; it rebuilds items as absolute paths, refreshes
 * the list and reports the path through PathListener. currentDir and items are the state that
 * getCount, getView, getCurrentPath and goUp read.
 */
package com.android.carl.carllib.folderchoose;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class FolderAdapter extends BaseAdapter{

    // 当路径更改时的回调接口
    public interface PathListener{
        void onPathChanged(String newPath);
    }

    // data
    File currentDir  ; // 当前路径
    String[] items;  // 对象列表
    /**
     * Absolute path of external storage; goUp compares currentDir to it by exact string equality,
     * so navigation stops there.
     */
    String rootPath ; // 根目录，不再向上

    PathListener listener; // 路径改变是用来修改路径文本

    /**
     * The listener must be set before changePath runs, because the initial changePath call invokes
     * it at once.
     */
    public FolderAdapter(String initialPath, PathListener listener, ViewGroup parent){
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.listener = listener;
        changePath(initialPath); // 初始化状态
    }

    /**
     * Keeps the text after the last slash, e.g. /sdcard/Download gives Download; a name with no
     * slash comes back whole since lastIndexOf yields -1.
     */
    private String getDisplayName(String name){
        // 获取显示名字
        return name.substring(name.lastIndexOf("/")+1);
    }

    public String getCurrentPath(){
        // 返回获取的路径
        return currentDir.getAbsolutePath();
    }

    public void changePath(String newDir){
        // 改变当前目录为path指定的目录

        File file = new File(newDir);

        currentDir  = file;

        // Only an existing directory replaces items; otherwise the old list stays shown while
        // currentDir and the path text still move to newDir.
        if( null != file && file.exists() && file.isDirectory()){

            File[] subFiles = file.listFiles();

            // listFiles returns null when the directory cannot be read, giving an empty list
            // because getCount treats null items as zero.
            if(null == subFiles){
                items  = null;
            }else{
                Queue<String> paths = new LinkedList<String>();

                for(File f : subFiles){
                    // Plain files and folders whose names start with a dot are skipped.
                    if(f.isDirectory() && !f.getName().startsWith(".")){
                        paths.offer(f.getAbsolutePath());
                    }
                }

                int size = paths.size();

                items = null;
                items = new String[size];

                int idx = 0;
                while(!paths.isEmpty()){
                    items[idx++] = paths.poll();
                }
            }
            this.notifyDataSetChanged();
        }
        // 回调通知上层，修改当前路径文本
        listener.onPathChanged(newDir);
    }

    public void goUp(){
        // 移动到上一级
        if(!currentDir.getAbsolutePath().equals(rootPath)) {
            // getParent returns null at the file system root, and then nothing changes.
            String parentPath = currentDir.getParent();
            if(parentPath != null) {
                changePath(parentPath);
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView; // for reuse

        if(0==position &&  null == v ){
            TagLogger.logError(this, "v is null");
        }

        String item = items[position];
        if(item == null){
            item = "";
        }
        if(v == null){
            // 如果视图为null，则新建一个
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView  textView;
            textView = (TextView) inflater.inflate(R.layout.file_item, null);
            v = textView;

        }else{
            // 如果复用，检测原来是否为同一项 , 返回原view;
            String oldPath = v != null ? (String)v.getTag() : null;
            if(item.equals(oldPath)){
                return v;
            }
        }
        TextView textView = (TextView)v;
        textView.setText(getDisplayName(item)); // 显示简名

        // 设置响应函数，当点击时改变文件夹
        final String path = item;
        // The handler captures this row's path and calls changePath, which swaps the whole list
        // under the ListView.
        textView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                changePath(path);
            }
        });


        return v;
    }
}
