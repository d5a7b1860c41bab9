/*
 * Holds one crosslink candidate: a peptide linked over a crosslinker to a second peptide, to
 * itself, or left as a dead-end. It stores a precursor mass, the peptide labels and an output
 * folder number, and derives validity, text output and fragment ions from these. crossLinkType,
 * fixed by the constructor, chooses the branch taken in isValidCandidate, toString, toListEntry,
 * toFileName and getIon. Masses are kept as long values scaled by 10^8 and turned into doubles by
 * getRealMass. getIon adds linker and partner mass to a peptide ion only when the fragment holds
 * the link site.
 */
package Central;

import Main.Settings;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;
import Molecules.Peptide;

import java.io.File;

/**
 * Candidate
 * 
 * Candidate connects two peptides over a crosslinker 
 *
 */
public class Candidate {

	private Peptide pep1;
	private Peptide pep2;
	private CrossLinker xl;
	/**
	 * Precursor mass scaled by 10^8, so 123456789012 here is 1234.56789012 from getRealMass;
	 * toListEntry reports it as M+H+ and subtracts ProtonRealMass for the neutral column.
	 */
	private long mass;
	private boolean decoy;
	private String pep1Letter;
	private String pep2Letter;
	/**
	 * Zero means no output subfolder; getFolder and toFileName test for it.
	 */
	private int folder;
	private int crossLinkType;
	public static final int DEADEND = 0;
	public static final int INTRAPEPTIDE = 1;
	public static final int INTERPEPTIDE = 2;
	
	/**
	 * Returns if a Candidate is valid for the current settings
	 * 
	 * @return 		true if candidate is valid
	 */
	public boolean isValidCandidate(){
		
		// Each case scans residue positions for a site whose letter is one of the crosslinker's
		// specificity characters and is not forbidden on that peptide, and returns at the first
		// match; no match falls through to false.
		String spec1 = xl.getSpecificity1();
		String spec2 = xl.getSpecificity2();
		String peptide1 = pep1.getSequence();
		CrossLinker xl = Settings.getCrosslinker();
		int linkpos1;
		int linkpos2;
		String peptide2;
		switch (crossLinkType) {
			case DEADEND:// deadend
				// Dead-end: the mass must lie strictly between the configured bounds, and one
				// allowed residue matching either specificity is enough.
				if (getRealMass()>Settings.getMinMass() && getRealMass()<Settings.getMaxMass()){
					for (linkpos1=0;linkpos1<peptide1.length();linkpos1++){
						if (spec1.contains(peptide1.charAt(linkpos1)+"") || spec2.contains(peptide1.charAt(linkpos1)+"")) {
							if (!pep1.isForbidden(linkpos1)) return true;
						}
					}
				}
				break;
			case INTRAPEPTIDE:// intrapeptide
				if (getRealMass()>Settings.getMinMass() && getRealMass()<Settings.getMaxMass()){
					for (linkpos1=0;linkpos1<peptide1.length();linkpos1++){
						for (linkpos2=0;linkpos2<peptide1.length();linkpos2++){
							if (spec1.contains(peptide1.charAt(linkpos1)+"")){
								if (spec2.contains(peptide1.charAt(linkpos2)+"")){
									// Intrapeptide: both ends need different residues of the same
									// peptide, the first matching specificity 1 and the second
									// specificity 2.
									if (linkpos1!=linkpos2){
										if (!pep1.isForbidden(linkpos1) && !pep1.isForbidden(linkpos2)) return true;
									}
								}
							}
						}
					}
				}
				break;
			case INTERPEPTIDE:// interpeptide
				peptide2 = pep2.getSequence();
				// The two peptides must agree on decoy status unless the settings allow one decoy
				// to be paired with one target.
				if ((pep1.getDecoy()==pep2.getDecoy()) || Settings.getOneWrongDecoy()){
					for (linkpos1=0;linkpos1<peptide1.length();linkpos1++){
						for (linkpos2=0;linkpos2<peptide2.length();linkpos2++){
							if (!pep1.isForbidden(linkpos1) && !pep2.isForbidden(linkpos2)){
								// Either orientation is accepted: specificity 1 on pep1 with
								// specificity 2 on pep2, or the reverse.
								if ((spec1.contains(peptide1.charAt(linkpos1)+"") && spec2.contains(peptide2.charAt(linkpos2)+"")) || (spec2.contains(peptide1.charAt(linkpos1)+"") && spec1.contains(peptide2.charAt(linkpos2)+""))){
									double mass = getRealMass();
									if (mass < Settings.getMaxMass() && mass > Settings.getMinMass()) return true;
								}
							}
						}
					}
				}
				break;
		}
		return false;
	}
	
