/*
 * Holds an ordered list of schema file references. Each entry is a triple of file name, row path
 * and column prefix, and the accessors read one slot of the entry at a given index.
 */
package SyvaZo;

import java.util.ArrayList;

/**
 * The schema files whose columns a project field takes over, each with the path of its rows and the prefix of its
 * column names.
 */
public class ModelRef {
  /**
   * Each entry is {schemaFile, path, prefix}, which getName, getPath and getPrefix read as slots
   * 0, 1 and 2.
   */
  private final ArrayList<String[]> models = new ArrayList<String[]>();

  public ModelRef() {
  }

  public ModelRef(String schemaFile) {
    // A single file, with an empty path and an empty prefix.
    add(schemaFile, "", "");
  }

  public void add(String schemaFile, String path, String prefix) {
    models.add(new String[] { schemaFile, path, prefix });
  }

  public int size() {
    return models.size();
  }

  public String getName(int i) {
    return models.get(i)[0];
  }

  public String getPath(int i) {
    return models.get(i)[1];
  }

  public String getPrefix(int i) {
    return models.get(i)[2];
  }
}
