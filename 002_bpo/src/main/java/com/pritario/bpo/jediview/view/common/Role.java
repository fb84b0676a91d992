/*
 * Holds a fixed map from market-role short names to the resource keys of their full names, filled
 * once in a static block, and lists the short names in sorted order.
 */
package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Marktrollen with their resource keys
 */
public class Role implements JEdiViewResource {

    /**
     * map of all role short names to the resource keys of their names.
     */
    public static final Map<String, String> roleToResourceKey = new HashMap<>();

    static {
        // Values are resource keys that the role renderer and the role check boxes pass to
        // getString.
        roleToResourceKey.put("BIKO", "role.biko.name");
        roleToResourceKey.put("BKV", "role.bkv.name");
        roleToResourceKey.put("BTR", "role.btr.name");
        roleToResourceKey.put("LF", "role.lf.name");
        roleToResourceKey.put("ESA", "role.esa.name");
        roleToResourceKey.put("MSB", "role.msb.name");
        roleToResourceKey.put("MGV", "role.mgv.name");
        roleToResourceKey.put("NB", "role.nb.name");
        roleToResourceKey.put("KN", "role.kn.name");
        roleToResourceKey.put("RB", "role.rb.name");
        roleToResourceKey.put("ÜNB", "role.uenb.name");
    }

    /**
     * @return sorted list of all available roles
     */
    public static List<String> getAllRoles() {
        // HashMap order is unspecified, so the keys are copied and sorted in natural String order,
        // e.g. BIKO before BKV; ÜNB sorts last because Ü follows the ASCII capitals.
        return new ArrayList<>(roleToResourceKey.keySet()).stream()
                .sorted()
                .collect(Collectors.toList());
    }
}
