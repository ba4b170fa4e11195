package com.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBlockParserTest {

    @Test
    public void readsNestedObjectsAndArrays() {
        JsonArray blocks = new JsonBlockParser().parse(
                "{\"name\":\"box\",\"size\":{\"w\":3,\"h\":4},\"items\":[{\"k\":\"one\"},{\"k\":\"two\"}]}"
                        + "{\"name\":\"second\"}");

        assertEquals(2, blocks.getSize());
        JsonObject first = blocks.getItem(0);
        assertEquals("box", first.getString("name"));
        JsonObject size = (JsonObject) first.getValue("size");
        assertEquals(3, size.getInt("w"));
        assertEquals(4, size.getInt("h"));
        JsonArray items = (JsonArray) first.getValue("items");
        assertEquals(2, items.getSize());
        assertEquals("two", items.getItem(1).getString("k"));
        assertEquals("second", blocks.getItem(1).getString("name"));
    }

    @Test
    public void readsTextWithBracketsEmptyTextAndNegativeNumbersAndWritesItBack() {
        JsonArray blocks = new JsonBlockParser().parse(
                "{\"msg\":\"a] b}, then\",\"empty\":\"\",\"n\":-5,\"list\":[{\"k\":1},{\"k\":2}]}");

        assertEquals(1, blocks.getSize());
        JsonObject read = blocks.getItem(0);
        assertEquals("a] b}, then", read.getString("msg"));
        assertEquals("", read.getValue("empty"));
        assertEquals(-5, read.getInt("n"));
        StringBuilder written = new StringBuilder();
        read.appendTo(written);
        assertEquals("{\"msg\":\"a] b}, then\",\"empty\":\"\",\"n\":-5,\"list\":[{\"k\":1},{\"k\":2}]}",
                written.toString());
    }

    @Test
    public void keepsOnlyClosedBlocksOfMalformedInput() {
        JsonArray blocks = new JsonBlockParser().parse("{\"a\":\"1\"} {\"b\":\"2\"");

        assertEquals(1, blocks.getSize());
        assertEquals("1", blocks.getItem(0).getString("a"));
        assertNull(blocks.getItem(0).getValue("b"));
    }
}
