package Molecules;

/**
 * a cleavage site found in a protein sequence
 */
public class ProteinSite {

	private ProteaseSite proteaseSite;

	/**
	 * index in the protein sequence where the cut lies
	 */
	private int cleavageSite;

	private boolean forbidden;

	/**
	 * creates a protein site
	 * @param site the protease site that cuts here
	 * @param cleavageSite index of the cut in the protein sequence
	 */
	public ProteinSite(ProteaseSite site, int cleavageSite) {
		this.proteaseSite = site;
		this.cleavageSite = cleavageSite;
		this.forbidden = site.getForbidden();
	}

	public int getCleavageSite() {
		return cleavageSite;
	}

	public ProteaseSite getProteaseSite() {
		return proteaseSite;
	}

	public boolean getForbidden() {
		return forbidden;
	}

	public void setForbidden(boolean forbidden) {
		this.forbidden = forbidden;
	}
}
