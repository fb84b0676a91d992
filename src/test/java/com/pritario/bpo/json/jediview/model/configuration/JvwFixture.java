/*
 * Builds the shared test data for the viewer tests and writes it, once per JVM, with the program's
 * own writers into the test classpath root. config builds a UTILMD MIG tree per side through seg,
 * comp and simple, then attaches one AHB message per check identifier and an EBD document.
 * codelists and pid build the left and right code-list, EBD and PID documents from rows and name,
 * which vary only the codes "2", "3" and "4". writeAll must run before any reader, since
 * ConfigurationFiler, ConfigWriter and PidConfigWriter only find what it wrote under KEY.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Compound;
import com.pritario.bpo.jedilib.model.EbdcDocument;
import com.pritario.bpo.jedilib.model.EbdcPruefschritt;
import com.pritario.bpo.jedilib.model.EbdcTable;
import com.pritario.bpo.jedilib.model.EbdcText;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.codelisten.ConfigWriter;
import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelid;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelnummer;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationDocument;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationsObjekt;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationsStruktur;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewKonfigurationsprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewMessDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewMessprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewMessproduktPositionCode;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewProduktcode;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewProdukteigenschaft;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.ViewVerwendungszweck;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.ViewVwzDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.ViewZeitDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.ViewZeitreihentyp;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdDocument;
import com.pritario.bpo.json.jediview.model.pid.PidConfigWriter;
import com.pritario.bpo.json.jediview.model.pid.ViewBusinessProcess;
import com.pritario.bpo.json.jediview.model.pid.ViewBusinessTransaction;
import com.pritario.bpo.json.jediview.model.pid.ViewPidDocument;
import com.pritario.bpo.json.jediview.model.pid.ViewUseCase;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test data written with the program's own writers into the test classpath root, where
 * ConfigurationFiler, ConfigWriter and PidConfigWriter read it with {@link #KEY}.
 * <p>
 * One UTILMD pair, left S1.1 and right S1.2: MIG segment DTM removed, FTX (E_0404) new, the name of
 * UNT/0074 changed, the repetition of SG6/RFF 1 → 2; check identifiers {@link #PI_SAME}, {@link #PI_CHANGED} (expression of 1154),
 * {@link #PI_REMOVED} and {@link #PI_NEW}, all LF/NB, GPKE, Strom; EBD tables E_0401 same, E_0402
 * changed, E_0403 removed, E_0404 new. Each code-list kind, the API EBD documents and the PID
 * documents come twice, with codes or identifiers "1" same, "2" changed, "3" removed and "4" new.
 */
public final class JvwFixture {

    /**
     * Every writer and reader in the tests uses this key; the tests use a different key to show
     * empty results.
     */
    public static final String KEY = ConfigurationFiler.createKey("JEdiView-Test");
    public static final String PI_SAME = "11001", PI_CHANGED = "11002", PI_REMOVED = "11003", PI_NEW = "11004";
    /**
     * Read and set only inside the synchronized writeAll, so concurrent tests write the files just
     * once.
     */
    private static boolean written;

    /**
     * Writes all data files once per JVM and returns the summary as read back (left, right).
     */
    public static synchronized List<SummaryConfiguration> writeAll() throws Exception {
        if (!written) {
            // Resolves the directory the test classes are loaded from, which is where the readers
            // look for the data.
            final File dir = new File(JvwFixture.class.getResource("/").toURI());
            ConfigurationFiler.write(dir, List.of(config(false), config(true)), KEY, false);
            ConfigWriter.write(dir, codelists(), KEY, false);
            // The PID writer takes the merged configurations from ConfigurationFiler, so it has to
            // run after ConfigurationFiler.write.
            PidConfigWriter.write(dir, List.of(pid(false), pid(true)), ConfigurationFiler.getMergedConfigurations(), KEY, false);
            written = true;
        }
        // Reads back on every call, so each caller gets fresh objects even when nothing is
        // written.
        return ConfigurationFiler.readSummaryConfigurations(KEY);
    }

    /**
     * Writes all data files if needed and reads the pair as Model.setMessages does.
     */
    public static Configurations readPair() throws Exception {
        final List<SummaryConfiguration> summary = writeAll();
        // Left first, then right, so the old side of the pair is S1.1.
        return ConfigurationFiler.readForCompare(summary.get(0), summary.get(1), KEY);
    }

