package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.util.PrefsHelper;
import com.belronix.apps.card.CardActionHandler;
import com.belronix.apps.card.CardParser;
import com.belronix.apps.card.model.Card;
import com.belronix.apps.card.model.CardList;
import com.belronix.apps.card.model.HeaderCard;
import com.belronix.apps.card.model.TextItem;
import com.belronix.apps.data.Topic;
import com.android.carl.carllib.offerbar.OfferAppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotedCardsACTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBundledCardsWithoutAPromotedUrl() throws InterruptedException {
        PromotedCardsAC activity = Robolectric.buildActivity(PromotedCardsAC.class, new Intent()).setup().get();
        ListView list = activity.listView;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < 300 && adapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getView(0, null, list).findViewById(AppResources.id.card_search_text) instanceof EditText);
        assertEquals("Carl Media", text(adapter.getView(1, null, list), AppResources.id.card_title));
        assertEquals("CL Transfer", text(adapter.getView(2, null, list), AppResources.id.card_title));
        assertEquals("About circles", text(adapter.getView(4, null, list), AppResources.id.card_title));
    }

    @Test
    public void theBundledPaperCardOpensThePaperWhoseTextShowsWithNothingOverIt() throws Exception {
        PromotedCardsAC activity = Robolectric.buildActivity(PromotedCardsAC.class).get();
        Card paper = CardParser.parse(activity.readRawText(AppResources.raw.aaa)).getCard(4);

        assertTrue(CardActionHandler.isClickable(paper));
        CardActionHandler.handleAction(activity, paper.eventType, paper);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaperAC.class.getName(), next.getComponent().getClassName());
        List<?> content = (List<?>) PrefsHelper.getMemory("paper_content_data");
        assertEquals(2, content.size());

        PaperAC page = Robolectric.buildActivity(PaperAC.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.android.carl.Media.AppStart.capture(page.getWindow().getDecorView(), "target/screens/paper.png");
        TextView first = (TextView) page.listView.getChildAt(0);
        assertEquals("A circle gathers posts on one topic.", first.getText().toString());
        assertEquals(0xff, android.graphics.Color.alpha(first.getCurrentTextColor()));
        assertEquals("", ((TextView) page.findViewById(AppResources.id.paper_ac_loading_rs)).getText().toString());
    }

    @Test
    public void eachDataTypeBecomesItsModel() {
        CardList cards = CardParser.parse("{\"cards\":[{\"dataType\":1,\"data\":{\"tid\":7,\"name\":\"t\"}},"
                + "{\"dataType\":2,\"data\":{\"KEY_NAME\":\"app\"}},"
                + "{\"dataType\":3,\"data\":{\"txt\":\"hello\"}},"
                + "{\"dataType\":5,\"data\":{\"title\":\"paper\"}}]}");

        assertEquals(7, ((Topic) cards.getCard(0).data).tid);
        assertEquals("app", ((OfferAppInfo) cards.getCard(1).data).name);
        assertEquals("hello", ((TextItem) cards.getCard(2).data).text);
        assertTrue(cards.getCard(3).data instanceof HeaderCard);
    }

    @Test
    public void aPaperPutsPicturesSideBySideWhileTheyFitTheWidthAndTextOnRowsOfItsOwn() {
        PromotedCardsAC activity = Robolectric.buildActivity(PromotedCardsAC.class).get();
        String picture = "{\"dataType\":6,\"inRow\":1,\"icon\":\"p.jpg\",\"iwd\":150,\"iht\":100}";
        Card paper = CardParser.parse("{\"cards\":[{\"dataType\":5,\"eventType\":11,\"data\":{\"title\":\"Trip\",\"content\":["
                + "{\"dataType\":8,\"txt\":\"Day one\"}," + picture.replace("\"inRow\":1,", "") + "," + picture + "," + picture
                + ",{\"dataType\":8,\"txt\":\"Day two\"}]}}]}").getCard(0);
        CardActionHandler.handleAction(activity, paper.eventType, paper);
        PaperAC page = Robolectric.buildActivity(PaperAC.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        // 320 px wide: two 150 px pictures share a row, the third starts the next
        assertEquals(320, page.screenWidth2);
        StringBuilder rows = new StringBuilder();
        for (com.belronix.apps.card.model.CardRow row : page.pageGroups) {
            rows.append(row.size());
        }
        assertEquals("1211", rows.toString());
        assertEquals(4, page.listView.getAdapter().getCount());
    }
}
