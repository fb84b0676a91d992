package com.pritario.bpo.jediview.model;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;

import java.time.LocalDate;
import java.util.Base64;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;

/**
 * This class holds the registered license credentials.
 */
public final class LicenseInfo implements JEdiViewResource {

	private static final String USERNAME_KEY = "username";
	private static final String LICENSEKEY_KEY = "licensekey";

	private final Preferences preferences;

	/**
	 * Sole Constructor
	 */
	public LicenseInfo() {
		// Credentials live in per-user Preferences, under a node named after the major version.
		preferences = Preferences.userRoot().node("com").node("pritario")
				.node("bpo").node("jediview").node(getVersion()).node(LicenseInfo.class.getSimpleName());
	}

	/**
	 * This license scheme has no demo license.
	 */
	public static boolean isDemo() {
		return false;
	}

	/**
	 * The module licenses of older versions are not part of this license scheme, so none is granted.
	 */
	public static boolean isVergleichLicensed() {
		return false;
	}

	public static boolean isParserLicensed() {
		return false;
	}

	public static boolean isBuilderLicensed() {
		return false;
	}

	private String getVersion() {
		try {
			var version = getString("application.version");
			// "4.2" gives "4", which maps to "3", so 4.x shares the node of 3.x; "5.0" gives "5".
			// A version without a dot throws and falls back to "0".
			String s = version.substring(0, version.indexOf("."));
			return s.isEmpty() ? "0" : ("4".equals(s) ? "3" : s);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * @return registered username
	 */
	public String getUserName() {
		return preferences.get(USERNAME_KEY, "");
	}

	/**
	 * @return registered licensekey
	 */
	public String getLicenseKey() {
		return preferences.get(LICENSEKEY_KEY, "");
	}

	/**
	 * saves registration credentials in Preferences
	 * 
	 * @param username the username
	 * @param licensekey the licensekey
	 */
	public void setCredentials(String username, String licensekey) {
		preferences.put(USERNAME_KEY, username);
		preferences.put(LICENSEKEY_KEY, licensekey);
	}

	/**
	 * Check if userName and licenseKey are a valid combination. Either as valid license or as valid test license.
	 *
	 * @return true if valid.
	 */
	public boolean isValid() {
		var key = getDecryptionKey(getUserName(), getLicenseKey());
		if (key.isEmpty())
			return false;

		return ConfigurationFiler.isCheckFileValid(key);
	}

	/**
	 * Create Decryption key from {@link #getUserName} and {@link #getLicenseKey}
	 * @return Decryption key or empty string
	 */
	public String getDecryptionKey() {
		return getDecryptionKey(getUserName(), getLicenseKey());
	}

	private String getDecryptionKey(String un, String lk) {
		var key = decripter(un, lk);
		if (!key.isEmpty())
			return key;
		// A full license wins; only when it fails is a test license tried.
		key = checkTestlicence(un, lk);
		if (!key.isEmpty())
			return key;
		return "";
	}

	private String checkTestlicence(String un, String lk) {
		// Fifteen dates, today through today plus 14, are tried as a yyyy-MM-dd prefix to the
		// username.
		for (int i = 0; i <= 14; i++) {
			var time = LocalDate.now().plusDays(i).toString();
			var key = decripter(time + un, lk);
			if (!key.isEmpty()) {
				return key;
			}
		}
		return "";
	}

	private String decripter(String un, String lk) {
		// Empty username or key is rejected before any decoding.
		if (un.isEmpty() || lk.isEmpty())
			return "";
		try {
			Base64.Decoder decoder = Base64.getDecoder();
			Base64.Encoder encoder = Base64.getEncoder();
			var encodedUserKey = ConfigurationFiler.createKey(un);
			var cipher = ConfigurationFiler.createCipher(Cipher.DECRYPT_MODE, encodedUserKey);
			// The key is MIME Base64, decrypted with a cipher built from the username, then
			// Base64-decoded again.
			var licKey = new String(decoder.decode(cipher.doFinal(Base64.getMimeDecoder().decode(lk))));
			var encodedUser = new String(encoder.encode(encoder.encode(un.getBytes())));
			// The twice Base64-encoded username is stripped; the remainder is decoded and
			// decrypted with the same cipher.
			licKey = licKey.replaceFirst(encodedUser, "");
			return new String(cipher.doFinal(decoder.decode(licKey.getBytes())));
		} catch (Exception e) {
			// swallow error an decrypt with test key
		}
		return "";
	}
}
