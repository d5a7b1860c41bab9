package Central;

import java.util.Vector;

/**
 * CoreResult
 * 
 * CoreResult holds the score, the sub scores and the identified ions of a result.
 *
 */
public class CoreResult {
	
	private double score;
	private double[] subScores;
	private Vector<IdentifiedIon> identified;

	public double getScore(){
		return score;
	}
	
	public double[] getSubScores(){
		return subScores;
	}
	
	public Vector<IdentifiedIon> getIdentified(){
		return identified;
	}
	
	/**
	 * The setters keep the given array and vector, not copies, so later changes by the caller show
	 * here.
	 */
	public void setScore(double score){
		this.score = score;
	}
	
	public void setSubScores(double[] subScores){
		this.subScores = subScores;
	}
	
	public void setIdentified(Vector<IdentifiedIon> identified){
		this.identified = identified;
	}
}
