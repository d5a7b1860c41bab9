package Central;

import FileHandler.FileHandler_2;

import GUI.MessageWindow;

import Main.Settings;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;

import Sorter.SortMolecules;
import Sorter.SortSpectrumEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Holds one MS2 spectrum: the raw peak list plus, after finalize, deisotoped and deconvoluted
 * copies and the precursor values derived from mass and charge.
 */
public class Spectrum {

	private double mass;
	private int charge;
	private String scan;
	/**
	 * Precursor M+H scaled by 1e8 and kept as a long; getRealMass divides the scale back out.
	 */
	private long precursor; // [hp]
	private int highIntensity;
	private double max;
	private int dataCount;
	/**
	 * Stays a single blank until setRetention gets a non-empty value.
	 */
	private String retention = " ";
	private int minRetention;
	private int meanRetention;
	private int maxRetention = 0;

	/**
	 * @return the minRetention
	 */
	public int getMinRetention() {
		return minRetention;
	}

	/**
	 * @return the meanRetention
	 */
	public int getMeanRetention() {
		return meanRetention;
	}

	/**
	 * @return the maxRetention
	 */
	public int getMaxRetention() {
		return maxRetention;
	}

	private boolean isDeisotoped = false;

	private Vector<SpectrumEntry> spectrum = new Vector<SpectrumEntry>();
	private Vector<SpectrumEntry> deisotoped = new Vector<SpectrumEntry>();
	private Vector<SpectrumEntry> deconvoluted = new Vector<SpectrumEntry>();

	private UUID uuid = UUID.randomUUID();

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(String id) {
		uuid = UUID.fromString(id);
	}

	/**
	 * The array is new, but its entries are the stored objects, so changing an entry changes the
	 * spectrum.
	 */
	public SpectrumEntry[] getSpectrum() {
		SpectrumEntry[] temp = new SpectrumEntry[spectrum.size()];
		for (int i = 0; i < spectrum.size(); i++) {
			temp[i] = spectrum.get(i);
		}
		return temp;
	}

	/**
	 * Until deisotoping has run, both derived lists fall back to the raw peak list.
	 */
	public SpectrumEntry[] getDeisotoped() {
		if (!isDeisotoped) {
			return getSpectrum();
		}
		SpectrumEntry[] temp = new SpectrumEntry[deisotoped.size()];
		for (int i = 0; i < deisotoped.size(); i++) {
			temp[i] = deisotoped.get(i);
		}
		return temp;
	}

	public SpectrumEntry[] getDeconvoluted() {
		if (!isDeisotoped) {
			return getSpectrum();
		}
		SpectrumEntry[] temp = new SpectrumEntry[deconvoluted.size()];
		for (int i = 0; i < deconvoluted.size(); i++) {
			temp[i] = deconvoluted.get(i);
		}
		return temp;
	}

	/**
	 * @return retention time [sec]
	 */
	public String getRetention() {
		return retention;
	}

	/**
	 * Expects "min-max" in integer seconds. For "120-180", min is 120, max 180 and mean 150. For
	 * "95", all three are 95. An empty string is ignored.
	 */
	public void setRetention(final String retention) {
		if (retention.length() > 0) {
			this.retention = retention;
			final String[] dataArray = retention.split("-");

			try {
				minRetention = Integer.parseInt(dataArray[0]);
			} catch (final NumberFormatException e) {
				// ignore as maxRetention=meanRetention will be set
			}
			try {
				maxRetention = Integer.parseInt(dataArray[1]);
				meanRetention = (maxRetention + minRetention) / 2;
			} catch (final Exception e) {
				maxRetention = minRetention;
				meanRetention = minRetention;
			}
		}
	}

	public void setMass(final double mass) {
		this.mass = mass;
	}

	public int getDataCount() {
		return dataCount;
	}

	public double getMass() {
		return mass;
	}

