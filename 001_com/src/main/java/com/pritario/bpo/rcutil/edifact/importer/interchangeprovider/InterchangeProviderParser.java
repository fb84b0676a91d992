/*
 * processBuffer takes a status and a buffer and returns the status unchanged.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

public class InterchangeProviderParser {

    ParserStatus processBuffer(ParserStatus parserStatus, char[] buffer, int read) {

        return parserStatus;
    }
}
