/*
 * Collects, as fields of one interface, string codes, the table names and column names of the
 * UTILMD and EDIFACT tables, log-level strings, a value separator and a map from table name to
 * column name. Every field is implicitly public, static and final. The String and char fields are
 * compile-time constants, so the compiler copies their values into each class that reads them. A
 * changed value therefore reaches those classes only when they are recompiled.
 * BETEILIGTE_MR_COLUMNS is the only field built at run time, once, when the interface is
 * initialized.
 */
package com.pritario.bpo.rcutil.edifact.common.db;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Database constants
 */
public interface DbConstants {


    // =======================================================================
    // START: Magic values
    // =======================================================================

    /* DOW IDs */

    String RECORDTYPE_DOWID_PROFILDATEN_STROM = "17127";
    /**
     * The record-type DOW ids are held as strings rather than numbers, so they have to be compared
     * with equals against values read as text. == matches only when both sides are the same
     * interned instance, which a string built at run time need not be.
     */
    String RECORDTYPE_DOWID_PROFILSCHARDATEN = "17126";
    String RECORDTYPE_DOWID_LASTPROFIL_GAS = "17128";
    String RECORDTYPE_DOWID_REFERENZPROFILDATEN = "17130";

    // =======================================================================
    // END: Magic values
    // =======================================================================

    // =======================================================================
    // START: Tables and column names of UTILMD database
    // =======================================================================

    String SST_PROTOKOLL = "SST_PROTOKOLL";

    /**
     * Each table constant's value spells its own name. From this group only
     * PRZ_UTILMD_MARKTLOKATION, PRZ_UTILMD_PROFILDATEN, PRZ_UTILMD_TRANCHE and two of the _V names
     * are keys of BETEILIGTE_MR_COLUMNS.
     */
    String PRZ_UTILMD_HEADER = "PRZ_UTILMD_HEADER";
    String PRZ_UTILMD_LISTENIDENT = "PRZ_UTILMD_LISTENIDENT";
    String PRZ_UTILMD_GESCHVORFALL = "PRZ_UTILMD_GESCHVORFALL";
    String PRZ_UTILMD_MARKTLOKATION = "PRZ_UTILMD_MARKTLOKATION";
    String PRZ_UTILMD_PROFILDATEN = "PRZ_UTILMD_PROFILDATEN";
    String PRZ_UTILMD_MESSLOKATION = "PRZ_UTILMD_MESSLOKATION";
    String PRZ_UTILMD_MALO_MELO = "PRZ_UTILMD_MALO_MELO";
    String PRZ_UTILMD_TRANCHE = "PRZ_UTILMD_TRANCHE";
    /**
     * PRZ_UTILMD_ZEITREIHE has no entry in BETEILIGTE_MR_COLUMNS, so get on that map with this
     * name returns null.
     */
    String PRZ_UTILMD_ZEITREIHE = "PRZ_UTILMD_ZEITREIHE";
    String PRZ_UTILMD_GERAET = "PRZ_UTILMD_GERAET";
    String PRZ_UTILMD_SMARTMETER = "PRZ_UTILMD_SMARTMETER";
    String PRZ_UTILMD_OBIS = "PRZ_UTILMD_OBIS";
    String PRZ_UTILMD_BILANZIERUNGSG = "PRZ_UTILMD_BILANZIERUNGSG";
    String PRZ_UTILMD_MELDEPUNKT = "PRZ_UTILMD_MELDEPUNKT";
    String PRZ_UTILMD_MALO_MESSPRODUKT = "PRZ_UTILMD_MALO_MESSPRODUKT";
    String PRZ_UTILMD_MELO_MESSPRODUKT = "PRZ_UTILMD_MELO_MESSPRODUKT";
    String PRZ_UTILMD_TRANCHE_MESSPRODUKT = "PRZ_UTILMD_TRANCHE_MESSPRODUKT";
    String PRZ_UTILMD_VERBRAUCH_NUTZUNG = "PRZ_UTILMD_VERBRAUCH_NUTZUNG";
    /**
     * Of the names ending in _V, only PRZ_UTILMD_OBIS_MALO_V and PRZ_UTILMD_OBIS_TRANCHE_V are
     * keys of BETEILIGTE_MR_COLUMNS, and both map to the same column.
     */
    String PRZ_UTILMD_BG_MALO_V = "PRZ_UTILMD_BG_MALO_V";
    String PRZ_UTILMD_BG_PROFIL_V = "PRZ_UTILMD_BG_PROFIL_V";
    String PRZ_UTILMD_BG_ZR_V = "PRZ_UTILMD_BG_ZR_V";
    String PRZ_UTILMD_MELDEPUNKT_V = "PRZ_UTILMD_MELDEPUNKT_V";
    String PRZ_UTILMD_OBIS_MALO_V = "PRZ_UTILMD_OBIS_MALO_V";
    String PRZ_UTILMD_OBIS_MELO_V = "PRZ_UTILMD_OBIS_MELO_V";
    String PRZ_UTILMD_OBIS_TRANCHE_V = "PRZ_UTILMD_OBIS_TRANCHE_V";
    String PRZ_UTILMD_OBIS_ZR_V = "PRZ_UTILMD_OBIS_ZR_V";
    String PRZ_UTILMD_OBIS_GERAET_V = "PRZ_UTILMD_OBIS_GERAET_V";

