/*
 * Entry cache backed by a keyed map: entries are stored only under keys not yet present, read back
 * by key, and removed in bulk.
 */
package SyvaZo;

import java.util.List;

public class DistinctKeyMap extends KeyedMap<CacheKey, CacheEntry> implements EntryCache {
   public DistinctKeyMap(MapSettings settings) {
      super(settings);
   }

   @Override
   public void addIfAbsent(CacheKey key, CacheEntry entry) {
      // The first entry stored for a key wins, and later adds for the same key are ignored.
      if (!this.containsKey(key)) {
         super.put(key, entry);
      }

   }

   @Override
   public CacheEntry lookup(CacheKey key) {
      return super.get(key);
   }

   @Override
   public void removeAll(List<CacheKey> keys) {
      // A null list clears the whole cache, while an empty list removes nothing.
      if (keys == null) {
         this.clear();
      } else {
         for (CacheKey key : keys) {
            this.remove(key);
         }

      }
   }
}
