/*
 * Groups small checks of self-contained pieces: driver descriptors, the session factory and proxy,
 * the first-wins cache map, a rule that always allows, a log forwarder, the level-tagged
 * CustomParser, a list built from values, and message lookup and formatting in ProviderRegistry.
 * Each test builds its object, calls it and compares the result, so the tests share no state
 * except SessionFactory.DEFAULTS.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallPartsTest {
   /**
    * Records give value equality, so a new Key("a") finds what an earlier Key("a") stored.
    */
   record Key(String name) implements CacheKey {
   }

   record Entry(String text) implements CacheEntry, Element {
   }

   @Test
   void driverDefinitionsNameTheirDriverAndQuoteAndMakeNewInstancesOfThemselves() {
      DriverInfo[] drivers = {new RedshiftDriver(), new SqlJdbcDriver(), new OracleOciConnector()};
      String[] classes = {"com.amazon.redshift.jdbc.Driver", "cdata.jdbc.sql.SQLDriver", "cdata.jdbc.oracleoci.OracleOciDriver"};
      String[] quotes = {"\"", "\"", "\""};
      for (int i = 0; i < drivers.length; i++) {
         // newInstance must give a new object of the same class with the same driver class name
         // and quote.
         DriverInfo copy = drivers[i].newInstance();
         assertNotSame(drivers[i], copy);
         assertSame(drivers[i].getClass(), copy.getClass());
         assertEquals(classes[i], copy.getDriverClassName());
         assertEquals(quotes[i], copy.getIdentifierQuote());
      }
   }

   @Test
   void defaultSessionsStartFromDefaultsAndNamedProxiesForwardUnderTheirName() throws Exception {
      // DEFAULTS is static and shared, so the key is removed in finally to keep it from leaking
      // into other tests.
      SessionFactory.DEFAULTS.setProperty("timeout", "30");
      try {
         Properties session = new DefaultSessionFactory().newSession();
         session.setProperty("timeout", "5");
         assertEquals("5", session.getProperty("timeout"));
         // A session started later still sees 30, so changing a session does not write back into
         // the defaults.
         assertEquals("30", new DefaultSessionFactory().newSession().getProperty("timeout"));
      } finally {
         SessionFactory.DEFAULTS.remove("timeout");
      }
      SessionProxy proxy = new NamedSessionProxy("reports", (session, command) -> session + ":" + command);
      assertEquals("reports:run", proxy.execute("run"));
   }

   @Test
   void distinctKeyMapKeepsFirstEntryAndRemovesListedOrAllKeys() {
      DistinctKeyMap map = new DistinctKeyMap(new MapSettings(4));
      map.addIfAbsent(new Key("a"), new Entry("first"));
      // The second entry for "a" is ignored; lookup returns "first".
      map.addIfAbsent(new Key("a"), new Entry("second"));
      map.addIfAbsent(new Key("b"), new Entry("b"));
      map.addIfAbsent(new Key("c"), new Entry("c"));
      assertEquals(new Entry("first"), map.lookup(new Key("a")));
      map.removeAll(List.of(new Key("a"), new Key("b")));
      assertNull(map.lookup(new Key("a")));
      assertEquals(1, map.size());
      // A null key list removes every entry.
      map.removeAll(null);
      assertTrue(map.isEmpty());
   }

   @Test
   void alwaysAllowedRuleAnswersYesAndClonesToItself() {
      Rule rule = new AlwaysAllowedRule("open");
      assertEquals(RuleResult.YES, rule.check(null));
      // clone returns the rule itself rather than a copy.
      assertSame(rule, rule.clone());
   }

   @Test
   void logForwarderWritesToLogSinkAndDropsForOtherSinks() {
      List<String> lines = new ArrayList<>();
      new LogForwarder(null, (LogSink)(elapsed, message) -> lines.add(elapsed + " " + message)).log(12, "started");
      // A plain List is not a LogSink, so this message is dropped and only "12 started" is
      // recorded.
      new LogForwarder(null, lines).log(13, "dropped");
      assertEquals(List.of("12 started"), lines);
   }

   @Test
   void customParserHandsValuesWithLevels(@TempDir Path dir) throws Exception {
      List<String> values = new ArrayList<>();
      ElementListener listener = (level, value) -> values.add(level + value);
      // Leading tabs set the level: "\t\tleaf" is handed over as level 2 with value "leaf".
      Vector<String> initial = new Vector<>(List.of("root", "\tchild", "\t\tleaf"));
      new CustomParser(null, "CUSTOM://tree", initial, listener).parse();
      Path file = Files.writeString(dir.resolve("tree.txt"), "top\n\tinner\n");
      // With a file path the lines come from the file instead of the initial vector.
      new CustomParser(file.toString(), "CUSTOM://tree", null, listener).parse();
      // With no name after the prefix and a null listener this call must not throw and adds
      // nothing.
      new CustomParser(null, "CUSTOM://", initial, null).parse();
      assertEquals(List.of("0root", "1child", "2leaf", "0top", "1inner"), values);
   }

   @Test
   void typedListSourceHoldsOneMadeElementPerValue() {
      TypedListSource source = new TypedListSource(() -> List.of("x", 2), value -> new Entry("e" + value));
      // Each supplied value goes through the factory in order, and the source compares equal to
      // the resulting list.
      assertEquals(List.of(new Entry("ex"), new Entry("e2")), source);
   }

   @Test
   void providerRegistryTranslatesDefaultComponentAndFillsArguments() {
      ProviderRegistry registry = ProviderRegistry.instance;
      assertEquals("Hello {0}, from {1}", registry.translate(MessageFactory.defaultComponent, "test.greeting"));
      // Keys are translated only in the default component; another component or an unknown key
      // returns the text as given.
      assertEquals("test.greeting", registry.translate("other", "test.greeting"));
      assertEquals("not cached", registry.translate(MessageFactory.defaultComponent, "not cached"));
      // createError translates the key, then fills {0} and {1} from the arguments. Text that is
      // not a key is still formatted.
      assertEquals("Hello you, from me", ProviderRegistry.createError("", "test.greeting", new Object[] {"you", "me"}).getMessage());
      assertEquals("The schema name 'x' is invalid.",
         ProviderRegistry.createError("", "The schema name '{0}' is invalid.", new Object[] {"x"}).getMessage());
      // With no arguments the placeholder is left unfilled.
      assertEquals("No {0} here.", ProviderRegistry.createError("other", "No {0} here.").getMessage());
   }
}
