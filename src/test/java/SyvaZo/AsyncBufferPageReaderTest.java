package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

class AsyncBufferPageReaderTest {
  private final ApiConnection connection = new ApiConnection(Map.of("Timeout", "1"));
  private final ResultMetadata columns = new ResultMetadata();

  private AsyncBufferPageReader reader(PageStrategy strategy, int threads) throws Exception {
    return new AsyncBufferPageReader(strategy, connection, new RecordBag(new HashMap<>()), new Hashtable<>(), columns,
        ParsedQuery.parse("SELECT Name FROM Repositories"), new Object(), threads);
  }

  private static Page page(int index, int rows) {
    List<QueryRow> list = new ArrayList<>();
    for (int i = 0; i < rows; i++) {
      QueryRow row = new QueryRow();
      row.set("Name", index + "." + i);
      list.add(row);
    }
    return new Page(list);
  }

  @Test
  void pagesArriveInOrderAndFinishLogsTotals() throws Exception {
    List<String> log = new ArrayList<>();
    Handler handler = new Handler() {
      @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
      @Override public void flush() { }
      @Override public void close() { }
    };
    ApiConnection.LOG.setLevel(Level.ALL);
    ApiConnection.LOG.addHandler(handler);
    // the first page is the slowest of the three fetched at once
    AsyncBufferPageReader reader = reader(i -> {
      Thread.sleep(i == 0 ? 200 : 10);
      return i < 3 ? page(i, i + 1) : null;
    }, 3);
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
      for (int i = 0; i < 3; i++) {
        assertTrue(reader.nextPage());
        assertEquals(i + ".0", reader.getCurrentPage().rows.get(0).getValue("Name"));
      }
      assertFalse(reader.nextPage());
    });
    assertEquals(6, reader.getPages().size());
    assertEquals("SELECT Name FROM Repositories", reader.getStatement());
    assertSame(columns, reader.getMetaData());
    assertNull(reader.getFailure());
    reader.finish();
    ApiConnection.LOG.removeHandler(handler);
    ApiConnection.LOG.setLevel(null);
    assertEquals(4, log.size());
    assertTrue(log.get(2).startsWith("3 rows in "), log.get(2));
    assertTrue(log.get(3).startsWith("Completed: 0 affected, 6 read in "), log.get(3));
  }

  @Test
  void timeoutEndsAStalledRead() throws Exception {
    AsyncBufferPageReader reader = reader(i -> {
      Thread.sleep(60_000);
      return null;
    }, 1);
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(reader.nextPage()));
    reader.finish();
  }

  @Test
  void strategyErrorIsRethrown() throws Exception {
    AsyncBufferPageReader reader = reader(i -> {
      if (i == 1) throw new IllegalStateException("rate limit");
      return page(i, 1);
    }, 2);
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
      assertTrue(reader.nextPage());
      ProcessingException e = assertThrows(ProcessingException.class, reader::nextPage);
      assertEquals("rate limit", e.getMessage());
      assertSame(reader.getFailure(), e.getCause());
    });
    ProcessingException e = assertThrows(ProcessingException.class, reader::getAllPages);
    assertEquals("Feature is not supported.", e.getMessage());
    reader.finish();
  }
}
