package SyvaZo;

/**
 * Extends SqlVisitor with a visit method for table references.
 */
interface AliasVisitor extends SqlVisitor {

    void visit(TableReference tableAlias);
}
