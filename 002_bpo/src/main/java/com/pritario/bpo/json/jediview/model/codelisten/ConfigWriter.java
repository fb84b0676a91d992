/*
 * Turns codelist documents into per-type files that are JSON, then gzip-compressed, then
 * AES-encrypted, and reads such files back from the classpath. write() splits the input by type
 * and sorts each group by BDEW version and release. It writes a summary file, one merged file per
 * codelist type and one EBD file, in which each document is paired with the one before it or, for
 * EBD, with every later one. Every write and read derives its cipher from the same key string
 * through createCipher. The static writeDebugFile flag is set by write() and read by
 * writeJsonAndDebug, so debug output follows the most recent write() call.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationDocument;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.ViewMessDocument;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVwzDocument;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.ViewVwzDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.ViewZeitDocument;
import com.pritario.bpo.json.jediview.model.configuration.Configurations;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocument;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocumentSummary;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdDocument;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

/**
 * Stateless apart from the writeDebugFile flag; every member is static, and the writer and reader
 * halves must agree on file names and on the JSON, gzip and cipher layering.
 */
@Slf4j
public class ConfigWriter {

  /**
   * Shared by getName and every read method, so both sides build the same resource names.
   */
  private static final String CONFIGFILE_PREFIX = "DataCodelist.";
  /**
   * Holds only the list of type, BDEW version and release entries; the documents themselves go to
   * the per-type files.
   */
  private static final String SUMMARY_FILE_NAME = CONFIGFILE_PREFIX + "jvw";
  /**
   * Shared between write() and writeJsonAndDebug; it stays at its last value until write() is
   * called again.
   */
  private static boolean writeDebugFile = false;

  /**
   * Writes the summary first, then one merged file for each of the five codelist types in a fixed
   * order, then the EBD file. An IOException from the summary propagates as is, while the helper
   * methods rethrow it wrapped in UncheckedIOException.
   */
  public static void write(File dir, List<ViewCodelisten> codelisten,
      String encryptionKey, boolean writeDebugFiles) throws IOException, BadPaddingException, IllegalBlockSizeException {

    // Must be set before any file is written, because writeJsonAndDebug reads it for each file.
    writeDebugFile = writeDebugFiles;


    // Each group comes back sorted ascending, and the merge helpers rely on that order to pair
    // every document with its predecessor.
    List<ViewCodelisten> artikelDocuments = sortCodelists(codelisten,
        ViewCodelisten.Type.ARTIKELNUMMER);
    List<ViewCodelisten> summaryList = new ArrayList<>(artikelDocuments);

    List<ViewCodelisten> messDocuments = sortCodelists(codelisten,
        ViewCodelisten.Type.MESSPRODUKT);
    summaryList.addAll(messDocuments);

    List<ViewCodelisten> lokationsDocuments = sortCodelists(codelisten,
        ViewCodelisten.Type.LOKATIONSBUENDEL);
    summaryList.addAll(lokationsDocuments);

    List<ViewCodelisten> vwzDocuments = sortCodelists(codelisten,
        ViewCodelisten.Type.VERWENDUNGSZWECK);
    summaryList.addAll(vwzDocuments);

    List<ViewCodelisten> zeitDocuments = sortCodelists(codelisten,
        ViewCodelisten.Type.ZEITREIHEN);
    summaryList.addAll(zeitDocuments);

    // The summary entries follow the order artikel, mess, lokation, vwz, zeit, and within each
    // type they are sorted by version and release.
    CodelistenSummary summery = new CodelistenSummary(summaryList.stream()
        .map(viewCodelisten -> new CodelistenSummaryConfiguration(viewCodelisten.getType(),
            viewCodelisten.getBdewVersion(), viewCodelisten.getRelease())).collect(Collectors.toList()));
    // Also writes the check file next to the summary, so a later isCheckFileValid call can test
    // the key.
    toJson(summery, new File(dir, SUMMARY_FILE_NAME), encryptionKey);

    // The casts assume every codelist of a given Type is an instance of the matching view
    // subclass.
    generateMergedArtikelDocumentFile(dir, encryptionKey, artikelDocuments.stream()
            .map(codelist -> (ViewArtikelDocument) codelist)
            .collect(Collectors.toList()));

    generateMergedMessDocumentFile(dir, encryptionKey, messDocuments.stream()
        .map(codelist -> (ViewMessDocument) codelist)
        .collect(Collectors.toList()));

    generateMergedZeitDocumentFile(dir, encryptionKey, zeitDocuments.stream()
        .map(codelist -> (ViewZeitDocument) codelist)
        .collect(Collectors.toList()));

    generateMergedLokDocumentFile(dir, encryptionKey, lokationsDocuments.stream()
        .map(codelist -> (ViewLokationDocument) codelist)
        .collect(Collectors.toList()));

    generateMergedVwzDocumentFile(dir, encryptionKey, vwzDocuments.stream()
        .map(codelist -> (ViewVwzDocument) codelist)
        .collect(Collectors.toList()));

    // EBD documents are not part of the summary list; they are filtered and minimized separately.
    writeApiEbd(dir, codelisten, encryptionKey);
  }

