/*
 * Holds the program's analysis settings as static fields and lists that the whole process shares,
 * along with getters and setters, a writer for the settings file and helpers for a small key=value
 * ini file in the working directory. save writes the scalar values as KEY=value lines, then writes
 * the elements, amino acids, cross-linker, protease sites and modifications as sections each
 * closed by END, and finally pushes three flags into the ini file. load hands reading to
 * SettingsHandler. check renders the current state as an HTML summary, and checkSequence and the
 * three *Exists methods test input against the shared lists. Masses are available both as doubles
 * and as longs scaled by 100000000 through Element.
 */
package Main;

import Central.IonType;

import FileHandler.SettingsHandler;

import GUI.MessageWindow;

import Molecules.Aminoacid;
import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.Molecule;
import Molecules.ProteaseSite;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Every member is static and the class is never instantiated here, so every caller in the process
 * reads and changes one single configuration.
 */
public class Settings {

	private static double minMass = 200;
	private static double maxMass = 5000;
	private static double precisionMS = 3;
	private static double precisionMS2 = 0.8;
	private static double snRatio = 2;
	private static double maxRange = 0.1;
	/**
	 * The proton is kept as an Element so it can be read both as a double (ProtonRealMass) and as
	 * a scaled long (Proton); setProton replaces it and recomputes sign.
	 */
	private static Element proton = new Element("Proton", 1.00727638);
	/**
	 * Derived from the proton value in setProton: '-' for a negative value, '+' otherwise
	 * (including zero).
	 */
	private static char sign = '+';
	private static String ionType = "by";
	private static int minPepLength = 5;
	private static int maxPepLength = 15;
	private static boolean unspecificDigest = false;
	private static boolean semiUnspecificDigest = false;
	private static int digitsMSMS = 1;
	private static int digitsMS = 3;
	private static int digitsDeviation = 2;
	private static int scoreDepth = 2;
	private static int isotopicDev = 0;
	private static Double isotopicDist = 1.0033548;
	private static boolean rememberAllPaths = true;
	private static boolean checkForUpdateOnStartup = true;
	private static boolean siteProtein = false;
	private static boolean overwrite = false;
	private static boolean preScore = true;
	private static double scoreCutOff = 10;
	private static double fdrCutOff = 0.05;
	private static boolean applyFdr = true;
	private static double preScoreLimit = 0.1;
	private static boolean performDecoy = true;
	private static boolean deisotope = false;
	private static boolean riseMode = false;
	private static boolean oneWrongDecoy = true;
	/**
	 * The decoy mode code; save writes it with the legend 0 shuffle but keep protease sites, 1
	 * shuffle, 2 invert.
	 */
	private static int decoyType = 0;
	private static boolean includeCrap = true;
	private static boolean runInBackground = false;

	/**
	 * The scaled mass of specificLoss, cached by setSpecificLoss. It is 0 until that setter runs,
	 * and save writes only the formula string, so this value is rebuilt only through the setter.
	 */
	private static long specificMass;
	/**
	 * check describes 0, 1 and 2; any other value produces no losses line there.
	 */
	private static int lossSetting = 2;
	private static int maxLosses = 1;
	private static boolean includeSpecific = false;
	private static String specificLoss = "";

	/**
	 * The scaled mass of specPrecLoss, cached by setSpecPrecLoss in the same way as specificMass.
	 */
	private static long specPrecMass;
	private static boolean includeSpecPrec = false;
	private static String specPrecLoss = "";

	/**
	 * true means the fragment tolerance is in ppm, false means Da, as getMS2UnitString renders it.
	 */
	private static boolean fragmentUnit = false;

	/**
	 * Has no default. save, check and getCrosslinker callers dereference it, so it must be set
	 * first; otherwise save fails with a NullPointerException that its IOException handler does
	 * not catch.
	 */
	private static CrossLinker crossLinker;

	// Special settings
	// search in intra-peptidal cross-links
	private static boolean searchIntraPeptidal = true;
	// Constant Neutral Loss
	private static String constantNeutralLoss = "C4H7NO";
	// search in dead end cross-links
	private static boolean searchDeadEnd = true;
	// dead end molecule
	private static String deadEndMolecule = "H2O";

