package SyvaZo;

import java.util.ArrayList;

/**
 * An ordered list of strings.
 */
class StringList extends ArrayList<String> {
}
