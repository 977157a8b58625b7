/*
 * Describes one FROM item and never changes after construction. join links it to the next table of
 * its chain and nested to a parenthesised item. All fields are final and set by the full
 * constructor; the short constructors leave the unused parts null. Walkers follow join to move
 * along a chain and nested to go inside parentheses.
 */
package SyvaZo;

import java.util.Hashtable;

/**
 * An item of FROM: a table, a subquery, or a parenthesised (nested) item, with its alias and
 * the join to the next table of its chain. Rewriters build new references instead of changing one.
 */
public class TableReference {

	private final String catalog;
	private final String schema;
	private final String name;
	private final String alias;
	/**
	 * Null on the last table of a chain; isJoin tests it.
	 */
	private final JoinClause join;
	private final TableReference nested;
	/**
	 * Hints, column aliases and options may each be null, since the short constructors pass none.
	 */
	private final NodeList<String> hints;
	private final NodeList<String> columnAliases;
	private final Hashtable<String, String> options;
	private final QueryNode subquery;

	public TableReference(String name) {
		this(null, null, name, null, null, null, null, null, null, null);
	}

	public TableReference(QueryNode subquery, String alias, String name) {
		this(null, null, name, alias, null, null, null, null, null, subquery);
	}

	public TableReference(String catalog, String schema, String name, String alias, JoinClause join, TableReference nested,
			NodeList<String> hints, NodeList<String> columnAliases, Hashtable<String, String> options, QueryNode subquery) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
		this.join = join;
		this.nested = nested;
		this.hints = hints;
		this.columnAliases = columnAliases;
		this.options = options;
		this.subquery = subquery;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		// An empty alias counts as none.
		return !StringHelper.isNullOrEmpty(alias);
	}

	public JoinClause getJoin() {
		return join;
	}

	public boolean isJoin() {
		return join != null;
	}

	public TableReference getNested() {
		return nested;
	}

	public boolean isNested() {
		return nested != null;
	}

	public QueryNode getSubquery() {
		return subquery;
	}

	public boolean hasSubquery() {
		return subquery != null;
	}

	/**
	 * True for a named table: neither a subquery nor a nested item.
	 */
	public boolean isPlainTable() {
		return nested == null && subquery == null;
	}

	public NodeList<String> getHints() {
		return hints;
	}

	public NodeList<String> getColumnAliases() {
		return columnAliases;
	}

	public Hashtable<String, String> getOptions() {
		return options;
	}

	/**
	 * The first table of this item, inside any parentheses.
	 */
	public TableReference getRootTable() {
		// Recurses through every level: for ((a JOIN b)) it steps in twice and returns a; a
		// subquery item returns itself.
		return nested == null ? this : nested.getRootTable();
	}
}
