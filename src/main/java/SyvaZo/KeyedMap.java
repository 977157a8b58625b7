/*
 * A HashMap whose initial capacity comes from MapSettings.
 */
package SyvaZo;

import java.util.HashMap;

/** A map sized by its settings. */
public class KeyedMap<K, V> extends HashMap<K, V> {
   public KeyedMap(MapSettings settings) {
      super(settings.initialCapacity());
   }
}
