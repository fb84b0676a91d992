/*
 * Writes PID documents as a GZIP-compressed, AES-encrypted JSON summary and reads that summary
 * back from the classpath. write keeps the newest release per BDEW version, each document is
 * merged with its predecessor, and toJson stores the summary plus a small check file in the same
 * directory. Writing layers UTF-8 text, GZIP and the cipher in that order, and stringFromResource
 * unwraps them in reverse. Reading and isCheckFileValid therefore need the same key string that
 * was used for writing.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.json.jediview.model.configuration.Configurations;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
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

@Slf4j
public class PidConfigWriter {
  /**
   * Used both as the output file name and as the classpath resource name when reading.
   */
  private static final String SUMMARY_FILE_NAME = "DataPid.jvw";

  /**
   * Shared between write and writeJsonAndDebug, so write must set it before generating the
   * summary; it keeps its last value across calls.
   */
  private static boolean writeDebugFile;

  public static void write(File dir, List<ViewPidDocument> pidDocuments, List<Configurations> configurations,
      String encryptionKey, boolean writeDebugFiles)
      throws IOException, BadPaddingException, IllegalBlockSizeException {

    writeDebugFile = writeDebugFiles;

    // keep only the latest release of each BDEW version, ordered by version
    List<ViewPidDocument> sortedPidDocuments = new ArrayList<>();
    // Versions are sorted as strings and de-duplicated, and for each one the document with the
    // latest release date is kept. Example: (v1, Jan), (v2, Feb), (v1, Mar) give [(v1, Mar), (v2,
    // Feb)]. A null version or release makes the comparators throw.
    pidDocuments.stream().sorted(Comparator.comparing(ViewPidDocument::getBdewVersion))
        .map(ViewPidDocument::getBdewVersion).distinct()
        .forEach(bdewVersion -> pidDocuments.stream()
            .filter(viewPidDocument -> viewPidDocument.getBdewVersion()
                .equals(bdewVersion))
            .max(Comparator.comparing(ViewPidDocument::getRelease)).ifPresent(sortedPidDocuments::add));

    generatePidSummaryFile(dir, encryptionKey, sortedPidDocuments, configurations);
  }

  private static void generatePidSummaryFile(File dir, String encryptionKey,
      List<ViewPidDocument> pidDocuments, List<Configurations> configurations) {
    List<MergedPidDocument> mergedDocuments = generateMergedPidDocuments(pidDocuments, configurations);
    try {
      toJson(new PidSummary(mergedDocuments), new File(dir, SUMMARY_FILE_NAME), encryptionKey);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static List<MergedPidDocument> generateMergedPidDocuments(List<ViewPidDocument> pidDocuments,
      List<Configurations> configurations) {
    List<MergedPidDocument> mergedDocuments = new ArrayList<>();
    for (int i = 0; i < pidDocuments.size(); i++) {
      // The first document stands alone and every later one is merged with its predecessor, so the
      // version order from write decides which pairs are compared. An empty input gives an empty
      // result.
      if (i == 0) {
        mergedDocuments.add(new MergedPidDocument(pidDocuments.get(i)));
      } else {
        mergedDocuments.add(new MergedPidDocument(pidDocuments.get(i - 1), pidDocuments.get(i),
            configurations));
      }
    }
    return mergedDocuments;
  }

  // key bytes and IV are taken from fixed positions of the given key string
  private static Cipher createCipher(int mode, String key) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
      // Characters 2 to 17 become the key and 18 to 33 the IV, so the key string needs at least 34
      // characters. CFB8 works byte by byte, so no padding is needed for any data length.
      cipher.init(mode, new SecretKeySpec(key.substring(2, 2 + 16).getBytes(), "AES"),
          new IvParameterSpec(key.substring(2 + 16, 2 + 16 + 16).getBytes()));
      return cipher;
    } catch (Exception e) {
      throw new CreateCipherException("Error while creating cipher.", e);
    }
  }

  public static class CreateCipherException extends RuntimeException {
    public CreateCipherException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  // the check file only decrypts to the marker text if the key is right
  public static boolean isCheckFileValid(String key) {
    String s = stringFromResource("blue.ico", key);
    return "Hossa".equals(s);
  }

  public static List<MergedPidDocument> readPidDocuments(String key) {

    // An empty string marks any read failure, so a wrong key or a missing resource yields an empty
    // list rather than an exception.
    String conf = stringFromResource(SUMMARY_FILE_NAME, key);
    if (conf.isEmpty()) {
      log.error("Error while loading Pid from resource.");
      return Collections.emptyList();
    }
    return new GsonBuilder().create().fromJson(conf, PidSummary.class).getPids();
  }

  public static PidSummary readPidSummary(String key) {

    String conf = stringFromResource(SUMMARY_FILE_NAME, key);
    if (conf.isEmpty()) {
      log.error("Error while loading Pid from resource.");
      return null;
    }
    return new GsonBuilder().create().fromJson(conf, PidSummary.class);
  }

  private static void toJson(PidSummary pidSummary, File file, String encryptionKey)
      throws IOException {

    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
    // writeJsonAndDebug closes its stream, which finishes the cipher and resets it to its
    // initialized state. The check file below therefore starts from the same key and IV that a
    // fresh decrypt cipher uses.
    writeJsonAndDebug(new GsonBuilder(), pidSummary, file, cipher);

    // The check file sits next to the summary and holds only the marker text that isCheckFileValid
    // compares against.
    try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
        new GZIPOutputStream(
            new CipherOutputStream(Files.newOutputStream(new File(file.getParent(), "blue.ico").toPath()), cipher)),
        StandardCharsets.UTF_8))) {
      bw.write("Hossa");
    }
  }

  private static void writeJsonAndDebug(GsonBuilder gb, Object object, File file, Cipher cipher)
      throws IOException {
    Gson gson = gb.create();
    String json = gson.toJson(object);

    try (BufferedWriter bw = new BufferedWriter(
        new OutputStreamWriter(
            new GZIPOutputStream(new CipherOutputStream(Files.newOutputStream(file.toPath()), cipher)),
            StandardCharsets.UTF_8))) {
      bw.write(json);
    }

    if (writeDebugFile) {
      // Pretty-printing is set only after the compact Gson was created, so the encrypted file
      // stays compact while the .debug copy beside it is readable, unencrypted JSON.
      Gson gsonDebug = gb.setPrettyPrinting().create();
      String jsonDebug = gsonDebug.toJson(object);

      try (BufferedWriter bw = new BufferedWriter(
          new OutputStreamWriter(Files.newOutputStream(Paths.get(file.getCanonicalPath() + ".debug")),
              StandardCharsets.UTF_8))) {
        bw.write(jsonDebug);
      }
    }
  }

  public static String stringFromResource(String res, String key) {
    try {
      StringBuilder sb = new StringBuilder();
      ClassLoader cl = Configurations.class.getClassLoader();
      // The resource is found through the class loader of Configurations, then decrypted,
      // decompressed and decoded as UTF-8. Lines are joined with \n and no trailing newline is
      // added.
      try (InputStream in = cl.getResourceAsStream(res);
          BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(
          new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key))),
          StandardCharsets.UTF_8))) {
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
}
