package com.pritario.bpo.rcutil.edifact.shared;

import com.pritario.bpo.rcutil.edifact.shared.InvalidValueException.Reason;

/**
 * Prüft, ob EDIFACT-Werte gültig sind.
 */
public class ValueValidator {
   /**
    * Initialisiert eine neue Instanz der {@link ValueValidator}-Klasse.
    */
   public ValueValidator() {
      // Nothing to do here.
   }

   /**
    * Prüft, ob ein Wert den Anforderungen entspricht.
    * 
    * @param value
    *           zu prüfender Wert
    * @param vd
    *           Wertdefinition, die den Wert prüft
    * @param decimalChar
    *           Dezimaltrennzeichen als Wertzeichen (z.B. '.' oder ',')
    * @param strict
    *           Flag, die angibt, ob strikt geprüft werden soll
    */
   public void check(final String value,
                     final ValueDefinition vd,
                     final char decimalChar,
                     final boolean strict) throws InvalidValueException {
      // Wenn der Wert leer ist, ist er in jedem Fall gültig.
      if (value == null || value.length() == 0) {
         // Null and empty return before vd is used, so vd is not read for them.
         return;
      }

      // Prüfen, ob der Wert in seiner Länge variabel ist, nur aus Leerzeichen
      // besteht und das strikte Prüfmodus gesetzt ist.
      if (strict && vd.isVariableLength() && value.matches("^ +$")) {
         // Only strict mode rejects all-blank values, and only for variable length. Fixed-length
         // values may be blank-padded.
         throwException("Ein nur aus Leerzeichen bestehender Wert ist nicht zulässig",
               Reason.INVALID_VALUE, value, vd);
      }

      // Je nach Werttyp prüfen.
      if (vd.isNumeric()) {
         // Dezimalzeichen maskieren, falls es sich um ein Regex-Sonderzeichen
         // handelt.
         final String quoteChar = String.valueOf('\\');
         // A separator that is a regex metacharacter gets a backslash. For example, '.' becomes
         // "\." and then matches only a literal dot.
         final String quotedDecimalChar = "?*+{}()[]|\\^$.".contains(String.valueOf(decimalChar)) ? quoteChar
               + decimalChar
               : String.valueOf(decimalChar);

         // Prüfung auf ungültige Zeichen.
         final String allowedNumericalChars = "^(\\d|[-eE ]|" + quotedDecimalChar + ")+$";
         // Only digits, '-', 'e', 'E', blank and the separator may appear. Their order is checked
         // by the next patterns.
         if (!value.matches(allowedNumericalChars)) {
            throwException("Ungültiges Zeichen", Reason.INVALID_TYPE_OF_CHARACTER, value, vd);
         }

         // Es muss mindestens eine Ziffer vor dem Dezimaltrennzeichen sein
         final String digitInFrontCheck = "^(-?\\d+" + quotedDecimalChar + ".*)|[^"
               + quotedDecimalChar + "]+$";
         if (!value.matches(digitInFrontCheck)) {
            throwException("Keine Ziffer vor dem Dezimalzeichen",
                  Reason.MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN, value, vd);
         }

         // Teile des Prüfausdrucks für den strikten und den nicht-strikten
         // (Leerzeichen erlaubenden) Modus.
         final String firstPartStrict = "^-?(([1-9]\\d*|0)|([1-9]\\d*|0)?";
         final String firstPartNonStrict = "^ *-?(\\d+|\\d*";
         final String lastPartStrict = "\\d+)([eE]-?\\d+)?$";
         final String lastPartNonStrict = "\\d+)([eE]-?\\d+)? *$";

         // Prüfung des numerischen Wertes.
         final String numericCheckRegexp = strict && vd.isVariableLength() ? firstPartStrict
               + quotedDecimalChar + lastPartStrict : firstPartNonStrict + quotedDecimalChar
               + lastPartNonStrict;

         if (!value.matches(numericCheckRegexp)) {
            throwException("Ungültiger numerischer Wert",
                  Reason.INVALID_DECIMAL_NOTATION, value, vd);
         }

         // Prüfung auf zu lang / zu kurz.
         final String digits = value.replaceFirst("^ *-?(\\d*)(?:" + quotedDecimalChar
               + ")?(\\d*)(?:[eE]-?\\d+)? *$", "$1$2");
         // Size caps only the digits. Sign, separator and exponent are not counted, so "-12.5"
         // with '.' has 3 digits and passes size 3.
         if (digits.length() > vd.getSize()) {
            throwException("Numerischer Wert ist zu lang", Reason.TOO_LONG, value, vd);
         } else if (!vd.isVariableLength() && digits.length() < vd.getSize()) {
            throwException("Numerischer Wert ist zu kurz", Reason.TOO_SHORT, value, vd);
         }
      } else { // ALPHA/ALPHANUMERIC
         // Prüfung auf ungültige Zeichen in einem alphabetischen Wert.
         if (vd.isAlphabetic() && value.matches("(?s).*\\d.*")) {
            throwException("Ungültiges alphabetisches Zeichen",
                  Reason.INVALID_TYPE_OF_CHARACTER, value, vd);
         }

         // Prüfung auf zu lang / zu kurz.
         if (value.length() > vd.getSize()) {
            throwException("Wert ist zu lang", Reason.TOO_LONG, value, vd);
         } else if (!vd.isVariableLength() && value.length() < vd.getSize()) {
            throwException("Wert ist zu kurz", Reason.TOO_SHORT, value, vd);
         }
      }
   }

   /**
    * Always throws, so each call ends check. Math.min keeps substring in range when the value is
    * shorter than size.
    */
   private void throwException(final String message,
                               final Reason reason,
                               final String value,
                               final ValueDefinition vd) throws InvalidValueException {
      // Wert auf erlaubte Maximallänge kürzen, um nicht riesige
      // Fehlermeldungen zu erhalten
      throw new InvalidValueException(message, reason, value.substring(0,
            Math.min(value.length(), vd.getSize())));
   }
}
