/*
 * Collects scored hits per crosslink type, split into target and decoy lists, and turns one type
 * into a Decoy analysis. addData and addDecoy append hits; getDecoyAnalysis copies the lists for
 * the asked type, sorts them by spectrum name, keeps the best score per spectrum and passes the
 * two score lists to Decoy.
 */
package Central;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DecoyContainer {

	private Vector<SpectrumHit> type0Data;
	private Vector<SpectrumHit> type0Decoy;
	private Vector<SpectrumHit> type1Data;
	private Vector<SpectrumHit> type1Decoy;
	private Vector<SpectrumHit> type2Data;
	private Vector<SpectrumHit> type2Decoy;
	
	/**
	 * Orders hits by spectrum name; if the comparison throws, for example on a null name, the pair
	 * counts as equal.
	 */
	class SortSpectrumHit implements Comparator<SpectrumHit> {
		public int compare(SpectrumHit o1, SpectrumHit o2) {
			try {
				String a = o1.getSpectrum();
				String b = o2.getSpectrum();
				return a.compareTo(b);
			} catch (Exception e){
				return 0;
			}
		}
	}
	//returns decoy of a decoy analysis
	public Decoy getDecoyAnalysis(int xlType){
		Vector <SpectrumHit> data = new Vector <SpectrumHit> ();
		Vector <SpectrumHit> decoy = new Vector <SpectrumHit> ();
		// An unknown type leaves both lists empty, so Decoy receives two empty score lists and
		// fills each with a single 0.0.
		switch (xlType){
			case Candidate.DEADEND: 
				// The hits are copied, so sorting does not reorder the stored lists and repeated
				// calls see the same input.
				data.addAll(type0Data);
				decoy.addAll(type0Decoy);
				break;
			case Candidate.INTRAPEPTIDE: 
				data.addAll(type1Data);
				decoy.addAll(type1Decoy);
				break;
			case Candidate.INTERPEPTIDE: 
				data.addAll(type2Data);
				decoy.addAll(type2Decoy);
				break;
		}
		Vector <Double> dataVector = new Vector <Double> ();
		if (data.size()>0){
			// Sorting groups each spectrum's hits together. A run of one spectrum is reduced to
			// its best score, which is recorded when the next spectrum begins or the list ends.
			Collections.sort(data, new SortSpectrumHit());
			SpectrumHit hit = data.firstElement();
			SpectrumHit bestHit;
			SpectrumHit nextHit;
			for (int i=1; i<data.size(); i++){
				nextHit = data.get(i);
				bestHit = hit.compare(nextHit);
				if (bestHit==null){
					dataVector.add(hit.getScore());
					hit = nextHit;
				} else hit = bestHit;
			}
			dataVector.add(hit.getScore());
		}
		Vector <Double> decoyVector = new Vector <Double> ();
		if (decoy.size()>0){
			Collections.sort(decoy, new SortSpectrumHit());
			SpectrumHit hit = decoy.firstElement();
			SpectrumHit bestHit;
			SpectrumHit nextHit;
			for (int i=1; i<decoy.size(); i++){
				nextHit = decoy.get(i);
				bestHit = hit.compare(nextHit);
				if (bestHit==null){
					decoyVector.add(hit.getScore());
					hit = nextHit;
				} else hit = bestHit;
			}
			decoyVector.add(hit.getScore());
		}
		return new Decoy(dataVector, decoyVector);
	}
	public DecoyContainer(){
		type0Data = new Vector<SpectrumHit> ();
		type0Decoy = new Vector<SpectrumHit> ();
		type1Data = new Vector<SpectrumHit> ();
		type1Decoy = new Vector<SpectrumHit> ();
		type2Data = new Vector<SpectrumHit> ();
		type2Decoy= new Vector<SpectrumHit> ();
	}
	//adds a data entry
	public void addData(double value, String spectrum, int crossLinkType){
		// Hits of any other type value are dropped without notice.
		switch (crossLinkType){
			case Candidate.DEADEND: 
				type0Data.add(new SpectrumHit(value, spectrum));
				break;
			case Candidate.INTRAPEPTIDE: 
				type1Data.add(new SpectrumHit(value, spectrum));
				break;
			case Candidate.INTERPEPTIDE: 
				type2Data.add(new SpectrumHit(value, spectrum));
				break;
		}
	}
	//adds a decoy entry
	public void addDecoy(double value, String spectrum, int crossLinkType){
		switch (crossLinkType){
			case Candidate.DEADEND: 
				type0Decoy.add(new SpectrumHit(value, spectrum));
				break;
			case Candidate.INTRAPEPTIDE: 
				type1Decoy.add(new SpectrumHit(value, spectrum));
				break;
			case Candidate.INTERPEPTIDE: 
				type2Decoy.add(new SpectrumHit(value, spectrum));
				break;
		}
	}
	
	class SpectrumHit {
		private double score;
		private String spectrum;
		
		public SpectrumHit(double score, String spectrum){
			this.score = score;
			this.spectrum = spectrum;
		}
		public double getScore(){
			return score;
		}
		public String getSpectrum(){
			return spectrum;
		}
		// returns the better-scoring hit if both belong to the same spectrum, otherwise null
		public SpectrumHit compare(SpectrumHit hit){
			if (hit.getSpectrum().equals(this.getSpectrum())){
				if (hit.getScore()>this.getScore()) return hit;
				else return this;
			} else return null;
		}
		public String toString(){
			return spectrum + "\t" + score;
		}
	}
}
