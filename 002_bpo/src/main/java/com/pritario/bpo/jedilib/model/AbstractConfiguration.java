/*
 * Holds one message definition together with its AHB message variants and an optional EBD
 * document, and writes the whole structure to JSON and reads it back with Gson. Variants are keyed
 * by check identifier: adding one replaces an existing variant with the same identifier only when
 * the new one is released later. The overall release date is the latest date found on the message,
 * the variants and the EBD document. Before writing, cleanup stores an empty variant list as null
 * and sorts a non-empty one. After reading, validateJsonInstance calls restoreParent on the
 * message and rebuilds each variant's transient key. The nested jsonizer runs the same steps for a
 * configuration class passed in at runtime.
 */
package com.pritario.bpo.jedilib.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.jeditools.tools.PhoenixValue;

import de.miroria.tools.Objects;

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
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

/**
 * Abstrakte Ableitung für die Konfiguration
 *
 * @param <T> tatsächliche Konfigurationsklasse
 * @param <A> zugehörige AHB-Message Klasse
 *
 */
public abstract class AbstractConfiguration <T extends AbstractConfiguration<T, A>, A extends AbstractAhbMessage<A>>
implements Serializable, Comparable<T> {

    /**
     * Ist diese Config für die Konsultationse-Versionen
     */
    @Getter
    @Setter
    @OrderedJsonSerializer.Order(number=99)
    private boolean konsultationVersion = false;

    /**
     * Nachricht.<br>
     *
     */
    @Getter
    @OrderedJsonSerializer.Order(number=100)
    private final Message message;

    /**
     * AHB-Nachrichten.<br>
     *
     */
    @OrderedJsonSerializer.Order(number=300)
    private List<A> ahbMessages = new ArrayList<>();

    /**
     * EBD-Document.<br>
     *
     */
    @Getter
    @Setter
    @OrderedJsonSerializer.Order(number=405)
    private EbdcDocument ebdcDocument;

    /**
     * Transient, so it is never written to JSON and is null after reading. getKey creates it on
     * first use from calculateKey.
     */
    private transient PhoenixValue<String> key = null;


    /**
     * Konstruktor.
     *
     */
    public AbstractConfiguration(Message message)  {
        this.message = message;
    }

    /**
     * Konstruktor.
     *
     */
    public AbstractConfiguration(Message message, Collection<A> ahbMessages) {
        this(message);
        // The argument is copied, so later changes to the caller's collection do not reach this
        // configuration; a null collection makes the ArrayList constructor throw a
        // NullPointerException.
        this.ahbMessages = new ArrayList<>(ahbMessages);
    }

    /**
     * Fügt eine AHB-Nachricht hinzu.
     * Falls bereits eine AHB-Nachricht mit der selben Prüfidentifikator existiert wird die jüngere behalten
     *
     * @param message AHB-Nachricht
     *
     */
    public final void add(A message) {
        // Variants without a type, or whose type differs from the configuration message's type,
        // are dropped without notice.
        if (message.getType() == null || !message.getType().equals(getMessage().getType())) return;

        if (ahbMessages == null) {
            ahbMessages = new ArrayList<>();
        }

        A oldMsg = getAhbMessage(message.getCheckIdentifier());
        // The new variant wins when no variant with this identifier exists yet, when the old one
        // has no release, or when the new release is strictly later. A new variant without a
        // release never replaces an old one that has a release, and an equal release keeps the old
        // one.
        if (oldMsg == null || oldMsg.getRelease() == null || (message.getRelease() != null && message.getRelease().after(oldMsg.getRelease()))) {
            // On the first add for an identifier oldMsg is null; ArrayList.remove(null) then
            // removes nothing, because no null entries are present, so the message is simply
            // appended.
            ahbMessages.remove(oldMsg);
            ahbMessages.add(message);
        }
    }

    /**
     * EBD.<br>
     * liefert EBD-Table zum angegebenen Namen.
     *
     * @param code Name der Tabelle
     * @return EBD Table. {@code null} wenn Code nicht existiert
     *
     */
    public final EbdcTable getEbdcTable(String code) {
        if (ebdcDocument == null) {
            return null;
        }
        return ebdcDocument.getEbdcTable(code);
    }

    /**
     * Liste der EBD Tabellen.<br>
     *
     * @return Liste der EBD Tabellen, nie {@code null}
     */
    public Collection<EbdcTable> getEbdcTables() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }
        return ebdcDocument.getEbdcTables();
    }

    /**
     * Liste der EBD Tabellen für API.<br>
     *
     * @return Liste der EBD Tabellen, nie {@code null}
     */
    public Collection<EbdcTable> getApiEbdcTables() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }
        return ebdcDocument.getApiEbdTables();
    }

    public Collection<EbdcTable> getAllEbdcTables() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }

        // API tables come first, then the regular tables. A table that appears in both is listed
        // twice.
        return Stream.concat(getApiEbdcTables().stream(), getEbdcTables().stream()).collect(Collectors.toList());
    }

    public Collection<String> getEbdCodes() {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }

        Collection<EbdcTable> ebdcTableList = getEbdcTables();
        // Tables are sorted by their natural ordering before their codes are flattened. Each code
        // becomes a string through EdbcCodeIdentifier, built from the table name, the code and its
        // description.
        return ebdcTableList.stream().sorted().flatMap(
                ebdcTable -> ebdcTable.getEbdcCodes().stream()
                        .map(ebdcCode -> new EdbcCodeIdentifier(ebdcTable.getName(), ebdcCode.getCode(), ebdcCode.getDescription(), null))
                        .map(EdbcCodeIdentifier::getEbdCode)
        ).collect(Collectors.toList());
    }

    /**
     * Entfernt eine AHB-Nachricht.
     *
     * @param message AHB-Nachricht
     *
     * @return {@code true} AHB Nachricht wurde entfernt
     *
     */
    public final boolean remove(A message) {
        if (ahbMessages == null) {
            return false;
        }

        return ahbMessages.remove(message);
    }

    /**
     * Eine AHB-Nachricht zum Identifikator.
     *
     * @param checkIdentifier Prüfidentifikator
     *
     * @return AHB-Nachricht, oder {@code null}
     *
     */
    public final A getAhbMessage(String checkIdentifier) {
        if (ahbMessages == null) {
            return null;
        }

        return ahbMessages.stream().filter(o -> Objects.equal(o.getCheckIdentifier(), checkIdentifier)).findFirst().orElse(null);
    }

    /**
     * Liste der Prüfidentifikatoren.
     *
     * @return Liste der Prüfidentifikatoren, nie {@code null}
     */
    public Collection<String> getCheckIdentifiers() {
        if (ahbMessages == null) {
            return Collections.emptyList();
        }

        // Returns a new sorted copy, so changes to it do not touch the variants.
        return ahbMessages.stream().map(AbstractAhbMessage::getCheckIdentifier).sorted().collect(Collectors.toList());
    }

    /**
     * Liste der AHB-Nachrichten.
     *
     * @return Liste der AHB-Nachrichten, nie {@code null}
     *
     */
    public Collection<A> getAhbMessages() {
        if (ahbMessages == null) {
            return Collections.emptyList();
        }

        // A read-only live view: later add or remove calls show through, and the caller cannot
        // modify the list.
        return Collections.unmodifiableCollection(ahbMessages);
    }

    public void clearAhbMessages() {
        if (ahbMessages != null) {
            ahbMessages = null;
        }
    }

    public void clearEbdcDocument() {
        if (ebdcDocument != null) {
            ebdcDocument = null;
        }
    }

    @Override
    public int compareTo(T o) {
        // Version comes first, then activation date, then overall release. A missing date is
        // treated as the epoch, so configurations without dates sort before dated ones.
        int c = compareVersion(o);
        if (c != 0) return c;
        Date old = new Date(0L);
        int activation = Utils.nvl(getActivationDate(), old).compareTo(Utils.nvl(o.getActivationDate(), old));
        if (activation != 0) return activation;
        return Utils.nvl(getRelease(), old).compareTo(Utils.nvl(o.getRelease(), old));
    }

    public int compareVersion(T o) {
        // A null argument sorts before this configuration. If only this side has no message, this
        // side sorts first; if both lack one, they compare equal.
        if(o == null) return 1;

        Message thisMsg = getMessage();
        Message thatMsg = o.getMessage();
        if(thisMsg == null) return thatMsg == null ? 0 : -1;
        return thisMsg.compareVersion(thatMsg);
    }

    /**
     * Titel.<br>
     * Wird in der Oberfläche verwendet
     *
     * @return Titel des Konfigurationsobjets
     */
    public String getLabel() {
        Message msg = getMessage();
        Date release = getRelease();
        // The message must not be null here. A missing release gives an empty date part, because
        // ConfDateFormat.format returns "" for null.
        return (msg.getType() == null ? "" : msg.getType().name()) + " - " +
                Utils.nvl(msg.getEdifactVersion(), "0") + " - " +
                Utils.nvl(msg.getBdewVersion(), "0") + " - " +
                ConfDateFormat.SHORT_LBL.format(release);
    }

    /**
     * Gibt ein Versionsstand zurück.<br>
     * Ermittelt wird die jüngste Version aus dem Nachrichtenversionsstand, dem Versionsstand der AHB-Nachrichten
     * und dem Änderungsdatum des EBDs.
     *
     * @return Versionsstand. {@code null} wenn nicht gesetzt
     *
     */
    public final Date getRelease() {
        Message msg = getMessage();
        Date release = msg != null ? msg.getRelease() : null;

        for (A ahbMsg : getAhbMessages()) {
            Date ahbRel = ahbMsg.getRelease();
            // Keeps the later of the two dates and skips nulls. Example: the message has no
            // release, variant A is older and variant B is newer; release becomes A's date, then
            // B's date.
            release = ahbRel == null ? release : release == null ? ahbRel : release.before(ahbRel) ? ahbRel : release;
        }

        if (ebdcDocument != null) {
            Date ebdcRelease = ebdcDocument.getRelease();
            // The EBD date replaces the running value only if it is strictly later, or if no date
            // has been found yet.
            if (ebdcRelease != null && (release == null || release.before(ebdcRelease))) {
                release = ebdcRelease;
            }
        }
        return release;
    }

    public final Date getActivationDate() {
        Message msg = getMessage();
        return msg != null ? msg.getActivationDate() : null;
    }

    public String getKey() {
        if (this.key == null) {
            this.key = new PhoenixValue<>(this::calculateKey);
        }
        return this.key.get();
    }


    protected final String calculateKey() {
        StringBuilder sb = new StringBuilder();
        Message msg = getMessage();
        if (msg != null) {
            sb.append(msg.getKey());
        }

        Date activationDate = getActivationDate();
        if (activationDate != null) {
            sb.append(ConfDateFormat.KEY.format(activationDate));
        }
        // \W strips every character except letters, digits and underscore. A message key such as
        // "X - 1.2" therefore becomes "X12", followed by the eight digits of the activation date.
        return sb.toString().replaceAll("\\W", "");
    }

    public final String createDefaultFilename(boolean withDate) {
        Message msg = getMessage();
        Message.Type type = msg.getType();
        String name = (type == null ? "UNKNOWN" : type.name());
        // If no release date can be found, the current time is used for the date part. The BDEW
        // version is concatenated as it is, so a null version appears as the text "null".
        return name + "_" + msg.getBdewVersion() + (withDate ? "_" + ConfDateFormat.FILE.format(Utils.nvl(getRelease(), new Date())) : "");
    }

    protected void cleanup() {
        if (ahbMessages != null ) {
            // An empty list is stored as null, so Gson, which skips null fields by default, leaves
            // the field out. A non-empty list is sorted with the variants' compareTo, giving a
            // stable order in the output.
            if (ahbMessages.isEmpty()) {
                ahbMessages = null;
            }
            else {
                Collections.sort(ahbMessages);
            }
        }
    }

    protected void validateJsonInstance() {
        // Gson fills the fields directly, so the transient keys of the variants are unset until
        // validateJsonInstance rebuilds them. The message must not be null here.
        getMessage().restoreParent();
        getAhbMessages().forEach(AbstractAhbMessage::validateJsonInstance);
    }

    // --- JSON ---

    protected GsonBuilder createGsonBuilder() {
        GsonBuilder gb = new GsonBuilder();
        // Registered for the concrete subclass, because registerTypeAdapter matches only that
        // exact type and not its supertypes.
        gb.registerTypeAdapter(getClass(), new OrderedJsonSerializer<>(getClass()));
        return gb;
    }

    public final String toGsonString() {
        // Calling cleanup changes this object before it is serialized: the variant list may become
        // null or be reordered.
        cleanup();
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }

    protected final T fromGsonString(Class<T> clazz, String conf) {
        // Message.registerDeserializers extends the same builder, so the ordered serializer stays
        // registered while the message deserializers are added.
        Gson gson = Message.registerDeserializers(createGsonBuilder()).create();
        T cfg = gson.fromJson(conf, clazz);
        cfg.validateJsonInstance();
        return cfg;
    }

    public final void toJson(File file) throws IOException {
        cleanup();

        Gson gson = createGsonBuilder().setPrettyPrinting().create();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            try (BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(this, bw);
            }
        }
    }

    protected final T fromJson(Class<T> clazz, File file) throws IOException {
        // Pretty printing affects only writing; parsing works the same with or without it.
        Gson gson = Message.registerDeserializers(createGsonBuilder()).setPrettyPrinting().create();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            try (BufferedReader br = new BufferedReader(in)) {
                T conf = gson.fromJson(br, clazz);
                conf.validateJsonInstance();
                return conf;
            }
        }
    }


    public enum ConfDateFormat {
        SHORT_LBL("dd.MM.yy"),
        FILE("yyyy-MM-dd"),
        KEY("yyyyMMdd");

        private final String pattern;

        ConfDateFormat(String pattern) {
            this.pattern = pattern;
        }

        public String format(Date date) {
            // A new SimpleDateFormat is created on each call, because that class keeps mutable
            // state and cannot be shared between threads. A null date yields "".
            return date == null ? "" : new SimpleDateFormat(pattern).format(date);
        }
    }


    // --- GSON ---

    public static class AbstractConfigurationJsonizer {

        /**
         * Works like the instance builder, but the class is supplied by the caller. This lets
         * configurations be written or read without calling their protected methods.
         */
        protected <C extends AbstractConfiguration<?, ?>> GsonBuilder createGsonBuilder(Class<C> configurationClass) {
            GsonBuilder gb = new GsonBuilder();
            gb.registerTypeAdapter(configurationClass, new OrderedJsonSerializer<>(configurationClass));
            return gb;
        }

        public final <C extends AbstractConfiguration<?, ?>> String toGsonString(C configuration) {
            configuration.cleanup();
            // getClass gives the runtime subclass, which the adapter needs for its exact-type
            // match.
            Gson gson = createGsonBuilder(configuration.getClass()).create();
            return gson.toJson(configuration);
        }

        public final <C extends AbstractConfiguration<?, ?>> C fromGsonString(Class<C> clazz, String conf) {
            Gson gson = Message.registerDeserializers(createGsonBuilder(clazz)).create();
            C cfg = gson.fromJson(conf, clazz);
            cfg.validateJsonInstance();
            return cfg;
        }

        public final <C extends AbstractConfiguration<?, ?>> void toJson(C configuration, File file) throws IOException {
            configuration.cleanup();

            Gson gson = createGsonBuilder(configuration.getClass()).setPrettyPrinting().create();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                try (BufferedWriter bw = new BufferedWriter(out)) {
                    gson.toJson(configuration, bw);
                }
            }
        }

        protected final <C extends AbstractConfiguration<?, ?>> C fromJson(Class<C> clazz, File file) throws IOException {
            // Unlike toJson, no pretty printing is set here; reading does not depend on it.
            Gson gson = Message.registerDeserializers(createGsonBuilder(clazz)).create();
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                try (BufferedReader br = new BufferedReader(in)) {
                    C conf = gson.fromJson(br, clazz);
                    conf.validateJsonInstance();
                    return conf;
                }
            }
        }
    }
}
