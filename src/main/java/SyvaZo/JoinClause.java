/*
 * An unchangeable link in a join chain: the join kind, the table it reaches, its condition, its
 * column list and options. Because no field can change, JoinRewriter builds new clauses whenever
 * it alters a chain.
 */
package SyvaZo;

import java.util.Hashtable;

/**
 * The link from a table reference to the next table of its join chain.
 */
public class JoinClause {

	private final JoinType joinType;
	private final TableReference table;
	private final Condition condition;
	private final NodeList<String> columns;
	private final Hashtable<String, String> options;

	public JoinClause(JoinType joinType, TableReference table, Condition condition, NodeList<String> columns, Hashtable<String, String> options) {
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
		this.columns = columns;
		this.options = options;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public TableReference getTable() {
		return table;
	}

	public Condition getCondition() {
		return condition;
	}

	public NodeList<String> getColumns() {
		return columns;
	}

	public Hashtable<String, String> getOptions() {
		return options;
	}
}
