package Molecules;

import Central.IonType;

import Main.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * this class holds a peptide, described by its sequence and calculates its mass and its fragmentation ions
 */
public class Peptide {

    /**
     * Mass is fixed-point, scaled by 1e8 (see getRealMass). For example, 1.5 Da is stored as
     * 150000000.
     */
    private long mass;
    private String protein;

    /**
     * bitmask of residue positions that are forbidden for crosslinking
     */
    private long forbidden = 0;


    /**
     * lists a position of the peptide in proteins: eg. Q62385@260-268 represents the peptide from position 260 to 268 in the protein Q62385
     */
    private String position;


    /**
     * starting position of the peptide in the protein
     */
    private int from;

    /**
     * ending position of the peptide in the protein
     */
    private int to;

    private String sequence;
    private boolean decoy;

    private Map<String, Ion> ions        = new HashMap<String, Ion>();
    private boolean          ionsCalculated;


    /**
     * Each site sets one bit of a 64-bit long. Setting the same site twice has no further effect.
     */
    public void setForbidden(int site) {
    	this.forbidden |= pow2(site);
    }
    
    /**
     * returns whether the site is forbidden for crosslinking
     * @param site
     * @return
     */
    public boolean isForbidden(int site) {
    	if (forbidden > 0) {
    		long x = pow2(site);
    		// This tests the single bit of the site. For example, with sites 0 and 3 forbidden,
    		// forbidden is 9, and site 3 gives 8 & 9 == 8, so it is forbidden.
    		if ((x & forbidden) == x) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	return false;
    }
    
    /**
     * returns a number of a power of 2 (eg pow(5) would return 2^5)
     * @param x
     * @return
     */
    private  long pow2(int x) {
		// This uses repeated doubling. Zero or a negative x gives 1.
		long result = 1;
		for(int i = 0; i < x; i++) {
			result *= 2;
		}
		return result;
	}
    
    
    /**
     * returns whether the peptide is in the uniprot format >sp|X12345|PROT_HUMAN etc
     * @return
     */
    public boolean isUniprot() {
    	// The whole protein string must match, and at least one character must follow the entry
    	// name. The protein must not be null.
    	return this.protein.matches("(>sp\\|([A-Z0-9]+)\\|([A-Z0-9_]+))(.+)");
    }
		
	/**
	 * This returns true at the first occurrence of any residue of either specificity whose string
	 * index is not forbidden.
	 */
	public boolean isCrosslinkable() {
		CrossLinker xl = Settings.getCrosslinker();
		String spec = xl.getSpecificity1()+xl.getSpecificity2();
		for (char aa : spec.toCharArray()) {
			int pos = sequence.indexOf(aa);
			while (pos >= 0) {
				if (pos >= 0 && !this.isForbidden(pos)) {
					return true;
				}
				pos = sequence.indexOf(aa, pos + 1);
			}
		}
		return false;
	}
    
    /**
     * returns the length of the peptide
     * @return
     */
    public int getLength() {
    	// Two characters of the sequence string are not counted as residues. For example, a
    	// 10-character string gives 8.
    	return this.sequence.length() - 2;
    }
    
    /**
     * returns the maximum number of waterlosses in this peptide
     * @return
     */
    public int getMaxWaterloss() {
    	int num = 0;
    	for(int i = 0; i < this.sequence.length(); i++) {
    		switch (this.sequence.charAt(i)) {
    		case 'D':
    		case 'E':
    		case 'S':
    		case 'T':
    		case 'Y':
    		// Bracket characters are counted along with the residues.
    		case ']':
    		case '}':
    			num++;
    			break;
    		}
    	}
    	return num;
    }
    
    /**
     * returns the maximum number of amine losses in this peptide
     * @return
     */
    public int getMaxAmineloss() {
    	int num = 0;
    	for(int i = 0; i < this.sequence.length(); i++) {
    		switch (this.sequence.charAt(i)) {
    		case 'K':
    		case 'R':
    		case '[':
    		case '{':
    			num++;
    			break;
    		}
    	}
    	return num;
    }
  
    /**
     * gets the beginning of the peptide in the protein
     * @return
     */
    public int getFrom() {
    	return from;
    }
    
    /**
    * gets the end of the peptide in the protein
    * @return
    */
   public int getTo() {
   		return to;
   }
    

    public String getProtein() {
        return protein;
    }

    /**
     * sets the protein name
     * @param protein
     */
    public void setProtein(String protein) {
    	this.protein = protein;
    }
    
    /**
     * Protein and position stay null here, so equals and isUniprot cannot be called on this
     * peptide.
     */
    public Peptide(String sequence) {
        this.sequence = sequence;
        this.ionsCalculated = false;
        this.mass = calculateMass();
    }
    

    /**
     * constructor for a peptide
     * @param protein the protein that this peptide derives from
     * @param sequence the sequence of this peptide
     * @param decoy wether this is a decoy sequence
     * @param from starting position in the protein this derives from(Residue 1 for peptide 1-4)
     * @param to ending position in the protein this derives from(Residue 4 for peptide 1-4 too)
     */
    public Peptide(String protein, String sequence, boolean decoy, int from, int to) {
    	
    	// The sequence "0" gives the dead-end pseudo-peptide. The protein argument is ignored,
    	// decoy stays false, and ions are marked done so none are ever built.
    	if (sequence.equals("0")) {
            this.mass = Settings.getLongDeadEndMass();
            this.sequence = sequence;
            this.protein = "dead-end";
            this.position = "dead-end";
            this.from = 0;
            this.to = 0;
            this.ionsCalculated = true;
        } else {
            this.protein = protein;
            this.sequence = sequence;
            this.mass = calculateMass();
            this.decoy = decoy;
            this.position = protein + "@" + from + "-" + to;
            this.from = from;
            this.to = to;
            this.ionsCalculated = false;
        }
    }

    /**
     * constructor for a peptide-pseudomolecule
     * @param deadEnd set 0 for deadendMass and 1 for intrapeptidal crosslink
     */
    public Peptide(int deadEnd) {
    	// Only 0 gives a dead-end. Any other value gives an intrapeptidal pseudo-peptide with mass
    	// 0. Position stays null.
    	if (deadEnd == 0) {
    		this.sequence = "0";
    		this.mass = Settings.getLongDeadEndMass();
    		this.protein = "dead-end";
    	} else {
    		this.sequence = "1";
    		this.mass = 0;
    		this.protein = "intrapeptidal";
    	}
        this.from = 0;
        this.to = 0;
        this.ionsCalculated = true;
    }

    /**
     * gets the wether this is a decoy peptide
     * @return wether this is a decoy peptide
     */
    public boolean getDecoy() {
        return decoy;
    }
    
    /**
     * gets the mass of the peptide
     * @return long containing the mass of the peptide
     */
    public long getMass() {
        return mass;
    }
    
    /**
     * sets the position in the protein
     * @param position
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * gets the position of the peptide in the protein
     * @return string in form [Protein]@[from_AA_no]-[to_AA_no]
     */
    public String getPosition() {
        return position;
    }

    /**
     * gets the sequence of the protein
     * @return string containing the sequence of the protein
     */
    public String getSequence() {
        return sequence;
    }
    
    @Override
    public String toString() {
    	return String.format("%s;%s;%s;%s;%s", this.getRealMass(), this.protein, this.from, this.to, this.sequence);
    }
    
    /**
     * returns this peptide as single line in a list of peptides
     * @return
     */
    public String toList() {
    	// The first column removes one proton from the stored mass, matching the columns in
    	// toListHeader.
    	return String.format("%s;%s;%s;%s;%s;%s", this.getRealMass() - Settings.ProtonRealMass(), this.getRealMass(), this.protein, this.from, this.to, this.sequence);
    }
    
    /**
     * returns the header of the list to be printed with toList
     * @return
     */
    public static String toListHeader() {
    	return "monoisotopic mass;M+H+;Protein;from;to;sequence";
    }
    
    /**
     * recalculates the fragmentation ions in case the ion type has changed
     */
    public void reCalculateIons() {
    	this.ionsCalculated = false;
    	calculateIons();
    }

    /**
     * calculates the fragmentation ions
     */
    public void calculateIons() {
    	// Results are cached until reCalculateIons clears the flag.
    	if(!ionsCalculated) {
    		// Sequences of 2 characters or fewer get no ions but are still marked done.
    		if (sequence.length() > 2) {
	    		String ionType = Settings.getIonType();
	
	            for (int i = 0; i < ionType.length(); i++) {
	                // The keys are the ion type plus the number, such as "y3". For a 10-character
	                // sequence the numbers run from 1 to 7.
	                for (int j = 1; j < sequence.length() - 2; j++) {
	                	
	                    char type = ionType.charAt(i);
	                    Ion ion = calcIon(type, j);
	                    ions.put(type + "" + j, ion);
	                }
	            }
    		}
            ionsCalculated = true;
    	}
    }

    /**
     * Each character adds the mass of the first matching entry in codeVector, and unknown
     * characters add nothing. One proton is always added, so an empty sequence gives the proton
     * mass.
     */
    private Long calculateMass() {
        long mass = 0;
        String composition = this.getSequence();
        char aa = ' ';
        if (composition.length() != 0) {
            for (int i = 0; i < composition.length(); i++) {
                aa = composition.charAt(i);
                for (int j = 0; j < Settings.codeVector.size(); j++) {
                    Aminoacid aminoacid = Settings.codeVector.get(j);
                    if (aa == aminoacid.getCode()) {
                        mass += aminoacid.getMass();
                        break;
                    }
                }
            }
        }

        mass += Settings.Proton();

        return mass;
    }

    /**
     * returns the real mass of the peptide (without long multiplicator)
     * @return the real mass of the peptide
     */
    public double getRealMass () {
    	// For example, 150000000 gives 1.5.
    	return (double)this.mass / 100000000.0;
    }
    /**
     * returns the given ion from this peptide
     * @param ionType type of ion: abc for n-terminal and xyz for c-terminal
     * @param ionNumber number of the ion eg. y12
     * @return
     */
    public Ion getIon(char ionType, int ionNumber) {
    	if (!ionsCalculated) {
    		calculateIons();
    	}
    	// A type or number that was never calculated returns null.
        return ions.get(ionType + "" + ionNumber);
    }

    private Ion calcIon(char ionType, int ionNumber) {
        Peptide fragment;
        IonType      type = IonType.getIonType(ionType);
        String          seq           = "";
        int             peplength     = sequence.length();
        long mass          = 0;
        Ion          ion;
        if (type.isNTerminal()) {
            // The fragment is ionNumber+1 characters from the start (N-terminal) or from the end.
            // For example, with 10 characters and ionNumber 3, this takes indices 0-3 or 6-9.
            seq = sequence.substring(0, ionNumber + 1);
            fragment = new Peptide(seq);
        } else {
            seq = sequence.substring(peplength - ionNumber - 1, peplength);

            fragment = new Peptide(seq);
        }
        mass = fragment.getMass() + type.getSpecificMass();


        ion = new Ion(sequence, ionType, ionNumber, mass);
        ion.setMaxWaterLoss(fragment.getMaxWaterloss());
        ion.setMaxAmineLoss(fragment.getMaxAmineloss());
        return ion;
    }

    
    /**
     * This overloads rather than overrides Object.equals, so HashMap and contains() do not use it.
     * Decoy and mass are ignored.
     */
    public boolean equals (Peptide pep) {
    	if (protein.equals(pep.protein)) {
    		if (this.from == pep.from) {
    			if (this.to == pep.to) {
    				if (sequence.equals(pep.sequence)) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
}
