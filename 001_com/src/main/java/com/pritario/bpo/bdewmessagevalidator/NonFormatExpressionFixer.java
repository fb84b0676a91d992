package com.pritario.bpo.bdewmessagevalidator;

/**
 * Counterpart of FormatExpressionFixer: keeps the non-format part of an expression whose format
 * rule is written without an operator.
 */
public class NonFormatExpressionFixer extends StringReplacer {

    public NonFormatExpressionFixer() {
        addReplacement("[913][8]&[9]", "[8]&[9]");
        addReplacement("[913][8]", "[8]");
    }

}