    /**
     * A fresh left (false) or right (true) configuration, not written.
     */
    public static ViewConfiguration config(boolean right) throws ReflectiveOperationException {
        // Between the sides, only the version and the two dates differ.
        final Message m = new Message(Message.Type.UTILMD, "D11A", right ? "S1.2" : "S1.1", date(right ? "2024-07-01" : "2024-01-15"), "", "");
        // Message offers no setter for its activation date.
        final Field activation = Message.class.getDeclaredField("activationDate");
        // Needed because the field is not accessible; without it, set throws
        // IllegalAccessException.
        activation.setAccessible(true);
        activation.set(m, date(right ? "2024-10-01" : "2024-04-01"));
        final Group root = m.getGroup();
        // UNH/S009/0065 with the single value UTILMD is identical on both sides.
        simple(comp(seg(root, "UNH", "00001", "Nachrichten-Kopfsegment", 1), "S009", "Nachrichten-Kennung"), "0065", "Nachrichtentyp", true)
                .addValue("UTILMD", "Netzanschluss-Stammdaten");
        // The left has DTM and the right FTX, so the diff reports one segment removed and one
        // added.
        final Segment extra = right ? seg(root, "FTX", "00003", "Bemerkung", 1) : seg(root, "DTM", "00002", "Nachrichtendatum", 1);
        simple(comp(extra, right ? "C107" : "C507", "Referenz"), right ? "1131" : "2005", "Code", true).addValue(right ? "E_0404" : "137", "Wert");
        // The group that receives RFF below; its arguments follow the same layout as those in seg.
        final Group sg6 = (Group) root.add(new Group(root, "SG6", 0, "Prüfidentifikator", Item.C, Item.R, 99));
        // Repetition 1 on the left and 2 on the right is the only difference of RFF.
        final Composite c506 = comp(seg(sg6, "RFF", "00010", "Prüfidentifikator", right ? 2 : 1), "C506", "Referenz");
        simple(c506, "1153", "Referenz, Qualifier", true).addValue("Z13", "Prüfidentifikator");
        // Values 11001 and 11002 on both sides, 11003 only on the left and 11004 only on the
        // right.
        simple(c506, "1154", "Referenz, Identifikation", false).addValue(PI_SAME, "Anmeldung").addValue(PI_CHANGED, "Abmeldung")
                .addValue(right ? PI_NEW : PI_REMOVED, right ? "Bestandsliste" : "Kündigung");
        // Only the name of 0074 differs between the sides.
        simple(seg(root, "UNT", "00099", "Nachrichten-Endesegment", 1), "0074", right ? "Anzahl der Segmente in der Nachricht" : "Anzahl der Segmente", false);
        // One AHB message per check identifier; only PI_CHANGED on the right gets the extended
        // expression.
        final ViewConfiguration cfg = new ViewConfiguration(m, Stream.of(PI_SAME, PI_CHANGED, right ? PI_NEW : PI_REMOVED)
                .map(pi -> ahb(m, pi, right && PI_CHANGED.equals(pi))).collect(Collectors.toList()));
        cfg.setEbdcDocument(new EbdcDocument(m.getRelease(), m.getBdewVersion(), ebdTables(right, false)));
        return cfg;
    }

    /**
     * Appends to the group and returns the new segment, so calls can be nested.
     */
    private static Segment seg(Group g, String name, String nr, String description, int repetition) {
        return (Segment) g.add(new Segment(g, name, description, name, 0, nr, Item.M, Item.R, repetition));
    }

