package Molecules;

/**
 * an amino acid residue (or terminus) with its one letter code
 */
public class Aminoacid extends Molecule {

	/**
	 * one letter code used in peptide sequences
	 */
	private char code;

	/**
	 * creates an amino acid
	 * @param name the name of the amino acid
	 * @param code the one letter code
	 * @param elementCode the elemental composition of the residue
	 */
	public Aminoacid(String name, char code, String elementCode) {
		super(name, elementCode);
		this.code = code;
	}

	/**
	 * @return the one letter code
	 */
	public char getCode() {
		return code;
	}
}
