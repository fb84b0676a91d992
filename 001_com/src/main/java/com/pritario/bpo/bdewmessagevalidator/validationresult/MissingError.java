/*
 * Reports an element that is absent from the message. The error holds the definition entry and the
 * data entry under which the element was expected. getParams extends the base's three arguments
 * with a fourth, a group suffix, which fills the trailing %s of the template. addTo gates creation
 * on bit 1.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MissingError extends ValidationError<String> {

    private static final int CODE = 1;
    private static final String TEMPLATE = "Element fehlt: '%s'. Name: '%s'. Segment: '%s'.%s";

    public MissingError(JBdewEntry bdewEntry, JBdewDataEntry parent) {
        // The data entry is null because nothing was found; the parameter list is built only from
        // getBdewEntry, so the null is never read there.
        super(bdewEntry, null, parent, bdewEntry.getName());
    }

    public static boolean isActive(int detectionLevel) {
        return (detectionLevel & CODE) == CODE;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getTemplate() {
        return TEMPLATE;
    }

    @Override
    protected List<Object> getParams() {
        // Copying into a new ArrayList lets the extra item be appended whatever kind of list the
        // base method returns.
        List<Object> objects= new ArrayList<>(super.getParams());
        JBdewEntry group = getBdewEntry().getGroup();
        // Having no group, or a group named "SG0", yields an empty suffix. A group "SG5" described
        // as "X" yields " Gruppe: 'SG5 - X'.".
        boolean realSG = group != null && !"SG0".equals(group.getName());
        objects.add(realSG ? String.format(" Gruppe: '%s - %s'.", group.getName(), group.getDescription()) : "");
        return objects;
    }

    public static void addTo(Collection<ValidationError> errors, int detectionLevel, JBdewEntry entry, JBdewDataEntry parent) {
        if (isActive(detectionLevel)) {
            errors.add(new MissingError(entry, parent));
        }
    }

}
