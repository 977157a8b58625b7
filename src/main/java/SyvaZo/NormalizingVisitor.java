/*
 * Rewrites the FROM list of SELECT statements so that nested table references, and joins flagged
 * by JoinRewriter, become a flat chain of joins. normalize handles compound statements by
 * recursing into both sides. Otherwise it runs SubqueryNormalizer over the statement first, then
 * replaces each table entry that is nested or needs normalization with the result of
 * normalizeTerm. normalizeTerm strips the nesting, keeps the outer alias and rebuilds the joins
 * through JoinRewriter.join.
 */
package SyvaZo;

import java.util.List;

class NormalizingVisitor extends ChainedVisitor   {

	public NormalizingVisitor(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}
	
	@Override
	public void normalize(Statement statement, VisitContext context) throws Exception {
		// Compound statements pass this check, so they must be SELECT subtypes; they are split
		// into their two sides before the cast below.
		if(!(statement instanceof SelectStatement))
			return;
		
		if(statement instanceof CompoundStatement) {
			normalize(((CompoundStatement)statement).getLeft(), context);
			normalize(((CompoundStatement)statement).getRight(), context);
			return;
		}
		
		SelectStatement mainStmt = (SelectStatement)statement;

		// first we'll normalize sub query
		mainStmt.accept(new SubqueryNormalizer(this, errors, context));
		
		boolean fixed = false;
		NodeList items = mainStmt.getTables();
		for(int i = 0; i < items.size(); ++i) {
			TableReference item = (TableReference)items.get(i);
			if(item.isNested()) {
				// item is reassigned so the JoinRewriter checks below look at the unnested form;
				// if both branches apply, the term is normalized twice.
				items.set(i, item = normalizeTerm(item));
				fixed = true;
			}
			
			if(JoinRewriter.requiresNormalization(item)) {
				// A term that needs normalization but that JoinRewriter cannot handle aborts the
				// rewrite with an error quoting the whole statement.
				if(!JoinRewriter.isSupported(item)) {
					throw ProviderRegistry.createError("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[]{mainStmt.toString()});
				}
				items.set(i, normalizeTerm(item));
				fixed = true;
			}
		}
		
		if(fixed) {
			mainStmt.setTables(items);
		}
	}

	/**
	 * Builds the normalized form of a table reference together with its joins.
	 */
	private static TableReference normalizeTerm(TableReference item) throws Exception {
		TableReference result = null;
		if(item.isNested()) {
			// grab inline view first
			result = normalizeTerm(item.getNested());
			if(item.hasAlias()) {
				// The outer nested reference's alias replaces the inner table's alias; all other
				// parts come from the normalized inner term.
				result = new TableReference(result.getCatalog(), result.getSchema(), result.getName(), item.getAlias(), result.getJoin(), result.getNested(), result.getHints(), result.getColumnAliases(), result.getOptions(), result.getSubquery());
			}
		} else {
			// The copy has no join and no nesting; the joins are added back onto it below.
			result = new TableReference(item.getCatalog(), item.getSchema(), item.getName(), item.getAlias(), null, null, item.getHints(), item.getColumnAliases(), item.getOptions(), item.getSubquery());
		}
		
		// Supported terms flatten their join chain: the first join and the joins collected from
		// its table are re-applied to the result one by one, each joined table unwrapped from any
		// nesting.
		if(JoinRewriter.isSupported(item)) {
			NodeList allItems = new NodeList();
			if(item.isJoin()) {
				allItems.add(item.getJoin());
				JoinRewriter.collect(allItems, item.getJoin().getTable());
			}
			for(int i = 0; i < allItems.size(); ++i) {					
				JoinClause joinClause = (JoinClause)allItems.get(i);
				TableReference joinedTable = joinClause.getTable();
				while(joinedTable.isNested())
					joinedTable = joinedTable.getNested();
				
				result = JoinRewriter.join(result, new TableReference(joinedTable.getCatalog(), joinedTable.getSchema(), joinedTable.getName(), joinedTable.getAlias(), null, null, joinedTable.getHints(), joinedTable.getColumnAliases(), joinedTable.getOptions(), joinedTable.getSubquery()), joinClause.getJoinType(), joinClause.getCondition(), joinClause.getColumns(), joinClause.getOptions());
			}
		} else {
			// Otherwise only the single direct join is re-applied, and its table is normalized
			// first if it is nested.
			JoinClause joinClause = item.getJoin();
			TableReference joinedTable = joinClause.getTable();
			if(joinedTable != null) {
				if(joinedTable.isNested()) {
					joinedTable = normalizeTerm(joinedTable);
				}				
			}
			result = JoinRewriter.join(result, joinedTable , joinClause.getJoinType(), joinClause.getCondition(), joinClause.getColumns(), joinClause.getOptions());
		}
		return result;
	}

}
