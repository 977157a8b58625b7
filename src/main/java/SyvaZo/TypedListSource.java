/*
 * List source that passes its context and Element factory unchanged to ListSource.
 */
package SyvaZo;

public class TypedListSource extends ListSource {
   public TypedListSource(SourceContext context, ElementFactory<Element> factory) {
      super(context, factory);
   }
}
