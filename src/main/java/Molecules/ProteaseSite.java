package Molecules;

/**
 * a cleavage site of a protease; the user site marks the cut with '?':
 * "K?" cuts after K, "?D" before D, "?{" and "}?" are the protein start and end
 */
public class ProteaseSite {

	/**
	 * the site as given by the user, including '?'
	 */
	private String userSite;

	/**
	 * the site without '?'
	 */
	private String site;

	/**
	 * index of the cut within the site (index of '?' in the user site)
	 */
	private int cutAt;

	/**
	 * number of allowed missed cleavages
	 */
	private int missed;

	/**
	 * residue that blocks the cleavage
	 */
	private String blocked;

	/**
	 * true iff the residue at the cut may not be cross-linked
	 */
	private boolean forbidden;

	/**
	 * counts the sites passed while building peptides from one start site
	 */
	private int siteCount = 0;

	/**
	 * creates a protease site
	 * @param userSite the site with '?' marking the cut
	 * @param missed allowed missed cleavages
	 * @param blocked residue blocking the cleavage
	 * @param forbidden whether the residue at the cut may not be cross-linked
	 */
	public ProteaseSite(String userSite, int missed, String blocked, boolean forbidden) {
		this.userSite = userSite;
		this.cutAt = userSite.indexOf('?');
		this.site = userSite.replace("?", "");
		this.missed = missed;
		this.blocked = blocked;
		this.forbidden = forbidden;
	}

	public String getUserSite() {
		return userSite;
	}

	/**
	 * @return the site without '?'
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @return the index of the cut within the site
	 */
	public int getCutAt() {
		return cutAt;
	}

	public int getMissed() {
		return missed;
	}

	public String getBlocked() {
		return blocked;
	}

	public boolean getForbidden() {
		return forbidden;
	}

	public void addSiteCount() {
		siteCount++;
	}

	public int getSiteCount() {
		return siteCount;
	}

	public void clearSiteCount() {
		siteCount = 0;
	}
}
