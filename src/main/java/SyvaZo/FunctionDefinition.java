/*
 * Pairs two fixed ints, kind and arity; defaultKind is the kind value 0.
 */
package SyvaZo;

/**
 * A SQL function's kind and its number of arguments.
 */
class FunctionDefinition {
    static final int defaultKind = 0;

    private final int kind, arity;

    FunctionDefinition(int kind, int arity) {
        this.kind = kind;
        this.arity = arity;
    }
}
