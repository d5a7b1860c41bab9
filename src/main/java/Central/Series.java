package Central;

/**
 * Series
 * 
 * An identified ion reduced to its series (Ion.toSortString) and its count, for the series
 * scoring of Core.
 *
 */
public class Series {

	private final String ion;
	private final int count;

	public Series(String ion, int count) {
		this.ion = ion;
		this.count = count;
	}

	public String getIon() {
		return ion;
	}

	public int getCount() {
		return count;
	}
}
