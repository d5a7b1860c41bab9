package Central;

/**
 * InclusionEntry
 * 
 * One mass of an inclusion list with its charge range.
 *
 */
public class InclusionEntry {

	private final double mass;
	private final int minCharge;
	private final int maxCharge;

	public InclusionEntry(double mass, int minCharge, int maxCharge) {
		this.mass = mass;
		this.minCharge = minCharge;
		this.maxCharge = maxCharge;
	}

	public double getMass() {
		return mass;
	}
}
