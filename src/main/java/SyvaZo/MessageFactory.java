/*
 * Turns a message key into a ProcessingException. The translator finds the text for the component
 * and key, and StringHelper fills its placeholders.
 */
package SyvaZo;

/** Builds the library's errors from message keys. */
public final class MessageFactory
{
    /** The component whose messages are translated; the library's own messages name it. */
    public static final String defaultComponent = "";

    private MessageFactory()
    {
    }

    /** The translated text of key with each {i} replaced by arguments[i]. */
    public static ProcessingException create(Translator translator, String component, String key, Object[] arguments)
    {
        // For example, the text Table {0} not found with arguments {orders} gives Table orders not
        // found.
        return new ProcessingException(component, StringHelper.format(translator.translate(component, key), arguments));
    }
}
