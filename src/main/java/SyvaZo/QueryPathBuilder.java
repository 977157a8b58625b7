/*
 * Builds a GraphQL query text from slash-separated paths. Each path is merged into a tree of
 * nodes, so paths that share a prefix share nodes, and each node keeps the order its children and
 * arguments were first added. build writes the root's arguments as the variable list, then the
 * nested selection sets, then the fragment texts in insertion order.
 */
package SyvaZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects field paths (segments separated by '/', a segment "alias:field" aliased), their
 * arguments and fragments, and writes them as one GraphQL query. Arguments of the path "/" are
 * the query's variable declarations.
 */
public class QueryPathBuilder {
    private final Node root = new Node();
    private final Map<String, String> fragments = new LinkedHashMap<>();

    private static class Node {
        final Map<String, Node> children = new LinkedHashMap<>();
        final Map<String, String> arguments = new LinkedHashMap<>();
    }

    public void addField(String path) {
        node(path);
    }

    /**
     * The last segment of path names a fragment, spread there as ...name.
     */
    public void addFragmentPath(String path) {
        int last = path.lastIndexOf('/');
        // "a/F" becomes "a/...F", and a path with no slash becomes "...F" under the root.
        node(path.substring(0, last + 1) + "..." + path.substring(last + 1));
    }

    public void addFragment(String name, String text) {
        fragments.put(name, text);
    }

    public void addArgument(String path, String name, String value) {
        // Adding the same name again on the same node replaces the earlier value.
        node(path).arguments.put(name, value);
    }

    /**
     * The query text; without aliasColumns a segment alias:field is written as field alone.
     */
    public String build(boolean aliasColumns) {
        // With root argument $x: Int and fields "a/b" and "n:c", the result is "query($x: Int) { a
        // { b } n: c }", or "... c }" when aliasColumns is false.
        StringBuilder query = new StringBuilder("query");
        appendArguments(query, root);
        appendChildren(query, root, aliasColumns);
        for (String fragment : fragments.values()) {
            query.append(' ').append(fragment);
        }
        return query.toString();
    }

    private Node node(String path) {
        Node node = root;
        // The path "/" splits into no segments, so it resolves to the root, which is why its
        // arguments become the variable declarations.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                node = node.children.computeIfAbsent(segment, k -> new Node());
            }
        }
        return node;
    }

    private static void appendArguments(StringBuilder query, Node node) {
        if (node.arguments.isEmpty()) {
            return;
        }
        String separator = "(";
        for (Map.Entry<String, String> argument : node.arguments.entrySet()) {
            query.append(separator).append(argument.getKey()).append(": ").append(argument.getValue());
            separator = ", ";
        }
        query.append(')');
    }

    private static void appendChildren(StringBuilder query, Node node, boolean aliasColumns) {
        if (node.children.isEmpty()) {
            return;
        }
        query.append(" {");
        for (Map.Entry<String, Node> child : node.children.entrySet()) {
            String segment = child.getKey();
            int colon = segment.indexOf(':');
            // A colon at index 0 and fragment spreads are left as they are. Only the first colon
            // separates alias from field.
            if (colon > 0 && !segment.startsWith("...")) {
                segment = aliasColumns ? segment.substring(0, colon) + ": " + segment.substring(colon + 1) : segment.substring(colon + 1);
            }
            query.append(' ').append(segment);
            appendArguments(query, child.getValue());
            appendChildren(query, child.getValue(), aliasColumns);
        }
        query.append(" }");
    }
}
