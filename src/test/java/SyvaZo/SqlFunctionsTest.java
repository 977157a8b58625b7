/*
 * Checks function rewriters that turn dialect calls in a select list into other forms, two
 * date-range functions measured from today's date, XML flattening by XPath, Unicode normalisation,
 * and casting bytes to hex text. The rewriter tests parse "SELECT list FROM t", replace each
 * column the rewriter accepts, and compare the formatter's output.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
  // The select list of SELECT list FROM t, each column the rewriter takes rewritten.
  private static String rewrite(FunctionRewriter rewriter, String list) throws Exception {
    // Columns are replaced in place in the parsed list, so the formatter prints the rewritten
    // ones.
    NodeList<Expression> columns = ParsedQuery.parse("SELECT " + list + " FROM t").getStatement().getColumns();
    for (int i = 0; i < columns.size(); i++) {
      if (rewriter.canRewrite(columns.get(i))) {
        columns.set(i, rewriter.rewrite(columns.get(i)));
      }
    }
    return SqlFormatter.getDefault().formatColumns(columns);
  }

  @Test
  void dateAddAndSubBecomeDateAdd() throws Exception {
    FunctionRewriter r = new DateAddSubRewriter();
    // With no unit, DAY is used. INTERVAL n UNIT supplies the unit. A subtraction negates the
    // amount: the constant 3 becomes -3, while the expression n becomes -1 * n. Aliases stay on
    // their columns.
    assertEquals("DATEADD('DAY', 5, d) AS a, DATEADD('MONTH', 2, d), DATEADD('DAY', -3, d), DATEADD('HOUR', -1 * n, d) AS b",
        rewrite(r, "DATE_ADD(d, 5) AS a, ADDDATE(d, INTERVAL 2 MONTH), DATE_SUB(d, 3), SUBDATE(d, INTERVAL n HOUR) AS b"));
    // These are left alone: the wrong number of arguments, a non-constant amount without INTERVAL,
    // other functions, and plain columns.
    String kept = "DATE_ADD(d), DATE_ADD(d, 5, 6), DATE_ADD(d, n), DATEDIFF(d, 5), d";
    assertEquals(kept, rewrite(r, kept));
  }

  @Test
  void lengthBecomesOctetLength() throws Exception {
    FunctionRewriter r = new OctetLengthFunction();
    // LENGTH is matched in any case. When there is no alias, LENGTH is added as one so the column
    // keeps its name. The two-argument form and LEN are not rewritten.
    assertEquals("OCTET_LENGTH(x) AS LENGTH, OCTET_LENGTH(x) AS n, LENGTH(x, 2), LEN(x)",
        rewrite(r, "LENGTH(x), length(x) AS n, LENGTH(x, 2), LEN(x)"));
  }

  private static void assertRange(DateRangeFunction f, String name, LocalDate start, LocalDate end) {
    assertEquals(name, f.getFunctionName());
    assertEquals(ValueType.DATETIME, f.getRangeStart().getValueType());
    assertEquals(start + " 00:00:00", f.getRangeStart().getConstantValue().getText());
    assertEquals(end + " 00:00:00", f.getRangeEnd().getConstantValue().getText());
  }

  @Test
  void dateRangesFromToday() {
    LocalDate today = LocalDate.now();
    LocalDate nextYear = LocalDate.of(today.getYear() + 1, 1, 1);
    assertRange(new NextYearFunction(new ExecutionContext()), "NEXT_YEAR", nextYear, nextYear.plusYears(1));
    // (month - 1) / 3 * 3 + 1 gives the quarter's first month: May is (4 / 3) * 3 + 1 = 4, April.
    // Three months on is July 1, the start of the next quarter.
    LocalDate nextQuarter = LocalDate.of(today.getYear(), (today.getMonthValue() - 1) / 3 * 3 + 1, 1).plusMonths(3);
    NextQuartersRange quarters = new NextQuartersRange(new ExecutionContext());
    assertRange(quarters, "NEXT_N_QUARTERS", nextQuarter, nextQuarter.plusMonths(3));
    // count sets how many quarters the range spans; 4 quarters end one year after the start.
    quarters.count = 4;
    assertRange(quarters, "NEXT_N_QUARTERS", nextQuarter, nextQuarter.plusYears(1));
  }
  @Test
  void flattenXmlGivesLeavesBelowEachPath() throws Exception {
    String xml = "<a><b id=\"1\"><c>x</c><d><e>y</e></d></b><b id=\"2\"/><f>z</f></a>";
    FlattenXmlFunction f = new FlattenXmlFunction();
    // Each XPath result gives one line per leaf, path=value, with the path starting at the matched
    // element. Attributes are shown as @name, and an empty element gives "b=". Lines for all paths
    // are joined with newlines, and a path with no match adds nothing.
    assertEquals("b/@id=1\nb/c=x\nb/d/e=y\nb/@id=2\nb=\nf=z", f.evaluate(new String[] {xml, "/a/b", "//f"}));
    assertEquals("", f.evaluate(new String[] {xml, "/a/none"}));
  }

  @Test
  void flattenXmlErrors() {
    FlattenXmlFunction f = new FlattenXmlFunction();
    ProcessingException e = assertThrows(ProcessingException.class, () -> f.evaluate(new String[] {"<a/>"}));
    assertEquals("You must set at least two parameters.", e.getMessage());
    // Unclosed XML, a broken XPath and a document with a DOCTYPE declaring an external entity all
    // end in ProcessingException.
    for (String[] params : new String[][] {{"<a>", "/a"}, {"<a/>", "/a["},
        {"<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>", "/a"}}) {
      assertThrows(ProcessingException.class, () -> f.evaluate(params));
    }
  }

  @Test
  void stringConverterNormalizes() throws Exception {
    // The decomposed "e" plus combining acute becomes the single precomposed character.
    assertEquals("caf\u00e9", new StringConverter().evaluate(new String[] {"cafe\u0301"}));
  }

  @Test
  void hexStringCast() throws Exception {
    HexStringValueCast cast = new HexStringValueCast();
    // Bytes become "0x" plus two lower-case digits each, null passes through as null, and any
    // other type fails with a message naming its class.
    assertEquals("0x00a5ff", cast.castToString(new byte[] {0, (byte) 0xa5, (byte) 0xff}, new CastContext()));
    assertNull(cast.castToString(null, new CastContext()));
    Exception e = assertThrows(ProcessingException.class, () -> cast.castToString(12, new CastContext()));
    assertTrue(e.getMessage().contains("java.lang.Integer"));
  }
}
