/*
 * Command-line tool that merges several result archives into one zip file named by the first
 * argument. An optional -S or -P flag with a value keeps only candidates at or above a score or
 * within a false discovery rate given in percent. For each input it loads settings, results and
 * decoy data, and pools all decoy and data values. It then saves each kept candidate's spectrum
 * and collects its entry. Results, the pooled decoy and the settings are written before the stream
 * closes.
 */
package Main;

import Central.Core;
import Central.Decoy;
import Central.Result;
import Central.Spectrum;

import FileHandler.FileHandler_2;
import FileHandler.ResultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Merger
{
	private static String version = "1.1";
	private static double value = 0.0;
	private static int type = 0;
	private static final int TYPE_SCORECUTOFF = 1;
	private static final int TYPE_FDRCUTOFF = 2;
	
	public static void main(String[] args)
	{
		// [OUTPUT] [-S|-P value] [Zhrm_1] [Zhrm_2] ... [Zhrm_n]
		
		System.out.println(Core.getDate()+"Starting MeroX-Merger version "+version);
		
		// args[0] is the merged output; a folder of the same name without extension is created
		// next to it.
		String merged = args[0];
		String destDir = FileHandler_2.getFileNoExtension(merged);
		File destFolder = new File(destDir);
		if(!destFolder.exists()) destFolder.mkdir();
		
		int firstFileIndex = 1;
		// Any second argument starting with "-" consumes args[2] as the value. An unrecognised flag
		// leaves type 0, so every candidate is kept.
		if(args[1].startsWith("-"))
		{
			if(args[1].equalsIgnoreCase("-S")) type = TYPE_SCORECUTOFF;
			if(args[1].equalsIgnoreCase("-P")) type = TYPE_FDRCUTOFF;
			value = Double.parseDouble(args[2]);
			firstFileIndex = 3;
		}
		
		Vector<String> resultVector = new Vector<String>();
		Vector<Double> data = new Vector<Double>();
		Vector<Double> decoy = new Vector<Double>();
		long start = System.currentTimeMillis();
		int counter = 0;
		int count = 0;
		int keptCount = 0;
		try
		{
			ResultHandler.startZipStream(merged);
			for(int i=firstFileIndex;i<args.length;i++)
			{
				String resultFile = args[i];
				System.out.println(Core.getDate()+"opening "+resultFile);
				// Settings are loaded from each input in turn before its results; saveSettings
				// runs only once, after the last input.
				ResultHandler.loadSettings(resultFile);
				Vector<Result> tempVector = ResultHandler.loadResult(resultFile);
				counter += tempVector.size();
				
				Decoy decoyAnalysis = ResultHandler.loadDecoy(resultFile);
				// Decoy and data values of every input are pooled whatever filter applies, so the
				// saved decoy covers all candidates read.
				data.addAll(decoyAnalysis.getDataVector());
				decoy.addAll(decoyAnalysis.getDecoyVector());
				int fdrCutOff = 100;
				// With -P 5 each input's own decoy analysis is asked for the score at a 0.05 rate,
				// so the cutoff is set per input file.
				if(type == TYPE_FDRCUTOFF) fdrCutOff = decoyAnalysis.getScore(value/100.0);
				
				for(int j=0;j<tempVector.size();j++)
				{
					Result result = tempVector.get(j);
					// progress information
					long now = System.currentTimeMillis();
					// start doubles as the time of the last dot, so at most one dot is printed per
					// 50 ms; once count passes 20, the next tick prints the date and a dot with a
					// line break and restarts counting at 1.
					if(now - start > 50)
					{
						start = now;
						if(count > 20)
						{
							System.out.println(Core.getDate()+".");
							count = 0;
						}
						else
						{
							System.out.print(".");
						}
						count++;
					}
					if(type == TYPE_SCORECUTOFF)
					{
						if(result.getScore() >= value)
						{
							Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
							try
							{
								// A spectrum that fails to save is passed over silently; the
								// candidate's entry is still kept and counted.
								ResultHandler.saveSpectrum(spec);
							}
							catch (Exception e)
							{
								
							}
							resultVector.add(result.toEntry());
							keptCount++;
						}
					}
					else if(type == TYPE_FDRCUTOFF)
					{
						double fdr = result.getLocalFDR();
						// Candidates without a local FDR (-1.0) are judged by the score cutoff;
						// the rest pass when their FDR is at most value/100, so 0.04 passes under
						// -P 5.
						if(result.getScore() >= fdrCutOff && fdr == -1.0 || fdr != -1.0 && fdr <= value / 100.0)
						{
							Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
							try
							{
								ResultHandler.saveSpectrum(spec);
							}
							catch (Exception e)
							{
								
							}
							resultVector.add(result.toEntry());
							keptCount++;
						}
					}
					else
					{
						Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
						try
						{
							ResultHandler.saveSpectrum(spec);
						}
						catch (Exception e)
						{
							
						}
						resultVector.add(result.toEntry());
						keptCount++;
					}
				}
				System.out.println(Core.getDate()+" ");
			}
			// The zip stream is closed after results, decoy and settings are written; a failure
			// closes it as it stands and ends the merge without the closing report.
			ResultHandler.saveResults(resultVector);
	    	ResultHandler.saveDecoy(new Decoy(data, decoy));
	    	ResultHandler.saveSettings();
	    	ResultHandler.closeZipStream();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ResultHandler.closeZipStream();
			return;
		}
		
		
		System.out.println(Core.getDate()+"Saving file "+merged);
		
		// Kept is divided by read candidates, so 150 of 600 gives 25 before cutting to one digit.
		System.out.println(Core.getDate()+"Done! "+keptCount+" candidates filtered from "+counter+" candidates ("+Core.doubleCutDigits(((double)keptCount/counter)*100.0, 1)+"%)."); 
	}
	
	/**
	 * One 4 MiB buffer is shared by every copy call.
	 */
	private static final byte[] BUFFER = new byte[4096 * 1024];
	
	/**
	 * Copies until read returns -1 and leaves both streams open for the caller.
	 */
	public static void copy(final InputStream input, final OutputStream output) throws IOException
	{
	    for (int bytesRead; (bytesRead = input.read(BUFFER)) != -1;)
	    {
	      output.write(BUFFER, 0, bytesRead);
	    }
	}
	
	
	
	/**
	 * Streams the file through a 1 KiB buffer and closes both streams in finally, even after a
	 * failed read or write.
	 */
	public static void copyFile(File source, File dest) throws IOException {
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	        is = new FileInputStream(source);
	        os = new FileOutputStream(dest);
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = is.read(buffer)) > 0) {
	            os.write(buffer, 0, length);
	        }
	    } finally {
	        if (is != null) is.close();
	        if (os != null) os.close();
	    }
	}
}
