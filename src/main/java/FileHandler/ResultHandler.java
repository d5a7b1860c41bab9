package FileHandler;

import Central.Candidate;
import Central.Decoy;
import Central.LinkPositions;
import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import Filter.CSVFilter;

import GUI.MessageWindow;

import Main.Settings;

import Molecules.Peptide;
import Molecules.Protein;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes and reads the result file (.zhrm), a zip archive with the entries
 * results.txt (one Result.toEntry line each), report.txt, proteinlengths.txt ("NAME,LENGTH"),
 * settings.mxf, spectra/&lt;uuid&gt;.mgf (one MGF block each) and decoy/&lt;type&gt;_data.txt,
 * decoy/&lt;type&gt;_decoy.txt (one score each; type interpeptide, deadend or intrapeptide).
 * Writing goes into one open stream, so only one result file is written at a time.
 */
public class ResultHandler {

	private static final String RESULTS = "results.txt";
	private static final String REPORT = "report.txt";
	private static final String PROTEIN_LENGTHS = "proteinlengths.txt";
	private static final String SETTINGS = "settings.mxf";
	private static final String SPECTRA = "spectra/";
	private static final String DECOY = "decoy/";
	private static final String INTERPEPTIDE = "interpeptide";
	private static final String DEADEND = "deadend";
	private static final String INTRAPEPTIDE = "intrapeptide";

	private static ZipOutputStream zipStream;
	/**
	 * UUIDs of the spectra already written into the open stream
	 */
	private static HashSet<UUID> savedSpectra = new HashSet<UUID>();

	/**
	 * Creates the result file and opens the stream the save methods write into.
	 */
	public static void startZipStream(String file) {
		closeZipStream();
		try {
			zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		} catch (IOException e) {
			zipStream = null;
			MessageWindow.showErrorDialog("Error creating result file: " + file, e);
		}
	}

	/**
	 * Stores the spectrum as MGF text under spectra/&lt;uuid&gt;.mgf; a spectrum already stored in
	 * this stream is skipped.
	 */
	public static void saveSpectrum(Spectrum spec) {
		if (!savedSpectra.add(spec.getUUID())) {
			return;
		}
		Vector<String> lines = new Vector<String>();
		lines.add("BEGIN IONS");
		lines.add("SCANS=" + spec.getScan());
		lines.add("CHARGE=" + spec.getCharge());
		lines.add("PEPMASS=" + spec.getMass());
		lines.add("RTINSECONDS=" + spec.getRetention());
		lines.add("TITLE=" + spec.getScan());
		for (SpectrumEntry entry : spec.getSpectrum()) {
			lines.add(entry.getMass() + " " + entry.getIntensity());
		}
		lines.add("END IONS");
		writeEntry(SPECTRA + spec.getUUID() + ".mgf", lines);
	}

	/**
	 * Stores the "NAME,LENGTH" lines of the digested proteins.
	 */
	public static void saveProteinLengths(Vector<String> proteinLengths) {
		writeEntry(PROTEIN_LENGTHS, proteinLengths);
	}

	/**
	 * Stores the report lines of the analysis.
	 */
	public static void saveReport(Vector<String> report) {
		writeEntry(REPORT, report);
	}

	/**
	 * Stores the result entries, one Result.toEntry line each.
	 */
	public static void saveResults(Vector<String> results) {
		writeEntry(RESULTS, results);
	}

	/**
	 * Stores the score lists of the interpeptide, dead-end and intrapeptide decoy analyses.
	 */
	public static void saveDecoy(Decoy type2, Decoy type0, Decoy type1) {
		saveDecoy(INTERPEPTIDE, type2);
		saveDecoy(DEADEND, type0);
		saveDecoy(INTRAPEPTIDE, type1);
	}

	/**
	 * Stores the score lists of the interpeptide decoy analysis.
	 */
	public static void saveDecoy(Decoy all) {
		saveDecoy(INTERPEPTIDE, all);
	}

