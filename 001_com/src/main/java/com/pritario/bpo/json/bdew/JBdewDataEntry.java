/*
 * Holds a tree of data values, each tied to a JBdewEntry definition. Children live in one mutable
 * list that getChildren exposes read-only. When a subclass supplies a comparator, getChildren
 * sorts that list lazily after any add or remove. The parent link is transient, so after JSON
 * reading it has to be rebuilt through setParent.
 */
package com.pritario.bpo.json.bdew;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JBdewDataEntry<T extends JBdewDataEntry> {

   private final JBdewEntry entry;
   private String value;
   private final List<T> mutableChildren = new ArrayList<>();
   /**
    * Starts true so the first getChildren call sorts; add and remove set it again.
    */
   private AtomicBoolean invalid = new AtomicBoolean(true);
   private transient JBdewDataEntry parent;

   public final List<JBdewEntry> getObjectPath() {
      return entry.getObjectPath();
   }

   public void add(T child) {
      this.mutableChildren.add(child);
      this.invalid.set(true);
      child.setParent(this);
   }
   
   /**
    * Null keeps insertion order; subclasses return a comparator to have children sorted.
    */
   protected Comparator<T> getChildComparator() {
      return null;
   }

   public final void addAll(Collection<T> kids) {
      for (T kid : kids) {
         add(kid);
      }
   }

   public final void remove(T child) {
      this.mutableChildren.remove(child);
      this.invalid.set(true);
   }

   public List<T> getChildren() {
      Comparator<T> comparator = getChildComparator();
      // Sorts the backing list in place once per change, so repeated reads skip the sort.
      if (comparator != null && invalid.get()) {
          invalid.set(false);
          Collections.sort(mutableChildren, comparator);
      }
      return Collections.unmodifiableList(mutableChildren);
   }

   public JBdewDataEntry(JBdewEntry entry, String value) {
      this.entry = entry;
      this.value = value;
   }

   public JBdewEntry getEntry() {
      return entry;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   void setParent(JBdewDataEntry parent) {
      this.parent = parent;
   }

   public JBdewDataEntry getParent() {
      return parent;
   }

}
