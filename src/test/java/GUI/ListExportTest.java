/*
 * Exports the peptide list, the all-candidates list and the identified candidates from the start
 * frame into CSV files, in the two formats offered by the list type combo, and checks their
 * contents. Each test writes the inputs and one MGF into a fresh temporary folder, and afterwards
 * every window is disposed so that lookups by name in the next test cannot find stale components.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.TestData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListExportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dir;

	@Before
	public void openStartFrame() throws Exception {
		dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		StartFrameTest.openStartFrame(dir, "run.mgf");
	}

	@After
	public void closeWindows() throws Exception {
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				for (Window window : Window.getWindows()) window.dispose();
				return null;
			}
		});
	}

	/** runs one export of the given type into name.csv, or cancels its chooser when name is null */
	private List<String> export(String button, final int type, String name) throws Exception {
		// Index 0 gives the mass list with a "mass, 2-z" line per entry, and index 1 gives the
		// full list with ';' separated columns.
		@SuppressWarnings("unchecked")
		final JComboBox<String> combo = Gui.find("listType", JComboBox.class);
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				combo.setSelectedIndex(type);
				return null;
			}
		});
		Gui.click(button);
		// A null name cancels the chooser, which the status label then reports as "cancelled"
		// instead of "done".
		Gui.choose(name == null ? null : new File(dir, name));
		Gui.waitForText("statusLabel", name == null ? "cancelled" : "done", 60000);
		// Gui only searches showing windows, so hiding the progress window keeps the next export's
		// waitForText from seeing this run's old "done" label.
		closeProgressWindow();
		// The file is read as name plus ".csv", so the chooser's name is given without the
		// extension.
		return name == null ? null : Files.readAllLines(new File(dir, name + ".csv").toPath());
	}

	private void closeProgressWindow() throws Exception {
		Gui.find("statusLabel", javax.swing.JLabel.class).getTopLevelAncestor().setVisible(false);
	}

	/** type 0 lines: "mass, 2-z", each mass once */
	private void assertMzList(List<String> lines) {
		assertEquals("M,z range", lines.get(0));
		HashSet<String> masses = new HashSet<String>();
		for (String line : lines.subList(1, lines.size())) {
			assertTrue(line, line.matches("\\d+\\.\\d+, 2-\\d+"));
			// HashSet.add returns false for a mass already seen, so a repeated mass fails here.
			assertTrue(line, masses.add(line.split(",")[0]));
		}
	}

	@Test
	public void peptideListHoldsEachTargetPeptideOnce() throws Exception {
		List<String> full = export("peptideListButton", 1, "peptides");
		assertEquals("monoisotopic mass;M+H+;Protein;from;to;sequence", full.get(0));
		HashSet<String> sequences = new HashSet<String>();
		// The sequence is the last ';' field, and a sequence seen twice fails the add.
		for (String line : full.subList(1, full.size())) assertTrue(line, sequences.add(line.substring(line.lastIndexOf(';') + 1)));
		assertTrue(sequences.contains(TestData.ALPHA));
		assertTrue(sequences.contains(TestData.BETA));
		// the methionine peptides come once plain and once per oxidised variant
		assertTrue(sequences.contains("{MAGRLVEAK]"));
		assertTrue(sequences.contains("{mAGRLVEAK]"));
		assertMzList(export("peptideListButton", 0, "peptideMasses"));

		export("peptideListButton", 1, null);
		// The cancelled export writes nothing, so only peptides.csv and peptideMasses.csv exist.
		assertEquals(2, dir.list((folder, name) -> name.endsWith(".csv")).length);
	}

	@Test
	public void allCandidatesListsEveryTargetPairOnce() throws Exception {
		List<String> peptides = export("peptideListButton", 1, "peptides");
		HashSet<String> targets = new HashSet<String>();
		for (String line : peptides.subList(1, peptides.size())) targets.add(line.substring(line.lastIndexOf(';') + 1));
		List<String> full = export("allCandidatesButton", 1, "all");
		assertEquals("monoisotopic mass;M+H+;Peptide 1;Position;Peptide2;Position", full.get(0));
		HashSet<String> pairs = new HashSet<String>();
		for (String line : full.subList(1, full.size())) {
			String[] fields = line.split(";");
			// Fields 2 and 4 are the two peptides, and both must appear in the peptide list.
			assertTrue(line, targets.contains(fields[2]) && targets.contains(fields[4]));
			assertTrue(line, pairs.add(fields[2] + fields[4]));
			// A pair and its reverse must not both appear, except when both peptides are the same.
			assertFalse(line, pairs.contains(fields[4] + fields[2]) && !fields[2].equals(fields[4]));
		}
		assertTrue(pairs.contains(TestData.ALPHA + TestData.BETA) || pairs.contains(TestData.BETA + TestData.ALPHA));
		assertMzList(export("allCandidatesButton", 0, "allMasses"));
	}

	@Test
	public void identifiedCandidatesMatchASpectrum() throws Exception {
		List<String> full = export("identifiedButton", 1, "identified");
		assertEquals("monoisotopic mass;M+H+;Peptide 1;Position;Peptide2;Position", full.get(0));
		assertTrue(full.size() > 1);
		for (String line : full.subList(1, full.size())) {
			double mass = Double.parseDouble(line.split(";")[1]);
			// Field 1 is M+H+, and it must lie within 3 ppm of 3008.48607, which is about 0.009
			// Da.
			assertTrue(line, Math.abs(mass - 3008.48607) / mass < 3e-6);
		}
		assertTrue(full.toString(), full.toString().contains(TestData.ALPHA) && full.toString().contains(TestData.BETA));
		List<String> masses = export("identifiedButton", 0, "identifiedMasses");
		assertMzList(masses);
		// The header plus one line means the identified candidates share a single mass.
		assertEquals(2, masses.size());
		// the cross-link's mass, as in the full list, not one peptide's
		assertEquals(Double.parseDouble(full.get(1).split(";")[1]), Double.parseDouble(masses.get(1).split(",")[0]), 1e-4);
	}
}
