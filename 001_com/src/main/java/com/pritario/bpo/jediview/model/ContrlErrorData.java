/*
 * Copies a CONTRL DataError into immutable view fields, all set once in the constructor and only
 * read afterwards. It keeps the numeric error code and a combined code label, plus the text and
 * the segment, data and composite positions. It also builds a file segment label using text
 * fetched by key through getString from JEdiViewResource.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;

/**
 * View model class of a CONTRL error.
 */
public class ContrlErrorData implements JEdiViewResource {

    private final Integer errorCode;
    private final String code;
    private final String description;
    private final Integer segment;
    private final Integer data;
    private final Integer element;
    private final String fileSegment;
    private final Integer fileSegmentPosition;

    /**
     * Initializes the instance.
     *
     * @param error The CONTRL error.
     */
    public ContrlErrorData(DataError error) {
        DataError.DataErrorCode errorCode = error.getErrorCode();
        this.errorCode = errorCode.getErrorCode();
        // Joins the numeric code with the enum constant name, for example code 5 on constant X
        // gives "5 - X".
        code = errorCode.getErrorCode() + " - " + errorCode.name();
        description = error.getText();
        segment = error.getSegmentPosition();
        data = error.getDataPosition();
        // The element field holds the error's composite position, not its data position.
        element = error.getCompositePosition();
        // A null segment name is shown as "---". For example, name "ABC" at file position 3 yields
        // "ABC, " plus the looked-up text, then " 3".
        fileSegment = Tools.nvl(error.getSegmentName(), "---") + ", " + getString("errordata.number.sequence") + " " + error.getFileSegmentPosition();
        // The raw file position is stored alongside the label so it can be used as a number.
        fileSegmentPosition = error.getFileSegmentPosition();
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSegment() {
        return segment;
    }

    public Integer getData() {
        return data;
    }

    public Integer getElement() {
        return element;
    }

    public String getFileSegment() {
        return fileSegment;
    }

    public Integer getFileSegmentPosition() {
        return fileSegmentPosition;
    }
}
