/*
 * Implements the FLATTENXML string function. Fewer than two parameters raise a provider error;
 * otherwise the first parameter and a copy of the remaining ones are passed to one shared
 * XmlFlattener.
 */
package SyvaZo;

public class FlattenXmlFunction extends ScalarFunctionBase implements StringFunction {

    private static final XmlFlattener flattener = new XmlFlattener();

    @Override
    public String evaluate(String[] params) throws ProcessingException {

        if (params.length < 2) {
            throw ProviderRegistry.createError(
                    "FLATTENXML",
                    "You must set at least two parameters.", new Object[]{});
        }

        String[] rest = new String[params.length - 1];
        for (int i = 1; i < params.length; i++) {
            rest[i - 1] = params[i];
        }

        return flattener.flatten(params[0], rest);
    }
}
