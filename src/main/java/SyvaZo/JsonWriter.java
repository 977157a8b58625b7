/*
 * Builds a Gson JsonObject step by step. put walks the path, creating objects and arrays as
 * needed, and stores a converted value at the last name. toString serializes the whole tree
 * without HTML escaping, pretty-printed unless setFormatted(false) was called.
 */
package SyvaZo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;

/**
 * Builds a JSON object from values put at paths such as /json/query or /json/variables/ids[1];
 * /json is the object itself, [i] an index into an array.
 */
public class JsonWriter {
    private final JsonObject root = new JsonObject();
    private boolean formatted = true;

    public void setFormatted(boolean formatted) {
        this.formatted = formatted;
    }

    /**
     * Puts value as a string, number or boolean (JsonValueType); null as JSON null.
     */
    public void put(String path, String value, int type) {
        String[] names = StringHelper.strip(path, "/").split("/");
        JsonObject parent = root;
        // The loop starts at 1, so the first segment, json in /json/query, stands for the root and
        // is never created.
        for (int i = 1; i < names.length - 1; i++) {
            if (!parent.has(names[i])) {
                parent.add(names[i], new JsonObject());
            }
            // A member of that name that exists but is not an object makes getAsJsonObject throw.
            parent = parent.getAsJsonObject(names[i]);
        }
        String name = names[names.length - 1];
        int bracket = name.indexOf('[');
        if (bracket < 0) {
            parent.add(name, toElement(value, type));
            return;
        }
        String arrayName = name.substring(0, bracket);
        // For ids[1], the array is ids and the index is 1; the text between the brackets must be
        // an integer.
        int index = Integer.parseInt(name.substring(bracket + 1, name.length() - 1));
        if (!parent.has(arrayName)) {
            parent.add(arrayName, new JsonArray());
        }
        JsonArray array = parent.getAsJsonArray(arrayName);
        // Gaps are filled with JSON null, so ids[2] on an empty array gives [null, null, value].
        while (array.size() <= index) {
            array.add(JsonNull.INSTANCE);
        }
        array.set(index, toElement(value, type));
    }

    private static JsonElement toElement(String value, int type) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (type == JsonValueType.NUMBER) {
            // A number keeps its exact decimal text, and text that is not a number throws
            // NumberFormatException.
            return new JsonPrimitive(new BigDecimal(value.trim()));
        } else if (type == JsonValueType.BOOLEAN) {
            return new JsonPrimitive(StringHelper.toBoolean(value, false));
        }
        return new JsonPrimitive(value);
    }

    @Override
    public String toString() {
        GsonBuilder gson = new GsonBuilder().disableHtmlEscaping();
        // Pretty printing changes only whitespace, and characters such as < stay literal in either
        // form.
        return (formatted ? gson.setPrettyPrinting() : gson).create().toJson(root);
    }
}