    // =======================================================================
    // END: Tables
    // =======================================================================

    // =======================================================================
    // START: Tables and column names of EDIFACT database
    // =======================================================================

    String SST_EXP_APK_HEADER = "SST_EXP_APK_HEADER";
    /**
     * Each export table from SST_EXP_APK_HEADER down to SST_EXP_UTILTS_RECHENSCHRITT has an
     * SST_IMP_ twin with the same suffix in the import group. So Direction.exportizeTablename,
     * applied to any import table name there, yields a constant of this group, e.g. SST_IMP_MSCONS
     * gives SST_EXP_MSCONS.
     */
    String SST_EXP_APERAK = "SST_EXP_APERAK";
    String SST_EXP_APK_FEHLER = "SST_EXP_APK_FEHLER";
    String SST_EXP_COMDIS_HEADER = "SST_EXP_COMDIS_HEADER";
    String SST_EXP_COMDIS = "SST_EXP_COMDIS";
    String SST_EXP_CONTRL_HEADER = "SST_EXP_CONTRL_HEADER";
    String SST_EXP_CONTRL = "SST_EXP_CONTRL";
    String SST_EXP_CONTRL_MESSAGE = "SST_EXP_CONTRL_MESSAGE";
    String SST_EXP_CONTRL_SEGMENT = "SST_EXP_CONTRL_SEGMENT";
    String SST_EXP_CONTRL_DATA = "SST_EXP_CONTRL_DATA";
    String SST_EXP_IFTSTA_HEADER = "SST_EXP_IFTSTA_HEADER";
    String SST_EXP_IFTSTA = "SST_EXP_IFTSTA";
    String SST_EXP_IFTSTA_POS = "SST_EXP_IFTSTA_POS";
    String SST_EXP_IFTSTA_LFS_MENGEN = "SST_EXP_IFTSTA_LFS_MENGEN";
    String SST_EXP_INSRPT_HEADER = "SST_EXP_INSRPT_HEADER";
    String SST_EXP_INSRPT = "SST_EXP_INSRPT";
    String SST_EXP_INSRPT_POS = "SST_EXP_INSRPT_POS";
    String SST_EXP_INSRPT_POS_MELO = "SST_EXP_INSRPT_POS_MELO";
    String SST_EXP_INV_HEADER = "SST_EXP_INV_HEADER";
    String SST_EXP_INVOIC = "SST_EXP_INVOIC";
    String SST_EXP_INV_POS = "SST_EXP_INV_POS";
    String SST_EXP_INV_SUM = "SST_EXP_INV_SUM";
    String SST_EXP_MSC_HEADER = "SST_EXP_MSC_HEADER";
    String SST_EXP_MSCONS = "SST_EXP_MSCONS";
    String SST_EXP_MSC_ERFASSUNG = "SST_EXP_MSC_ERFASSUNG";
    String SST_EXP_MSC_ZAEHLWERK = "SST_EXP_MSC_ZAEHLWERK";
    String SST_EXP_MSC_MESSWERTE = "SST_EXP_MSC_MESSWERTE";
    String SST_EXP_ORD_HEADER = "SST_EXP_ORD_HEADER";
    String SST_EXP_ORDERS = "SST_EXP_ORDERS";
    String SST_EXP_ORDERS_POS = "SST_EXP_ORDERS_POS";
    String SST_EXP_ORS_HEADER = "SST_EXP_ORS_HEADER";
    String SST_EXP_ORDRSP = "SST_EXP_ORDRSP";
    String SST_EXP_ORDRSP_POS = "SST_EXP_ORDRSP_POS";
    String SST_EXP_ORDERS_POS_OBIS = "SST_EXP_ORDERS_POS_OBIS";
    String SST_EXP_PARTIN_HEADER = "SST_EXP_PARTIN_HEADER";
    String SST_EXP_PARTIN = "SST_EXP_PARTIN";
    String SST_EXP_PARTIN_BANKVERBINDUNG = "SST_EXP_PARTIN_BANKVERBINDUNG";
    String SST_EXP_PARTIN_ANSPRECHPARTNER = "SST_EXP_PARTIN_ANSPRECHPARTNER";
    String SST_EXP_PRI_HEADER = "SST_EXP_PRI_HEADER";
    String SST_EXP_PRICAT = "SST_EXP_PRICAT";
    String SST_EXP_PRI_POS = "SST_EXP_PRI_POS";
    String SST_EXP_QUOTES_HEADER = "SST_EXP_QUOTES_HEADER";
    String SST_EXP_QUOTES = "SST_EXP_QUOTES";
    String SST_EXP_QUOTES_POS = "SST_EXP_QUOTES_POS";
    String SST_EXP_REM_HEADER = "SST_EXP_REM_HEADER";
    String SST_EXP_REMADV = "SST_EXP_REMADV";
    String SST_EXP_REQOTE_HEADER = "SST_EXP_REQOTE_HEADER";
    String SST_EXP_REQOTE = "SST_EXP_REQOTE";
    String SST_EXP_UTILTS_HEADER = "SST_EXP_UTILTS_HEADER";
    String SST_EXP_UTILTS = "SST_EXP_UTILTS";
    String SST_EXP_UTILTS_RECHENSCHRITT = "SST_EXP_UTILTS_RECHENSCHRITT";

