package com.belronix.apps.flow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.LoadingListAdapter;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.refresh.Refreshable;
import com.android.carl.carllib.view.PullRefreshLayout;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.app.cache.TextRange;
import com.belronix.apps.AppResources;
import com.belronix.apps.data.AppRegistry;
import com.belronix.apps.data.Comment;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.MusicPlayer;
import com.belronix.apps.ui.AudioCardHolder;
import com.belronix.apps.ui.CardViewFactory;
import com.belronix.apps.ui.FeedCardHolder;
import com.belronix.apps.ui.TopicCardHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

public class CommentListAdapter extends LoadingListAdapter implements
        TopicCardHolder.ItemProvider {

    public interface CountListener {
        void onCountChanged(int count);
    }

    private static final long maxCidLimit = Integer.MAX_VALUE;

    final int requestCode = 18;
    final int protocolVersion = 2;
    final int subCode = 6;

    UserInfo clientConfig;
    PullRefreshLayout refreshLayout;
    Handler handler;
    CountListener countListener;

    ArrayList<Comment> comments;
    CardViewFactory viewFactory;

    Object lock = new Object();
    int topicId;
    long categoryId;
    long currentCidLimit;
    Post topic;

    MusicPlayer audioManager;

    int greyTextColor;
    long currentUserId;
    int highlightColor;

    public CommentListAdapter(Context context, int topicId, long feedId, boolean hasLoadMore) {
        super(context, hasLoadMore);
        comments = new ArrayList<>();
        this.topicId = topicId;
        categoryId = feedId;
        handler = new Handler();
        clientConfig = UserInfo.getCurrentUser(context);
        currentCidLimit = maxCidLimit;
        greyTextColor = context.getResources().getColor(
                AppResources.color.web_grey_text_color);
        currentUserId = UserInfo.getCurrentUser(context).uid;
        highlightColor = Color.parseColor("#FFDCDCDC");
    }

    private Comment findCommentById(long cmid) {
        if (comments == null || comments.size() == 0)
            return null;
        for (Comment cmt : comments) {
            if (cmt.cmid == cmid)
                return cmt;
        }
        return null;
    }

    @Override
    protected void showEmpty(View emptyView) {
        if (comments == null || comments.size() == 0) {
            super.showEmpty(emptyView);
        } else {
            TextView tv = (TextView) emptyView;
            tv.setText("~~end~~");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
    }

    @Override
    public boolean isHeaderReusable(int convertViewType, int requestType, View convertView) {
        BaseViewHolder vh = (BaseViewHolder) convertView.getTag();
        return vh.bind(topic, vh.position);
    }

    @Override
    public MusicPlayer getMusicPlayer() {
        return audioManager;
    }

    @Override
    public Object getItem(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected int getDataCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    protected View newItemView(int position, int convertViewType, Context context,
                               ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(
                AppResources.layout.commnets_item_view, parent, false);
        root.setTag(new CommentViewHolder(root, getItemViewType(position)));
        return root;
    }

    private void playAudio(AudioCardHolder holder) {
        Post topic = holder.getFeed();
        String path = AppRegistry.audioDir(context) + topic.tid + "-" + topic.cid + topic.url;
        audioManager.play(path, holder.getAnimatable());
    }

    @Override
    protected View newHeaderView(int position, Context context, ViewGroup parent) {
        View root;
        if (topic == null) {
            root = new View(this.context);
        } else {
            int type = TopicListAdapter.getTopicViewType(topic);
            root = viewFactory.createView(topic, parent, type);
        }
        return root;
    }

    @Override
    protected void loadPage(final int page) {
        Task task = new Task() {
            @Override
            public void onRun() {
                clampViewType(page);
            }
            @Override
            public boolean isFront() {
                return true;
            }
        };
        TaskScheduler.getInstance().execute(task);
    }

    private void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // requests one page of comments from the center and parses the reply
    private void clampViewType(final int page) {
        CLCenterClient client = CLCenterClient.getInstance();
        int cid = client.connectCLCenter();
        if (cid > 0) {
            client.writeInt(cid, requestCode);
            client.writeInt(cid, subCode);
            client.writeChar(cid, '\n');
            client.writeLongVerified(cid, maxCidLimit);
            client.writeChar(cid, '\u0010');
            client.writeLongVerified(cid, currentCidLimit);
            client.writeChar(cid, '\u000b');
            client.writeLongVerified(cid, categoryId);
            client.writeChar(cid, '\f');
            client.writeIntVerified(cid, topicId);
            client.writeChar(cid, '\0');
            CLCenterClient.Responce responce = client.getResponce(cid);
            if (responce.isSuccess()) {
                parseComments(responce.getString(1), page);
            } else {
                showToast(responce.getMessage());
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
        client.disconnectClCenter(cid);
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        );
    }

    void onCommentsLoaded(final int page,
                          final LinkedList<Comment> loaded, final boolean hasLoadMore) {
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (loaded == null) {
                        onLoadComplete(page, false, hasLoadMore);
                    } else {
                        synchronized (lock) {
                            if (page == 0) {
                                comments.clear();
                            }
                            comments.addAll(loaded);
                        }
                        if (loaded.size() > 0) {
                            currentCidLimit = loaded.get(
                                    loaded.size() - 1).cmid;
                            onLoadComplete(page, true, hasLoadMore);
                        } else {
                            onLoadComplete(page, true, false);
                        }
                        if (countListener != null) {
                            countListener.onCountChanged(loaded.size());
                        }
                    }
                }
            }
        );
    }

    @Override
    protected void bindItem(int position, int convertViewType, View convertView) {
        BaseViewHolder vh = (BaseViewHolder) convertView.getTag();
        Object data = getItem(position);
        int index = getItemType(position);
        vh.bind(data, index);
    }

    @Override
    protected void bindHeader(View convertView) {
        BaseViewHolder vh = (BaseViewHolder)convertView.getTag();
        if (vh == null) {
            return;
        }
        if (vh instanceof TopicCardHolder) {
            ((TopicCardHolder) vh).setItemProvider(this);
        }
        if (vh instanceof FeedCardHolder) {
            ((FeedCardHolder) vh).collapse();
        }
        vh.bind(topic, TopicListAdapter.getTopicViewType(topic));
    }

    @Override
    protected int getItemType(int position) {
        return 4;
    }

    public void setRefreshLayout(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(
                new Refreshable.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                    }
                    @Override
                    public void onRefreshStart(Refreshable pane) {
                        currentCidLimit = Long.MAX_VALUE;
                        refresh();
                    }
                    @Override
                    public void onRefreshEnd(Refreshable pane) {
                    }
                }
        );
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void addCommentAtTop(Comment cmt) {
        synchronized (lock) {
            comments.add(0, cmt);
        }
        notifyDataSetChanged();
    }

    public void setTopic(Post topic) {
        this.topic = topic;
        audioManager = MusicPlayer.createDetached();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppResources.id.cmd_topic_adp_post_refresh) {
                    currentCidLimit = Long.MAX_VALUE;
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
        viewFactory = new CardViewFactory(LayoutInflater.from(context), handler);
    }

    public void parseComments(String data, final int page) {
        TagLogger.logError(this, "cmt data got :" + data);
        if (data != null && !"".equals(data)) {
            JsonBlockParser jp = new JsonBlockParser();
            JsonArray ja = jp.parse(data);
            if (ja.getSize() > 0) {
                JsonObject jo = ja.getItem(0);
                final int tid = jo.getInt("tid");
                final long cid = jo.getLong("cid");
                final long cmid = jo.getLong("cmid");

                final boolean hasLoadMore = jo.getInt("hasMore") == 1;
                if (topicId == 0 || (topicId == tid && categoryId == cid)) {
                    if (cmid > currentCidLimit) {
                        showToast("cid is wrong , large tahn current , droped");
                        onCommentsLoaded(page, null, hasLoadMore);
                        return;
                    }
                    JsonArray dataJa = (JsonArray) jo.getValue("data");
                    if (dataJa != null && dataJa.getSize() > 0) {
                        LinkedList<Comment> loaded = new LinkedList<>();
                        int cmtSize = dataJa.getSize();
                        for (int i = 0; i < cmtSize; i++) {
                            Comment comment = new Comment(dataJa.getItem(i));
                            comment.tid = tid;
                            loaded.add(comment);
                        }
                        onCommentsLoaded(page, loaded, hasLoadMore);
                    } else {
                        onCommentsLoaded(page, new LinkedList<Comment>(), false);
                    }
                } else {
                    showToast("tid is not same , parse data fail");
                    onCommentsLoaded(page, null, hasLoadMore);
                }
            } else {
                onCommentsLoaded(page, new LinkedList<Comment>(), false);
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

    class CommentViewHolder extends BaseViewHolder<Comment> {

        TextView contentView;
        TextView nameView;
        TextView timeView;
        TextView replyView;
        Drawable normalBackground;

        public CommentViewHolder(View root, int typeIndex) {
            super(root, typeIndex);
            normalBackground = root.getBackground();
            nameView = (TextView) root
                    .findViewById(AppResources.id.comment_item_user_name);
            contentView = (TextView) root
                    .findViewById(AppResources.id.comment_item_data);
            timeView = (TextView) root
                    .findViewById(AppResources.id.comment_item_user_time);
            replyView = (TextView) root
                    .findViewById(AppResources.id.comment_item_reply_info);
        }

        // builds the quoted chain of replied comments, at most 8 levels deep
        private void appendReplyChain(TextView tv) {
            long replyTo = item.replyTo;
            StringBuilder sb = new StringBuilder();
            String resultStr = "";
            Stack<TextRange> ranges = new Stack<>();
            int traceBackCount = 8;
            while (replyTo > 0 && traceBackCount > 0) {
                Comment cmt = findCommentById(replyTo);
                if (cmt == null)
                    break;
                sb.append("\n");
                int from = sb.length();
                sb.append(cmt.userName);
                sb.append(": ");
                int to = sb.length();
                sb.append(cmt.data);
                int size = ranges.size();
                for (int i = 0; i < size; i++) {
                    TextRange range = ranges.get(i);
                    range.start += sb.length();
                    range.end += sb.length();
                }
                ranges.push(new TextRange(from, to));
                resultStr = sb.toString() + resultStr;
                sb.setLength(0);
                replyTo = cmt.replyTo;
                traceBackCount--;
            }
            SpannableStringBuilder builder;
            if (traceBackCount == 0) {
                resultStr = "......" + resultStr;
            }
            builder = new SpannableStringBuilder(resultStr);
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                TextRange textRange = ranges.get(i);
                builder.setSpan(
                    new ForegroundColorSpan(greyTextColor),
                    textRange.start, textRange.end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            item.setText(builder);
        }

        @Override
        protected void onItemBound() {
            nameView.setText(item.userName);
            if (item.uid == currentUserId) {
                root.setBackgroundColor(highlightColor);
            } else {
                root.setBackgroundDrawable(normalBackground);
            }
            contentView.setText(item.data);
            timeView.setText(item.timeAgo(context));
            if (item.replyTo > 0) {
                if (item.text == null) {
                    appendReplyChain(replyView);
                }
                if (replyView.getVisibility() != View.VISIBLE) {
                    replyView.setVisibility(View.VISIBLE);
                }
                replyView.setText(item.text);
            } else {
                replyView.setVisibility(View.GONE);
            }
        }
    }
}
