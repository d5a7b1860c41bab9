/*
 * Drives the result window end to end: two command-line searches and a merge produce result files,
 * then the window opens each file through its file chooser. The test checks the table rows and the
 * xVis and protein-length CSV files that the export dialog writes. A window must be shown on the
 * event thread before the open helper is called, and the sorted helper makes the CSV comparisons
 * independent of row order.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Merger;
import Main.TestData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Clicks the open button, picks the file in the chooser and returns the result table, waiting
	 * up to 10 seconds for it to hold at least one row.
	 */
	private JTable open(File result) throws Exception {
		Gui.click("openButton");
		Gui.choose(result);
		final JTable table = Gui.find("resultTable", JTable.class);
		Gui.waitFor("results", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() > 0;
			}
		});
		return table;
	}

	/** the xVis row of the cross-link: K9 of protein A with K9 of protein B */
	private void assertCrossLinkRow(String row) {
		// The pair may be written in either order, so both prefixes are accepted. Position 9 is K5
		// of each peptide, after the four residues MAGR or MPSR that come before it in
		// TestData.FASTA.
		assertTrue(row, row.startsWith("P11111,P22222,9,9,") || row.startsWith("P22222,P11111,9,9,"));
	}

	@Test
	public void resultsAreListedAndExportedToXvis() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "one.mgf"), "one");
		TestData.writeMgf(new File(dir, "two.mgf"), "two");
		// Both MGFs are built with the same seed and differ only in their titles, so each search
		// finds the cross-link. The merge takes the output path first and the inputs after it, and
		// it ends up with two results.
		TestData.runCommandLine(dir, "one.mgf", "proteins.fasta", "settings.mxf", "one.zhrm");
		TestData.runCommandLine(dir, "two.mgf", "proteins.fasta", "settings.mxf", "two.zhrm");
		Merger.main(new String[] {new File(dir, "merged.zhrm").getPath(), new File(dir, "one.zhrm").getPath(), new File(dir, "two.zhrm").getPath()});
		// the window reads properties.mxf of the working folder
		Main.Settings.save(Main.Settings.getHomeDir() + "properties.mxf");

		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				new MainMeroXWindow().setVisible(true);
				return null;
			}
		});
		// a search result file keeps the protein lengths: the length file is written beside
		JTable table = open(new File(dir, "one.zhrm"));
		// Only the cross-link spectrum gives a row, not the unrelated one; column 3 holds the scan
		// title and column 2 the peptides.
		assertEquals(1, table.getRowCount());
		assertEquals("one", table.getValueAt(0, 3));
		assertTrue(((String) table.getValueAt(0, 2)).contains(TestData.ALPHA));
		Gui.click("xvisButton");
		Gui.clickText("Save xVis File");
		Gui.choose(new File(dir, "all.csv"));
		Gui.waitForText(null, "DONE exporting xVis Files!", 20000);
		List<String> xvis = Files.readAllLines(new File(dir, "all.csv").toPath());
		// The header plus one row: the single result is exported once.
		assertEquals("Protein1,Protein2,AbsPos1,AbsPos2,Id-Score", xvis.get(0));
		assertEquals(2, xvis.size());
		assertCrossLinkRow(xvis.get(1));
		List<String> lengths = Files.readAllLines(new File(dir, "all_proteinLength.csv").toPath());
		// 24 and 26 are the lengths of the two sequences in TestData.FASTA; sorted keeps the
		// header in front, so the order of the data rows does not matter.
		assertEquals(Arrays.asList("Protein,Length", "P11111,24", "P22222,26"), sorted(lengths));
		// cancelling the chooser writes no length file
		Gui.clickText("Save xVis File");
		Gui.choose(null);
		Gui.waitForText(null, "exporting xVis File!", 20000);
		// The relative path checks the test process's working folder for a length file named after
		// a null path.
		assertFalse(new File("null_proteinLength.csv").exists());
		Gui.clickText("Export only selected candidates");
		Gui.clickText("Save xVis File");
		Gui.choose(null);
		Gui.waitForText(null, "exporting xVis File!", 20000);
		assertFalse(new File("null_proteinLength.csv").exists());
		// Hides the first result window and the export dialog before a second window is opened on
		// the merged file.
		Gui.find("resultTable", JTable.class).getTopLevelAncestor().setVisible(false);
		Gui.find(null, JCheckBox.class).getTopLevelAncestor().setVisible(false);

		// a merged file has no lengths: only the ticked result, and the lengths from a FASTA
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				new MainMeroXWindow().setVisible(true);
				return null;
			}
		});
		final JTable merged = open(new File(dir, "merged.zhrm"));
		// One row per input file, both for the same cross-link.
		assertEquals(2, merged.getRowCount());
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				// Ticks column 4 of the second row on the event thread; only this row goes to
				// ticked.csv, which therefore holds the header and one line.
				merged.setValueAt(true, 1, 4);
				return null;
			}
		});
		Gui.click("xvisButton");
		// cancelling the chooser is no success here either
		Gui.clickText("Save xVis File");
		Gui.choose(null);
		Gui.waitForText(null, "exporting xVis File!", 20000);
		Gui.clickText("Export only selected candidates");
		Gui.clickText("Save xVis File");
		Gui.choose(new File(dir, "ticked.csv"));
		Gui.waitForText(null, "DONE exporting xVis File!", 20000);
		assertEquals(2, Files.readAllLines(new File(dir, "ticked.csv").toPath()).size());
		// The merged file carries no protein lengths, so they come from the FASTA through a
		// separate export.
		Gui.clickText("Select Fasta File");
		Gui.choose(new File(dir, "proteins.fasta"));
		Gui.clickText("Save Protein Length File");
		Gui.choose(new File(dir, "lengths.csv"));
		Gui.waitForText(null, "DONE exporting protein length File!", 20000);
		assertEquals(Arrays.asList("Protein,Length", "P11111,24", "P22222,26"), sorted(Files.readAllLines(new File(dir, "lengths.csv").toPath())));
	}

	/**
	 * Returns a new list with the first line kept in front and the others sorted; it needs at
	 * least one line, since subList(1, 0) throws on an empty list.
	 */
	private static List<String> sorted(List<String> lines) {
		List<String> rows = new java.util.ArrayList<String>(lines.subList(1, lines.size()));
		java.util.Collections.sort(rows);
		rows.add(0, lines.get(0));
		return rows;
	}
}
