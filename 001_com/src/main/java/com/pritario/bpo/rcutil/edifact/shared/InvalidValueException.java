package com.pritario.bpo.rcutil.edifact.shared;

/**
 * Wird geworfen, wenn ein ungültiger Wert gefunden wird.
 */
public class InvalidValueException extends Exception {
   /**
    * Reason lets callers tell failure kinds apart without parsing the German message text.
    */
   public enum Reason {
      INVALID_VALUE,
      INVALID_DECIMAL_NOTATION,
      TOO_LONG,
      TOO_SHORT,
      INVALID_TYPE_OF_CHARACTER, 
      MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN
   }

   private final Reason reason;

   /**
    * ValueValidator cuts the value to the definition's size before throwing. For example, size 3
    * and value "ABCDE" give "ABC". This keeps messages short.
    */
   private final String  cuttedValue;

   /**
    * Initialisiert eine neue Instanz der {@link InvalidValueException}-Klasse.
    * 
    * @param message
    *           Fehlermeldung
    * @param reason
    *           Ungültigkeitsgrund
    * @param cuttedValue
    *           Wert (gegebenenfalls abgekürzt)
    */
   public InvalidValueException(final String message, final Reason reason, final String cuttedValue) {
      super(message);
      this.reason = reason;
      this.cuttedValue = cuttedValue;
   }

   /**
    * Liefert den Grund, warum der Wert ungültig ist.
    */
   public Reason getReason() {
      return reason;
   }

   /**
    * Liefert den fehlerhaften Wert. Um die Fehlernachricht möglichst kompakt
    * zu halten, kann dieser auf den in der Wertdefinition erlaubten
    * Längenumfang gekürzt sein.
    */
   public String getCuttedValue() {
      return cuttedValue;
   }
}
