package SyvaZo;

/**
 * What the steps of one rewrite share while they visit a statement and its nested queries.
 */
public class VisitContext {
}
