/*
 * Describes one numbered test step with two outcomes, Ja and Nein, each with a code, result,
 * description and cluster. The ten-argument constructor takes the clusters directly. With the
 * eight-argument one they stay null until appendClusterJa and appendClusterNein set them.
 * getCluster maps cluster text onto JEbdcClusterEnum.
 */
package com.pritario.bpo.json.ebdc;

public final class JEbdcPruefschritt {
    private final String nr;
    private final String schritt;
    private final String codeJa;
    private final String ergebnisJa;
    /**
     * Not final, unlike the text fields, so the append methods can set it after construction.
     */
    private JEbdcClusterEnum clusterJa;
    private final String descriptionJa;
    private final String codeNein;
    private final String ergebnisNein;
    private JEbdcClusterEnum clusterNein;
    private final String descriptionNein;

    public JEbdcPruefschritt(String nr, String schritt, String codeJa, String ergebnisJa, JEbdcClusterEnum clusterJa, String descriptionJa, String codeNein, String ergebnisNein, JEbdcClusterEnum clusterNein, String descriptionNein) {
        this.nr = nr;
        this.schritt = schritt;

        this.codeJa = codeJa;
        this.ergebnisJa = ergebnisJa;
        this.clusterJa = clusterJa;
        this.descriptionJa = descriptionJa;

        this.codeNein = codeNein;
        this.ergebnisNein = ergebnisNein;
        this.clusterNein = clusterNein;
        this.descriptionNein = descriptionNein;
    }

    public JEbdcPruefschritt(String nr, String schritt, String codeJa, String ergebnisJa, String descriptionJa, String codeNein, String ergebnisNein, String descriptionNein) {
        this.nr = nr;
        this.schritt = schritt;

        this.codeJa = codeJa;
        this.ergebnisJa = ergebnisJa;
        this.descriptionJa = descriptionJa;

        this.codeNein = codeNein;
        this.ergebnisNein = ergebnisNein;
        this.descriptionNein = descriptionNein;
    }

    public void appendClusterJa(JEbdcClusterEnum cluster) {
        clusterJa = cluster;
    }

    public void appendClusterNein(JEbdcClusterEnum cluster) {
        clusterNein = cluster;
    }

    /**
     * Returns null for null input and UNKNOWN for any other text that no test accepts.
     */
    public static JEbdcClusterEnum getCluster(String cluster) {
        if (cluster == null)
            return null;

        // matches needs the whole string to fit the pattern, and these patterns hold no special
        // regex characters, so each test is exact equality. "Zustimmung" matches, but "Zustimmung
        // " with a trailing space does not.
        if (cluster.matches("Zustimmung")) {
            return JEbdcClusterEnum.Zustimmung;
        }
        if (cluster.matches("Ablehnung")) {
            return JEbdcClusterEnum.Ablehnung;
        }
        if (cluster.matches("Abweisung")) {
            return JEbdcClusterEnum.Abweisung;
        }
        if (cluster.matches("Korrekturliste wegen Ablehnung")) {
            return JEbdcClusterEnum.Korrekturliste_wegen_Ablehnung;
        }
        if (cluster.matches("Ablehnung der gesamten Liste")) {
            return JEbdcClusterEnum.Ablehnung_der_gesamten_Liste;
        }
        if (cluster.matches("erfolgreich")) {
            return JEbdcClusterEnum.erfolgreich;
        }
        if (cluster.matches("gescheitert")) {
            return JEbdcClusterEnum.gescheitert;
        }
        // From here on, any text containing the phrase is accepted. These checks run after the
        // exact ones, so plain "Ablehnung" never reaches them, while "Ablehnung auf Kopfebene"
        // fails every exact test and is caught by the Kopfebene check. If text contains two
        // phrases, "auf Positionsebene" wins because it is tested first.
        if (cluster.contains("auf Positionsebene")) {
            return JEbdcClusterEnum.Ablehnung_auf_Positionsebene;
        }
        if (cluster.contains("auf Kopfebene")) {
            return JEbdcClusterEnum.Ablehnung_auf_Kopfebene;
        }
        if (cluster.contains("auf Summenebene")) {
            return JEbdcClusterEnum.Ablehnung_auf_Summenebene;
        }
        return JEbdcClusterEnum.UNKNOWN;
    }

    public String getNr() {
        return nr;
    }

    public String getSchritt() {
        return schritt;
    }

    public String getCodeJa() {
        return codeJa;
    }

    public String getErgebnisJa() {
        return ergebnisJa;
    }

    public JEbdcClusterEnum getClusterJa() {
        return clusterJa;
    }

    public String getDescriptionJa() {
        return descriptionJa;
    }

    public String getCodeNein() {
        return codeNein;
    }

    public String getErgebnisNein() {
        return ergebnisNein;
    }

    public JEbdcClusterEnum getClusterNein() {
        return clusterNein;
    }

    public String getDescriptionNein() {
        return descriptionNein;
    }
}
