package com.pritario.bpo.xml.mig;

import com.pritario.bpo.json.mig.JMigCode;
import com.pritario.bpo.json.mig.JMigComposite;
import com.pritario.bpo.json.mig.JMigGroup;
import com.pritario.bpo.json.mig.JMigGroupChild;
import com.pritario.bpo.json.mig.JMigMessage;
import com.pritario.bpo.json.mig.JMigSegment;
import com.pritario.bpo.json.mig.JMigSegmentChild;
import com.pritario.bpo.json.mig.JMigSimple;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Der XMigWriter ist der Writer für XMigMessage Objekte.
 */
public class XMigWriter
{
	/**
	 * Konvertiert ein {@link JMigMessage} zu einem XML-Dokument und schreibt dieses in den gegebenen Ziel-Pfad
	 *
	 * @param migMessage Zu konvertierende JMigMessage
	 * @param target     Ziel-Datei für XMLMessage
	 *
	 * @throws SAXException tritt auf, wenn das XML-Schema nicht geladen werden konnte
	 * @throws JAXBException tritt auf, wenn ein Fehler bei der Konvertierung der JMigMessage zur XMLMessage augetreten ist
	 * @throws IOException tritt auf, wenn das Zielverzeichnis nicht angelegt werden konnte
	 */
	public static void toXml( JMigMessage migMessage, File target ) throws SAXException, JAXBException, IOException
	{
		// Conversion runs before the schema is loaded or any directory is created, so a conversion
		// failure leaves the file system untouched.
		JAXBElement<XMigMessage> msg = MigConverter.convert( migMessage );

		SchemaFactory sf = SchemaFactory.newInstance( "http://www.w3.org/2001/XMLSchema" );
		// The schema resource is looked up through the class loader of migMessage's class;
		// saveSchema uses XMigWriter's loader instead.
		ClassLoader classLoader = migMessage.getClass().getClassLoader();

		Schema schema;
		try( InputStream xsd = classLoader.getResourceAsStream( "migTypes.xsd" ) )
		{
			StreamSource source = new StreamSource( xsd );
			schema = sf.newSchema( source );
		}
		// Building the context from the package name picks up ObjectFactory, including its
		// substitution-group declarations.
		JAXBContext jaxbContext = JAXBContext.newInstance( XMigMessage.class.getPackage().getName() );

		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty( Marshaller.JAXB_ENCODING, "UTF-8" );
		marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
		// With a schema set, marshal validates the tree against migTypes.xsd and fails with a
		// JAXBException if the tree does not conform.
		marshaller.setSchema( schema );

		// Missing parent directories are created first; existing ones are left as they are.
		Files.createDirectories( target.getAbsoluteFile().getParentFile().toPath() );
		marshaller.marshal( msg, target );
	}

	/**
	 * Kopiert ein XML-Schema ins Dateisystem
	 *
	 * @param target Zielpfad für das XML-Schema
	 */
	public static void saveSchema( File target ) throws IOException
	{
		ClassLoader classLoader = XMigWriter.class.getClassLoader();
		// try-with-resources accepts a null resource without closing it, so the null check inside
		// the block is what reports a missing schema.
		try( InputStream schema = classLoader.getResourceAsStream( "migTypes.xsd" ) )
		{
			if ( schema == null )
				throw new FileNotFoundException( "Das Schema konnte nicht gespeichert werden." );

			Files.createDirectories( target.getAbsoluteFile().getParentFile().toPath() );
			// Without REPLACE_EXISTING, copying onto an existing file throws
			// FileAlreadyExistsException.
			Files.copy( schema, target.toPath(), StandardCopyOption.REPLACE_EXISTING );
		}
	}

	/**
	 * JMig - XMig Konverter Klasse
	 */
	private static class MigConverter
	{
		/**
		 * A new converter, and with it a new ObjectFactory, is created for every message, so no
		 * state is carried between conversions.
		 */
		private ObjectFactory of;

		private MigConverter()
		{
			of = new ObjectFactory();
		}

		/**
		 * Konvertiert ein JMigMessage Objekt zu einem XMigMessage Objekt
		 *
		 * @param message Zu konvertierendes JMigMessage Objekt
		 *
		 * @return Konvertiertes XMigMessage Objekt
		 */
		private static JAXBElement<XMigMessage> convert( JMigMessage message )
		{
			// This is the only entry point; the recursion below descends only as deep as the
			// input's group and segment nesting.
			return new MigConverter().createMessage( message );
		}

		/**
		 * Konvertiert ein JMigMessage Objekt zu einem JAXBElement
		 *
		 * @param message Zu konvertierendes JMigMessage Objekt
		 *
		 * @return Konvertiertes XMigMessage Objekt
		 */
		private JAXBElement<XMigMessage> createMessage( JMigMessage message )
		{
			XMigMessage xMigMessage = of.createXMigMessage();
			xMigMessage.setEdifactVersion( message.getEdifactVersion() );
			xMigMessage.setBdewVersion( message.getBdewVersion() );
			xMigMessage.setType( message.getType() );
			// Group zero is the root of the tree; every other group and segment is reached through
			// it.
			xMigMessage.setGroupZero( createGroupChild( message.getGroupZero() ) );

			return of.createXMigMessage( xMigMessage );
		}

