package com.pritario.bpo.rcutil.edifact.common.edifactdata;

import java.util.Arrays;
import java.util.Collection;

/**
 * Konstanten für EDIFACT-Nachrichten: Nachrichtentypen, Segmente, Codewerte und Indizes.
 *
 */
@SuppressWarnings("PMD.TooManyMethods")
public interface EdifactConstants {

	/**
	 * Definiert den Nachrichtentyp: ACCEPTANCE OR REJECTION.
	 */
	String APERAK = "APERAK";
	/**
	 * Definiert den Nachrichtentyp: COMMERCIAL DISPUTE.
	 */
	String COMDIS = "COMDIS";
	/**
	 * Definiert den Nachrichtentyp: CONTROL.
	 */
	String CONTRL = "CONTRL";
	/**
	 * Definiert den Nachrichtentyp: INTERNATIONAL MULTIMODAL STATUS REPORT.
	 */
	String IFTSTA = "IFTSTA";
	/**
	 * Definiert den Nachrichtentyp: INSPECTION REPORT.
	 */
	String INSRPT = "INSRPT";
	/**
	 * Definiert den Nachrichtentyp: INVOICE.
	 */
	String INVOIC = "INVOIC";
	/**
	 * Definiert den Nachrichtentyp: METERED CONSUMPTION REPORT.
	 */
	String MSCONS = "MSCONS";
	/**
	 * Definiert den Nachrichtentyp: Order Change.
	 */
	String ORDCHG = "ORDCHG";
	/**
	 * Definiert den Nachrichtentyp: Order.
	 */
	String ORDERS = "ORDERS";
	/**
	 * Definiert den Nachrichtentyp: Order Response.
	 */
	String ORDRSP = "ORDRSP";
	/**
	 * Definiert den Nachrichtentyp: PARTY INFORMATION.
	 */
	String PARTIN = "PARTIN";
	/**
	 * Definiert den Nachrichtentyp: PRICE/SALES CATALOGUE.
	 */
	String PRICAT = "PRICAT";
	/**
	 * Definiert den Nachrichtentyp: QUOTE.
	 */
	String QUOTES = "QUOTES";
	/**
	 * Definiert den Nachrichtentyp: PAYMENT REMITTANCE ADVICE.
	 */
	String REMADV = "REMADV";
	/**
	 * Definiert den Nachrichtentyp: REQUEST FOR QUOTE.
	 */
	String REQOTE = "REQOTE";
	/**
	 * Definiert den Nachrichtentyp: UTILITY MASTER DATA.
	 */
	String UTILMD = "UTILMD";
	/**
	 * Definiert den Nachrichtentyp: Zeitreihen.
	 */
	String UTILTS = "UTILTS";
	/**
	 * Definiert die Menge von unterstützten Nachrichtentyp.
	 */
	Collection<String> MESSAGE_TYPES = Arrays.asList(APERAK, COMDIS, CONTRL, IFTSTA, INSRPT, INVOIC, MSCONS, ORDCHG, ORDERS, ORDRSP, PARTIN, PRICAT,
			QUOTES, REMADV, REQOTE, UTILMD, UTILTS);

	/**
	 * Definiert das Segment: Beginning of message.
	 */
	String BGM = "BGM";
	/**
	 * Definiert das Segment: Characteristic value.
	 */
	String CAV = "CAV";
	/**
	 * Definiert das Segment: Class identification.
	 */
	String CCI = "CCI";
	/**
	 * Definiert das Segment: Contact information.
	 */
	String CTA = "CTA";
	/**
	 * Definiert das Segment: Currencies.
	 */
	String CUX = "CUX";
	/**
	 * Definiert das Segment: Date/time/period.
	 */
	String DTM = "DTM";
	/**
	 * Definiert das Segment: Goods Item Details.
	 */
	String GID = "GID";
	/**
	 * Definiert das Segment: Item description identification.
	 */
	String IDE = "IDE";
	/**
	 * Definiert das Segment: Line item.
	 */
	String LIN = "LIN";
	/**
	 * Definiert das Segment: Location identification.
	 */
	String LOC = "LOC";
	/**
	 * Definiert das Segment: Monetary amount.
	 */
	String MOA = "MOA";
	/**
	 * Definiert das Segment: Name and address.
	 */
	String NAD = "NAD";
	/**
	 * Definiert das Segment: Additional product id.
	 */
	String PIA = "PIA";
	/**
	 * Definiert das Segment: Quantity.
	 */
	String QTY = "QTY";
	/**
	 * Definiert das Segment: Reference.
	 */
	String RFF = "RFF";
	/**
	 * Definiert das Segment: Sequence details.
	 */
	String SEQ = "SEQ";
	/**
	 * Definiert das Segment: Status.
	 */
	String STS = "STS";
	/**
	 * Definiert das Segment: Duty/tax/fee details.
	 */
	String TAX = "TAX";
	/**
	 * Definiert das Segment: Service String Advice.
	 */
	String UNA = "UNA";
	/**
	 * Definiert das Segment: Interchange Header.
	 */
	String UNB = "UNB";
	/**
	 * Definiert das Segment: Interchange Trailer.
	 */
	String UNZ = "UNZ";
	/**
	 * Definiert das Segment: Message Header.
	 */
	String UNH = "UNH";
	/**
	 * Definiert das Segment: Message Trailer.
	 */
	String UNT = "UNT";