	/**
	 * @return M+H
	 */
	public double getRealMass() {
		// For example, a precursor of 100050000000 gives 1000.5.
		return precursor / 100000000d;
	}

	public void setCharge(final int charge) {
		this.charge = charge;
	}

	public int getCharge() {
		return charge;
	}

	public void setScan(final String scan) {
		this.scan = scan;
	}

	/**
	 * @return Scan information
	 */
	public String getScan() {
		return scan;
	}

	/**
	 * @return precursor mass in [hp]
	 */
	public long getPrecursorMass() {
		return precursor;
	}

	public double getMax() {
		return max;
	}

	/**
	 * @return how many peaks with intensity higher than maxRange*max
	 */
	public int getHighIntensity() {
		return highIntensity;
	}

	/**
	 * called after last addEntry
	 */
	@Override
	public void finalize() {
		if (charge > 0) {
			// Converts m/z to M+H: m/z times charge, minus the extra charge-1 protons, all in the
			// 1e8 scale. For example, m/z 500.5 at charge 2 gives 1001.0 minus one proton.
			precursor = (long) (mass * (charge) * 100000000)
					- ((charge - 1) * Settings.Proton());
			calcHighIntens();
			calcNoise();
			if (Settings.getMS2Unit() && Settings.getDeisotope()) {
				deisotope();
				deconvolute();
			}
		}
	}

	/**
	 * Peaks with zero or negative intensity are dropped here, so stored intensities are always
	 * positive.
	 */
	public void addEntry(final double mass, final double intensity) {
		if (intensity > 0) {
			spectrum.add(new SpectrumEntry(mass, intensity));
		}
	}

	private void calcHighIntens() {
		int i = 0;
		int j = 0;
		double intensity = 0;
		max = 0;
		// Intensity max
		for (i = 0; i < spectrum.size(); i++) {
			max = Math.max(spectrum.get(i).getIntensity(), max);
		}
		// count data with high Intensity (>major peak)
		highIntensity = 0;
		final double maxRange = Settings.getMaxRange();
		for (i = 0; i < spectrum.size(); i++) {
			intensity = spectrum.get(i).getIntensity();
			if (intensity > max * maxRange) {
				j++;
			}
		}
		highIntensity = j;
		// Forced to 1 so that even a flat spectrum reports one high peak.
		if (j == 0) {
			// each mgf should plot at least one peak
			highIntensity = 1;
		}

		for (i = 0; i < spectrum.size(); i++) {
			// The tallest peak gets 1.0.
			spectrum.get(i).setRelIntensity(
					(spectrum.get(i).getIntensity()) / max);
		}
	}

	/**
	 * Marks noise peaks section by section. The peaks are split into 3 to 10 sections of about 50
	 * peaks each. Spectra with 2 or fewer peaks are left unmarked.
	 */
	private void calcNoise() {
		if (spectrum.size() > 2) {
			final int minSectionSize = 50;
			// For example, 120 peaks give 2 sections, which is raised to 3. 800 peaks give 16,
			// which is capped at 10.
			int sections = spectrum.size() / minSectionSize;
			if (sections < 3) {
				sections = 3;
			}
			if (sections > 10) {
				sections = 10;
			}
			int i = 0, j = 0, n = 0;
			int sectionSize, peakCount = 0, start = 0, stop = 0;
			double tempNoise = 0, noise;

			// Sorts the stored spectrum in place. The later forward scans stop at the first mass
			// above a bound, so they rely on this order.
			Collections.sort(spectrum, new SortSpectrumEntry());

			// The +1 keeps the last section from losing the remainder. For example, 120 peaks in 3
			// sections gives a section size of 41.
			sectionSize = spectrum.size() / sections + 1;
			dataCount = spectrum.size();
			for (n = 1; n <= sections; n++) {
				tempNoise = 0;
				peakCount = 0;
				for (i = start; i < spectrum.size() && i <= n * sectionSize; i++) {
					peakCount++;
					tempNoise += spectrum.get(i).getIntensity();
					stop = i - 1;
				}
				// The section that reaches the end also tests its last two peaks.
				if (i == spectrum.size()) {
					stop = i;
				}
				tempNoise /= peakCount;

				// Starts from the section mean and re-averages only the peaks at or below noise
				// times the S/N ratio, until the estimate stops falling.
				do {
					noise = tempNoise;
					tempNoise = 0;
					j = 0;
					for (i = start; i < stop; i++) {
						if (spectrum.get(i).getIntensity() <= noise
								* Settings.getSnRatio()) {
							tempNoise += spectrum.get(i).getIntensity();
							j++;
						}
					}
					tempNoise /= j;
				} while (tempNoise < noise);
				dataCount -= j;
				for (i = start; i < stop; i++) {
					SpectrumEntry entry;
					entry = spectrum.get(i);
					if (entry.getIntensity() <= tempNoise * Settings.getSnRatio()) {
						entry.setAsNoise();
						spectrum.set(i, entry);
					}
				}
				start = stop;
			}
		}
	}

