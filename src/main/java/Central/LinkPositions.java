package Central;

/**
 * LinkPositions
 * 
 * One possible placement of the cross-linker: a position on each peptide, given as residue
 * letter plus index in the peptide string ("K5", "x0" for none), the orientation of the
 * linker, the score and the localisation chance in percent.
 *
 */
public class LinkPositions {

	private int score;
	private final String pos1;
	private final String pos2;
	private final int intPos1;
	private final int intPos2;
	/**
	 * true when peptide 1 carries site 1 of the linker and peptide 2 site 2
	 */
	private final boolean oneIsOne;
	private int chance;

	public LinkPositions(int score, String pos1, String pos2, boolean oneIsOne) {
		this.score = score;
		this.pos1 = pos1;
		this.pos2 = pos2;
		this.intPos1 = Integer.parseInt(pos1.substring(1));
		this.intPos2 = Integer.parseInt(pos2.substring(1));
		this.oneIsOne = oneIsOne;
	}

	public String getPos1() {
		return pos1;
	}

	public String getPos2() {
		return pos2;
	}

	/**
	 * @return the index after the residue letter of position 1
	 */
	public int getIntPos1() {
		return intPos1;
	}

	/**
	 * @return the index after the residue letter of position 2
	 */
	public int getIntPos2() {
		return intPos2;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * @return the localisation chance in percent
	 */
	public int getChance() {
		return chance;
	}

	public void setChance(int chance) {
		this.chance = chance;
	}

	public boolean getOneIsOne() {
		return oneIsOne;
	}
}
