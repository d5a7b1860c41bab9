/*
 * Immutable holder of an x minimum and maximum plus a y maximum, set once in the constructor;
 * equals compares all three exactly.
 */
package GUI;

public class Zoom
{
	private double xmax;
	private double xmin;
	private double ymax;
	
	public Zoom(double xmax, double xmin, double ymax)
	{
		this.xmax = xmax;
		this.xmin = xmin;
		this.ymax = ymax;
	}
	
	public double getXMax()
	{
		return xmax;
	}
	
	public double getXMin()
	{
		return xmin;
	}
	
	public double getYMax()
	{
		return ymax;
	}
	
	public boolean equals(Zoom zoom)
	{
		if(xmax == zoom.xmax && xmin == zoom.xmin && ymax == zoom.ymax) return true;
		return false;
	}
}
