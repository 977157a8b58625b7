package SyvaZo;

/** The key of an EntryCache entry; equal keys name the same entry. */
public interface CacheKey {
}