	/**
	 * Konstante zur verfügung stellung von Segment Wert "1".
	 */
	String $1 = "1";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "3".
	 */
	String $3 = "3";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "6".
	 */
	String $6 = "6";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "8".
	 */
	String $8 = "8";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "9".
	 */
	String $9 = "9";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "12".
	 */
	String $12 = "12";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "14".
	 */
	String $14 = "14";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "24".
	 */
	String $24 = "24";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "89".
	 */
	String $89 = "89";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "102".
	 */
	String $102 = "102";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "104".
	 */
	String $104 = "104";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "106".
	 */
	String $106 = "106";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "137".
	 */
	String $137 = "137";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "172".
	 */
	String $172 = "172";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "203".
	 */
	String $203 = "203";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "204".
	 */
	String $204 = "204";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "265".
	 */
	String $265 = "265";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "293".
	 */
	String $293 = "293";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "303".
	 */
	String $303 = "303";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "304".
	 */
	String $304 = "304";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "306".
	 */
	String $306 = "306";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "332".
	 */
	String $332 = "332";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "386".
	 */
	String $386 = "386";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "401".
	 */
	String $401 = "401";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "406".
	 */
	String $406 = "406";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "457".
	 */
	String $457 = "457";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "458".
	 */
	String $458 = "458";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "481".
	 */
	String $481 = "481";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "500".
	 */
	String $500 = "500";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "501".
	 */
	String $501 = "501";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "502".
	 */
	String $502 = "502";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "610".
	 */
	String $610 = "610";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "602".
	 */
	String $602 = "602";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "719".
	 */
	String $719 = "719";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "735".
	 */
	String $735 = "735";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "802".
	 */
	String $802 = "802";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "803".
	 */
	String $803 = "803";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "804".
	 */
	String $804 = "804";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "805".
	 */
	String $805 = "805";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "11071".
	 */
	String $11071 = "11071";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "11072".
	 */
	String $11072 = "11072";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ABS".
	 */
	String ABS = "ABS";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "AGO".
	 */
	String AGO = "AGO";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "AVE".
	 */
	String AVE = "AVE";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "CMP".
	 */
	String CMP = "CMP";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "COM".
	 */
	String COM = "COM";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "DDM".
	 */
	String DDM = "DDM";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "DE".
	 */
	String DE = "DE";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "DEB".
	 */
	String DEB = "DEB";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "DED".
	 */
	String DED = "DED";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "DP".
	 */
	String DP = "DP";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "EO".
	 */
	String EO = "EO";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "EUR".
	 */
	String EUR = "EUR";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "IOM".
	 */
	String IOM = "IOM";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "KWH".
	 */
	String KWH = "KWH";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "KWT".
	 */
	String KWT = "KWT";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "MG".
	 */
	String MG = "MG";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "MR".
	 */
	String MR = "MR";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "MS".
	 */
	String MS = "MS";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "NAP".
	 */
	String NAP = "NAP";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ROM".
	 */
	String ROM = "ROM";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "S".
	 */
	String S = "S";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "SU".
	 */
	String SU = "SU";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "TN".
	 */
	String TN = "TN";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "UNOA".
	 */
	String UNOA = "UNOA";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "UNOC".
	 */
	String UNOC = "UNOC";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "VY".
	 */
	String VY = "VY";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "E01".
	 */
	String E01 = "E01";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "E02".
	 */
	String E02 = "E02";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "E14".
	 */
	String E14 = "E14";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z01".
	 */
	String Z01 = "Z01";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z02".
	 */
	String Z02 = "Z02";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z03".
	 */
	String Z03 = "Z03";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z04".
	 */
	String Z04 = "Z04";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z05".
	 */
	String Z05 = "Z05";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z06".
	 */
	String Z06 = "Z06";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z07".
	 */
	String Z07 = "Z07";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z08".
	 */
	String Z08 = "Z08";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z09".
	 */
	String Z09 = "Z09";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z10".
	 */
	String Z10 = "Z10";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z11".
	 */
	String Z11 = "Z11";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z12".
	 */
	String Z12 = "Z12";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z13".
	 */
	String Z13 = "Z13";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z14".
	 */
	String Z14 = "Z14";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z15".
	 */
	String Z15 = "Z15";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z16".
	 */
	String Z16 = "Z16";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z17".
	 */
	String Z17 = "Z17";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z18".
	 */
	String Z18 = "Z18";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z19".
	 */
	String Z19 = "Z19";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z20".
	 */
	String Z20 = "Z20";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z21".
	 */
	String Z21 = "Z21";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z22".
	 */
	String Z22 = "Z22";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z23".
	 */
	String Z23 = "Z23";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z24".
	 */
	String Z24 = "Z24";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z25".
	 */
	String Z25 = "Z25";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z26".
	 */
	String Z26 = "Z26";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z27".
	 */
	String Z27 = "Z27";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z29".
	 */
	String Z29 = "Z29";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z30".
	 */
	String Z30 = "Z30";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z31".
	 */
	String Z31 = "Z31";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z32".
	 */
	String Z32 = "Z32";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z33".
	 */
	String Z33 = "Z33";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z34".
	 */
	String Z34 = "Z34";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z35".
	 */
	String Z35 = "Z35";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z38".
	 */
	String Z38 = "Z38";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z39".
	 */
	String Z39 = "Z39";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z40".
	 */
	String Z40 = "Z40";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z44".
	 */
	String Z44 = "Z44";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z48".
	 */
	String Z48 = "Z48";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z67".
	 */
	String Z67 = "Z67";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z68".
	 */
	String Z68 = "Z68";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z69".
	 */
	String Z69 = "Z69";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z70".
	 */
	String Z70 = "Z70";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z71".
	 */
	String Z71 = "Z71";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z82".
	 */
	String Z82 = "Z82";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "Z99".
	 */
	String Z99 = "Z99";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA0".
	 */
	String ZA0 = "ZA0";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA1".
	 */
	String ZA1 = "ZA1";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA6".
	 */
	String ZA6 = "ZA6";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA7".
	 */
	String ZA7 = "ZA7";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA8".
	 */
	String ZA8 = "ZA8";
	/**
	 * Konstante zur verfügung stellung von Segment Wert "ZA9".
	 */
	String ZA9 = "ZA9";

