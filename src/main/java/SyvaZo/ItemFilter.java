package SyvaZo;

import java.util.List;

/**
 * Items are untyped; implementations check the types they receive.
 */
public interface ItemFilter {
  // Tests whether the item matches
  public boolean accepts(Object item);
  // Tests whether all the items match
  public boolean acceptsAll(List<Object> items);
}
