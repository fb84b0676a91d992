package com.pritario.bpo.jediview.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pritario.bpo.jeditools.tools.Copyable;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.Sparte;
import com.pritario.bpo.json.bdew.exporter.ExporterData;
import com.pritario.bpo.json.bdew.exporter.ExporterRecord;
import com.pritario.bpo.json.bdew.exporter.JBdewDataMessageBuilder;

import de.miroria.tools.Indexer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistence unit for saving all recent loaded {@link JBdewMessage}s.
 */
public class EdifactEditorDatabase {

    /**
     * Persisted as gzip-compressed UTF-8 JSON in JEdiView.cfg. Every mutating call rewrites the
     * whole file.
     */
    private static final Logger log = LoggerFactory.getLogger(EdifactEditorDatabase.class);

    private String path;
    /**
     * Ordered by name, and equals also uses the name, so two records with the same name cannot
     * coexist.
     */
    private final SortedSet<EdifactRecord> records = new TreeSet<>();

    /**
     * Loads or creates the edifact editor database.
     *
     * @return The loaded or a newly created database.
     */
    public static EdifactEditorDatabase load() {
        File appDataFile = getAppDataFile();

        // A missing file yields a new empty database. A read error is logged and also yields an
        // empty one, which the next save writes over the old file.
        if (appDataFile.exists()) {
            Gson gson = new GsonBuilder().create();

            try (FileInputStream fis = new FileInputStream(appDataFile);
                 BufferedReader bw = new BufferedReader(new InputStreamReader(new GZIPInputStream(fis), "UTF-8"))) {
                EdifactEditorDatabase db = gson.fromJson(bw, EdifactEditorDatabase.class);

                // Remove empty records
                db.toSet()
                        .stream()
                        .filter(record -> !record.hasDataMessage())
                        .collect(Collectors.toList())
                        .forEach(db::remove);

                // Each removal of an empty record above already saved the file. Collecting them
                // into a list first avoids changing the set while streaming a copy of it.
                return db;
            } catch (IOException | JsonParseException ioException) {
                log.error("Error while reading app data.", ioException);
            }
        }

        return new EdifactEditorDatabase();
    }