	public Candidate (Peptide pep1, Peptide pep2, CrossLinker xl, boolean decoy){
		this.pep1 = pep1;
		this.pep2 = pep2;
		this.xl = xl;
		long pep1Mass = pep1.getMass();
		long pep2Mass = pep2.getMass();
		// The crosslinker mass is added to both peptides and one proton is taken off, which keeps
		// the total on the same M+H+ footing used by toListEntry.
		this.mass = pep1Mass + pep2Mass + xl.getMass()-Settings.Proton();
		this.decoy = decoy;
		if (pep1Mass>pep2Mass) {
			pep1Letter = "\u0251";
			pep2Letter = "\u03b2";
		}
		else {
			pep1Letter = "\u03b2";
			pep2Letter = "\u0251";
		}
		this.folder = 0;
		crossLinkType = Candidate.INTERPEPTIDE;
	}
	
	//Constructor for dead-ends and intrapeptides
	public Candidate (Peptide pep1, CrossLinker xl, boolean decoy, int crossLinkType){
		this.pep1 = pep1;
		this.xl = xl;
		long pep1Mass = pep1.getMass();
		if (crossLinkType == Candidate.DEADEND) {
			// pep2 holds a Peptide built from the type constant instead of null, so code that
			// reads pep2 still finds an object.
			this.pep2 = new Peptide(Candidate.DEADEND);
			// A dead-end carries the hydrolysed end mass from the settings on top of peptide and
			// linker; an intrapeptide link adds only the linker.
			this.mass = pep1Mass + xl.getMass() + Settings.getLongDeadEndMass();
		} else {
			this.pep2 = new Peptide(Candidate.INTRAPEPTIDE);
			this.mass = pep1Mass + xl.getMass();
		}		
		this.decoy = decoy;
		pep1Letter = "\u0251";
		pep2Letter = " ";
		folder = 0;
		this.crossLinkType = crossLinkType;
	}
	
	//returns crossLinkType
	public int getCrossLinkType() {
		return crossLinkType;
	}

	//recalculates the ions of both peptides
	public void refresh(){
		pep1.reCalculateIons();
		// Only pep2 is checked for null; pep1 must be set.
		if (pep2!=null) pep2.reCalculateIons();
	}
	
	public void setFolder(int folder){
		this.folder = folder;
	}
	
	// folder number zero-padded to six digits, null if no folder is set
	public String getFolder(){
		if (folder==0) return null;
		else {
			// The number is left-padded with zeros and trimmed to its last six characters, so 42
			// gives "000042".
			StringBuilder folderString = new StringBuilder("000000"+folder);
			while (folderString.length()>6) folderString.deleteCharAt(0);
			return folderString.toString();
		}
	}
	
	//returns Peptide 1 letter
	public String getPep1Letter(){
		return pep1Letter;
	}
	
	//returns Peptide 2 Letter
	public String getPep2Letter(){
		return pep2Letter;
	}
	
	//returns Decoy
	public boolean getDecoy(){
		return decoy;
	}
	
	//returns mass
	public long getMass(){
		return mass;
	}
	
	//returns Crosslinker of this candidate
	public CrossLinker getLinker(){
		return xl;
	}
	
