package com.pritario.bpo.rcutil.edifact.shared;

/**
 * Datenhalter für Wertdefinitionen. Wertdefinitionen bestehen aus dem Typ des
 * Wertes, aus der Längendefinition sowie aus der Größenangabe. Wertdefinition
 * sind Objekte, die bereits aus der Elementdefinition eines Segments erzeugt
 * wurden, oder die explizit erzeugt wurden, um Einzelelemente zu validieren
 * oder zu formatieren.
 */
public class ValueDefinition {
   /**
    * Liefert, ob es sich um einen alphabetischen Wert handelt.
    */
   public boolean isAlphabetic() {
      // The constant comes first, so a definition without a type yields false instead of throwing.
      return Type.ALPHA.equals(getType());
   }

   /**
    * Liefert, ob es sich um einen alphanumerischen Wert handelt.
    */
   public boolean isAlphanumeric() {
      return Type.ALPHANUMERIC.equals(getType());
   }

   /**
    * Liefert, ob es sich um einen numerischen Wert handelt.
    */
   public boolean isNumeric() {
      return Type.NUMERIC.equals(getType());
   }

   /**
    * Wertetyp.
    */
   public static enum Type {
      ALPHA, ALPHANUMERIC, NUMERIC
   }

   /**
    * Stays null after the no-argument constructor. All three is-checks then return false, and
    * ValueValidator handles the value like a non-numeric one.
    */
   private Type    type;

   /**
    * When false, ValueValidator demands exactly size characters or digits. When true, size is only
    * an upper bound.
    */
   private boolean variableLength;

   /**
    * For numeric values only digits count. For example, "-12.50" with '.' has 4 digits. Defaults
    * to 0.
    */
   private int     size;

   /**
    * Initialisiert eine neue Instanz der {@link ValueDefinition}-Klasse.
    */
   public ValueDefinition() {
      // Nothing to do here.
   }

   /**
    * Initialisiert eine neue Instanz der {@link ValueDefinition}-Klasse.
    * 
    * @param type
    *           Wertetyp
    * @param variableLength
    *           ist der Wert in seiner Länge variabel?
    * @param size
    *           Wertlänge/Ziffernlänge
    */
   public ValueDefinition(final Type type, final boolean variableLength, final int size) {
      this.type = type;
      this.variableLength = variableLength;
      this.size = size;
   }

   /**
    * Liefert den Wertetyp.
    */
   public Type getType() {
      return type;
   }

   /**
    * Liefert, ob die Wertlänge variabel ist.
    */
   public boolean isVariableLength() {
      return variableLength;
   }

   /**
    * Bei nicht-numerischen Werten die Wertlänge, bei numerischen Werte die
    * Ziffernlänge.
    */
   public int getSize() {
      return size;
   }

   /**
    * Setzt den Wertetyp.
    */
   public void setType(final Type type) {
      this.type = type;
   }

   /**
    * Setzt die Flag, die angibt, ob der Wert variabel lang ist.
    */
   public void setVariableLength(final boolean variableLength) {
      this.variableLength = variableLength;
   }

   /**
    * Setzt die Wertlänge bzw. die Ziffernlänge.
    */
   public void setSize(final int size) {
      this.size = size;
   }

   @Override
   public String toString() {
      return "ValueDefinition(type=" + getType() + ", variableLength=" + isVariableLength() + ", size="
            + getSize() + ")";
   }
}
