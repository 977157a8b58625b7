/*
 * Function definition that passes defaultKind and 8 to FunctionDefinition.
 */
package SyvaZo;

class FixedArityFunction extends FunctionDefinition {

    public FixedArityFunction() {
        super(defaultKind, 8);
    }
}
