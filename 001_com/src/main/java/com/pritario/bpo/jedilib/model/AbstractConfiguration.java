/*
 * Holds the configuration for one EDIFACT message: its Message, the AHB message definitions of the
 * same type, the EBDC document and a new-version flag, and reads and writes it as JSON through
 * Gson. The release of the configuration is derived as the latest date among the message, every
 * AHB message and the EBDC document, and that date feeds compareTo, the label, the key and the
 * default file name. Writing calls cleanup first, which sets an empty AHB list to null or sorts
 * it. Reading calls validateJsonInstance afterwards to restore message parents, rebuild the AHB
 * message keys and move an ebdcTables list into an EbdcDocument. The nested jsonizer runs the same
 * read and write steps on a configuration passed to it.
 */
package com.pritario.bpo.jedilib.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.jeditools.tools.PhoenixValue;

import de.miroria.tools.Objects;

import lombok.Getter;
import lombok.Setter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Die abstrakte Manager-Klasse der Edi@Energy Library.
 * <p>
 * Nutze die entsprechende Extension.
 */
public abstract class AbstractConfiguration<T extends AbstractConfiguration<T, A>, A extends AbstractAhbMessage<A>> implements Serializable, Comparable<T> {
    /**
     * the EDIFACT message definition
     */
    @Getter
    @OrderedJsonSerializer.Order(number = 100)
    private final Message message;

    /**
     * the ahb message definitions
     */
    @OrderedJsonSerializer.Order(number = 300)
    private List<A> ahbMessages = new ArrayList<>();

    /**
     * the EBDC tables
     */
    @OrderedJsonSerializer.Order(number = 400)
    private List<EbdcTable> ebdcTables = new ArrayList<>();

    /**
     * the EBDC document
     */
    @Getter
    @Setter
    @OrderedJsonSerializer.Order(number = 405)
    private EbdcDocument ebdcDocument;

    /**
     * Kennzeichen für eine neue Version.
     */
    @Getter
    @Setter
    @OrderedJsonSerializer.Order(number = 500)
    private boolean newVersion = false;

    /**
     * Transient, so Gson excludes it. getKey creates it on first use.
     */
    private transient PhoenixValue<String> key = null;

    /**
     * The collection is copied into a new ArrayList, so it must not be null.
     */
    public AbstractConfiguration(final Message message, final Collection<A> ahbMessages) {
        this(message);
        this.ahbMessages = new ArrayList<>(ahbMessages);
    }

    public AbstractConfiguration(final Message message) {
        this.message = message;
    }

    /**
     * Ergänzt die übergebene Messaging hinzu.
     *
     * @param ahbMessage die Messaging Implementierung
     */
    public final void add(final A ahbMessage) {
        // Silently ignores a message whose type is null or differs from the type of this
        // configuration's message, so getMessage must be non-null here.
        if (ahbMessage.getType() == null || !ahbMessage.getType().equals(getMessage().getType())) {
            return;
        }

        if (ahbMessages == null) {
            ahbMessages = new ArrayList<>();
        }

        final A oldMsg = getAhbMessage(ahbMessage.getCheckIdentifier());
        // Because && binds tighter than ||, this reads: no old message, or the old one has no
        // release, or the new one has a release strictly after the old one. For example, with an
        // old release at day 10, a new release at day 20 replaces it, while day 10 or a null keeps
        // the old message. When oldMsg is null, remove does nothing.
        if (oldMsg == null || oldMsg.getRelease() == null || ahbMessage.getRelease() != null && ahbMessage.getRelease().after(oldMsg.getRelease())) {
            ahbMessages.remove(oldMsg);
            ahbMessages.add(ahbMessage);
        }
    }

    /**
     * Liefert bei Verfügbarkeit der EBD Tabelle die entsprechende EBD Tabelle.
     *
     * @param code der Code der EBDCTabelle (z. B. EBD0001)
     * @return EBDC Tabelle falls verfügbar
     */
    public final EbdcTable getEbdcTable(final String code) {
        // Without an EBDC document there are no tables, even if the ebdcTables field still holds
        // entries.
        if (ebdcDocument == null) {
            return null;
        }
        return ebdcDocument.getEbdcTable(code);
    }

