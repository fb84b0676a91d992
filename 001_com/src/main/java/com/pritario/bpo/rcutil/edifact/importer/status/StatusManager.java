package com.pritario.bpo.rcutil.edifact.importer.status;

import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;

/**
 * Records abort requests while an import runs. An implementation stores each request with its text
 * and exception. Callers check isAbortMessage or isAbortInterchange to decide whether to skip the
 * rest. They call startMessage before each message and startInterchange before each interchange,
 * so that a request from the previous unit does not carry over.
 */
public interface StatusManager {

    /**
     * Loggt die übergebene Nachricht mit DEBUG.
     * @param text Nachricht
     * @param e Exception
     */
    void info(String text, Exception e);

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Nachricht gefordert ist und speichert den
     * übergebenen Text zusammen mit der übergebenen Exception.
     * @param message die aktuelle Nachricht, die abgebrochen werden soll.
     * @param text Fehlermeldung
     * @param e Exception
     */
    void abortMessage(Message message, String text, Exception e);

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Interchange gefordert ist und speichert den
     * übergebenen Text zusammen mit der übergebenen Exception.
     * @param interchange die aktuelle Interchange, die abgebrochen werden soll.
     * @param text Fehlermeldung
     * @param e Exception
     */
    void abortInterchange(Interchange interchange, String text, Exception e);

    /**
     * Speichert in diesem Objekt selbst ab, dass ein Abbruch der aktuellen Interchange gefordert ist und speichert den
     * übergebenen Text ohne Exception.
     * @param interchange die aktuelle Interchange, die abgebrochen werden soll.
     * @param text Fehlermeldung
     */
    void abortInterchange(Interchange interchange, String text);

    /**
     * Prüft, ob bereits ein Abbruch der aktuellen Nachricht gefordert wurde.
     * @return <code>true</code>, wenn ein Abbruch der aktuellen Nachricht gefordert wurde
     */
    boolean isAbortMessage();

    /**
     * Prüft, ob bereits ein Abbruch der aktuellen Interchange gefordert wurde.
     * @return <code>true</code>, wenn ein Abbruch der aktuellen Interchange gefordert wurde
     */
    boolean isAbortInterchange();

    /**
     * Setzt den Status der Nachricht wieder auf OK zurück.
     */
    void startMessage();

    /**
     * Setzt den Status der Interchange wieder auf OK zurück.
     */
    void startInterchange();


}
