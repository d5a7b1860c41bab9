/*
 * Runs searches from the start frame. A shared helper picks the mass, FASTA and settings files
 * through their choosers; the tests then start a search, wait on the status label and read the
 * result file written beside the mass file. One test repeats a search to meet the overwrite
 * question, and the other cancels a long search part way. Every window is disposed after each
 * test.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Central.Result;

import FileHandler.ResultHandler;

import Main.TestData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartFrameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Disposing every window keeps one test's frames and dialogs out of the next test's lookups.
	 */
	@After
	public void closeWindows() throws Exception {
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				for (Window window : Window.getWindows()) window.dispose();
				return null;
			}
		});
	}

	/** opens the start frame with the three files chosen through their choosers */
	static void openStartFrame(File dir, String mgf) throws Exception {
		// Also called by SettingsDialogTest, which relies on dir/settings.mxf being the chosen
		// settings file.
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				new StartFrame().setVisible(true);
				return null;
			}
		});
		Gui.click("massButton");
		Gui.choose(new File(dir, mgf));
		Gui.click("fastaButton");
		Gui.choose(new File(dir, "proteins.fasta"));
		Gui.click("settingsFileButton");
		Gui.choose(new File(dir, "settings.mxf"));
	}

	@Test
	public void searchWritesTheResultBesideTheMassFileAndAsksBeforeOverwriting() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		openStartFrame(dir, "run.mgf");
		Gui.click("startButton");
		Gui.waitForText("statusLabel", "Search done", 60000);
		assertTrue(Gui.find("textArea", JTextArea.class).getText().contains("spectra compared"));
		File result = new File(dir, "run.zhrm");
		assertEquals("xl", ResultHandler.loadResult(result.getPath()).get(0).getScan());

		// Hides the window of the first search before the second start.
		Gui.find("progressBar", JProgressBar.class).getTopLevelAncestor().setVisible(false);
		Gui.click("startButton");
		// Answering Yes replaces the file: a single result afterwards shows the second run did not
		// add to the old one.
		assertEquals("Overwrite existing file?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitForText("statusLabel", "Search done", 60000);
		assertEquals(1, ResultHandler.loadResult(result.getPath()).size());
	}

	@Test
	public void cancelDuringTheScanSavesTheResultsScoredSoFar() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "one.mgf"), "xl");
		String spectra = Files.readString(new File(dir, "one.mgf").toPath());
		StringBuilder many = new StringBuilder();
		// 1500 copies give 3000 spectra, 1500 of them the cross-link, so the scan runs long enough
		// to be cancelled part way.
		for (int i = 0; i < 1500; i++) many.append(spectra);
		Files.writeString(new File(dir, "many.mgf").toPath(), many.toString());
		openStartFrame(dir, "many.mgf");
		Gui.click("startButton");
		final JProgressBar bar = Gui.find("progressBar", JProgressBar.class);
		Gui.waitFor("scan started", 60000, new Callable<Boolean>() {
			public Boolean call() {
				return bar.getValue() > 5;
			}
		});
		Gui.click("cancelButton");
		Gui.waitForText("statusLabel", "Search cancelled, done", 60000);
		Vector<Result> results = ResultHandler.loadResult(new File(dir, "many.zhrm").getPath());
		// More than 0 results shows that hits scored before the cancel were saved; fewer than 1500
		// shows the scan stopped early.
		assertTrue(results.size() > 0);
		assertTrue("" + results.size(), results.size() < 1500);
	}
}
