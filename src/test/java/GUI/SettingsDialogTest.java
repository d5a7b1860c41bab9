/*
 * Drives the settings dialog opened from the start frame. One pass edits the cross-linker's name,
 * composition, site-1 fragments and a check box, presses OK and reloads the saved file to check
 * each change. A second pass reopens the dialog, edits again and presses Cancel, then checks that
 * the file bytes and the loaded cross-linker are unchanged. The helpers find buttons by label, set
 * text on the event thread and run the Add dialog, returning the error message it shows.
 */
package GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Main.Settings;
import Main.TestData;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the index-th button, counting from 0, whose text matches, or null. n rises only on a
	 * match because && skips n++ when the text differs, so index 1 means the second button with
	 * that label.
	 */
	private static JButton button(Window window, String text, int index) {
		int n = 0;
		for (JButton button : Gui.all(window, JButton.class)) {
			if (text.equals(button.getText()) && n++ == index) return button;
		}
		return null;
	}

	/**
	 * Swing components are changed only on the event thread, so the text is set there.
	 */
	private static void type(final JTextField field, final String text) throws Exception {
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				field.setText(text);
				return null;
			}
		});
	}

	/**
	 * Opens a fresh start frame with run.mgf and dir/settings.mxf chosen, so the dialog title
	 * carries that path; settings must name that same file or the window is not found.
	 */
	private Window openDialog(File settings) throws Exception {
		StartFrameTest.openStartFrame(folder.getRoot(), "run.mgf");
		Gui.click("settingsButton");
		return Gui.window("Settings - " + settings.getPath());
	}

	/** adds a fragment to site 1 through the Add dialog; returns the error shown, or null */
	private String addFragment(Window dialog, String name, String composition) throws Exception {
		// Index 0 is the first Add button, the one for site 1.
		Gui.press(button(dialog, "Add", 0));
		Window add = Gui.window("Add Modification linker");
		List<JTextField> fields = Gui.all(add, JTextField.class);
		type(fields.get(0), name);
		type(fields.get(1), composition);
		Gui.press(button(add, "Add", 0));
		// A one-element array lets the anonymous Callable hand the message back to this method.
		final String[] message = new String[1];
		// Done when the Add dialog has closed, which means success, or when any showing window
		// holds an option pane, whose message is taken as the error.
		Gui.waitFor("error or closed add dialog", 10000, new Callable<Boolean>() {
			public Boolean call() {
				if (!add.isShowing()) return true;
				for (Window w : Window.getWindows()) {
					List<JOptionPane> panes = Gui.all(w, JOptionPane.class);
					if (w.isShowing() && !panes.isEmpty()) {
						message[0] = String.valueOf(panes.get(0).getMessage());
						return true;
					}
				}
				return false;
			}
		});
		// After an error the option pane is confirmed and the Add dialog cancelled, so no window
		// stays open for the next call.
		if (message[0] != null) {
			Gui.answer(JOptionPane.OK_OPTION);
			Gui.press(button(add, "Cancel", 0));
		}
		return message[0];
	}

	@Test
	public void okSavesTheCrossLinkerAndCancelLeavesTheFile() throws Exception {
		File dir = folder.getRoot();
		TestData.writeInputs(dir);
		TestData.writeMgf(new File(dir, "run.mgf"), "xl");
		File settings = new File(dir, "settings.mxf");

		Window dialog = openDialog(settings);
		List<JTextField> fields = Gui.all(dialog, JTextField.class);
		type(fields.get(0), "DSSO");
		type(fields.get(1), "C6H6O3S");
		// Xx is no element, and an empty name leaves the form incomplete; both adds are refused.
		assertEquals("Error creating modification. Contains unknown Element.", addFragment(dialog, "Bad", "C2Xx"));
		assertEquals("Error creating modification. Fill out the form", addFragment(dialog, "", "C2H2O"));
		// a site-2 add dialog shut by its window close button leaves the next add to site 1 alone
		Gui.press(button(dialog, "Add", 1));
		Window closed = Gui.window("Add Modification linker");
		Gui.onEdt(() -> { closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)); return null; });
		assertEquals(null, addFragment(dialog, "Alkene", "C3H2O"));
		final JTable site1 = Gui.all(dialog, JTable.class).get(0);
		// a composition edited to more than one "-" is refused and the fragment kept
		SwingUtilities.invokeLater(() -> site1.setValueAt("C3H2O-H-H", 2, 1));
		// Row 2 is the Alkene just added after Bu and BuUr. The edit above is posted without
		// waiting, which leaves this thread free to answer the modal error pane.
		assertEquals("Error changing Modfication.", Gui.answer(JOptionPane.OK_OPTION));
		Gui.onEdt(new Callable<Void>() {
			public Void call() {
				// Selecting row 0 (Bu) and pressing Remove leaves BuUr and Alkene on site 1.
				site1.setRowSelectionInterval(0, 0);
				return null;
			}
		});
		Gui.press(button(dialog, "Remove", 0));
		// After this press of the second check box, the reload below expects the dead-end flag to
		// be false.
		Gui.press(Gui.all(dialog, JCheckBox.class).get(1));
		Gui.click("okButton");
		Gui.waitFor("dialog closed", 10000, () -> !dialog.isShowing());

		// Set to true first, so a false read back can only come from the file.
		Settings.setDeadEnd(true);
		Settings.load(settings.getPath());
		CrossLinker xl = Settings.getCrosslinker();
		assertEquals("DSSO", xl.getName());
		assertEquals("C6H6O3S", xl.getElementCode());
		StringBuilder names = new StringBuilder();
		for (CrossLinkFragment fragment : xl.getModSite1()) names.append(fragment.getName() + ";" + fragment.getElementCode() + " ");
		assertEquals("BuUr;C5H5NO2 Alkene;C3H2O ", names.toString());
		// Site 2 keeps its two fragments: the site-2 dialog that was closed added none.
		assertEquals(2, xl.getModSite2().size());
		assertFalse(Settings.getDeadEnd());

		// Raw bytes are compared, so any rewrite on Cancel would show even if the values stayed
		// the same.
		byte[] saved = Files.readAllBytes(settings.toPath());
		Window again = openDialog(settings);
		type(Gui.all(again, JTextField.class).get(0), "Other");
		addFragment(again, "More", "H2O");
		Gui.click("cancelButton");
		Gui.waitFor("dialog closed", 10000, () -> !again.isShowing());
		// The in-memory cross-linker is still the DSSO loaded above, not Other.
		assertArrayEquals(saved, Files.readAllBytes(settings.toPath()));
		assertEquals("DSSO", Settings.getCrosslinker().getName());
	}
}
