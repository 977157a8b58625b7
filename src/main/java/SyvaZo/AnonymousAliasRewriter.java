package SyvaZo;

import java.util.List;

/**
 * Prefixes every non-anonymous table or subquery alias in SELECT statements with ANONYMOUSALIAS__,
 * including each table along the join chain.
 */
final class AnonymousAliasRewriter extends ChainedVisitor {

    public AnonymousAliasRewriter(ChainedVisitor cv, List<Exception> exceptions) {
        super(cv, exceptions);
    }

    @Override
    public void normalize(Statement st, VisitContext vc) throws Exception {

        if (!(st instanceof SelectStatement)) {
            return;
        }

        // visit both parts of a compound statement
        if (st instanceof CompoundStatement) {
            normalize(((CompoundStatement) st).getLeft(), vc);
            normalize(((CompoundStatement) st).getRight(), vc);
            return;
        }

        // Nested queries are visited before this statement's FROM clause is rewritten.
        st.accept(new SubqueryNormalizer(this, this.errors, vc));

        SelectStatement queryExpr = (SelectStatement) st;
        if (queryExpr.getTable() == null) {
            return;
        }

        TableReference baseTableAlias = anonymizeAlias(queryExpr.getTable());
        JoinClause thisAliasJoin = baseTableAlias.getJoin();
        while (thisAliasJoin != null) {
            TableReference joinedTable = thisAliasJoin.getTable();
            TableReference newAlias = anonymizeAlias(joinedTable);
            // changed?
            // re-anchor the join with the anonymized table
            if (joinedTable != newAlias) {
                // anonymizeAlias returns a new TableReference, so the join is rebuilt around it.
                // replaceJoin returns the new base, which must be kept for setFrom.
                baseTableAlias = JoinRewriter.replaceJoin(baseTableAlias, thisAliasJoin, new JoinClause(thisAliasJoin.getJoinType(), newAlias, thisAliasJoin.getCondition(), thisAliasJoin.getColumns(), thisAliasJoin.getOptions()));
            }
            // Continue from newAlias, which carries the original reference's join, so no link of
            // the chain is skipped.
            thisAliasJoin = newAlias.getJoin(); // move through the join chain
        }
        // (re)attach the possibly rewritten from clause
        queryExpr.setTable(baseTableAlias);
    }

    private TableReference anonymizeAlias(TableReference tableRef) {

        // handle subquery aliases
        if (tableRef.hasSubquery() && !AliasNames.isAnonymous(tableRef.getAlias())) {
            // The rebuilt reference keeps getJoin() so the join-chain walk in normalize can
            // continue through it.
            tableRef = new TableReference(null, null, tableRef.getName(), "ANONYMOUSALIAS__" + tableRef.getAlias(), tableRef.getJoin(), null, null, null, null, tableRef.getSubquery());
        }

        // handle table alias
        if (tableRef.isPlainTable() && !AliasNames.isAnonymous(tableRef.getAlias())) {
            tableRef = new TableReference(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName(), "ANONYMOUSALIAS__" + tableRef.getAlias(), tableRef.getJoin(), null, null, null, null, null);
        }
        return tableRef;
    }
}
