package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.android.carl.carllib.util.PrefsHelper;
import com.app.cache.JsonBlockParser;
import com.belronix.apps.data.UpdateRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void anUnreadMessageOpensItsPostsDetailAndIsMarkedReadWhenSeen() {
        UpdateRecord record = new UpdateRecord(new JsonBlockParser().parse(
                "[{\"tid\":7,\"cid\":5,\"uid\":3,\"count\":1,\"type\":1,\"rid\":11,\"name\":\"Ann\"}]").getItem(0));
        PrefsHelper.putMemory("unreadMSG", new UpdateRecord[] {record});
        MSGAC messages = Robolectric.buildActivity(MSGAC.class).setup().get();
        ListView list = messages.findViewById(AppResources.id.msg_ac_list);
        assertEquals(record, list.getAdapter().getItem(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(messages).getNextStartedActivityForResult().intent;
        assertEquals(CommentAC.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("tid", 0));
        assertEquals(5, detail.getLongExtra("cid", 0));
        assertTrue(detail.getBooleanExtra("feed_detail", false));

        shadowOf(messages).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(record.read);
        messages.finish();
    }
}
