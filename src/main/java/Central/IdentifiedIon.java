/*
 * Records the match of a theoretical fragment ion to a measured peak: measured mass, intensities,
 * mass deviation, residue position and peptide number. The constructor works out deviation and
 * position once from the Ion, and compare treats two matches as the same when their ions agree.
 */
package Central;

import Main.Settings;

/**
 * Identified Ion returned by CoreResult
 * 
 * Identified Ion class is a Helper class for CoreResult class
 *
 */
public class IdentifiedIon {

	private Ion ion;
	private double measured;
	private double intensity;
	private double relIntensity;
	private double deviation;
	private int ionPos;
	private int peptide;
	
	IdentifiedIon(Ion ion, double measured, double intensity, double relIntensity){
		this.ion = ion;
		this.measured = measured;
		this.intensity = intensity;
		this.relIntensity = relIntensity;
		// The deviation is in mass units when getMS2Unit is false and in ppm otherwise: measured
		// 500.005 against 500.0 gives 10 ppm.
		if (!Settings.getMS2Unit()){
			this.deviation = (measured-ion.getRealMass());
		} else {
			this.deviation = (measured-ion.getRealMass())/ion.getRealMass()*1000000;
		}
		peptide = ion.getPepNr();
		char type = ion.getType();
		switch (type){
			case 'a':
			case 'b':
			case 'c':
				// N-terminal ion count c maps to residue position c+1; C-terminal ions count from
				// the other end, so length 10 and count 3 give position 6; other types get -1.
				ionPos = ion.getCount()+1;
				break;
			case 'x':
			case 'y':
			case 'z':
			case 'v':
			case 'w':
				ionPos  = ion.getSequence().length()-ion.getCount()-1;
				break;
			default:
				ionPos = -1;
		}
	}
	
	public double getRelIntensity(){
		return relIntensity;
	}

	public int getPeptide(){
		return peptide;
	}

	public int getIonPos(){
		return ionPos;
	}

	public double getMeasured(){
		return measured;
	}
	public double getIntensity(){
		return intensity;
	}
	public double getDeviation(){
		return deviation;
	}
	public Ion getIon(){
		return ion;
	}
	public boolean compare(IdentifiedIon ion){
		Ion thisIon = getIon();
		Ion nextIon = ion.getIon();
		if (thisIon.getCharge()==nextIon.getCharge()){
			if (thisIon.getType()==nextIon.getType()){
				if (thisIon.getPepNr()==nextIon.getPepNr()){
					if (thisIon.getCount()==nextIon.getCount()){
						if (thisIon.getLoss().equals(nextIon.getLoss())){
							// Type 'F' ions must also share the same mod object, compared by
							// reference.
							if (thisIon.getType()=='F'){
								if (thisIon.getMod() == nextIon.getMod()) return true;
							} else return true;
						}
					}
				}
			}
		}
		return false;
	}
	public String toString(){
		return String.format("%s %s;%s;%s;%s", ion.toSortString(), ion.getLoss(), ion.getRealMass(), measured, intensity);
	}
}
