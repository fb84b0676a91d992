/*
 * Models one message inside an interchange: the persisted link to its interchange, the root
 * segment group, the description and the partners, plus in-memory parsing context such as the
 * definition, table structure, column map, segment definitions and time zone. The nested
 * description types let a description be stored as an embedded value or reached through a proxy
 * whose target is set later. SegmentKey pairs a group number with a segment tag for use as a map
 * key.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.common.db.TablesStructure;

import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@Entity
@lombok.Getter
public class Message extends DBObject {
	
    @ManyToOne
    private Interchange interchange;
    /**
     * Root of the segment group tree; saving or removing the message cascades to it.
     */
    @OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
    private SegmentGroup group0;
    private MessageDescription messageDescription;
    /**
     * These context fields are set only by the public constructor, so they are null or zero on
     * messages loaded from the database.
     */
    @Transient
    private transient int startSegmentNumber;
    @Transient
    private transient MessageDefinition messageDefinition;
    @Transient
    private transient TablesStructure tablesStructure;
    @Transient
    private transient Map<String, Collection<String>> databaseColumns;
    @AttributeOverrides({@AttributeOverride(name = "identification", column = @Column(name = "senderIdentification")),
        @AttributeOverride(name = "qualifier", column = @Column(name = "senderQualifier"))})
    @lombok.Setter
    private Partner sender = Partner.DUMMY_PARTNER;
    @AttributeOverrides({@AttributeOverride(name = "identification", column = @Column(name = "recipientIdentification")),
        @AttributeOverride(name = "qualifier", column = @Column(name = "recipientQualifier"))})
    @lombok.Setter
    private Partner recipient = Partner.DUMMY_PARTNER;
    @lombok.Setter
	@Transient
    private transient Map<SegmentKey, List<SegmentDefinition>> segmentDefinitions;
    @lombok.Setter
	@Transient
    private transient ZoneId timeZone = null;

    public Message(Interchange interchange, MessageDescription messageDescription, MessageDefinition messageDefinition, TablesStructure tablesStructure,
        Map<String, Collection<String>> databaseColumns, SegmentGroup group0, int startSegmentNumber) {
        this();
        this.interchange = interchange;
        this.messageDescription = messageDescription;
        this.messageDefinition = messageDefinition;
        this.tablesStructure = tablesStructure;
        this.databaseColumns = databaseColumns;
        this.group0 = group0;
        this.startSegmentNumber = startSegmentNumber;
    }
    
    protected Message() { }

    /**
     * Limited to the description, so printing a message does not walk its interchange or segment
     * groups.
     */
    @Override
    public String toString() {
        return "Message(messageDescription=" + this.getMessageDescription() + ")";
    }

	@lombok.Getter
	@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
	@lombok.AllArgsConstructor
	@lombok.ToString
	@Embeddable
	public static class MessageDescriptionImpl implements MessageDescription {
		
		private String referenceNumber;
		private MessageFormat messageFormat;
		
	}
	
	public interface MessageDescription {
	
		public String getReferenceNumber();
		public MessageFormat getMessageFormat();
	
	}
	
	/**
	 * Every call forwards to the target, so reading through the proxy before setMessageDescription
	 * throws NullPointerException.
	 */
	public static class MessageDescriptionProxy implements MessageDescription {
		
		private MessageDescription messageDescription;
		
		public void setMessageDescription(MessageDescription messageDescription) {
			this.messageDescription = messageDescription;
		}
		
		public MessageDescription getMessageDescription() {
			return messageDescription;
		}

		@Override
		public String getReferenceNumber() {
			return getMessageDescription().getReferenceNumber();
		}

		@Override
		public MessageFormat getMessageFormat() {
			return getMessageDescription().getMessageFormat();
		}

	}
	
	public static class SegmentKey {
		
		private final int group;
		private final String segment;
		private final int hashCode;

		public SegmentKey(int group, String segment) {
			this.group = group;
			this.segment = segment;
			// Computed once by shifting the tag's hash left by five bits and adding the group: tag
			// "A" (hash 65) in group 3 gives 65*32+3 = 2083. A null segment throws
			// NullPointerException here.
			this.hashCode = (segment.hashCode() << 5) + group;
		}
		
		@Override
		public boolean equals(Object obj) {
			// The cached hash is compared first as a cheap rejection before the group and tag are
			// checked.
			return (obj instanceof SegmentKey)
					&& hashCode == ((SegmentKey)obj).hashCode
					&& group == ((SegmentKey)obj).group
					&& segment.equals(((SegmentKey)obj).segment);
		}
		
		@Override
		public int hashCode() {
			return hashCode;
		}
		
		@Override
		public String toString() {
			return "[" + group + "," + segment + "]";
		}

	}

}