    /**
     * The import tables mirror the export list entry for entry, 51 on each side, but in a slightly
     * different order: here the CONTRL tables come before the COMDIS ones.
     */
    String SST_IMP_APK_HEADER = "SST_IMP_APK_HEADER";
    String SST_IMP_APERAK = "SST_IMP_APERAK";
    String SST_IMP_APK_FEHLER = "SST_IMP_APK_FEHLER";
    String SST_IMP_CONTRL_HEADER = "SST_IMP_CONTRL_HEADER";
    String SST_IMP_CONTRL = "SST_IMP_CONTRL";
    String SST_IMP_CONTRL_MESSAGE = "SST_IMP_CONTRL_MESSAGE";
    String SST_IMP_CONTRL_SEGMENT = "SST_IMP_CONTRL_SEGMENT";
    String SST_IMP_CONTRL_DATA = "SST_IMP_CONTRL_DATA";
    String SST_IMP_COMDIS_HEADER = "SST_IMP_COMDIS_HEADER";
    String SST_IMP_COMDIS = "SST_IMP_COMDIS";
    String SST_IMP_IFTSTA_HEADER = "SST_IMP_IFTSTA_HEADER";
    String SST_IMP_IFTSTA = "SST_IMP_IFTSTA";
    String SST_IMP_IFTSTA_POS = "SST_IMP_IFTSTA_POS";
    String SST_IMP_IFTSTA_LFS_MENGEN = "SST_IMP_IFTSTA_LFS_MENGEN";
    String SST_IMP_INSRPT_HEADER = "SST_IMP_INSRPT_HEADER";
    String SST_IMP_INSRPT = "SST_IMP_INSRPT";
    String SST_IMP_INSRPT_POS = "SST_IMP_INSRPT_POS";
    String SST_IMP_INSRPT_POS_MELO = "SST_IMP_INSRPT_POS_MELO";
    /**
     * Header, position and sum tables use the short stem INV_, while the message table uses
     * INVOIC. exportizeTablename swaps only the SST_IMP_ prefix, so each of the four keeps its own
     * stem: SST_IMP_INV_POS becomes SST_EXP_INV_POS.
     */
    String SST_IMP_INV_HEADER = "SST_IMP_INV_HEADER";
    String SST_IMP_INVOIC = "SST_IMP_INVOIC";
    String SST_IMP_INV_POS = "SST_IMP_INV_POS";
    String SST_IMP_INV_SUM = "SST_IMP_INV_SUM";
    String SST_IMP_MSC_HEADER = "SST_IMP_MSC_HEADER";
    String SST_IMP_MSCONS = "SST_IMP_MSCONS";
    String SST_IMP_MSC_ERFASSUNG = "SST_IMP_MSC_ERFASSUNG";
    String SST_IMP_MSC_ZAEHLWERK = "SST_IMP_MSC_ZAEHLWERK";
    String SST_IMP_MSC_MESSWERTE = "SST_IMP_MSC_MESSWERTE";
    String SST_IMP_ORD_HEADER = "SST_IMP_ORD_HEADER";
    String SST_IMP_ORDERS = "SST_IMP_ORDERS";
    String SST_IMP_ORDERS_POS = "SST_IMP_ORDERS_POS";
    String SST_IMP_ORS_HEADER = "SST_IMP_ORS_HEADER";
    String SST_IMP_ORDRSP = "SST_IMP_ORDRSP";
    String SST_IMP_ORDRSP_POS = "SST_IMP_ORDRSP_POS";
    String SST_IMP_ORDERS_POS_OBIS = "SST_IMP_ORDERS_POS_OBIS";
    String SST_IMP_PARTIN_HEADER = "SST_IMP_PARTIN_HEADER";
    String SST_IMP_PARTIN = "SST_IMP_PARTIN";
    String SST_IMP_PARTIN_BANKVERBINDUNG = "SST_IMP_PARTIN_BANKVERBINDUNG";
    String SST_IMP_PARTIN_ANSPRECHPARTNER = "SST_IMP_PARTIN_ANSPRECHPARTNER";
    String SST_IMP_PRI_HEADER = "SST_IMP_PRI_HEADER";
    String SST_IMP_PRICAT = "SST_IMP_PRICAT";
    String SST_IMP_PRI_POS = "SST_IMP_PRI_POS";
    String SST_IMP_QUOTES_HEADER = "SST_IMP_QUOTES_HEADER";
    String SST_IMP_QUOTES = "SST_IMP_QUOTES";
    String SST_IMP_QUOTES_POS = "SST_IMP_QUOTES_POS";
    String SST_IMP_REM_HEADER = "SST_IMP_REM_HEADER";
    String SST_IMP_REMADV = "SST_IMP_REMADV";
    String SST_IMP_REQOTE_HEADER = "SST_IMP_REQOTE_HEADER";
    String SST_IMP_REQOTE = "SST_IMP_REQOTE";
    String SST_IMP_UTILTS_HEADER = "SST_IMP_UTILTS_HEADER";
    String SST_IMP_UTILTS = "SST_IMP_UTILTS";
    String SST_IMP_UTILTS_RECHENSCHRITT = "SST_IMP_UTILTS_RECHENSCHRITT";


