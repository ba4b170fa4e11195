/*
 * Panel that shows a CardList in a white ListView backed by a CardAdapter. setModel stores the
 * model and notes when a different object arrives, and isForced reports that flag. getContent
 * passes the model to setData, and onDataSet parses the stored model into cards for the adapter.
 */
package com.belronix.apps.list;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.carl.carllib.panel.Panel;
import com.belronix.apps.card.CardAdapter;
import com.belronix.apps.card.CardParser;
import com.belronix.apps.card.model.CardList;
import com.belronix.apps.card.Card;

import java.util.List;

public class ListPanel extends Panel {
    CardList model;
    ListView listView;
    CardAdapter adapter;
    boolean modelChanged;

    public ListPanel(Activity activity, int id) {
        super(activity, id);
    }

    @Override
    public View createView(ViewGroup container) {
        listView = new ListView(container.getContext());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        return listView;
    }

    public void setModel(CardList model) {
        // Compares references, so a new object with the same content still counts as changed;
        // nothing here resets the flag.
        if (model != this.model) {
            modelChanged = true;
        }
        this.model = model;
    }

    @Override
    public void onDataSet(Object content) {
        // Parses the stored model rather than the content argument; createView must have run first
        // so adapter exists.
        List<Card> cards = CardParser.parseAll(model);
        adapter.setCards(cards);
    }

    @Override
    public Object getContent() {
        setData(model);
        return model;
    }

    @Override
    public boolean isForced() {
        return modelChanged;
    }
}
