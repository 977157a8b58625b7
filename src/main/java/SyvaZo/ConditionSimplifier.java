/*
 * Walks the WHERE clause of a statement and removes the IN subquery comparisons described below,
 * rebuilding the AND nodes around what was removed. normalize calls pruneCondition with the
 * statement's own table. pruneCondition recurses only through AND nodes and, for each comparison,
 * asks isMatchedByKey. That method checks the subquery's shape and then calls sameKey on the
 * subquery's table.
 */
package SyvaZo;

import java.util.List;

/**
 * 
 * Removes IN conditions whose sub query selects only the same column from the
 * same table without any further restriction:
 - SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a) -> SELECT * FROM a
 */
public final class ConditionSimplifier extends ChainedVisitor {

	public ConditionSimplifier(ChainedVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}
	
	@Override
	public void normalize(Statement requestedStatement, VisitContext context) throws Exception {
		Condition condition = requestedStatement.getWhere();
		Condition newCondition = pruneCondition(condition, requestedStatement.getTable());
		// pruneCondition returns the same object when nothing was removed, so a reference
		// comparison detects a change; a null result means every conjunct was removed and is
		// stored as the new WHERE.
		if(newCondition != condition)
			requestedStatement.setWhere(newCondition);
	}
	
	private Condition pruneCondition(Condition condition, TableReference key) {
		if(condition instanceof BinaryCondition) {
			BinaryCondition bExpr = (BinaryCondition)condition;			
			// Other operators, such as OR, are returned unchanged without visiting their children.
			if(bExpr.getOperator() == LogicalOperator.And) {
				Expression left = bExpr.getLeft(), right = bExpr.getRight();
				Expression newLeft = left, newRight = right;
				if(left instanceof Condition)
					newLeft = pruneCondition((Condition)left, key);
				if(right instanceof Condition)
					newRight = pruneCondition((Condition)right, key);
				
				// A new node is built only when a side changed; if one side was removed, the other
				// replaces the AND, so (x IN (SELECT x FROM a)) AND b = 1 becomes b = 1.
				if(newLeft != left || newRight != right) {
					if(newLeft == null && newRight == null)
						return null;
					else if(newLeft == null)
						return (Condition)newRight;
					else if(newRight == null)
						return (Condition)newLeft;
					else
						return new BinaryCondition(newLeft, bExpr.getOperator(), newRight);
				}
			}
		} else if(condition instanceof Comparison) {
			if(isMatchedByKey((Comparison)condition, key)) {
				return null;
			}			
		}
		return condition;
	}

	private boolean isMatchedByKey(Comparison cExpr, TableReference key) {
		if(cExpr != null && cExpr.getOperator() == ComparisonOperator.IN) {
			
			if(cExpr.getLeft() instanceof ColumnReference && cExpr.getRight() instanceof SubqueryExpression) {
				ColumnReference colExpr = (ColumnReference)cExpr.getLeft();
				SelectStatement subSelect = ((SubqueryExpression)cExpr.getRight()).getQuery();
				// Any WHERE, GROUP BY, positive LIMIT or positive OFFSET in the subquery can
				// narrow the values it selects, so such subqueries are never removed.
				if(subSelect.getWhere() != null)
					return false;
				if(subSelect.getGroupBy() != null && subSelect.getGroupBy().size() > 0)
					return false;
				if(subSelect.getLimit() > 0)
					return false;
				if(subSelect.getOffset() > 0)
					return false;
				
				NodeList items = subSelect.getColumns();
				if(items == null || items.size() != 1) {	
					return false;
				}
				
				// Column names are compared by name alone, ignoring case; any table qualifier on
				// the outer column is not checked.
				if(!StringHelper.equalsIgnoreCase(colExpr.getName(), ((Expression)items.get(0)).getName())) {
					return false;
				}
				
				if(sameKey(key, subSelect.getTable())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Catalog, schema and name must all match ignoring case; a null reference on either side means
	 * no match.
	 */
	private boolean sameKey(TableReference left, TableReference right) {
		if(left == null || right == null)
			return false;
		if(!StringHelper.equalsIgnoreCase(left.getCatalog(), right.getCatalog())) {	
			return false;
		}
		if(!StringHelper.equalsIgnoreCase(left.getSchema(), right.getSchema())) {	
			return false;
		}
		if(!StringHelper.equalsIgnoreCase(left.getName(), right.getName())) {	
			return false;
		}
		return true;
	}
}
