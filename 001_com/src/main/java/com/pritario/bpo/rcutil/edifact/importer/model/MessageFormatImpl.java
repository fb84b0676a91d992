/*
 * Stores a message format as four strings embedded in its owner's table and compares by value with
 * any MessageFormat, with a hash computed once at construction.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
@lombok.Getter
@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
@lombok.ToString
public class MessageFormatImpl implements MessageFormat {

	private String type;
	private String edifactVersion;
	private String edifactRelease;
	private String bdewRelease;
	@lombok.Getter(lombok.AccessLevel.NONE)
	private int hashcode = 0;
	
	public MessageFormatImpl(String type, String edifactVersion, String edifactRelease, String bdewRelease) {
			this.type = type;
			this.edifactVersion = edifactVersion;
			this.edifactRelease = edifactRelease;
			this.bdewRelease = bdewRelease;
			this.hashcode = Objects.hash(type, edifactVersion, edifactRelease, bdewRelease);
	}
	
	@Override
	public boolean equals(Object o) {
        if (this == o)
            return true;
		// Any MessageFormat implementation can be equal, since the other side is read only through
		// its getters.
		if (o == null || (! MessageFormat.class.isAssignableFrom(o.getClass())))
			return false;
		MessageFormat that = (MessageFormat)o;
		return Objects.equals(this.type, that.getType())
				&& Objects.equals(this.edifactVersion, that.getEdifactVersion())
				&& Objects.equals(this.edifactRelease, that.getEdifactRelease())
				&& Objects.equals(this.bdewRelease, that.getBdewRelease());
	}
	
	@Override
	public int hashCode() {
		// Zero means no cached value, as after the protected constructor; the hash is then
		// recomputed from the same four fields and gives the same result the constructor would.
		if (hashcode != 0) {
			return hashcode;
		}
		return Objects.hash(this.type, this.edifactVersion, this.edifactRelease, this.bdewRelease);
	}

}
