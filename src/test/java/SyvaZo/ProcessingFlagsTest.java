/*
 * Checks how adjustFlags rewrites a starting mode from the connection properties and a parsed
 * query that is handed over through a supplier. Single-thread mode falls back to the default under
 * some properties or for non-SELECT statements. Client paging mode adds PAGING_FLAG to a SELECT
 * that has no LIMIT.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class ProcessingFlagsTest {
  /**
   * Parsing happens once here, and the supplier only returns that same query object.
   */
  private static int flags(ProcessingFlags f, Map<String, String> props, String sql) throws Exception {
    ParsedQuery query = ParsedQuery.parse(sql);
    return f.adjustFlags(new ApiConnection(props), () -> query);
  }

  @Test
  void singleThreadModeDropsToDefault() throws Exception {
    String select = "SELECT Name FROM Repositories";
    assertEquals(ProcessingFlags.MODE_SINGLE, flags(ProcessingFlags.singleThread, Map.of(), select));
    // A non-numeric MaxThreads is ignored without raising, so single mode stays.
    assertEquals(ProcessingFlags.MODE_SINGLE, flags(ProcessingFlags.singleThread, Map.of("MaxThreads", "x"), select));
    // MaxThreads of 1, Sequential set to true, or a DELETE statement each make single mode fall
    // back to the default.
    assertEquals(ProcessingFlags.MODE_DEFAULT, flags(ProcessingFlags.singleThread, Map.of("MaxThreads", "1"), select));
    assertEquals(ProcessingFlags.MODE_DEFAULT, flags(ProcessingFlags.singleThread, Map.of("Sequential", "true"), select));
    assertEquals(ProcessingFlags.MODE_DEFAULT,
        flags(ProcessingFlags.singleThread, Map.of(), "DELETE FROM Repositories WHERE Name = 'a'"));
    // other modes are kept
    assertEquals(ProcessingFlags.MODE_MULTI, flags(ProcessingFlags.multiThread, Map.of("MaxThreads", "1"), select));
  }

  @Test
  void clientPagingWithoutPositiveLimit() throws Exception {
    Map<String, String> paging = Map.of("ClientPagingMode", "true");
    // PAGING_FLAG is combined with the mode by bitwise OR, and a LIMIT clause keeps it from being
    // added.
    assertEquals(ProcessingFlags.MODE_MULTI | ProcessingFlags.PAGING_FLAG,
        flags(ProcessingFlags.multiThread, paging, "SELECT Name FROM Repositories"));
    assertEquals(ProcessingFlags.MODE_MULTI, flags(ProcessingFlags.multiThread, paging, "SELECT Name FROM Repositories LIMIT 10"));
    // A DELETE under noPaging yields ALT_FLAG without the paging bit, even though ClientPagingMode
    // is on.
    assertEquals(ProcessingFlags.ALT_FLAG, flags(ProcessingFlags.noPaging, paging, "DELETE FROM Repositories"));
  }
}
