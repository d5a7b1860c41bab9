/*
 * Scores how well a cross-linked peptide candidate explains a fragment spectrum. A constructor
 * picks the peak list (raw, deisotoped or deconvoluted) and sums its non-noise intensity, and a
 * setIonType call must then supply the ion letters before calculateIons, compare, scoreSite or
 * getIons run. calculateIons builds a sorted theoretical ion list and compareSpecToIonList matches
 * peaks against it within the MS2 tolerance. preScore turns those matches into an intensity share,
 * and getCoreResult turns them into a four-part score measured against mass-shifted decoy spectra.
 * scoreSite splits a percentage chance across alternative link positions, getIons returns the
 * matches for display, and the static helpers format numbers and the date. The score and hitSum
 * fields are rewritten by each match pass and read right after it.
 */
package Central;

import Main.Settings;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;
import Molecules.Peptide;

import Sorter.SortIons;
import Sorter.SortSeries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Vector;

public class Core {

	private final Candidate candidate;
	private final Spectrum spectrum;
	private String ionType;
	/**
	 * Peaks chosen once in the constructor; every match pass and the peakSum total read this same
	 * array.
	 */
	private final SpectrumEntry[] peakList;
	/**
	 * score is incremented for each match found in compareSpecToIonList and later overwritten by
	 * getCoreResult with the final value; peakSum holds the summed non-noise intensity, and hitSum
	 * holds the probability-weighted matched intensity of the most recent match pass.
	 */
	private double score, peakSum, hitSum;