	/**
	 * Konstante zur verfügung stellung von Segment Wert "7140".
	 */
	String $7140 ="7140";

	/**
	 * Konstante zur verfügung stellung von Segment Wert "4".
	 */
	String CONTRL_NEGATIVE = "4";

	/**
	 * Konstante zur verfügung stellung von Segment Wert "7".
	 */
	String CONTRL_POSITIVE = "7";

	// Hier werden die Konstanten zum Extrahieren der Felder mit Bezug auf den Schluessel erstellt _INDEX dient dem Index des Feldes.
	int NO_COMPOSITE_INDEX = -1;

	/**
	 * All index constants are zero-based. A *_DATA_INDEX picks the data element, and a
	 * *_COMPOSITE_INDEX the component inside it. These int constants are compile-time constants,
	 * so classes using them must be recompiled after a change.
	 */
	int SYNTAX_DATA_INDEX = 0;

	int SYNTAX_COMPOSITE_INDEX = 0;

	/**
	 * Syntax and version share data element 0: syntax at component 0, version at component 1.
	 */
	int VERSION_DATA_INDEX = 0;

	int VERSION_COMPOSITE_INDEX = 1;

	/**
	 * Sender id and qualifier are components 0 and 1 of data element 1.
	 */
	int SENDER_DATA_INDEX = 1;

	int SENDER_ID_COMPOSITE_INDEX = 0;

	int SENDER_QUALIFIER_COMPOSITE_INDEX = 1;

	/**
	 * The recipient uses the same layout as the sender, one data element further on.
	 */
	int RECIPIENT_DATA_INDEX = 2;

	int RECIPIENT_ID_COMPOSITE_INDEX = 0;

