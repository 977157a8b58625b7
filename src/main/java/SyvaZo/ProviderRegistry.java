package SyvaZo;

import java.util.Hashtable;

public class ProviderRegistry implements Translator
{
    static public ProviderRegistry instance = new ProviderRegistry();

    private Hashtable<String, String> cache = null;

    protected ProviderRegistry()
    {
        cache = new Hashtable<String, String>();
    }

    public static ProcessingException getMessage(String component, String key)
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
        // Falls back to the key itself for other components, for keys not in the cache, and for
        // empty cached entries.
        String result = key;

        if (component.equals(MessageFactory.defaultComponent))
        {
            String cached = cache.get(key);
            if (!StringHelper.isNullOrEmpty(cached))
                result = cached;
        }

        return result;
    }
}
