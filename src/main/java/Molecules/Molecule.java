package Molecules;

import Main.Settings;

/**
 * a molecule described by its elemental composition, e.g. "H2O", "CO-H" or "-NH2"
 */
public class Molecule {

	protected String name;

	/**
	 * elemental composition: element codes with optional counts, one '-' separates the added
	 * part from the removed part
	 */
	protected String elementCode;

	/**
	 * mass scaled by 1e8
	 */
	protected long mass;

	/**
	 * marks a composition part with an unknown element
	 */
	private static final long UNKNOWN = Long.MIN_VALUE;

	/**
	 * empty molecule, subclasses set the fields themselves
	 */
	public Molecule() {
	}

	/**
	 * creates a molecule named after its composition
	 * @param elcode the elemental composition
	 */
	public Molecule(String elcode) {
		this(elcode, elcode);
	}

	/**
	 * creates a molecule
	 * @param name the name of the molecule
	 * @param elcode the elemental composition
	 */
	public Molecule(String name, String elcode) {
		this.name = name;
		this.elementCode = elcode;
		this.mass = calculateMass();
	}

	public String getName() {
		return name;
	}

	public String getElementCode() {
		return elementCode;
	}

	/**
	 * @return the mass scaled by 1e8
	 */
	public long getMass() {
		return mass;
	}

	/**
	 * @return the mass in Da
	 */
	public double getRealMass() {
		return (double) mass / 100000000.0;
	}

	/**
	 * calculates the mass of the elemental composition against Settings.elements
	 * @return the mass scaled by 1e8; 0 for an empty composition, 1 for an unknown element,
	 * 2 for more than one '-'
	 */
	protected long calculateMass() {
		String code = elementCode;
		int minus = code.indexOf('-');
		if (minus >= 0 && code.indexOf('-', minus + 1) >= 0) {
			return 2;
		}
		long added = partMass(minus < 0 ? code : code.substring(0, minus));
		long removed = minus < 0 ? 0 : partMass(code.substring(minus + 1));
		if (added == UNKNOWN || removed == UNKNOWN) {
			return 1;
		}
		return added - removed;
	}

	/**
	 * sums the masses of one composition part without '-'
	 * @return the mass scaled by 1e8, UNKNOWN for an unknown element
	 */
	private static long partMass(String part) {
		long sum = 0;
		int i = 0;
		while (i < part.length()) {
			int start = i;
			if (!Character.isUpperCase(part.charAt(i))) {
				return UNKNOWN;
			}
			i++;
			while (i < part.length() && Character.isLowerCase(part.charAt(i))) {
				i++;
			}
			String element = part.substring(start, i);
			int digits = i;
			while (i < part.length() && Character.isDigit(part.charAt(i))) {
				i++;
			}
			int count = digits < i ? Integer.parseInt(part.substring(digits, i)) : 1;
			Settings.Element found = null;
			for (Settings.Element e : Settings.elements) {
				if (e.getCode().equals(element)) {
					found = e;
					break;
				}
			}
			if (found == null) {
				return UNKNOWN;
			}
			sum += found.getMass() * count;
		}
		return sum;
	}
}
