package com.pritario.bpo.jediview.model;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;

import java.util.Base64;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Enthält Informationen zur Version der Software und zu den Lizenzdaten.
 * <p>
 * Alle Daten werden separat pro User (in den Java Preferences) abgelegt.
 */
public final class LicenseInfo implements JEdiViewResource {

    private static final String USERNAME_KEY = "username";
    private static final String LICENSEKEY_KEY = "licensekey";

    private static final String DEMO_USER = "demo";
    private static final String DEMO_KEY = "39fj8THYxRGdCw4QlWETWtmY1QQcLLFFvCGUru9h\n"
            + "qTdVI2IKkQNGwzEU6bp1+0AlV5ziUTDCenPYF/a4\n"
            + "UZRwSKGaFr5LiUwcXC4JraNz+ai7p3eArixra3Ke\n"
            + "3GqP8pSDjEBV7jXfG7Ek4cNP+1B2oxMpMfMq+gzb\n"
            + "hsr7Pe9Qa+TF+ntoIhqhQ7CU9cvqSGthhGbPLNY9\n"
            + "BaBOYJFPCwH65iu6EUCVu9lFwW7MKjP039HnNBEv\n"
            + "lpwApxtoJw4=";

    private final Preferences preferences;
    /**
     * These flags are static, so they are shared by every instance. Only getDecryptionKey sets
     * them, as a side effect.
     */
    private static boolean vergleich = false;
    private static boolean parser = false;
    private static boolean builder = false;
    private static boolean isDemo = false;

    public static boolean isVergleichLicensed() {
        return vergleich;
    }

    public static boolean isParserLicensed() {
        return parser;
    }

    public static boolean isBuilderLicensed() {
        return builder;
    }

    public static boolean isDemo() {
        return isDemo;
    }

    public LicenseInfo() {
        super();
        // Credentials are stored per OS user and per major version.
        preferences = Preferences.userRoot().node("com")
                .node("pritario")
                .node("bpo")
                .node("jediview")
                .node(getVersion())
                .node("LicenseInfo");
    }

    private String getVersion() {
        try {
            String version = getString("application.version"); // $NON-NLS-1$
            String s = version.substring(0, version.indexOf(".")); // $NON-NLS-1$
            // Only the major version names the node. For example, "4.2" becomes "3", so major 4
            // shares its node with 3, and "5.0" becomes "5". No dot, an empty major or any failure
            // gives "0".
            return s.isEmpty() ? "0" : ("4".equals(s) ? "3" : s); // $NON-NLS-1$ $NON-NLS-2$
        } catch (Exception e) {
            return "0"; //$NON-NLS-1$
        }
    }

