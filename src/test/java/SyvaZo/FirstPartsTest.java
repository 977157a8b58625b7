/*
 * Unit tests for three small types: IntStack's growth and last-in-first-out order,
 * FieldDescriptor's label and its fallback to a default, and ProcedureInfo built from procedure
 * metadata rows keyed by column names.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import org.junit.jupiter.api.Test;

class FirstPartsTest {
  @Test
  void intStackGrowsPastSixteen() {
    IntStack stack = new IntStack();
    // Forty pushes check that growing keeps every value and its order.
    for (int i = 0; i < 40; i++) stack.push(i);
    assertEquals(40, stack.size());
    assertEquals(39, stack.peek());
    assertEquals(39, stack.pop());
    assertEquals(38, stack.pop());
    assertEquals(38, stack.size());
    stack.clear();
    assertEquals(0, stack.size());
    stack.push(7);
    assertEquals(7, stack.peek());
  }

  @Test
  void fieldLabelAndDefault() {
    FieldDescriptor port = new FieldDescriptor("port", "Port", null, Integer.class, null, 21, true);
    // A required field's label gets a trailing *, and an empty display name falls back to the
    // field name, here host.
    assertEquals("Port*", port.getLabel());
    assertEquals("host", new FieldDescriptor("host", "", null, String.class, null, null, false).getLabel());
    assertEquals(21, port.getValue());
    port.setValue(990);
    assertEquals(990, port.getValue());
    // Setting null brings back the default 21 instead of storing null.
    port.setValue(null);
    assertEquals(21, port.getValue());
  }

  /**
   * Builds one metadata row for procedure GetMaxRows; only the column name, direction and listed
   * values change from row to row.
   */
  private static HashMap<String, Object> row(String column, int direction, String values) {
    HashMap<String, Object> row = new HashMap<>();
    row.put("ProcedureName", "GetMaxRows");
    row.put("ProcedureDescription", "Reads rows");
    row.put("ColumnName", column);
    row.put("Values", values);
    row.put("Default", "b");
    row.put("IsRequired", Boolean.TRUE);
    row.put("SupportsStreams", Boolean.FALSE);
    row.put("DataTypeName", "VARCHAR");
    row.put("Direction", direction);
    return row;
  }

  @Test
  @SuppressWarnings("unchecked")
  void procedureFromMetadataRows() {
    HashMap<String, Object>[] rows = new HashMap[] {
      row("URLPath", 1, "a, b ,c"), row("ITERATOR@KEY", 1, null), row("Result", 2, null), row("MaxRows", 1, null)};
    ProcedureInfo info = ProcedureInfo.fromMetadataRows(rows);
    // Names are split where the case changes: GetMaxRows becomes Get Max Rows, and URLPath becomes
    // URL Path with its capitals kept together.
    assertEquals("Get Max Rows", info.toString());
    assertEquals("Reads rows", info.getDescription());
    assertEquals(2, info.getParameterCount());
    assertEquals("URL Path", info.getDisplayName(0));
    assertEquals("MaxRows", info.getParameterName(1));
    // The Values text a, b ,c is split on commas and trimmed.
    assertArrayEquals(new String[] {"a", "b", "c"}, info.getParameterValues(0));
    assertNull(info.getParameterValues(1));
    assertTrue(info.isRequired(0));
    assertFalse(info.supportsStreams(0));
    assertEquals("VARCHAR", info.getDataType(1));
    assertEquals("b", info.getDefaultValue(1));
    // Indexes past the end or below zero give null or false instead of throwing.
    assertNull(info.getParameterName(2));
    assertNull(info.getDataType(-1));
    assertFalse(info.isRequired(2));
    // No rows gives no ProcedureInfo, and an empty name gives null.
    assertNull(ProcedureInfo.fromMetadataRows(new HashMap[0]));
    assertNull(ProcedureInfo.splitCamelCase(""));
  }
}