    /**
     * Liefert alle EBDC Tabellen.
     *
     * @return EBDC Tabellen Übersicht
     */
    public Collection<EbdcTable> getEbdcTables() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }
        return ebdcDocument.getEbdcTables();
    }

    /**
     * Ermittelt eine Übersicht über alle verfügbaren EBDC Codes.
     *
     * @return EBDC Codes
     */
    public Collection<String> getEbdCodes() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }

        final Collection<EbdcTable> ebdcTableList = getEbdcTables();
        // The tables are sorted by their natural order. Each code of each table is wrapped in an
        // EdbcCodeIdentifier built from the table name, code and description, and only its
        // getEbdCode result is kept. Duplicates across tables are kept.
        return ebdcTableList.stream()
                            .sorted()
                            .flatMap(ebdcTable -> ebdcTable.getEbdcCodes()
                                                           .stream()
                                                           .map(ebdcCode -> new EdbcCodeIdentifier(ebdcTable.getName(), ebdcCode.getCode(), ebdcCode.getDescription(), null))
                                                           .map(EdbcCodeIdentifier::getEbdCode))
                            .collect(Collectors.toList());
    }


    /**
     * Entfernt das übergebene AHB Messaging aus der Konfiguration.
     *
     * @param message das Ahb Messaging
     * @return true bei Entfernung
     */
    public final boolean remove(final A message) {
        if (ahbMessages == null) {
            return false;
        }

        // Removes the first element that is equal to message. For AbstractAhbMessage, equality
        // covers type, check identifier, AHB version and release.
        return ahbMessages.remove(message);
    }

    /**
     * Liefert die AHB Messaging Implementierung zur Prüfidentifizierung.
     *
     * @param checkIdentifier eine Prüfidentifizierung
     * @return die zur Prüfidentifizierung passende Messaging Implementierung
     */
    public final A getAhbMessage(final String checkIdentifier) {
        if (ahbMessages == null) {
            return null;
        }

        // Returns only the first message with that check identifier, and add keeps at most one
        // message per identifier.
        return ahbMessages.stream()
                          .filter(o -> Objects.equal(o.getCheckIdentifier(), checkIdentifier))
                          .findFirst()
                          .orElse(null);
    }

    /**
     * @return Alle verfügbaren Prüf-Identifizierungen.
     */
    public Collection<String> getCheckIdentifiers() {
        if (ahbMessages == null) {
            return Collections.emptyList();
        }

        // The identifiers are returned in natural String order, not in list order.
        return ahbMessages.stream()
                          .map(A::getCheckIdentifier)
                          .sorted()
                          .collect(Collectors.toList());
    }

    /**
     * Liefert alle implementierten AHB Konfigurationen.
     *
     * @return die implementierten AHB Konfigurationen
     */
    public Collection<A> getAhbMessages() {
        if (ahbMessages == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(ahbMessages);
    }


    /**
     * Löscht alle AHB Konfigurationen.
     */
    public void clearAhbMessages() {
        if (ahbMessages != null) {
            // Nulling gives the same state as an empty list: getters return an empty collection,
            // and add creates a new list.
            ahbMessages = null;
        }
    }

    /**
     * Löscht das EDBC Dokument.
     */
    public void clearEbdcDocument() {
        if (ebdcDocument != null) {
            ebdcDocument = null;
        }
    }

    /**
     * Vergleicht zwei definitionen anhand ihrer Version.
     *
     * @param o die zu vergleichenden Konfiguration
     */
    @Override
    public int compareTo(final T o) {
        // Compares the message version first and the derived release second. A missing release
        // counts as the epoch here, so a configuration without a release sorts before any
        // configuration that has one.
        final int c = compareVersion(o);

        if (c != 0) {
            return c;
        }
        final Date old = new Date(0);
        return Utils.nvl(getRelease(), old)
                    .compareTo(Utils.nvl(o.getRelease(), old));
    }

    /**
     * Vergleicht auf Basis der Version.
     *
     * @param o das Vergleichsobjekt
     * @return der Vergleichswert
     */
    public int compareVersion(final T o) {
        // A null argument sorts this configuration after it. A null own message sorts before a
        // non-null one, and two null messages compare as equal.
        if (o == null) {
            return 1;
        }

        final Message thisMsg = getMessage();
        final Message thatMsg = o.getMessage();

        if (thisMsg == null) {
            return thatMsg == null ? 0 : -1;
        }

        return thisMsg.compareVersion(thatMsg);
    }

    public String getLabel() {
        final Message msg = getMessage();
        final Date release = getRelease();

        // getMessage must be non-null. A null release gives an empty date part, because
        // ConfDateFormat returns "" for null.
        return (msg.getType() == null ? "" : msg.getType().name())
                       + " - "
                       + Utils.nvl(msg.getEdifactVersion(), "0")
                       + " - "
                       + Utils.nvl(msg.getBdewVersion(), "0")
                       + " - "
                       + ConfDateFormat.SHORT_LBL.format(release);
    }

    /**
     * Das Freigabe-Datum dieser Konfiguration.
     *
     * @return das konfiguration Freigabe-Datum
     */
    public final Date getRelease() {
        // Takes the latest date across the message release, each AHB message release and the EBDC
        // document release, and skips nulls. For example, a message at day 10, AHB messages at day
        // 20 and null, and an EBDC document at day 15 give day 20. The result is null only if
        // every source is null.
        final Message msg = getMessage();
        Date release = msg != null ? msg.getRelease() : null;

        for (final A ahbMsg : getAhbMessages()) {
            final Date ahbRel = ahbMsg.getRelease();
            // A null AHB release keeps the current value, a null current value takes the AHB
            // release, and otherwise the later of the two wins.
            release = ahbRel == null ? release : release == null ? ahbRel : release.before(ahbRel) ? ahbRel : release;
        }

        if (ebdcDocument != null) {
            final Date ebdcRelease = ebdcDocument.getRelease();
            if (ebdcRelease != null && (release == null || release.before(ebdcRelease))) {
                release = ebdcRelease;
            }
        }
        return release;
    }

    public String getKey() {
        if (key == null) {
            // The key object is created once, wrapping calculateKey. Each call then returns
            // key.get().
            key = new PhoenixValue<>(this::calculateKey);
        }

        return key.get();
    }

    /**
     * Appends the message key and the release as yyyyMMdd, then removes every non-word character,
     * that is anything other than a letter, digit or underscore. For example, a combined text "A -
     * 1.0" becomes "A10".
     */
    protected final String calculateKey() {
        final StringBuilder sb = new StringBuilder();

        final Message msg = getMessage();
        if (msg != null) {
            sb.append(msg.getKey());
        }

        final Date release = getRelease();
        if (release != null) {
            sb.append(ConfDateFormat.KEY.format(release));
        }
        return sb.toString()
                 .replaceAll("\\W", "");
    }

    /**
     * Erzeugt einen Dateinamen für diesen Konfiguration.
     *
     * @param withDate fügt das freigabe Datum dem Dateinamen bei!
     * @return den erzeugten Dateinamen ohne Dateiendung
     */
    public final String createDefaultFilename(final boolean withDate) {
        final Message msg = getMessage();
        final Message.Type type = msg.getType();
        // The name is built as type name or UNKNOWN, an underscore, the BDEW version and, when
        // requested, an underscore with the release as yyyy-MM-dd. Today's date is used when there
        // is no release, and getMessage must be non-null.
        return (type == null ? "UNKNOWN" : type.name()) + "_" + msg.getBdewVersion() + (withDate ? "_" + ConfDateFormat.FILE.format(Utils.nvl(getRelease(), new Date())) : "");
    }

    /**
     * Each constant holds a date pattern. format creates a new SimpleDateFormat on every call, so
     * no formatter instance is shared, and it returns "" for a null date.
     */
    public enum ConfDateFormat {
        SHORT_LBL("dd.MM.yy"),
        FILE("yyyy-MM-dd"),
        KEY("yyyyMMdd");

        private final String pattern;

        public String format(final Date date) {
            return date == null ? "" : new SimpleDateFormat(pattern).format(date);
        }

        ConfDateFormat(final String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * Führt eine Bereinigung der Daten durch, welche für die Serialisierung bzw. Persistierung optimal sind.
     */
    protected void cleanup() {
        // Runs before every write. An empty list becomes null, and a non-empty list is sorted by
        // the compareTo of the AHB messages, so the written order follows type, identifier,
        // version and release.
        if (ahbMessages != null) {
            if (ahbMessages.isEmpty()) {
                ahbMessages = null;
            } else {
                Collections.sort(ahbMessages);
            }
        }
    }

    /**
     * Gson fills the fields directly, so this must run after every read. The step order matters
     * because the EBDC tables are only reachable through ebdcDocument once the ebdcTables list has
     * been moved into a new EbdcDocument. The moved list is then set to null so that it is not
     * written again.
     */
    protected void validateJsonInstance() {
        getMessage().restoreParent();
        getAhbMessages().forEach(AbstractAhbMessage::validateJsonInstance);

        if (ebdcTables != null && !ebdcTables.isEmpty()) {
            this.ebdcDocument = new EbdcDocument(null, null, ebdcTables);
            ebdcTables = null;
        }
        getEbdcTables().forEach(EbdcTable::validateJsonInstance);
    }

    protected GsonBuilder createGsonBuilder() {
        final GsonBuilder gb = new GsonBuilder();
        // The OrderedJsonSerializer is registered for the runtime subclass, not for this abstract
        // type. Subclasses can override this method to add further adapters.
        gb.registerTypeAdapter(getClass(), new OrderedJsonSerializer<>(getClass()));
        return gb;
    }

    public final String toGsonString() {
        // Changes this object before writing: the AHB list may be set to null or reordered.
        cleanup();

        final Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }

    protected final T fromGsonString(final Class<T> clazz, final String conf) {
        // Message.registerDeserializers adds its adapters to the same builder, so reading uses
        // both the ordered serializer and the message deserializers.
        final Gson gson = Message.registerDeserializers(createGsonBuilder())
                                 .create();
        final T cfg = gson.fromJson(conf, clazz);
        cfg.validateJsonInstance();
        return cfg;
    }

    /**
     * Objekt in die übergebene Datei schreiben.
     *
     * @param file die Konfigurationsdatei
     * @throws IOException
     */
    public final void toJson(final File file) throws IOException {
        cleanup();

        final Gson gson = createGsonBuilder().setPrettyPrinting()
                                             .create();

        // The output is UTF-8, and try-with-resources closes both writers even if serialization
        // fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(out)) {
            gson.toJson(this, bw);
        }
    }

    /**
     * Die übergebene Datei als Konfiguration lesen.
     *
     * @param file die Konfigurationsdatei
     * @throws IOException
     */
    protected final T fromJson(final Class<T> clazz, final File file) throws IOException {

        final Gson gson = Message.registerDeserializers(createGsonBuilder())
                                 .setPrettyPrinting()
                                 .create();

        // Reads the file as UTF-8 and calls validateJsonInstance on the result before returning
        // it.
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(in)) {
            final T conf = gson.fromJson(br, clazz);
            conf.validateJsonInstance();
            return conf;
        }
    }

    /**
     * Runs the same cleanup, serialization, deserialization and validation steps as the instance
     * methods, but takes the configuration or its class as an argument.
     */
    public static class AbstractConfigurationJsonizer {

        protected <C extends AbstractConfiguration<?, ?>> GsonBuilder createGsonBuilder(final Class<C> configurationClass) {
            final GsonBuilder gb = new GsonBuilder();
            // The serializer is keyed by the class passed in, so callers should pass the runtime
            // class of the configuration.
            gb.registerTypeAdapter(configurationClass, new OrderedJsonSerializer<>(configurationClass));
            return gb;
        }

        public final <C extends AbstractConfiguration<?, ?>> String toGsonString(final C configuration) {
            configuration.cleanup();

            final Gson gson = createGsonBuilder(configuration.getClass()).create();
            return gson.toJson(configuration);
        }

        public final <C extends AbstractConfiguration<?, ?>> C fromGsonString(final Class<C> clazz, final String conf) {
            final Gson gson = Message.registerDeserializers(createGsonBuilder(clazz))
                                     .create();
            final C cfg = gson.fromJson(conf, clazz);
            // Reading again ends with validateJsonInstance, which restores the state that Gson
            // does not rebuild.
            cfg.validateJsonInstance();
            return cfg;
        }

        /**
         * Objekt in die übergebene Datei schreiben.
         *
         * @param file die Konfigurationsdatei
         * @throws IOException
         */
        public final <C extends AbstractConfiguration<?, ?>> void toJson(final C configuration, final File file) throws IOException {
            // Changes the passed configuration before writing, just as the instance toJson does.
            configuration.cleanup();

            final Gson gson = createGsonBuilder(configuration.getClass()).setPrettyPrinting()
                                                                         .create();

            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                 BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(configuration, bw);
            }
        }

        /**
         * Die übergebene Datei als Konfiguration lesen.
         *
         * @param file die Konfigurationsdatei
         * @throws IOException
         */
        protected final <C extends AbstractConfiguration<?, ?>> C fromJson(final Class<C> clazz, final File file) throws IOException {

            final Gson gson = Message.registerDeserializers(createGsonBuilder(clazz))
                                     .create();

            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                 BufferedReader br = new BufferedReader(in)) {
                final C conf = gson.fromJson(br, clazz);
                conf.validateJsonInstance();
                return conf;
            }
        }


    }
}
