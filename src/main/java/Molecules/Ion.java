package Molecules;

/**
 * a fragment ion of one peptide, singly protonated (M+H)
 */
public class Ion {

	/**
	 * sequence of the peptide the ion derives from
	 */
	private String sequence;

	/**
	 * ion type, e.g. 'b', 'y', 'P' for precursor, 'F' for a cross-linker fragment
	 */
	private char type;

	/**
	 * number of the ion, e.g. 3 for y3
	 */
	private int count;

	/**
	 * mass scaled by 1e8
	 */
	private long mass;

	private int maxWaterLoss;
	private int maxAmineLoss;

	/**
	 * creates an ion
	 * @param sequence sequence of the peptide
	 * @param type ion type
	 * @param count number of the ion
	 * @param mass singly protonated mass scaled by 1e8
	 */
	public Ion(String sequence, char type, int count, long mass) {
		this.sequence = sequence;
		this.type = type;
		this.count = count;
		this.mass = mass;
	}

	public String getSequence() {
		return sequence;
	}

	public char getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public long getMass() {
		return mass;
	}

	public int getMaxWaterLoss() {
		return maxWaterLoss;
	}

	public void setMaxWaterLoss(int maxWaterLoss) {
		this.maxWaterLoss = maxWaterLoss;
	}

	public int getMaxAmineLoss() {
		return maxAmineLoss;
	}

	public void setMaxAmineLoss(int maxAmineLoss) {
		this.maxAmineLoss = maxAmineLoss;
	}
}