	/**
	 * Works on copies of the raw entries, so the raw spectrum keeps its intensities.
	 */
	private void deisotope() {
		for (final SpectrumEntry entry : spectrum) {
			final SpectrumEntry newEntry = new SpectrumEntry(entry.getMass(),
					entry.getIntensity(), entry.isNoise());
			deisotoped.add(newEntry);
		}
		int maxCharge = charge;
		final double dev = Settings.getPrecisionMS2();
		final double neutron = 1.0033548;
		final double proton = Settings.ProtonRealMass();
		for (int i = 0; i < deisotoped.size() - 1; i++) {
			final SpectrumEntry mono = deisotoped.get(i);
			SpectrumEntry entry;
			final double monoMass = mono.getMass();
			// Peaks already absorbed as isotopes have intensity 0 and are skipped as monoisotopic
			// candidates.
			if (mono.getIntensity() > 0 && !mono.isNoise()) {
				int j = i + 1;
				final double[] isotopes = new double[6];
				isotopes[0] = mono.getIntensity();
				for (int z = 1; z < isotopes.length; z++) {
					isotopes[z] = 0;
				}
				int iso = 1;
				double mass, intensity;
				do {
					entry = deisotoped.get(j++);
					mass = entry.getMass();
					if (entry.getIntensity() > 0 && !entry.isNoise()) {
						// deisotope
						if (iso == 1) {
							// Charges are tried from the precursor charge downward. A charge is
							// allowed only if the peak at that charge does not exceed the
							// precursor mass by more than the MS2 ppm tolerance.
							for (int z = maxCharge; z > 0; z--) {
								if (((monoMass * z - ((z - 1) * proton)) - getRealMass())
										/ getRealMass() * 1000000 < dev) {
									// charge z does not exceed the precursor mass
									final double ionMass = monoMass + iso
											* neutron / z;
									if (Math.abs(((ionMass - mass) / monoMass)) * 1000000 < dev) {
										intensity = entry.getIntensity();
										// The first isotope must be under 2.5 times the mono
										// intensity, or the charge is rejected.
										if (intensity / isotopes[0] < 2.5) {
											// next isotope has lower intensity
											// --> charge correct
											isotopes[iso++] = entry
													.getIntensity();
											deisotoped.get(j - 1).setIntensity(
													0);
											deisotoped.get(i).setCharge(z);
											mono.setCharge(z);
											break;
										}
									}
								}
							}
						} else {
							if ((Math.abs((monoMass + iso * neutron
									/ mono.getCharge() - mass)) / monoMass) * 1000000 < dev) {
								intensity = entry.getIntensity();
								// Each further isotope may be at most 1.2 times the previous one.
								if (intensity <= isotopes[iso - 1] * 1.2) {
									isotopes[iso++] = intensity;
									deisotoped.get(j - 1).setIntensity(0);
								}
							}
						}
					}
				} while (j < deisotoped.size()
						&& entry.getMass() < mono.getMass() + 5 && iso < 4);
				// The mono peak takes the summed isotope intensities. The absorbed peaks stay at 0
				// and are removed below.
				deisotoped.get(i).setIntensity(
						isotopes[0] + isotopes[1] + isotopes[2] + isotopes[3]
								+ isotopes[4] + isotopes[5]);
			}
		}
		// Removes from the end, so the indices still to visit do not shift.
		for (int i = deisotoped.size() - 1; i >= 0; i--) {
			if (deisotoped.get(i).getIntensity() == 0) {
				deisotoped.remove(i);
			}
		}
		double max = 0;
		int i = 0, j = 0;
		double intensity = 0;
		// Intensity max
		for (i = 0; i < deisotoped.size(); i++) {
			max = Math.max(deisotoped.get(i).getIntensity(), max);
		}
		// count data with high Intensity (>major peak)
		highIntensity = 0;
		final double maxRange = Settings.getMaxRange();
		for (i = 0; i < deisotoped.size(); i++) {
			intensity = deisotoped.get(i).getIntensity();
			if (intensity > max * maxRange) {
				j++;
			}
		}
		// Replaces the raw-spectrum count, without the minimum of 1 used in calcHighIntens.
		highIntensity = j;

		for (i = 0; i < deisotoped.size(); i++) {
			deisotoped.get(i).setRelIntensity(
					deisotoped.get(i).getIntensity() / max);
		}
		isDeisotoped = true;
	}

