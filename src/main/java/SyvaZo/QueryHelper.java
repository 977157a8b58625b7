/*
 * Static helpers used while translating a query. They collect clauses by type, read paging
 * cursors, and turn paths into ids. They also parse JSON objects into flat rows keyed by dotted
 * paths, and pick one pagination object's entries out of such a row by name.
 */
package SyvaZo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Helpers of the query translation: clauses left to the caller, paging state, path ids and the
 * JSON table properties (single quotes allowed).
 */
public final class QueryHelper {
    private QueryHelper() {
    }

    /**
     * Appends item, or each element of a collection, to the clauses of that type.
     */
    public static void addClause(Hashtable<ClauseType, ArrayList<Object>> clauses, ClauseType type, Object item) {
        // A type's list is created on first use. A Collection item is spread into the list, so it
        // can never be stored as one element.
        ArrayList<Object> items = clauses.computeIfAbsent(type, k -> new ArrayList<>());
        if (item instanceof Collection) {
            items.addAll((Collection<?>) item);
        } else {
            items.add(item);
        }
    }

    /**
     * The cursors to continue from, by pagination depth: the paging context's PagingValues
     * attribute, or an empty table.
     */
    public static Hashtable getPagingValues(PagingContext context) {
        // A null context and a missing attribute both give a fresh empty table. A non-Hashtable
        // attribute fails the cast.
        Object values = context == null ? null : TableSpecs.getAttribute(context, "PagingValues");
        return values == null ? new Hashtable() : (Hashtable) values;
    }

    /**
     * The path as the response's JSON nests it: without empty segments and "... on Type"
     * fragments.
     */
    public static String toPathId(String path) {
        StringBuilder id = new StringBuilder();
        // Empty segments come from leading, trailing or doubled slashes. The path "/a/... on
        // User/b" gives "a/b".
        for (String segment : path.split("/")) {
            if (!segment.isEmpty() && !segment.startsWith("... on")) {
                id.append(id.length() > 0 ? "/" : "").append(segment);
            }
        }
        return id.toString();
    }

    /**
     * Reads a JSON object into one row, nested keys joined with '.': {'a': {'b': 1}} gives a.b.
     */
    public static QueryRow parseInfo(String json) throws ProcessingException {
        QueryRow row = RowFactory.create();
        flatten("", readJson(json), row);
        return row;
    }

    /**
     * Returns the entries under name with the "name." prefix removed: with name "page", the key
     * "page.cursor" becomes "cursor". The row's other keys are skipped.
     */
    public static PaginationInfo getPaginationInfo(QueryRow paginationObjects, String name) {
        QueryRow entries = RowFactory.create();
        for (String key : paginationObjects.getKeys()) {
            if (key.startsWith(name + ".")) {
                entries.set(key.substring(name.length() + 1), paginationObjects.getValue(key));
            }
        }
        return new PaginationInfo(name, entries);
    }

    static JsonObject readJson(String json) throws ProcessingException {
        try {
            // Malformed text raises JsonParseException, and valid JSON that is not an object
            // raises IllegalStateException. Both are rethrown as ProcessingException with the
            // text.
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ProcessingException("QueryHelper", "The value is not a JSON object: " + json, e);
        }
    }

    /**
     * Recurses into objects, adding each key and a dot to the prefix. An empty nested object adds
     * no key.
     */
    static void flatten(String prefix, JsonElement element, QueryRow row) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                flatten(prefix + entry.getKey() + ".", entry.getValue(), row);
            }
        } else {
            // Drops the trailing dot. This needs a non-empty prefix, which holds because readJson
            // hands in only an object. Primitives are stored as their text, JSON null as null, and
            // arrays as their JSON text.
            String key = prefix.substring(0, prefix.length() - 1);
            row.set(key, element.isJsonPrimitive() ? element.getAsString() : element.isJsonNull() ? null : element.toString());
        }
    }
}