  /**
   * Filters the EBD type, sorts it, reduces it with minimizeApiCodelists and writes the result
   * with its pairwise diff index.
   */
  private static void writeApiEbd(File dir, List<ViewCodelisten> codelisten, String encryptionKey) {
    List<ViewCodelisten> ebdDocuments = sortCodelists(codelisten, ViewCodelisten.Type.APIEBD);
    List<ViewEbdDocument> minimizedList = minimizeApiCodelists(ebdDocuments.stream()
        .map(codelist -> (ViewEbdDocument) codelist)
        .collect(Collectors.toList()));

    generateApiEbdDocumentFile(dir, encryptionKey, minimizedList);
  }

  /**
   * Sorts by BDEW version, then by release, ascending. Codelists of other types are dropped, and
   * an empty result is allowed and leads to files with empty lists.
   */
  private static List<ViewCodelisten> sortCodelists(List<ViewCodelisten> allCodelisten, ViewCodelisten.Type type) {
    Comparator<ViewCodelisten> comparator = Comparator
        .comparing(ViewCodelisten::getBdewVersion)
        .thenComparing(ViewCodelisten::getRelease);

    return allCodelisten.stream()
        .filter(codelist -> codelist.getType().equals(type))
        .sorted(comparator)
        .collect(Collectors.toList());
  }

  /**
   * Keeps every consultation or new-version document. From the rest it keeps at most the three
   * highest releases of the highest BDEW version. Example: current documents with versions A
   * (releases 1–2) and B > A (releases 1–5) keep B 5, 4 and 3.
   */
  private static List<ViewEbdDocument> minimizeApiCodelists(List<ViewEbdDocument> ebdDocuments) {
    List<ViewEbdDocument> finalEbdDocuments = new ArrayList<>();

    if (ebdDocuments.isEmpty()) {
      return finalEbdDocuments;
    }

    // These documents are kept whatever their version, so they can sit beside the current set.
    ebdDocuments.stream().filter( ebd -> ebd.isKonsultation() || ebd.isNewVersion())
        .forEach(finalEbdDocuments::add);

    // The complement of the previous filter, so each document lands in exactly one of the two
    // groups.
    List<ViewEbdDocument> currentEbdDocuments = ebdDocuments.stream()
        .filter(ebd -> !ebd.isKonsultation() && !ebd.isNewVersion())
        .collect(Collectors.toList());

    // Compares the version strings lexicographically; the result is null only when no current
    // documents exist.
    String currentBdewVersion = currentEbdDocuments.stream()
        .max(Comparator.comparing(ViewEbdDocument::getBdewVersion))
        .map(ViewEbdDocument::getBdewVersion)
        .orElse(null);

    if (currentBdewVersion != null) {
      // Sorting releases in descending order before limit(3) keeps the newest three rather than
      // the oldest.
      currentEbdDocuments.stream()
          .filter(codelist -> codelist.getBdewVersion().equals(currentBdewVersion))
          .sorted(Comparator.comparing(ViewEbdDocument::getRelease).reversed())
          .limit(3)
          .forEach(finalEbdDocuments::add);
    }

    // Re-sorts the combined list ascending, so the consultation and current documents are
    // interleaved by version and release.
    return finalEbdDocuments.stream()
        .sorted(Comparator
            .comparing(ViewCodelisten::getBdewVersion)
            .thenComparing(ViewCodelisten::getRelease))
        .collect(Collectors.toList());
  }

