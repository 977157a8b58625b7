/*
 * A shared singleton that copies every key of the SyvaZo.messages resource bundle into a cache
 * when it is built and translates message keys for errors created through MessageFactory. If the
 * bundle is missing, the cache stays empty.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ProviderRegistry implements Translator
{
    static public ProviderRegistry instance = new ProviderRegistry();

    private Hashtable<String, String> cache = null;

    protected ProviderRegistry()
    {
        cache = new Hashtable<String, String>();
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle("SyvaZo.messages");
            for (String key : bundle.keySet())
                cache.put(key, bundle.getString(key));
        }
        catch (MissingResourceException e)
        {
            // no translations: every message keeps its key's text
        }
    }

    public static ProcessingException createError(String component, String key)
    {
        return createError(component, key, new Object[] {});
    }

    public static ProcessingException createError(String component, String key, Object[] arguments)
    {
        return MessageFactory.create(instance, component, key, arguments);
    }

    @Override
    public String translate(String component, String key)
    {
        String result = key;

        // Only the default component is looked up; for any other component, and for a key with no
        // cached text or empty cached text, the key itself is returned.
        if (component.equals(MessageFactory.defaultComponent))
        {
            String cached = cache.get(key);
            if (!StringHelper.isNullOrEmpty(cached))
                result = cached;
        }

        return result;
    }
}
