package SyvaZo;

/**
 * The base of the functions that give one value per row.
 */
public abstract class ScalarFunctionBase {
}
