/*
 * Serializable value holder pairing a product id and a company id with a version string, all
 * filled by its constructor.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class CheckLatestVersion implements Serializable {

	private static final long serialVersionUID = 1L;
	public int ProductId;
	public int CompanyId;
	public String Version;

	public CheckLatestVersion(int ProductId, int CompanyId,String Version) {
		this.ProductId = ProductId;
		this.CompanyId = CompanyId;
		this.Version = Version;
	}

}