	// Lists
	public static Vector<Element> elements = new Vector<Element>();
	/**
	 * These public lists are shared, mutable state. The add methods append to them without any
	 * duplicate check, save writes them in list order, and siteExists, varModExists and
	 * statModExists scan them for matches.
	 */
	public static Vector<ProteaseSite> sites = new Vector<ProteaseSite>();
	public static Vector<Aminoacid> codeVector = new Vector<Aminoacid>();
	public static Vector<Modification> modVector = new Vector<Modification>();
	public static Vector<Modification> statVector = new Vector<Modification>();

	/**
	 * Overwrites the given settings file with the full current state, then updates three ini flags
	 * and the ion color scheme. It needs crossLinker to be non-null.
	 */
	public static void save(String file) {
		File f = new File(file);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			PrintWriter pw = null;
			Writer fw = new FileWriter(file);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);

			// Scalars come first as KEY=value. Doubles use Java's default string form, so a
			// minMass of 200 is written as 200.0, and booleans are written as 1 or 0.
			pw.println("MINMASS=" + minMass);
			pw.println("MAXMASS=" + maxMass);
			pw.println("PRECISIONMS=" + precisionMS);
			pw.println("PRECISIONMS2=" + precisionMS2);
			pw.println("MS2UNIT=" + getMS2UnitString());
			pw.println("SNRATIO=" + snRatio);
			pw.println("MAXRANGE=" + maxRange);
			pw.println("PROTONMASS=" + proton.mass);
			pw.println("IONTYPE=" + ionType);
			pw.println("DIGITSMSMS=" + digitsMSMS);
			pw.println("DIGITSMS=" + digitsMS);
			pw.println("DIGITSDEVIATION=" + digitsDeviation);
			pw.println("MINPEPLENGTH=" + minPepLength);
			pw.println("MAXPEPLENGTH=" + maxPepLength);
			pw.println("UNSPECIFICDIGEST=" + (unspecificDigest ? "1" : "0"));
			pw.println("SEMIUNSPECIFICDIGEST="
					+ (semiUnspecificDigest ? "1" : "0"));
			pw.println("LOSSSETTING=" + lossSetting);
			pw.println("MAXLOSSES=" + maxLosses);
			pw.println("INCLUDESPECIFIC=" + (includeSpecific ? "1" : "0"));
			pw.println("SPECIFICLOSS=" + specificLoss);
			pw.println("INCLUDESPECIFICPREC=" + (includeSpecPrec ? "1" : "0"));
			pw.println("SPECPRECLOSS=" + specPrecLoss);
			pw.println("SCOREDEPTH=" + scoreDepth);
			pw.println("SCORECUTOFF=" + scoreCutOff);
			pw.println("FDRCUTOFF=" + fdrCutOff);
			pw.println("APPLYFDR=" + (applyFdr ? "1" : "0"));
			pw.println("PRESCORE=" + (preScore ? "1" : "0"));
			pw.println("PRESCRLIMIT=" + preScoreLimit);
			pw.println("DEISOTOPE=" + (deisotope ? "1" : "0"));
			pw.println("RISEMODE=" + (riseMode ? "1" : "0"));
			pw.println("ONEWRONGDECOY=" + (oneWrongDecoy ? "1" : "0"));
			// This line carries a legend after the number, so its value part is "0//0-shuffle..."
			// rather than a bare digit.
			pw.println("DECOYTYPE=" + decoyType + "//0-shuffle but Keep protease sites 1-shuffle 2-invert");
			pw.println("PERFORMDECOY=" + (performDecoy ? "1" : "0"));
			pw.println("INCLUDECRAP=" + (includeCrap ? "1" : "0"));
			pw.println("INTRAPEPTIDAL=" + (searchIntraPeptidal ? "1" : "0"));
			pw.println("CNL=" + constantNeutralLoss);
			pw.println("DEADEND=" + (searchDeadEnd ? "1" : "0"));
			pw.println("DEADENDMOLECULE=" + deadEndMolecule);
			pw.println("N_VALUE=" + isotopicDev);
			pw.println("D_VALUE=" + isotopicDist);

