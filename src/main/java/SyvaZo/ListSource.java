package SyvaZo;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of the elements its factory makes, one for each of the context's values. */
public class ListSource extends AbstractList<Element> {
   private final List<Element> elements = new ArrayList<>();

   public ListSource(SourceContext context, ElementFactory<Element> factory) {
      for (Object value : context.getValues()) {
         this.elements.add(factory.create(value));
      }
   }

   @Override
   public Element get(int index) {
      return this.elements.get(index);
   }

   @Override
   public int size() {
      return this.elements.size();
   }
}
