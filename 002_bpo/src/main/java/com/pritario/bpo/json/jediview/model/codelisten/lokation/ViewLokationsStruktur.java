/*
 * Value holder pairing a code and bezeichnung with a collection of ViewLokationsObjekt; Lombok
 * supplies getters and a three-argument constructor in field order.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ViewLokationsStruktur {
	private final String code;
	private final String bezeichnung;
	private final Collection<ViewLokationsObjekt> lokationsObjekte;

	/**
	 * Equal only for the exact same runtime class with null-safe equal code, bezeichnung and
	 * lokationsObjekte.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ViewLokationsStruktur that = (ViewLokationsStruktur) o;
		if(!Objects.equals(code, that.code)) return false;
		if(!Objects.equals(bezeichnung, that.bezeichnung)) return false;
		return Objects.equals(lokationsObjekte, that.lokationsObjekte);
	}

}