	/**
	 * @return true, if deisotoped peaklist is available, else false
	 */
	public boolean isDeisotoped() {
		return isDeisotoped;
	}

	/**
	 * Converts the deisotoped fragments to singly charged entries, sortes this
	 * Vector and merges the data points having the same mass
	 */
	private void deconvolute() {

		if (deisotoped.size() == 0) {
			deisotope();
		}
		double mass;
		int z;
		// simply move all fragments to [M+H]
		for (final SpectrumEntry entry : deisotoped) {
			z = entry.getCharge();
			if (z == 0) {
				// Peaks of undetermined charge are added as a copy, so merging below leaves the
				// deisotoped entry as it is.
				deconvoluted.add(new SpectrumEntry(entry.getMass(),
						entry.getIntensity(), entry.isNoise()));
			} else {
				// Converts to singly charged. For example, 400.2 at z=3 gives 400.2*3 - 2*proton,
				// about 1198.585.
				mass = entry.getMass() * z - ((z - 1) * Settings.ProtonRealMass());
				final SpectrumEntry newEntry = new SpectrumEntry(mass,
						entry.getIntensity(), entry.isNoise());
				newEntry.setCharge(1);
				deconvoluted.add(newEntry);
			}
		}
		// Merging uses half the MS2 ppm tolerance.
		final double dev = Settings.getPrecisionMS2() / 2;
		SpectrumEntry entry_i, entry_j;
		double intI, intJ;
		// Each entry merges into the first earlier entry within tolerance. The larger peak takes
		// the summed intensity and the other is zeroed and removed below.
		for (int i = deconvoluted.size() - 1; i > 0; i--) {
			entry_i = deconvoluted.get(i);
			for (int j = i - 1; j >= 0; j--) {
				entry_j = deconvoluted.get(j);
				if ((Math.abs(((entry_i.getMass() - entry_j.getMass()) / entry_i
						.getMass())) * 1000000) < dev) {
					intI = entry_i.getIntensity();
					intJ = entry_j.getIntensity();
					if (intI > intJ) {
						deconvoluted.get(i).setIntensity(intI + intJ);
						deconvoluted.get(j).setIntensity(0);
					} else {
						deconvoluted.get(j).setIntensity(intI + intJ);
						deconvoluted.get(i).setIntensity(0);
					}
					break;
				}
			}
		}
		double max = 0, intensity;
		for (int i = deconvoluted.size() - 1; i >= 0; i--) {
			intensity = deconvoluted.get(i).getIntensity();
			if (intensity == 0) {
				deconvoluted.remove(i);
			} else {
				max = Math.max(intensity, max);
			}
		}
		for (int i = 0; i < deconvoluted.size(); i++) {
			deconvoluted.get(i).setRelIntensity(
					deconvoluted.get(i).getIntensity() / max);
		}
		// Sorted last because the conversion changed the masses.
		Collections.sort(deconvoluted, new SortSpectrumEntry());
	}

