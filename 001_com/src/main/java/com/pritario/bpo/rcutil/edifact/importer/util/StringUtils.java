/*
 * Formats a message with a bracketed EDIFACT position prefix.
 */
package com.pritario.bpo.rcutil.edifact.importer.util;

import java.io.Serializable;

/**
 * Utility-Klasse für Strings
 */
public class StringUtils implements Serializable {
	/** Baut die Fehlermeldung zusammen, also einen String der Form "[Segment-Index(Segment-Name):Element-Index,Komponenten-Index]: Nachricht" */
	public static String buildLocatedMessage(String message, int segmentIndex, Object segmentName, int elementIndex, int componentIndex) {
		StringBuilder result = new StringBuilder();
		result.append("[");
		result.append(segmentIndex).append("(").append(segmentName).append(")");

		// A negative element index drops both the element and component parts, and the component
		// appears only with a non-negative element. For example, ("x", 3, "DTM", 2, -1) gives
		// "[3(DTM):2]: x".
		if (elementIndex >= 0) {
			result.append(":").append(elementIndex);

			if (componentIndex >= 0) {
				result.append(",").append(componentIndex);
			}
		}

		result.append("]: ");
		result.append(message);

		return result.toString();
	}
}
