/*
 * Base for statement rewriting steps: each holds the step before it and the error list it shares
 * with the chain, and subclasses do their rewriting in normalize.
 */
package SyvaZo;

import java.util.List;

/**
 * A step that rewrites a statement in place. Steps are chained through their parent and share
 * one list of errors.
 */
public abstract class ChainedVisitor {

	protected final ChainedVisitor parent;
	protected List<Exception> errors;

	protected ChainedVisitor(ChainedVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void normalize(Statement statement, VisitContext context) throws Exception;
}
