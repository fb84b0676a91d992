/*
 * Extends Code with a transient database key and a sorted set of collected keys. The static add
 * keeps a set in which codes with the same dowId, ignoring case, collapse into one RecordCode
 * whose keys are the union of every key added.
 */
package com.pritario.bpo.json.ui.data;

import de.miroria.tools.Objects;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(of = "dbKey", callSuper = true)
public class RecordCode extends Code {
    
    /**
     * Being transient, dbKey is left out of JSON, and only the collected dbKeys set is written.
     */
    private final transient String dbKey;
    private SortedSet<String> dbKeys;
    
    public RecordCode(String dowId, String code, String description, String dbKey) {
        super(dowId, code, description);
        
        this.dbKey = dbKey;
        addDbKeys(Objects.asSet(dbKey));
    }
    
    public RecordCode(Code code) {
        // The copy takes over dbKey only when the source is itself a RecordCode.
        this(code.getDowId(), code.getCode(), code.getDescription(), (code instanceof RecordCode)? ((RecordCode) code).dbKey : null);
        // This merges the source's collected keys on top of its single key.
        addDbKeys(code);
    }
    
    private Set<String> getDbKeys() { return (dbKeys == null)? Collections.<String>emptySet() : dbKeys; }
    
    public void addDbKeys(Code code) {
        if(code instanceof RecordCode)addDbKeys(((RecordCode) code).getDbKeys());
    }
    
    public void addDbKeys(Set<String> keys) {
        // Null keys are dropped and the empty string is removed, and the set goes back to null if
        // nothing remains, so dbKeys is either null or non-empty. For example, keys {"", null}
        // leave dbKeys null.
        if(keys == null || keys.isEmpty())return;
        
        List<String> notNullKeys = Objects.grep(keys, new Objects.CollectionFilter<String>() {

            @Override
            public boolean accept(String s) {
                return s != null;
            }
        });
        
        if(notNullKeys.isEmpty())return;
        
        if(dbKeys == null)dbKeys = new TreeSet<String>();
        dbKeys.addAll(notNullKeys);
        dbKeys.remove("");
        
        if(dbKeys.isEmpty())dbKeys = null;
    }
    
    /**
     * This compares by dowId only, through Code.compareTo.
     */
    private int same(Code that) { return super.compareTo(that); }
    
    @Override
    public int compareTo(Code o) {
        int c = same(o);
        if(c != 0)return c;
        
        if(o instanceof RecordCode) {
            RecordCode that = (RecordCode) o;
            return nvl(dbKey, "").compareToIgnoreCase(nvl(that.dbKey, ""));
        }
        
        // Against a plain Code with an equal dowId, this returns 0.
        return c;
    }
    
    /**
     * The entire set is scanned on each call, so adding n codes takes quadratic time.
     */
    public static SortedSet<Code> add(SortedSet<Code> set, final Code code) {
        // two RecordCodes are ordered without regard to their database key
        if(set == null)set = new TreeSet<Code>(new Comparator<Code>() {
            
            @Override
            public int compare(Code o1, Code o2) {
                // Mixed pairs fall back to o1.compareTo, which also breaks ties on dbKey when o1
                // is a RecordCode.
                if(o1 instanceof RecordCode && o2 instanceof RecordCode) {
                    return ((RecordCode) o1).same(o2);
                }
                
                return o1.compareTo(o2);
            }
        });
        
        // A match needs a RecordCode with the same dowId, whatever its dbKey, and only then are
        // its keys merged into the existing entry.
        Code old = Objects.first(Objects.grep(set, new Objects.CollectionFilter<Code>() {
            
            @Override
            public boolean accept(Code c) {
                return c instanceof RecordCode && ((RecordCode) c).same(code) == 0;
            }
        }));
                
        // For example, with a set holding dowId "A" and key "k1", adding dowId "a" with key "k2"
        // matches it and yields keys {k1, k2}, while the new code and description are dropped.
        if(old instanceof RecordCode) {
            ((RecordCode) old).addDbKeys(code);
        } else {
            // Even a RecordCode is wrapped in a new copy, so the caller's object never enters the
            // set.
            set.add(new RecordCode(code));
        }
        
        return set;
    }
    
}