    /**
     * Saves this application data.
     */
    private void save() {
        // Failures are only logged; the in-memory state stays changed even if the file was not
        // written.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(this);

        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(getAppDataFile())), "UTF-8"))) {
            bw.write(json);
        } catch (IOException ioException) {
            log.error("Error while saving app data.", ioException);
        }
    }

    /**
     * @return The current application directory path.
     */
    private static Path getAppDataPath() {
        // APPDATA/JEdiView is created when missing. java.io.tmpdir is used when APPDATA is unset
        // or empty, the directory cannot be created, or resolving it fails.
        String appdataPath = System.getenv("APPDATA");
        if (appdataPath != null && !appdataPath.isEmpty()) {
            try {
                File dir = new File(appdataPath, "JEdiView");
                if (dir.exists() || dir.mkdirs()) {
                    return dir.getCanonicalFile().toPath();
                }
            } catch (IOException e) {
                log.warn("Path to application data not found.", e);
            }
        }

        return Paths.get(System.getProperty("java.io.tmpdir"));
    }

    /**
     * @return The current application data file.
     */
    private static File getAppDataFile() {
        return getAppDataPath().resolve("JEdiView.cfg").toFile();
    }

    /**
     * Returns a copy of all saved records.
     *
     * @return All saved Edifact records.
     */
    public SortedSet<EdifactRecord> toSet() {
        // A copy, so callers may iterate it while calling add or remove.
        return new TreeSet<>(records);
    }

    /**
     * Adds a record to the edifact editor database.
     *
     * @param record The edifact record to add.
     */
    public void add(EdifactRecord record) {
        // TreeSet.add keeps an existing equal element, so the old record with this name is removed
        // first to let the new content replace it.
        records.remove(record);
        records.add(record);
        save();
    }

    /**
     * Removes a record from the edifact editor database.
     *
     * @param record The edifact record to delete.
     */
    public void remove(EdifactRecord record) {
        records.remove(record);
        save();
    }

    /**
     * Sets the current path where the user has selected files before.
     *
     * @param path The current path where the user has selected files before.
     */
    public void setPath(Path path) {
        // path must not be null.
        this.path = path.toString();
        save();
    }

    /**
     * Returns the current path where the user has selected files before.
     *
     * @return The current path where the user has selected files before.
     */
    public Path getPath() {
        // A null or empty stored path reads as null.
        return Tools.nvl(path, "").isEmpty() ? null : Paths.get(path);
    }

    /**
     * Instances come only from load(), either new or filled by Gson.
     */
    private EdifactEditorDatabase() {
    }

    /**
     * A single edifact record.
     */
    public static class EdifactRecord implements Comparable<EdifactRecord>, Copyable<EdifactRecord> {

        private final String name;
        private final String description;
        private final String configKey;
        private final String checkId;
        private final String medium;
        private final String dataMessage;
        /**
         * Holds Indexer indices over the flattened segment list rather than the entries, so
         * activation survives the JSON round trip. It may be null after deserialization.
         */
        private final SortedSet<Integer> activatedEntries;

        /**
         * Not serialized; rebuilt from dataMessage on demand.
         */
        private transient JBdewDataMessage dataMsgCache = null;

        /**
         * Initializes the instance based on the current model.
         *
         * @param name        The name of this Edifact record.
         * @param description The description of this Edifact record.
         * @param configKey   The current configuration key for this Edifact record.
         * @param checkId     The current message check identifier for this Edifact record.
         * @param medium      The current message medium for this Edifact record.
         * @param dataMessage The current message for this Edifact record.
         * @param activated   The current activated field entries for this Edifact record.
         */
        public EdifactRecord(String name, String description, String configKey, String checkId, String medium, JBdewDataMessage dataMessage, Map<JBdewDataEntry, Boolean> activated) {
            this.name = name;
            this.description = description;
            this.configKey = configKey;
            this.checkId = checkId;
            this.medium = medium;
            // Kept as JSON text; it is parsed again only against a matching JBdewMessage.
            this.dataMessage = dataMessage.toJson();

            activatedEntries = new TreeSet<>();
            Indexer indexer = new Indexer(getAllSegments(dataMessage.getRoot()));
            activated.entrySet().forEach(e -> {
                // Only entries mapped to true are stored. A null value would fail on unboxing.
                if (e.getValue()) {
                    activatedEntries.add(indexer.indexOf(e.getKey()));
                }
            });
        }

        private boolean hasDataMessage() {
            // Records without data are dropped on load.
            return Tools.nvl(dataMessage, "").isEmpty() == false;
        }

        /**
         * Returns the saved edifact data message, parsed anew.
         *
         * @param message The edifact message matching the saved data message.
         * @return The saved edifact data message.
         */
        public JBdewDataMessage getDataMessage(JBdewMessage message) {
            // Always reparses and replaces the cache, so removeData and getActivatedEntries then
            // work on the object returned here.
            return getDataMessage(message, true);
        }

        private JBdewDataMessage getDataMessage(JBdewMessage message, boolean resetCache) {
            // With resetCache false the first parse is reused, even if a different message is
            // passed.
            if (dataMsgCache == null || resetCache) {
                dataMsgCache = JBdewDataMessage.fromJson(message, dataMessage);
            }

            return dataMsgCache;
        }

        /**
         * Returns all edifact data message segments with their activation state.
         *
         * @param message The edifact message matching the saved data message.
         * @return All edifact data message segments with their activation state.
         */
        public Map<JBdewDataEntry, Boolean> getActivatedEntries(JBdewMessage message) {
            // Indices only match when the message structure equals the one at save time. The map
            // keeps flattened segment order and is empty when no activation data was stored.
            List<JBdewDataEntry> all = getAllSegments(getDataMessage(message, false).getRoot());
            Indexer indexer = new Indexer(all);
            Map<JBdewDataEntry, Boolean> active = new LinkedHashMap<>();
            if (activatedEntries != null) {
                all.forEach(e -> active.put(e, activatedEntries.contains(indexer.indexOf(e))));
            }

            return active;
        }

        /**
         * Depth-first: segments are collected and groups are descended, while other entry types
         * add nothing. The order must stay stable, since stored indices depend on it.
         */
        private static List<JBdewDataEntry> getAllSegments(JBdewDataEntry<?> dataEntry) {
            List<JBdewDataEntry> all = new ArrayList<>();
            if (JBdewEntry.Type.Segment.equals(dataEntry.getEntry().getType())) {
                all.add(dataEntry);
            } else if (JBdewEntry.Type.Group.equals(dataEntry.getEntry().getType())) {
                dataEntry.getChildren().forEach(c -> all.addAll(getAllSegments(c)));
            }

            return all;
        }

        @Override
        public int compareTo(EdifactRecord o) {
            // A null name sorts as the empty string.
            return Tools.nvl(getName(), "").compareTo(Tools.nvl(o.getName(), ""));
        }

        /**
         * Creates an empty Edifact data message.
         *
         * @param bdewMessage The Edifact message to create the data message for.
         * @return The empty Edifact data message.
         */
        public static JBdewDataMessage createDataMessage(JBdewMessage bdewMessage) {
            // One empty exporter record and no Sparte. The root is built, every value is cleared,
            // and the result is rebuilt from its JSON form against bdewMessage.
            JBdewDataMessageBuilder<EmptyExporterRecord> messageBuilder = new JBdewDataMessageBuilder<>(bdewMessage, createExporterData(), false);
            JBdewDataEntry<?> root = messageBuilder.createRootEntry(false, false, true);
            removeValues(root, "");

            return JBdewDataMessage.fromJson(bdewMessage, new JBdewDataMessage(root).toJson());
        }

        /**
         * Clears the values of all {@link JBdewEntry.Type#Simple} entries with more than one child,
         * restricted to the given MIG path if one is given.
         *
         * @param message The Edifact message.
         * @param path    The MIG path of the entries to clear, or empty for all.
         */
        public void removeData(JBdewMessage message, String path) {
            // Edits the cached data message only. The stored JSON is unchanged until a new record
            // is added.
            removeValues(getDataMessage(message, false).getRoot(), path);
        }

        private static void removeValues(JBdewDataEntry<?> dataEntry, String path) {
            JBdewEntry entry = dataEntry.getEntry();
            // Only Simple entries with more than one child are cleared; everything else is
            // descended into.
            if (JBdewEntry.Type.Simple.equals(entry.getType()) && entry.getChildren().size() > 1) {
                // A non-empty path restricts clearing to an exact MIG path match, while null or
                // empty clears everywhere.
                if (Tools.nvl(path, "").isEmpty() == false) {
                    if (!path.equals(dataEntry.getEntry().getMigPath())) {
                        return;
                    }
                }

                dataEntry.setValue(null);
            } else {
                for (JBdewDataEntry child : dataEntry.getChildren()) {
                    removeValues(child, path);
                }
            }
        }

        private static ExporterData<EmptyExporterRecord> createExporterData() {
            // The builder gets exactly one root record.
            final List<EmptyExporterRecord> roots = new ArrayList<>();
            roots.add(new EmptyExporterRecord());

            return new ExporterData<EmptyExporterRecord>() {
                @Override
                public List<EmptyExporterRecord> getRoots() {
                    return roots;
                }

                @Override
                public Sparte getSparte() {
                    return null;
                }
            };
        }

        private static class EmptyExporterRecord extends ExporterRecord<EmptyExporterRecord> {

            private final EmptyExporterRecord parent = null;
            private final JBdewMessage.TableInfo tableInfo = new JBdewMessage.TableInfo("DUMMY_TABLE", "DUMMY_COLUMN");
            private final Set<EmptyExporterRecord> children = new LinkedHashSet<>();

            @Override
            public Object getKey() {
                // The record itself is the key, so keys are distinct per instance.
                return this;
            }

            @Override
            protected Object getValue(String tc) {
                return null;
            }

            @Override
            public Map<String, Object> getDataRow() {
                return Collections.emptyMap();
            }

            @Override
            public EmptyExporterRecord getParent() {
                return parent;
            }

            @Override
            public JBdewMessage.TableInfo getTableInfo() {
                return tableInfo;
            }

            @Override
            public Set<EmptyExporterRecord> getChildren() {
                return children;
            }
        }

        // equality is based on the name only
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof EdifactRecord)) return false;
            final EdifactRecord other = (EdifactRecord) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof EdifactRecord;
        }

        @Override
        public int hashCode() {
            // Hashes only the name, matching equals; a null name contributes 43.
            final int PRIME = 59;
            int result = 1;
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            return result;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        public String getConfigKey() {
            return this.configKey;
        }

        public String getCheckId() {
            return this.checkId;
        }

        public String getMedium() {
            return this.medium;
        }
    }
}