	private static void saveDecoy(String type, Decoy decoy) {
		writeEntry(DECOY + type + "_data.txt", toLines(decoy.getDataVector()));
		writeEntry(DECOY + type + "_decoy.txt", toLines(decoy.getDecoyVector()));
	}

	/**
	 * Stores the current settings in the .mxf format of Settings.save.
	 */
	public static void saveSettings() {
		try {
			File temp = File.createTempFile("merox", ".mxf");
			Settings.save(temp.getAbsolutePath());
			byte[] content = Files.readAllBytes(temp.toPath());
			temp.delete();
			writeEntry(SETTINGS, content);
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error saving settings to the result file", e);
		}
	}

	/**
	 * Finishes and closes the result file.
	 */
	public static void closeZipStream() {
		savedSpectra.clear();
		if (zipStream == null) {
			return;
		}
		try {
			zipStream.close();
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error closing result file", e);
		}
		zipStream = null;
	}

	/**
	 * @return the results of a result file, empty if it has none or cannot be read
	 */
	public static Vector<Result> loadResult(String file) {
		Vector<Result> results = new Vector<Result>();
		Vector<String> lines = readEntry(file, RESULTS);
		if (lines != null) {
			for (String line : lines) {
				if (line.length() > 0) {
					results.add(Result.parseResult(line));
				}
			}
		}
		return results;
	}