	/**
	 * @return string, whitch describes the spectrum for GUI application
	 */
	@Override
	public String toString() {
		return String.format("M+H+:%s(%s" + Settings.getSign() + ") Scan:%s",
				Core.doubleCutDigits(getRealMass(), 5), charge, scan);

	}

	/**
	 * Searches the peaklist for mass pairs (mA, mB) of the two cross-linked
	 * peptides whose sum with the cross-linker mass matches the precursor.
	 * 
	 * @return candidate mass pairs, or null if none found
	 */
	public Vector<MassPair> findMassPairs() {
		// Requires at least one essential fragment at each cross-link site; index 0 of each site
		// is used as the base fragment.
		final double precision = Settings.getPrecisionMS2();
		final double precursor = getRealMass();
		final Vector<MassPair> candidates = new Vector<MassPair>();

		// find mass pairs
		int i = 0;
		int z = 0;
		final CrossLinker xl = Settings.getCrosslinker();
		final Vector<CrossLinkFragment> modSite1 = xl.getEssentialModSite1();
		final Vector<CrossLinkFragment> modSite2 = xl.getEssentialModSite2();
		// Sorts the cross-linker's fragment lists in place.
		Collections.sort(modSite1, new SortMolecules());
		Collections.sort(modSite2, new SortMolecules());
		final double[] deltaM1 = new double[modSite1.size()];
		final double[] deltaM2 = new double[modSite2.size()];
		for (i = 0; i < modSite1.size(); i++) {
			deltaM1[i] = modSite1.get(i).getRealMass();
		}
		for (i = 0; i < modSite2.size(); i++) {
			deltaM2[i] = modSite2.get(i).getRealMass();
		}
		final SpectrumEntry[] spec = getDeisotoped();
		final double xlMass = xl.getRealMass();
		final int charge = getCharge();
		double mA = 0, mB;
		final double proton = Settings.ProtonRealMass();

		int ionCharge = 0;

		// With no cleavable loss, the pair of 0 and the whole peptide mass is always a candidate.
		if (Settings.getCNL() == 0) {
			// precursor = MA+MB+xlMass
			candidates.add(new MassPair(0, precursor - xlMass));
		}
		final double intrapeptidalLoss = precursor - Settings.getCNL();

		// While i is -1, ionCharge is still 0, so the dead-end mass is tried at every charge and
		// bypasses the doublet check.
		for (i = -1; i < spec.length; i++) {
			// first pass (i == -1) handles the DeadEnd, then each peak
			// is tried as MA
			if (i >= 0) {
				ionCharge = spec[i].getCharge();
			}
			if (ionCharge == 0) {
				for (ionCharge = 1; ionCharge <= charge; ionCharge++) {

					// get MA at charge z
					if (i == -1) {
						// DeadEnd
						mA = Settings.getDeadEndMass() + Settings.ProtonRealMass();
					} else if (!spec[i].isNoise()) {
						mA = (spec[i].getMass() * ionCharge)
								- ((ionCharge - 1) * proton);
						if (Math.abs((mA - intrapeptidalLoss) / precursor * 1000000) < precision) {
							// MB only;
							candidates.add(new MassPair(0, precursor
									- xlMass));
						}
						// Removes the base fragment, so mA becomes a peptide mass for the doublet
						// check.
						mA -= deltaM1[0];
					}
					if (i == -1 || !spec[i].isNoise() && isDoublett(mA, deltaM1, ionCharge, spec)) {
						// mA found, mA=precursor+Proton-(mB+xlMass)
						final double mass = -(mA + xlMass) + precursor + Settings.ProtonRealMass();
						for (int k = 0; k < spec.length; k++) {
							if (!spec[k].isNoise()) {
								// known charge: seek directly solution
								z = spec[k].getCharge();
								if (z == 0) {
									for (z = 1; z <= charge; z++) {
										// charge z unknown: loop all charges
										// until solution is found
										mB = (spec[k].getMass() * z)
												- ((z - 1) * proton) - deltaM2[0];
										if (Math.abs((mB - mass) / mB * 1000000) < precision) {
											// solution found

											// add masses only if MB is part of
											// a doublet, i.e. MB Alpha and MB
											// Beta are detected
											if (isDoublett(mB, deltaM2, z,
													spec)) {
												// Only mA <= mB is kept, so the same pair is not
												// added in both orders.
												if (mA <= mB) {
													candidates.add(new MassPair(
															mA, mB));
												}
											}

										} else if (spec[k].getMass() > mass
												+ deltaM2[0]) {
											// This break only leaves the charge loop and goes on
											// to the next peak. The break for a known charge ends
											// the whole peak scan.
											break;
										}
									}
								} else {
									mB = (spec[k].getMass() * z)
											- ((z - 1) * proton) - deltaM2[0];
									if (Math.abs((mB - mass) / mB * 1000000) < precision) {
										// solution found

										// add masses only if MB is part of a
										// doublet, i.e. MB Alpha and MB Beta
										// are detected
										if (isDoublett(mB, deltaM2, z, spec)) {
											if (mA <= mB) {
												candidates.add(new MassPair(mA,
														mB));
											}
										}

									} else if (spec[k].getMass() > mass
											+ deltaM2[0]) {
										break;
									}
								}
							}
						}

					}
				}
			} else if (!spec[i].isNoise()) {
				// assuming known charge
				mA = (spec[i].getMass() * ionCharge)
						- ((ionCharge - 1) * proton);
				if (Math.abs((mA - intrapeptidalLoss) / precursor * 1000000) < precision) {
					// MB only;
					candidates.add(new MassPair(0, precursor - xlMass));
				}
				mA -= deltaM1[0];
				if (isDoublett(mA, deltaM1, ionCharge, spec)) {
					// mA found, mA=precursor+Proton-(mB+xlMass)
					final double mass = -(mA + xlMass) + precursor + Settings.ProtonRealMass();
					for (int k = 0; k < spec.length; k++) {
						if (!spec[k].isNoise()) {
							// known charge: seek directly solution
							z = spec[k].getCharge();
							if (z == 0) {
								for (z = 1; z <= charge; z++) {
									// charge z unknown: loop all charges
									// until solution is found
									mB = (spec[k].getMass() * z)
											- ((z - 1) * proton) - deltaM2[0];
									if (Math.abs((mB - mass) / mB * 1000000) < precision) {
										// solution found

										// add masses only if MB is part of a
										// doublet, i.e. MB Alpha and MB Beta
										// are detected
										if (isDoublett(mB, deltaM2, z, spec)) {
											if (mA <= mB) {
												candidates.add(new MassPair(mA,
														mB));
											}
										}

									} else if (spec[k].getMass() > mass
											+ deltaM2[0]) {
										break;
									}
								}
							} else {
								mB = (spec[k].getMass() * z)
										- ((z - 1) * proton) - deltaM2[0];
								if (Math.abs((mB - mass) / mB * 1000000) < precision) {
									// solution found

									// add masses only if MB is part of a
									// doublet, i.e. MB Alpha and MB Beta
									// are detected
									if (isDoublett(mB, deltaM2, z, spec)) {
										if (mA <= mB) {
											candidates.add(new MassPair(mA, mB));
										}
									}

								} else if (spec[k].getMass() > mass
										+ deltaM2[0]) {
									break;
								}
							}
						}
					}

				}
			}
		}
		// Callers must handle null. The list can hold the same pair more than once.
		if (candidates.size() > 0) {
			return candidates;
		}
		else {
			return null;
		}
	}

