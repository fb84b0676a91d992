package com.pritario.bpo.rcutil.edifact.importer.status;

import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse, die den aktuellen Status des Imports verwaltet.
 * Sie ist verantwortlich für das Speichern, was im Fehlerfall aufgetreten ist und,
 * welche Nachricht es betroffen hat.<br>
 * Zum Starten eines neuen Imports muss die Methode {@link #startInterchange()} aufgerufen
 * werden. Dann kann der Status aller weiteren Nachrichten des Imports getestet werden.
 * Für jede nächste Nachricht innerhalb des bestehenden Imports muss {@link #startMessage()} aufgerufen
 * werden.<br>
 * <b>Achtung: </b> Die Klasse ist nicht Thread-sicher und sollte deshalb nicht von mehreren Objekten
 * gleichzeitig verwendet werden.
 */
public class StatusManagerImpl implements StatusManager {

    private static final Logger log = LoggerFactory.getLogger(StatusManagerImpl.class);

    @Getter private Message message = null;
    @Getter private volatile Interchange interchange = null;
    private volatile boolean abortImport = false;

    @Getter private String text = null;
    @Getter private Exception exception = null;

    /**
     * Loggt die übergebene Nachricht mit DEBUG.
     * @param text Nachricht
     * @param e Exception
     */
    @Override
    public void info(String text, Exception e) {
        // The exception is logged with its stack trace at DEBUG; a null exception logs only the
        // text.
        log.debug(text, e);
    }

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Nachricht gefordert ist und speichert den
     * übergebenen Text zusammen mit der übergebenen Exception.
     * @param message die aktuelle Nachricht, die abgebrochen werden soll.
     * @param text Fehlermeldung
     * @param e Exception
     */
    @Override
    public void abortMessage(Message message, String text, Exception e) {
        // Text and exception are shared with interchange aborts, so the latest request overwrites
        // those of an earlier one.
        this.message = message;
        this.text = text;
        this.exception = e;
        log.warn("Abbruch des Imports der Nachricht: " + text, e);
    }

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Interchange gefordert ist und speichert den
     * übergebenen Text zusammen mit der übergebenen Exception.
     * @param interchange die aktuelle Interchange, die abgebrochen werden soll.
     * @param text Fehlermeldung
     * @param e Exception
     */
    @Override
    public void abortInterchange(Interchange interchange, String text, Exception e) {
        this.interchange = interchange;
        this.text = text;
        this.exception = e;
        log.warn("Abbruch des Imports der Nachrichtendatei: " + text, e);
    }

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Interchange gefordert ist und speichert den
     * übergebenen Text ohne Exception.
     * @param interchange die aktuelle Interchange, die abgebrochen werden soll.
     * @param text        Fehlermeldung
     */
    @Override
    public void abortInterchange(Interchange interchange, String text) {
        // With a null exception the warning is logged without a stack trace.
        abortInterchange(interchange, text, null);
    }

    /**
     * Prüft, ob bereits ein Abbruch der aktuellen Nachricht gefordert wurde.
     * @return <code>true</code>, wenn ein Abbruch der aktuellen Nachricht gefordert wurde
     */
    @Override
    public boolean isAbortMessage() {
        // An interchange abort or abortImport also counts as a message abort. Every later message
        // of an aborted interchange therefore reports aborted until startInterchange clears it;
        // startMessage alone does not.
        return message != null || interchange != null || abortImport;
    }

    /**
     * Prüft, ob bereits ein Abbruch der aktuellen Interchange gefordert wurde.
     * @return <code>true</code>, wenn ein Abbruch der aktuellen Interchange gefordert wurde
     */
    @Override
    public boolean isAbortInterchange() {
        return abortImport || interchange != null;
    }

    public void startMessage() {
        // Leaves the interchange abort in place, so isAbortMessage can stay true after this call.
        message = null;
        text = null;
        exception = null;

        log.debug("Beginn des Imports einer Nachricht");
    }

    public void startInterchange() {
        // abortImport is not reset here, so once it is true it outlasts every interchange.
        interchange = null;
        message = null;
        text = null;
        exception = null;

        log.debug("Beginn des Imports einer Nachrichtendatei");
    }

    public boolean isAbortImport() {
        return abortImport;
    }

}
