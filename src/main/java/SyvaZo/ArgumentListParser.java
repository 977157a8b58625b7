/*
 * Turns a JSON argument list into rows, flattening each element of the arguments array into its
 * own new row in array order.
 */
package SyvaZo;

import com.google.gson.JsonArray;

/**
 * Reads other:requiredArguments, {'arguments': [{'name': ..., 'value': ..., 'type': ...,
 * 'ArgumentType': ..., 'depth': ...}, ...]}, into one row per argument.
 */
public final class ArgumentListParser {
    private ArgumentListParser() {
    }

    public static QueryRow[] parse(String arguments) throws ProcessingException {
        JsonArray list = QueryHelper.readJson(arguments).getAsJsonArray("arguments");
        // An empty arguments array gives an empty result.
        QueryRow[] rows = new QueryRow[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = RowFactory.create();
            QueryHelper.flatten("", list.get(i), rows[i]);
        }
        return rows;
    }
}