	/**
	 * looks in each pair (base fragment,deltaM(k>0)) for a master fragment k
	 * @param m master fragment
	 * @param deltaM array with base fragments (at first) and master fragments
	 * @param charge base fragment charge
	 * @param spec SpectrumArray
	 * @return true, if doublett, else false
	 */
	public boolean isDoublett(final double m, final double[] deltaM, final double charge, SpectrumEntry[] spec) {
		// With no master fragments there is nothing to confirm.
		if(deltaM.length==1) return true;
		final double precision = Settings.getPrecisionMS2();
		final double proton = Settings.ProtonRealMass();
		final boolean[] signalFound = new boolean[deltaM.length-1];
		for (int i = 0; i < signalFound.length; i++) {
			signalFound[i] = false;
		}
		double mass;

		// loop deltaMs(k>0)
		for (int j = 1; j < deltaM.length; j++) {
			// loop peaklist
			for (int i = 0; i < spec.length; i++) {
				if (!spec[i].isNoise()) {
					mass = (spec[i].getMass() * charge) - ((charge - 1.0) * proton);
					if (Math.abs(((m + deltaM[j] - mass) / m) * 1000000) < precision) {
						// solution found
						signalFound[j-1] = true;
					} else if (mass > m + deltaM[j]) {
						// Stops at the first converted mass past the target, which assumes
						// ascending masses.
						break;
					}
				}
			}
		}

		// if all signals found, assume that we found doublett
		for (int i = 0; i < signalFound.length; i++) {
			if (!signalFound[i]) {
				return false;
			}
		}
		return true;

	}

