/*
 * Builds a 20-bin score histogram for target and decoy scores, and converts between a score
 * threshold and a false discovery rate. The constructor sorts both score lists in place, and
 * getScore and getFDR count the values at or above a threshold in those sorted lists; the rate is
 * decoys over targets above that threshold.
 */
package Central;

import java.util.Collections;
import java.util.Vector;

/**
 * 
 * Decoy class calculates FDR
 * 
 * 
 *
 */
public class Decoy {

	private int increment;
	private int[] data;
	private int[] decoy;
	private Vector <Double> dataVector;
	private Vector <Double> decoyVector;
	
	public Decoy(Vector<Double> allData, Vector<Double> allDecoy){
		data = new int[20];
		decoy = new int[20];
		dataVector = allData;
		decoyVector = allDecoy;
		// An empty list gets one 0.0 so lastElement works; this adds to and sorts the caller's
		// vectors as well, since they are not copied.
		if (dataVector.size() == 0) dataVector.addElement(0.0);
		if (decoyVector.size() == 0) decoyVector.addElement(0.0);
		Collections.sort(dataVector);
		Collections.sort(decoyVector);
		clearDecoy();
		// The bin width is chosen so that the highest score lands in bin 19 at most: a top score
		// of 95 gives (int)(95/19)+1 = 6, and 95/6 puts it in bin 15.
		increment = (int)(Math.max(dataVector.lastElement(), decoyVector.lastElement())/19.0)+1;
		for (int i = 0; i < dataVector.size(); i++){
			int decoyClass = (int) (dataVector.get(i) / increment);
			if (decoyClass < 0) decoyClass = 0;
			data[decoyClass]++;
		}
		for (int i = 0; i < decoyVector.size(); i++){
			int decoyClass = (int) (decoyVector.get(i) / increment);
			decoy[decoyClass]++;
		}

	}
	//calculate score for a FDR
	public int getScore(double FDR){
		double realFDR = 100;
		int score = -1;
		int dataSize = dataVector.size();
		int decoySize = decoyVector.size();
		int da = 0;
		int dc = 0;
		try {
			// The integer threshold is raised from 0 until decoys >= score divided by targets >=
			// score is at most the requested FDR, given as a fraction like the ratio.
			while (realFDR>FDR){
				score++;
				for (da=0; da<dataSize; da++) if (dataVector.get(da)>=score) break;
				for (dc=0; dc<decoySize; dc++) if (decoyVector.get(dc)>=score) break;
				// A zero target count gives infinity or NaN, which is set to 0 so the loop stops.
				realFDR = (double)(decoySize-dc)/(dataSize-da);
				if (Double.isInfinite(realFDR)||Double.isNaN(realFDR)) realFDR = 0;
			}
		} catch (Exception e){
			
		}
		return score;
	}
	//calculate FDR for a score
	public double getFDR(double score){
		int dataSize = dataVector.size()-1;
		int decoySize = decoyVector.size()-1;
		double FDR = 0;
		int da=dataSize;
		int dc=decoySize;
		try {
				// Walks down from the top score; afterwards dataSize-da is the count of values >=
				// score, e.g. data [1,5,9] with score 5 stops at da=0, giving 2.
				while (dataVector.get(da)>=score) {
					if (--da<0) break;
				}
				while (decoyVector.get(dc)>=score){
					if (--dc<0) break;
				}
				FDR = (double)(decoySize-dc)/(dataSize-da);
				if (Double.isInfinite(FDR)||Double.isNaN(FDR)) FDR = 0;
			
		} catch (Exception e){
		
		}
		return FDR;
	}
	public int getIncrement(){
		return increment;
	}
	public int[] getPositives(){
		return data;
	}
	public int[] getNegatives(){
		return decoy;
	}
	private void clearDecoy(){
		for(int i = 0; i < 19; i++){
			data[i] = 0;
			decoy[i] = 0;
		}
	}
	public Vector<Double> getDataVector(){
		return dataVector;
	}
	public Vector<Double> getDecoyVector(){
		return decoyVector;
	}
}
