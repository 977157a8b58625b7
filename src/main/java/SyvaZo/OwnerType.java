/*
 * The three kinds of owner a schema's tables can have.
 */
package SyvaZo;

/**
 * What owns the tables of a schema: the Information schema, a repository or a project.
 */
public enum OwnerType {
	INFORMATION, REPOSITORY, PROJECT
}