    // =======================================================================
    // END: Tables
    // =======================================================================


    // =======================================================================
    // START: common column names
    // =======================================================================

    String EDI_NACHRICHTENREF = "EDI_NACHRICHTENREF";

    // =======================================================================
    // END: common column names
    // =======================================================================

    // =======================================================================
    // START: UTILMD column names
    // =======================================================================

    String OBIS_SUMMENLASTGANG = "1-1:1.29.0";
    
    /**
     * Applied to the prefixes alone, Direction.exportizePrefix maps IMM to EMM and IMZ to EMZ.
     * Applied to a whole name such as IMM_IMZ_ID, it changes only the first letter and gives
     * EMM_IMZ_ID, not EMM_EMZ_ID.
     */
    String EMM_EMZ_ID = "EMM_EMZ_ID";
    String EMZ_EME_ID = "EMZ_EME_ID";
    String IMM_IMZ_ID = "IMM_IMZ_ID";
    String IMZ_IME_ID = "IMZ_IME_ID";

    String ENR_ID = "ENR_ID";

    /**
     * Like the table names, these column constants use their own name as value.
     * ABLESETERMINZEIT_BEGINN and ABLESETERMINZEIT_ENDE form a start and end pair.
     */
    String ABLESEGRUND = "ABLESEGRUND";
    String ABLESETERMINZEIT_BEGINN = "ABLESETERMINZEIT_BEGINN";
    String ABLESETERMINZEIT_ENDE = "ABLESETERMINZEIT_ENDE";
    String ARTIKELNUMMER = "ARTIKELNUMMER";
    String ARTIKELNUMMER_CODE = "ARTIKELNUMMER_CODE";
    String BEANTRAGUNGSNUMMER = "BEANTRAGUNGSNUMMER";
    String BERECHNUNGSPREIS = "BERECHNUNGSPREIS";

