/*
 * Shows a list of promotional cards fetched from a URL given in the intent, or from a default
 * source with bundled cards as fallback. setupViews forces a login and reads the intent extras. It
 * then either sets the card list as the whole content or hands setup to the base title screen.
 * createContentView attaches a CardAdapter and starts loadCards on a TaskScheduler task; loadCards
 * parses the data and passes the cards to showCards, which updates the adapter on the UI thread.
 * The title's action icon shows the user avatar and opens the user screen, and the avatar is
 * reloaded when that screen returns OK.
 */
package com.belronix.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.carl.carllib.ac.BaseTitleAC;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.StringHandle;
import com.belronix.apps.card.Card;
import com.belronix.apps.card.CardActionHandler;
import com.belronix.apps.card.CardAdapter;
import com.belronix.apps.card.CardParser;
import com.belronix.apps.card.model.CardList;

import java.util.List;

public class PromotedCardsAC extends BaseTitleAC {

    ListView listView;
    CardAdapter adapter;
    CardList cardData;
    /**
     * Request code for the user screen; onActivityResult matches results against it.
     */
    final int requestCode = 1;
    /**
     * Null selects the default source, which is also the only case where loadCards falls back to
     * the bundled cards.
     */
    String promotedUrl = null;

    private void loadUserAvatar() {
        UserInfo user = UserInfo.getCurrentUser(this);
        // A user without an icon gets the placeholder; otherwise the icon is loaded with the same
        // placeholder and the user's name.
        if (user.icon == null) {
            setActionIcon(AppResources.mipmap.ic_user_unknow);
        } else {
            loadActionIcon(user.getIconToken(), AppResources.mipmap.ic_user_unknow, user.name);
        }
    }

    @Override
    public View createTitleView(ViewGroup parent) {
        View titleView = super.createTitleView(parent);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title_name");
        setTitleText(title);
        loadUserAvatar();
        return titleView;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        ImageLoader.init(this);
        Intent intent = getIntent();
        CLCenterClient.getInstance().forceLogin(this);
        String promotedTitle = intent.getStringExtra("title_name");
        promotedUrl = intent.getStringExtra("promoted_url");
        boolean hideLogOut = intent.getBooleanExtra("hide_user_log_out", false);
        // Only a true extra changes UserInfoAC.hideLogin; a false or missing extra leaves its
        // current value.
        if (hideLogOut) {
            UserInfoAC.hideLogin = hideLogOut;
        }
        // Without a title extra, the card list becomes the whole content with no title bar.
        if (promotedTitle == null) {
            View contentView = createContentView(null);
            setContentView(contentView);
        } else {
            super.setupViews(savedInstanceState);
        }
    }

    protected  void showCards(final List<Card> cards) {
        // loadCards runs on a scheduler task, so the adapter update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cardData.blank != null) {
                }
                adapter.setCards(cards);
            }
        });
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View contentView = listView = (ListView)getLayoutInflater().inflate(AppResources.layout.card_content_list, parent, false);
        // An adapter that already exists is reused if the content view is built again.
        if (adapter == null) {
            adapter = new CardAdapter();
        }
        listView.setAdapter(adapter);

        // The fetch and parse run as a scheduled task rather than inline; isFront returns false
        // for this task.
        TaskScheduler.getInstance().execute(new Task() {
            @Override
            public void onRun() {
                loadCards();
            }

            @Override
            public boolean isFront() {
                return false;
            }
        });

        return contentView;
    }

    @Override
    public void onActionClick() {
        if (UserInfo.getCurrentUser(this).isLoggedIn()) {
            Intent intent = new Intent(this, UserInfoAC.class);
            intent.putExtra("isRegistered", true);
            this.startActivityForResult(intent, requestCode);
        }
    }

    protected void loadCards() {
        NetUtils netUtils = new NetUtils();
        String url = promotedUrl;
        if (url == null) {
            url = "http://promo-cards.example/cards_promoted.txt";
        }
        String data = netUtils.fetchCachedContent(this, url);
        // With a custom URL and no data, cardData keeps whatever it held before (null on first
        // load), which leads to the failure dialog.
        if (StringHandle.isEmpty(data)) {
            // falls back to the bundled cards only for the default source
            if (promotedUrl == null) {
                cardData = CardParser.parse(readRawText(AppResources.raw.aaa));
            }
        } else {
            cardData = CardParser.parse(data);
        }
        if (cardData == null || cardData.cards == null) {
            postShowDialog(AppResources.string.txt_get_data_fail);
        } else {
            // A single clickable card runs its action directly instead of showing a one-item list.
            if (cardData.cards.size() == 1) {
                com.belronix.apps.card.model.Card card = cardData.cards.get(0);
                if (CardActionHandler.isClickable(card)) {
                    CardActionHandler.handleAction(this, card.eventType, card);
                    return;
                }
            }
            showCards(CardParser.parseAll(cardData));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the user screen refreshes the avatar.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            loadUserAvatar();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
