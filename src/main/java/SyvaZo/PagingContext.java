/*
 * A per-query map of named attributes, kept in a Hashtable, which rejects null keys and null
 * values.
 */
package SyvaZo;

import java.util.Hashtable;

/**
 * State shared by the page requests of one query, as named attributes (TableSpecs.getAttribute,
 * setAttribute).
 */
public class PagingContext {
    final Hashtable<String, Object> attributes = new Hashtable<>();
}
