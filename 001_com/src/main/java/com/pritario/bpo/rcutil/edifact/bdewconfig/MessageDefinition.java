/*
 * Describes one message definition: its message type, EDIFACT and BDEW versions, a definition
 * version, its tables and check identifiers, and group0, a GroupDefinition. compareTo orders
 * definitions by message type, then EDIFACT version, then BDEW version, and ignores the remaining
 * fields. The constructor and setters store the given collections as they are, and the getters
 * return those same references.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import java.util.Collection;

public class MessageDefinition implements Comparable {

    @Override
    public int compareTo(Object o) {
        if (o == null) return -1;
        if (!(o instanceof MessageDefinition)) throw new IllegalArgumentException("Class of object to compare does not match");
        int i = this.getMessageType().compareTo(((MessageDefinition) o).getMessageType());
        if (i == 0) {
            i = this.getEdifactVersion().compareTo(((MessageDefinition) o).edifactVersion);
            if (i == 0) {
                i = this.getBdewVersion().compareTo(((MessageDefinition) o).bdewVersion);
            }
        }
        return i;
    }

    private String messageType;
    private String edifactVersion;
    private String bdewVersion;
    private String definitionVersion;
    private Collection<TableDefinition> tables;
    private Collection<CheckIdentifierColumnDefinition> checkIdentifiers;
    private GroupDefinition group0;

    public MessageDefinition() {
    }

    /**
     * Keeps references to the given collections and group, so later changes made by the caller
     * show up here.
     */
    public MessageDefinition(String messageType,
            String edifactVersion,
            String bdewVersion,
            String definitionVersion,
            Collection<TableDefinition> tables,
            Collection<CheckIdentifierColumnDefinition> checkIdentifiers,
            GroupDefinition group0) {
        this.messageType = messageType;
        this.edifactVersion = edifactVersion;
        this.bdewVersion = bdewVersion;
        this.definitionVersion = definitionVersion;
        this.tables = tables;
        this.checkIdentifiers = checkIdentifiers;
        this.group0 = group0;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getEdifactVersion() {
        return this.edifactVersion;
    }

    public String getBdewVersion() {
        return this.bdewVersion;
    }

    public String getDefinitionVersion() {
        return this.definitionVersion;
    }

    public Collection<TableDefinition> getTables() {
        return this.tables;
    }

    public Collection<CheckIdentifierColumnDefinition> getCheckIdentifiers() {
        return this.checkIdentifiers;
    }

    public GroupDefinition getGroup0() {
        return this.group0;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setEdifactVersion(String edifactVersion) {
        this.edifactVersion = edifactVersion;
    }

    public void setBdewVersion(String bdewVersion) {
        this.bdewVersion = bdewVersion;
    }

    public void setDefinitionVersion(String definitionVersion) {
        this.definitionVersion = definitionVersion;
    }

    public void setTables(Collection<TableDefinition> tables) {
        this.tables = tables;
    }

    public void setCheckIdentifiers(Collection<CheckIdentifierColumnDefinition> checkIdentifiers) {
        this.checkIdentifiers = checkIdentifiers;
    }

    public void setGroup0(GroupDefinition group0) {
        this.group0 = group0;
    }

    @Override
    public String toString() {
        return "MessageDefinition(messageType=" + this.getMessageType() + ", edifactVersion=" + this.getEdifactVersion() + ", bdewVersion=" + this.getBdewVersion() + ", definitionVersion=" + this.getDefinitionVersion() + ", tables=" + this.getTables() + ", checkIdentifiers=" + this.getCheckIdentifiers() + ", group0=" + this.getGroup0() + ")";
    }
}
