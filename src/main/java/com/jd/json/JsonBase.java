package com.jd.json;

import com.a.a.c.i;
import com.a.a.d.ag;
import com.a.a.d.ah;
import com.a.a.d.ar;
import com.a.a.d.ay;
import com.a.a.d.bb;
import com.a.a.d.bc;
import com.a.a.d_2;
import com.a.a.f.k;
import com.a.a.j;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * toString and both a methods serialize with the static serializerFeatures.
 */
public abstract class JsonBase implements com.a.a.c_2, j {
    /**
     * These statics are process-wide, so changing one affects every later parse or serialization.
     */
    public static TimeZone defaultTimeZone = TimeZone.getDefault();

    public static Locale defaultLocale = Locale.getDefault();

    public static int parserFeatures = 0;

    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only gates the error log in JsonArray.optJsonObject.
     */
    public static boolean enabledFlag = true;

    public static void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
    }

    static {
        // Each feature adds one bit to a combined mask. parse() uses this mask, so adding a flag
        // changes every default parse.
        parserFeatures |= com.a.a.c.b_2.UseBigDecimal.x;
        parserFeatures |= com.a.a.c.b_2.SortFeidFastMatch.x;
        parserFeatures |= com.a.a.c.b_2.IgnoreNotMatch.x;
    }

    public static int serializerFeatures = 0;
    static {
        serializerFeatures |= bc.QuoteFieldNames.E;
        serializerFeatures |= bc.SkipTransientField.E;
        serializerFeatures |= bc.WriteEnumUsingToString.E;
        serializerFeatures |= bc.SortField.E;
    }

    public final static Object parse(String text) {
        return parseWithFeatures(text, parserFeatures);
    }

    public final static Object parseWithFeatures(String text, int features) {
        // A null text gives null instead of an exception.
        if (text == null) {
            return null;
        }
        com.a.a.c.a_2 parser = new com.a.a.c.a_2(text, i.c, features);
        Object value = parser.b((Object) null);
        parser.c(value);
        parser.close();
        return value;
    }

    /**
     * A result that is not a JsonObject is converted and then cast. JSON array text therefore
     * throws ClassCastException, and null text returns null.
     */
    public final static JsonObject parseJsonObject(String text) {
        Object obj = parse(text);
        if (obj instanceof JsonObject) {
            return (JsonObject) obj;
        }
        return (JsonObject) JsonBase.toJsonCompatible(obj);
    }

    public final static JsonArray parseJsonArray(String text) {
        // Unlike parse(), this uses no feature mask.
        if (text == null) {
            return null;
        }

        JsonArray array = null;

        com.a.a.c.a_2 parser = new com.a.a.c.a_2(text, i.c);

        com.a.a.c.c_2 lexer = parser.d;

        int token = lexer.a();
        // Token 8 advances the lexer and token 20 does nothing; both return null. Any other token
        // is parsed into a new JsonArray.
        if (token == 8) {
            lexer.d();
        } else if (token != 20) {
            array = new JsonArray();
            parser.b(array);
            parser.c(array);
        }

        parser.close();

        return array;
    }

    @Override
    public String toString() {
        return a();
    }

    @Override
    public String a() {
        // A fresh writer is used per call and is closed in finally, even when serialization
        // throws.
        bb out = new bb((Writer) null, serializerFeatures, bc.F);
        try {
            ag serializer = new ag(out, ay.a);
            serializer.c(this);
            return out.toString();
        } finally {
            out.close();
        }
    }

    @Override
    public void a(Appendable appendable) {
        bb out = new bb((Writer) null, serializerFeatures, bc.F);
        try {
            ag serializer = new ag(out, ay.a);
            serializer.c(this);
            appendable.append(out.toString());
        } catch (IOException ex) {
            // d_2 needs no throws clause here, so the IOException leaves as an unchecked
            // exception.
            throw new d_2(ex.getMessage(), ex);
        } finally {
            out.close();
        }
    }

    public final static Object toJsonCompatible(Object obj) {
        return JsonBase.toJsonCompatible(obj, ay.a);
    }

    @SuppressWarnings("unchecked")
    public static Object toJsonCompatible(Object obj, ay objectSerializer) {
        if (obj == null) {
            return null;
        }

        // Existing JsonBase values are returned as they are, without a copy.
        if (obj instanceof JsonBase) {
            return (JsonBase) obj;
        }

        if (obj instanceof Map) {
            Map map = (Map) obj;

            int size = map.size();
            Map innerMap;
            // Key order is kept for LinkedHashMap. A TreeMap source loses its comparator, and keys
            // are re-sorted by natural order.
            if (map instanceof LinkedHashMap) {
                innerMap = new LinkedHashMap(size);
            } else if (map instanceof TreeMap) {
                innerMap = new TreeMap<Object, Object>();
            } else {
                innerMap = new HashMap(size);
            }

            JsonObject json = new JsonObject(innerMap);
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object entryKey = entry.getKey();
                Object jsonValue = entry.getValue();
                // Nested values go through the one-argument overload, so they use ay.a, not
                // objectSerializer.
                Object json2Value = toJsonCompatible(jsonValue);
                json.putValue(k.a(entryKey), json2Value);
            }
            return json;
        } else if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            JsonArray array = new JsonArray(collection.size());

            for (Object item : collection) {
                Object jsonValue = toJsonCompatible(item);
                array.add(jsonValue);
            }
            return array;
        } else {
            Class<?> objClass = obj.getClass();

            if (objClass.isEnum()) {
                // An enum becomes its name(), e.g. Color.RED becomes "RED".
                return ((Enum) obj).name();
            }

            if (objClass.isArray()) {
                // Primitive arrays work too: int[]{1, 2} becomes a JsonArray of boxed 1 and 2.
                int len = Array.getLength(obj);
                JsonArray array = new JsonArray(len);

                for (int i = 0; i < len; ++i) {
                    Object item = Array.get(obj, i);
                    Object jsonValue = toJsonCompatible(item);
                    array.add(jsonValue);
                }
                return array;
            }

            i parserconfig = new i();
            // A class for which a fresh i reports true is returned unchanged.
            if (parserconfig.a(objClass)) {
                return obj;
            }

            ar serializer = objectSerializer.a((Type) objClass);
            if (serializer instanceof ah) {
                ah jsonSerializer = (ah) serializer;
                JsonObject json = new JsonObject();
                try {
                    Map<String, Object> values = jsonSerializer.d(obj);
                    for(Map.Entry<String, Object> entry: values.entrySet()){
                        Object value = entry.getValue();
                        Object jsonValue = toJsonCompatible(value);
                        json.putValue(entry.getKey(), jsonValue);
                    }
                } catch (Exception ex) {
                    throw new d_2("toJSON error", ex);
                }

                return json;
            }

            // Objects whose serializer is not an ah become null.
            return null;
        }
    }
}
