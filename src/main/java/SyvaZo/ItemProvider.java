/*
 * The source a template draws on. getItems returns a raw Vector, so callers cast each element
 * themselves.
 */
package SyvaZo;

import java.util.Vector;

/**
 * Gives a template the named items it fills in: the values of an item, its default, the names of
 * all items and the suffix those names take.
 */
public interface ItemProvider
{
	Vector getItems(String item) throws ProcessingException;

	String getDefaultValue(String key, String value) throws ProcessingException;

	String[] getItemNames();

	String getNameSuffix();
}
