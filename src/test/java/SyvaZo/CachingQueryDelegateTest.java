/*
 * Tests a caching layer over MemorySchemaProvider. On a miss, queryCached and getCachedArguments
 * read from the store and keep the array they get back, so later changes in the store stay hidden
 * until flushCache. Query entries are told apart by table, query, condition and required columns.
 * Every other call goes to the store unchanged. JUnit builds a new instance per test, so each test
 * starts with an empty store and an empty cache.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CachingQueryDelegateTest {
  private final MemorySchemaProvider store = new MemorySchemaProvider();
  /**
   * The tests change store directly behind the cache, so a result that survives such a change can
   * only have come from the cache.
   */
  private final CachingQueryDelegate cache = new CachingQueryDelegate(store, new ProviderOptions());
  private final String[] cols = {"Name"};

  @Test
  void repeatedQueryIsServedFromTheCache() throws Exception {
    QueryRow[] first = {new QueryRow()};
    store.storeQueryResults("Users", "q", "Id = 1", cols, first);
    assertSame(first, cache.queryCached("Users", "q", "Id = 1", cols));
    // This overwrites the stored rows with an empty array, yet the cache still returns first, so
    // the second lookup never reached the store.
    store.storeQueryResults("Users", "q", "Id = 1", cols, new QueryRow[0]);
    assertSame(first, cache.queryCached("Users", "q", "Id = 1", cols));

    // other required columns are another entry, filled from the delegate
    QueryRow[] logins = {new QueryRow(), new QueryRow()};
    store.storeQueryResults("Users", "q", "Id = 1", new String[] {"Login"}, logins);
    assertSame(logins, cache.queryCached("Users", "q", "Id = 1", new String[] {"Login"}));
    // A condition the store holds no rows for comes back as null.
    assertNull(cache.queryCached("Users", "q", "Id = 2", cols));
  }

  @Test
  void argumentsAreCachedWhenNotEmptyAndFlushed() throws Exception {
    store.storeArguments("Issues", "q", "", new ColumnInfo[0]);
    // An empty argument array is returned but not kept, which is why the later store of args shows
    // up on the next lookup.
    assertEquals(0, cache.getCachedArguments("Issues", "q", "").length);
    ColumnInfo[] args = {new ColumnInfo()};
    store.storeArguments("Issues", "q", "", args);
    assertSame(args, cache.getCachedArguments("Issues", "q", ""));
    // Once a non-empty array is cached, replacing it in the store no longer changes what the cache
    // returns.
    store.storeArguments("Issues", "q", "", new ColumnInfo[] {new ColumnInfo()});
    assertSame(args, cache.getCachedArguments("Issues", "q", ""));

    QueryRow[] rows = {new QueryRow()};
    store.storeQueryResults("Users", "q", "", cols, rows);
    cache.queryCached("Users", "q", "", cols);
    // After flushCache the store reports version 1, and neither store nor cache still answers the
    // argument or query lookup, so both come back null.
    cache.flushCache();
    assertEquals(1, store.getCacheVersion());
    assertNull(cache.getCachedArguments("Issues", "q", ""));
    assertNull(cache.queryCached("Users", "q", "", cols));
  }

  @Test
  void otherCallsPassThrough() throws Exception {
    // Session settings and connect reach the store, as its sessionUrl and connected fields show.
    cache.configureSession("me", "pw", "https://api.local", null, null);
    cache.connect();
    assertEquals("https://api.local", store.sessionUrl);
    assertTrue(store.connected);

    TypeDefinition[] types = {new TypeDefinition()};
    cache.setTypes(types);
    assertSame(types, cache.getTypeDefinitions());
    TypeDirective[] directives = {new TypeDirective()};
    cache.setDirectives("Users", directives);
    assertSame(directives, cache.getDirectives("Users"));
    InterfaceInfo[] interfaces = {new InterfaceInfo()};
    cache.storeInterfaces("Users", "q", "Name", interfaces);
    assertSame(interfaces, cache.getInterfaces("Users", "q", "Name"));
    UnionInfo[] unions = {new UnionInfo()};
    cache.storeUnions("Owner", "Users", "User", unions);
    assertSame(unions, cache.getUnions("Owner", "Users", "User"));
    FragmentInfo[] fragments = {new FragmentInfo()};
    cache.storeFragments("f", "Users", "User", fragments);
    assertSame(fragments, cache.getFragments("f", "Users", "User"));
    QueryRow[] rows = {new QueryRow()};
    cache.storeQueryResults("Users", "q", "", cols, rows);
    assertSame(rows, cache.queryCached("Users", "q", "", cols));
    ColumnInfo[] args = {new ColumnInfo()};
    cache.storeArguments("Users", "q", "", args);
    assertSame(args, cache.getCachedArguments("Users", "q", ""));

    // executeRaw with count returns 1 for the single UnionInfo stored above, and the fragments
    // fallback returns the array given to storeFragments.
    assertEquals(1L, cache.executeRaw("unions", null, "count", null));
    assertSame(fragments, cache.executeRawFallback("f", "Users", "fragments", "User"));
    cache.flushCache();
    // The cache's own getCacheVersion reads 0 after a flush, unlike the store's version in the
    // previous test.
    assertEquals(0, cache.getCacheVersion());
    cache.close();
    assertFalse(store.connected);
  }
}
