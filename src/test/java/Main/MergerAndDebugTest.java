/*
 * Checks Main.Merger and Main.Debug on result files made by real command-line searches. Merger
 * takes the output path first, then optional -S or -P flags with a value, then the input files;
 * the tests count what survives each merge and compare spectra and decoy scores. Debug runs as its
 * own process and is expected to write the spectra of a result file as an MGF, which is read back
 * and compared peak by peak.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Central.Decoy;
import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import FileHandler.MassDataHandler;
import FileHandler.ResultHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergerAndDebugTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Needs writeInputs first: it searches name.mgf against proteins.fasta and settings.mxf in the
	 * temporary folder and returns the result path.
	 */
	private String search(String name) throws Exception {
		File dir = folder.getRoot();
		TestData.writeMgf(new File(dir, name + ".mgf"), name);
		TestData.runCommandLine(dir, name + ".mgf", "proteins.fasta", "settings.mxf", name + ".zhrm");
		return new File(dir, name + ".zhrm").getPath();
	}

	/**
	 * Numbers each merge output so that no call overwrites an earlier one; JUnit makes a new
	 * instance for each test, so the count starts at 0 every time.
	 */
	private int merges = 0;

	private String merge(String... args) {
		String out = new File(folder.getRoot(), "merged" + (++merges) + ".zhrm").getPath();
		String[] all = new String[args.length + 1];
		all[0] = out;
		System.arraycopy(args, 0, all, 1, args.length);
		Merger.main(all);
		return out;
	}

	@Test
	public void mergerKeepsResultsSpectraAndDecoyScoresOfBothFiles() throws Exception {
		TestData.writeInputs(folder.getRoot());
		String one = search("one");
		String two = search("two");
		double score = ResultHandler.loadResult(one).get(0).getScore();

		String all = merge(one, two);
		ResultHandler.loadSettings(all);
		Vector<Result> merged = ResultHandler.loadResult(all);
		assertEquals(2, merged.size());
		for (Result result : merged) {
			// Each merged result still finds its own spectrum in the merged file.
			Spectrum spectrum = ResultHandler.getSpectrum(result.getSpecID(), all);
			assertEquals(result.getScan(), spectrum.getScan());
		}
		// Two decoy data scores, one per input, with the first file's score among them.
		assertTrue(ResultHandler.loadDecoy(all).getDataVector().contains(score));
		assertEquals(2, ResultHandler.loadDecoy(all).getDataVector().size());

		// a hyphen in the first input's name is no flag
		File hyphen = new File(folder.getRoot(), "run-1.zhrm");
		Files.copy(new File(one).toPath(), hyphen.toPath());
		assertEquals(2, ResultHandler.loadResult(merge(hyphen.getPath(), two)).size());

		// Both inputs hold the same spectrum, so both results have this score: floor(score) keeps
		// both, and one above it keeps none.
		assertEquals(2, ResultHandler.loadResult(merge("-S", "" + Math.floor(score), one, two)).size());
		assertEquals(0, ResultHandler.loadResult(merge("-S", "" + (Math.floor(score) + 1), one, two)).size());
		assertEquals(2, ResultHandler.loadResult(merge("-P", "5", one, two)).size());

		// -P: a result without local FDR, as a cancelled search leaves it, must reach the score cutoff
		Result unrated = ResultHandler.loadResult(one).get(0);
		unrated.setLocalFDR(-1);
		String cancelled = new File(folder.getRoot(), "cancelled.zhrm").getPath();
		ResultHandler.startZipStream(cancelled);
		ResultHandler.saveResults(new Vector<String>(List.of(unrated.toEntry())));
		// Every decoy score (score + 9) lies above every data score, so no cutoff drawn from these
		// decoys reaches down to this result's score.
		ResultHandler.saveDecoy(new Decoy(new Vector<Double>(List.of(score, score + 5, score + 6, score + 7, score + 8)),
				new Vector<Double>(List.of(score + 9, score + 9, score + 9, score + 9, score + 9))));
		ResultHandler.closeZipStream();
		assertEquals(0, ResultHandler.loadResult(merge("-P", "5", cancelled)).size());
	}

	@Test
	public void debugWritesTheSpectraOfAResultFileAsMgf() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		String result = search("run");
		Files.copy(new File(dir, "settings.mxf").toPath(), new File(dir, "properties.mxf").toPath());
		// The result is copied to this fixed name in dir, and Debug, run in dir, is expected to
		// write the same name plus _fromZHRS.mgf beside it.
		String fixed = "C:\\Users\\user\\Desktop\\JStavroX\\DataByOthers\\Sample Data\\TestResults";
		Files.copy(new File(result).toPath(), new File(dir, fixed + ".zhrm").toPath());
		Process debug = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "Main.Debug").directory(dir).inheritIO().start();
		assertEquals(0, debug.waitFor());

		Spectrum stored = ResultHandler.getSpectrum(ResultHandler.loadResult(result).get(0).getSpecID(), result);
		MassDataHandler.openFile(new File(dir, fixed + "_fromZHRS.mgf").getPath());
		Spectrum written = MassDataHandler.getNextSpectrum();
		// Only one spectrum is written.
		assertTrue(!MassDataHandler.isReady());
		MassDataHandler.closeFile();
		assertEquals("run", written.getScan());
		// Masses and intensities must match exactly, with delta 0.
		assertEquals(stored.getMass(), written.getMass(), 0);
		SpectrumEntry[] a = stored.getSpectrum(), b = written.getSpectrum();
		assertEquals(a.length, b.length);
		for (int i = 0; i < a.length; i++) {
			assertEquals(a[i].getMass(), b[i].getMass(), 0);
			assertEquals(a[i].getIntensity(), b[i].getIntensity(), 0);
		}
	}
}