	//returns real mass of this candidate
	public double getRealMass(){
		return (double) mass/100000000;
	}

	//returns the first peptide if ofPeptide is true, otherwise the second
	public Peptide getPeptide(boolean ofPeptide){
		Peptide peptide;
		if (ofPeptide) peptide = pep1;
		else peptide = pep2;
		return peptide;
	}
	
	//to string function for crosslinker of the candidate
	public String toString(){
		switch (crossLinkType){
			case DEADEND: return String.format("%s\t%s\t%s dead-end", getRealMass() , xl.getName(), pep1.getSequence());
			case INTRAPEPTIDE: return String.format("%s\t%s\t%s intrapeptidal", getRealMass() , xl.getName(), pep1.getSequence());
			case INTERPEPTIDE: return String.format("%s\t%s\t%s with %s", getRealMass() , xl.getName(), pep1.getSequence(), pep2.getSequence());
			default: return " ";
		}
	}
	
	public static String toListHeader(){
		return "monoisotopic mass;M+H+;Peptide 1;Position;Peptide2;Position";
	}
	
	//to string function for list of the candidate
	public String toListEntry(){
		switch (crossLinkType){
			case DEADEND: return String.format("%s;%s;%s;%s;%s;%s", getRealMass()-Settings.ProtonRealMass(), getRealMass(), pep1.getSequence(), pep1.getPosition(), "dead-end", "");
			case INTRAPEPTIDE: return String.format("%s;%s;%s;%s;%s;%s", getRealMass()-Settings.ProtonRealMass() , getRealMass(), pep1.getSequence(), pep1.getPosition(), "intrapeptidal", "");
			case INTERPEPTIDE: return String.format("%s;%s;%s;%s;%s;%s", getRealMass()-Settings.ProtonRealMass() , getRealMass(), pep1.getSequence(), pep1.getPosition(), pep2.getSequence(), pep2.getPosition());
			default: return " ";
		}
	}
	
	/**
	 * The dead-end and intrapeptide names take the suffix "[h]" or "[i]", interpeptide names join
	 * both sequences, and a set folder is prefixed with the system separator.
	 */
	public String toFileName(){
		switch (crossLinkType){
			case DEADEND: 
				if (folder==0) return String.format("%s-%s", pep1.getSequence(), "[h]");
				else return getFolder()+File.separator+String.format("%s-%s", pep1.getSequence(), "[h]");
			case INTRAPEPTIDE: 
				if (folder==0) return String.format("%s-%s", pep1.getSequence(), "[i]");
				else return getFolder()+File.separator+String.format("%s-%s", pep1.getSequence(), "[i]");
			case INTERPEPTIDE: 
				if (folder==0) return String.format("%s-%s", pep1.getSequence(), pep2.getSequence());
				else return getFolder()+File.separator+String.format("%s-%s", pep1.getSequence(), pep2.getSequence());
			default: return " ";
		}
	}
	
