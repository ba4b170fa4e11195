package com.belronix.apps.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.LoadingListAdapter;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.PullRefreshLayout;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.belronix.apps.AppResources;
import com.belronix.apps.data.AppRegistry;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.MusicPlayer;
import com.belronix.apps.ui.AudioCardHolder;
import com.belronix.apps.ui.CardViewFactory;
import com.belronix.apps.ui.TopicCardHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

/**
 * apapter to load feeds form server
 */
public class TopicListAdapter extends LoadingListAdapter implements
        TopicCardHolder.ItemProvider {

    final int requestCode = 17;

    UserInfo clientConfig;

    ArrayList<Post> topics;
    PullRefreshLayout refreshLayout;
    CardViewFactory viewFactory;

    long cidLimit;

    Handler handler;
    WeakReference<ListView> listViewRef;

    Vector<Integer> connectionIds = new Vector<>();

    Object lock = new Object();
    private int topicId = 1;
    private int loadedCount = 0;
    CLCenterClient centerClient;

    MusicPlayer audioManager = MusicPlayer.createDetached();

    public TopicListAdapter(Context context, boolean hasLoadMore,
                            int topicId) {
        super(context, hasLoadMore);
        clientConfig = UserInfo.getCurrentUser(context);
        this.topicId = topicId;
        cidLimit = Long.MAX_VALUE;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppResources.id.cmd_topic_adp_post_refresh) {
                    cidLimit = Long.MAX_VALUE;
                    refresh();
                } else if (msg.what == AppResources.id.cmd_topic_adp_show_fail_tost) {
                    switch (msg.arg1) {
                        case 1:
                            showToast(context.getResources().getString(AppResources.string.txt_fail_good));
                            break;
                        case 2:
                            showToast(context.getResources().getString(AppResources.string.txt_fail_bad));
                            break;
                    }
                } else if (msg.what == AppResources.id.cmd_topic_adp_play_audio) {
                    playAudio((AudioCardHolder) msg.obj);
                }
            }
        };
        topics = new ArrayList<>();
        centerClient = CLCenterClient.getInstance();
        viewFactory = new CardViewFactory(LayoutInflater.from(context), handler);
    }

    public static int getTopicViewType(Post topic) {
        int type = 4;
        if (topic != null) {
            switch(topic.type) {
                case 1:
                    type = 5;
                    break;
                case 2:
                    type = 6;
                    break;
                case 3:
                    type = 7;
                    break;
            }
        }
        return type;
    }

    private void playAudio(AudioCardHolder holder) {
        Post topic = holder.getFeed();
        String path = AppRegistry.audioDir(context) + topic.tid + "-" + topic.cid + topic.url;
        audioManager.play(path, holder.getAnimatable());
    }

    private void saveToCache(final String json, final long newCid) {
        Task task = new Task() {
            @Override
            public void onRun() {
                if (topicId > 0) {
                    String lastSavedCidKey = "topics_last_saved_tpc_" + topicId;
                    long lastSavedCid = PrefsHelper.getLong2(context, lastSavedCidKey);
                    if (newCid != lastSavedCid) {
                        if (!StringHandle.isEmpty(json)) {
                            String filePath = loadMoreIfNeeded(topicId);
                            FileUtil fh = new FileUtil();
                            fh.writeText(filePath, json);
                        } else {
                            TagLogger.logError(this, "data is empty, no need to save to cache");
                        }
                    }
                } else {
                    TagLogger.logError(this, "er: tid is " + topicId + ", cant save data to cache");
                }
            }
            @Override
            public boolean isFront() {
                return false;
            }
        };
        TaskScheduler.getInstance().execute(task);
    }

    // requests one page of topics from the center and parses the reply
    private void clampViewType(final int page) {
        int connectionId = centerClient.connectCLCenter();
        if (connectionId > 0) {
            connectionIds.add(connectionId);

            centerClient.writeInt(connectionId, requestCode);
            centerClient.writeInt(connectionId, 1);
            centerClient.writeChar(connectionId, '\u0003');

            centerClient.writeStringVerified(connectionId, clientConfig.uuid);
            centerClient.writeChar(connectionId, '\u0001');

            centerClient.writeIntVerified(connectionId, topicId);
            centerClient.writeChar(connectionId, '\u0002');

            centerClient.writeLongVerified(connectionId, cidLimit);
            centerClient.writeChar(connectionId, '\0');

            CLCenterClient.ConnectionResult result = centerClient.readErroInfo(connectionId);
            if (!result.hasCode()) {
                TagLogger.logDebug(this, "bf read str" + connectionId);
                String content = centerClient.readString(connectionId);
                TagLogger.logDebug(this, "aft read str data " + connectionId);
                TagLogger.logDebug(this, "data :" + content);
                parseTopics(content, page);
            } else {
                TagLogger.logError(this, result.message);
                showToast(result.message);
                handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onLoadComplete(page, false, false);
                        }
                    }
                );
            }
        } else {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        onLoadComplete(page, false, false);
                    }
                }
            );
        }
        centerClient.disconnectClCenter(connectionId);
        connectionIds.removeElement(connectionId);
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }
        );
    }

    private void showToast(final String msg) {
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    DiaDD.showToastText(context, msg);
                }
            }
        );
    }

    // path of the cache file for the given topic, null without a cache dir
    private String loadMoreIfNeeded(int tid) {
        String dirPath = FileUtil.getExternalCachePath(context,
                "cashFlows");
        TagLogger.logDebug(this, "get getCash fiel dir " + dirPath);
        String filePath = null;
        if (dirPath != null) {
            filePath = dirPath + "/" + tid;
        }
        return filePath;
    }

    private void loadCachedTopics() {
        String filePath = loadMoreIfNeeded(topicId);
        if (filePath != null) {
            FileUtil fh = new FileUtil();
            String fileData = fh.readFileText(filePath);
            if (fileData != null) {
                parseTopics(fileData, 0);
                if (context != null) {
                    showToast(context.getString(AppResources.string.txt_network_fail));
                }
            }
        }
    }

    private ListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    @Override
    protected int getDataCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    protected View newItemView(int position, int convertViewType, Context context,
                               ViewGroup parent) {
        Post post = (Post) getItem(position);
        return viewFactory.createView(post, parent, convertViewType);
    }

    @Override
    protected View newHeaderView(int position, Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public View createFooterView(Context context, ViewGroup parent) {
        View footer = super.createFooterView(context, parent);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        footer.setPadding(0, pad, 0, 0);
        return footer;
    }

    @Override
    protected void loadPage(final int page) {
        Task loadTask = new LoadPageTask(page);
        TaskScheduler.getInstance().execute(loadTask);
    }

    @Override
    protected void bindHeader(View convertView) {}

    @Override
    protected void bindItem(int position, int convertViewType, View convertView) {
        BaseViewHolder vh = (BaseViewHolder) convertView.getTag();
        if (vh instanceof TopicCardHolder) {
            ((TopicCardHolder) vh).setItemProvider(this);
        }
        Object data = getItem(position);
        vh.bind(data, convertViewType);
    }

    void onTopicsLoaded(final int page, final LinkedList<Post> loaded) {
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (loaded == null) {
                        onLoadComplete(page, false, true);
                    } else {
                        synchronized (lock) {
                            if (page == 0) {
                                topics.clear();
                            }
                            topics.addAll(loaded);
                        }
                        if (loaded.size() > 0) {
                            cidLimit = loaded.get(loaded.size() - 1).cid;
                            onLoadComplete(page, true, true);
                        } else {
                            onLoadComplete(page, true, false);
                        }
                    }
                }
            }
        );
    }

    public void setRefreshLayout(PullRefreshLayout refreshLayout, ListView listView) {
        this.refreshLayout = refreshLayout;
        this.listViewRef = new WeakReference<>(listView);
        this.refreshLayout.setOnRefreshListener(
                new Refreshable.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                    }
                    @Override
                    public void onRefreshStart(Refreshable pane) {
                        cidLimit = Long.MAX_VALUE;
                        refresh();
                    }
                    @Override
                    public void onRefreshEnd(Refreshable pane) {
                    }
                }
        );
    }

    @Override
    public void onLoadComplete(int page, boolean succeed, boolean hasLoadMore) {
        super.onLoadComplete(page, succeed, hasLoadMore);
        if (page == 0) {
            if (succeed) {
                ListView lv = getListView();
                if (lv != null) {
                    if (lv.getSelectedItemPosition() != 0) {
                        lv.setSelection(0);
                    }
                }
            } else {
                loadCachedTopics();
            }
        }
    }

    public void updateTopicStatus(long cid, int commentCount) {
        boolean changed = false;
        if (topics != null && topics.size() > 0) {
            for (Post p : topics) {
                if (p.cid == cid) {
                    p.commentCount = commentCount;
                    p.expanded = true;
                    changed = true;
                    break;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    private void parseTopics(String data, final int page) {
        if (data != null && !"".equals(data)) {
            JsonBlockParser jp = new JsonBlockParser();
            JsonArray ja = jp.parse(data);
            if (ja.getSize() > 0) {
                JsonObject jo = ja.getItem(0);
                int tid = jo.getInt("tid");
                long cid = jo.getLong("cid");
                int providerKey = jo.getInt("providerKey");
                if (topicId != 0 && topicId != tid) {
                    showToast("tid is not same , parse data fail");
                    onTopicsLoaded(page, null);
                } else {
                    if (page == 0) {
                        saveToCache(data, cid);
                    }
                    if (cid > cidLimit) {
                        showToast("cid is wrong , large tahn current , droped");
                        onTopicsLoaded(page, null);
                    } else {
                        JsonArray dataJa = (JsonArray) jo.getValue("data");
                        if (dataJa != null && dataJa.getSize() > 0) {
                            LinkedList<Post> loaded = new LinkedList<>();
                            int size = dataJa.getSize();
                            for (int i = 0; i < size; i++) {
                                Post p = new Post(dataJa.getItem(i));
                                p.tid = tid;
                                p.providerKey = providerKey;
                                loaded.add(p);
                            }
                            onTopicsLoaded(page, loaded);
                        } else {
                            onTopicsLoaded(page, new LinkedList<Post>());
                        }
                    }
                }
            } else {
                onTopicsLoaded(page, new LinkedList<Post>());
            }
        } else {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        onLoadComplete(page, true, false);
                    }
                }
            );
        }
    }

    @Override
    protected int getItemType(int position) {
        return getTopicViewType((Post) getItem(position));
    }

    @Override
    public void onReset() {
        while (connectionIds.size() > 0) {
            int connectionId = connectionIds.remove(0);
            CLCenterClient.getInstance().disconnectClCenter(connectionId);
        }
    }

    @Override
    protected void showEmpty(View emptyView) {
        if (topics.size() > 0) {
            TextView tv = (TextView) emptyView;
            tv.setText("没有啦");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            super.showEmpty(emptyView);
        }
    }

    @Override
    public MusicPlayer getMusicPlayer() {
        return audioManager;
    }

    @Override
    public Object getItem(int position) {
        return topics == null ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class LoadPageTask extends Task {

        int page;

        LoadPageTask(int page) {
            this.page = page;
        }

        @Override
        public void onRun() {
            clampViewType(page);
        }

        @Override
        public boolean isFront() {
            return false;
        }
    }
}
