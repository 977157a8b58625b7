/*
 * Rewrites and inspects chains of TableReference objects linked through JoinClause. join and
 * replaceJoin recurse down the chain and copy each link on the way back. A change near the end
 * therefore yields a new reference at every level above it, while the given references are left
 * alone. collect, requiresNormalization and isSupported only read a chain, descending into
 * parenthesised tables where needed.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;

/**
 * Operations on join chains. A chain runs from a FROM item through each join to the next table;
 * every operation builds new references and leaves the given ones unchanged.
 */
final class JoinRewriter {

	private JoinRewriter() {
	}

	private static TableReference withJoin(TableReference t, JoinClause join) {
		// Copies every field of t except the join, which becomes the given clause.
		return new TableReference(t.getCatalog(), t.getSchema(), t.getName(), t.getAlias(), join, t.getNested(), t.getHints(), t.getColumnAliases(), t.getOptions(), t.getSubquery());
	}

	/**
	 * base with table joined at the end of its chain.
	 */
	static TableReference join(TableReference base, TableReference table, JoinType joinType, Condition condition, NodeList<String> columns, Hashtable<String, String> options) {
		JoinClause join = base.getJoin();
		if (join == null) {
			return withJoin(base, new JoinClause(joinType, table, condition, columns, options));
		}
		// For example, for A JOIN B, joining C rebuilds A with a new clause to a copy of B that
		// now joins C. The new clause keeps the original type, condition, columns and options.
		return withJoin(base, new JoinClause(join.getJoinType(), join(join.getTable(), table, joinType, condition, columns, options), join.getCondition(), join.getColumns(), join.getOptions()));
	}

	/**
	 * base with the link oldJoin of its chain replaced by newJoin.
	 */
	static TableReference replaceJoin(TableReference base, JoinClause oldJoin, JoinClause newJoin) {
		JoinClause join = base.getJoin();
		if (join == null) {
			return base;
		}
		// The old link is found by identity, not equality. When it is not in the chain, an equal
		// copy of the whole chain is returned.
		if (join == oldJoin) {
			return withJoin(base, newJoin);
		}
		return withJoin(base, new JoinClause(join.getJoinType(), replaceJoin(join.getTable(), oldJoin, newJoin), join.getCondition(), join.getColumns(), join.getOptions()));
	}

	/**
	 * Adds every join behind table, those inside a parenthesised table included, in the order
	 * they are written.
	 */
	static void collect(List<Object> joins, TableReference table) {
		// A parenthesised table's inner joins are added before the joins that follow it.
		if (table.isNested()) {
			collect(joins, table.getNested());
		}
		if (table.isJoin()) {
			joins.add(table.getJoin());
			collect(joins, table.getJoin().getTable());
		}
	}

	/**
	 * Whether a table along the chain of this item is parenthesised.
	 */
	static boolean requiresNormalization(TableReference table) {
		// Only tables reached through a join are checked, so a parenthesised first FROM item alone
		// gives false.
		for (JoinClause join = table.getJoin(); join != null; join = join.getTable().getJoin()) {
			if (join.getTable().isNested()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the chain can be flattened: each parenthesised table is reached by an inner (or
	 * cross) join, and can be flattened itself.
	 */
	static boolean isSupported(TableReference table) {
		if (table.isNested() && !isSupported(table.getNested())) {
			return false;
		}
		for (JoinClause join = table.getJoin(); join != null; join = join.getTable().getJoin()) {
			TableReference joined = join.getTable();
			// For example, A LEFT JOIN (B JOIN C) fails, while A JOIN (B JOIN C) passes when B
			// JOIN C passes on its own.
			if (joined.isNested() && ((join.getJoinType() != JoinType.Inner && join.getJoinType() != JoinType.Cross) || !isSupported(joined.getNested()))) {
				return false;
			}
		}
		return true;
	}
}
