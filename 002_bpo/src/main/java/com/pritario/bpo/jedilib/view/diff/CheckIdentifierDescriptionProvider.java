/*
 * Supplies a description text for a pair of left and right tree paths.
 */
package com.pritario.bpo.jedilib.view.diff;

public interface CheckIdentifierDescriptionProvider {
    String getDescription(String leftTreePath, String rightTreePath);
}
