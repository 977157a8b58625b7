/*
 * Stack of primitive ints held in an array that starts with 16 slots and doubles whenever it
 * fills.
 */
package SyvaZo;

class IntStack {
   private int[] elements;
   private int capacity;
   private int count;

   public IntStack() {
      this.elements = new int[16];
      this.capacity = 16;
      this.count = 0;
   }

   public void clear() {
      // Clearing only resets the count, so the array keeps its grown size and its old values.
      this.count = 0;
   }

   public void push(int value) {
      // The array grows right after a store fills it, so the next push always has a free slot; the
      // 16th push raises the capacity to 32.
      this.elements[this.count++] = value;
      if (this.count == this.capacity) {
         this.capacity *= 2;
         int[] grown = new int[this.capacity];
         System.arraycopy(this.elements, 0, grown, 0, this.count);
         this.elements = grown;
      }

   }

   public int pop() {
      // There is no bounds check, so popping an empty stack throws ArrayIndexOutOfBoundsException.
      return this.elements[--this.count];
   }

   /**
    * Peeking an empty stack also throws ArrayIndexOutOfBoundsException.
    */
   public int peek() {
      return this.elements[this.count - 1];
   }

   public int size() {
      return this.count;
   }
}
