/*
 * Queues two searches from the start frame, one per MGF file written into a temporary folder, then
 * runs the queue and checks that both jobs end as done with their own results. The job table is
 * read by row and column, and column 3 holds each job's status text.
 */
package GUI;

import static org.junit.Assert.assertEquals;

import FileHandler.ResultHandler;

import Main.TestData;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobQueueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void twoQueuedSearchesRunOneAfterTheOther() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "first.mgf"), "first");
		TestData.writeMgf(new File(dir, "second.mgf"), "second");
		// The start frame opens with first.mgf already chosen, so the first queue click enqueues
		// that file.
		StartFrameTest.openStartFrame(dir, "first.mgf");
		Gui.click("queueButton");
		final JTable jobs = Gui.find("jobTable", JTable.class);
		Gui.click("massButton");
		// The mass button's chooser swaps the input to second.mgf before the second job is queued.
		Gui.choose(new File(dir, "second.mgf"));
		Gui.click("queueButton");
		Gui.waitFor("two jobs", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return jobs.getRowCount() == 2;
			}
		});
		assertEquals("queued", jobs.getValueAt(1, 3));
		// Hides the start frame, the top-level window holding the mass button, before the queue is
		// started.
		Gui.find("massButton", javax.swing.JButton.class).getTopLevelAncestor().setVisible(false);
		Gui.click("startButton");
		Gui.waitForText("runningLabel", "all jobs done", 60000);
		assertEquals("done", jobs.getValueAt(0, 3));
		assertEquals("done", jobs.getValueAt(1, 3));
		// Each MGF carries its own scan title, so reading it back from each result file shows the
		// two results were not swapped.
		assertEquals("first", ResultHandler.loadResult(new File(dir, "first.zhrm").getPath()).get(0).getScan());
		assertEquals("second", ResultHandler.loadResult(new File(dir, "second.zhrm").getPath()).get(0).getScan());
	}
}
