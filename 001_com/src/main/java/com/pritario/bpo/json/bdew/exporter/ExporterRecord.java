package com.pritario.bpo.json.bdew.exporter;

import com.pritario.bpo.jeditools.tools.PhoenixValue;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a defined way of mapping a DB row to the exporter.
 * You can extend this class to create your own data mapper for your preferred data source.
 *
 * @param <T> The implementing record type.
 * @see ExporterData
 */
public abstract class ExporterRecord<T extends ExporterRecord<T>> implements Comparable<T> {

  private static final Logger log = LoggerFactory.getLogger(ExporterRecord.class);

  public static final Map<String, String> BETEILIGTE_MR_COLUMNS = Collections.unmodifiableMap(new HashMap<String, String>() {{
    put("PRZ_UTILMD_MARKTLOKATION", "PUMA_DATEN_BETEILIGTE_MR");
    put("PRZ_UTILMD_OBIS_MALO_V", "PUO_DATEN_BETEILIGTE_MR");
    put("PRZ_UTILMD_TRANCHE", "PUT_DATEN_BETEILIGTE_MR");
    put("PRZ_UTILMD_OBIS_TRANCHE_V", "PUO_DATEN_BETEILIGTE_MR");
    put("PRZ_UTILMD_PROFILDATEN", "PUP_DATEN_BETEILIGTE_MR");
  }});

  private static final Map<String, String> CODE_COLUMNNAME_MAPPER;

  public final static Map<String, Collection<String>> FOREIGN_KEY_COLUMNNAMES;

  /**
   * table -> foreign key -> code reader
   */
  private final static Map<String, Map<String, Function<ExporterRecord<?>, String>>> FOREIGN_KEY_TO_CODE_MAPPER;

  private final Set<T> path = new LinkedHashSet<>();

