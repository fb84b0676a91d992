package com.pritario.bpo.rcutil.edifact.common.edifactdata;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper-Klasse zur Prüfung, ob ein Wert in einer Menge erlaubter Werte enthalten ist.
 * Für NB-Artikel-IDs werden AGS-Platzhalter in den erlaubten Werten als Muster ausgewertet.
 *
 */
public class AllowedValuesChecker {

	/**
	 * Singleton-Instanz der Klasse.
	 */
	private static final AllowedValuesChecker INSTANCE = new AllowedValuesChecker();

	/**
	 * Regex zum Prüfen auf AGS-KG oder AGS inkl. einem wert einer suffix id.
	 */
	private static final Pattern AGS_KG = Pattern.compile("(\\d-\\d\\d-\\d)-AGS(-KG(-Z)?)?");

	/**
	 * Privater Konstruktor für das Singleton. Die Instanz wird über
	 * {@link #getInstance()} bezogen.
	 */
	private AllowedValuesChecker() {
		// Referenz über getInstance zu erzeugen
	}

	/**
	 * Gibt eine Referenz auf das Singleton zurück.
	 *
	 * @return Referenz auf das Singleton
	 */
	public static AllowedValuesChecker getInstance() {
		return INSTANCE;
	}

	/**
	 * Prüft ob der wert (value) in den möglichen werten (allowedValues) enthalten ist.
	 * Dies wird genutzt um anderen Nachrichten / Versionen Nachrichtengruppen möglichkeiten zu erstellen.
	 *
	 * @param value wert der Prüfung
	 * @param allowedValues Moglichkeiten
	 * @param simpleCode wert um zu Prüfen ob direkte prüfung oder gruppen/ISS-prüfung nötig ist.
	 * @return true wenn value enthalten ist.
	 */
	public boolean isAllowed(final String value, final Collection<String> allowedValues, final String simpleCode) {
		// A null value counts as allowed, and so does a null or empty set of allowed values. No
		// restriction applies then.
		if (value == null) {
			return true;
		}
		if (allowedValues == null || allowedValues.isEmpty()) {
			return true;
		}
		// Only for simple code 7140 are allowed entries read as AGS patterns. Every other code
		// uses plain equality.
		if (isNBArtikelIdSimple(simpleCode)) {
			return allowedValues.stream().anyMatch(getPredicateFor(value));
		}
		return allowedValues.contains(value);
	}
	/**
	 * Prüft ob der wert (value) in den möglichen werten (allowedValue) enthalten ist.
	 * Dies wird genutzt um anderen Nachrichten / Versionen Nachrichtengruppen möglichkeiten zu erstellen.
	 *
	 * @param value wert der Prüfung
	 * @param allowedValue Moglichkeiten
	 * @param simpleCode wert um zu Prüfen ob direkte prüfung oder gruppen/ISS-prüfung nötig ist.
	 * @return true wenn value enthalten ist.
	 */
	public boolean isAllowed(final String value, final String allowedValue, final String simpleCode) {
		if (value == null) {
			return true;
		}
		if (allowedValue == null || allowedValue.isEmpty()) {
			return true;
		}
		if (isNBArtikelIdSimple(simpleCode)) {
			return getPredicateFor(value).test(allowedValue);
		}
		return value.equals(allowedValue);
	}

	/**
	 * Prüft ob es nötig ist diese bedingungen Speziell zu überprüfen.
	 * @param simpleCode Code zum prüfen
	 * @return true wenn es nötig ist diese bedingungen Speziell zu überprüfen
	 */
	public boolean isNBArtikelIdSimple(final String simpleCode) {
		// Called on the constant, so a null simpleCode simply gives false.
		return EdifactConstants.$7140.equals(simpleCode);
	}

	/**
	 * Liefert einen Predicate, der einen erlaubten Wert (ggf. mit AGS-Platzhalter) mit der BenelieferId vergleicht.
	 *
	 * @param benelierId BenelieferId
	 * @return Predicate, der true liefert, wenn die Werte übereinstimmen
	 */
	public Predicate<String> getPredicateFor(final String benelierId) {
		// The id is fixed when the predicate is made; each allowed entry is then tested against
		// it.
		return evaluationString -> {
			// An entry without "-AGS" is compared literally.
			if (!evaluationString.contains("-AGS")) {
				return benelierId.equals(evaluationString);
			}
			final Matcher matcher = AGS_KG.matcher(evaluationString);
			// An entry that contains "-AGS" but does not fit AGS_KG completely is also compared
			// literally.
			if (!matcher.matches()) {
				return benelierId.equals(evaluationString);
			}

			final StringBuilder patternBuilder = new StringBuilder();
			patternBuilder.append(matcher.group(1));
			// "1-23-4-AGS" becomes the regex 1-23-4-\d{8}. "1-23-4-AGS-KG-Z" becomes
			// 1-23-4-\d{8}-\d\d-[1-9], which matches "1-23-4-12345678-05-3".
			patternBuilder.append("-\\d{8}");

			if (matcher.group(2) != null) {
				patternBuilder.append("-\\d\\d");
				if (matcher.group(3) != null) {
					patternBuilder.append("-[1-9]");
				}
			}

			// String.matches needs the whole id to match, so trailing characters make the test
			// fail.
			return benelierId.matches(patternBuilder.toString());
		};
	}
}
