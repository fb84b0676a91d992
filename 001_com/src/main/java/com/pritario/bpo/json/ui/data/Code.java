/*
 * An immutable code entry whose equality, hash code and ordering all depend on dowId alone, so
 * entries with a different code or description still match.
 */
package com.pritario.bpo.json.ui.data;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@AllArgsConstructor
@EqualsAndHashCode(of = "dowId")
public class Code implements Comparable<Code> {
    
    private final String dowId;
    private final String code;
    private final String description;
    
    @Override
    public int compareTo(Code o) {
        // A null argument always sorts before this entry, and a null dowId compares as an empty
        // string, so it sorts first and ignores letter case.
        if(o == null)return 1;
        return nvl(dowId, "").compareToIgnoreCase(nvl(o.dowId, ""));
    }
    
    protected static <T> T nvl(T value, T alternative) {
        return (value == null)? alternative : value;
    }
    
}