    String BILANZIERUNGSGEBIET = "BILANZIERUNGSGEBIET";

    // =======================================================================
    // END: UTILMD column names
    // =======================================================================

    // =======================================================================
    // START: Abstract column names
    // =======================================================================

    String ABRECHNUNG_BEGINN = "ABRECHNUNG_BEGINN";
    String ABRECHNUNG_ENDE = "ABRECHNUNG_ENDE";
    String DOKUMENTENDATUM = "DOKUMENTENDATUM";
    /**
     * These names carry no group prefix, unlike the PUH_, PUMA_ and similar groups further down.
     * Several come as a plain and a _UTC pair: DOKUMENTENDATUM, PROZESSDATUM, RECHNUNGSDATUM and
     * VERSIONMMAGAS.
     */
    String DOKUMENTENDATUM_UTC = "DOKUMENTENDATUM_UTC";
    String DOKUMENTENNAME = "DOKUMENTENNAME";
    String DOKUMENTENSTATUS = "DOKUMENTENSTATUS";
    String EDIFACTFORMAT = "EDIFACTFORMAT";
    String EDIS = "EDIS";
    String ELEKTR_ARBEIT = "ELEKTR_ARBEIT";
    String ERMITTLUNGSDATUM = "ERMITTLUNGSDATUM";
    String FAELLIGER_BETRAG = "FAELLIGER_BETRAG";
    String FEHLER_ORT = "FEHLER_ORT";
    String FEHLER_SEGMENT = "FEHLER_SEGMENT";
    String FEHLERBESCHREIBUNG = "FEHLERBESCHREIBUNG";
    String GUELTIGKEITSBEGINN_UTC = "GUELTIGKEITSBEGINN_UTC";
    String IIV_PRIORITAET = "IIV_PRIORITAET";
    String KATEGORIE = "KATEGORIE";
    String LASTPROFIL = "LASTPROFIL";
    String LEISTUNGSCODE = "LEISTUNGSCODE";
    String LIEFERORT = "LIEFERORT";
    String MENGE = "MENGE";
    String MESSQUALITAET = "MESSQUALITAET";
    String MSB_WECHSELSTATUS = "MSB_WECHSELSTATUS";
    String MSB_WECHSELSTATUS_KATEGORIE = "MSB_WECHSELSTATUS_KATEGORIE";
    String MSG_LFN = "MSG_LFN";
    String NACHRICHTENCODE = "NACHRICHTENCODE";
    String NACHRICHTENFUNKTION = "NACHRICHTENFUNKTION";
    String NACHRICHTENNUMMER = "NACHRICHTENNUMMER";
    String NACHRICHTENREF_LFN = "NACHRICHTENREF_LFN";
    String NACHRICHTENREFERENZ = "NACHRICHTENREFERENZ";
    String NACHRICHTENTYP = "NACHRICHTENTYP";
    String POSITIONSNUMMER = "POSITIONSNUMMER";
    String PROFILSCHAR = "PROFILSCHAR";
    String PROZESSDATUM = "PROZESSDATUM";
    String PROZESSDATUM_UTC = "PROZESSDATUM_UTC";
    /**
     * Unlike PROZESSDATUM, the start and end columns have no _UTC counterpart among these
     * constants.
     */
    String PROZESSDATUM_ANFANG = "PROZESSDATUM_ANFANG";
    String PROZESSDATUM_ENDE = "PROZESSDATUM_ENDE";
    String PRUEFIDENTIFIKATOR = "PRUEFIDENTIFIKATOR";
    String RECHNUNGSDATUM = "RECHNUNGSDATUM";
    String RECHNUNGSDATUM_UTC = "RECHNUNGSDATUM_UTC";
    String RECHNUNGSTYP = "RECHNUNGSTYP";
    String REF_VORGANGSREF = "REF_VORGANGSREF";
    String REFERENZDATUM = "REFERENZDATUM";
    String REFERENZNUMMER = "REFERENZNUMMER";
    String STATUSBEGINN = "STATUSBEGINN";
    String STATUSENDE = "STATUSENDE";
    String STATUSENDE_GEPLANT = "STATUSENDE_GEPLANT";
    String TARIF = "TARIF";
    String UEBERWIESENER_BETRAG = "UEBERWIESENER_BETRAG";
    String VDEWIDA = "VDEWIDA";
    String VDEWIDD = "VDEWIDD";
    String VDEWIDE = "VDEWIDE";
    String VERSION = "VERSION";
    String VERSIONSANGABE = "VERSIONSANGABE";
    String VERSIONMMAGAS = "VERSIONMMAGAS";
    String VERSIONMMAGAS_UTC = "VERSIONMMAGAS_UTC";
    String VORGAENGERVERSION = "VORGAENGERVERSION";
    String ZPB = "ZPB";

