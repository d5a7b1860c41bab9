package GUI;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * shows messages to the user; prints them to stdout when there is no display
 */
public class MessageWindow {

	/**
	 * shows a message dialog
	 * @param message the message
	 * @param title the title of the dialog
	 * @param type the JOptionPane message type
	 */
	public static void showMessageDialog(String message, String title, int type) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + ": " + message);
		} else {
			JOptionPane.showMessageDialog(null, message, title, type);
		}
	}

	/**
	 * shows an error dialog with the message and the exception text
	 * @param message the message
	 * @param e the exception that caused the error
	 */
	public static void showErrorDialog(String message, Exception e) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("Error: " + message);
			e.printStackTrace(System.out);
		} else {
			JOptionPane.showMessageDialog(null, message + "\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
