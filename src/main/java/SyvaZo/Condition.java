package SyvaZo;

/**
 * An expression that is true or false: the WHERE, HAVING and ON parts of a query.
 */
public abstract class Condition extends Expression {
}