	//a function returning an ion of the candidate by the given parameters
	public Ion getIon(char type, int x, boolean ofPeptide, LinkPositions linkPos, int charge, CrossLinkFragment mod){
		// Each branch decides whether fragment x of the chosen peptide holds the link site, then
		// either adds the mass carried there (mod mass if given, otherwise the branch's default)
		// or, when a mod is asked for a fragment without the site, returns null.
		switch (crossLinkType){
			case DEADEND: 
				int linkPosition;
				if (ofPeptide) linkPosition = linkPos.getIntPos1();
				else linkPosition = linkPos.getIntPos2();
				Peptide thisPeptide = getPeptide(ofPeptide);
				long additionalMass = 0;
				int pep;
				String pepLetter;
				int peplength = thisPeptide.getSequence().length();
				IonType ionType = IonType.getIonType(type);
				// N-terminal fragment x holds residues 0..x, so it holds the site when x >=
				// linkPosition; a C-terminal one starts at peplength-x-1, so with length 10 and
				// site 3, x=5 starts at 4 (no site) and x=6 starts at 3 (site).
				if (ionType.isNTerminal()){
					if (x<linkPosition) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							additionalMass = Settings.getLongDeadEndMass() + getLinker().getMass();
						}
					}
				} else {
					if (peplength-x-1>linkPosition) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							additionalMass  = Settings.getLongDeadEndMass() + getLinker().getMass();
						}
					}
				}
				// A charge below one is raised to one.
				if (charge<1) charge = 1;
				Molecules.Ion pepIon = thisPeptide.getIon(type, x);
				if (pepIon==null) return null;
				if (ofPeptide){
					pep = 1;
					pepLetter = pep1Letter;
				} else {
					pep = 2;
					pepLetter = pep2Letter;
				}
				return new Ion(pepIon, charge, additionalMass, pep, pepLetter, mod);
			case INTRAPEPTIDE:
				int linkPos1 = linkPos.getIntPos1();
				int linkPos2 = linkPos.getIntPos2();
				// The positions are ordered so that linkPos1 is the N-terminal end of the loop.
				linkPos1 = Math.min(linkPos1, linkPos2);
				linkPos2 = Math.max(linkPos.getIntPos1(), linkPos.getIntPos2());
				thisPeptide = getPeptide(ofPeptide);
				additionalMass = 0;
				peplength = thisPeptide.getSequence().length();
				ionType = IonType.getIonType(type);
				if (ionType.isNTerminal()){
					if (x<linkPos1) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							// A fragment that holds only one end of the intrapeptide link
							// (linkPos1 <= x < linkPos2) cuts through the loop and gives null
							// unless a mod mass is supplied; only one holding both ends gets the
							// linker mass.
							if (x>linkPos2-1) additionalMass = getLinker().getMass();
							else return null;
						}
					}
				} else {
					// Mirrors the N-terminal test: with length 10 and ends at 2 and 6, x<3 holds
					// neither end, 3<=x<7 holds only one and gives null, and x>=7 carries the
					// linker.
					if (x<peplength-linkPos2-1) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							if (x<peplength-linkPos1-1) return null;
							else additionalMass  = getLinker().getMass();
						}
					}
				}
				if (charge<1) charge = 1;
				if (ofPeptide){
					pep = 1;
					pepLetter = pep1Letter;
				} else {
					pep = 2;
					pepLetter = pep2Letter;
				}
				pepIon = thisPeptide.getIon(type, x);
				if (pepIon==null) return null;
				return new Ion(pepIon, charge, additionalMass, pep, pepLetter, mod);
			case INTERPEPTIDE:
				if (ofPeptide) linkPosition = linkPos.getIntPos1();
				else linkPosition = linkPos.getIntPos2();
				thisPeptide = getPeptide(ofPeptide);
				Peptide otherPeptide = getPeptide(!ofPeptide);
				additionalMass = 0;
				peplength = thisPeptide.getSequence().length();
				ionType = IonType.getIonType(type);
				if (ionType.isNTerminal()){
					if (x<linkPosition) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							// An interpeptide fragment with the site carries the whole partner
							// peptide plus linker, less one proton so it is not counted twice.
							additionalMass = otherPeptide.getMass() + getLinker().getMass()-Settings.Proton();
						}
					}
				} else {
					if (peplength-x-1>linkPosition) {
						if (mod != null) return null;
					} else {
						if (mod != null) additionalMass = mod.getMass();
						else {
							additionalMass = otherPeptide.getMass() + getLinker().getMass()-Settings.Proton();
						}
					}
				}
				if (charge<1) charge = 1;
				
				if (ofPeptide){
					pep = 1;
					pepLetter = pep1Letter;
				} else {
					pep = 2;
					pepLetter = pep2Letter;
				}
				pepIon = thisPeptide.getIon(type, x);
				if (pepIon==null) {
					return null;
				}
				return new Ion(pepIon, charge, additionalMass, pep, pepLetter, mod);
			default: return null;
		}
	}
}
