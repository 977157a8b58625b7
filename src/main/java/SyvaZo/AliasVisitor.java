package SyvaZo;

/**
 * Extends TreeVisitor with a visit method for table references.
 */
interface AliasVisitor extends TreeVisitor {

    void visit(TableReference tableAlias);
}
