/*
 * Lists the outcome clusters a test step can lead to, each with display text equal to its name
 * with spaces in place of underscores. JEbdcPruefschritt.getCluster returns UNKNOWN for text it
 * cannot match.
 */
package com.pritario.bpo.json.ebdc;

public enum JEbdcClusterEnum {
    Ablehnung("Ablehnung"), Abweisung("Abweisung"), Zustimmung("Zustimmung"),
    Ablehnung_der_gesamten_Liste("Ablehnung der gesamten Liste"), Korrekturliste_wegen_Ablehnung("Korrekturliste wegen Ablehnung"),
    erfolgreich("erfolgreich"), gescheitert("gescheitert"), Ablehnung_auf_Positionsebene("Ablehnung auf Positionsebene"),
    Ablehnung_auf_Kopfebene("Ablehnung auf Kopfebene"), Ablehnung_auf_Summenebene("Ablehnung auf Summenebene"), UNKNOWN("UNKNOWN");

    private final String text;

    private JEbdcClusterEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
