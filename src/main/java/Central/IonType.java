package Central;

import Main.Settings;

import Molecules.Molecule;

import java.awt.Color;

/**
 * IonType
 * 
 * A fragment ion type: a, b, c are N-terminal, x, y, z C-terminal. Each type has the formula
 * that is added to a protonated residue sum (terminus letter included) to give the fragment
 * mass, and a display colour.
 *
 */
public class IonType {

	/**
	 * With '[' '{' = H and ']' '}' = OH in the amino-acid table, b is the residues plus a
	 * proton and y the residues plus water plus a proton.
	 */
	private static final IonType[] ionTypes = {
		new IonType('a', "-CHO", true, new Color(0, 153, 0)),
		new IonType('b', "-H", true, new Color(0, 0, 255)),
		new IonType('c', "NH2", true, new Color(0, 153, 153)),
		new IonType('x', "CO-H", false, new Color(204, 102, 0)),
		new IonType('y', "H", false, new Color(255, 0, 0)),
		new IonType('z', "-NH2", false, new Color(153, 0, 153))
	};

	/**
	 * Masses depend on the element table of the settings, so they are computed by refreshIons
	 * and not when the class is loaded.
	 */
	private static volatile boolean refreshed = false;

	private final char letter;
	private final String formula;
	private final boolean nTerminal;
	private final Color color;
	private long specificMass;

	private IonType(char letter, String formula, boolean nTerminal, Color color) {
		this.letter = letter;
		this.formula = formula;
		this.nTerminal = nTerminal;
		this.color = color;
	}

	/**
	 * Returns the ion type of the given letter
	 * 
	 * @param type
	 *            the ion letter, e.g. 'b'
	 * @return the ion type, or null for an unknown letter
	 */
	public static IonType getIonType(char type) {
		for (IonType ionType : ionTypes) {
			if (ionType.letter == type) {
				return ionType;
			}
		}
		return null;
	}

	/**
	 * @return true for a, b and c ions
	 */
	public boolean isNTerminal() {
		return nTerminal;
	}

	/**
	 * @return the mass (x 1e8) added to the protonated residue sum of the fragment
	 */
	public long getSpecificMass() {
		if (!refreshed) {
			refreshIons();
		}
		return specificMass;
	}

	/**
	 * Recomputes the specific mass of every type from its formula. Called after each settings
	 * load, because the element masses may have changed.
	 */
	public static synchronized void refreshIons() {
		for (IonType ionType : ionTypes) {
			ionType.specificMass = new Molecule(ionType.formula).getMass();
		}
		refreshed = true;
	}

	/**
	 * Stores the colour of every type in MeroX.ini as IONCOLOR_letter=r,g,b
	 */
	public static void saveColorScheme() {
		for (IonType ionType : ionTypes) {
			Color c = ionType.color;
			Settings.updateIni("IONCOLOR_" + ionType.letter, c.getRed() + "," + c.getGreen() + "," + c.getBlue());
		}
	}
}
