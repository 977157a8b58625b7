/*
 * Joins the ReadableSource and WritableTarget contracts into one type.
 */
package SyvaZo;

interface JoinedContract extends ReadableSource, WritableTarget {

}
