/*
 * Callback contract for string SQL functions; failures surface as ProcessingException.
 */
package SyvaZo;

/**
 * A SQL function over string parameters that gives a string.
 */
public interface StringFunction {
    String evaluate(String[] params) throws ProcessingException;
}
