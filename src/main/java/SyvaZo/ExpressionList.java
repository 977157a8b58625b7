package SyvaZo;

/**
 * The arguments of a function call.
 */
public class ExpressionList extends NodeList<Expression> {
}
