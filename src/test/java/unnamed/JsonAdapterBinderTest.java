/*
 * Tests a Gson TypeAdapterFactory that reads a type's @JsonAdapter annotation and builds the class
 * it names. Upper names a TypeAdapter and Count names a serializer and deserializer pair, so both
 * kinds of binding are covered. Wrong names String, which is neither kind, and must be refused.
 * gson() registers the factory with a ConstructorConstructor that has no instance creators, so the
 * named classes are built through their own constructors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

public class JsonAdapterBinderTest {
    @JsonAdapter(UpperAdapter.class)
    static final class Upper {
        final String value;

        Upper(String value) {
            this.value = value;
        }
    }

    static final class UpperAdapter extends TypeAdapter<Upper> {
        @Override
        public void write(JsonWriter out, Upper upper) throws IOException {
            // Writing upper-cases and reading lower-cases, so a round trip shows which direction
            // ran: Upper("abc") writes "ABC", and "ABC" reads back as abc.
            out.value(upper.value.toUpperCase());
        }

        @Override
        public Upper read(JsonReader in) throws IOException {
            return new Upper(in.nextString().toLowerCase());
        }
    }

    @JsonAdapter(CountSerializer.class)
    static final class Count {
        int value;
    }

    static final class CountSerializer implements JsonSerializer<Count>, JsonDeserializer<Count> {
        @Override
        public JsonElement serialize(Count count, Type type, JsonSerializationContext context) {
            // 7 is written as "#7"; deserialize drops the first character and parses the rest, so
            // "#9" gives 9.
            return new JsonPrimitive("#" + count.value);
        }

        @Override
        public Count deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            Count count = new Count();
            count.value = Integer.parseInt(json.getAsString().substring(1));
            return count;
        }
    }

    @JsonAdapter(String.class)
    static final class Wrong {
    }

    private static Gson gson() {
        Map<Type, InstanceCreator<?>> none = Collections.emptyMap();
        return new GsonBuilder().registerTypeAdapterFactory(new JsonAdapterBinder(new ConstructorConstructor(none, true, Collections.emptyList()))).create();
    }

    @Test
    public void bindsTypeAdaptersAndSerializersNamedByTheAnnotation() {
        Gson gson = gson();
        assertEquals("\"ABC\"", gson.toJson(new Upper("abc")));
        assertEquals("abc", gson.fromJson("\"ABC\"", Upper.class).value);
        // UpperAdapter.write would dereference a null Upper, so getting "null" here shows that the
        // binder handles nulls before the adapter is reached.
        assertEquals("null", gson.toJson(null, Upper.class));
        Count count = new Count();
        count.value = 7;
        assertEquals("\"#7\"", gson.toJson(count));
        assertEquals(9, gson.fromJson("\"#9\"", Count.class).value);
        // A type without the annotation gives null, which lets Gson go on to its other factories.
        assertNull(new JsonAdapterBinder(null).create(gson, TypeToken.get(Integer.class)));
    }

    @Test
    public void refusesAnAnnotationThatNamesNoAdapter() {
        // Registering the factory calls nothing; the refusal surfaces only when getAdapter asks
        // the factory for Wrong.
        assertThrows(IllegalArgumentException.class, () -> gson().getAdapter(Wrong.class));
    }
}
