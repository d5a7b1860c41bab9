/*
 * Converts the spectra behind a result file into an MGF file. It loads the stored settings, reads
 * the results, keeps each spectrum ID once in first-seen order, and fetches every spectrum from
 * the same file. For each spectrum it writes one BEGIN IONS to END IONS block with scan, charge,
 * mass, retention time and peak list, into a file named after the input.
 */
package Main;

import Central.Result;
import Central.Spectrum;
import Central.SpectrumEntry;

import FileHandler.FileHandler_2;
import FileHandler.ResultHandler;

import GUI.MessageWindow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Debug
{
	public static void main(String[] args)
	{
		Settings.load(Settings.getHomeDir()+"properties.mxf");
		String file = "C:\\Users\\user\\Desktop\\JStavroX\\DataByOthers\\Sample Data\\TestResults.zhrm";
		Vector<Result> resultVector = ResultHandler.loadResult(file);
		
		// Duplicates are dropped by a linear scan over collected IDs, so results sharing a
		// spectrum produce a single block.
		Vector<UUID> uuids = new Vector<UUID>();
		for(Result res:resultVector)
		{
			UUID addID = res.getSpecID();
			boolean include = true;
			for(UUID id:uuids)
			{
				if(id.equals(addID)) include = false;
			}
			if(include) uuids.add(addID);
		}
		
		Vector<String> mgfContent = new Vector<String>();
		for(UUID id:uuids)
		{
			Spectrum spec = ResultHandler.getSpectrum(id, file);
			mgfContent.add("BEGIN IONS");
			mgfContent.add("SCANS="+spec.getScan());
			mgfContent.add("CHARGE="+spec.getCharge());
			mgfContent.add("PEPMASS="+spec.getMass());
			mgfContent.add("RTINSECONDS="+spec.getRetention());
			mgfContent.add("TITLE="+spec.getScan());
			for(SpectrumEntry entry:spec.getSpectrum())
			{
				mgfContent.add(entry.getMass()+" "+entry.getIntensity());
			}
			mgfContent.add("END IONS");
		}
		
		// The output sits beside the input, with the extension replaced by _fromZHRS.mgf.
		File f = new File(FileHandler_2.getFileNoExtension(file)+"_fromZHRS.mgf");
		try
		{
			if(!f.exists()) f.createNewFile();
	        PrintWriter pw = null;
	        FileWriter fw;
			fw = new FileWriter(f.getAbsolutePath());
	        BufferedWriter bw = new BufferedWriter(fw);
	        pw = new PrintWriter(bw);
	        for(String output:mgfContent)
	        {
	        	pw.println(output);
	        }
	        if(pw != null) pw.close();
		}
		catch (IOException e)
		{
			// A write failure only shows a dialog, and the dialog names the input path rather than
			// the output.
			MessageWindow.showMessageDialog("Error saving file: "+file+"\nCheck Rights", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
