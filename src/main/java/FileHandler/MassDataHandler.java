package FileHandler;

import Central.Spectrum;

import GUI.MessageWindow;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the spectra of an MGF file one after another (BEGIN IONS ... END IONS blocks). The state
 * is static, so only one mass file is read at a time.
 */
public class MassDataHandler {

	private static BufferedReader reader;
	/**
	 * The spectrum getNextSpectrum returns next, read ahead so isReady knows whether one follows.
	 */
	private static Spectrum nextSpectrum;

	/**
	 * Opens an MGF file and reads its first spectrum.
	 */
	public static void openFile(String file) {
		closeFile();
		try {
			reader = new BufferedReader(new FileReader(file));
			nextSpectrum = readSpectrum(reader);
		} catch (IOException e) {
			closeFile();
			MessageWindow.showErrorDialog("Error opening mass data file: " + file, e);
		}
	}

	/**
	 * @return the number of BEGIN IONS lines of the file, 0 if it cannot be read
	 */
	public static int countSpectra(String file) {
		int count = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			while (line != null) {
				if (line.trim().toUpperCase().startsWith("BEGIN IONS")) {
					count++;
				}
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error reading mass data file: " + file, e);
		}
		return count;
	}

	/**
	 * @return true while another spectrum follows
	 */
	public static boolean isReady() {
		return nextSpectrum != null;
	}

	/**
	 * @return the next finalized spectrum, null at the end of the file
	 */
	public static Spectrum getNextSpectrum() {
		Spectrum spec = nextSpectrum;
		nextSpectrum = null;
		if (reader != null) {
			nextSpectrum = readSpectrum(reader);
		}
		return spec;
	}

	/**
	 * Closes the open mass data file.
	 */
	public static void closeFile() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		reader = null;
		nextSpectrum = null;
	}

	/**
	 * Reads the next BEGIN IONS ... END IONS block: the scan from SCANS= (else TITLE=), CHARGE=
	 * ("2+" or "2"), PEPMASS= (the m/z, an intensity may follow), RTINSECONDS= and the peak lines
	 * "mass intensity". Returns the finalized spectrum, or null at the end of the input.
	 */
	public static Spectrum readSpectrum(BufferedReader br) {
		try {
			String line = br.readLine();
			while (line != null && !line.trim().toUpperCase().startsWith("BEGIN IONS")) {
				line = br.readLine();
			}
			if (line == null) {
				return null;
			}
			Spectrum spec = new Spectrum();
			String scans = null;
			String title = null;
			line = br.readLine();
			while (line != null) {
				line = line.trim();
				String upperCase = line.toUpperCase();
				if (upperCase.startsWith("END IONS")) {
					break;
				}
				if (upperCase.startsWith("SCANS=")) {
					scans = value(line);
				} else if (upperCase.startsWith("TITLE=")) {
					title = value(line);
				} else if (upperCase.startsWith("CHARGE=")) {
					spec.setCharge(parseCharge(value(line)));
				} else if (upperCase.startsWith("PEPMASS=")) {
					String[] dataArray = value(line).trim().split("\\s+");
					try {
						spec.setMass(Double.parseDouble(dataArray[0]));
					} catch (NumberFormatException e) {
					}
				} else if (upperCase.startsWith("RTINSECONDS=")) {
					spec.setRetention(value(line).trim());
				} else if (line.length() > 0 && (Character.isDigit(line.charAt(0)) || line.charAt(0) == '.')) {
					String[] dataArray = line.split("[ \t]+");
					try {
						spec.addEntry(Double.parseDouble(dataArray[0]), Double.parseDouble(dataArray[1]));
					} catch (RuntimeException e) {
						// not a peak line
					}
				}
				line = br.readLine();
			}
			spec.setScan(scans != null ? scans : title);
			spec.finalize();
			return spec;
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error reading mass data", e);
			return null;
		}
	}

	/**
	 * @return the text after the first '='
	 */
	private static String value(String line) {
		return line.substring(line.indexOf('=') + 1);
	}

	/**
	 * @return the leading number of a charge text such as "2+", "2" or "2+ and 3+", 0 if none
	 */
	private static int parseCharge(String text) {
		text = text.trim();
		int end = 0;
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		return Integer.parseInt(text.substring(0, end));
	}
}
