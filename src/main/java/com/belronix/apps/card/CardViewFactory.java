/*
 * Builds the list view for one card model and attaches a view holder to it. inflateView picks a
 * builder from getSpanX, and for spans 200 and 201 also from getSpanY. The builders write their
 * holder name into the shared static ViewTypeRegistry, inflate a layout, and tag the view with a
 * holder whose view type comes from the card's showType and subShowType. Some builders pick a lite
 * layout when closed is set. A span the switch cannot handle is rebuilt from the parent list's
 * unsupportedCard when there is one; otherwise it becomes an error view. SearchBarHolder sends the
 * typed query through CLCenterClient and shows the returned card list in a popup under the bar.
 */
package com.belronix.apps.card;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.clCenterCallback.SearchCallBack;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.view.DiaDD;
import com.belronix.apps.AppResources;
import com.belronix.apps.cards.PosterCardHolder;
import com.belronix.apps.cards.TextCardHolder;
import com.belronix.apps.cards.TitleMetaCardHolder;
import com.belronix.apps.card.model.Card;
import com.belronix.apps.card.model.CardList;
import com.belronix.apps.list.ListPanel;

/**
 * Extends the factory-side Card base, not the imported model Card; info, closed, the span getters,
 * setInfo and createErrorView are inherited from that base.
 */
public class CardViewFactory extends com.belronix.apps.card.Card {

     
    public CardViewFactory(Card info) {
        super(info);
    }
    
