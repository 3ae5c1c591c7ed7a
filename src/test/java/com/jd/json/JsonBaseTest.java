/*
 * Checks that JsonBase parses text into JsonObject and JsonArray, reads nested values and writes
 * them back, and that JsonMapParser and toJsonCompatible produce maps and objects.
 */
package com.jd.json;

import com.jd.json.parse.JsonMapParser;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JsonBaseTest {

    public static class Bean {
        private String name = "n";

        public String getName() {
            return name;
        }
    }

    @Test
    public void parsesAndWritesBack() {
        JsonObject json = JsonBase.parseJsonObject("{\"b\":[{\"c\":\"x\"}],\"a\":1.5}");
        // Numbers come back as BigDecimal, so 1.5 compares exactly, not as a double.
        assertEquals(new BigDecimal("1.5"), json.get("a"));
        JsonArray array = (JsonArray) json.get("b");
        assertEquals("x", array.getJsonObject(0).get("c"));
        // The expected text lists "a" before "b", the reverse of the input order.
        assertEquals("{\"a\":1.5,\"b\":[{\"c\":\"x\"}]}", json.toJsonString());
        assertEquals(2, JsonBase.parseJsonArray("[1,{\"d\":2}]").size());
        // The literal null yields null rather than an empty array.
        assertNull(JsonBase.parseJsonArray("null"));
        assertEquals("x", JsonMapParser.parseMap("{\"c\":\"x\"}").get("c"));
        assertNull(JsonMapParser.parseMap("not json"));
    }

    @Test
    public void beanOfANewClassBecomesAnObject() {
        // Bean has only a private field and a getter, and the name is still expected as a "name"
        // key.
        Object json = JsonBase.toJsonCompatible(new Bean());
        assertTrue(json instanceof JsonObject);
        assertEquals("n", ((JsonObject) json).get("name"));
    }
}