	int RECIPIENT_QUALIFIER_COMPOSITE_INDEX = 1;

	/**
	 * Date and time are components 0 and 1 of data element 3.
	 */
	int PREPARATION_DATETIME_DATA_INDEX = 3;

	int PREPARATION_DATE_COMPOSITE_INDEX = 0;

	int PREPARATION_TIME_COMPOSITE_INDEX = 1;

	/**
	 * Data elements 5, 7 and 8 have no constant. The values keep these gaps because they count
	 * every element.
	 */
	int CONTROL_REFERENCE_DATA_INDEX = 4;

	int APPLICATION_REFERENCE_DATA_INDEX = 6;

	int SIGNATURE_DATA_INDEX = 9;

	int TEST_INDICATOR_DATA_INDEX = 10;

	/**
	 * The message number is a single element, so it has no component constant.
	 */
	int UNH_MESSAGE_NUMBER_INDEX = 0;

	int UNH_MESSAGEDEF_INDEX = 1;

	int UNH_MESSAGEDEF_TYPE_COMPOSITE_INDEX = 0;

	/**
	 * Components 0, 1, 2 and 4 of element 1 are named, and component 3 is skipped. Keep the gap
	 * when changing these values.
	 */
	int UNH_MESSAGEDEF_EDIFACT_VERSION_COMPOSITE_INDEX = 1;

	int UNH_MESSAGEDEF_EDIFACT_RELEASE_COMPOSITE_INDEX = 2;

	int UNH_MESSAGEDEF_BDEW_VERSION_COMPOSITE_INDEX = 4;

	int UNH_ASSOCIATION_REFERENCE_INDEX = 2;

	/**
	 * Number and flag are components 0 and 1 of data element 3.
	 */
	int UNH_TRANSMISSION_STATE_INDEX = 3;

	int UNH_TRANSMISSION_STATE_NUMBER_COMPOSITE_INDEX = 0;

	int UNH_TRANSMISSION_STATE_FLAG_COMPOSITE_INDEX = 1;

	/**
	 * UNZ and UNT each use data elements 0 and 1 without components.
	 */
	int UNZ_MESSAGE_COUNT_DATA_INDEX = 0;

	int UNZ_CONTROL_REFERENCE_DATA_INDEX = 1;

	int UNT_SEGMENT_COUNT_DATA_INDEX = 0;

	int UNT_REFERENCE_NUMBER_DATA_INDEX = 1;

	/**
	 * Category and message number are each read from component 0 of data elements 0 and 1.
	 * BGM_REFERENCENUMBER below is built from the message-number pair.
	 */
	int BGM_CATEGORY_INDEX = 0;

	int BGM_CATEGORY_COMPOSITE_INDEX = 0;


	int BGM_MESSAGE_NUMBER_INDEX = 1;

	int BGM_MESSAGE_NUMBER_COMPOSITE_INDEX = 0;

	/**
	 * The attribute sits in data element 2. Code and responsibility are components 0 and 2.
	 */
	int CCI_ATTRIBUTE_INDEX = 2;

	int CCI_ATTRIBUTE_COMPOSITE_INDEX = 0;

	int CCI_ATTRIBUTE_RESONSIBILITY_COMPOSITE_INDEX = 2;

	/**
	 * Only component 1 of element 0 is named. Component 0 has no constant here.
	 */
	int CUX_DATA_INDEX = 0;

	int CUX_DATA_CURRENCY_COMPOSITE_INDEX = 1;

	/**
	 * DTM_QUALIFIER, DTM_VALUE and DTM_FORMAT below are all built from this element index.
	 * Changing it moves all three.
	 */
	int DTM_DATA_INDEX = 0;

	int DTM_VALUE_COMPOSITE_INDEX = 1;

	int DTM_FORMAT_COMPOSITE_INDEX = 2;

	int GID_SENDUNGSPOSITION_INDEX = 0;

	/**
	 * NO_COMPOSITE_INDEX is -1, which is never a valid position, so it marks a plain element
	 * without components.
	 */
	int GID_SENDUNGSPOSITION_COMPOSITE_INDEX = NO_COMPOSITE_INDEX;

	int LIN_COUNTER_INDEX = 0;

	/**
	 * The counter is element 0. The qualifier is component 1 of element 2.
	 */
	int LIN_DATA_INDEX = 2;

	int LIN_DATA_QUALIFIER_COMPOSITE_INDEX = 1;