    private static Composite comp(Segment s, String code, String name) {
        // The position is the current child count, so composites are numbered in the order they
        // are added.
        return (Composite) s.add(new Composite(s, code, s.getChildren().size(), name, Item.M, Item.R, 1));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Simple simple(Compound p, String code, String name, boolean qualifier) {
        // Same position rule as comp. The last argument is passed as true for 0065, 1131/2005 and
        // 1153, and false for 1154 and 0074.
        return (Simple) p.add(new Simple(p, code, p.getChildren().size(), Item.M, Item.R, 1, name, Item.an, true, 35, qualifier));
    }

    /**
     * AHB values for UNH/0065/UTILMD and SG6/RFF/1153/Z13/1154/pi, in MIG order.
     */
    private static AhbMessage ahb(Message m, String pi, boolean changed) {
        final AhbMessage ahb = new AhbMessage(Message.Type.UTILMD, pi, m.getBdewVersion(), m.getRelease(),
                List.of(new InteractorPair("LF", "NB"), new InteractorPair("NB", "LF")));
        ahb.setStrom(true);
        ahb.addBusinessObject("GPKE", List.of("Lieferbeginn"));
        // the diff indexes built while writing need the AHB message linked to its MIG message
        ahb.validateJsonInstance(m);
        // Only nodes with these IDs receive an AHB value. Among the 1154 values, only this
        // message's pi is in the set, so each message covers its own identifier alone.
        final Set<String> ids = Set.of("UNH", "0065", "UTILMD", "SG6", "RFF", "1153", "Z13", "1154", pi);
        for (Node<?> n : m.getAll()) {
            if (!ids.contains(n.getId())) continue;
            // code marks value nodes; cond marks the element 1154 that carries the check
            // identifier.
            final boolean code = n instanceof Simple.Value, cond = "1154".equals(n.getId());
            // The AHB path drops the root, which has no parent, and all composites; for 1154 it
            // runs SG6, RFF, 1154.
            final List<String> ahbPath = n.getObjectPath().stream().filter(o -> o.getParent() != null && !(o instanceof Composite))
                    .map(Node::getId).collect(Collectors.toList());
            // Values get Required with "X". Element 1154 gets Must with "Muss [1]", or "Muss [1] U
            // [2]" plus a second condition for the changed identifier. All other nodes get plain
            // "Muss".
            ahb.add(new AhbValue(n.getPath(), ahbPath, code ? AhbValue.AhbState.Required : AhbValue.AhbState.Must,
                    code ? "X" : cond ? (changed ? "Muss [1] U [2]" : "Muss [1]") : "Muss",
                    cond ? (changed ? List.of("[1] Wenn Lieferbeginn", "[2] Wenn Zählpunkt") : List.of("[1] Wenn Lieferbeginn")) : null,
                    code ? JAhbStatusEnum.Required : JAhbStatusEnum.Must, null));
        }
        return ahb;
    }

    private static List<EbdcTable> ebdTables(boolean right, boolean api) {
        // Each side has E_0401, E_0402, and E_0403 or E_0404. Only the second step's answer code
        // differs, A02 on the left and A03 on the right in E_0402. API tables carry no check
        // identifiers.
        return Stream.of("E_0401", "E_0402", right ? "E_0404" : "E_0403").map(name -> new EbdcTable(name, "Prüfung " + name, api ? List.of() : List.of(PI_SAME), "NB", api, "GPKE", null, List.of(
                new EbdcPruefschritt("1", "Ist der Zählpunkt bekannt?", null, null, "→ 2", null, null, null, "A01", null, "Ablehnung", "Zählpunkt unbekannt", null),
                new EbdcPruefschritt("2", "Ist der Termin zulässig?", null, null, "Zustimmung", null, null, null, right && name.equals("E_0402") ? "A03" : "A02", null, "Ablehnung", "Termin unzulässig", null),
                new EbdcText("Hinweis: Fristen beachten")))).collect(Collectors.toList());
    }

    private static List<ViewCodelisten> codelists() {
        // Left documents come first, then right, six kinds per side in the same order.
        return Stream.of(false, true).flatMap(r -> {
            final Date rel = date(r ? "2024-07-01" : "2024-01-15");
            final String v = r ? "1.1" : "1.0";
            return Stream.<ViewCodelisten>of(new ViewArtikelDocument(rel, v,
                            rows(r, c -> new ViewArtikelnummer(name(c, r), Integer.valueOf(c), c, null, true, false, false, false, true, false, false, false, false, false, false, "kWh", "Monat")),
                            rows(r, c -> new ViewArtikelid(c, name(c, r), "Stück", true, false, true, false))),
                    new ViewMessDocument(rel, v, rows(r, c -> new ViewMessprodukt(c, name(c, r), null, "EDIFACT", "monatlich", null, null, "1", null, "LF", "1")),
                            rows(r, c -> new ViewMessproduktPositionCode(c, name(c, r), "Arbeit", "kWh", "2")),
                            rows(r, c -> new ViewKonfigurationsprodukt(c, name(c, r), "LF")),
                            rows(r, c -> new ViewProduktcode(c, name(c, r), "3", "MaLo", true, false, null, null, null, List.of(new ViewProdukteigenschaft("P1", "Eigenschaft"))))),
                    new ViewLokationDocument(rel, v, rows(r, c -> new ViewLokationsStruktur(c, name(c, r), List.of(new ViewLokationsObjekt("1", "MaLo", null, null, null, "1", null, null))))),
                    new ViewVwzDocument(rel, v, rows(r, c -> new ViewVerwendungszweck(c, name(c, r), null, true, false, false, true, true, false))),
                    new ViewZeitDocument(rel, v, rows(r, c -> new ViewZeitreihentyp(c, name(c, r), List.of("MABIS"), "Lastgang"))),
                    new ViewEbdDocument(rel, "4.0", ebdTables(r, true), false, false));
        }).collect(Collectors.toList());
    }

    private static ViewPidDocument pid(boolean r) {
        // Identifiers are "1100" plus the row code, so the use cases match PI_SAME, PI_CHANGED,
        // and PI_REMOVED or PI_NEW. The renamed row makes 11002 differ.
        final List<ViewUseCase> useCases = rows(r, c -> new ViewUseCase("1100" + c, name(c, r), true, false, false, true, List.of("Anmeldung"), c, List.of(new InteractorPair("LF", "NB")), List.of("E_0401")));
        return new ViewPidDocument(r ? "1.1" : "1.0", date(r ? "2024-07-01" : "2024-01-15"), date(r ? "2024-10-01" : "2024-04-01"),
                List.of(new ViewBusinessProcess("GPKE", true, false, List.of(new ViewBusinessTransaction("Lieferbeginn", true, false, useCases)))), false);
    }

    private static <T> List<T> rows(boolean right, Function<String, T> row) {
        // Example: the left gives rows for "1", "2", "3" and the right for "1", "2", "4", so "3"
        // is removed and "4" is new.
        return Stream.of("1", "2", right ? "4" : "3").map(row).collect(Collectors.toList());
    }

    private static String name(String code, boolean right) {
        // Only code "2" on the right is renamed, which makes it the changed row.
        return right && "2".equals(code) ? "Bezeichnung neu" : "Bezeichnung " + code;
    }

    private static Date date(String iso) {
        // Midnight in the system time zone, so all dates share one base.
        return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
