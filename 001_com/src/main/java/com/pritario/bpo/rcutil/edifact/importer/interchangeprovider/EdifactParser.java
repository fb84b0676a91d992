/*
 * parse takes a char buffer and a read count and has no effect.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

public class EdifactParser {

    void parse(char[] buffer, int read) {

    }

}
