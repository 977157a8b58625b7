package SyvaZo;

/** Gives the text of a message key for a component. */
public interface Translator
{
    String translate(String component, String key);
}
