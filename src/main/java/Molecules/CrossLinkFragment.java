package Molecules;

/**
 * CrossLinkFragment holds a potential remaining fragment after fragmentation
 */
public class CrossLinkFragment extends Molecule {

	/**
	 * true iff this fragment is essential for the crosslinker to be intact
	 */
	protected boolean essential;



    /**
     * creates a fragment with the given name, composition and essential flag
     */
    public CrossLinkFragment(String name, String elcode, boolean essential) {
        super(name, elcode);
        this.essential = essential;
    }


    /**
     * returns wether this modification is necessary for the crosslinker to be intact
     * @return
     */
    public boolean isEssential() {
		return essential;
	}
    
    @Override
    public String toString() {
    	// Fields are joined by semicolons as name;composition;flag, where the flag is 1 for
    	// essential and 0 otherwise.
    	return this.getName() + ";" + this.getElementCode() + ";" + (this.essential?"1":"0");
    }
}
