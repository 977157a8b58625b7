/*
 * Supplies the values a list source is built from, as an untyped list.
 */
package SyvaZo;

import java.util.List;

/** What a list source is made from. */
public interface SourceContext {
   List<?> getValues();
}
