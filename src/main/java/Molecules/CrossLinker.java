package Molecules;

import Central.Core;

import java.util.Vector;

/**
 * this class holds a crosslinker for crosslinking of peptides
 */
public class CrossLinker extends Molecule {

    /**
     * specificity of the crosslinker: residues that react with one side of the crosslink
     */
    private String specificity1;
    
    /**
     * specificity of the crosslinker: residues that react with the other side of the crosslink
     */
    private String specificity2;
    

    /**
     * modification caused in residues in specificity 1
     */
    private   Vector<CrossLinkFragment> modSite1  = new Vector<CrossLinkFragment>();
    /**
     * modification caused in residues in specifivity 2
     */
	  private Vector<CrossLinkFragment> modSite2 = new Vector<CrossLinkFragment>();

    /**
     * crosslinker constructor
     * @param name the name of the crosslinker
     * @param elcode the composition of the crosslinker
     * @param specificity1 the specificity of the crosslinker: aminoacids that react with one side of the crosslink
     * @param specificity2 the specificity of the crosslinker: aminoacids that react with the other side of the crosslink
     * @param modsite1 modifications caused by reaction with specificity 1
     * @param modsite2 modifications caused by reaction with specificity 2
     */
    public CrossLinker(String name, String elcode, String specificity1, String specificity2, Vector<CrossLinkFragment> modsite1, Vector<CrossLinkFragment> modsite2) {
        this.name = name;
        this.elementCode = elcode;
        this.specificity1 = specificity1;
        this.specificity2 = specificity2;
        // The mass is computed once, here, before the modification lists are assigned.
        this.mass = calculateMass();
        // The caller's vectors are stored as they are, so later changes through the caller or
        // through getModSite1/getModSite2 change this crosslinker.
        this.modSite1 = modsite1;
        this.modSite2 = modsite2;
    }

    
    /**
     * gets the specificity of side 1 of the crosslinker
     * @return a string containing all amino acids specific for side 1 of the crosslinker
     */
    public String getSpecificity1() {
        return specificity1;
    }

    /**
     * gets the specificity of side 2 of the crosslinker
     * @return a string containing all amino acids specific for side 2 of the crosslinker
     */
    public String getSpecificity2() {
        return specificity2;
    }
    
    /**
     * returns just the essential modifications iff any
     * @return a Vector of Fragments that are essential for the crosslinker (empty iff there are none)
     */
    public Vector<CrossLinkFragment> getEssentialModSite1() {
    	// A new Vector is built on every call and keeps the order of modSite1. Adding to it does
    	// not change modSite1. It is empty when no fragment is essential.
    	Vector<CrossLinkFragment> essential = new Vector<CrossLinkFragment>();
    	for (CrossLinkFragment mod : modSite1) {
    		if (mod.isEssential()) {
    			essential.add(mod);
    		}
    	}
    	return essential;
    }

    
    /**
     * returns just the essential modifications iff any
     * @return a Vector of Fragments that are essential for the crosslinker (empty iff there are none)
     */
    public Vector<CrossLinkFragment> getEssentialModSite2() {
    	// This is the same filter as for site 1, applied to modSite2.
    	Vector<CrossLinkFragment> essential = new Vector<CrossLinkFragment>();
    	for (CrossLinkFragment mod : modSite2) {
    		if (mod.isEssential()) {
    			essential.add(mod);
    		}
    	}
    	return essential;
    }
    

    
    /**
     * returns the modifications caused in site 1 of the crosslinker
     * @return
     */
    public Vector<CrossLinkFragment> getModSite1() {
    	// This returns the stored vector itself, not a copy.
    	return modSite1;
    }
    
    /**
     * returns the modifications caused in site 2 of the crosslinker
     * @return
     */
    public Vector<CrossLinkFragment> getModSite2() {
    	return modSite2;
    }
    
    
    @Override
    public String toString() {
    	// The output is mass;name;composition;spec1;spec2. The mass is the unscaled double printed
    	// by String.format's default conversion.
    	return String.format("%s;%s;%s;%s;%s", this.getRealMass(), this.getName(), this.getElementCode(), this.getSpecificity1(), this.getSpecificity2());
    }
    
    
    /**
     * returns a crosslinker in a human-readable format
     * @return
     */
    public String toSettingsString() {
    	// The mass is formatted to 2 decimal places, and each site is on its own indented line.
    	return String.format("%s Mass=%s Composition=%s\n  Site1=%s\n Site2=%s\n", this.getName(), Core.doubleToString(this.getRealMass(), 2), this.getElementCode(), this.getSpecificity1(), this.getSpecificity2());
    }
}
