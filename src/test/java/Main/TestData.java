package Main;

import Central.Candidate;
import Central.Core;
import Central.Ion;
import Central.LinkPositions;
import Central.Spectrum;

import FileHandler.SettingsHandler;

import Molecules.Peptide;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Writes the inputs the tests search: a FASTA of three proteins and an MGF whose first spectrum
 * holds the fragments of the DSBU cross-link LVEAKGYNPWDR (K5) with QLSEKFDNAGTR (K5), amid
 * noise, and whose second spectrum is unrelated.
 */
public class TestData {

	public static final String ALPHA = "[LVEAKGYNPWDR]";
	public static final String BETA = "[QLSEKFDNAGTR]";
	public static final String FASTA = ">sp|P11111|TESTA_HUMAN Test protein A\nMAGRLVEAKGYNPWDRFSQTEGLR\n"
			+ ">sp|P22222|TESTB_HUMAN Test protein B\nMPSRQLSEKFDNAGTRWLAHNDGTIR\n"
			+ ">plain protein C\nMGSSHHHHHHSSGLVPRGSHMASMTGGQQMGR\n";

	/** writes proteins.fasta and the standard settings as settings.mxf into dir */
	public static void writeInputs(File dir) throws IOException {
		Files.writeString(new File(dir, "proteins.fasta").toPath(), FASTA);
		SettingsHandler.loadStandardSettings();
		Settings.save(new File(dir, "settings.mxf").getPath());
	}

	/** writes an MGF with the cross-link spectrum (scan title) and an unrelated one */
	public static void writeMgf(File file, String title) throws IOException {
		SettingsHandler.loadStandardSettings();
		Candidate candidate = new Candidate(new Peptide("A", ALPHA, false, 5, 16), new Peptide("B", BETA, false, 5, 16),
				Settings.getCrosslinker(), false);
		Spectrum empty = new Spectrum();
		empty.setCharge(3);
		Core core = new Core(candidate, empty);
		core.setIonType();
		Random random = new Random(7);
		StringBuilder mgf = new StringBuilder();
		mgf.append("BEGIN IONS\nTITLE=" + title + "\nCHARGE=3+\n");
		mgf.append("PEPMASS=" + (candidate.getRealMass() + 2 * Settings.ProtonRealMass()) / 3 + "\nRTINSECONDS=600\n");
		for (Ion ion : core.calculateIons(new LinkPositions(0, "K5", "K5", true), false)) {
			if (ion.getType() != 'P') mgf.append(ion.getRealMass() + " " + (500 + random.nextInt(500)) + "\n");
		}
		noise(mgf, random);
		mgf.append("END IONS\nBEGIN IONS\nTITLE=unrelated\nCHARGE=2+\nPEPMASS=1187.6043\nRTINSECONDS=700\n");
		for (int i = 0; i < 30; i++) mgf.append((150 + random.nextDouble() * 1900) + " " + (300 + random.nextInt(500)) + "\n");
		noise(mgf, random);
		mgf.append("END IONS\n");
		Files.writeString(file.toPath(), mgf.toString());
	}

	private static void noise(StringBuilder mgf, Random random) {
		for (int i = 0; i < 120; i++) mgf.append((120 + random.nextDouble() * 2000) + " " + (1 + random.nextInt(20)) + "\n");
	}

	/** runs the command-line search as a user does, in dir; returns what it printed */
	public static String runCommandLine(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("GUI.MainMeroXWindow");
		for (String arg : args) command.add(arg);
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line = br.readLine(); line != null; line = br.readLine()) out.append(line).append('\n');
		process.waitFor();
		return out.toString();
	}
}
