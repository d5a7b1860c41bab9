/*
 * Reads a line-based settings text (.mxf) into the static Settings store, either from a file path
 * or from the bundled standard.mxf resource. Both entry points hand a BufferedReader to
 * loadSettingsFromReader, which applies each KEY=value line as it is read and collects table
 * sections (elements, amino acids, crosslinker, protease sites, variable and static modifications)
 * between a header line and an END line. If the path cannot be opened, or parsing throws an
 * exception that no inner catch takes, the bundled defaults are loaded instead and written to
 * properties.mxf. Afterwards ion types are refreshed and the SITE and UPDATE properties are
 * applied.
 */
package FileHandler;

import Central.Core;
import Central.IonType;

import GUI.MessageWindow;

import Main.Settings;

import Molecules.Aminoacid;
import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.ProteaseSite;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SettingsHandler {
	/**
	 * 
	 *  loads the inbuilt standard.mxf file
	 *
	 */
	public static void loadStandardSettings(){
    	// The resource is looked up at the classpath root, and loadSettingsFromReader closes the
    	// reader when it is done.
    	InputStream is = SettingsHandler.class.getResourceAsStream("/standard.mxf");
    	InputStreamReader isr = new InputStreamReader(is);
    	BufferedReader br= new BufferedReader(isr);
		loadSettingsFromReader(br);
    }
	/**
	 * 
	 * @param file: loads the mxf file
	 *
	 */
	public static void loadSettings(String file){	
		BufferedReader settingsFile = null;
		try{
			// FileReader uses the platform default charset; a missing or unreadable path throws
			// here and is handled by the catch below.
			settingsFile = new BufferedReader(new FileReader(file));
			loadSettingsFromReader(settingsFile);
		}
		catch (Exception e){
			System.out.println(Core.getDate()+"Error");
			MessageWindow.showMessageDialog("Settings File not available\nGenerating standard settings file", "Settingsfile not readable or available", JOptionPane.INFORMATION_MESSAGE);
			// The defaults are saved to properties.mxf, a path relative to the working directory,
			// not to the path that was requested.
			file="properties.mxf";
			loadStandardSettings();
			Settings.save(file);
		}
	}
	/**
	 * 
	 * @param settingsfile: reader of the settings, closed afterwards
	 *
	 */
	public static void loadSettingsFromReader(BufferedReader settingsfile){
		try{
		
		String line=settingsfile.readLine();
		// Everything from the first "//" on is dropped, so trailing comments are ignored. At end
		// of input line is null, the split throws, and the empty catch leaves line null so the
		// loop below never starts.
		try {line=line.split("//")[0];}catch (Exception e) {}

		
			// Each flag marks that the following data lines belong to that section. A header line
			// sets the flag and any END line clears it.
			boolean aminoacids=false;
			boolean crosslinker=false;
			boolean elements=false;
			boolean protease=false;
			boolean varModification=false;
			boolean statModification=false;
			
			// Crosslinker parts are gathered over several lines and combined into one CrossLinker
			// only when the section's END line arrives.
			String xlName = "";
			String xlComposition = "";
			String xlSpec1 = "";
			String xlSpec2 = "";
			Vector<CrossLinkFragment> xlMod1 = new Vector<CrossLinkFragment>();
			Vector<CrossLinkFragment> xlMod2 = new Vector<CrossLinkFragment>();
			
			// These flags choose which fragment list the current crosslinker line goes into.
			boolean modSite1=false;
			boolean modSite2=false;
			// Both digest modes are reset before reading, so a file that lacks these keys turns
			// them off instead of keeping earlier values.
			Settings.setUnspecificDigest(false);
			Settings.setSemiUnspecificDigest(false);
		while (line != null){
			String upperCase=line.toUpperCase();
			// Keys are matched anywhere in the upper-cased line, so their case does not matter.
			// The value is the text between the first and any second '='. A value that does not
			// parse is ignored and the old setting stays. A key with nothing after '=' makes
			// dataArray[1] throw an index error, which only the outer catch takes, so the whole
			// load falls back to the defaults.
			if (upperCase.contains("MAXMASS=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setMaxMass(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("MINMASS=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setMinMass(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("PRECISIONMS=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setPrecisionMS(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("PRECISIONMS2=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setPrecisionMS2(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("MS2UNIT=")){
				String[] dataArray = line.split("=");
				try{
					// Only the exact lower-case "ppm" selects ppm; "PPM" or any other text means
					// Da.
					if (dataArray[1].equals("ppm"))Settings.setMS2Unit(true);
					else Settings.setMS2Unit(false);	//Da
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("SNRATIO=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setSnRatio(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("MAXRANGE=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setMaxRange(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("PROTONMASS=")){
				String[] dataArray = line.split("=");
				try{
					double temp = Double.parseDouble(dataArray[1]);
					Settings.setProton(temp);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("IONTYPE=")){
				String[] dataArray = line.split("=");
				// There is no local catch here, so an empty IONTYPE value aborts the load through
				// the outer catch.
				Settings.setIonType(dataArray[1]);
			}
			if (upperCase.contains("DIGITSMSMS=")){
				String[] dataArray = line.split("=");
				try{
					// Integer.parseInt does not trim spaces, so "DIGITSMS= 4" is ignored.
					// Double.parseDouble does trim, so the same spacing works for the decimal
					// keys.
					int digit = Integer.parseInt(dataArray[1]);
					Settings.setDigitsMSMS(digit);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("DIGITSMS=")){
				String[] dataArray = line.split("=");
				try{
					int digit = Integer.parseInt(dataArray[1]);
					Settings.setDigitsMS(digit);
				}catch(NumberFormatException e) {};
			}
			if (upperCase.contains("DIGITSDEVIATION=")){
				String[] dataArray = line.split("=");
				try{
					int digit = Integer.parseInt(dataArray[1]);
					Settings.setDigitsDeviation(digit);
				}catch(NumberFormatException e) {};
			}

			if (upperCase.contains("MINPEPLENGTH=")){		
				String[] dataArray = line.split("=");
				try{
					int min = Integer.parseInt(dataArray[1]);
					Settings.setMinPepLength(min);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("MAXPEPLENGTH=")){
				String[] dataArray = line.split("=");
				try{
					int max = Integer.parseInt(dataArray[1]);
					Settings.setMaxPepLength(max);
				}catch(NumberFormatException e) {};
			}

			// startsWith is used because every SEMIUNSPECIFICDIGEST= line also contains
			// UNSPECIFICDIGEST=. With contains, "SemiUnspecificDigest=1" would switch the
			// unspecific digest on as well.
			if (upperCase.startsWith("UNSPECIFICDIGEST=")){
				String[] dataArray = line.split("=");
				try{
					int unspecificDigest = Integer.parseInt(dataArray[1]);
					// A flag value of 1 means on and any other integer means off.
					Settings.setUnspecificDigest((unspecificDigest==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("SEMIUNSPECIFICDIGEST=")){
				String[] dataArray = line.split("=");
				try{
					int semiUnspecificDigest = Integer.parseInt(dataArray[1]);
					Settings.setSemiUnspecificDigest((semiUnspecificDigest==1?true:false));
				}catch(NumberFormatException e) {};
			}

			if (upperCase.contains("LOSSSETTING=")){
				String[] dataArray = line.split("=");
				try{
					int lossSetting = Integer.parseInt(dataArray[1]);
					Settings.setLossSetting(lossSetting);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("MAXLOSSES=")){
				String[] dataArray = line.split("=");
				try{
					int maxLosses = Integer.parseInt(dataArray[1]);
					Settings.setMaxLoss(maxLosses);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("INCLUDESPECIFIC=")){
				String[] dataArray = line.split("=");
				try{
					int includeSpecific = Integer.parseInt(dataArray[1]);
					Settings.setIncludeSpecific((includeSpecific==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("SCOREDEPTH=")){
				String[] dataArray = line.split("=");
				try{
					int scoreDepth = Integer.parseInt(dataArray[1]);
					Settings.setScoreDepth(scoreDepth);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("SCORECUTOFF=")){
				String[] dataArray = line.split("=");
				try{
					double scoreCutOff = Double.parseDouble(dataArray[1]);
					Settings.setScoreCutOff(scoreCutOff);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("FDRCUTOFF=")){
				String[] dataArray = line.split("=");
				try{
					double fdrCutOff = Double.parseDouble(dataArray[1]);
					Settings.setFdrCutOff(fdrCutOff);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("PRESCRLIMIT=")){
				String[] dataArray = line.split("=");
				try{
					double preScoreLimit = Double.parseDouble(dataArray[1]);
					Settings.setPreScoreLimit(preScoreLimit);
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("SPECIFICLOSS=")){
				String[] dataArray = line.split("=");
				try{
					Settings.setSpecificLoss(dataArray[1]);
				}catch(ArrayIndexOutOfBoundsException e){
					Settings.setSpecificLoss("");
				}
			}										
			
			if (upperCase.contains("INCLUDESPECIFICPREC=")){
				String[] dataArray = line.split("=");
				try{
					int includeSpecific = Integer.parseInt(dataArray[1]);
					Settings.setIncludeSpecPrec((includeSpecific==1?true:false));
				}catch(NumberFormatException e) {};
			}										
			
			// An empty value clears the loss instead of aborting the load, as for SPECIFICLOSS.
			if (upperCase.contains("SPECPRECLOSS=")){
				String[] dataArray = line.split("=");
				try{
					Settings.setSpecPrecLoss(dataArray[1]);
				}catch(ArrayIndexOutOfBoundsException e){
					Settings.setSpecPrecLoss("");
				}
			}										
			
			if (upperCase.contains("APPLYFDR=")){
				String[] dataArray = line.split("=");
				try{
					int applyFdr = Integer.parseInt(dataArray[1]);
					Settings.setApplyFdr((applyFdr==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("PRESCORE=")){
				String[] dataArray = line.split("=");
				try{
					int preScore = Integer.parseInt(dataArray[1]);
					Settings.setPreScore((preScore==1?true:false));
				}catch(NumberFormatException e) {};
			}

			if (upperCase.contains("DEISOTOPE=")){
				String[] dataArray = line.split("=");
				try{
					int deisotope = Integer.parseInt(dataArray[1]);
					Settings.setDeisotope((deisotope==1?true:false));
				}catch(NumberFormatException e) {};
			}		
			
			if (upperCase.contains("RISEMODE=")){
				String[] dataArray = line.split("=");
				try{
					int riseMode = Integer.parseInt(dataArray[1]);
					Settings.setRiseMode((riseMode==1?true:false));
				}catch(NumberFormatException e) {};
			}	
			
			if (upperCase.contains("ONEWRONGDECOY=")){
				String[] dataArray = line.split("=");
				try{
					int oneWrongDecoy = Integer.parseInt(dataArray[1]);
					Settings.setOneWrongDecoy((oneWrongDecoy==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("INCLUDECRAP=")){
				String[] dataArray = line.split("=");
				try{
					int includeCrap = Integer.parseInt(dataArray[1]);
					Settings.setIncludeCrap((includeCrap==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("PERFORMDECOY=")){
				String[] dataArray = line.split("=");
				try{
					int performDecoy = Integer.parseInt(dataArray[1]);
					Settings.setPerformDecoy((performDecoy==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("DECOYTYPE=")){
				String[] dataArray = line.split("=");
				try{
					int decoyType = Integer.parseInt(dataArray[1]);
					Settings.setDecoyType(decoyType);
				}catch(NumberFormatException e) {};
			}
			
			
			if (upperCase.contains("DEADEND=")){
				String[] dataArray = line.split("=");
				try{
					int deadEnd = Integer.parseInt(dataArray[1]);
					Settings.setDeadEnd((deadEnd==1?true:false));
				}catch(NumberFormatException e) {};
			}
			
			if (upperCase.contains("INTRAPEPTIDAL=")){
				String[] dataArray = line.split("=");
				try{
					int intraPeptidal = Integer.parseInt(dataArray[1]);
					Settings.setIntraPeptidal((intraPeptidal==1?true:false));
				}catch(NumberFormatException e) {};
			}
            
            // As with the loss keys, an empty value stores "" rather than aborting the load.
            if(upperCase.contains("CNL=")){
            	String[] dataArray = line.split("=");
        		String constantNeutralLoss = "";
        		try{constantNeutralLoss = dataArray[1];
        		}catch (ArrayIndexOutOfBoundsException e) {}
        		Settings.setCNL(constantNeutralLoss);
            }
            if(upperCase.contains("DEADENDMOLECULE=")){
            	String[] dataArray = line.split("=");
            	String deadEndMolecule="";
        		try{deadEndMolecule = dataArray[1];
        		}catch (ArrayIndexOutOfBoundsException e) {}
        		Settings.setDeadEndMolecule(deadEndMolecule);
            }
			
			
			
			// Any line whose upper-cased text contains END, anywhere in it, closes every section.
			// This check runs before the data block, so the END line itself is never read as data.
			// A crosslinker is built only here, so a crosslinker section without END sets nothing.
			if (upperCase.contains("END")){
				if(crosslinker){
					Settings.setCrosslinker(new CrossLinker(xlName, xlComposition, xlSpec1, xlSpec2, xlMod1, xlMod2));
					}
			    aminoacids=false;
			    crosslinker=false;
			    modSite1=false;
			    modSite2=false;
			    elements=false;
				protease=false;
				varModification=false;
				statModification=false;
			}
			// A blank line, or one that held only a comment, is no data line of any section.
			if (!line.isBlank()) {
				// Element lines are "name;mass". A missing or non-numeric mass throws and sends
				// the whole load to the outer catch.
				if (elements)  {
					String[] dataArray = line.split(";");
					double temp = Double.parseDouble(dataArray[1]);
				
				Settings.addElement(new Settings.Element(dataArray[0],temp));}
				
				if (aminoacids) {
				String[] dataArray = line.split(";");
					// Amino-acid lines have three ';' fields, and only the first character of the
					// second field is kept. Fewer fields make the load fall back to the defaults.
					Settings.addCode(new Aminoacid(dataArray[0],dataArray[1].charAt(0),dataArray[2]));}
				if (crosslinker) {
					// Inside the crosslinker section, key lines and fragment lines pass through
					// the same tests. A NAME= or SITE1= line met while a fragment list is open is
					// therefore also added as a fragment.
					if (upperCase.contains("NAME=")) {
						String[] dataArray = line.split("=");
						xlName = dataArray[1];
					}
					if (upperCase.contains("COMPOSITION=")) {
						String[] dataArray = line.split("=");
						try{xlComposition = dataArray[1];
						}catch (ArrayIndexOutOfBoundsException e) {
							xlComposition = "";
						}
						
					}
					if (upperCase.contains("SITE1=")) {
						String[] dataArray = line.split("=");
						xlSpec1 = dataArray[1];
					}
					if (upperCase.contains("SITE2=")) {
						String[] dataArray = line.split("=");
						xlSpec2 = dataArray[1];
					}
					// This block runs before the MODSITE2 marker is detected, and modSite1 is
					// cleared before its own block runs. So the marker line lands in neither list.
					// The same ordering keeps the MODSITE1 line out of xlMod1. With three fields
					// the flag is true only for "1", two fields default it to true, and one field
					// gives an empty second part and false. For example, "A;B" yields (A, B,
					// true).
					if (modSite2) {
						String[] dataArray = line.split(";");
						if(dataArray.length == 3){
							xlMod2.add(new CrossLinkFragment(dataArray[0],dataArray[1], dataArray[2].equals("1")));
							}
						else if(dataArray.length == 2){
							xlMod2.add(new CrossLinkFragment(dataArray[0],dataArray[1],true));
						}else{
							xlMod2.add(new CrossLinkFragment(dataArray[0],"",false));
						}
					}
					if (upperCase.contains("MODSITE2")){
						modSite1=false;
						modSite2=true;
					}
					if (modSite1) {
						String[] dataArray = line.split(";");
						if(dataArray.length == 3){
							xlMod1.add(new CrossLinkFragment(dataArray[0],dataArray[1], dataArray[2].equals("1")));
							}
						else if(dataArray.length == 2){
							xlMod1.add(new CrossLinkFragment(dataArray[0],dataArray[1],true));
						}else{
							xlMod1.add(new CrossLinkFragment(dataArray[0],"",false));
						}
					}
					if (upperCase.contains("MODSITE1")){
						modSite1=true;
					}
				}
				// Protease lines are "site;missed[;block[;forbidden]]". block defaults to a single
				// space, and forbidden is true only for "1". For example, "KR;2" gives missed 2,
				// block " " and not forbidden. A non-numeric missed count aborts the load.
				if(protease) {
					String[] dataArray = line.split(";");
					int missed= Integer.parseInt(dataArray[1]);
					String block;
					boolean forbidden = false;
					if(dataArray.length>2){block=dataArray[2];} else {block = " ";}
					if(dataArray.length>3){forbidden=dataArray[3].equals("1");}
					Settings.addSite(new ProteaseSite(dataArray[0],missed, block, forbidden));
				}
				
				if(varModification) {
					String[] dataArray = line.split(";");
					int maxMod;
					// When the third field is absent the maximum defaults to 0. Static
					// modifications below always get 0.
					if (dataArray.length > 2){
						maxMod= Integer.parseInt(dataArray[2]);
					}else{
						maxMod = 0;
					}
					Settings.addVarModification(new Modification(dataArray[0].charAt(0),dataArray[1].charAt(0),maxMod));
				}
				
				if(statModification) {
					String[] dataArray = line.split(";");
					Settings.addStatModification(new Modification(dataArray[0].charAt(0),dataArray[1].charAt(0),0));
				}
			}
				
				// Headers are detected after the data block, so the header line itself is never
				// parsed as data. Each header clears its table in Settings, so the file's entries
				// replace earlier ones instead of being appended. A CROSSLINKER header resets only
				// the fragment lists. Name, composition and sites carry over from an earlier
				// crosslinker section in the same file unless that section sets them again.
				if (upperCase.contains("ELEMENTS"))  {Settings.elements.clear(); 		elements = true;}
				if (upperCase.contains("AMINOACIDS")){Settings.codeVector.clear();	aminoacids = true;}	
				if (upperCase.contains("CROSSLINKER")){xlMod1 = new Vector<CrossLinkFragment>(); xlMod2 = new Vector<CrossLinkFragment>(); crosslinker = true;}
				if (upperCase.contains("PROTEASE"))  {Settings.sites.clear(); 	protease = true;}
				if (upperCase.contains("VARMODIFICATION"))  {Settings.modVector.clear(); 		varModification = true;}
				if (upperCase.contains("STATMODIFICATION"))  {Settings.statVector.clear(); 	statModification = true;}
				line=settingsfile.readLine();
				// The next line gets the same comment stripping as the first. At end of input this
				// leaves line null and ends the loop.
				try{line=line.split("//")[0];}catch (Exception e) {}
	
		} //while
	} catch (Exception e) {
		System.out.println(Core.getDate()+"Error");
		MessageWindow.showMessageDialog("Settings File not available\nGenerating standard settings file", "Settingsfile not readable or available", JOptionPane.INFORMATION_MESSAGE);
		String filename = "properties.mxf";
		loadStandardSettings();
		Settings.save(filename);
	}

	// The reader is closed after the try/catch, so it is closed on both the normal and the
	// fallback path.
	try{settingsfile.close();} catch (Exception e) { MessageWindow.showErrorDialog("Settings File could not be closed", e);}
	// Ion types are refreshed only once, after the whole file has been applied.
	IonType.refreshIons();
	// Both comparisons are case-sensitive. SITE is on only for exactly "TRUE", while update checks
	// stay on for any UPDATE value except exactly "FALSE".
	Settings.setSiteProtein(Settings.getProperty("SITE").equals("TRUE"));
	Settings.setCheckForUpdateOnStartup((!(Settings.getProperty("UPDATE").equals("FALSE")))?true:false);
	} 
}
