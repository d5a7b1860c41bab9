package Central;

import Main.Settings;

import Molecules.CrossLinkFragment;
import Molecules.Molecule;

import java.util.Objects;

/**
 * Ion
 * 
 * A charged fragment (or precursor) of a candidate: a singly protonated Molecules.Ion plus
 * the mass it carries from the cross-link, its charge and the neutral losses taken from it.
 *
 */
public class Ion {

	private Molecules.Ion ion;
	private int charge;
	private long additionalMass;
	/**
	 * 0 for the precursor, 1 or 2 for the peptide the fragment comes from
	 */
	private int pep;
	private String pepLetter;
	private CrossLinkFragment mod;
	private int waterLosses, amineLosses, specificLosses, specPrecLosses;
	private int maxWaterLoss, maxAmineLoss;
	private long massLoss;

	/**
	 * Constructor for the precursor
	 */
	public Ion(Molecules.Ion ion, int charge, long additionalMass, int pep) {
		this(ion, charge, additionalMass, pep, "", null);
	}

	/**
	 * Constructor
	 * 
	 * @param ion
	 *            the singly protonated fragment of one peptide
	 * @param charge
	 *            the charge state
	 * @param additionalMass
	 *            mass carried from the cross-link (other peptide, linker or fragment)
	 * @param pep
	 *            the peptide number (1 or 2, 0 for the precursor)
	 * @param pepLetter
	 *            the Greek letter of the peptide
	 * @param mod
	 *            the cross-linker fragment carried, or null
	 */
	public Ion(Molecules.Ion ion, int charge, long additionalMass, int pep, String pepLetter, CrossLinkFragment mod) {
		this.ion = ion;
		this.charge = charge;
		this.additionalMass = additionalMass;
		this.pep = pep;
		this.pepLetter = pepLetter;
		this.mod = mod;
		this.maxWaterLoss = ion.getMaxWaterLoss();
		this.maxAmineLoss = ion.getMaxAmineLoss();
	}

	/*
	 * copy with the same losses and loss maxima
	 */
	private Ion copy() {
		Ion copy = new Ion(ion, charge, additionalMass, pep, pepLetter, mod);
		copy.waterLosses = waterLosses;
		copy.amineLosses = amineLosses;
		copy.specificLosses = specificLosses;
		copy.specPrecLosses = specPrecLosses;
		copy.massLoss = massLoss;
		copy.maxWaterLoss = maxWaterLoss;
		copy.maxAmineLoss = maxAmineLoss;
		return copy;
	}

	/**
	 * @return m/z (x 1e8): (M+H + additional mass - losses + (charge-1) protons) / charge
	 */
	public long getMass() {
		return (ion.getMass() + additionalMass - getMassLoss() + (charge - 1) * Settings.Proton()) / charge;
	}

	/**
	 * @return m/z
	 */
	public double getRealMass() {
		return (ion.getMass() + additionalMass - getMassLoss() + (charge - 1) * Settings.Proton()) / (double) charge / 100000000.0;
	}

	public int getCharge() {
		return charge;
	}

	public char getType() {
		return ion.getType();
	}

	public int getCount() {
		return ion.getCount();
	}

	public String getSequence() {
		return ion.getSequence();
	}

	public int getPepNr() {
		return pep;
	}


	public CrossLinkFragment getMod() {
		return mod;
	}

	/**
	 * @return the losses as text, e.g. "-H2O", "-2NH3", "" for none
	 */
	public String getLoss() {
		return lossText(waterLosses, "H2O") + lossText(amineLosses, "NH3")
				+ lossText(specificLosses, Settings.getSpecificLoss())
				+ lossText(specPrecLosses, Settings.getSpecPrecLoss());
	}

	private static String lossText(int count, String formula) {
		if (count == 0) {
			return "";
		}
		if (count == 1) {
			return "-" + formula;
		}
		return "-" + count + formula;
	}

	/**
	 * @return the summed mass (x 1e8) of all losses, 0 for none
	 */
	public long getMassLoss() {
		return massLoss;
	}

	/**
	 * @return 1 for a plain ion, halved for each loss
	 */
	public double getProbability() {
		return Math.pow(0.5, waterLosses + amineLosses + specificLosses + specPrecLosses);
	}

	/**
	 * @return the series of this ion: peptide number, type, fragment name and charge, e.g.
	 *         "1b 2+" or "2y(Bu) 1+"; the count is not part of it
	 */
	public String toSortString() {
		return pep + "" + getType() + (mod != null ? "(" + mod.getName() + ")" : "") + " " + charge + "+";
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

	/**
	 * @return a new ion with one more water loss
	 */
	public Ion waterloss() {
		Ion loss = copy();
		loss.waterLosses++;
		loss.massLoss += new Molecule("H2O").getMass();
		return loss;
	}

	/**
	 * @return a new ion with one more amine loss
	 */
	public Ion amineloss() {
		Ion loss = copy();
		loss.amineLosses++;
		loss.massLoss += new Molecule("NH3").getMass();
		return loss;
	}

	/**
	 * @return a new ion with one more specific loss (Settings.getSpecificMass)
	 */
	public Ion specificloss() {
		Ion loss = copy();
		loss.specificLosses++;
		loss.massLoss += Settings.getSpecificMass();
		return loss;
	}

	/**
	 * @return a new ion with one more specific precursor loss (Settings.getSpecPrecMass)
	 */
	public Ion specPrecloss() {
		Ion loss = copy();
		loss.specPrecLosses++;
		loss.massLoss += Settings.getSpecPrecMass();
		return loss;
	}

	/**
	 * Equal as IdentifiedIon.compare: charge, type, peptide number, count, losses and the
	 * cross-linker fragment (same object or same name and composition).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Ion)) {
			return false;
		}
		Ion other = (Ion) o;
		if (charge != other.charge || getType() != other.getType() || pep != other.pep || getCount() != other.getCount()) {
			return false;
		}
		if (!getLoss().equals(other.getLoss())) {
			return false;
		}
		if (mod == other.mod) {
			return true;
		}
		if (mod == null || other.mod == null) {
			return false;
		}
		return Objects.equals(mod.getName(), other.mod.getName())
				&& Objects.equals(mod.getElementCode(), other.mod.getElementCode());
	}

	@Override
	public int hashCode() {
		return Objects.hash(charge, getType(), pep, getCount(), getLoss(), mod == null ? null : mod.getName());
	}
}
