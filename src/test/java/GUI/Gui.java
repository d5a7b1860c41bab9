package GUI;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing screens from the tests: finds components by name in the showing windows,
 * clicks without waiting for modal dialogs, and answers file choosers and option panes.
 */
public class Gui {

	/** waits until the call returns a non-null value and returns it */
	public static <T> T waitFor(String what, long millis, Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			T value = onEdt(call);
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) throw error[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** the named component in any showing window, waiting for it to show */
	public static <T extends Component> T find(final String name, final Class<T> type) throws Exception {
		return waitFor(name, 20000, new Callable<T>() {
			public T call() {
				for (Window window : Window.getWindows()) {
					if (!window.isShowing()) continue;
					T found = search(window, name, type);
					if (found != null) return found;
				}
				return null;
			}
		});
	}

	private static <T extends Component> T search(Component c, String name, Class<T> type) {
		if (type.isInstance(c) && (name == null || name.equals(c.getName()))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = search(child, name, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** clicks later on the event thread, so a modal dialog it opens does not block the test */
	public static void click(final String name) throws Exception {
		final AbstractButton button = find(name, AbstractButton.class);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** the showing window with this title */
	public static Window window(final String title) throws Exception {
		return waitFor(title, 20000, new Callable<Window>() {
			public Window call() {
				for (Window window : Window.getWindows()) {
					String t = window instanceof java.awt.Dialog ? ((java.awt.Dialog) window).getTitle()
							: window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : null;
					if (window.isShowing() && title.equals(t)) return window;
				}
				return null;
			}
		});
	}

	/** every component of this type below root, in the order they were added */
	public static <T extends Component> java.util.List<T> all(Component root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Container && !(root instanceof javax.swing.CellRendererPane)) {
			for (Component child : ((Container) root).getComponents()) found.addAll(all(child, type));
		}
		return found;
	}

	/** clicks this button later on the event thread */
	public static void press(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** clicks the button with this text, as click does */
	public static void clickText(final String text) throws Exception {
		final AbstractButton button = waitFor(text, 20000, new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (Window window : Window.getWindows()) {
					if (!window.isShowing()) continue;
					AbstractButton found = withText(window, text);
					if (found != null) return found;
				}
				return null;
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	private static AbstractButton withText(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton found = withText(child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** sets the file of the showing file chooser and approves it, or cancels when file is null */
	public static void choose(final File file) throws Exception {
		final JFileChooser chooser = find(null, JFileChooser.class);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (file == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			}
		});
		waitFor("chooser closed", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !chooser.isShowing();
			}
		});
	}

	/** answers the showing option pane with the given value and returns its message */
	public static String answer(final Object value) throws Exception {
		final JOptionPane pane = find(null, JOptionPane.class);
		final String message = String.valueOf(pane.getMessage());
		onEdt(new Callable<Void>() {
			public Void call() {
				pane.setValue(value);
				return null;
			}
		});
		return message;
	}

	/** waits until the named label (any label when name is null) of a showing window reads text */
	public static void waitForText(final String name, final String text, long millis) throws Exception {
		waitFor(name + " = " + text, millis, new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && hasLabel(window, name, text)) return true;
				}
				return false;
			}
		});
	}

	private static boolean hasLabel(Component c, String name, String text) {
		if (c instanceof javax.swing.JLabel && (name == null || name.equals(c.getName()))
				&& text.equals(((javax.swing.JLabel) c).getText())) return true;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				if (hasLabel(child, name, text)) return true;
			}
		}
		return false;
	}

	public static void setText(final String name, final String text) throws Exception {
		final javax.swing.text.JTextComponent field = find(name, javax.swing.text.JTextComponent.class);
		onEdt(new Callable<Void>() {
			public Void call() {
				field.setText(text);
				return null;
			}
		});
	}
}