    /**
     * These levels are plain strings with no order of their own. Code that filters by level cannot
     * compare them by rank and has to name the accepted values.
     */
    String DB_LOG_LEVEL_DEBUG = "DEBUG";
    String DB_LOG_LEVEL_INFO = "INFO";
    String DB_LOG_LEVEL_WARNUNG = "WARNUNG";
    String DB_LOG_LEVEL_FEHLER = "FEHLER";

    // --- DOWs ------------

    String DOW_ID_ENCODING_ERROR = "3693";

    /**
     * Both are string codes, not booleans, and they differ only in their last digit. A one-digit
     * slip swaps one for the other without any compile error.
     */
    String IS_OWN_COMPANY = "21";
    String IS_AGENCY = "22";

    // --- Seperator ------------
    char VALUE_SEPARATOR = '#';

    // --- Beteiligte MR Spalten ----
    String PUH_DOKUMENTENDATUM = "PUH_DOKUMENTENDATUM";
    /**
     * From here on, the column names carry a group prefix (PUH_, PUL_, PUMA_, PUME_, PUMP_, PUO_,
     * PUP_, PUT_, PUV_, PUZ_). Which table a prefix belongs to is recorded only in
     * BETEILIGTE_MR_COLUMNS, and only for the DATEN_BETEILIGTE_MR columns.
     */
    String PUH_DOKUMENTENDATUM_UTC = "PUH_DOKUMENTENDATUM_UTC";
    String PUH_DOKUMENTENNUMMER = "PUH_DOKUMENTENNUMMER";
    String PUH_KATEGORIE = "PUH_KATEGORIE";
    String PUH_NACHRICHTENREFERENZ_UNH = "PUH_NACHRICHTENREFERENZ_UNH";

    String PUL_PRUEFIDENTIFIKATOR = "PUL_PRUEFIDENTIFIKATOR";

    String PUMA_ABLESUNG = "PUMA_ABLESUNG";
    String PUMA_ABRECHNUNGSTERMIN_NN = "PUMA_ABRECHNUNGSTERMIN_NN";
    String PUMA_BILANZKREIS = "PUMA_BILANZKREIS";
    String PUMA_BILANZKREIS_PRIO = "PUMA_BILANZKREIS_PRIO";
    /**
     * PUMA_DATEN_BETEILIGTE_MR is the value BETEILIGTE_MR_COLUMNS returns for
     * PRZ_UTILMD_MARKTLOKATION.
     */
    String PUMA_DATEN_BETEILIGTE_MR = "PUMA_DATEN_BETEILIGTE_MR";
    String PUMA_MALO_CODE = "PUMA_MALO_CODE";
    String PUMA_VORLIEFERANT = "PUMA_VORLIEFERANT";

    /**
     * The PUME_, PUMP_, PUH_, PUL_, PUV_ and PUZ_ groups have no DATEN_BETEILIGTE_MR column, so
     * none of them is a value in BETEILIGTE_MR_COLUMNS.
     */
    String PUME_ABLESUNG = "PUME_ABLESUNG";
    String PUME_MELO_CODE = "PUME_MELO_CODE";
    String PUME_VERWENDUNGSUMFANG = "PUME_VERWENDUNGSUMFANG";

    String PUMP_ART = "PUMP_ART";
    String PUMP_MELDEPUNKT_CODE = "PUMP_MELDEPUNKT_CODE";

