package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Objects;

import java.util.Collections;
import java.util.List;

/**
 * <p>Entity supporting resolving its path.</p>
 */
public interface PathAware {
    /**
     * A List of String-type IDs defining the "path" to this node.
     *
     * @return the path
     */
    List<String> getPath();

    /**
     * Create a List of String IDs from a given String path definition.
     * <p>This list can be traversed in order to "walk" the path from parent
     * to child.</p>
     *
     * @param migPath the path
     * @return the path as list of IDs
     */
    static public List<String> toPath(String migPath) {
        // Null, empty, "[]" and any text not wrapped in brackets all give an empty list. For
        // example, "[A][B][C]" becomes [A, B, C].
        String s = Tools.nvl(migPath, "");
        if (s.isEmpty() || "[]".equals(s) || !s.startsWith("[") || !s.endsWith("]")) {
            return Collections.emptyList();
        }
        return Objects.asList(s.substring(1, s.length() - 1).split("\\]\\["));
    }

    /**
     * Create a String path from a given list of IDs.
     *
     * @param migPath the list of IDs
     * @return a String based path
     */
    static public String toPath(List<String> migPath) {
        // Inverse of toPath(String): [A, B] becomes "[A][B]". Null and an empty list both give
        // "[]".
        return migPath == null
                ? "[]"
                : "[" + migPath.stream().reduce((a, b) -> a.concat("][").concat(b)).orElse("") + "]";
    }
}