	int MOA_DATA_INDEX = 0;

	/**
	 * The value is component 1 of element 0.
	 */
	int MOA_DATA_VALUE_COMPOSITE_INDEX = 1;

	/**
	 * NAD_ID and NAD_CODE below reuse this element with components 0 and 2.
	 */
	int NAD_IDENTIFICATION_DATA_INDEX = 1;

	int NAD_IDENTIFIER_ID_COMPOSITE_INDEX = 0;

	int NAD_IDENTIFIER_CODE_COMPOSITE_INDEX = 2;

	int QTY_CODE_INDEX = 0;

	/**
	 * The code is component 2 of element 0.
	 */
	int QTY_CODE_COMPOSITE_INDEX = 2;

	int RFF_DATA_INDEX = 0;

	/**
	 * RFF_QUALIFIER below is built from this pair. The value is component 1 of the same element.
	 */
	int RFF_QUALIFIER_COMPOSITE_INDEX = 0;

	int RFF_VALUE_COMPOSITE_INDEX = 1;

	int STS_CATEGORY_INDEX = 0;

	/**
	 * Category and status are elements 0 and 1. The status code list is component 1 of element 1.
	 */
	int STS_CATEGORY_COMPOSITE_INDEX = 0;

	int STS_STATUS_INDEX = 1;

	int STS_STATUS_CODELIST_COMPOSITE_INDEX = 1;

	/**
	 * Only the data element is given here, with no composite partner.
	 */
	int TAX_CATEGORY_INDEX = 5;

	// Hier werden die Konstanten zum Extrahieren der Zusatzfelder mit Bezug auf den Schluessel erstellt.
	SegmentIndexProvider BGM_REFERENCENUMBER = new SegmentIndexProvider(BGM_MESSAGE_NUMBER_INDEX, BGM_MESSAGE_NUMBER_COMPOSITE_INDEX);

	/**
	 * Qualifier providers take only data element 0. Two-argument providers add a component index.
	 */
	SegmentIndexProvider CCI_QUALIFIER = new SegmentIndexProvider(0);

	/**
	 * Uses the literal 0 as component, not a named constant. It shares its element with DTM_VALUE
	 * and DTM_FORMAT.
	 */
	SegmentIndexProvider DTM_QUALIFIER = new SegmentIndexProvider(DTM_DATA_INDEX, 0);

	SegmentIndexProvider DTM_VALUE = new SegmentIndexProvider(DTM_DATA_INDEX, DTM_VALUE_COMPOSITE_INDEX);

	SegmentIndexProvider DTM_FORMAT = new SegmentIndexProvider(DTM_DATA_INDEX, DTM_FORMAT_COMPOSITE_INDEX);

	SegmentIndexProvider IDE_QUALIFIER = new SegmentIndexProvider(0);

	/**
	 * IDE and LOC identifiers are both component 0 of element 1, given as literals.
	 */
	SegmentIndexProvider IDE_IDENTIFIER = new SegmentIndexProvider(1, 0);

	SegmentIndexProvider LOC_QUALIFIER = new SegmentIndexProvider(0);

	SegmentIndexProvider LOC_IDENTIFIER = new SegmentIndexProvider(1, 0);

	SegmentIndexProvider NAD_QUALIFIER = new SegmentIndexProvider(0);

	SegmentIndexProvider NAD_ID = new SegmentIndexProvider(NAD_IDENTIFICATION_DATA_INDEX, NAD_IDENTIFIER_ID_COMPOSITE_INDEX);

	SegmentIndexProvider NAD_CODE = new SegmentIndexProvider(NAD_IDENTIFICATION_DATA_INDEX, NAD_IDENTIFIER_CODE_COMPOSITE_INDEX);

	/**
	 * Also component 0 of element 1, given as literals with no named index constant.
	 */
	SegmentIndexProvider PIA_OBIS = new SegmentIndexProvider(1, 0);

	SegmentIndexProvider RFF_QUALIFIER = new SegmentIndexProvider(RFF_DATA_INDEX, RFF_QUALIFIER_COMPOSITE_INDEX);

	/**
	 * Both indices are literal 0.
	 */
	SegmentIndexProvider SEQ_VALUE = new SegmentIndexProvider(0, 0);

	/**
	 * A single argument, like the qualifiers, because the message number has no component.
	 */
	SegmentIndexProvider UNH_REFERENCENUMBER = new SegmentIndexProvider(UNH_MESSAGE_NUMBER_INDEX);

}