    /**
     * PUO_DATEN_BETEILIGTE_MR is the value for two keys, PRZ_UTILMD_OBIS_MALO_V and
     * PRZ_UTILMD_OBIS_TRANCHE_V.
     */
    String PUO_DATEN_BETEILIGTE_MR = "PUO_DATEN_BETEILIGTE_MR";
    String PUO_OBIS_KENNZAHL = "PUO_OBIS_KENNZAHL";
    String PUO_REF_MALO_CODE = "PUO_REF_MALO_CODE";
    String PUO_REF_MELO_CODE = "PUO_REF_MELO_CODE";
    String PUO_REF_TRANCHENCODE = "PUO_REF_TRANCHENCODE";

    /**
     * PUP_DATEN_BETEILIGTE_MR is the value BETEILIGTE_MR_COLUMNS returns for
     * PRZ_UTILMD_PROFILDATEN.
     */
    String PUP_DATEN_BETEILIGTE_MR = "PUP_DATEN_BETEILIGTE_MR";
    String PUP_LASTPROFIL = "PUP_LASTPROFIL";
    String PUP_LASTPROFIL_PFLEGE = "PUP_LASTPROFIL_PFLEGE";
    String PUP_LASTPROFILKLASSE = "PUP_LASTPROFILKLASSE";
    String PUP_LASTPROFILZUORDNUNG = "PUP_LASTPROFILZUORDNUNG";
    String PUP_SATZTYP_DOWID = "PUP_SATZTYP_DOWID";

    /**
     * PUT_DATEN_BETEILIGTE_MR is the value BETEILIGTE_MR_COLUMNS returns for PRZ_UTILMD_TRANCHE.
     */
    String PUT_DATEN_BETEILIGTE_MR = "PUT_DATEN_BETEILIGTE_MR";
    String PUT_TRANCHENCODE = "PUT_TRANCHENCODE";

    /**
     * ENDETERMIN comes as plain, _FLAG and _UTC columns, and KUENDIGUNGSTERMIN and LTENDE come as
     * plain and _UTC pairs. GERAETEWECHSEL_TERMIN and LTAENDERUNG have no _UTC partner.
     */
    String PUV_ENDETERMIN = "PUV_ENDETERMIN";
    String PUV_ENDETERMIN_FLAG = "PUV_ENDETERMIN_FLAG";
    String PUV_ENDETERMIN_UTC = "PUV_ENDETERMIN_UTC";
    String PUV_GERAETEWECHSEL_TERMIN = "PUV_GERAETEWECHSEL_TERMIN";
    String PUV_KUENDIGUNGSTERMIN = "PUV_KUENDIGUNGSTERMIN";
    String PUV_KUENDIGUNGSTERMIN_UTC = "PUV_KUENDIGUNGSTERMIN_UTC";
    String PUV_LTAENDERUNG = "PUV_LTAENDERUNG";
    String PUV_LTENDE = "PUV_LTENDE";
    String PUV_LTENDE_UTC = "PUV_LTENDE_UTC";
    String PUV_MELDUNG = "PUV_MELDUNG";
    String PUV_PRUEFIDENTIFIKATOR = "PUV_PRUEFIDENTIFIKATOR";

    /**
     * PUZ_ZEITREIHENCODE has no DATEN_BETEILIGTE_MR sibling, and PRZ_UTILMD_ZEITREIHE is likewise
     * absent from BETEILIGTE_MR_COLUMNS.
     */
    String PUZ_ZEITREIHENCODE = "PUZ_ZEITREIHENCODE";

    Map<String, String> BETEILIGTE_MR_COLUMNS = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            // The entries are put by an instance initializer of an anonymous HashMap subclass
            // before unmodifiableMap wraps it. No other reference to the inner map exists, so
            // these five entries are fixed once the interface is initialized, and a later put
            // throws UnsupportedOperationException. get with any other table name returns null.
            put(PRZ_UTILMD_MARKTLOKATION, PUMA_DATEN_BETEILIGTE_MR);
            put(PRZ_UTILMD_OBIS_MALO_V, PUO_DATEN_BETEILIGTE_MR);
            put(PRZ_UTILMD_TRANCHE, PUT_DATEN_BETEILIGTE_MR);
            // Both OBIS keys share PUO_DATEN_BETEILIGTE_MR, so the map is not one-to-one.
            // Inverting it from column to table would merge these two keys into one entry.
            put(PRZ_UTILMD_OBIS_TRANCHE_V, PUO_DATEN_BETEILIGTE_MR);
            put(PRZ_UTILMD_PROFILDATEN, PUP_DATEN_BETEILIGTE_MR);
        }
    });
    // =======================================================================
    // END: Abstract column names
    // =======================================================================
}
