/*
 * Lists the statement kinds the library tells apart, one constant each.
 */
package SyvaZo;

public enum StatementType {
	SELECT, INSERT, UPDATE, UPSERT, DELETE, GETDELETED
}
