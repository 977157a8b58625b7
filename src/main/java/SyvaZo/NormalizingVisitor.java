package SyvaZo;

import java.util.List;

/**
 * Rewrites the FROM list of a select so that nested table references and joins that need
 * normalization become flat join chains.
 */
class NormalizingVisitor extends ChainedVisitor   {

	public NormalizingVisitor(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}
	
	@Override
	public void normalize(Statement q, VisitContext context) throws Exception {
		// Only select statements are rewritten; every other statement is left unchanged.
		if(!(q instanceof SelectStatement))
			return;
		
		// Each side of a compound select goes through this same method, so compounds nested inside
		// a side are handled recursively.
		if(q instanceof CompoundStatement) {
			normalize(((CompoundStatement)q).getLeft(), context);
			normalize(((CompoundStatement)q).getRight(), context);
			return;
		}
		
		SelectStatement mainStmt = (SelectStatement)q;

		// first we'll normalize sub query
		mainStmt.accept(new SubqueryNormalizer(this, errors, context));
		
		boolean fixed = false;
		NodeList items = mainStmt.getTables();
		for(int i = 0; i < items.size(); ++i) {
			TableReference item = (TableReference)items.get(i);
			if(item.isNested()) {
				// item is reassigned so the join check below sees the flattened reference, not the
				// nested one.
				items.set(i, item = normalizeTerm(item));
				fixed = true;
			}
			
			if(JoinRewriter.requiresNormalization(item)) {
				// An unsupported join shape fails the whole statement instead of leaving the FROM
				// list partly rewritten.
				if(!JoinRewriter.isSupported(item)) {
					throw ProviderRegistry.createError("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[]{mainStmt.toString()});
				}
				items.set(i, normalizeTerm(item));
				fixed = true;
			}
		}
		
		// The table list is written back only when at least one entry was replaced.
		if(fixed) {
			mainStmt.setTables(items);
		}
	}

	/**
	 * Builds the normalized form of a table reference together with its joins.
	 */
	private static TableReference normalizeTerm(TableReference item) throws Exception {
		// A nested reference unwraps to its inner form. An outer alias replaces the inner alias,
		// and the inner catalog, schema, name, join and options are kept.
		TableReference result = null;
		if(item.isNested()) {
			// grab inline view first
			result = normalizeTerm(item.getNested());
			if(item.hasAlias()) {
				result = new TableReference(result.getCatalog(), result.getSchema(), result.getName(), item.getAlias(), result.getJoin(), result.getNested(), result.getHints(), result.getColumnAliases(), result.getOptions(), result.getSubquery());
			}
		} else {
			// A plain reference is copied without its join or nested part; joins are attached
			// again below.
			result = new TableReference(item.getCatalog(), item.getSchema(), item.getName(), item.getAlias(), null, null, item.getHints(), item.getColumnAliases(), item.getOptions(), item.getSubquery());
		}
		
		// The first join and every join collected behind it are flattened into one chain. Each
		// joined table is unwrapped to its innermost reference.
		if(JoinRewriter.isSupported(item)) {
			NodeList allItems = new NodeList();
			if(item.isJoin()) {
				allItems.add(item.getJoin());
				JoinRewriter.collect(allItems, item.getJoin().getTable());
			}
			for(int i = 0; i < allItems.size(); ++i) {					
				JoinClause qItem = (JoinClause)allItems.get(i);
				TableReference tmp = qItem.getTable();
				while(tmp.isNested())
					tmp = tmp.getNested();
				
				result = JoinRewriter.join(result, new TableReference(tmp.getCatalog(), tmp.getSchema(), tmp.getName(), tmp.getAlias(), null, null, tmp.getHints(), tmp.getColumnAliases(), tmp.getOptions(), tmp.getSubquery()), qItem.getJoinType(), qItem.getCondition(), qItem.getColumns(), qItem.getOptions());
			}
		} else {
			// Otherwise only the direct join is kept, and a nested joined table is normalized
			// recursively.
			JoinClause qItem = item.getJoin();
			TableReference tmp = qItem.getTable();
			if(tmp != null) {
				if(tmp.isNested()) {
					tmp = normalizeTerm(tmp);
				}				
			}
			result = JoinRewriter.join(result, tmp , qItem.getJoinType(), qItem.getCondition(), qItem.getColumns(), qItem.getOptions());
		}
		return result;
	}

}