	/**
	 * @return the stored spectrum with this UUID, null if the file has none
	 */
	public static Spectrum getSpectrum(UUID uuid, String file) {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(SPECTRA + uuid + ".mgf");
			if (entry == null) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8));
			Spectrum spec = MassDataHandler.readSpectrum(br);
			br.close();
			if (spec != null) {
				spec.setUUID(uuid.toString());
			}
			return spec;
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error reading spectrum from result file: " + file, e);
			return null;
		}
	}

	/**
	 * Loads the settings stored in a result file.
	 */
	public static void loadSettings(String file) {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(SETTINGS);
			if (entry == null) {
				return;
			}
			SettingsHandler.loadSettingsFromReader(new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error reading settings from result file: " + file, e);
		}
	}

	/**
	 * @return the interpeptide decoy analysis stored in a result file (empty lists if none)
	 */
	public static Decoy loadDecoy(String file) {
		return new Decoy(toDoubles(readEntry(file, DECOY + INTERPEPTIDE + "_data.txt")),
				toDoubles(readEntry(file, DECOY + INTERPEPTIDE + "_decoy.txt")));
	}

	/**
	 * @return the "NAME,LENGTH" lines stored in a result file, null if it has none
	 */
	public static Vector<String> getProteinLengths(String file) {
		return readEntry(file, PROTEIN_LENGTHS);
	}

	/**
	 * Asks for a CSV file and writes the interpeptide cross-links of the results for xVis:
	 * Protein1,Protein2,AbsPos1,AbsPos2,Id-Score with the positions counted in the proteins.
	 * @return the written file, null when cancelled or failed
	 */
	public static String exportToXvis(Vector<Result> results) {
		String file = chooseCsvFile();
		if (file == null) {
			return null;
		}
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println("Protein1,Protein2,AbsPos1,AbsPos2,Id-Score");
			for (Result result : results) {
				Candidate cand = result.getCandidate();
				if (cand.getCrossLinkType() != Candidate.INTERPEPTIDE) {
					continue;
				}
				Peptide pep1 = cand.getPeptide(true);
				Peptide pep2 = cand.getPeptide(false);
				LinkPositions linkPos = result.getBestLinkPositions();
				pw.println(Protein.getShortName(pep1.getProtein()) + ","
						+ Protein.getShortName(pep2.getProtein()) + ","
						+ absolutePosition(pep1, linkPos.getIntPos1()) + ","
						+ absolutePosition(pep2, linkPos.getIntPos2()) + ","
						+ result.getScore());
			}
			pw.close();
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error saving file: " + file, e);
			return null;
		}
		return file;
	}

	/**
	 * Writes "Protein,Length" and the saved "NAME,LENGTH" lines of the proteins the results name.
	 * @return true if the file was written
	 */
	public static boolean exportProteinLengthFile(Vector<String> proteinLengths, Vector<Result> results, String file) {
		HashSet<String> names = new HashSet<String>();
		for (Result result : results) {
			Candidate cand = result.getCandidate();
			names.add(Protein.getShortName(cand.getPeptide(true).getProtein()));
			if (cand.getCrossLinkType() == Candidate.INTERPEPTIDE) {
				names.add(Protein.getShortName(cand.getPeptide(false).getProtein()));
			}
		}
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println("Protein,Length");
			HashSet<String> written = new HashSet<String>();
			for (String entry : proteinLengths) {
				int comma = entry.lastIndexOf(',');
				if (comma < 0) {
					continue;
				}
				String name = entry.substring(0, comma);
				if (names.contains(name) && written.add(name)) {
					pw.println(entry);
				}
			}
			pw.close();
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error saving file: " + file, e);
			return false;
		}
		return true;
	}

	/**
	 * Asks for a CSV file and writes the lengths, read from the FASTA file, of the proteins the
	 * results name.
	 * @return true if the file was written, false when cancelled or failed
	 */
	public static boolean exportProteinLengthFile(String fastaFile, Vector<Result> results) {
		String file = chooseCsvFile();
		if (file == null) {
			return false;
		}
		Vector<String> proteinLengths = new Vector<String>();
		FastaHandler.openFasta(fastaFile);
		while (FastaHandler.isReady()) {
			Protein protein = FastaHandler.getNextProtein();
			if (protein != null) {
				proteinLengths.add(protein.toProteinLengthEntry(true));
			}
		}
		FastaHandler.closeFasta();
		return exportProteinLengthFile(proteinLengths, results, file);
	}

	/**
	 * Residue number in the protein of the link index in the peptide string (index 0 is the
	 * terminus letter; from is the protein position of the first residue, 0 at the N-terminus).
	 */
	private static int absolutePosition(Peptide pep, int linkIndex) {
		return Math.max(pep.getFrom(), 1) + linkIndex - 1;
	}

	/**
	 * Shows a save dialog for a CSV file and appends ".csv" if missing.
	 * @return the chosen path, null when cancelled
	 */
	private static String chooseCsvFile() {
		JFileChooser fc = new JFileChooser(Settings.getProperty("RESDIR"));
		fc.setFileFilter(new CSVFilter());
		if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		String file = fc.getSelectedFile().getAbsolutePath();
		if (!FileHandler_2.getExtension(file).equalsIgnoreCase("csv")) {
			file += ".csv";
		}
		return file;
	}

	/**
	 * Writes the lines as one entry of the open stream.
	 */
	private static void writeEntry(String name, Vector<String> lines) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append('\n');
		}
		writeEntry(name, text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the bytes as one entry of the open stream.
	 */
	private static void writeEntry(String name, byte[] content) {
		if (zipStream == null) {
			MessageWindow.showMessageDialog("No result file open to save " + name, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			zipStream.putNextEntry(new ZipEntry(name));
			zipStream.write(content);
			zipStream.closeEntry();
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error writing " + name + " to the result file", e);
		}
	}

	/**
	 * @return the lines of an entry of a result file, null if the file has no such entry or
	 *         cannot be read
	 */
	private static Vector<String> readEntry(String file, String name) {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				return null;
			}
			Vector<String> lines = new Vector<String>();
			BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8));
			String line = br.readLine();
			while (line != null) {
				lines.add(line);
				line = br.readLine();
			}
			br.close();
			return lines;
		} catch (IOException e) {
			MessageWindow.showErrorDialog("Error reading result file: " + file, e);
			return null;
		}
	}

	private static Vector<String> toLines(Vector<Double> values) {
		Vector<String> lines = new Vector<String>();
		for (Double value : values) {
			lines.add(value.toString());
		}
		return lines;
	}

	private static Vector<Double> toDoubles(Vector<String> lines) {
		Vector<Double> values = new Vector<Double>();
		if (lines != null) {
			for (String line : lines) {
				if (line.length() > 0) {
					values.add(Double.parseDouble(line));
				}
			}
		}
		return values;
	}
}
