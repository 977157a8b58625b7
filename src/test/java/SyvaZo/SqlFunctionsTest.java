package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
  @Test
  void flattenXmlGivesLeavesBelowEachPath() throws Exception {
    String xml = "<a><b id=\"1\"><c>x</c><d><e>y</e></d></b><b id=\"2\"/><f>z</f></a>";
    FlattenXmlFunction f = new FlattenXmlFunction();
    assertEquals("b/@id=1\nb/c=x\nb/d/e=y\nb/@id=2\nb=\nf=z", f.evaluate(new String[] {xml, "/a/b", "//f"}));
    assertEquals("", f.evaluate(new String[] {xml, "/a/none"}));
  }

  @Test
  void flattenXmlErrors() {
    FlattenXmlFunction f = new FlattenXmlFunction();
    ProcessingException e = assertThrows(ProcessingException.class, () -> f.evaluate(new String[] {"<a/>"}));
    assertEquals("You must set at least two parameters.", e.getMessage());
    for (String[] params : new String[][] {{"<a>", "/a"}, {"<a/>", "/a["},
        {"<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>", "/a"}}) {
      assertThrows(ProcessingException.class, () -> f.evaluate(params));
    }
  }

  @Test
  void stringConverterNormalizes() throws Exception {
    assertEquals("caf\u00e9", new StringConverter().evaluate(new String[] {"cafe\u0301"}));
  }

  @Test
  void hexStringCast() throws Exception {
    HexStringValueCast cast = new HexStringValueCast();
    assertEquals("0x00a5ff", cast.castToString(new byte[] {0, (byte) 0xa5, (byte) 0xff}, new CastContext()));
    assertNull(cast.castToString(null, new CastContext()));
    Exception e = assertThrows(ProcessingException.class, () -> cast.castToString(12, new CastContext()));
    assertTrue(e.getMessage().contains("java.lang.Integer"));
  }
}
