/*
 * Named group of package entries. getPaket returns the live list, so callers add entries directly
 * to it.
 */
package com.pritario.bpo.json.ahb;

import java.util.ArrayList;
import java.util.List;

public class JAhbPackages {

	private final String packageType;
	private final List<JAhbPackage> paket = new ArrayList<>();

	public JAhbPackages(String packageType) {
		this.packageType = packageType;
	}

	public String getPackageType() {
		return packageType;
	}

	public List<JAhbPackage> getPaket() {
		return paket;
	}

}
