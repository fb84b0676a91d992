package com.pritario.bpo.jeditools.tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class hold a ZIP ByteArray.
 */
public final class ZipString {

    private byte[] value;

    /**
     * Create a ZipString.
     *
     * @param value the String to compress, may be null or empty
     */
    public ZipString(String value) {
        set(value);
    }

    /**
     * Unzip the String.
     *
     * @return the uncompressed value (UTF-8 coded) with its lines joined without line breaks, or an empty string if
     *         nothing is set or it cannot be read.
     */
    public String get() {
        // An unset or empty value yields an empty string without touching GZIP.
        if (value == null || value.length == 0) return "";
        try (final BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(value)), StandardCharsets.UTF_8))) {
            final StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so "a\nb" set earlier comes back as "ab".
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            return "";

        }
    }

    /**
     * Set the value.
     *
     * @param value The String to compress. Null or empty value is allowed and will reset it to a null byte array.
     */
    public void set(String value) {
        if (value != null && value.length() != 0) {
            try (final ByteArrayOutputStream os = new ByteArrayOutputStream();
                 final GZIPOutputStream gzip = new GZIPOutputStream(os);) {
                gzip.write(value.getBytes(StandardCharsets.UTF_8));
                // Closing before toByteArray writes the GZIP trailer; without it the copied bytes
                // are incomplete.
                gzip.close();
                this.value = os.toByteArray();
            } catch (IOException e) {
                // A failed compression leaves the value unset, so get returns "".
                this.value = null;
            }
        } else {
            this.value = null;
        }
    }
}
