/*
 * Models one node of a message definition tree, typed as group, segment, composite, simple or
 * code. Each node carries its states, MIG path, repetition count and the table columns it maps to.
 * Children are added through add, which also sets the transient parent link that upward navigation
 * needs. Lookups go down the tree by MIG path or by a sequence of names, and up or across it to
 * the enclosing group, segment, qualifier or root.
 */
package com.pritario.bpo.json.bdew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JBdewEntry {

   /**
    * Transient, so Gson neither writes nor reads it; add and JBdewMessage.restoreParent set it.
    */
   private transient JBdewEntry parent;
   private final Type type;
   private final String name;
   private final String description;
   private final String rawDescription;
   private final JBdewEntry.State state;
   private final JBdewEntry.State migState;
   private final String expression;
   private final int repetitionCount;
   private final boolean qualifier;
   private final String migPath;
   private final boolean concatOnRepeat;
   private final Collection<TableColumn> tableColumns;
   private Sparte sparte;
   /**
    * Gson creates this class without running field initializers, so the field can be null after
    * reading JSON that has no children; add and getChildren handle that case.
    */
   private List<JBdewEntry> children = new ArrayList<>();

   public JBdewEntry(JBdewEntry parent, Type type, String name, String description, String rawDescription, JBdewEntry.State state, JBdewEntry.State migState, String expression, int repetitionCount, boolean qualifier, String migPath, boolean concatOnRepeat, Collection<TableColumn> tableColumns, Sparte sparte) {
      this.parent = parent;
      this.type = type;
      this.name = name;
      this.description = description;
      this.rawDescription = rawDescription;
      this.state = state;
      this.migState = migState;
      this.expression = expression;
      this.repetitionCount = repetitionCount;
      this.qualifier = qualifier;
      this.migPath = migPath;
      this.concatOnRepeat = concatOnRepeat;
      // Copies the given columns, so a null collection throws NullPointerException.
      this.tableColumns = new ArrayList<>(tableColumns);
      this.sparte = sparte;
   }

   /**
    * Repeatedly takes the last bracketed part of the expression, removes every occurrence of it
    * and records it, until none is left. For "a[1]b[2]" the result is "[2]" then "[1]". A repeated
    * index, as in "[1]x[1]", is recorded once. The expression must be non-null.
    */
   public List<String> getExpressionIndexes() {
      String expression = getExpression();
      List<String> indexes = new LinkedList<>();
      String index = null;
      while ((index = findIndex(expression)) != null) {
         expression = expression.replace(index, "");
         indexes.add(index);
      }
      return indexes;
   }

   /**
    * The greedy first group makes the match start at the last opening bracket that still has a
    * closing bracket after it: "a[1]b[2]" gives "[2]" and "a[x]y]" gives "[x]y]". Returns null
    * when there is no bracket pair.
    */
   public static String findIndex(String string) {
      Pattern pattern = Pattern.compile("(.*)(\\[.+\\])(.*)");
      Matcher matcher = pattern.matcher(string);
      if (matcher.matches()) {
         return matcher.group(2);
      }
      return null;
   }

   public void add(JBdewEntry child) {
      if (children == null) {
         children = new ArrayList<>();
      }
      children.add(child);
      child.setParent(this);
   }

   public List<JBdewEntry> getChildren() {
      return children == null ? Collections.emptyList() : Collections.unmodifiableList(children);
   }

   /**
    * Findet einen auch nicht zwingend unmittelbaren Nachfahren per Pfad.
    *
    * @return gefundenen Nachfahren / Entry oder null
    */
   public JBdewEntry findByPath(String path) {
      // Compares this entry first, then searches the children depth-first and returns the first
      // hit.
      if (getMigPath().equals(path)) {
         return this;
      }
      for (JBdewEntry child : getChildren()) {
         JBdewEntry entry = child.findByPath(path);
         if (entry != null) {
            return entry;
         }
      }
      return null;
   }

   /**
    * The first name is matched case-insensitively against direct children only, never against this
    * entry. The rest of the names is resolved below each matching child in turn, so a later
    * sibling with the same name is tried when an earlier one fails. For ["A","B"] it returns a
    * child B under a child A. Null or empty input gives null.
    */
   public JBdewEntry findByNames(List<String> names) {
      if (names == null || names.isEmpty()) {
         return null;
      }
      List<String> tail = new ArrayList<>(names);
      String name = tail.remove(0);
      for (JBdewEntry child : getChildren()) {
         if (name.equalsIgnoreCase(child.getName())) {
            if (tail.isEmpty()) {
               return child;
            }
            JBdewEntry result = child.findByNames(tail);
            if (result != null) {
               return result;
            }
         }
      }
      return null;
   }

   public JBdewEntry getRoot() {
      JBdewEntry p = getParent();
      return p == null ? this : p.getRoot();
   }

   public JBdewEntry getGroup() {
      // Groups return themselves; the other types climb through their parents until a group is
      // met, or give null at the top.
      switch (getType()) {
         case Group:
            return this;
         case Segment:
         case Composite:
         case Simple:
         case Code:
            JBdewEntry p = getParent();
            return p == null ? null : p.getGroup();
         default:
            return null;
      }
   }

   public JBdewEntry getSegment() {
      // Groups search downward and return the first segment found depth-first; composites, simples
      // and codes climb upward to their segment.
      switch (getType()) {
         case Group:
            for (JBdewEntry child : getChildren()) {
               JBdewEntry segment = child.getSegment();
               if (segment != null) {
                  return segment;
               }
            }
            return null;
         case Segment:
            return this;
         case Composite:
         case Simple:
         case Code:
            JBdewEntry p = getParent();
            return p == null ? null : p.getSegment();
         default:
            return null;
      }
   }

   public final boolean isQualifier() {
      return qualifier;
   }

   /**
    * @return the qualifier (simple of the current segment that is marked as
    * qualifier) of this entries segment
    */
   public JBdewEntry getQualifier() {
      // Checks the segment's direct children and one level into composites, and returns the first
      // marked entry in child order.
      JBdewEntry segment = getSegment();
      if (segment != null) {
         for (JBdewEntry child : segment.getChildren()) {
            if (child.isQualifier()) {
               return child;
            }
            if (Type.Composite.equals(child.getType())) {
               for (JBdewEntry simple : child.getChildren()) {
                  if (simple.isQualifier()) {
                     return simple;
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * Built recursively from the root down: for root R, child G and grandchild S, S yields [R, G,
    * S].
    */
   public List<JBdewEntry> getObjectPath() {
      List<JBdewEntry> path = new ArrayList<>();
      JBdewEntry p = getParent();
      if (p != null) {
         path.addAll(p.getObjectPath());
      }
      path.add(this);
      return path;
   }

   public JBdewEntry getParent() {
      return parent;
   }

   public enum Type {
      Group,
      Segment,
      Composite,
      Simple,
      Code;
   }

   public enum State {

      None(""),
      Must("Muss", "X"),
      Can("Kann", "Soll", "O");

      private final List<String> codes;

      private State(String... codes) {
         this.codes = codes == null || codes.length < 1 ? Collections.emptyList() : Arrays.asList(codes);
      }

      /**
       * Returns the first state whose codes contain the given code, e.g. "X" gives Must and "Soll"
       * gives Can; unknown codes give None.
       */
      public static State find(String code) {
         for (State state : values()) {
            if (state.getCodes().contains(code)) {
               return state;
            }
         }
         return None;
      }

      public List<String> getCodes() {
         return codes;
      }

   }

   public Type getType() {
      return type;
   }

   public String getName() {
      return name;
   }

   public String getDescription() {
      return description;
   }

   public String getRawDescription() {
      return rawDescription;
   }

   public State getState() {
      return state;
   }

   public State getMigState() {
      return migState;
   }

   public String getExpression() {
      return expression;
   }

   public int getRepetitionCount() {
      return repetitionCount;
   }

   public String getMigPath() {
      return migPath;
   }

   public boolean isConcatOnRepeat() {
      return concatOnRepeat;
   }

   public Collection<TableColumn> getTableColumns() {
      return tableColumns;
   }

   public Sparte getSparte() {
      return sparte;
   }

   void setParent(JBdewEntry parent) {
      this.parent = parent;
   }

   /**
    * Maps an entry to a column of a table, with an optional qualifier and home table.
    */
   public static class TableColumn {

      private final String qualifier;
      private final String table;
      private final String recordType;
      private final String column;
      private final String homeTable;

      public final boolean hasQualifier() {
         return getQualifier() != null && getQualifier().length() >= 1;
      }

      public final boolean hasHomeTable() {
         return getHomeTable() != null && !getHomeTable().isEmpty();
      }

      // Import and export variants of a table are treated as the same table
      public static boolean compatible(String tabA, String tabB) {
         // String.valueOf turns null into "null", so two null names count as compatible. Case is
         // ignored, so "x_imp_y" and "X_EXP_Y" are compatible.
         String tableA = String.valueOf(tabA).toUpperCase().replace("_IMP_", "_EXP_");
         String tableB = String.valueOf(tabB).toUpperCase().replace("_IMP_", "_EXP_");
         return tableA.equals(tableB);
      }

      public final boolean compatible(String tab) {
         // Compares against the home table when one is set, otherwise against the table.
         return hasHomeTable() ? compatible(tab, getHomeTable()) : compatible(tab, getTable());
      }

      public String getQualifier() {
         return qualifier;
      }

      public String getTable() {
         return table;
      }

      public String getRecordType() {
         return recordType;
      }

      public String getColumn() {
         return column;
      }

      public String getHomeTable() {
         return homeTable;
      }

      public TableColumn(String qualifier, String table, String recordType, String column, String homeTable) {
         this.qualifier = qualifier;
         this.table = table;
         this.recordType = recordType;
         this.column = column;
         this.homeTable = homeTable;
      }

   }

}
