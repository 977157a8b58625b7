package SyvaZo;

/**
 * What the statements of one parse share; a copied statement keeps its original's context.
 */
public class SqlContext {
}
