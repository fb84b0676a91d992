/*
 * Turns a message's segment tree into XML and stores it, together with header data, as a
 * MessageBuffer. process walks group 0 recursively: groups become group elements with a number,
 * segments become named segment elements, and composites and simples become elements carrying a
 * code. It then reads the format, partners and reference number, plus the identifier from the
 * first top-level BGM and the date from the first top-level DTM, and passes the buffer to Storage.
 * The storage is the only state kept between calls, and each call creates its own factory and
 * writers.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants;
import com.pritario.bpo.rcutil.edifact.importer.model.Composite;
import com.pritario.bpo.rcutil.edifact.importer.model.Data;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormat;
import com.pritario.bpo.rcutil.edifact.importer.model.Part;
import com.pritario.bpo.rcutil.edifact.importer.model.Partner;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;
import com.pritario.bpo.rcutil.edifact.importer.model.Simple;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class BufferBuilderImpl implements BufferBuilder {

    private final Storage storage;

    @Override
    public void process(ProcessingStatus processingStatus, Message message, boolean ignoreMessage) {
        final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        final SegmentGroup group0 = message.getGroup0();
        final StringWriter stringWriter = new StringWriter();
        try {
            XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stringWriter);
            try {
                writer.writeStartDocument();
                writer.writeStartElement("message");
                writeGroup(writer, group0);
                writer.writeEndElement();
                writer.writeEndDocument();
            } finally {
                writer.close();
            }
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a StringWriter has no effect, so toString below still returns the
                // written XML.
                stringWriter.close();
            } catch (IOException e) {
                // ignore
            }
        }
        // Sender and recipient are dereferenced directly, so the message must carry both.
        final MessageFormat messageFormat = message.getMessageDescription().getMessageFormat();
        final Partner sender = message.getSender();
        final Partner recipient = message.getRecipient();
        final MessageBuffer messageBuffer = new MessageBuffer(message.getInterchange(), messageFormat,
            new MessageBuffer.BufferPartner(sender.getIdentification(), sender.getQualifier()),
            new MessageBuffer.BufferPartner(recipient.getIdentification(), recipient.getQualifier()),
            message.getMessageDescription().getReferenceNumber(),
            findMessageIdentifier(group0), findMessageDateTime(group0),
            stringWriter.toString());
        storage.storeBuffers(processingStatus, messageBuffer);
    }

    /**
     * Parts keep their list order in the XML, and any part that is neither a group nor a segment
     * is skipped.
     */
    private void writeSegmentGroupContents(final XMLStreamWriter writer, final SegmentGroup segmentGroup)
            throws XMLStreamException {
        for (Part part : segmentGroup.getParts()) {
            if (part instanceof SegmentGroup) {
                final SegmentGroup group = (SegmentGroup) part;
                writeGroup(writer, group);
            } else if (part instanceof Segment) {
                writeSegment(writer, (Segment) part);
            }
        }
    }

    /**
     * For example, group 4 becomes a group element with number="4" that wraps its children in
     * order.
     */
    private void writeGroup(final XMLStreamWriter writer, final SegmentGroup group)
            throws XMLStreamException {
        writer.writeStartElement("group");
        writer.writeAttribute("number", String.valueOf(group.getGroupNumber()));
        writeSegmentGroupContents(writer, group);
        writer.writeEndElement();
    }

    private void writeSegment(final XMLStreamWriter writer, final Segment segment)
            throws XMLStreamException {
        writer.writeStartElement("segment");
        writer.writeAttribute("name", segment.getName());
        writeDatas(writer, segment.getDatas());
        writer.writeEndElement();
    }

    private void writeDatas(final XMLStreamWriter writer, final List<? extends Data> datas)
            throws XMLStreamException {
        for (Data data: datas) {
            writeData(writer, data);
        }
    }

    private void writeData(final XMLStreamWriter writer, final Data data)
            throws XMLStreamException {
        // A null code is written as "undefined", so the attribute is always present.
        final String code = data.getCode() != null ? data.getCode() : "undefined";
        // Data that is neither Composite nor Simple writes nothing.
        if (data instanceof Composite) {
            writer.writeStartElement("composite");
            writer.writeAttribute("code", code);
            writeDatas(writer, ((Composite) data).getSimples());
            writer.writeEndElement();
        } else if (data instanceof Simple) {
            final String value = ((Simple) data).getValue();
            // Null and empty values both become a self-closing simple element, so the two cannot
            // be told apart in the XML.
            if (value == null || value.length() <= 0) {
                writer.writeEmptyElement("simple");
                writer.writeAttribute("code", code);
            } else {
                writer.writeStartElement("simple");
                writer.writeAttribute("code", code);
                writer.writeCharacters(value);
                writer.writeEndElement();
            }
        }
    }

    /**
     * Only the direct parts of group 0 are searched, not nested groups. The first BGM wins, and
     * the result is null when there is none.
     */
    private String findMessageIdentifier(final SegmentGroup group) {
        return group.getParts().stream()
            .filter(part -> part instanceof Segment && "BGM".equals(((Segment) part).getName()))
            .findFirst()
            .map(part -> ((Segment) part).getValue(EdifactConstants.BGM_REFERENCENUMBER))
            .orElse(null);
    }

    /**
     * As with BGM, only the first top-level DTM is used. With no DTM the date is null, and
     * MessageBuffer.toString allows for that.
     */
    private MessageBuffer.BufferDateTime findMessageDateTime(final SegmentGroup group) {
        return group.getParts().stream()
            .filter(part -> part instanceof Segment && "DTM".equals(((Segment) part).getName()))
            .findFirst()
            .map(part -> new MessageBuffer.BufferDateTime(((Segment) part).getValue(EdifactConstants.DTM_VALUE),
                ((Segment) part).getValue(EdifactConstants.DTM_FORMAT)))
            .orElse(null);
    }

    public BufferBuilderImpl(final Storage storage) {
        this.storage = storage;
    }
}
