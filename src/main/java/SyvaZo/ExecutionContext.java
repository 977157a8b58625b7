package SyvaZo;

/**
 * What a query's evaluation reads beside the statement.
 */
public class ExecutionContext {
}
