/*
 * AHB segment group whose children are plain segments only. isGroup always answers true, and
 * JAhbMessage's deserializer builds this type whenever an entry has a "segments" array.
 */
package com.pritario.bpo.json.ahb;

import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.base.JAhbBase;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

public class JAhbSegmentGroup extends JAhbBase implements IJAhbGroupOrSegment {

	private final JAhbSegment[] segments;

	public JAhbSegmentGroup() {
		this(null, null, null, null, null);
	}

	public JAhbSegmentGroup(String id, String description, JAhbStatus status, JAhbSegment[] segments, String[] conditions) {
		super(id, description, status, conditions);
		this.segments = segments;
	}

	public final JAhbSegment[] getSegments() {
		return segments;
	}

	@Override
	public final boolean isGroup() {
		return true;
	}

}
