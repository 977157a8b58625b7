/*
 * Cache keyed by CacheKey; adding keeps any entry already stored under the key.
 */
package SyvaZo;

import java.util.List;

/** Cached entries by key. */
public interface EntryCache {
   void addIfAbsent(CacheKey key, CacheEntry entry);

   CacheEntry lookup(CacheKey key);

   /** Removes the entries of the given keys, or every entry when keys is null. */
   void removeAll(List<CacheKey> keys);
}
