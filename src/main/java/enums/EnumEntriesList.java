/*
 * Exposes an array of enum constants as a list whose size is the array length and whose lookups
 * use each constant's ordinal as its index rather than scanning; non-enum arguments give false or
 * -1.
 */
package enums;

import java.io.Serializable;

import checks.Preconditions;
import collections.ArrayUtils;
import collections.BaseList;

final class EnumEntriesList extends BaseList implements EnumEntries, Serializable {
   private final Enum[] entries;

   public EnumEntriesList(Enum[] entries) {
      super();
      Preconditions.checkNotNullParameter(entries, "entries");
      this.entries = entries;
   }

   @Override
   public int getSize() {
      return entries.length;
   }

   public boolean containsEnum(Enum element) {
      Preconditions.checkNotNullParameter(element, "element");
      Enum[] array = entries;
      Enum target = element;
      // Matches only when the slot at the constant's ordinal holds that same object: for [A, B,
      // C], B with ordinal 1 hits entries[1]; a constant of another enum type sharing ordinal 1
      // does not.
      return ArrayUtils.getOrNull(array, target.ordinal()) == target;
   }

   @Override
   public Enum get(int index) {
      // The index is checked against the array length before it is read.
      BaseList.Companion.checkElementIndex(index, entries.length);
      return entries[index];
   }

   public int indexOfEnum(final Enum element) {
      Preconditions.checkNotNullParameter(element, "element");
      int ordinal = element.ordinal();
      return ArrayUtils.getOrNull((Enum[])this.entries, ordinal) == element ? ordinal : -1;
   }

   public int lastIndexOfEnum(final Enum element) {
      Preconditions.checkNotNullParameter(element, "element");
      // entries are unique, so the last index equals the first
      return this.indexOf(element);
   }

   @Override
   public final boolean contains(final Object element) {
      return element instanceof Enum ? this.containsEnum((Enum) element) : false;
   }

   @Override
   public final int indexOf(final Object element) {
      return element instanceof Enum ? this.indexOfEnum((Enum)element) : -1;
   }

   @Override
   public final int lastIndexOf(final Object element) {
      return element instanceof Enum ? this.lastIndexOfEnum((Enum)element) : -1;
   }
}
