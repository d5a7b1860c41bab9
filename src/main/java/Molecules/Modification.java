package Molecules;

/**
 * a modification that swaps one residue letter for another letter of the amino acid table
 */
public class Modification {

	private char from;
	private char to;

	/**
	 * maximum number of modified residues per peptide (variable modifications)
	 */
	private int maxMod;

	/**
	 * creates a modification
	 * @param from the unmodified residue
	 * @param to the modified residue
	 * @param maxMod maximum number of modifications per peptide
	 */
	public Modification(char from, char to, int maxMod) {
		this.from = from;
		this.to = to;
		this.maxMod = maxMod;
	}

	public char getFrom() {
		return from;
	}

	public char getTo() {
		return to;
	}

	public int getMaxMod() {
		return maxMod;
	}
}
