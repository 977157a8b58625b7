package SyvaZo;

public class StringConverter extends FunctionBase implements StringFunction {
   @Override
   public String convert(String value, String[] arguments) throws ProcessingException {
      return StringHelper.normalize(value);
   }
}