		/**
		 * Erstellt ein XMigGroup Objekt aus einem JMigGroup Objekt
		 *
		 * @param group Zu konvertierendes JMigGroup Objekt
		 *
		 * @return Konvertiertes XMigGroup Objekt
		 */
		private XMigGroup createGroupChild( JMigGroup group )
		{
			XMigGroup xMigGroup = of.createXMigGroup();
			xMigGroup.setBez( group.getBez() );
			xMigGroup.setName( group.getName() );
			xMigGroup.setStdSt( group.getStdSt() );
			xMigGroup.setBdewSt( group.getBdewSt() );
			xMigGroup.setBdewMaxWdh( group.getBdewMaxWdh() );

			// Children keep their source order. A child that is neither a JMigGroup nor a
			// JMigSegment is not added.
			for ( JMigGroupChild<?> child : group.getChildren() )
			{
				if ( child instanceof JMigGroup )
				{
					xMigGroup.getGroupChild().add( createGroupChild( (JMigGroup) child ) );
				}
				else if ( child instanceof JMigSegment )
				{
					xMigGroup.getGroupChild().add( createGroupChild( (JMigSegment) child ) );
				}
			}

			return xMigGroup;
		}

		/**
		 * Erstellt ein XMigSegment Objekt aus einem JMigSegment Objekt
		 *
		 * @param segment Zu konvertierendes JMigSegment Objekt
		 *
		 * @return Konvertiertes XMigSegment Objekt
		 */
		private XMigSegment createGroupChild( JMigSegment segment )
		{
			XMigSegment xMigSegment = of.createXMigSegment();
			xMigSegment.setBez( segment.getBez() );
			xMigSegment.setStdSt( segment.getStdSt() );
			xMigSegment.setBdewSt( segment.getBdewSt() );
			xMigSegment.setBdewMaxWdh( segment.getBdewMaxWdh() );
			xMigSegment.setName( segment.getName() );
			xMigSegment.setRawName( segment.getRawName() );

			// Composites and simples keep their source order. Any other child type is not added.
			for ( JMigSegmentChild<?> child : segment.getChildren() )
			{
				if ( child instanceof JMigComposite )
				{
					xMigSegment.getSegmentChild().add( createSegmentChild( (JMigComposite) child ) );
				}
				else if ( child instanceof JMigSimple )
				{
					xMigSegment.getSegmentChild().add( createSegmentChild( (JMigSimple) child ) );
				}
			}

			return xMigSegment;
		}

		/**
		 * Erstellt ein XMigComposite Objekt aus einem JMigComposite Objekt
		 *
		 * @param composite Zu konvertierendes JMigComposite Objekt
		 *
		 * @return Konvertiertes XMigComposite Objekt
		 */
		private XMigComposite createSegmentChild( JMigComposite composite )
		{
			XMigComposite xMigComposite = of.createXMigComposite();
			// For composites and simples, the J-side code value becomes bez on the XMig side.
			xMigComposite.setBez( composite.getCode() );
			xMigComposite.setName( composite.getName() );
			xMigComposite.setStdSt( composite.getStdSt() );
			xMigComposite.setBdewSt( composite.getBdewSt() );
			xMigComposite.setBez( composite.getCode() );

			// A composite's children are always simples; they go into the simple list, not into
			// segmentChild.
			for ( JMigSimple simple : composite.getChildren() )
				xMigComposite.getSimple().add( createSegmentChild( simple ) );

			return xMigComposite;
		}

		/**
		 * Erstellt ein XMigSimple Objekt aus einem JMigSimple Objekt
		 *
		 * @param simple Zu konvertierendes JMigSimple Objekt
		 *
		 * @return Konvertiertes XMigSimple Objekt
		 */
		private XMigSimple createSegmentChild( JMigSimple simple )
		{
			XMigSimple xMigSimple = of.createXMigSimple();
			xMigSimple.setBez( simple.getCode() );
			xMigSimple.setName( simple.getName() );
			xMigSimple.setStdSt( simple.getStdSt() );
			xMigSimple.setBdewSt( simple.getBdewSt() );
			xMigSimple.setBdewFormat( simple.getBdewFormat() );

			for ( JMigCode code : simple.getChildren() )
				xMigSimple.getCode().add( createCode( code ) );

			return xMigSimple;
		}

		/**
		 * Erstellt ein XMigCode Objekt aus einem JMigCode Objekt
		 *
		 * @param code Zu konvertierendes JMigCode Objekt
		 *
		 * @return Konvertiertes XMigCode Objekt
		 */
		private XMigCode createCode( JMigCode code )
		{
			XMigCode xMigCode = of.createXMigCode();
			// A code's code value is written to name, and its description is written to
			// description.
			xMigCode.setName( code.getCode() );
			xMigCode.setDescription( code.getDescription() );

			return xMigCode;
		}
	}
}