  private final PhoenixValue<Boolean> empty = new PhoenixValue<>(() -> {
    // A pseudo device ("1" in PSEUDOGERAET, where null counts as "0") is empty when its only
    // non-null columns are the prefixed reference/header columns, GERAETETYP and PSEUDOGERAET.
    // String.valueOf lets a numeric 1 match as well as the string. A pseudo ZPT counts as empty
    // without any content check.
    if (JBdewEntry.TableColumn.compatible(getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE")
      && "1".equals(String.valueOf(Tools.nvl(getValue("PSEUDOGERAET"), "0")))) {
      return getDataRow().entrySet().parallelStream()
        .noneMatch(e -> e.getValue() != null
          && !Tools.nvl(e.getKey(), "").startsWith("EHE_")
          && !Tools.nvl(e.getKey(), "").startsWith("IHE_")
          && !Tools.nvl(e.getKey(), "").startsWith("EUT_")
          && !Tools.nvl(e.getKey(), "").startsWith("IUT_")
          && !Tools.nvl(e.getKey(), "").startsWith("EZP_")
          && !Tools.nvl(e.getKey(), "").startsWith("IZP_")
          && !Tools.nvl(e.getKey(), "").startsWith("EZE_")
          && !Tools.nvl(e.getKey(), "").startsWith("IZE_")
          && !Tools.nvl(e.getKey(), "").startsWith("REF_")
          && !Objects.asSet("GERAETETYP", "PSEUDOGERAET").contains(e.getKey()));
    }
    return JBdewEntry.TableColumn.compatible(getTableInfo().getTableName(), "SST_EXP_UTILMD_ZPT") && "1".equals(String.valueOf(Tools.nvl(getValue("PSEUDOZPT"), "0")));
  });

  private final PhoenixValue<Boolean> pseudo = new PhoenixValue<>(() -> {
    // Same flags as in empty, but without checking the row's content.
    return JBdewEntry.TableColumn.compatible(getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE") && "1".equals(String.valueOf(Tools.nvl(getValue("PSEUDOGERAET"), "0")))
      || JBdewEntry.TableColumn.compatible(getTableInfo().getTableName(), "SST_EXP_UTILMD_ZPT") && "1".equals(String.valueOf(Tools.nvl(getValue("PSEUDOZPT"), "0")));
  });

  static {
    // This static block must stay above the one that calls addColumnSupplierEntry, because static
    // initializers run in text order and that method reads this map.
    CODE_COLUMNNAME_MAPPER = new HashMap<>();
    CODE_COLUMNNAME_MAPPER.put("PRZ_UTILMD_GERAET", "PUG_GERAETENUMMER");
    CODE_COLUMNNAME_MAPPER.put("PRZ_UTILMD_MESSLOKATION", "PUME_MELO_CODE");
    CODE_COLUMNNAME_MAPPER.put("PRZ_UTILMD_SMARTMETER", "PUS_SMARTMETER_IDENTIFIKATION");
    CODE_COLUMNNAME_MAPPER.put("PRZ_UTILMD_MARKTLOKATION", "PUMA_MALO_CODE");
    CODE_COLUMNNAME_MAPPER.put("PRZ_UTILMD_TRANCHE", "PUT_TRANCHENCODE");
  }

  static {
    FOREIGN_KEY_COLUMNNAMES = new HashMap<>();
    FOREIGN_KEY_TO_CODE_MAPPER = new HashMap<>();

    addColumnSupplierEntry("PRZ_UTILMD_GERAET", "PUG_REF_GERAETENUMMER", "PRZ_UTILMD_GERAET", "PUG_ZAEHLER_PUGID");
    addColumnSupplierEntry("PRZ_UTILMD_GERAET", "PUG_REF_MELO_CODE", "PRZ_UTILMD_MESSLOKATION", "PUG_PUMEID", "PUG_ZWEITE_PUMEID");
    addColumnSupplierEntry("PRZ_UTILMD_GERAET", "PUG_REF_SMARTMETER_IDENT", "PRZ_UTILMD_SMARTMETER", "PUG_PUSID");
    addColumnSupplierEntry("PRZ_UTILMD_MALO_MELO", "PUM_REF_MALO_CODE", "PRZ_UTILMD_MARKTLOKATION", "PUM_PUMAID");
    addColumnSupplierEntry("PRZ_UTILMD_OBIS", "PUO_REF_MALO_CODE", "PRZ_UTILMD_MARKTLOKATION", "PUO_PUMAID");
    addColumnSupplierEntry("PRZ_UTILMD_OBIS", "PUO_REF_MELO_CODE", "PRZ_UTILMD_MESSLOKATION", "PUO_PUMEID");
    addColumnSupplierEntry("PRZ_UTILMD_OBIS", "PUO_REF_TRANCHENCODE", "PRZ_UTILMD_TRANCHE", "PUO_PUTID");
    addColumnSupplierEntry("PRZ_UTILMD_OBIS", "PUO_REF_UMWERTERNUMMER", "PRZ_UTILMD_GERAET", "PUO_PUGID");
    addColumnSupplierEntry("PRZ_UTILMD_OBIS", "PUO_REF_ZAEHLERNUMMER", "PRZ_UTILMD_GERAET", "PUO_PUGID");
    addColumnSupplierEntry("PRZ_UTILMD_PROFILDATEN", "PUP_REF_MALO_CODE", "PRZ_UTILMD_MARKTLOKATION", "PUP_PUMAID");
    addColumnSupplierEntry("PRZ_UTILMD_SMARTMETER", "PUS_REF_MALO_CODE", "PRZ_UTILMD_MARKTLOKATION", "PUS_PUMAID");
    addColumnSupplierEntry("PRZ_UTILMD_SMARTMETER", "PUS_REF_SMARTMETER_IDENT", "PRZ_UTILMD_SMARTMETER", "PUS_SMGW_PUSID");
    addColumnSupplierEntry("PRZ_UTILMD_TRANCHE", "PUT_REF_MALO_CODE", "PRZ_UTILMD_MARKTLOKATION", "PUT_PUMAID");
  }

  private static void addColumnSupplierEntry(String tablename, String referenceColumnname, String targetTablename, String... foreignKeyColumnnames) {
    // At least one foreign key column is required per entry.
    if (foreignKeyColumnnames == null || foreignKeyColumnnames.length == 0)
      throw new IllegalArgumentException("Es muss mindestens eine Fremdschlüsselspalte angegegeben werden!");

    // Every target table must have a code column in CODE_COLUMNNAME_MAPPER, or class
    // initialization fails.
    String targetColumnname = CODE_COLUMNNAME_MAPPER.get(targetTablename);
    if (targetColumnname == null)
      throw new IllegalArgumentException("Keine Code-Spalte für die Tabelle " + tablename + " konfiguriert");

    // Foreign key columns from all entries of a table are merged into one set, so repeated columns
    // collapse.
    FOREIGN_KEY_COLUMNNAMES.computeIfAbsent(tablename, key -> new HashSet<>()).addAll(Arrays.asList(foreignKeyColumnnames));
    Map<String, Function<ExporterRecord<?>, String>> columnSupplierMap = FOREIGN_KEY_TO_CODE_MAPPER.computeIfAbsent(tablename, s -> new HashMap<>());
    // A second entry for the same table and reference column replaces the first reader.
    columnSupplierMap.put(referenceColumnname, record -> findReferenceValue(record, targetTablename, targetColumnname, foreignKeyColumnnames));
  }

  private static <U extends ExporterRecord<U>> String findReferenceValue(ExporterRecord<U> dbRecord, String targetTablename, String targetColumnname, String... foreignKeyColumnnames) {
    Collection<Object> foreignKeys = new ArrayList<>();
    for (String columnname : foreignKeyColumnnames) {
      Object foreignKey = dbRecord.getValue(columnname);
      if (foreignKey != null)
        foreignKeys.add(foreignKey);
    }
    // Returns null when every foreign key column is null. Otherwise it searches the siblings (the
    // parent's children) of the target table whose primary key is one of the foreign key values,
    // and joins their non-null codes with "#". For example, matches with codes "A" and "B" give
    // "A#B". Since sibling order is not kept, the order of the joined codes is not fixed.
    return foreignKeys.isEmpty() ? null :
      dbRecord.getParent().getChildren().stream()
        .filter(record -> targetTablename.equals(record.getTableInfo().getTableName()))
        .filter(record -> foreignKeys.contains(record.getValue(record.getTableInfo().getPrimaryKeyColumn())))
        .map(record -> (String) record.getValue(targetColumnname))
        .filter(java.util.Objects::nonNull)
        .reduce(null, (s, s2) -> s == null ? s2 : s + "#" + s2);
  }

  private String getReferencedCode(String tablename, String referenceColumnname) {
    Map<String, Function<ExporterRecord<?>, String>> columnSupplierMap = FOREIGN_KEY_TO_CODE_MAPPER.get(tablename);
    if (columnSupplierMap != null) {
      Function<ExporterRecord<?>, String> referenceCodeReader = columnSupplierMap.get(referenceColumnname);
      if (referenceCodeReader != null)
        return referenceCodeReader.apply(this);
    }
    return null;
  }

  /**
   * @return The parent of this data row
   */
  public abstract T getParent();

  /**
   * @return A list of all direct children. It is NOT necessary to keep the order of the children in memory.
   */
  public abstract Collection<T> getChildren();

  /**
   * @return The path from the root element to this row. The path is calculated on the first call and cached afterwards.
   */
  public Set<T> getPath() {
    // An empty set means the path is not computed yet. After the first call it holds at least this
    // record, ordered from the root down. Later changes to the parent chain are not reflected.
    if (!this.path.isEmpty())
      return this.path;

    if (this.getParent() != null)
      this.path.addAll(getParent().getPath());

    this.path.add((T) this);

    return this.path;
  }

  /**
   * Checks whether this database row is a child of the given row
   *
   * @param parent The possibly parent row
   * @return <tt>true</tt> if the given row is one of the parents (grand parents, grand-grand parent, ...) of this row.
   * <tt>false</tt> otherwise
   */
  public boolean isChildOf(T parent) {
    // The path contains the record itself, so this check keeps a record from counting as its own
    // child.
    if (Objects.equal(this, parent))
      return false;

    return this.getPath().contains(parent);
  }

  /**
   * This method compares two rows. The result of this method should describe the natural order
   * of the rows from the original database or from any kind of data sources, as long as the order of rows from the data
   * source is consistent. Rows on the same path are considered equal.
   */
  @Override
  public int compareTo(T record) {
    // Ancestor and descendant rows compare as 0, so a sorted collection keeps only one of them.
    if (this == record || this.isChildOf(record) || record.isChildOf((T) this))
      return 0;

    // If none of two rows is the parent of the other, compare their keys.
    return compareKeys((T) this, record);
  }

  /**
   * Compare the two keys of the given entities. If the keys are not comparable, their hash codes are compared instead.
   *
   * @param <S> The database row type <tt>S</tt>.
   * @param o1  The first database row
   * @param o2  The second database row
   * @return An integer representing the result of the comparison of the two row's keys.
   * <tt>key1 &gt; key2 = n; n &gt; 0</tt>,
   * <tt>key1 == key2 = 0</tt>,
   * <tt>key1 &lt; key2 = m; m &lt; 0</tt>
   */
  protected static <S extends ExporterRecord<?>> int compareKeys(S o1, S o2) {
    // A null record is treated as having key 0.
    Object k1 = o1 == null ? 0 : o1.getKey();
    Object k2 = o2 == null ? 0 : o2.getKey();

    if (k1 instanceof Comparable && k2 instanceof Comparable)
      return ((Comparable) k1).compareTo(k2);

    log.warn("Can't compare DB keys. This might be a problem.");

    // The two keys are not directly comparable. We will compare their hash code values instead
    // hashcodes of null and 0 should be equal
    return Integer.compare(Tools.nvl(k1, 0).hashCode(), Tools.nvl(k2, 0).hashCode());
  }

  public abstract JBdewMessage.TableInfo getTableInfo();

  public abstract Object getKey();

  public final Object get(String tc) {
    // Columns judged dummy always read as null, whatever is stored.
    return isDummy(tc) ? null : getValue(tc);
  }

  protected abstract Object getValue(String columnName);

  public abstract Map<String, Object> getDataRow();

  /**
   * @param col The {@link JBdewEntry.TableColumn}
   * @return The value of the given column for this row
   */
  public Object get(JBdewEntry.TableColumn col) {
    // A reference column on a PRZ_UTILMD table is filled from the referenced sibling's code only
    // when its stored value is null. A stored value always wins.
    if (col.getTable().startsWith("PRZ_UTILMD") && col.getTable().equals(getTableInfo().getTableName()) && col.getColumn().contains("_REF_")
      && getValue(col.getColumn()) == null) {
      // The OBIS view tables share the entries registered for PRZ_UTILMD_OBIS. For example,
      // PRZ_UTILMD_OBIS_MALO_V resolves PUO_REF_MALO_CODE through PUO_PUMAID.
      String tablename = col.getTable().startsWith("PRZ_UTILMD_OBIS_") ? "PRZ_UTILMD_OBIS" : col.getTable();
      String referencedCode = getReferencedCode(tablename, col.getColumn());
      if (referencedCode != null)
        return referencedCode;
    }

    // if the requested column is a header column (homeTable != tableName), a record on the path will be asked.
    if (col.hasHomeTable() && (!JBdewEntry.TableColumn.compatible(col.getTable(), getTableInfo().getTableName()) || JBdewEntry.TableColumn.compatible(col.getTable(), col.getHomeTable()))) {
      // SPECIALCASE ZAEHLER PROCESS
      // the value is read from the sibling device referenced by EZE_REF_ZAEHLER_EZEID
      if (JBdewEntry.TableColumn.compatible(col.getTable(), col.getHomeTable())
        && JBdewEntry.TableColumn.compatible(col.getTable(), "SST_EXP_UTILMD_GERAETE")
        && JBdewEntry.TableColumn.compatible(getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE")) {
        // The EZE_ prefix is exempt from the dummy check, so this reference stays readable on an
        // empty record. Without a parent there are no siblings to search.
        Object ize_ref_zaehler_izeid = get("EZE_REF_ZAEHLER_EZEID");
        if (ize_ref_zaehler_izeid == null || getParent() == null)
          return null;

        T parentGeraet = Objects.first(Objects.grep(getParent().getChildren(), dbRecord -> Objects.equal(dbRecord.getKey(), ize_ref_zaehler_izeid)));
        return parentGeraet == null ? null : parentGeraet.get(col.getColumn());
      }

      // Takes the first compatible record on the path, which starts at the root, so the outermost
      // match wins.
      T table = Objects.first(Objects.grep(getPath(), dbRecord -> JBdewEntry.TableColumn.compatible(dbRecord.getTableInfo().getTableName(), col.getTable())));
      // SPECIALCASE ZAEHLER PROCESS IN DELTA
      // GERAETENUMMER and GERAETETYP are read unfiltered from the device record
      if (table != null
        && JBdewEntry.TableColumn.compatible(table.getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE")
        && JBdewEntry.TableColumn.compatible(col.getTable(), "SST_EXP_UTILMD_GERAETE")
        && JBdewEntry.TableColumn.compatible(col.getHomeTable(), "SST_EXP_UTILMD_ZW")
        && Objects.asSet("GERAETENUMMER", "GERAETETYP").contains(col.getColumn()))
        return table.getValue(col.getColumn());

      // Unlike the branch above, get applies the dummy check of the found record.
      return table == null ? null : table.get(col.getColumn());
    }
    return get(col.getColumn());
  }

  /**
   * Ermittelt, ob das aktuelle Ergebnis ein Dummy ist: Ein Dummy ist
   * <ul>
   *   <li>eine nicht vorhandene Entität (die deshalb hierarchisch immer am untersten Ende stehen muss) oder</li>
   *   <li>eine Entität, die in den EXP-Tabellen als Pseudogerät/Pseudozähler markiert wurde und für die außer den
   *   Header-Values nur die Key-Values selber (Primary Key auf gleicher Entität, ForeignKey auf Mutter, PrimaryKey auf
   *   uns als Mutter) gefüllt sind.</li>
   * </ul>
   *
   * @param tc Die Spalte, für die die Daten zurückgegeben werden sollen.
   * @return True, wenn es sich um einen Dummy handelt.
   */
  protected boolean isDummy(String tc) {
    JBdewMessage.TableInfo ti = getTableInfo();
    Set<String> keys = Objects.asSet(ti.getPrimaryKeyColumn(), ti.getParentPrimaryKeyColumn(), ti.getForeignKeyColumn());
    // An empty record hides every column except its key columns and IZE_/EZE_ columns. A pseudo
    // record that is not empty hides only GERAETETYP. A null column name never counts as a dummy
    // through the first branch.
    return tc != null && !keys.contains(tc) && !tc.startsWith("IZE_") && !tc.startsWith("EZE_") && isEmpty()
      || isPseudo() && !isEmpty() && "GERAETETYP".equals(tc);
  }

  private boolean isEmpty() {
    return this.empty.get();
  }

  private boolean isPseudo() {
    return this.pseudo.get();
  }

  public Object getValue(String tableName, String columnName) {
    T current = (T) this;
    // Walks upward from this record, so the nearest compatible table wins. This is the reverse of
    // the path search in get.
    while (current != null) {
      if (JBdewEntry.TableColumn.compatible(tableName, current.getTableInfo().getTableName()))
        return current.getValue(columnName);
      current = current.getParent();
    }
    return null;
  }

}
