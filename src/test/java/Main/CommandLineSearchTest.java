/*
 * Runs the search as a separate java process on the files TestData writes and checks the result
 * file. The cases are: the best hit is the planted cross-link; a missing settings file falls back
 * to the standard settings; and a settings file with an extra cross-linker block plus blank and
 * comment lines is read with the last block's fragments.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Central.Result;

import FileHandler.ResultHandler;

import Molecules.CrossLinkFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineSearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void searchFindsTheCrossLinkedPair() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		String out = TestData.runCommandLine(dir, "run.mgf", "proteins.fasta", "settings.mxf", "run.zhrm");
		assertTrue(out, new File(dir, "run.zhrm").exists());

		ResultHandler.loadSettings(new File(dir, "run.zhrm").getPath());
		Vector<Result> results = ResultHandler.loadResult(new File(dir, "run.zhrm").getPath());
		assertTrue(out, results.size() > 0);
		Result best = results.get(0);
		// Takes the highest score, keeping the earlier result on ties.
		for (Result r : results) if (r.getScore() > best.getScore()) best = r;
		String pair = best.getCandidate().getPeptide(true).getSequence() + " " + best.getCandidate().getPeptide(false).getSequence();
		// The pair may come back in either order.
		assertTrue(pair, pair.equals(TestData.ALPHA + " " + TestData.BETA) || pair.equals(TestData.BETA + " " + TestData.ALPHA));
		assertEquals("xl", best.getScan());
		assertTrue(best.getLocalFDR() >= 0);
		// 5 and 5 are the lysine at position 5 in each peptide, where TestData placed the link.
		assertEquals(5, best.getBestLinkPositions().getIntPos1());
		assertEquals(5, best.getBestLinkPositions().getIntPos2());
	}

	@Test
	public void missingSettingsFallBackToTheStandardSettings() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		String out = TestData.runCommandLine(dir, "run.mgf", "proteins.fasta", "missing.mxf", "run.zhrm");
		// The message is found in the process's combined standard output and error.
		assertTrue(out, out.contains("Settings File not available"));
		// properties.mxf in the working folder then holds the standard DSBU cross-linker.
		assertTrue(Files.readString(new File(dir, "properties.mxf").toPath()).contains("NAME=DSBU"));
		assertTrue(ResultHandler.loadResult(new File(dir, "run.zhrm").getPath()).size() > 0);
	}

	@Test
	public void theLastCrossLinkerKeepsItsOwnFragmentsAndBlankLinesAreSkipped() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		File settings = new File(dir, "settings.mxf");
		// Adds a blank line and a comment line after ELEMENTS, and a DSSO block before the
		// existing CROSSLINKER block. Each replace does nothing if its text is absent, so these
		// strings must match what Settings.save writes.
		Files.writeString(settings.toPath(), Files.readString(settings.toPath())
				.replace("SCORECUTOFF=10.0", "SCORECUTOFF=7.5")
				.replace("ELEMENTS\n", "ELEMENTS\n\n// monoisotopic masses\n")
				.replace("CROSSLINKER\n", "CROSSLINKER\nNAME=DSSO\nCOMPOSITION=C6H6O3S\nSITE1=K{\nSITE2=KSTY{\n"
						+ "MODSITE1\nAlkene;C3H2O;1\nMODSITE2\nAlkene;C3H2O;1\nEND\nCROSSLINKER\n"));
		String out = TestData.runCommandLine(dir, "run.mgf", "proteins.fasta", "settings.mxf", "run.zhrm");
		assertFalse(out, out.contains("Settings File not available"));

		ResultHandler.loadSettings(new File(dir, "run.zhrm").getPath());
		// 7.5 shows that the edited file was used, not the standard settings.
		assertEquals(7.5, Settings.getScoreCutOff(), 0);
		StringBuilder names = new StringBuilder(Settings.getCrosslinker().getName());
		for (CrossLinkFragment fragment : Settings.getCrosslinker().getModSite1()) names.append(" " + fragment.getName());
		for (CrossLinkFragment fragment : Settings.getCrosslinker().getModSite2()) names.append(" " + fragment.getName());
		// DSBU, with Bu and BuUr on each site and none of DSSO's Alkene.
		assertEquals("DSBU Bu BuUr Bu BuUr", names.toString());
	}
}
