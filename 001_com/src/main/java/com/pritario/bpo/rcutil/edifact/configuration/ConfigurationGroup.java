/*
 * Configuration part holding an ordered list of child parts, along with a group number and a
 * nesting level.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import java.util.List;

public class ConfigurationGroup extends ConfigurationPart {

    private int group;
    private int level;
    private List<ConfigurationPart> content;

    public ConfigurationPart getPart(int index) {
        return this.content.get(index);
    }

    /**
     * Requires non-empty content whose first part is a ConfigurationSegment; otherwise get(0) or
     * the cast throws.
     */
    public boolean startsWith(String segment) {
        return ((ConfigurationSegment) this.getPart(0)).getSegment().equals(segment);
    }

    public int getContentSize() {
        return this.content.size();
    }

    public int getGroup() {
        return this.group;
    }

    public int getLevel() {
        return this.level;
    }

    public List<ConfigurationPart> getContent() {
        return this.content;
    }
}