    public String getUserName() {
        return isDemo ? "" : preferences.get(USERNAME_KEY, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Liefert den Key aus der Java Preference.
     */
    public String getLicenseKey() {
        return isDemo ? "" : preferences.get(LICENSEKEY_KEY, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void setCredentials(String userName, String licenseKey) {
        // During a demo, stored credentials are neither written nor read.
        if (!isDemo) {
            preferences.put(USERNAME_KEY, userName);
            preferences.put(LICENSEKEY_KEY, licenseKey);
        }
    }

    /**
     * Prüft, ob eine Demo Lizenz vorliegt, und erkennt sonst falsche Lizenzen.
     */
    public boolean isValid() {
        // This also sets isDemo for the getters. It must run before getUserName below, because
        // while isDemo is true the stored credentials read as empty. The demo call sets the module
        // flags, and on the non-demo path the second call overwrites them.
        isDemo = ConfigurationFiler.isCheckFileValid(
                getDecryptionKey(DEMO_USER, DEMO_KEY), true);
        if (isDemo) {
            return true;
        }

        String key = getDecryptionKey(getUserName(), getLicenseKey());
        if (key.isEmpty()) {
            return false;
        }
        return ConfigurationFiler.isCheckFileValid(key, false);
    }

    /**
     * This depends on isDemo from the last isValid call, and it recomputes the static module
     * flags.
     */
    public String getDecryptionKey() {
        if (isDemo) {
            return getDecryptionKey(DEMO_USER, DEMO_KEY);
        } else {
            return getDecryptionKey(getUserName(), getLicenseKey());
        }
    }

    /**
     * Ermittelt den Entschlüsselungsschlüssel anhand des Username und des
     * LicenseKeys und setzt dabei die lizenzierten Module.
     */
    private String getDecryptionKey(String un, String lk) {
        vergleich = false;
        parser = false;
        builder = false;
        // Flags are cleared first, so a failed lookup leaves every module unlicensed. Suffixes are
        // tried in a fixed order, and the first one that decrypts decides the flags, starting with
        // the full combination.
        String decripted = decripter(un + "VERGLEICHPARSERBUILDER", lk);
        if (!decripted.isEmpty()) {
            vergleich = true;
            parser = true;
            builder = true;
            return decripted;
        }
        decripted = decripter(un + "VERGLEICH", lk);
        if (!decripted.isEmpty()) {
            vergleich = true;
            return decripted;
        }
        decripted = decripter(un + "BUILDER", lk);
        if (!decripted.isEmpty()) {
            builder = true;
            return decripted;
        }
        decripted = decripter(un + "PARSER", lk);
        if (!decripted.isEmpty()) {
            parser = true;
            return decripted;
        }
        decripted = decripter(un + "VERGLEICHPARSER", lk);
        if (!decripted.isEmpty()) {
            vergleich = true;
            parser = true;
            return decripted;
        }
        decripted = decripter(un + "VERGLEICHBUILDER", lk);
        if (!decripted.isEmpty()) {
            vergleich = true;
            builder = true;
            return decripted;
        }
        decripted = decripter(un + "PARSERBUILDER", lk);
        if (!decripted.isEmpty()) {
            parser = true;
            builder = true;
            return decripted;
        }
        return "";
    }

    private String decripter(String un, String lk) {
        Base64.Decoder mime;
        Base64.Decoder decoder;
        Base64.Encoder encoder;
        String encodedUserKey;
        Cipher cipher;
        byte[] encryptedLicKeyBytes;
        String clearLicKey;

        // "" means "no key" for every caller.
        if (un.isEmpty() || lk.isEmpty()) {
            return "";
        }

        try {
            mime = Base64.getMimeDecoder();
            decoder = Base64.getDecoder();
            encoder = Base64.getEncoder();

            // Erzeugt aus dem Username einen Key
            encodedUserKey = ConfigurationFiler.createKey(un);

            // Der so entstandene Key wird dann benutzt um den LicenseKey zu entschlüsseln
            cipher = ConfigurationFiler.createCipher(Cipher.DECRYPT_MODE, encodedUserKey);

            // Der verschlüsselte LicenseKey wird erst Decoded und dann Entschlüsselt
            encryptedLicKeyBytes = cipher.doFinal(mime.decode(lk)); // Verwende immer MIME decoding innerhalb von Java Preferences!

            // Der entschlüsselte LicenseKey sollte nun vom Username begonnen werden. Das Encoding hält sich an das Schema dieser Methode
            clearLicKey = new String(decoder.decode(encryptedLicKeyBytes));

            // The name is Base64-encoded twice. For example, "ab" becomes "YWI=" and then
            // "WVdJPQ==".
            String encodedUser = encoder.encodeToString(encoder.encode(un.getBytes()));

            // Entferne nun den codierten Usernamen vom entschlüsselten LicenseKey. Dieser String sollte nun so beginnen wie der decryptionKey, wenn alles
            // mit rechten Dingen abgelaufen ist.
            String encryptedKey = clearLicKey.replaceFirst(Pattern.quote(encodedUser), "");

            // Versuche mit diesem String den decryptionKey zu entschlüsseln und kehre diesen dann zum Aufrufer zurück
            return new String(cipher.doFinal(decoder.decode(encryptedKey.getBytes())));
        } catch (Exception ex) {
            // Any decoding or cipher failure yields "", so the caller moves on to the next suffix.
            return "";
        }
    }

}
