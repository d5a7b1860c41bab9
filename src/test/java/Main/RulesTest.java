/*
 * Unit checks of the search's rules, each run after the standard settings are loaded. They cover
 * formulas and their masses, the trypsin digest reached through reflection, a result line written
 * and parsed back, how essential fragments shape the cross-link factor, the mass-pair search among
 * noise, and the FDR drawn from decoy scores. Two helpers build a DSBU cross-linker with chosen
 * essential flags and score the ALPHA-BETA pair linked at K5 with it.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Central.Candidate;
import Central.Core;
import Central.CoreResult;
import Central.Decoy;
import Central.DecoyContainer;
import Central.Ion;
import Central.LinkPositions;
import Central.Result;
import Central.Spectrum;

import FileHandler.SettingsHandler;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;
import Molecules.Molecule;
import Molecules.Peptide;
import Molecules.Protein;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the search rests on: formulas, the protease digest, the cross-link factor, the mass-pair
 * search, the result line and the decoy FDR.
 */
public class RulesTest {

	@Before
	public void standardSettings() {
		// Settings is static and shared, so each test starts from the standard values.
		SettingsHandler.loadStandardSettings();
	}

	@Test
	public void formulasAndTheirErrorMasses() {
		assertEquals(18.0105646, new Molecule("H2O").getRealMass(), 1e-6);
		// A minus sign subtracts the element after it: C + O - H.
		assertEquals(12.0 + 15.99491462 - 1.00782503, new Molecule("CO-H").getRealMass(), 1e-6);
		// A leading minus makes the whole group negative: -(N + 2 H).
		assertEquals(-16.01872407, new Molecule("-NH2").getRealMass(), 1e-6);
		// 196.08479 is the mass of C9H12N2O3, the formula the dsbu helper below gives DSBU.
		assertEquals(196.08479226, Settings.getCrosslinker().getRealMass(), 1e-6);
		// getMass returns integer codes for formulas that cannot be read: 1 for an unknown
		// element, as in C2Xx, and 2 for more than one minus sign.
		assertEquals(0, new Molecule("").getMass());
		assertEquals(1, new Molecule("C2Xx").getMass());
		assertEquals(2, new Molecule("C-H-O").getMass());
		// a peptide is its residues plus one proton: GGGGG M+H+ = 5 * 57.02146 + H2O + H+
		assertEquals(304.12516, new Peptide("[GGGGG]").getRealMass(), 1e-4);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void trypsinCutsAfterKAndRButNotBeforeP() throws Exception {
		JMeroX jmerox = new JMeroX(JMeroX.MODE_COMMANDLINE, "x.mgf", "x.fasta", "x.mxf", "x.zhrm");
		// digest and peptideVector are private, so reflection is used to reach them; digest fills
		// peptideVector on this JMeroX instance.
		Method digest = JMeroX.class.getDeclaredMethod("digest", Protein.class, boolean.class);
		digest.setAccessible(true);
		digest.invoke(jmerox, new Protein(">p", "AAAAKPGGGGKLLSLLRWWTWWK"), false);
		Field field = JMeroX.class.getDeclaredField("peptideVector");
		field.setAccessible(true);
		Vector<String> sequences = new Vector<String>();
		for (Peptide pep : (Vector<Peptide>) field.get(jmerox)) sequences.add(pep.getSequence());
		// As the expected strings show, braces mark the protein's start or end and brackets an
		// inner cut. K before P is not cut, so AAAAKPGGGGK stays whole, and LLSLLRWWTWWK is kept
		// with one missed cleavage at R.
		assertTrue(sequences.toString(), sequences.contains("{AAAAKPGGGGK]"));
		assertTrue(sequences.toString(), sequences.contains("[LLSLLR]"));
		assertTrue(sequences.toString(), sequences.contains("[LLSLLRWWTWWK}"));
		assertFalse(sequences.toString(), sequences.contains("{AAAAK]"));
		assertFalse(sequences.toString(), sequences.contains("[PGGGGK]"));
	}

	@Test
	public void resultLineReadsBackAsTheSameResult() {
		// The header holds |, ; and spaces, which the line format has to carry through unchanged.
		Candidate candidate = new Candidate(new Peptide(">sp|P1|A_B a; b|c", TestData.ALPHA, false, 5, 16),
				new Peptide("B", TestData.BETA, false, 5, 16), Settings.getCrosslinker(), false);
		Spectrum spectrum = new Spectrum();
		spectrum.setScan("scan 7");
		Vector<LinkPositions> positions = new Vector<LinkPositions>();
		positions.add(new LinkPositions(80, "K5", "K5", true));
		positions.add(new LinkPositions(60, "S3", "K5", false));
		positions.get(0).setChance(70);
		Result result = new Result(candidate, spectrum, 80.5, positions, 3, positions.get(0));
		Result back = Result.parseResult(result.toEntry());
		// The round trip keeps every field that toEntry writes.
		assertEquals(result.toEntry(), back.toEntry());
		// A result whose local FDR was never set reads back as -1.
		assertEquals(-1.0, back.getLocalFDR(), 0);
		assertEquals(spectrum.getUUID(), back.getSpecID());
		assertEquals(TestData.BETA, back.getCandidate().getPeptide(false).getSequence());
		assertEquals(70, back.getBestLinkPositions().getChance());
		back.setLocalFDR(0.25);
		assertEquals(0.25, Result.parseResult(back.toEntry()).getLocalFDR(), 0);

		// A single-peptide candidate with one link site and no best positions reads back as a dead
		// end.
		Result deadEnd = new Result(new Candidate(new Peptide("A", TestData.ALPHA, false, 5, 16), Settings.getCrosslinker(), false, 0),
				spectrum, 20, new Vector<LinkPositions>(Arrays.asList(new LinkPositions(20, "K5", "x0", true))), 4, null);
		assertEquals(Candidate.DEADEND, Result.parseResult(deadEnd.toEntry()).getCandidate().getCrossLinkType());
	}

	/** DSBU with the given essential flags of its two fragments on each site, plus extra fragments on site 1 */
	private static CrossLinker dsbu(boolean site1, boolean site2, CrossLinkFragment... extra) {
		// Extra fragments come first on site 1, before Bu and BuUr.
		Vector<CrossLinkFragment> mod1 = new Vector<CrossLinkFragment>(Arrays.asList(extra));
		mod1.add(new CrossLinkFragment("Bu", "C4H7NO", site1));
		mod1.add(new CrossLinkFragment("BuUr", "C5H5NO2", site1));
		Vector<CrossLinkFragment> mod2 = new Vector<CrossLinkFragment>();
		mod2.add(new CrossLinkFragment("Bu", "C4H7NO", site2));
		mod2.add(new CrossLinkFragment("BuUr", "C5H5NO2", site2));
		return new CrossLinker("DSBU", "C9H12N2O3", "K{", "KSTY{", mod1, mod2);
	}

	/**
	 * Scores ALPHA with BETA linked at K5 on both, using the given cross-linker; setIonType is
	 * called before calculateIons.
	 */
	private static CoreResult score(CrossLinker xl, Spectrum spectrum) {
		Candidate candidate = new Candidate(new Peptide("A", TestData.ALPHA, false, 5, 16),
				new Peptide("B", TestData.BETA, false, 5, 16), xl, false);
		Core core = new Core(candidate, spectrum);
		core.setIonType();
		LinkPositions positions = new LinkPositions(0, "K5", "K5", true);
		return core.getCoreResult(core.calculateIons(positions, false), positions);
	}

	@Test
	public void onlyEssentialFragmentsMakeTheCrossLinkFactor() {
		Spectrum spectrum = new Spectrum();
		spectrum.setCharge(3);
		Core core = new Core(new Candidate(new Peptide("A", TestData.ALPHA, false, 5, 16),
				new Peptide("B", TestData.BETA, false, 5, 16), Settings.getCrosslinker(), false), spectrum);
		core.setIonType();
		Random random = new Random(7);
		for (Ion ion : core.calculateIons(new LinkPositions(0, "K5", "K5", true), false)) {
			// Every ion except type P becomes a peak with intensity 500 to 999; the seeded Random
			// makes the spectrum the same on every run.
			if (ion.getType() != 'P') spectrum.addEntry(ion.getRealMass(), 500 + random.nextInt(500));
		}
		for (int i = 0; i < 600; i++) spectrum.addEntry(120 + random.nextDouble() * 2000, 1 + random.nextInt(20));
		// The precursor m/z as TestData writes it: the candidate mass plus two protons, divided by
		// charge 3.
		spectrum.setMass((core.getCandidate().getRealMass() + 2 * Settings.ProtonRealMass()) / 3);
		spectrum.finalize();

		// the cross-link factor's sub-score is the same with a non-essential fragment on site 1
		double factor = score(dsbu(true, true), spectrum).getSubScores()[2];
		// Sub-score 2 is the cross-link factor; Ur is not essential, so adding it leaves the
		// factor unchanged.
		assertEquals(factor, score(dsbu(true, true, new CrossLinkFragment("Ur", "CHNO", false)), spectrum).getSubScores()[2], 0);
		// no essential fragment on site 2: peptide 2 adds nothing to the factor, and the pair still scores
		assertTrue(score(dsbu(true, false), spectrum).getScore() > 0);
	}

	@Test
	public void massPairSearchSkipsNoisePeaks() {
		// a and b are the two peptide masses of an invented pair at charge 2.
		double a = 1000.5, b = 1200.6, proton = Settings.ProtonRealMass();
		double bu = new Molecule("C4H7NO").getRealMass(), buUr = new Molecule("C5H5NO2").getRealMass();
		Spectrum spectrum = new Spectrum();
		spectrum.setCharge(2);
		spectrum.setMass((a + b + Settings.getCrosslinker().getRealMass()) / 2);
		// a + Bu only doubly charged, so a is no doublet; the noise peaks after it must not make it one
		double x = (a + bu + proton) / 2;
		// b shows Bu and BuUr singly charged, while a shows only BuUr singly charged and Bu doubly
		// charged.
		for (double mass : new double[] {x, a + buUr, b + bu, b + buUr}) spectrum.addEntry(mass, 1000);
		// 300 weak peaks starting just above x, 5.1 apart, with intensities 1 to 10.
		for (int i = 0; i < 300; i++) spectrum.addEntry(x + 0.01 + i * 5.1, 1 + i % 10);
		spectrum.finalize();
		// Null: no mass pair is reported for this spectrum.
		assertNull(spectrum.findMassPairs());
	}

	@Test
	public void decoyScoresGiveTheFdr() {
		Decoy decoy = new Decoy(new Vector<Double>(Arrays.asList(40.0, 10.0, 30.0, 20.0)), new Vector<Double>(Arrays.asList(25.0, 5.0, 15.0)));
		// The expected values fit FDR(s) = decoys scoring at least s divided by results scoring at
		// least s. At 20 that is 1 (25) over 3 (40, 30, 20); at 26 no decoy is left.
		assertEquals(1.0 / 3.0, decoy.getFDR(20), 1e-9);
		assertEquals(0.0, decoy.getFDR(26), 1e-9);
		// The values fit the smallest whole score whose FDR is at most the target. At 5 the FDR is
		// 3/4, but at 6 it is 2/4; for 0.25, scores 16 to 20 give 1/3 and 21 to 25 give 1/2, and
		// 26 gives 0.
		assertEquals(6, decoy.getScore(0.5));
		assertEquals(26, decoy.getScore(0.25));

		// only the best hit of each spectrum counts, the last spectrum included
		DecoyContainer container = new DecoyContainer();
		container.addData(30, "s1", Candidate.INTERPEPTIDE);
		container.addData(50, "s1", Candidate.INTERPEPTIDE);
		container.addData(20, "s2", Candidate.INTERPEPTIDE);
		container.addDecoy(12, "s2", Candidate.INTERPEPTIDE);
		Decoy analysis = container.getDecoyAnalysis(Candidate.INTERPEPTIDE);
		// s1 keeps only its better score 50, and s2, the last spectrum, adds 20 and its decoy 12.
		assertEquals(Arrays.asList(20.0, 50.0), analysis.getDataVector());
		assertEquals(Arrays.asList(12.0), analysis.getDecoyVector());
	}
}