  /**
   * Pairs each document with its predecessor. Documents d0, d1, d2 give (null, d0), (d0, d1), (d1,
   * d2), and an empty input gives an empty list.
   */
  private static void generateMergedArtikelDocumentFile(File dir, String encryptionKey, List<ViewArtikelDocument> artikelDocuments) {
    List<MergedArtikelDocument> mergedDocuments = new ArrayList<>();
    for(int i=0; i<artikelDocuments.size(); i++) {
      if(i==0) {
        mergedDocuments.add(new MergedArtikelDocument(null, artikelDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedArtikelDocument(artikelDocuments.get(i-1), artikelDocuments.get(i)));
      }
    }
    try {
      // Only the artikel slot of the summary is filled; the readers pick the slot that matches the
      // file type.
      toJson(new MergedDocumentSummary(
              mergedDocuments, null, null,
          null, null),
          new File(dir, getName(ViewCodelisten.Type.ARTIKELNUMMER)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Same predecessor pairing as the artikel method, stored in the messprodukt slot.
   */
  private static void generateMergedMessDocumentFile(File dir, String encryptionKey, List<ViewMessDocument> messDocuments) {
    List<MergedMessproduktDocument> mergedDocuments = new ArrayList<>();
    for(int i =0; i<messDocuments.size(); i++) {
      if(i==0) {
        mergedDocuments.add(new MergedMessproduktDocument(null, messDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedMessproduktDocument(
            messDocuments.get(i-1), messDocuments.get(i)));
      }
    }
    try {
      toJson(new MergedDocumentSummary(
              null, mergedDocuments, null,
          null, null),
          new File(dir, getName(ViewCodelisten.Type.MESSPRODUKT)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Same predecessor pairing, stored in the zeitreihen slot.
   */
  private static void generateMergedZeitDocumentFile(File dir, String encryptionKey, List<ViewZeitDocument> zeitDocuments) {
    List<MergedZeitDocument> mergedDocuments = new ArrayList<>();
    for(int i =0; i<zeitDocuments.size(); i++) {
      if(i==0) {
        mergedDocuments.add(new MergedZeitDocument(null, zeitDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedZeitDocument(
            zeitDocuments.get(i-1), zeitDocuments.get(i)));
      }
    }
    try {
      toJson(new MergedDocumentSummary(
              null, null, mergedDocuments,
          null, null),
          new File(dir, getName(ViewCodelisten.Type.ZEITREIHEN)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Same predecessor pairing, stored in the lokation slot.
   */
  private static void generateMergedLokDocumentFile(File dir, String encryptionKey, List<ViewLokationDocument> lokDocuments) {
    List<MergedLokationDocument> mergedDocuments = new ArrayList<>();
    for(int i =0; i<lokDocuments.size(); i++) {
      if(i==0) {
        mergedDocuments.add(new MergedLokationDocument(null, lokDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedLokationDocument(
            lokDocuments.get(i-1), lokDocuments.get(i)));
      }
    }
    try {
      toJson(new MergedDocumentSummary(
              null, null, null,
          mergedDocuments, null),
          new File(dir, getName(ViewCodelisten.Type.LOKATIONSBUENDEL)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Same predecessor pairing, stored in the verwendungszweck slot.
   */
  private static void generateMergedVwzDocumentFile(File dir, String encryptionKey, List<ViewVwzDocument> vwzDocuments) {
    List<MergedVwzDocument> mergedDocuments = new ArrayList<>();
    for(int i =0; i<vwzDocuments.size(); i++) {
      if(i==0) {
        mergedDocuments.add(new MergedVwzDocument(null, vwzDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedVwzDocument(
            vwzDocuments.get(i-1), vwzDocuments.get(i)));
      }
    }
    try {
      toJson(new MergedDocumentSummary(
              null, null, null,
          null, mergedDocuments),
          new File(dir, getName(ViewCodelisten.Type.VERWENDUNGSZWECK)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Stores each document once and adds an index of document pairs: every unordered pair (i, j)
   * with i < j. Four documents give six pairs, and zero documents give none.
   */
  private static void generateApiEbdDocumentFile(File dir, String encryptionKey, List<ViewEbdDocument> viewEbdcDocuments) {
    List<ApiEbdDocument> ebdDocumentSummaries = viewEbdcDocuments.stream()
        .map(ApiEbdDocument::new)
        .collect(Collectors.toList());

    List<ApiEbdDiffIndex> mergedDocuments = new ArrayList<>();
    int ebds = viewEbdcDocuments.size();
    // A single document has no partner, so it is paired with itself, which keeps the index from
    // being empty.
    if (ebds == 1) {
      ViewEbdDocument currentEbd = viewEbdcDocuments.get(0);
      mergedDocuments.add(new ApiEbdDiffIndex(currentEbd, currentEbd));
    } else {
       for(int i = 0; i < ebds; i++ ) {
         ViewEbdDocument currentEbd = viewEbdcDocuments.get(i);
         for (int j = i+1; j<ebds; j++) {
           mergedDocuments.add(new ApiEbdDiffIndex(currentEbd, viewEbdcDocuments.get(j)));
         }
       }
    }

    try {
      toJson(new ApiEbdDocumentSummary(ebdDocumentSummaries, mergedDocuments),
          new File(dir, getName(ViewCodelisten.Type.APIEBD)),
          encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Takes the AES key from key characters 2 to 17 and the IV from characters 18 to 33, so the key
   * string must have at least 34 characters. Any failure, including a short key, is wrapped in
   * CreateCipherException.
   */
  private static Cipher createCipher(int mode, String key){
    try {
      // CFB8 with no padding works as a stream mode, so the ciphertext has the same length as the
      // gzip data.
      Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
      cipher.init(mode,
          new SecretKeySpec(key.substring(2, 2+8*2).getBytes(), "AES"),
          new IvParameterSpec(key.substring(2+8*2, 34).getBytes()));
      return cipher;
    } catch (Exception error) {
      throw new CreateCipherException("Error while creating cipher.", error);
    }
  }

  /**
   * Decrypts the check file with the given key and compares it with the literal that the summary
   * writer puts there. A wrong key gives garbage or an exception, and stringFromResource turns
   * that into an empty string, so the result is false.
   */
  public static boolean isCheckFileValid(String key) {
    String s = stringFromResource("blue.ico", key);
    return "Hossa".equals(s);
  }

  /**
   * The readers build the same name inline from the enum's string form; both must change together.
   */
  private static String getName(ViewCodelisten.Type type) {
    return CONFIGFILE_PREFIX + type.toString() + ".jvw";
  }

  /**
   * The check file is written to the same directory with the same cipher instance after the
   * summary stream has been closed.
   */
  private static void toJson(CodelistenSummary summary, File file, String encryptionKey) throws IOException {
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
    writeJsonAndDebug(new GsonBuilder(), summary, file, cipher);

    // Closing the outer writer finishes the gzip trailer and then the cipher stream; without the
    // close, the file could not be decompressed.
    try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
        new GZIPOutputStream(
            new CipherOutputStream(Files.newOutputStream(new File(file.getParent(), "blue.ico").toPath()), cipher)
        ), StandardCharsets.UTF_8))) {
      bw.write("Hossa");
    }
  }

  /**
   * The ordered serializers control how each view document is written into the JSON.
   */
  private static void toJson(MergedDocumentSummary documentSummary, File file, String encryptionKey) throws IOException {
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
    GsonBuilder gb = new GsonBuilder();
    gb.registerTypeAdapter(ViewArtikelDocument.class, new OrderedJsonSerializer<>(ViewArtikelDocument.class));
    gb.registerTypeAdapter(ViewMessDocument.class, new OrderedJsonSerializer<>(ViewMessDocument.class));
    gb.registerTypeAdapter(ViewLokationDocument.class, new OrderedJsonSerializer<>(ViewLokationDocument.class));
    gb.registerTypeAdapter(ViewZeitDocument.class, new OrderedJsonSerializer<>(ViewZeitDocument.class));
    gb.registerTypeAdapter(ViewVwzDocument.class, new OrderedJsonSerializer<>(ViewVwzDocument.class));

    writeJsonAndDebug(gb, documentSummary, file, cipher);
  }

  /**
   * Only the EBD view document gets an ordered serializer; its table entries are handled on read
   * by EbdcTableEntryDeserializer.
   */
  private static void toJson(ApiEbdDocumentSummary documentSummary, File file, String encryptionKey) throws IOException {
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
    GsonBuilder gb = new GsonBuilder();
    gb.registerTypeAdapter(ViewEbdDocument.class, new OrderedJsonSerializer<>(ViewEbdDocument.class));

    writeJsonAndDebug(gb, documentSummary, file, cipher);
  }

  /**
   * Serializes once for the encrypted file and, when the flag is set, a second time with pretty
   * printing into a plain ".debug" file next to it.
   */
  private static void writeJsonAndDebug(GsonBuilder gb, Object object, File file, Cipher cipher) throws IOException {
    Gson gson = gb.create();
    String json = gson.toJson(object);

    // The layering is writer, gzip, cipher, file; stringFromResource undoes it in reverse: cipher,
    // gzip, reader.
    try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
        new GZIPOutputStream(
            new CipherOutputStream(Files.newOutputStream(file.toPath()), cipher)
        ), StandardCharsets.UTF_8))) {
      bw.write(json);
    }

    if (writeDebugFile) {
      // write debug file
      Gson gsonDebug = gb.setPrettyPrinting().create();
      String jsonDebug = gsonDebug.toJson(object);
      try (@SuppressWarnings("PMD.UseTryWithResources") BufferedWriter debugWriter = new BufferedWriter(
          new OutputStreamWriter(Files.newOutputStream(java.nio.file.Paths.get(file.getCanonicalPath() + ".debug")), StandardCharsets.UTF_8))) {
        debugWriter.write(jsonDebug);
      }
    }
  }

  /**
   * Loads a resource through the class loader of Configurations, decrypts and decompresses it, and
   * joins the lines with newline characters, so a trailing newline is lost. Any exception,
   * including a missing resource, gives an empty string.
   */
  public static String stringFromResource(String res, String key) {
    try {
      final StringBuilder sb = new StringBuilder();
      ClassLoader cl = Configurations.class.getClassLoader();
      try (InputStream in = cl.getResourceAsStream(res);
          BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(
          new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key))

      ), StandardCharsets.UTF_8))) {
        // Adding the separator only before lines after the first avoids a leading newline.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
          if (sb.length() > 0) {
            sb.append("\n");
          }
          sb.append(line);
        }

      }
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Returns an empty list and logs an error when the resource cannot be read.
   */
  public static List<CodelistenSummaryConfiguration> readSummaryConfigurations(String key) {
    final String conf = stringFromResource(SUMMARY_FILE_NAME, key);
    if (conf.isEmpty()) {
      log.error("Error while loading Summary from resource.");
      return Collections.emptyList();
    } else {
      // A plain Gson is enough here because the summary holds only simple configuration entries.
      return new GsonBuilder().create().fromJson(conf, CodelistenSummary.class).getConfigurations();
    }
  }

  /**
   * Reads only the artikel slot of the file; the other slots were written as null.
   */
  public static List<MergedArtikelDocument> readMergedArtikelDocumentConfigurations(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.ARTIKELNUMMER + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading ArtikelnummerDocument from resource.");
      return Collections.emptyList();
    } else {
      return new GsonBuilder().create().fromJson(conf, MergedDocumentSummary.class).getMergedArtikelDocuments();
    }
  }

  public static List<MergedMessproduktDocument> readMergedMessproduktDocumentConfigurations(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.MESSPRODUKT + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading MessproduktDocument from resource.");
      return Collections.emptyList();
    } else {
      return new GsonBuilder().create().fromJson(conf, MergedDocumentSummary.class).getMergedMessproduktDocuments();
    }
  }

  public static List<MergedZeitDocument> readMergedZeitDocumentConfigurations(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.ZEITREIHEN + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading ZeitreihenDocument from resource.");
      return Collections.emptyList();
    } else {
      return new GsonBuilder().create().fromJson(conf, MergedDocumentSummary.class).getMergedZeitDocuments();
    }
  }

  public static List<MergedVwzDocument> readMergedVwzDocumentConfigurations(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.VERWENDUNGSZWECK + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading VwzDokument from resource.");
      return Collections.emptyList();
    } else {
      return new GsonBuilder().create().fromJson(conf, MergedDocumentSummary.class).getMergedVwzDocument();
    }
  }

  public static List<MergedLokationDocument> readMergedLokationDocumentConfigurations(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.LOKATIONSBUENDEL + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading LokationDocument from resource.");
      return Collections.emptyList();
    } else {
      return new GsonBuilder().create().fromJson(conf, MergedDocumentSummary.class).getMergedLokationDocument();
    }
  }

  /**
   * Unlike the list readers, returns null on failure, so callers must check for null.
   */
  public static ApiEbdDocumentSummary readApiEbdDocumentSummary(String key) {
    final String conf = stringFromResource(CONFIGFILE_PREFIX + ViewCodelisten.Type.APIEBD + ".jvw", key);
    if (conf.isEmpty()) {
      log.error("Error while loading API EBD Document from resource.");
      return null;
    } else {
      GsonBuilder gb = new GsonBuilder();
      // Table entries are declared as ViewEbdTableEntry, so the deserializer chooses the concrete
      // class for each JSON object.
      gb.registerTypeAdapter(ViewEbdTableEntry.class, new EbdcTableEntryDeserializer());
      return gb.create().fromJson(conf, ApiEbdDocumentSummary.class);
    }
  }

  /**
   * Chooses the subclass from the JSON shape, because the written JSON carries no type marker.
   */
  private static final class EbdcTableEntryDeserializer implements JsonDeserializer<ViewEbdTableEntry>
  {
    @Override
    public ViewEbdTableEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Any object with a "text" member becomes ViewEbdText, and all others become ViewEbdStep; a
      // non-object element makes getAsJsonObject throw.
      if (json.getAsJsonObject().get("text") != null) {
        return context.deserialize(json, ViewEbdText.class);
      } else {
        return context.deserialize(json, ViewEbdStep.class);
      }
    }
  }

  /**
   * Unchecked, so cipher setup failures pass through methods that declare only IOException.
   */
  public static class CreateCipherException extends RuntimeException {

    public CreateCipherException(String message, Throwable cause) {
      super(message, cause);
    }
  }

}
