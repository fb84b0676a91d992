/*
 * Turns a JAhbMessages tree into an XML file, or copies the bundled ahbTypes.xsd schema to disk.
 * toXml first converts the source with the nested AhbConverter, which walks messages, then groups
 * and segments, then simples, then codes, building each node through ObjectFactory. It then loads
 * the schema from the classpath and marshals the result as indented UTF-8 with validation against
 * it. Neither public method keeps state between calls.
 */
package com.pritario.bpo.xml.ahb;

import com.pritario.bpo.json.ahb.JAhbMessage;
import com.pritario.bpo.json.ahb.JAhbMessages;
import com.pritario.bpo.json.ahb.JAhbQualifier;
import com.pritario.bpo.json.ahb.JAhbSegment;
import com.pritario.bpo.json.ahb.JAhbSegmentGroup;
import com.pritario.bpo.json.ahb.JAhbSimple;
import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class XAhbWriter {

    /**
     * Each convert call makes a fresh instance, so its ObjectFactory field is never shared across
     * conversions.
     */
    private static class AhbConverter {

        private ObjectFactory objectFactory = new ObjectFactory();

        private static JAXBElement<XAhbMessages> convert(JAhbMessages jAhbMessages) {
            return new AhbConverter().createMessages(jAhbMessages);
        }

        private JAXBElement<XAhbMessages> createMessages(JAhbMessages jAhbMessages) {
            XAhbMessages xAhbMessages = objectFactory.createXAhbMessages();
            // Messages are added in the order getMessages returns them; that list is iterated
            // directly, so a null list ends in a NullPointerException.
            for (JAhbMessage jAhbMessage : jAhbMessages.getMessages()) {
                xAhbMessages.getMessage().add(createMessage(jAhbMessage));
            }
            return objectFactory.createXAhbMessages(xAhbMessages);
        }

        private XAhbMessage createMessage(JAhbMessage jAhbMessage) {
            XAhbMessage xAhbMessage = objectFactory.createXAhbMessage();
            xAhbMessage.setId(jAhbMessage.getId());
            xAhbMessage.setDocumentVersion(jAhbMessage.getDocumentVersion());
            xAhbMessage.setMessageType(jAhbMessage.getMessageType());
            // Each child is matched by exact runtime class, not instanceof: a JAhbSegment becomes
            // an XAhbSegment, a JAhbSegmentGroup an XAhbGroup, and a child of any other class,
            // subclasses included, is dropped without error.
            for (IJAhbGroupOrSegment jAhbGroupOrSegment : jAhbMessage.getSegmentsOrSegmentGroups()) {
                if (jAhbGroupOrSegment.getClass() == JAhbSegment.class) {
                    XAhbSegment xAhbSegment = createSegment((JAhbSegment) jAhbGroupOrSegment);
                    xAhbMessage.getGroupOrSegment().add(xAhbSegment);
                }
                if (jAhbGroupOrSegment.getClass() == JAhbSegmentGroup.class) {
                    xAhbMessage.getGroupOrSegment().add(createGroup((JAhbSegmentGroup) jAhbGroupOrSegment));
                }
            }
            return xAhbMessage;
        }

        private XAhbGroup createGroup(JAhbSegmentGroup jAhbSegmentGroup) {
            XAhbGroup xAhbGroup = objectFactory.createXAhbGroup();
            // The source id becomes the bez element; the two checks below treat a null conditions
            // array or a null segment array as empty.
            xAhbGroup.setBez(jAhbSegmentGroup.getId());
            xAhbGroup.setStatus(createStatus(jAhbSegmentGroup.getStatus()));
            if (jAhbSegmentGroup.getConditions() != null) {
                xAhbGroup.getCondition().addAll(Arrays.asList(jAhbSegmentGroup.getConditions()));
            }
            if (jAhbSegmentGroup.getSegments() != null) {
                for (JAhbSegment jAhbSegment : jAhbSegmentGroup.getSegments()) {
                    XAhbSegment xAhbSegment = createSegment(jAhbSegment);
                    xAhbGroup.getSegment().add(xAhbSegment);
                }
            }
            return xAhbGroup;
        }

        private XAhbSegment createSegment(JAhbSegment jAhbSegment) {
            XAhbSegment xAhbSegment = objectFactory.createXAhbSegment();
            xAhbSegment.setBez(jAhbSegment.getId());
            // Unlike createSimple, the description is copied unchecked, so an empty string here is
            // written as an empty description element.
            xAhbSegment.setDescription(jAhbSegment.getDescription());
            xAhbSegment.setStatus(createStatus(jAhbSegment.getStatus()));
            if (jAhbSegment.getConditions() != null) {
                xAhbSegment.getCondition().addAll(Arrays.asList(jAhbSegment.getConditions()));
            }
            if (jAhbSegment.getSimples() != null) {
                for (JAhbSimple jAhbSimple : jAhbSegment.getSimples()) {
                    XAhbSimple xAhbSimple = createSimple(jAhbSimple);
                    xAhbSegment.getSimple().add(xAhbSimple);
                }
            }
            return xAhbSegment;
        }

        private XAhbSimple createSimple(JAhbSimple jAhbSimple) {
            XAhbSimple xAhbSimple = objectFactory.createXAhbSimple();
            xAhbSimple.setBez(jAhbSimple.getId());
            // Only a non-empty description is copied; with null or "" the field stays null and the
            // element is left out.
            if (jAhbSimple.getDescription() != null && !jAhbSimple.getDescription().isEmpty()) {
                xAhbSimple.setDescription(jAhbSimple.getDescription());
            }
            xAhbSimple.setStatus(createStatus(jAhbSimple.getStatus()));
            if (jAhbSimple.getConditions() != null) {
                xAhbSimple.getCondition().addAll(Arrays.asList(jAhbSimple.getConditions()));
            }
            if (jAhbSimple.getQualifiers() != null) {
                // Each qualifier becomes one code entry, in source order, named by the qualifier's
                // id.
                for (JAhbQualifier jAhbQualifier : jAhbSimple.getQualifiers()) {
                    XAhbCode xAhbCode = createCode(jAhbQualifier);
                    xAhbSimple.getCode().add(xAhbCode);
                }
            }
            return xAhbSimple;
        }


        private XAhbCode createCode(JAhbQualifier jAhbQualifier) {
            XAhbCode xAhbCode = objectFactory.createXAhbCode();
            xAhbCode.setName(jAhbQualifier.getId());
            xAhbCode.setDescription(jAhbQualifier.getDescription());
            xAhbCode.setStatus(createStatus(jAhbQualifier.getStatus()));
            if (jAhbQualifier.getConditions() != null) {
                xAhbCode.getCondition().addAll(Arrays.asList(jAhbQualifier.getConditions()));
            }
            return xAhbCode;
        }

        private XAhbStatus createStatus(JAhbStatus jAhbStatus) {
            XAhbStatus xAhbStatus = objectFactory.createXAhbStatus();
            // Both the status and its inner value are dereferenced without checks, so every
            // converted node's source must carry a status with a value, or a NullPointerException
            // ends the conversion.
            xAhbStatus.setStatus(jAhbStatus.getStatus().getText());
            if (jAhbStatus.getExpression() != null && !jAhbStatus.getExpression().isEmpty()) {
                xAhbStatus.setExpression(jAhbStatus.getExpression());
            }
            return xAhbStatus;
        }
    }

    /**
     * Converts first, then builds the schema and marshaller, and only then touches the file
     * system, so a failure during conversion or schema loading leaves the target untouched.
     */
    public static void toXml(JAhbMessages jAhbMessages, File target) throws SAXException, JAXBException, IOException {
        JAXBElement<XAhbMessages> msg = AhbConverter.convert(jAhbMessages);
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // The schema is looked up through the class loader of the source object's class, whereas
        // saveSchema uses XAhbWriter's own loader.
        ClassLoader classLoader = jAhbMessages.getClass().getClassLoader();
        Schema schema;
        try (InputStream xsd = classLoader.getResourceAsStream("ahbTypes.xsd")) {
            StreamSource source = new StreamSource(xsd);
            schema = sf.newSchema(source);
        }
        // Built from the package name, so JAXB finds the bindings through this package's
        // ObjectFactory.
        JAXBContext jaxbContext = JAXBContext.newInstance(XAhbMessage.class.getPackage().getName());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // With a schema set, marshal checks the tree as it writes and throws a JAXBException on
        // any violation.
        marshaller.setSchema(schema);
        // The absolute form gives a parent even for a bare name such as out.xml, whose plain
        // getParentFile would be null; directories that already exist are accepted.
        Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
        marshaller.marshal(msg, target);
    }

    public static void saveSchema(File location) throws IOException {
        ClassLoader classLoader = XAhbWriter.class.getClassLoader();
        try (InputStream schema = classLoader.getResourceAsStream("ahbTypes.xsd")) {
            // getResourceAsStream returns null when the resource is absent; this check turns that
            // into a FileNotFoundException before any directory is made, and an existing file at
            // the location is later overwritten.
            if (schema == null) {
                throw new FileNotFoundException("Das Schema konnte nicht gespeichert werden.");
            }
            Files.createDirectories(location.getAbsoluteFile().getParentFile().toPath());
            Files.copy(schema, location.toPath(),StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
