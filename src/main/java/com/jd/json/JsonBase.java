/*
 * Shared base for the JSON types. It holds process-wide fastjson settings and the entry points
 * that parse text or convert Java objects into JsonObject and JsonArray trees. The static
 * parserFeatures and serializerFeatures masks are set in static blocks and read on every parse and
 * serialize call, so changing them affects all callers. Parsing builds a DefaultJSONParser,
 * resolves references and closes it; serializing writes into an in-memory SerializeWriter.
 * toJsonCompatible walks maps, collections, arrays, enums and beans recursively, producing
 * JsonObject for maps and beans and JsonArray for collections and arrays.
 */
package com.jd.json;

import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONStreamAware;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.JavaBeanSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * toString, toJSONString and writeJSONString serialize with the static serializerFeatures.
 */
public abstract class JsonBase implements JSONAware, JSONStreamAware {
    public static TimeZone defaultTimeZone = TimeZone.getDefault();

    public static Locale defaultLocale = Locale.getDefault();

    public static int parserFeatures = 0;

    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Read by JsonArray.optJsonObject to decide whether conversion failures are logged; on by
     * default.
     */
    public static boolean enabledFlag = true;

    public static void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
    }

    static {
        // UseBigDecimal keeps decimal numbers as BigDecimal, so 0.1 parses exactly rather than as
        // a double. This block runs after the initializer of parserFeatures above it, in textual
        // order, so these bits are not reset.
        parserFeatures |= Feature.UseBigDecimal.mask;
        parserFeatures |= Feature.SortFeidFastMatch.mask;
        parserFeatures |= Feature.IgnoreNotMatch.mask;
    }

    /**
     * Declared before its static block so that the initializer to 0 runs first; if the declaration
     * came after the block, the four flags set there would be cleared.
     */
    public static int serializerFeatures = 0;
    static {
        serializerFeatures |= SerializerFeature.QuoteFieldNames.mask;
        serializerFeatures |= SerializerFeature.SkipTransientField.mask;
        // Enums are written with toString() when serialized, while toJsonCompatible converts enums
        // with name().
        serializerFeatures |= SerializerFeature.WriteEnumUsingToString.mask;
        serializerFeatures |= SerializerFeature.SortField.mask;
    }

    public final static Object parse(String text) {
        // Uses the shared parserFeatures mask.
        return parseWithFeatures(text, parserFeatures);
    }

    public final static Object parseWithFeatures(String text, int features) {
        if (text == null) {
            // Null text returns null before any parser is created.
            return null;
        }
        DefaultJSONParser parser = new DefaultJSONParser(text, ParserConfig.global, features);
        Object value = parser.parse((Object) null);
        // Resolves reference tasks queued during parsing; close follows because the lexer is in
        // use until then.
        parser.handleResovleTask(value);
        parser.close();
        return value;
    }

    public final static JsonObject parseJsonObject(String text) {
        Object obj = parse(text);
        // A Map result is rebuilt as a JsonObject by the conversion below; a List result becomes a
        // JsonArray, so the cast throws ClassCastException; null text gives null.
        if (obj instanceof JsonObject) {
            return (JsonObject) obj;
        }
        return (JsonObject) JsonBase.toJsonCompatible(obj);
    }

    public final static JsonArray parseJsonArray(String text) {
        if (text == null) {
            return null;
        }

        JsonArray array = null;

        // This constructor does not take parserFeatures, so this path parses with fastjson's
        // default features rather than the shared mask.
        DefaultJSONParser parser = new DefaultJSONParser(text, ParserConfig.global);

        JSONLexer lexer = parser.lexer;

        int token = lexer.token();
        // Token 8 is consumed and null is returned; token 20 returns null without parsing; any
        // other first token is parsed as array contents into a fresh JsonArray.
        if (token == 8) {
            lexer.nextToken();
        } else if (token != 20) {
            array = new JsonArray();
            parser.parseArray(array);
            parser.handleResovleTask(array);
        }

        // Closed on every path, including the two that return null.
        parser.close();

        return array;
    }

    @Override
    public String toString() {
        // Same output as toJSONString, controlled by serializerFeatures.
        return toJSONString();
    }

    @Override
    public String toJSONString() {
        // A null Writer keeps the output in the SerializeWriter's own buffer, which toString
        // reads; close runs in finally even when write throws.
        SerializeWriter out = new SerializeWriter((Writer) null, serializerFeatures, SerializerFeature.EMPTY);
        try {
            JSONSerializer serializer = new JSONSerializer(out, SerializeConfig.globalInstance);
            serializer.write(this);
            return out.toString();
        } finally {
            out.close();
        }
    }

    @Override
    public void writeJSONString(Appendable appendable) {
        SerializeWriter out = new SerializeWriter((Writer) null, serializerFeatures, SerializerFeature.EMPTY);
        try {
            JSONSerializer serializer = new JSONSerializer(out, SerializeConfig.globalInstance);
            serializer.write(this);
            // The complete JSON text is built first and then appended in a single call.
            appendable.append(out.toString());
        } catch (IOException ex) {
            // JSONException needs no throws clause here, so the IOException leaves as an unchecked
            // exception.
            throw new JSONException(ex.getMessage(), ex);
        } finally {
            out.close();
        }
    }

    public final static Object toJsonCompatible(Object obj) {
        return JsonBase.toJsonCompatible(obj, SerializeConfig.globalInstance);
    }

    @SuppressWarnings("unchecked")
    public static Object toJsonCompatible(Object obj, SerializeConfig objectSerializer) {
        if (obj == null) {
            return null;
        }

        if (obj instanceof JsonBase) {
            // JsonBase values are returned as the same instance, so the result shares them with
            // the input.
            return (JsonBase) obj;
        }

        if (obj instanceof Map) {
            Map map = (Map) obj;

            int size = map.size();
            Map innerMap;
            // Keeps the ordering kind of the source map: LinkedHashMap keeps insertion order, and
            // TreeMap is rebuilt without the source comparator, so the string keys sort naturally.
            // Example: Integer keys 9 and 10 come out as "10" before "9". Any other map becomes a
            // HashMap with no set order.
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
                // Nested values go through the one-argument overload, so they use SerializeConfig.globalInstance, not
                // objectSerializer.
                Object json2Value = toJsonCompatible(jsonValue);
                // Keys go through TypeUtils.castToString, so an Integer key 1 is stored under "1".
                json.putValue(TypeUtils.castToString(entryKey), json2Value);
            }
            return json;
        } else if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            // Sized to the collection; each item is converted recursively before it is added, so
            // nested maps become JsonObject.
            JsonArray array = new JsonArray(collection.size());

            for (Object item : collection) {
                Object jsonValue = toJsonCompatible(item);
                array.add(jsonValue);
            }
            return array;
        } else {
            Class<?> objClass = obj.getClass();

            if (objClass.isEnum()) {
                // Enums become their name() string, so a constant RED becomes "RED" whatever its
                // toString returns.
                return ((Enum) obj).name();
            }

            if (objClass.isArray()) {
                // Arrays, including primitive arrays such as int[], are read through reflection;
                // Array.get boxes each element, so int[]{1,2} becomes a JsonArray of Integer 1 and
                // 2.
                int len = Array.getLength(obj);
                JsonArray array = new JsonArray(len);

                for (int i = 0; i < len; ++i) {
                    Object item = Array.get(obj, i);
                    Object jsonValue = toJsonCompatible(item);
                    array.add(jsonValue);
                }
                return array;
            }

            ParserConfig parserconfig = new ParserConfig();
            // A class for which a fresh ParserConfig reports true is returned unchanged.
            if (parserconfig.isPrimitive(objClass)) {
                return obj;
            }

            ObjectSerializer serializer = objectSerializer.getObjectWriter(objClass);
            if (serializer instanceof JavaBeanSerializer) {
                JavaBeanSerializer jsonSerializer = (JavaBeanSerializer) serializer;
                JsonObject json = new JsonObject();
                try {
                    // Field values come from the bean serializer, and each value is converted
                    // recursively, so nested beans also become JsonObject.
                    Map<String, Object> values = jsonSerializer.getFieldValuesMap(obj);
                    for(Map.Entry<String, Object> entry: values.entrySet()){
                        Object value = entry.getValue();
                        Object jsonValue = toJsonCompatible(value);
                        json.putValue(entry.getKey(), jsonValue);
                    }
                } catch (Exception ex) {
                    // Any failure while reading fields or converting values is wrapped in a
                    // JSONException that carries the cause.
                    throw new JSONException("toJSON error", ex);
                }

                return json;
            }

            // Objects whose serializer is not a JavaBeanSerializer become null.
            return null;
        }
    }
}
