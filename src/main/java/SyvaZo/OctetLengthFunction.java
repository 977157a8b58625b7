/*
 * Rewrites a one-argument LENGTH call as OCTET_LENGTH with the same arguments; canRewrite must
 * accept the item first, because rewrite casts it to FunctionCall without a check.
 */
package SyvaZo;

final class OctetLengthFunction implements FunctionRewriter {
    @Override
    public Expression rewrite(QueryItem function) throws Exception {
        FunctionCall func = (FunctionCall)function;
        Expression result;
        // An existing alias is kept; otherwise LENGTH becomes the alias.
        if (func.hasAlias())
            result = new FunctionCall("OCTET_LENGTH", func.getAlias(), func.getArguments());
        else
            result = new FunctionCall("OCTET_LENGTH", "LENGTH", func.getArguments());
        return result;
    }

    @Override
    public boolean canRewrite(QueryItem function) {
        if (!(function instanceof FunctionCall))
            return false;
        FunctionCall func = (FunctionCall)function;
        return (StringHelper.equalsIgnoreCase("LENGTH", func.getName()) &&
                1 == func.getArguments().size());
    }
}
