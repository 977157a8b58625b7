/*
 * Checks OdetteCodes' static lookups, the bytes EsidEncoder writes into a PacketWriter, temp-file
 * path building and buffer-size adjustment. Each test calls the code directly with fixed inputs
 * and compares the returned text, path or number. Apart from a per-test temporary directory, no
 * connection or shared state is involved.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OdetteCodesTest {
  /**
   * JUnit creates a fresh directory for each test and removes it afterwards, so files made in one
   * test never reach another.
   */
  @TempDir Path dir;

  @Test
  void codeTexts() {
    // A known code with empty custom text falls back to the table text. An unknown code gets the
    // generic text even when given null. Non-empty custom text always wins.
    assertEquals("Invalid password.", OdetteCodes.abortMessage(4, ""));
    assertEquals("Unspecified Abort code.", OdetteCodes.abortMessage(42, null));
    assertEquals("mine", OdetteCodes.abortMessage(4, "mine"));
    // A numeric string is looked up in the table, null gives the default reason, and non-numeric
    // input comes back unchanged.
    assertEquals("Duplicate file.", OdetteCodes.parseCode("13"));
    assertEquals("Unspecified reason.", OdetteCodes.parseCode(null));
    assertEquals("abc", OdetteCodes.parseCode("abc"));
    // Code 21 has no text in the basic file-error table but does in the extended one, so callers
    // must choose the right table.
    assertEquals("", OdetteCodes.fileErrorText(21));
    assertEquals("Invalid file signature.", OdetteCodes.extendedFileErrorText(21));
    // An unknown reason is rendered with its number in parentheses instead of as an empty string.
    assertEquals("Unknown reason(7)", OdetteCodes.reasonText(7));
    assertEquals("Duplicate file.", OdetteCodes.reasonText(23));
    assertEquals("ESID (End Session)", OdetteCodes.commandName(70));
    assertEquals("66", OdetteCodes.commandName(66));
    // Months and days in range are zero-padded to two digits. Out-of-range values become "99"
    // instead of throwing, so 13 and 32 both give "99".
    assertEquals("03", OdetteCodes.formatMonth(3));
    assertEquals("99", OdetteCodes.formatMonth(13));
    assertEquals("15", OdetteCodes.formatDay(15));
    assertEquals("08", OdetteCodes.formatDay(8));
    assertEquals("31", OdetteCodes.formatDay(31));
    assertEquals("99", OdetteCodes.formatDay(32));
    // The operation-name lookup is case-sensitive and returns -1 when nothing matches.
    assertEquals(2, OdetteCodes.certificateOperation("ODETTE_CERTIFICATE_DELIVER"));
    assertEquals(-1, OdetteCodes.certificateOperation("odette_certificate_deliver"));
  }

  /**
   * Each call encodes into a fresh PacketWriter so earlier calls do not accumulate, and the bytes
   * are read as UTF-8 for comparison.
   */
  private static String esid(EsidEncoder esid, int destination) {
    PacketWriter packet = new PacketWriter();
    esid.writeTo(packet, destination);
    return new String(packet.toByteArray(), StandardCharsets.UTF_8);
  }

  @Test
  void esidBytes() {
    EsidEncoder esid = new EsidEncoder();
    // With no reason set, a full encode gives the command letter, reason 00, a three-digit length
    // of 000 and a carriage return.
    assertEquals("F00000\r", esid(esid, 3));
    esid.setReasonCode(4);
    // Reason 4 pulls in its table text, and the length is written as three digits: "Invalid
    // password." has 17 characters, hence 017.
    assertEquals("F04017Invalid password.\r", esid(esid, 3));
    // The destination argument limits the output: 0 stops after the reason code, 2 adds only the
    // carriage return, and 3 adds the length and text.
    assertEquals("F04", esid(esid, 0));
    assertEquals("F04\r", esid(esid, 2));
    // Explicit reason text replaces the table text, and the length follows it, giving 003 for
    // "Bye".
    esid.setReasonText("Bye");
    assertEquals("F04003Bye\r", esid(esid, 3));
  }

  @Test
  void tempFilePaths() {
    Object lock = new Object();
    // An empty name produces a generated file directly inside the given directory, with a name
    // starting "ipw".
    String inDir = OdetteCodes.createTempFile(dir.toString(), "", lock);
    assertEquals(dir.toFile(), new File(inDir).getParentFile());
    assertTrue(new File(inDir).getName().startsWith("ipw"));
    // A supplied name keeps only its last path component under the directory, and the file is not
    // created, so creating it is left to the caller.
    File named = new File(OdetteCodes.createTempFile(dir.toString(), "sub/out.dat", lock));
    assertEquals(dir.resolve("out.dat").toFile(), named);
    assertFalse(named.exists());
    String name = "in" + System.nanoTime() + ".dat";
    // An empty directory falls back to the java.io.tmpdir property. The nanoTime-based name keeps
    // the test from matching a leftover file.
    File inTemp = new File(OdetteCodes.createTempFile("", name, lock));
    assertEquals(new File(System.getProperty("java.io.tmpdir"), name).getAbsoluteFile(), inTemp);
    assertFalse(inTemp.exists());
    // A directory that does not exist raises BitStreamException with code 304 instead of returning
    // a path.
    BitStreamException e = assertThrows(BitStreamException.class,
        () -> OdetteCodes.createTempFile(dir.resolve("missing").toString(), "", lock));
    assertEquals(304, e.getCode());
  }

  @Test
  void adjustBufferSize() {
    // The cases vary the mode, the flag and the current size. Modes 1 and 4, and mode 2 with the
    // flag set, give 0. Mode 3 with size 0 gives 4096, and mode 2 without the flag keeps 8192.
    assertEquals(0, OdetteCodes.adjustBufferSize(1, false, 8192));
    assertEquals(0, OdetteCodes.adjustBufferSize(2, true, 8192));
    assertEquals(4096, OdetteCodes.adjustBufferSize(3, false, 0));
    assertEquals(8192, OdetteCodes.adjustBufferSize(2, false, 8192));
    assertEquals(0, OdetteCodes.adjustBufferSize(4, false, 0));
  }
}
