package FileHandler;

import GUI.MessageWindow;

import Molecules.Protein;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the proteins of one FASTA file after another. The state is static, so only one FASTA
 * file is read at a time.
 */
public class FastaHandler {

	private static BufferedReader reader;
	/**
	 * The header line ('>' included) of the protein getNextProtein returns next, null at the end.
	 */
	private static String nextHeader;

	/**
	 * Opens a FASTA file and moves to its first header.
	 */
	public static void openFasta(String file) {
		try {
			openFastaFromStream(new BufferedReader(new FileReader(file)));
		} catch (IOException e) {
			closeFasta();
			MessageWindow.showErrorDialog("Error opening FASTA file: " + file, e);
		}
	}

	/**
	 * Reads the FASTA text from the given reader, which is closed at the end of the input or by
	 * closeFasta.
	 */
	public static void openFastaFromStream(BufferedReader br) {
		closeFasta();
		reader = br;
		readUntilHeader(new StringBuilder());
	}

	/**
	 * @return true while another protein follows
	 */
	public static boolean isReady() {
		return nextHeader != null;
	}

	/**
	 * Returns the next protein: its name is the header line as written ('>' included), its
	 * sequence the following lines joined. Null when there is none or reading fails.
	 */
	public static Protein getNextProtein() {
		if (nextHeader == null) {
			return null;
		}
		String header = nextHeader;
		StringBuilder sequence = new StringBuilder();
		if (!readUntilHeader(sequence)) {
			return null;
		}
		return new Protein(header, sequence.toString());
	}

	/**
	 * Appends the lines up to the next header to sequence and keeps that header; closes the
	 * file at its end. False when reading fails.
	 */
	private static boolean readUntilHeader(StringBuilder sequence) {
		nextHeader = null;
		try {
			String line = reader.readLine();
			while (line != null && !line.startsWith(">")) {
				sequence.append(line.trim());
				line = reader.readLine();
			}
			nextHeader = line;
			if (line == null) {
				closeFasta();
			}
			return true;
		} catch (IOException e) {
			closeFasta();
			MessageWindow.showErrorDialog("Error reading FASTA file", e);
			return false;
		}
	}

	/**
	 * Closes the open FASTA file.
	 */
	public static void closeFasta() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		reader = null;
		nextHeader = null;
	}
}
