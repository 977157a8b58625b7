package SyvaZo;

/**
 * The settings a provider is created with. No caller reads one.
 */
public class ProviderOptions
{
}