	/**
	 * Constructor
	 * 
	 * @param candidate
	 *            the candidate which is matched to the spectrum and
	 *            characterised by the scoring
	 * @param spectrum
	 *            the reference spectrum
	 */
	public Core(Candidate candidate, Spectrum spectrum) {
		this.candidate = candidate;
		this.spectrum = spectrum;
		// The global deisotope setting decides which peak list is scored; the three-argument
		// constructor lets the caller pick instead.
		if (Settings.getDeisotope()) {
			this.peakList = spectrum.getDeisotoped();
		} else {
			this.peakList = spectrum.getSpectrum();
		}
		// Only peaks not flagged as noise add to peakSum, the same peaks compareSpecToIonList
		// considers, so preScore's ratio compares like with like.
		this.peakSum = 0f;
		for (int i = 0; i < peakList.length; i++) {
			SpectrumEntry entry = peakList[i];
			double intensity = 0f;
			if (!entry.isNoise()) {
				intensity = this.peakList[i].getIntensity();
			}
			this.peakSum += intensity;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param candidate
	 *            the candidate which is matched to the spectrum and
	 *            characterised by the scoring
	 * @param spectrum
	 *            the reference spectrum
	 * @param spectrumType
	 *            which spectrum is used to score
	 */
	public Core(Candidate candidate, Spectrum spectrum, int spectrumType) {
		this.candidate = candidate;
		this.spectrum = spectrum;
		// 0 selects the raw peaks, 1 the deisotoped and 2 the deconvoluted list; any other value
		// falls back to the raw peaks.
		switch (spectrumType) {
		case 0:
			peakList = spectrum.getSpectrum();
			break;
		case 1:
			peakList = spectrum.getDeisotoped();
			break;
		case 2:
			peakList = spectrum.getDeconvoluted();
			break;
		default:
			peakList = spectrum.getSpectrum();
			break;
		}
		this.peakSum = 0f;
		for (int i = 0; i < peakList.length; i++) {
			SpectrumEntry entry = peakList[i];
			double intensity = 0f;
			if (!entry.isNoise()) {
				intensity = this.peakList[i].getIntensity();
			}
			this.peakSum += intensity;
		}
	}

	/**
	 * Sets a new ionType (user defined)
	 * 
	 * @param ionType
	 *            the user defined new ion type
	 */
	public void setIonType(String ionType) {
		// ionType is a string of ion letters read one char at a time by calculateIons and
		// scoreSite, so one of the two setters must run before them.
		this.ionType = ionType;
	}

	/**
	 * Sets the ionType to the setted value
	 */
	public void setIonType() {
		// Copies the ion letters from the global settings.
		this.ionType = Settings.getIonType();
	}

	/**
	 * Return the used candidate
	 * 
	 * @return the used candidate
	 */
	public Candidate getCandidate() {

		return candidate;
	}

	/**
	 * Return the used spectrum
	 * 
	 * @return the used spectrum
	 */
	public Spectrum getSpectrum() {

		return spectrum;
	}

	/**
	 * Gets the score from the scoring algorithm, if no prescore settings were
	 * given the prescoring is skipped directly to the detailed scoring
	 * 
	 * @param linkPos
	 *            the link positions to be scored
	 * @return the score, or -1 if the prescore does not exceed the limit
	 */
	public double compare(LinkPositions linkPos) {

		// The full ion list is built before the prescore check even though preScore builds its
		// own, so the detailed scoring always receives the list without internal fragments.
		double score = -1f;
		boolean includeInternalFragments = false;
		Vector<Ion> ionList = this.calculateIons(linkPos,
				includeInternalFragments);

		if (Settings.getPreScore()) {
			double preScore = this.preScore(linkPos);
			// The test is strictly greater, so a prescore equal to the limit still fails: limit
			// 0.2 and prescore 0.2 return -1.
			if (preScore > Settings.getPreScoreLimit()) {
				score = this.getCoreResult(ionList, linkPos).getScore();
			} else {
				return -1;
			}
		} else {
			score = this.getCoreResult(ionList, linkPos).getScore();
		}

		return score;
	}

	/*
	 * calculates the ionList
	 */
	public Vector<Ion> calculateIons(LinkPositions linkPos,
			boolean includeInternalFragments) {

		boolean oneIsOne = linkPos.getOneIsOne();
		int pepLength1, pepLength2;

		CrossLinker xl = candidate.getLinker();
		Vector<CrossLinkFragment> mod1, mod2;
		// oneIsOne tells which linker site belongs to which peptide; when it is false the sites
		// swap, so mod1 always pairs with peptide one.
		if (oneIsOne) {
			mod1 = xl.getModSite1();
			mod2 = xl.getModSite2();
		} else {
			mod1 = xl.getModSite2();
			mod2 = xl.getModSite1();
		}

		Peptide pep1 = candidate.getPeptide(true), pep2 = candidate
				.getPeptide(false);
		pepLength1 = pep1.getSequence().length();
		pepLength2 = pep2.getSequence().length();
		int charge = spectrum.getCharge();
		Vector<Ion> ionList = new Vector<Ion>();
		ionList.clear();

		// Linear peptide part
		for (int k = 1; k <= charge; k++) {
			for (int i = 0; i < this.ionType.length(); i++) {
				char type = this.ionType.charAt(i);
				for (int j = 1; j < (pepLength1 - 2); j++) {
					// The unmodified ion is added even when getIon returns null; nulls are
					// stripped after the loops.
					ionList.add(candidate.getIon(type, j, true, linkPos, k,
							null));
					for (int l = 0; l < mod1.size(); l++) {
						Ion ion = candidate.getIon(type, j, true, linkPos, k,
								mod1.get(l));
						// A fragment-carrying ion is kept when its fragment has a nonzero real
						// mass, or, with internal fragments requested, whenever getIon produced
						// one; any null added here is removed later.
						if ((ion != null && includeInternalFragments)
								|| mod1.get(l).getRealMass() != 0) {
							ionList.add(ion);
						}

					}

				}
				for (int j = 1; j < (pepLength2 - 2); j++) {
					ionList.add(candidate.getIon(type, j, false, linkPos, k,
							null));
					for (int l = 0; l < mod2.size(); l++) {
						Ion ion = candidate.getIon(type, j, false, linkPos, k,
								mod2.get(l));
						if ((ion != null && includeInternalFragments)
								|| mod2.get(l).getRealMass() != 0) {
							ionList.add(ion);
						}
					}

				}
			}

			// precursor - completely (non-fragmented)
			Molecules.Ion pepIon = new Molecules.Ion("precursor", 'P', 0,
					candidate.getMass());
			Ion ion = new Ion(pepIon, k, 0L, 0);
			int maxWaterLoss = pep1.getMaxWaterloss()
					+ pep2.getMaxWaterloss();
			int maxAmineLoss = pep1.getMaxAmineloss()
					+ pep2.getMaxAmineloss();
			ion.setMaxWaterLoss(maxWaterLoss);
			ion.setMaxAmineLoss(maxAmineLoss);
			ionList.add(ion);
			ionList.add(ion.amineloss());
			ionList.add(ion.waterloss());
			if (Settings.getIncludeSpecPrec()) {
				ionList.add(ion.specPrecloss());
			}

			// Crosslink cleavage (e.g. NHS-Ester with Gly-M) or reference
			// cleavage (e.g. CDI)
			if (candidate.getCrossLinkType() != Candidate.INTRAPEPTIDE) {

				for (int l = 0; l < mod1.size(); l++) {
					CrossLinkFragment mod = mod1.get(l);
					pepIon = new Molecules.Ion(mod.getName(), 'F', 0,
							candidate.getPeptide(true).getMass()
									+ mod.getMass());
					ion = new Ion(pepIon, k, 0L, 1, candidate.getPep1Letter(),
							mod);
					maxWaterLoss = pep1.getMaxWaterloss();
					maxAmineLoss = pep1.getMaxAmineloss();
					ion.setMaxWaterLoss(maxWaterLoss);
					ion.setMaxAmineLoss(maxAmineLoss);
					ionList.add(ion);

				}
				if (candidate.getCrossLinkType() == Candidate.INTERPEPTIDE) {
					for (int l = 0; l < mod2.size(); l++) {
						CrossLinkFragment mod = mod2.get(l);

						pepIon = new Molecules.Ion(mod.getName(), 'F', 0,
								candidate.getPeptide(false).getMass()
										+ mod.getMass());
						ion = new Ion(pepIon, k, 0L, 2,
								candidate.getPep2Letter(), mod);
						maxWaterLoss = pep2.getMaxWaterloss();
						maxAmineLoss = pep2.getMaxAmineloss();
						ion.setMaxWaterLoss(maxWaterLoss);
						ion.setMaxAmineLoss(maxAmineLoss);
						ionList.add(ion);

					}
				}
			} else {
				// Intrapeptide candidates get one 'F' ion at the candidate mass minus the constant
				// neutral loss, and only when that setting is nonzero.
				if (Settings.getCNL() != 0f) {
					CrossLinkFragment mod = new CrossLinkFragment("CNL",
							Settings.getConstantNeutralLoss(), true);
					pepIon = new Molecules.Ion(mod.getName(), 'F', 0,
							candidate.getMass() - mod.getMass());
					ion = new Ion(pepIon, k, 0L, 1, candidate.getPep1Letter(),
							mod);
					maxWaterLoss = pep1.getMaxWaterloss();
					maxAmineLoss = pep1.getMaxAmineloss();
					ion.setMaxWaterLoss(maxWaterLoss);
					ion.setMaxAmineLoss(maxAmineLoss);
					ionList.add(ion);
				}
			}
		}

		// Walking backwards keeps the indices of unvisited entries valid while nulls are removed.
		for (int i = ionList.size() - 1; i >= 0; i--) {
			if (ionList.get(i) == null) {
				ionList.remove(i);
			}
		}

		try {
			// Matching skips ahead and breaks on ion mass, so it relies on the order SortIons
			// gives; a failed sort is ignored and leaves the list as built.
			Collections.sort(ionList, new SortIons());
		} catch (Exception e) {
		}
		return ionList;
	}

	/*
	 * compares the non-noise peaks of the spectrum, shifted by mod, to the
	 * sorted ion list. If a peak has a charge value, only ions of that charge
	 * are matched
	 */
	private Vector<IdentifiedIon> compareSpecToIonList(Vector<Ion> ionList,
			double mod) {

		Vector<IdentifiedIon> identifiedTemp = new Vector<IdentifiedIon>();
		double precMS2 = Settings.getPrecisionMS2();
		boolean ms2Unit = Settings.getMS2Unit();
		double intensity, relIntensity, meas, p, calc, maxDev;
		boolean found = false;
		int startIon = 0;
		// Reset on every call; preScore reads hitSum right after calling this method.
		hitSum = 0f;
		Ion ion;

		for (int i = 0; i < peakList.length; i++) {
			SpectrumEntry thisEntry = peakList[i];
			intensity = thisEntry.getIntensity();
			relIntensity = thisEntry.getRelIntensity();
			if (!thisEntry.isNoise()) {
				found = false;
				// The decoy shift moves the measured mass; precursor ions get the same shift, so
				// their matches do not change with the decoy offset.
				meas = thisEntry.getMass() + mod;
				maxDev = precMS2;
				p = 0.0;
				for (int j = startIon; j < ionList.size(); j++) {
					ion = ionList.get(j);
					if (thisEntry.getCharge() == 0
							|| thisEntry.getCharge() == ion.getCharge()) {
						calc = ion.getRealMass();
						if (ion.getType() == 'P') {
							calc += mod;
						}
						// With the ppm unit the tolerance scales with ion mass: 10 ppm at mass
						// 1000 gives 0.01.
						if (ms2Unit)
							maxDev = precMS2 * (calc / 1e6);
						if (Math.abs(calc - meas) < maxDev) {
							identifiedTemp.add(new IdentifiedIon(ion, meas,
									intensity, relIntensity));
							// The score field counts every peak-ion match, including duplicates
							// that are merged below.
							this.score++;
							found = true;
							// One peak can match several ions and their probabilities add, so a
							// peak of intensity 50 matching ions with probability 0.5 and 0.3 adds
							// 40 to hitSum.
							p += ion.getProbability();
						} else if (calc < meas) {
							// Remembers the latest ion lighter than the peak, so later peaks begin
							// their scan there instead of at the start.
							startIon = j;
						} else if (calc > meas + mod) {
							// An ion heavier than the shifted mass plus the shift again ends the
							// scan for this peak.
							break;
						}
					}
				}
				if (found) {
					hitSum += intensity * p;
				}
			}
		}

		// Keep the most intense match for each identified ion
		for (int i = 0; i < identifiedTemp.size(); i++) {
			// Each pair with an equal ion is overwritten with the more intense match, which then
			// carries forward, so all slots of one ion end up holding the same object; matches
			// with intensities 5, 9 and 7 leave three references to the 9 match.
			for (int j = i; j < identifiedTemp.size(); j++) {
				IdentifiedIon ionI = identifiedTemp.get(i);
				IdentifiedIon ionJ = identifiedTemp.get(j);
				if (ionI.getIon().equals(ionJ.getIon())) {
					if (ionI.getIntensity() > ionJ.getIntensity()) {
						identifiedTemp.set(j, ionI);
					} else {
						identifiedTemp.set(i, ionJ);
					}
				}
			}
		}

		// The linked set drops the repeated objects while keeping first-seen order.
		LinkedHashSet<IdentifiedIon> uniqueList = new LinkedHashSet<IdentifiedIon>(
				identifiedTemp);
		return new Vector<IdentifiedIon>(uniqueList);
	}

	/*
	 * calculates the prescore: the share of matched intensity in the summed
	 * peak intensity, both without precursor ions
	 */
	private double preScore(LinkPositions linkPos) {

		boolean includeInternalFragments = false;
		Vector<Ion> ionList = calculateIons(linkPos, includeInternalFragments);

		// A local copy, so subtracting precursor intensity leaves the field intact for later
		// calls.
		double peakSum = this.peakSum;

		try {
			Collections.sort(ionList, new SortIons());
		} catch (Exception e) {
		}

		Vector<IdentifiedIon> identified = this.compareSpecToIonList(ionList,
				0f);
		// hitSum was set by the match call just above.
		double intensitySum = hitSum;
		for (IdentifiedIon xlIon : identified) {
			// Matched precursor intensity leaves both numerator and denominator: peakSum 1000,
			// hitSum 300 and one precursor match of 100 give 200/900, about 0.22.
			if (xlIon.getIon().getType() == 'P') {
				peakSum -= xlIon.getIntensity();
				intensitySum -= xlIon.getIntensity();
			}
		}
		return (intensitySum / peakSum);
	}

	/*
	 * calculates the core scoring (detailed scoring)
	 */
	public CoreResult getCoreResult(Vector<Ion> ionList, LinkPositions linkPos) {

		// Row 0 holds the four raw subscores of the unshifted spectrum and rows 1 to 2*depth those
		// of the shifted decoys, so the score depth can be at most 5.
		double[][] scores = new double[11][4];
		double[] subScores = new double[4];
		double xlFactor, factorA, factorB, add;
		CoreResult result = new CoreResult();
		// specSize
		int hits, specSize = spectrum.getDataCount();
		// Compresses the count of peaks not marked as noise into the hit-rate denominator and
		// never gives less than 200. Examples: 0 peaks give 200, 100 peaks give 231, 400 peaks give 482 and 1000 peaks
		// give 1548.
		specSize = (int) (specSize - 200 + Math.sqrt(Math.pow((400 - specSize),
				2) + 200 * specSize));

		boolean oneIsOne = linkPos.getOneIsOne();
		CrossLinker xl = candidate.getLinker();
		int pepLength1, pepLength2, i, j, k, l;

		int depth = Settings.getScoreDepth();

		Vector<CrossLinkFragment> mod1, mod2;
		if (oneIsOne) {
			mod1 = xl.getModSite1();
			mod2 = xl.getModSite2();
		} else {
			mod1 = xl.getModSite2();
			mod2 = xl.getModSite1();
		}

		IdentifiedIon ion;
		double[] foundXlFragments;
		int scorecount = 0, specDec = 0;
		int maxWaterLoss, maxAmineLoss;

		Peptide pep1 = candidate.getPeptide(true), pep2 = candidate
				.getPeptide(false);
		pepLength1 = pep1.getSequence().length();
		pepLength2 = pep2.getSequence().length();
		int charge = spectrum.getCharge();
		Vector<Ion> xlFragmentList = new Vector<Ion>(), secondaryList;
		int lossSetting = Settings.getLossSetting();
		int maxLosses = Settings.getMaxLosses();
		boolean includeSpecificLoss = Settings.getIncludeSpecific();

		xlFragmentList.clear();
		int mod1Size = 0;
		int mod2Size = 0;
		Ion cIon, modIon;
		// Only essential fragments count toward the block size used to walk the found-fragment
		// array.
		for (CrossLinkFragment mod : mod1) {
			if (mod.isEssential()) {
				mod1Size++;
			}
		}
		for (CrossLinkFragment mod : mod2) {
			if (mod.isEssential()) {
				mod2Size++;
			}
		}

		// Essential cross-link fragments of both peptides for every charge
		for (k = 1; k <= charge; k++) {
			maxWaterLoss = pep1.getMaxWaterloss() + pep2.getMaxWaterloss();
			maxAmineLoss = pep1.getMaxAmineloss() + pep2.getMaxAmineloss();
			for (l = 0; l < mod1.size(); l++) {
				CrossLinkFragment mod = mod1.get(l);
				Molecules.Ion pepIon = new Molecules.Ion(mod.getName(), 'F', 0,
						candidate.getPeptide(true).getMass() + mod.getMass());
				Ion xlIon = new Ion(pepIon, k, 0L, 1,
						candidate.getPep1Letter(), mod);
				maxWaterLoss = pep1.getMaxWaterloss();
				maxAmineLoss = pep1.getMaxAmineloss();
				xlIon.setMaxWaterLoss(maxWaterLoss);
				xlIon.setMaxAmineLoss(maxAmineLoss);
				if (mod.isEssential()) {
					xlFragmentList.add(xlIon);
				}
			}
			for (l = 0; l < mod2.size(); l++) {
				CrossLinkFragment mod = mod2.get(l);
				Molecules.Ion pepIon = new Molecules.Ion(mod.getName(), 'F', 0,
						candidate.getPeptide(false).getMass() + mod.getMass());
				Ion xlIon = new Ion(pepIon, k, 0L, 2,
						candidate.getPep2Letter(), mod);
				maxWaterLoss = pep2.getMaxWaterloss();
				maxAmineLoss = pep2.getMaxAmineloss();
				xlIon.setMaxWaterLoss(maxWaterLoss);
				xlIon.setMaxAmineLoss(maxAmineLoss);
				if (mod.isEssential()) {
					xlFragmentList.add(xlIon);
				}
			}
		}

		// Losses
		int ionCount = ionList.size();
		// Loss setting 3 adds loss variants before matching. Only the original ionCount entries
		// are expanded, so added ions get no further losses. Water losses chain, each built from
		// the previous one, up to the smaller of the ion's limit and maxLosses: limit 2 and
		// maxLosses 1 give one water-loss ion.
		if (lossSetting == 3) {
			for (i = 0; i < ionCount; i++) {
				cIon = ionList.get(i);
				if (includeSpecificLoss) {
					ionList.add(cIon.specificloss());
				}
				for (j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
					cIon = cIon.waterloss();
					ionList.add(cIon);
				}
				// Restarts from the unmodified ion so amine losses do not stack on water losses.
				cIon = ionList.get(i);
				for (j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
					cIon = cIon.amineloss();
					ionList.add(cIon);
				}
			}
		}

		try {
			Collections.sort(ionList, new SortIons());
		} catch (Exception e) {
		}

		// Pass 0 scores the real spectrum, and each later pass d shifts the peaks by +2d and then
		// by -2d; depth 2 gives shifts 0, +2, -2, +4 and -4, filling rows 0 to 4.
		for (int decoySpectra = 0; decoySpectra <= depth; decoySpectra++) {
			int max;
			if (decoySpectra == 0) {
				max = 1;
			} else {
				max = 2;
			}
			for (int specDecoy_mult = 0; specDecoy_mult < max; specDecoy_mult++) {

				specDec = 0;
				if (specDecoy_mult == 0) {
					specDec = decoySpectra * 2;
				} else {
					specDec = -decoySpectra * 2;
				}

				// Calculation of scores
				score = 0;
				Vector<IdentifiedIon> identified = this.compareSpecToIonList(
						ionList, specDec);

				foundXlFragments = new double[(mod1Size + mod2Size) * charge];
				for (i = 0; i < foundXlFragments.length; i++) {
					foundXlFragments[i] = 0;
				}
				for (i = 0; i < identified.size(); i++) {
					ion = identified.get(i);
					// Only matched 'F' ions are looked up. An essential fragment matched in this
					// pass records its relative intensity at its list position, and unmatched ones
					// stay 0.
					if (ion.getIon().getType() == 'F') {
						for (j = 0; j < xlFragmentList.size(); j++) {
							if (xlFragmentList.get(j).equals(ion.getIon())) {
								foundXlFragments[j] = ion.getRelIntensity();
							}
						}
					}
				}

				xlFactor = 0;
				// Steps through one charge block at a time and multiplies the relative intensities
				// inside it. An unmatched fragment (0) zeroes its product, and so does a peptide
				// without essential fragments.
				for (i = 0; i < xlFragmentList.size(); i += (mod1Size + mod2Size)) {
					add = mod1Size > 0 ? foundXlFragments[i] : 0;

					for (j = 1; j < mod1Size; j++) {
						add = add * foundXlFragments[i + j];
					}
					xlFactor += add;

					add = mod2Size > 0 ? foundXlFragments[i + mod1Size] : 0;
					for (j = mod1Size + 1; j < (mod1Size + mod2Size); j++) {
						add = add * foundXlFragments[i + j];

					}
					xlFactor += add;

					// active + higher c
					add = foundXlFragments[i];
					for (j = 1; j < (mod1Size + mod2Size); j++) {
						add = add * foundXlFragments[i + j];
					}

					// With one essential fragment per site, one charge and relative intensities
					// 0.5 and 0.4, the sum is 0.5 + 0.4 + 2*0.2 = 1.3.
					xlFactor += (2 * add);

				}

				// Loss setting 2 derives loss variants only from ions already matched, skipping
				// precursors without a mass loss, and appends their matches, found with the same
				// shift, to the identified list.
				if (lossSetting == 2) {
					secondaryList = new Vector<Ion>();
					for (i = 0; i < identified.size(); i++) {
						Ion thisIon = identified.get(i).getIon();
						cIon = thisIon;
						modIon = thisIon;
						if (cIon.getType() != 'P' || cIon.getMassLoss() != 0) {
							if (includeSpecificLoss) {
								secondaryList.add(cIon.specificloss());
							}
							cIon = thisIon;
							modIon = thisIon;
							// Both loss chains use the limits of the matched ion itself and
							// restart from it.
							for (j = 0; j < Math.min(cIon.getMaxWaterLoss(),
									maxLosses); j++) {
								modIon = modIon.waterloss();
								secondaryList.add(modIon);
							}
							modIon = thisIon;
							for (j = 0; j < Math.min(cIon.getMaxAmineLoss(),
									maxLosses); j++) {
								modIon = modIon.amineloss();
								secondaryList.add(modIon);
							}
						}
					}
					try {
						Collections.sort(secondaryList, new SortIons());
					} catch (Exception e) {
					}
					if (secondaryList.size() > 0) {
						Vector<IdentifiedIon> secondary = compareSpecToIonList(
								secondaryList, specDec);
						for (i = 0; i < secondary.size(); i++) {
							identified.add(secondary.get(i));
						}
					}
				}
				// Only the unshifted pass provides the matches stored in the result.
				if (decoySpectra == 0) {
					result.setIdentified(identified);
				}

				Vector<Series> seriesList = new Vector<Series>();
				seriesList.clear();
				Series last, temp;
				// Each match becomes a series entry made of its ion's sort string and position
				// count.
				for (i = 0; i < identified.size(); i++) {
					IdentifiedIon xIon = identified.get(i);
					seriesList.add(new Series(xIon.getIon().toSortString(), xIon
							.getIon().getCount()));
				}

				Collections.sort(seriesList, new SortSeries());

				factorA = 0;
				factorB = 0;

				if (seriesList.size() > 0) {
					int minLength = 2;
					int length = 1;
					last = seriesList.get(0);
					int peptide;

					// After SortSeries ordering, consecutive entries with the same sort string and
					// counts one apart extend a run. When a run of at least 2 ends, its squared
					// length goes to factorA for strings starting with '1' or to factorB for '2':
					// counts 3, 4, 5 followed by 7 add 9.
					for (i = 1; i < seriesList.size(); i++) {

						if (last.getIon().startsWith("1")) {
							peptide = 1;
						} else if (last.getIon().startsWith("2")) {
							peptide = 2;
						} else {
							peptide = 0;
						}
						temp = seriesList.get(i);
						if (temp.getIon().equals(last.getIon())) {
							if (temp.getCount() - last.getCount() == 1) {
								length++;
							} else {

								if (length >= minLength) {
									if (peptide == 1) {
										factorA += Math.pow(length, 2);
									} else if (peptide == 2) {
										factorB += Math.pow(length, 2);
									}
								}
								length = 1;
							}
						} else {
							if (length >= minLength) {
								if (peptide == 1) {
									factorA += Math.pow(length, 2);
								} else if (peptide == 2) {
									factorB += Math.pow(length, 2);
								}
							}
							length = 1;
						}
						last = temp;
					}
				}

				// Without two distinct peptides, the run total is halved and used for both terms.
				if (candidate.getCrossLinkType() != Candidate.INTERPEPTIDE) {
					factorA /= 2;
					factorB = factorA;
				}

				hits = identified.size();
				// The four raw subscores are the hit rate against the compressed peak count,
				// series coverage, the cross-link fragment factor and the share of theoretical
				// ions matched. With lengths 10 and 8 and factors 9 and 4, the second is 1/(10/9 +
				// 8/4), about 0.32; a zero factor makes a division infinite and this subscore 0.
				scores[scorecount][0] = ((double) hits / specSize);
				scores[scorecount][1] = (1 / ((pepLength1 / factorA) + (pepLength2 / factorB)));
				scores[scorecount][2] = xlFactor;
				scores[scorecount][3] = (((double) hits) / ionList.size());
				scorecount++;
			}
		}

		double mid, dev;
		// For each subscore, the decoy rows give a mean and a sample standard deviation, and mean
		// plus one deviation becomes the threshold the real value is measured against.
		for (int sub = 0; sub < subScores.length; sub++) {
			mid = 0;
			for (i = 1; i < ((depth * 2) + 1); i++) {
				mid += scores[i][sub];
			}

			mid = mid / (depth * 2);

			dev = 0;
			for (i = 1; i < ((depth * 2) + 1); i++) {
				dev += Math.pow((mid - scores[i][sub]), 2);
			}

			dev = dev / ((depth * 2) - 1);
			dev = Math.sqrt(dev);
			subScores[sub] = mid + dev;
		}

		// The exponential turns real-minus-threshold into a small value when the real spectrum
		// beats the decoys: a difference of 0.1 gives exp(-3.18), about 0.042. The 0.0001 floor
		// keeps the product above zero.
		double x = scores[0][0] - subScores[0];
		subScores[0] = Math.exp(-31.7818 * x) + 0.0001;

		x = scores[0][1] - subScores[1];
		subScores[1] = sigmoidalFit(6.6670, 0.290, x) + 0.0001;

		// The 0.05 floor caps this term's share of the final score at about 19.5 points, against
		// 60 for terms with the 0.0001 floor.
		x = scores[0][2] - subScores[2];
		subScores[2] = (sigmoidalFit(8.4893, 0.8319, x) + 0.05);

		x = scores[0][3] - subScores[3];
		subScores[3] = Math.exp(-35.0078 * x) + 0.0001;

		// The negative log of the product becomes the score, so a product of 1e-4 gives 60; a
		// product above 1 would give a negative score, which is clamped to 0.
		score = (-15 * Math.log10((subScores[0] * subScores[1] * subScores[2] * subScores[3])));

		if (score < 0) {
			score = 0;
		}

		result.setScore(score);
		result.setSubScores(subScores);
		return result;
	}

	/*
	 * Sigmoidal logistic function to each sub score
	 */
	private static double sigmoidalFit(double b, double x0, double x) {
		// Logistic curve falling from 1 toward 0 as x passes x0, giving 0.5 at x = x0. A negative
		// x raised to a non-integer power gives NaN, and NaN, like infinity, returns 1.
		double result = (1 / (1 + Math.pow((x / x0), b)));
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			return 1;
		}
		return result;
	}

	/*
	 * calculates the individual localization score for each link possibility in
	 * the given linkPosVector
	 */
	public Vector<LinkPositions> scoreSite(Vector<LinkPositions> linkPosVector) {

		// A single position gets a chance of 100; the vector must not be empty, because get(0)
		// would throw.
		if (linkPosVector.size() > 1) {

			double score;

			int i, j, k, l, pepLength1, pepLength2, min1, min2, max1, max2;
			pepLength1 = candidate.getPeptide(true).getLength();
			pepLength2 = candidate.getPeptide(false).getLength();
			CrossLinker xl = candidate.getLinker();
			char type;
			boolean nTerm;
			Vector<IdentifiedIon> identified;

			Ion ion;
			min1 = 1000;
			max1 = -1;
			min2 = 1000;
			max2 = -1;

			// The span of candidate positions across all alternatives, clamped to 1..length-1,
			// limits the fragments scored to the region where the alternatives differ; the loops
			// below stop before the max.
			for (LinkPositions linkPos : linkPosVector) {
				if (linkPos.getIntPos1() < min1) {
					min1 = linkPos.getIntPos1();
				}
				if (linkPos.getIntPos1() > max1) {
					max1 = linkPos.getIntPos1();
				}
				if (linkPos.getIntPos2() < min2) {
					min2 = linkPos.getIntPos2();
				}
				if (linkPos.getIntPos2() > max2) {
					max2 = linkPos.getIntPos2();
				}
			}
			if (min1 < 1) {
				min1 = 1;
			}
			if (min2 < 1) {
				min2 = 1;
			}
			if (max1 >= pepLength1) {
				max1 = pepLength1 - 1;
			}
			if (max2 >= pepLength2) {
				max2 = pepLength2 - 1;
			}

			double scoreSum1 = 0;
			double scoreSum2 = 0f;
			int scorePos = 0;
			double[] scores1 = new double[linkPosVector.size()],
					scores2 = new double[linkPosVector.size()];
			for (LinkPositions linkPos : linkPosVector) {

				int charge = spectrum.getCharge();
				Vector<Ion> ionList = new Vector<Ion>();

				boolean oneIsOne = linkPos.getOneIsOne();
				Vector<CrossLinkFragment> mod1, mod2;
				if (oneIsOne) {
					mod1 = xl.getModSite1();
					mod2 = xl.getModSite2();
				} else {
					mod1 = xl.getModSite2();
					mod2 = xl.getModSite1();
				}

				// Peptide 1:
				ionList.clear();

				for (i = 0; i < this.ionType.length(); i++) {
					type = this.ionType.charAt(i);
					// N-terminal ions use position j and C-terminal ones the complementary
					// length-j, so both ion kinds cut within the same span.
					nTerm = IonType.getIonType(type).isNTerminal();

					for (k = 1; k <= charge; k++) {

						for (j = min1; j < max1; j++) {
							if (nTerm) { // N-terminal ion -> left element
								ion = candidate.getIon(type, j, true, linkPos,
										k, null);
								if (ion != null) {
									ionList.add(ion);
								}

								for (l = 0; l < mod1.size(); l++) {
									ion = candidate.getIon(type, j, true,
											linkPos, k, mod1.get(l));
									if (ion != null
											&& mod1.get(l).getRealMass() != 0) {
										ionList.add(ion);
									}

								}
							} else { // C-terminal ion -> right element
								ion = candidate.getIon(type, (pepLength1 - j),
										true, linkPos, k, null);
								if (ion != null) {
									ionList.add(ion);
								}

								for (l = 0; l < mod1.size(); l++) {
									ion = candidate.getIon(type, (pepLength1 - j),
											true, linkPos, k, mod1.get(l));
									if (ion != null
											&& mod1.get(l).getRealMass() != 0) {
										ionList.add(ion);
									}

								}
							}

						}

					}

				}
				try {
					Collections.sort(ionList, new SortIons());
				} catch (Exception e) {
				}

				identified = this.compareSpecToIonList(ionList, 0f);
				// Starting at 0.001 keeps every position's score and both sums nonzero, so the
				// ratios below never divide by zero.
				score = 0.001;
				for (IdentifiedIon identIon : identified) {
					score += (identIon.getIntensity() * identIon.getIon()
							.getProbability());
				}

				scores1[scorePos] = score;
				scoreSum1 += score;

				// Peptide 2:

				ionList.clear();
				for (i = 0; i < this.ionType.length(); i++) {
					type = this.ionType.charAt(i);
					nTerm = IonType.getIonType(type).isNTerminal();

					for (k = 1; k <= charge; k++) {

						for (j = min2; j < max2; j++) {
							if (nTerm) { // N-terminal ion -> left element
								ion = candidate.getIon(type, j, false, linkPos,
										k, null);
								if (ion != null) {
									ionList.add(ion);
								}

								for (l = 0; l < mod2.size(); l++) {
									ion = candidate.getIon(type, j, false,
											linkPos, k, mod2.get(l));
									if (ion != null
											&& mod2.get(l).getRealMass() != 0) {
										ionList.add(ion);
									}

								}
							} else { // C-terminal ion -> right element
								ion = candidate.getIon(type, (pepLength2 - j),
										false, linkPos, k, null);
								if (ion != null) {
									ionList.add(ion);
								}

								for (l = 0; l < mod2.size(); l++) {
									ion = candidate.getIon(type,
											(pepLength2 - j), false, linkPos, k,
											mod2.get(l));
									if (ion != null
											&& mod2.get(l).getRealMass() != 0) {
										ionList.add(ion);
									}

								}
							}

						}

					}

				}

				try {
					Collections.sort(ionList, new SortIons());
				} catch (Exception e) {
				}

				Vector<IdentifiedIon> identified2 = this.compareSpecToIonList(
						ionList, 0f);
				score = 0.001;
				for (IdentifiedIon ion2 : identified2) {
					score += (ion2.getIntensity() * ion2.getIon()
							.getProbability());
				}

				scores2[scorePos++] = score;
				scoreSum2 += score;

			}
			double[] scores = new double[linkPosVector.size()];
			score = 0;
			double scoreSum = 0;
			for (i = 0; i < scores.length; i++) {
				// Each position's share of peptide-one evidence times its share of peptide-two
				// evidence, renormalised to percentages: scores1 of 3 and 1 with equal scores2
				// give 0.375 and 0.125, then 75 and 25.
				score = scores1[i] / scoreSum1 * (scores2[i] / scoreSum2);
				scores[i] = score;
				scoreSum += score;
			}
			scorePos = 0;
			for (LinkPositions linkPos : linkPosVector) {
				linkPos.setChance((int) Math.round((100 * scores[scorePos++])
						/ scoreSum));

			}
		} else {
			linkPosVector.get(0).setChance(100);
		}
		return linkPosVector;
	}

	/**
	 * Return a vector of IdentifiedIon of the peptides to enable visualization
	 * in the main GUI
	 * 
	 * @return a vector of identified Ion of the peptides to enable visualization
	 */
	public Vector<IdentifiedIon> getIons(LinkPositions linkPos) {

		// Internal fragments are included here, unlike in compare, and matching uses no shift.
		Vector<Ion> ionList = this.calculateIons(linkPos, true);

		int i, j, ionCount = ionList.size();
		Ion cIon;

		int lossSetting = Settings.getLossSetting();
		int maxLosses = Settings.getMaxLosses();
		boolean includeSpecificLoss = Settings.getIncludeSpecific();
		// Reset so the score field counts only the matches of this call.
		score = 0;

		// Losses
		if (lossSetting == 3) {
			for (i = 0; i < ionCount; i++) {
				cIon = ionList.get(i);
				if (includeSpecificLoss) {
					ionList.add(cIon.specificloss());
				}
				for (j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
					cIon = cIon.waterloss();
					ionList.add(cIon);
				}
				cIon = ionList.get(i);
				for (j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
					cIon = cIon.amineloss();
					ionList.add(cIon);
				}

			}
		}

		try {
			Collections.sort(ionList, new SortIons());
		} catch (Exception e) {
		}

		Vector<IdentifiedIon> identified = compareSpecToIonList(ionList, 0f);

		// cumulative: Losses
		if (lossSetting == 2) {
			Vector<Ion> secondaryList = new Vector<Ion>();

			for (i = 0; i < identified.size(); i++) {
				cIon = identified.get(i).getIon();
				if (cIon.getType() != 'P' || cIon.getMassLoss() != 0) {
					if (includeSpecificLoss) {
						secondaryList.add(cIon.specificloss());
					}
					// Water losses chain from the current ion, which is reset to the matched ion
					// before the amine losses.
					for (j = 0; j < Math.min(cIon.getMaxWaterLoss(), maxLosses); j++) {
						cIon = cIon.waterloss();
						secondaryList.add(cIon);
					}
					cIon = identified.get(i).getIon();
					for (j = 0; j < Math.min(cIon.getMaxAmineLoss(), maxLosses); j++) {
						cIon = cIon.amineloss();
						secondaryList.add(cIon);
					}
				}
			}

			try {
				Collections.sort(secondaryList, new SortIons());
			} catch (Exception e) {
			}

			if (secondaryList.size() > 0) {

				Vector<IdentifiedIon> secondary = compareSpecToIonList(
						secondaryList, 0f);
				for (i = 0; i < secondary.size(); i++) {
					identified.add(secondary.get(i));
				}
				return identified;
			}

			return identified;
		}

		return identified;
	}

	/**
	 * Formats a double with the given digits and an '.' as decimal separator
	 * 
	 * @param value
	 *            the a double value which needs to be formatted
	 * @param digits
	 *            the number of digits after the decimal point
	 * @return a string description
	 */
	public static String doubleToString(double value, int digits) {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		// Fixing the separator keeps the decimal point independent of the default locale.
		decimalFormatSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("0.0",
				decimalFormatSymbols);

		// scale is an int, so digits must stay at 9 or below.
		int scale = (int) Math.pow(10, digits);
		// Rounds to the given digits, then truncates at that scale.
		value = Math.round(value * scale) / (double) scale;
		value = (int) (value * scale) / (double) scale;
		int z;
		// Finds the most decimals still needed, counting down from digits, and builds a pattern
		// with that many zeros. 1.25 with 3 digits gives "1.25", while 2.0 keeps the default "0.0"
		// pattern and prints "2.0".
		for (int i = digits; i > 0; i--) {
			z = (int) Math.pow(10, i - 1);
			if ((value * z) - (int) (value * z) != 0) {
				String digitFormat = "0.";
				for (int k = 0; k < i; k++) {
					digitFormat = digitFormat + "0";
				}
				decimalFormat = new DecimalFormat(digitFormat,
						decimalFormatSymbols);
				break;
			}
		}

		return decimalFormat.format(value);
	}

	/**
	 * Cuts double after defined digits
	 * 
	 * @param value
	 *            the input double value
	 * @param digits
	 *            the number of digits after the decimal point
	 * @return the output double with the defined digits
	 */
	public static double doubleCutDigits(double value, int digits) {
		// Same rounding and truncation as doubleToString: 3.14159 with 2 digits becomes 3.14.
		int scale = (int) Math.pow(10, digits);
		value = Math.round(value * scale) / (double) scale;
		value = (int) (value * scale) / (double) scale;
		return value;
	}

	/**
	 * Get the date
	 * 
	 * @return the current date and time as a String followed by " - "
	 */
	public static String getDate() {
		// The no-argument formatter uses the default locale's short date and time pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		Calendar today = Calendar.getInstance();
		return dateFormat.format(today.getTime()) + " - ";

	}

}
