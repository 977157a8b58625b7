/*
 * Scalar string function that returns StringHelper.normalize of its first argument and reads no
 * other argument.
 */
package SyvaZo;

public class StringConverter extends ScalarFunctionBase implements StringFunction {
   @Override
   public String evaluate(String[] arguments) throws ProcessingException {
      return StringHelper.normalize(arguments[0]);
   }
}
