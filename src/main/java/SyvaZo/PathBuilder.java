/*
 * Holds a Gson parse of the input text and a cursor node. The calls go in order: setInput and
 * setLenient, then parse, then selectPath, then getPosition.
 */
package SyvaZo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;

/**
 * Reads a JSON text and selects a node by path; the document itself is "/json/" and "/json/a/b/" is the member b
 * of its member a.
 */
public class PathBuilder {
  private boolean lenient;
  private String input;
  private JsonElement root;
  private JsonElement selected;

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void setInput(String input) {
    this.input = input;
  }

  public void parse() {
    JsonReader reader = new JsonReader(new StringReader(input));
    // Uses LEGACY_STRICT unless lenient is set.
    reader.setStrictness(lenient ? Strictness.LENIENT : Strictness.LEGACY_STRICT);
    root = JsonParser.parseReader(reader);
  }

  public void selectPath(String path) {
    // Each call starts over from the root.
    selected = root;
    String[] names = StringHelper.split(path, true, "/", true);
    // The first segment names the document itself and is skipped; each later segment is a member
    // name.
    for (int i = 1; i < names.length && selected != null; i++) {
      // A missing member makes selected null and stops the walk, while a node that is not an
      // object makes getAsJsonObject throw.
      selected = selected.getAsJsonObject().get(names[i]);
    }
  }

  /**
   * The number of values the selected array holds, so the position just after them; 0 for anything else.
   */
  public int getPosition() {
    // For example, a selected array [1, 2, 3] gives 3.
    return selected != null && selected.isJsonArray() ? selected.getAsJsonArray().size() : 0;
  }
}
