/*
 * Holds the definition of one message type: its type, MIG and AHB versions, check identifier, root
 * entry tree, table metadata and item numbers. It is written to and read from JSON with plain
 * Gson. Every fromJson variant calls restoreParent afterwards, because entry parent links are
 * transient. TableInfos links tables through parent table names and uses these links for lookups,
 * ancestor paths and an ordering that puts a parent ahead of its children within the same name
 * prefix.
 */
package com.pritario.bpo.json.bdew;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class JBdewMessage {

   private final String type;
   private final String bdewMigVersion;
   private final String bdewAhbVersion;
   private final String checkIdentifier;
   private final JBdewEntry root;
   private final TableInfos tableInfos;
   private final BdewItemNumbers bdewItemNumbers;
   /**
    * Set when the constructor runs. Gson fills instances without running initializers, so a
    * message read from JSON keeps the stored time, or null if the JSON has none.
    */
   private final Long creationTime = System.currentTimeMillis();

   /**
    * A missing value yields a new empty TableInfos on each call instead of null.
    */
   public TableInfos getTableInfos() {
      return tableInfos == null ? new TableInfos(Collections.emptyList()) : tableInfos;
   }

   public BdewItemNumbers getBdewItemNumbers() {
      return bdewItemNumbers == null ? new BdewItemNumbers(Collections.emptyList()) : bdewItemNumbers;
   }

   private Gson createGson() {
      GsonBuilder gb = new GsonBuilder();
      if (Boolean.getBoolean("json.pretty-printing")) {
         gb = gb.setPrettyPrinting();
      }
      return gb.create();
   }

   public final String toJson() {
      return createGson().toJson(this);
   }

   public void toJson(Path path) throws IOException {
      // The name follows type_mig_check_ahb.muka: type "A", MIG "1", check "2" and AHB "3" give
      // "A_1_2_3.muka". Null parts appear as "null", and Files.write replaces an existing file of
      // that name.
      String filename = getType() + "_" + getBdewMigVersion() + "_" + getCheckIdentifier() + "_" + getBdewAhbVersion() + ".muka";
      Files.write(path.resolve(filename), createGson().toJson(this).getBytes("UTF-8"));
   }

   public static JBdewMessage fromJson(String json) {
      // No custom adapters are used here, so entries are read with all their fields rather than as
      // paths.
      Gson gson = new GsonBuilder().create();
      JBdewMessage msg = gson.fromJson(json, JBdewMessage.class);
      restoreParent(msg.getRoot());
      return msg;
   }

   public static JBdewMessage fromJson(Path path) throws IOException {
      Gson gson = new GsonBuilder().create();
      try (InputStreamReader in = new InputStreamReader(Files.newInputStream(path), "UTF-8")) {
         JBdewMessage msg = gson.fromJson(in, JBdewMessage.class);
         restoreParent(msg.getRoot());
         return msg;
      }
   }

   public static void restoreParent(JBdewEntry parent) {
      // A message without a root is left as it is.
      if (parent == null) {
         return;
      }
      for (JBdewEntry child : parent.getChildren()) {
         child.setParent(parent);
         restoreParent(child);
      }
   }

   /**
    * Searches the whole definition tree, root included; returns null when no entry has the path.
    */
   public JBdewEntry findByPath(String path) {
      return getRoot().findByPath(path);
   }

   public String getType() {
      return type;
   }

   public String getBdewMigVersion() {
      return bdewMigVersion;
   }

   public String getBdewAhbVersion() {
      return bdewAhbVersion;
   }

   public String getCheckIdentifier() {
      return checkIdentifier;
   }

   public JBdewEntry getRoot() {
      return root;
   }

   public Long getCreationTime() {
      return creationTime;
   }

   public JBdewMessage(String type, String bdewMigVersion, String bdewAhbVersion, String checkIdentifier, JBdewEntry root, TableInfos tableInfos, BdewItemNumbers bdewItemNumbers) {
      this.type = type;
      this.bdewMigVersion = bdewMigVersion;
      this.bdewAhbVersion = bdewAhbVersion;
      this.checkIdentifier = checkIdentifier;
      this.root = root;
      this.tableInfos = tableInfos;
      this.bdewItemNumbers = bdewItemNumbers;
   }

   public static final class BdewItemNumber {

      private final String name;
      private final Integer code;
      private final String bdewCode;
      private final Set<String> types;
      private final String measureEnergy;
      private final String measureTime;

      public String getName() {
         return name;
      }

      public Integer getCode() {
         return code;
      }

      public String getBdewCode() {
         return bdewCode;
      }

      public Set<String> getTypes() {
         return types;
      }

      public String getMeasureEnergy() {
         return measureEnergy;
      }

      public String getMeasureTime() {
         return measureTime;
      }

      public BdewItemNumber(String name, Integer code, String bdewCode, Set<String> types, String measureEnergy, String measureTime) {
         this.name = name;
         this.code = code;
         this.bdewCode = bdewCode;
         this.types = types;
         this.measureEnergy = measureEnergy;
         this.measureTime = measureTime;
      }

   }

   public static final class BdewItemNumbers {

      private final List<BdewItemNumber> bdewItemNumbers;

      /**
       * Returns a copy, so callers cannot change the stored list through it.
       */
      public List<BdewItemNumber> getAll() {
         return bdewItemNumbers == null ? Collections.emptyList() : new ArrayList<>(bdewItemNumbers);
      }

      public BdewItemNumber getByBdewCode(String bdewCode) {
         // Returns the first match by BDEW code; bdewCode must be non-null.
         return getAll().stream().filter(e -> bdewCode.equals(e.getBdewCode())).findFirst().orElse(null);
      }

      public BdewItemNumbers(List<BdewItemNumber> bdewItemNumbers) {
         this.bdewItemNumbers = bdewItemNumbers;
      }

   }

   public static final class TableInfo {

      private final String tableName;
      private final String primaryKeyColumn;
      private final String parentTableName;
      private final String parentPrimaryKeyColumn;
      private final String foreignKeyColumn;

      public TableInfo(String tableName, String primaryKeyColumn) {
         this(tableName, primaryKeyColumn, null, null, null);
      }

      public String getTableName() {
         return tableName;
      }

      public String getPrimaryKeyColumn() {
         return primaryKeyColumn;
      }

      public String getParentTableName() {
         return parentTableName;
      }

      public String getParentPrimaryKeyColumn() {
         return parentPrimaryKeyColumn;
      }

      public String getForeignKeyColumn() {
         return foreignKeyColumn;
      }

      public TableInfo(String tableName, String primaryKeyColumn, String parentTableName, String parentPrimaryKeyColumn, String foreignKeyColumn) {
         this.tableName = tableName;
         this.primaryKeyColumn = primaryKeyColumn;
         this.parentTableName = parentTableName;
         this.parentPrimaryKeyColumn = parentPrimaryKeyColumn;
         this.foreignKeyColumn = foreignKeyColumn;
      }

   }

   public static final class TableInfos {

      private final List<TableInfo> tableInfos;

      /**
       * Sorts a copy. The comparator first compares the first six characters of the table names,
       * ignoring case, so every name needs at least six. Within the same prefix, tables with fewer
       * ancestors come first. At equal depth, the shared leading ancestors are dropped; if one
       * path runs out, the table names decide, otherwise the first differing ancestors are
       * compared recursively.
       */
      public List<TableInfo> getAll() {
         List<TableInfo> tabInfos = new ArrayList<>(tableInfos);
         Collections.sort(tabInfos, new Comparator<TableInfo>() {
            @Override
            public int compare(TableInfo t1, TableInfo t2) {
               if (t1 == t2) {
                  return 0;
               }
               int c = t1.getTableName().substring(0, 6).compareToIgnoreCase(t2.getTableName().substring(0, 6));
               if (c != 0) {
                  return c;
               }
               List<TableInfo> path1 = new ArrayList<>(getPath(t1));
               List<TableInfo> path2 = new ArrayList<>(getPath(t2));
               // Each path ends with the table itself, so removing it leaves only the ancestors;
               // TableInfo does not override equals, so the removal matches by identity.
               path1.remove(t1);
               path2.remove(t2);
               c = path1.size() - path2.size();
               if (c != 0) {
                  return c;
               }
               // Example: children C1 of R1 and C2 of R2 with the same prefix both have depth 1,
               // and their ancestors [R1] and [R2] differ. The order of R1 and R2 therefore
               // decides, and each child follows its own parent's rank.
               while (!path1.isEmpty() && !path2.isEmpty()) {
                  TableInfo ti1 = path1.get(0);
                  TableInfo ti2 = path2.get(0);
                  if (!ti1.equals(ti2)) {
                     break;
                  }
                  path1.remove(0);
                  path2.remove(0);
               }
               if (path1.isEmpty() || path2.isEmpty()) {
                  return t1.getTableName().compareToIgnoreCase(t2.getTableName());
               }
               return compare(path1.get(0), path2.get(0));
            }

            private <T> T nvl(T value, T defValue) {
               return value == null ? defValue : value;
            }
         });
         return Collections.unmodifiableList(tabInfos);
      }

      /**
       * Matches ignoring case, and the first match wins; a null name gives null.
       */
      public TableInfo findByTable(String tableName) {
         if (tableName == null) {
            return null;
         }
         for (TableInfo ti : tableInfos) {
            if (tableName.equalsIgnoreCase(ti.getTableName())) {
               return ti;
            }
         }
         return null;
      }

      /**
       * A null name finds the first table without a parent; otherwise it finds the first table
       * whose parent name matches, ignoring case.
       */
      public TableInfo findByParent(String parentTableName) {
         for (TableInfo ti : tableInfos) {
            if (parentTableName == null && ti.getParentTableName() == null
                    || parentTableName != null && parentTableName.equalsIgnoreCase(ti.getParentTableName())) {
               return ti;
            }
         }
         return null;
      }

      public TableInfo getParent(TableInfo tableInfo) {
         return findByTable(tableInfo.getParentTableName());
      }

      /**
       * Root first, ti last: for C with parent B, whose parent is A, the result is [A, B, C]. A
       * parent name with no matching table ends the chain.
       */
      public List<TableInfo> getPath(TableInfo ti) {
         List<TableInfo> path = new ArrayList<>();
         TableInfo parent = getParent(ti);
         if (parent != null) {
            path.addAll(getPath(parent));
         }
         path.add(ti);
         return path;
      }

      public TableInfos(List<TableInfo> tableInfos) {
         this.tableInfos = tableInfos;
      }

   }

}
