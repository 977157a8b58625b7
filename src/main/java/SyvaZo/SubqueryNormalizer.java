/*
 * Acts as the SqlVisitor of a normalization chain: each nested query it receives goes through the
 * parent step's normalize, using the context fixed at construction.
 */
package SyvaZo;

import java.util.List;

/**
 * Applies its parent step to every query nested in the statement it is handed to.
 */
final class SubqueryNormalizer extends ChainedVisitor implements SqlVisitor {

	private final VisitContext context;

	SubqueryNormalizer(ChainedVisitor parent, List<Exception> errors, VisitContext context) {
		super(parent, errors);
		this.context = context;
	}

	@Override
	public void visit(QueryNode query) throws Exception {
		// Uses the stored context, since the visitor call carries none.
		normalize(query, context);
	}

	@Override
	public void normalize(Statement statement, VisitContext context) throws Exception {
		parent.normalize(statement, context);
	}
}
