/*
 * Holds one peak of a spectrum: mass, raw and relative intensity, a noise flag and a charge. All
 * are mutable, so Spectrum can rescale, zero out merged isotope peaks and flag noise in place.
 */
package Central;

import Main.Settings;

public class SpectrumEntry {
	private double mass;
	private double intensity;
	private double relIntensity;
	private boolean isNoise;
	/**
	 * A charge of 0 means undetermined; Spectrum.deconvolute copies such peaks unchanged instead
	 * of converting them to M+H.
	 */
	private int charge = 0;

	/**
	 * Constructor for Data
	 */
	SpectrumEntry(final double mass, final double intensity) {
		this.mass = mass;
		this.intensity = intensity;
		isNoise = false;
	}

	/**
	 * Constructor for Data
	 */
	SpectrumEntry(final double mass, final double intensity, boolean isNoise) {
		this.mass = mass;
		this.intensity = intensity;
		this.isNoise = isNoise;
	}

	public void setRelIntensity(final double relIntensity) {
		this.relIntensity = relIntensity;
	}

	public void setIntensity(final double Intensity) {
		intensity = Intensity;
	}

	/**
	 * @return relIntensity
	 */
	public double getRelIntensity() {
		return relIntensity;
	}

	public double getMass() {
		return mass;
	}

	public double getIntensity() {
		return intensity;
	}

	public void setCharge(final int charge) {
		this.charge = charge;
	}

	/**
	 * @return charge of the ion, 0 if not determined
	 */
	public int getCharge() {
		return charge;
	}

	/**
	 * @return something like <sup>2+</sup>, fit for HTML and SVG
	 */
	public String getChargeString() {
		// An uncharged peak (0) yields an empty string, so no superscript is drawn.
		if (charge > 0) {
			return "<sup>" + charge + Settings.getSign() + "</sup>";
		}
		return "";

	}

	/**
	 * The flag is one-way here; Spectrum skips flagged peaks when deisotoping and searching mass
	 * pairs.
	 */
	public void setAsNoise() {
		isNoise = true;
	}

	public boolean isNoise() {
		return isNoise;
	}

}