	public class MassPair {
		double mA;
		double mB;

		public MassPair(double mA, double mB) {
			this.mA = mA;
			this.mB = mB;
		}

		public double getMassA() {
			return mA;
		}

		public double getMassB() {
			return mB;
		}
		
		/**
		 * This overloads equals(Object) rather than overriding it, so collection lookups do not
		 * use it. It matches within the MS2 ppm tolerance, in either order.
		 */
		public boolean equals(MassPair pair) {
			// check, if MassPairs are equal
			double precision = Settings.getPrecisionMS2() / 1E6;
			if ((Math.abs((mA - pair.mA) / mA) < precision && Math.abs((mB - pair.mB) / mB) < precision)
					|| (Math.abs((mB - pair.mA) / mB) < precision && Math.abs((mA - pair.mB) / mA) < precision)) {
				return true;
			}			
			return false;
			
		}

	}

	public void save(String file) {

		try {
			String extension = FileHandler_2.getExtension(file);
			if (!extension.equalsIgnoreCase("mgf")) {
				file += ".mgf";
			}
			final java.io.File f = new java.io.File(file);
			final File folder = f.getAbsoluteFile().getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			PrintWriter pw = null;
			final Writer fw = new FileWriter(file);
			final Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);
			pw.println("BEGIN IONS");
			pw.println("SCANS=" + getScan());
			pw.println("CHARGE=" + getCharge());
			// Writes the raw m/z and every raw peak, including those marked as noise.
			pw.println("PEPMASS=" + getMass());
			pw.println("RTINSECONDS=" + getRetention());
			pw.println("TITLE=" + getScan());
			for (final SpectrumEntry entry : getSpectrum()) {
				pw.println(entry.getMass() + " " + entry.getIntensity());
			}
			pw.println("END IONS");
			if (pw != null) {
				pw.close();
			}
		} catch (final IOException e) {
			MessageWindow.showMessageDialog("Error saving file: " + file
					+ "\nCheck Rights", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

}