			// Each list section is a header line, one semicolon-separated record per entry, then
			// END; an empty list gives just the header followed by END.
			pw.println("ELEMENTS");
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.get(i);
				pw.println(e.getCode() + ";" + e.getRealMass());
			}
			pw.println("END");
			pw.println("AMINOACIDS");
			for (int i = 0; i < codeVector.size(); i++) {
				Aminoacid aa = codeVector.get(i);
				pw.println(aa.getName() + ";" + aa.getCode() + ";"
						+ aa.getElementCode());
			}
			pw.println("END");
			// Both fragment lists sit inside this one block after the MODSITE1 and MODSITE2 marker
			// lines, and a single END closes the whole cross-linker block.
			pw.println("CROSSLINKER");
			pw.println("NAME=" + crossLinker.getName());
			pw.println("COMPOSITION=" + crossLinker.getElementCode());
			pw.println("SITE1=" + crossLinker.getSpecificity1());
			pw.println("SITE2=" + crossLinker.getSpecificity2());
			pw.println("MODSITE1");
			// Crosslink
			Vector<CrossLinkFragment> xlModVector = crossLinker.getModSite1();
			for (int i = 0; i < xlModVector.size(); i++) {
				CrossLinkFragment mod = xlModVector.get(i);
				pw.println(mod.toString());
			}
			pw.println("MODSITE2");
			xlModVector = crossLinker.getModSite2();
			for (int i = 0; i < xlModVector.size(); i++) {
				CrossLinkFragment mod = xlModVector.get(i);
				pw.println(mod.toString());
			}
			pw.println("END");
			pw.println("PROTEASE");
			for (int i = 0; i < sites.size(); i++) {
				ProteaseSite s = sites.get(i);
				// Protease record: user site; missed cleavages; blocking residue; forbidden flag
				// as 1 or 0.
				pw.println(s.getUserSite() + ";" + s.getMissed() + ";"
						+ s.getBlocked() + ";" + (s.getForbidden() ? "1" : "0"));
			}
			pw.println("END");
			pw.println("VARMODIFICATION");
			for (int i = 0; i < modVector.size(); i++) {
				Modification vm = modVector.get(i);
				// Variable modifications carry a maximum count as a third field; static ones below
				// have only from;to.
				pw.println(vm.getFrom() + ";" + vm.getTo() + ";"
						+ vm.getMaxMod());
			}
			pw.println("END");
			pw.println("STATMODIFICATION");
			for (int i = 0; i < statVector.size(); i++) {
				Modification sm = statVector.get(i);
				pw.println(sm.getFrom() + ";" + sm.getTo());
			}
			pw.println("END");
			// These flags go to the ini file, not the settings file, so they persist independently
			// of which settings file is saved. Each call rewrites the whole ini file.
			updateIni("UPDATE", getCheckForUpdateOnStartup() ? "TRUE" : "FALSE");
			updateIni("SITE", getSiteProtein() ? "TRUE" : "FALSE");
			updateIni("REM_ALL_PATHS", getRememberAllPaths() ? "TRUE" : "FALSE");
			IonType.saveColorScheme();
			// Closing flushes the buffered writer; the settings file is only complete on disk
			// after this.
			if (pw != null) {
				pw.close();
			}
		} catch (IOException e) {
			// Only an IOException from opening or creating the file reaches this dialog.
			// PrintWriter reports write errors through checkError rather than by throwing.
			MessageWindow.showMessageDialog("Error saving file: " + file
					+ "\nCheck Rights", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// gibt zu einem Property einen String zurueck
	public static String getProperty(String property) {
		// Stays empty if the file is missing, the key is absent or reading fails.
		String value = "";
		// With rememberAllPaths off, every directory key collapses to the single key DIR, so all
		// dialogs share one remembered directory; updateIni applies the same rule.
		if(!rememberAllPaths && property.contains("DIR"))
			property = "DIR"; // remember only one dir
		// The file is opened by relative name, which resolves against the working directory, the
		// same location updateIni builds from getHomeDir.
		try (BufferedReader iniFile = new BufferedReader(new FileReader(
				new File("MeroX.ini")))) {
			String line = iniFile.readLine();
			while (line != null) {
				// This is a prefix match, and later matching lines overwrite earlier ones, so the
				// last line starting with the key wins. Under the collapse, any line starting with
				// DIR matches.
				if (line.startsWith(property)) {
					String[] dataArray = line.split("=");
					// Takes the text between the first and second '='; for example, the line A=b=c
					// yields "b".
					value = dataArray[1];
				}
				line = iniFile.readLine();
			}
		} catch (Exception e) {
		}
		// Any exception, a missing file included, is swallowed, and the value found so far is
		// returned.
		return value;
	}

	// schreibt in die MeroX.ini den Wert eines Properties.
	public static void updateIni(String property, String value) {
		// Uses the same DIR collapse as getProperty so that reads and writes address the same key.
		if(!rememberAllPaths && property.contains("DIR"))
			property = "DIR"; // remember only one dir
		
		String s = getHomeDir() + "MeroX.ini";
		List<String> lines = new LinkedList<String>();
		File f = new File(s);
		boolean foundProperty = false;
		try {
			if (f.exists()) {
				BufferedReader iniFile = new BufferedReader(new FileReader(
						new File(s)));
				String line = iniFile.readLine();
				while (line != null) {
					// Here the match is on the key plus '=', which is stricter than getProperty's
					// prefix test. Updating SITE leaves a SITES= line untouched, and every exact
					// match is replaced.
					if (line.startsWith(property + "=")) {
						lines.add(property + "=" + value);
						foundProperty = true;
					} else {
						lines.add(line);
					}
					line = iniFile.readLine();
				}
				iniFile.close();
			} else {
				f.createNewFile();
			}
			// The key is appended at the end when no line matched, which includes the case of a
			// newly created empty file.
			if (!foundProperty) {
				lines.add(property + "=" + value);
			}
			PrintWriter pw = null;
			// Rewrites the whole file from the collected lines. An IOException anywhere is dropped
			// silently, so a failed update leaves no sign.
			Writer fw = new FileWriter(s);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);
			for (String printLine : lines) {
				pw.println(printLine);
			}
			if (pw != null) {
				pw.close();
			}
		} catch (IOException e) {

		}

	}

	// gibt das Homeverzeichnis des Programms zurueck
	public static String getHomeDir() {
		// Resolves the process's current working directory and adds a trailing separator, so
		// callers can append a file name directly.
		return Paths.get("").toAbsolutePath().toString() + File.separator;
	}

	/**
	 * Returns each character of the sequence that matches no amino acid code in codeVector, each
	 * reported once in order of first appearance, or null if there are none. For example, with
	 * codes P and E, "PEXZX" gives "XZ". An empty sequence or an empty codeVector gives null.
	 */
	public static String checkSequence(String sequence) {
		StringBuilder check = new StringBuilder();
		if (sequence.length() > 0) {
			for (int i = 0; i < sequence.length(); i++) {
				char aa = sequence.charAt(i);
				for (int j = 0; j < codeVector.size(); j++) {
					// Stops scanning the codes as soon as the character is known or has already
					// been reported, which keeps duplicates out of the result.
					if (aa == codeVector.get(j).getCode()
							|| check.toString().contains("" + aa)) {
						break;
					} else {
						// A character is appended only after it has been compared against the last
						// code without a match.
						if (j == codeVector.size() - 1) {
							check.append(aa);

						}
					}

				}

			}

		}
		// Returns null rather than an empty string when every character is valid.
		if (check.length() > 0) {
			return check.toString();
		} else {
			return null;
		}
	}

	/**
	 * Builds an HTML summary of the digest, modifications, cross-linker, tolerances, mass limits
	 * and loss mode for display. It dereferences crossLinker, so that must be set.
	 */
	public static String check() {
		String proteaseSites;
		String varMod;
		String statMod;
		String losses;
		StringBuilder builder = new StringBuilder("<HTML>Protease sites:<br>");
		// Unspecific digest takes precedence: when both digest flags are true, only the length
		// limits are shown and the sites are not listed.
		if (getUnspecifcDigest()) {
			builder.append("unspecific digest: <br>" + " Minimum peptide length:&nbsp;");
			builder.append(getMinPepLength() + "<br>");
			builder.append("Maximum peptide length:&nbsp;");
			builder.append(getMaxPepLength() + "<br>");
		} else if (getSemiUnspecifcDigest()) {
			builder.append("semi-unspecific digest: <br>" + " Minimum peptide length:&nbsp;");
			builder.append(getMinPepLength() + "<br>");
			builder.append("Maximum peptide length:&nbsp;");
			builder.append(getMaxPepLength() + "<br>");
			builder.append("Sites:");
			if (sites.size() != 0) {
				for (int i = 0; i < sites.size(); i++) {
					ProteaseSite site = sites.get(i);
					String blocked;
					// A single space as the blocking residue means no blocker, so the "Blocked by"
					// text is left out.
					if (site.getBlocked().equals(" ")) {
						blocked = "";
					} else {
						blocked = "&nbsp;Blocked by:&nbsp;"
								+ site.getBlocked();
					}
					builder.append("&nbsp;&nbsp;&nbsp;" + site.getUserSite()
							+ "&nbsp;Miscleavage:&nbsp;" + site.getMissed()
							+ blocked + "<br>");

				}
			} else {
				builder.append("NONE<br>");
			}
		} else {
			if (sites.size() != 0) {
				for (int i = 0; i < sites.size(); i++) {
					ProteaseSite site = sites.get(i);
					String blocked;
					if (site.getBlocked().equals(" ")) {
						blocked = "";
					} else {
						blocked = "&nbsp;Blocked by:&nbsp;"
								+ site.getBlocked();
					}
					builder.append("&nbsp;&nbsp;&nbsp;" + site.getUserSite()
							+ "&nbsp;Miscleavage:&nbsp;" + site.getMissed()
							+ blocked + "<br>");

				}
			} else {
				builder.append("NONE<br>");
			}
		}
		// Appended after whichever branch ran, so for digests that are not fully specific the
		// minimum length is shown twice.
		builder.append("&nbsp;Minimum peptide length: ");
		builder.append(getMinPepLength() + "<br>");

		proteaseSites = builder.toString();
		builder = new StringBuilder("Variable Modifications:<br>");
		if (modVector.size() != 0) {
			for (int i = 0; i < modVector.size(); i++) {
				Modification mod = modVector.get(i);
				builder.append("&nbsp;&nbsp;&nbsp;From:&nbsp;" + mod.getFrom()
						+ "&nbsp;to:&nbsp;" + mod.getTo()
						+ "&nbsp;Maximum:&nbsp;" + mod.getMaxMod() + "<br>");
			}
		} else {
			builder.append("NONE<br>");
		}
		varMod = builder.toString();
		builder = new StringBuilder("Static Modifications:<br>");
		if (statVector.size() != 0) {
			for (int i = 0; i < statVector.size(); i++) {
				Modification mod = statVector.get(i);
				builder.append("&nbsp;&nbsp;&nbsp;From: " + mod.getFrom()
						+ "&nbsp;to:&nbsp;" + mod.getTo() + "<br>");
			}
		} else {
			builder.append("NONE<br>");
		}
		statMod = builder.toString();

		// Maps the loss mode to a sentence; any value outside 0 to 2 gives an empty string.
		switch (getLossSetting()) {
		case 0: {
			losses = "Neutral losses are not considered in MS2<br>";
			break;
		}
		case 1: {
			losses = "Neutral losses only of alreday identified signals are considered in MS2<br>";
			break;
		}
		case 2: {
			losses = "Neutral losses of all possible fragments are considered in MS2<br>";
			break;
		}
		default: {
			losses = "";
		}
		}
		
		// With both flags true this reads "Dead-end cross-links and intrapeptidal cross-links are
		// considered in the analysis<br>". With only one flag true, just that phrase is emitted,
		// with no verb and no <br>, and with neither flag it is empty.
		String intraDead = (getDeadEnd()?"Dead-end cross-links ":"") + ((getDeadEnd() && getIntraPeptidal())?"and ":"") + (getIntraPeptidal()?"intrapeptidal cross-links ":"") + ((getDeadEnd() && getIntraPeptidal())?"are considered in the analysis<br>":"");

		// Only site 1 gets a heading. Site 2 fragments follow directly, separated by plain spaces
		// instead of &nbsp;.
		String fragments = "&nbsp;Xl-Fragments site1:<br>";
		for(CrossLinkFragment frag: getCrosslinker().getModSite1()){
			fragments+=frag.getName()+"&nbsp;&nbsp;"+frag.getElementCode()+"<br>";
		}
		for(CrossLinkFragment frag: getCrosslinker().getModSite2()){
			fragments+=frag.getName()+"  "+frag.getElementCode()+"<br>";
		}
		
		return (proteaseSites + "<br>" + varMod + "<br>" + statMod + "<br>"
				+ "CrossLinker:<br>" + getCrosslinker().toSettingsString()
				+ "<br>" + fragments + intraDead + "Precursor Mass Deviation: " + getPrecisionMS() + " ppm<br>"
				+ "Fragment Mass Deviation: " + getPrecisionMS2() + " "
				+ getMS2UnitString() + "<br><br>" + "Lower Mass Limit: "
				+ getMinMass() + " Da<br>" + "Upper Mass Limit: "
				+ getMaxMass() + " Da<br><br>" + "S/N Ratio: "
				+ getSnRatio() + "<br>" + "Deisotoping: "
				+ (getDeisotope() ? "On" : "Off") + "<br>" + "Prescoring: "
				+ (getPreScore() ? "On" : "Off") + "<br>" + losses);
	}

	public static boolean getApplyFdr() {
		return applyFdr;
	}
	
	public static void setApplyFdr(boolean applyFdr) {
		Settings.applyFdr = applyFdr;
	}

	public static boolean getRememberAllPaths() {
		return rememberAllPaths;
	}
	
	public static void setRememberAllPaths(boolean value) {
		rememberAllPaths = value;
	}
	
	public static boolean getIncludeCrap() {
		return includeCrap;
	}

	public static void setIncludeCrap(boolean includeCrap) {
		Settings.includeCrap = includeCrap;
	}

	public static double getFdrCutOff() {
		return fdrCutOff;
	}

	public static void setFdrCutOff(double fdrCutOff) {
		Settings.fdrCutOff = fdrCutOff;
	}

	public static int getDecoyType() {
		return decoyType;
	}
	
	public static void setDecoyType(int decoyType) {
		Settings.decoyType = decoyType;
	}

	public static char getSign() {
		return sign;
	}

	public static void setDeadEndMolecule(String deadEndMolecule) {
		Settings.deadEndMolecule = deadEndMolecule;
	}

	/**
	 * Builds a new Molecule from the formula on every call, so the mass always follows the current
	 * deadEndMolecule string.
	 */
	public static double getDeadEndMass() {
		return new Molecule(deadEndMolecule).getRealMass();
	}

	public static long getLongDeadEndMass() {
		// The same molecule as getDeadEndMass, returned as its long mass.
		return new Molecule(deadEndMolecule).getMass();
	}

	public static String getDeadEndMolecule() {
		return deadEndMolecule;
	}

	public static void setCNL(String constantNeutralLoss) {
		Settings.constantNeutralLoss = constantNeutralLoss;
	}

	/**
	 * Returns the mass of the constant neutral loss, computed fresh from its formula;
	 * getConstantNeutralLoss returns the formula itself.
	 */
	public static double getCNL() {
		return new Molecule(constantNeutralLoss).getRealMass();
	}

	public static String getConstantNeutralLoss() {
		return constantNeutralLoss;
	}

	public static void setDeadEnd(boolean searchDeadEnd) {
		Settings.searchDeadEnd = searchDeadEnd;
	}

	public static boolean getDeadEnd() {
		return searchDeadEnd;
	}

	public static void setIntraPeptidal(boolean searchIntraPeptidal) {
		Settings.searchIntraPeptidal = searchIntraPeptidal;
	}

	public static boolean getIntraPeptidal() {
		return searchIntraPeptidal;
	}

	public static void setDeisotope(boolean deisotope) {
		Settings.deisotope = deisotope;
	}

	public static boolean getDeisotope() {
		return deisotope;
	}

	public static void setOneWrongDecoy(boolean oneWrongDecoy) {
		Settings.oneWrongDecoy = oneWrongDecoy;
	}

	public static boolean getOneWrongDecoy() {
		return oneWrongDecoy;
	}

	public static void setRiseMode(boolean riseMode) {
		Settings.riseMode = riseMode;
	}

	public static boolean getRiseMode() {
		return riseMode;
	}

	public static void setSiteProtein(boolean siteProtein) {
		Settings.siteProtein = siteProtein;
	}

	public static boolean getSiteProtein() {
		return siteProtein;
	}

	public static void setScoreCutOff(double scoreCutOff) {
		Settings.scoreCutOff = scoreCutOff;
	}

	public static double getScoreCutOff() {
		return scoreCutOff;
	}

	public static void setPreScoreLimit(double scoreLimit) {

		preScoreLimit = scoreLimit;
	}

	public static double getPreScoreLimit() {
		return preScoreLimit;
	}

	public static boolean getOverwrite() {
		return overwrite;
	}

	public static boolean getPreScore() {
		return preScore;
	}

	public static void setPreScore(boolean preScore) {
		Settings.preScore = preScore;
	}

	public static boolean getPerformDecoy() {
		return performDecoy;
	}

	public static void setPerformDecoy(boolean performDecoy) {
		Settings.performDecoy = performDecoy;
	}

	public static int getIsotopicDev() {
		return isotopicDev;
	}

	public static double getIsotopicDist() {
		return isotopicDist;
	}

	public static boolean getRunInBackground() {
		return runInBackground;
	}

	public static void setRunInBackground(boolean runInBackground) {
		Settings.runInBackground = runInBackground;
	}

	public static boolean getCheckForUpdateOnStartup() {
		return checkForUpdateOnStartup;
	}

	public static void setCheckForUpdateOnStartup(boolean value) {
		Settings.checkForUpdateOnStartup = value;
	}

	// Settings for ScoreDepth
	public static int getScoreDepth() {
		return scoreDepth;
	}

	public static void setScoreDepth(int depth) {
		Settings.scoreDepth = depth;
	}

	/**
	 * The raw flag behind getMS2UnitString: true means ppm.
	 */
	public static boolean getMS2Unit() {
		return fragmentUnit;
	}

	public static String getMS2UnitString() {
		if (fragmentUnit) {
			return "ppm";
		} else {
			return "Da";
		}
	}

	public static void setMS2Unit(boolean unit) {
		fragmentUnit = unit;
	}

	public static void setMinPepLength(int pepLength) {
		Settings.minPepLength = pepLength;
	}

	public static int getMinPepLength() {
		return minPepLength;
	}

	public static void setMaxPepLength(int pepLength) {
		Settings.maxPepLength = pepLength;
	}

	public static int getMaxPepLength() {
		return maxPepLength;
	}

	public static void setUnspecificDigest(boolean unspecificDigest) {
		Settings.unspecificDigest = unspecificDigest;
	}

	public static boolean getUnspecifcDigest() {
		return unspecificDigest;
	}

	public static void setSemiUnspecificDigest(boolean semiUnspecificDigest) {
		Settings.semiUnspecificDigest = semiUnspecificDigest;
	}

	public static boolean getSemiUnspecifcDigest() {
		return semiUnspecificDigest;
	}

	public static long getSpecificMass() {
		return Settings.specificMass;
	}

	public static long getSpecPrecMass() {
		return Settings.specPrecMass;
	}

	public static int getSpecificMassInt() {
		// Converts the scaled long back to whole mass units with rounding; for example, 1750000000
		// becomes 17.5 and rounds to 18.
		return (int) Math.round(Settings.specificMass / 100000000.0);
	}

	public static int getSpecPrecMassInt() {
		return (int) Math.round(Settings.specPrecMass / 100000000.0);
	}

	public static void setSpecificLoss(String specificLoss) {
		Settings.specificLoss = specificLoss;
		// The mass is computed once here and cached, so getSpecificMass stays in sync only when
		// the loss is changed through this setter.
		specificMass = new Molecule(specificLoss).getMass();
	}

	public static void setSpecPrecLoss(String specPrecLoss) {
		Settings.specPrecLoss = specPrecLoss;
		// Caches the scaled mass in the same way as setSpecificLoss.
		specPrecMass = new Molecule(specPrecLoss).getMass();
	}

	public static boolean getIncludeSpecific() {
		return Settings.includeSpecific;
	}

	public static void setIncludeSpecific(boolean includeSpecific) {
		Settings.includeSpecific = includeSpecific;
	}

	public static boolean getIncludeSpecPrec() {
		return Settings.includeSpecPrec;
	}

	public static void setIncludeSpecPrec(boolean includeSpecPrec) {
		Settings.includeSpecPrec = includeSpecPrec;
	}

	public static String getSpecificLoss() {
		return specificLoss;
	}

	public static String getSpecPrecLoss() {
		return specPrecLoss;
	}

	public static void setMaxLoss(int maxLosses) {
		Settings.maxLosses = maxLosses;
	}

	public static int getMaxLosses() {
		return maxLosses;
	}

	public static void setLossSetting(int lossSetting) {
		Settings.lossSetting = lossSetting;
	}

	public static int getLossSetting() {
		return lossSetting;
	}

	public static void setIonType(String ionType) {
		Settings.ionType = ionType;
	}

	public static String getIonType() {
		return ionType;
	}

	public static void setDigitsMSMS(int digit) {
		digitsMSMS = digit;
	}

	public static void setDigitsMS(int digit) {
		digitsMS = digit;
	}

	public static void setDigitsDeviation(int digit) {
		digitsDeviation = digit;
	}

	public static int getDigitsMSMS() {
		return digitsMSMS;
	}

	public static int getDigitsMS() {
		return digitsMS;
	}

	public static int getDigitsDeviation() {
		return digitsDeviation;
	}

	public static long Proton() {
		// Returned in the scaled long form used with Element.getMass.
		return proton.getMass();
	}

	public static double ProtonRealMass() {
		return proton.getRealMass();
	}

	public static double getPrecisionMS() {
		return precisionMS;
	}

	public static CrossLinker getCrosslinker() {
		return crossLinker;
	}

	public static void setCrosslinker(CrossLinker crossLinker) {
		Settings.crossLinker = crossLinker;
	}

	public static double getSnRatio() {
		return snRatio;
	}

	public static double getMaxRange() {
		return maxRange;
	}

	public static int getElementCount() {
		return elements.size();
	}

	public static Element getElement(int i) {
		return elements.get(i);
	}

	public static double getPrecisionMS2() {
		return precisionMS2;
	}

	public static double getMaxMass() {
		return maxMass;
	}

	public static double getMinMass() {
		return minMass;
	}

	public static void setProton(double proton) {
		// Replaces the proton Element, and the sign below is tied to the new value.
		Settings.proton = new Element("Proton", proton);
		if (proton < 0) {
			sign = '-';
		} else {
			sign = '+';
		}
	}

	public static void setPrecisionMS(double prec) {
		precisionMS = prec;
	}

	public static void setPrecisionMS2(double precisionMS2) {
		Settings.precisionMS2 = precisionMS2;
	}

	public static void setSnRatio(double snRatio) {
		Settings.snRatio = snRatio;
	}

	public static void setMaxRange(double maxRange) {
		Settings.maxRange = maxRange;
	}

	public static void setMaxMass(double maxMass) {
		Settings.maxMass = maxMass;
	}

	public static void setMinMass(double minMass) {
		Settings.minMass = minMass;
	}

	/**
	 * Appends without any duplicate check; siteExists, varModExists and statModExists are the
	 * available membership tests.
	 */
	public static void addElement(Element e) {
		elements.add(e);
	}

	public static void addCode(Aminoacid aa) {
		codeVector.add(aa);
	}

	public static void addSite(ProteaseSite site) {
		sites.add(site);
	}

	public static void addVarModification(Modification mod) {
		modVector.add(mod);
	}

	public static void addStatModification(Modification mod) {
		statVector.add(mod);
	}

	public static void load(String file) {
		// All parsing of the settings file is delegated to SettingsHandler; this class only writes
		// the format.
		SettingsHandler.loadSettings(file);
	}

	/**
	 * A named mass. getRealMass returns it unchanged, and getMass returns it as a long scaled by
	 * 100000000 for integer arithmetic.
	 */
	public static class Element {
		private String code;
		private double mass;

		public Element(String code, double mass) {
			this.code = code;
			this.mass = mass;
		}

		public long getMass() {
			// The cast truncates toward zero rather than rounding; for example, 2.5 gives
			// 250000000.
			return (long) (100000000.0 * this.mass);
		}

		public String getCode() {
			return this.code;
		}

		public double getRealMass() {
			return this.mass;
		}

	}

	/**
	 * Two sites count as the same when their user site strings are equal; missed cleavages and
	 * blocking are ignored.
	 */
	public static boolean siteExists(ProteaseSite site) {
		for (int i = 0; i < sites.size(); i++) {
			if (site.getUserSite().equals(sites.get(i).getUserSite())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A variable modification matches only when both from and to are equal under ==; the maximum
	 * count is not compared.
	 */
	public static boolean varModExists(Modification mod) {
		for (int i = 0; i < modVector.size(); i++) {
			if (mod.getFrom() == modVector.get(i).getFrom()
					&& mod.getTo() == modVector.get(i).getTo()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only from is compared, so a second static modification on the same from reports as existing
	 * whatever its target.
	 */
	public static boolean statModExists(Modification mod) {
		for (int i = 0; i < statVector.size(); i++) {
			if (mod.getFrom() == statVector.get(i).getFrom()) {
				return true;
			}
		}
		return false;
	}

}
