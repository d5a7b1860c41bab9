package Molecules;

/**
 * a protein from a FASTA file; the sequence is kept between the terminus letters '{' and '}'
 */
public class Protein {

	/**
	 * the FASTA header line
	 */
	private String name;

	/**
	 * the sequence including '{' and '}'
	 */
	private String sequence;

	/**
	 * creates a protein
	 * @param name the FASTA header
	 * @param sequence the sequence without terminus letters
	 */
	public Protein(String name, String sequence) {
		this.name = name;
		this.sequence = "{" + sequence + "}";
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the sequence including '{' and '}'
	 */
	public String getSequence() {
		return sequence;
	}

	/**
	 * applies a static modification: replaces every from letter by the to letter
	 * @param mod the modification
	 */
	public void modifyStatic(Modification mod) {
		sequence = sequence.replace(mod.getFrom(), mod.getTo());
	}

	/**
	 * returns a line for the protein length file
	 * @param shortName whether to use the short name (accession) of the protein
	 * @return NAME,LENGTH
	 */
	public String toProteinLengthEntry(boolean shortName) {
		String entryName;
		if (shortName) {
			entryName = getShortName(name);
		} else {
			entryName = name.startsWith(">") ? name.substring(1) : name;
		}
		return entryName + "," + (sequence.length() - 2);
	}

	/**
	 * returns the short name of a FASTA header: the accession of a Uniprot header
	 * (&gt;sp|ACC|ENTRY or &gt;tr|ACC|ENTRY), else the header up to the first whitespace
	 * @param header the FASTA header
	 * @return the short name
	 */
	public static String getShortName(String header) {
		String text = header.startsWith(">") ? header.substring(1) : header;
		if (text.startsWith("sp|") || text.startsWith("tr|")) {
			int end = text.indexOf('|', 3);
			if (end > 3) {
				return text.substring(3, end);
			}
		}
		return text.trim().split("\\s+")[0];
	}
}
