/*
 * Serializable holder for a product id, a company id and an IP address string, all set by the
 * constructor as public fields.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class InsertIPAddress implements Serializable
{
	private static final long serialVersionUID = 1L;


	public int ProductId;
	public int CompanyId;
	public String IPAddress;

	public InsertIPAddress(int nProductId,int nCompanyId,String strIPAddress)
	{
		ProductId = nProductId;
		CompanyId = nCompanyId;
		IPAddress = strIPAddress;



	}


}