    final private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }
    
    final private View createEmptyHolder(ViewGroup parent) {
        return null;
    }
    
    /**
     * Span 200 has a one-row and a two-row poster layout; any other height falls back to the error
     * view.
     */
    private View create200Holder(ViewGroup parent) {
        View view = null;
        switch(getSpanY()) {
        case 1:
            view = createCard200a1Holder(parent);
            break;
        case 2:
            view = createCard200a2Holder(parent);
            break;
        default:
            view = createErrorView(parent);
            break;
        }
        return view;
    }
    
    /**
     * Span 201 supports only a height of one; every other height gets the error view.
     */
    private View create201Holder(ViewGroup parent) {
        View view = null;
        switch(getSpanY()) {
        case 1:
            view = createCard201a1Holder(parent);
            break;
        default:
            view = createErrorView(parent);
            break;
        }
        return view;
    }
    
    final private View createSearchBarHolder(ViewGroup parent) {
        // Each builder from here on writes its holder name to the shared registry before the
        // parent null check, so the name changes even when null is returned.
        ViewTypeRegistry.holderName = "SearchBarHolder";
        if(parent == null) {
            return null;
        }
        // Inflates with attachToRoot false, so parent only supplies layout params and the view is
        // not added to it here.
        View view = getInflater(parent).inflate(AppResources.layout.card_search_bar, parent, false);
        
        int viewType = ViewTypeRegistry.makeViewType(info.showType, info.subShowType);
        SearchBarHolder holder = new SearchBarHolder(view, viewType);
        // The holder is stored under the keyed tag view_holder_tag_id, leaving the view's plain
        // tag free.
        view.setTag(AppResources.id.view_holder_tag_id, holder);
        return view;
    }
    
    final private View createCard4Holder(ViewGroup parent) {
        ViewTypeRegistry.holderName = "CardContentHolder4a1";
        if(parent == null) {
            return null;
        }
        View view = getInflater(parent).inflate(AppResources.layout.card_4_1, parent, false);
        
        int viewType = ViewTypeRegistry.makeViewType(info.showType, info.subShowType);
        TextCardHolder holder = new TextCardHolder(view, viewType);
        view.setTag(AppResources.id.view_holder_tag_id, holder);
        return view;
    }
    
    final private View createCard200a1Holder(ViewGroup parent) {
        ViewTypeRegistry.holderName = "CardContentHolder200a1";
        if(parent == null) {
            return null;
        }
        // closed selects the lite variant of the layout; the holder is a PosterCardHolder either
        // way.
        View view = getInflater(parent).inflate(closed ? AppResources.layout.card_200_1_lite : AppResources.layout.card_200_1, parent, false);
        view.setTag(AppResources.id.view_holder_tag_id, new PosterCardHolder(view, ViewTypeRegistry.makeViewType(info.showType, info.subShowType)));
        return view;
    }
    
    final private View createCard200a2Holder(ViewGroup parent) {
        ViewTypeRegistry.holderName = "CardContentHolder200a2";
        if(parent == null) {
            return null;
        }
        View view = getInflater(parent).inflate(closed ? AppResources.layout.card_200_2_lite : AppResources.layout.card_200_2, parent, false);
        view.setTag(AppResources.id.view_holder_tag_id, new PosterCardHolder(view, ViewTypeRegistry.makeViewType(info.showType, info.subShowType)));
        return view;
    }
    
    final private View createCard201a1Holder(ViewGroup parent) {
        ViewTypeRegistry.holderName = "CardContentHolder201a1";
        if(parent == null) {
            return null;
        }
        View view = getInflater(parent).inflate(closed ? AppResources.layout.card_200_1_lite : AppResources.layout.card_201_1, parent, false);
        view.setTag(AppResources.id.view_holder_tag_id, new TitleMetaCardHolder(view, ViewTypeRegistry.makeViewType(info.showType, info.subShowType)));
        return view;
    }
    
    final private View createDividerHolder(ViewGroup parent) {
        ViewTypeRegistry.holderName = "DividerHolder";
        if(parent == null) {
            return null;
        } 
        View view = new View(parent.getContext());
        // The screen density goes into the shared registry just before the 4-unit divider height
        // is scaled on the next statement.
        ViewTypeRegistry.density = parent.getResources().getDisplayMetrics().density;

        view.setLayoutParams(createLayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTypeRegistry.scaleDimension(4)));
        int viewType = ViewTypeRegistry.makeViewType(info.showType, info.subShowType);
        DividerHolder holder = new DividerHolder(view, viewType);
        view.setTag(AppResources.id.view_holder_tag_id, holder);
        return view;
    }
    
    public AbsListView.LayoutParams createLayoutParams(int w, int h) {
        return new AbsListView.LayoutParams(w, h);
    }
    
    @Override
    protected View inflateView(ViewGroup parent) {
        View view = null;
        switch(getSpanX()) {
        case 2:
            view = createEmptyHolder(parent);
            break;
        case 4:
            view = createCard4Holder(parent);
            break;
        case 200:
            view = create200Holder(parent);
            break;
        case 201:
            view = create201Holder(parent);
            break;
        case 3:
            view = createDividerHolder(parent);
            break;
        case 1:
            view = createSearchBarHolder(parent);
            break;
        default:
            //처리 하지 못하는 타입
            CardList l = info.getParent();
            // A CardList never makes itself the parent of its unsupportedCard, and the identity
            // check also refuses the substitute. So a substitute whose span is also unhandled
            // still ends at the error view instead of being swapped in again.
            if(l != null && l.unsupportedCard != null && info != l.unsupportedCard) {
                //대체 할수 있는 카드 있다.
                setInfo(l.unsupportedCard);
                // Re-enters the dispatch so the substitute is built by the same span rules.
                view = inflateView(parent);
            } else {
                //대체 카드 없으면 에러 뷰 만든다.
                view = createErrorView(parent);
            }
            break;
        }
        return view;
    }
    
    
    /**
     * Adds nothing to BaseViewHolder; the divider is a bare sized View with no card data to show.
     */
    class DividerHolder extends BaseViewHolder<Card> {
      
        public DividerHolder(View holder, int viewType) {
            super(holder, viewType);
        }
    }
    
    /**
     * Holder for the search bar that also receives search answers as the SearchCallBack result
     * listener.
     */
    class SearchBarHolder extends BaseViewHolder<Card> implements SearchCallBack.ResultListener{

        EditText searchText;
        View searchButton;
        /**
         * Compared by isSameQuery against each new query; starts as the empty string.
         */
        String lastQuery = "";
        /**
         * Last parsed result, stored by showResult and shown again when the same query is
         * repeated.
         */
        CardList lastResult;
        /**
         * Created for the first shown result and reused afterwards.
         */
        ListPanel mPopup;
        public SearchBarHolder(View holder, int viewType) {
            super(holder, viewType);
            searchText = (EditText)holder.findViewById(AppResources.id.card_search_text);
            searchButton = holder.findViewById(AppResources.id.card_search_acton);
            searchButton.setOnClickListener(this);
        }

        private void showResult(CardList r) {
            // Shows a result only when the bar still has a parent, its context is an Activity the
            // popup can use, and the list is non-null. Otherwise nothing happens and lastResult
            // keeps its older value.
            if(root != null && root.getParent() != null && root.getContext() instanceof Activity
                    && r != null) {
                lastResult = r;
                int[] position = new int[2];
                root.getLocationOnScreen(position);
                Point sz = new Point();
                DisplayUtils.getScreenSize(root.getContext(), sz);
                if(mPopup == null) {
                    // The popup height is the screen space below the bar. For example, with a
                    // 1920-pixel screen, the bar's top at 300 and a height of 120, it is 1920 -
                    // 300 - 120 = 1500. This height is fixed when the popup is first made and is
                    // not recomputed.
                    mPopup = new ListPanel((Activity)root.getContext(), sz.y - position[1] - root.getHeight());
                    mPopup.setStackId(Gravity.BOTTOM);
                }
                mPopup.setModel(r);
                mPopup.show();
            }
        }
        
        /**
         * Equal references, including two nulls, count as the same query, and a null query against
         * a non-null lastQuery does not. Otherwise String.equals decides, so two separate "abc"
         * strings match.
         */
        private boolean isSameQuery(String query) {
            boolean result = true;
            if((lastQuery != query)) {
                if(query == null) {
                    result = false;
                } else {
                    result = query.equals(lastQuery);
                }
            }
            return result;
        }

        @Override
        public void onResponse(CLCenterClient.Responce response) {
            // A null response is ignored silently. Any other response that fails, has an empty or
            // missing string at index 1, or does not parse into a CardList falls through to the
            // not-found toast.
            if (response != null) {
                if (response.isSuccess()) {
                    String json = response.getString(1);
                    if (json != null && !"".equals(json)) {
                        CardList l = CardParser.parse(json);
                        if (l != null) {
                            showResult(l);
                            // Returning here skips the toast once a result is shown.
                            return;
                        }
                    }
                }
                DiaDD.showToastText(searchText.getContext(), "没搜到. 再试试!");
            }

        }
        
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if(searchText.getText() != null) {
                String query = searchText.getText().toString();
                // A new search goes out when the query differs from lastQuery or nothing is cached
                // yet; otherwise the cached list is shown again without a new search.
                if(!isSameQuery(query) || lastResult == null) {
                    // The holder is the callback's listener, so the answer arrives in onResponse.
                    SearchCallBack callback = new SearchCallBack(this, query);
                    callback.setRunOnce();
                    CLCenterClient.getInstance().searchTopic(callback);
                } else {
                    showResult(lastResult);
                }
                
                
            }
            
        }
        
    }

}
