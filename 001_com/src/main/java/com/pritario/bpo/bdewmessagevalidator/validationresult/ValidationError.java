/*
 * Base for these validation results, holding the definition entry, the data entry, its parent and
 * a typed param. getText merges getTemplate with getParams through String.format, and subclasses
 * supply the numeric code and the template. Lombok generates getters, equals/hashCode over the
 * four fields, and a protected constructor taking them in declaration order.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import de.miroria.tools.Objects;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import java.util.List;

@Getter
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class ValidationError<T> {

    private final JBdewEntry bdewEntry;
    private final JBdewDataEntry bdewDataEntry;
    private final JBdewDataEntry bdewDataEntryParent;
    private final T param;

    public final String getText() {
        // String.format throws if there are fewer params than %s placeholders and ignores any
        // extra ones.
        return String.format(getTemplate(), getParams().toArray());
    }

    public abstract int getCode();

    public abstract String getTemplate();

    protected List<Object> getParams() {
        // The default three values are the param, the entry description and the segment
        // description, matching templates with three %s placeholders.
        return Objects.asList(getParam(), getBdewEntry().getDescription(), getBdewEntry().getSegment().getDescription());
    }
}
