/*
 * Holds a sorted set of codes and converts the whole holder to and from JSON with Gson. Each add
 * goes through RecordCode.add, which creates the set on first use and merges codes that share a
 * dowId into one entry.
 */
package com.pritario.bpo.json.ui.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public class Codes {
    
    private SortedSet<Code> codes;
    
    public void add(String dowId, String code, String description) {
        add(new Code(dowId, code, description));
    }
    
    public void addAll(Collection<Code> codes) {
        // A null collection is ignored.
        if(codes != null)for(Code code : codes)add(code);
    }
    
    public void add(Code code) { codes = RecordCode.add(codes, code); }
    
    /**
     * With nothing added, this returns a fresh empty set that is not stored, so adding to it has
     * no effect here.
     */
    public SortedSet<Code> getCodes() { return (codes != null)? codes : new TreeSet<Code>(); }
    
    public static Codes fromJson(String codes) {
        Gson gson = createGsonBuilder().create();
        return gson.fromJson(codes, Codes.class);
    }
    
    public String toJson() {
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }
    
    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Boolean.getBoolean reads the system property json.pretty-printing, and it is true only
        // when the property equals "true", ignoring case.
        boolean pp = Boolean.getBoolean("json.pretty-printing");
        return (pp)? gsonBuilder.setPrettyPrinting() : gsonBuilder;
    }
}
