package SyvaZo;

/** An entry held in an EntryCache. */
public interface CacheEntry {
}
