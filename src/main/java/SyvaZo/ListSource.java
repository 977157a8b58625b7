package SyvaZo;

import java.util.ArrayList;

/** A list of the elements its factory makes, one for each of the context's values. */
public class ListSource extends ArrayList<Element> {
   public ListSource(SourceContext context, ElementFactory<Element> factory) {
      for (Object value : context.getValues()) {
         this.add(factory.create(value));
      }
   }
}
