package com.tutk.smarthome.cmdtype;

/**
 * Reply to command 3: the product name bytes.
 */
public class SHACMDRESULT_4_Cmd_3_ProdName extends SHACMDRESULT {
	public static class ProdName {
		public int nNameLen;
		public byte[] pName;
	}

	public ProdName _3_prod_name = new ProdName();
}
