/*
 * Shows a frame that writes cross-linking results as xVis input files. The constructor copies the
 * given results and asks ResultHandler for protein lengths stored in the zip file; that answer
 * decides both the layout and the export path. When lengths exist, the xVis button also writes a
 * protein length CSV beside the xVis file. When they are null, a FASTA chooser and a separate
 * protein length button appear instead. The checkbox limits either export to selected results, and
 * a status label reports progress.
 */
package GUI;

import Central.Result;

import FileHandler.FileHandler_2;
import FileHandler.ResultHandler;

import Filter.FastaFilter;

import Main.Settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Frame to export desired file for xVis
 */
public class XvisExporter extends JFrame
{
	private static final long serialVersionUID = 2872854239935051264L;
	private JCheckBox onlySelectedBox = new JCheckBox("Export only selected candidates") ;
	private JButton saveXvisFileBtn = new JButton("Save xVis File");
	private JButton saveProtLengthBtn = new JButton("Save Protein Length File");
	private JButton selectFastaBtn = new JButton("Select Fasta File");
	private JLabel fastaLabel = new JLabel("");
	private String fastaFile = "";
	/**
	 * Holds its own list of the same Result objects, so later changes to the caller's vector do
	 * not alter what is exported.
	 */
	private Vector<Result> resultVector = new Vector<Result>();
	/**
	 * Null when the zip file yields no protein lengths; each null check below uses this to choose
	 * between the CSV built from these lengths and the FASTA-based controls.
	 */
	private Vector<String> proteinLengths;
	private JLabel finishedLabel = new JLabel(" ");
	
	public XvisExporter(Vector<Result> resVector, String zipFile)
	{
		super("Export results to xVis input files");
		this.setIconImage(MainMeroXWindow.MeroXIcon);
		Dimension size = new Dimension(530,300);
		this.setSize(size);
		this.setMinimumSize(size);
		resultVector.addAll(resVector);
		proteinLengths = ResultHandler.getProteinLengths(zipFile);
		
		onlySelectedBox.setSelected(false);
		// Stays disabled until a FASTA file has been chosen, so its handler never runs with
		// fastaFile empty.
		saveProtLengthBtn.setEnabled(false);
		
		saveXvisFileBtn.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				finishedLabel.setText("exporting xVis File!");
				refresh();
				if(onlySelectedBox.isSelected())
				{
					Vector<Result> selected = new Vector<Result>();
					for(Result res:resultVector)
					{
						if(	res.getSelected()) selected.add(res);
					}
					// A null path means no xVis file was written; the protein length file is then
					// skipped and the status keeps its exporting text.
					String xVisFile = ResultHandler.exportToXvis(selected);
					if(proteinLengths != null)
					{
						if(xVisFile != null)
						{
							// The CSV name is the xVis path after getFileNoExtension plus
							// _proteinLength.csv, and the plural DONE message appears only when
							// both files were written.
							if(ResultHandler.exportProteinLengthFile(proteinLengths, selected, FileHandler_2.getFileNoExtension(xVisFile)+"_proteinLength.csv")) finishedLabel.setText("DONE exporting xVis Files!");
						}						
					}
					else if(xVisFile != null)
						finishedLabel.setText("DONE exporting xVis File!");
				}
				else
				{
					String xVisFile = ResultHandler.exportToXvis(resultVector);
					if(proteinLengths != null)
					{
						if(xVisFile != null)
						{
							if(ResultHandler.exportProteinLengthFile(proteinLengths, resultVector, FileHandler_2.getFileNoExtension(xVisFile)+"_proteinLength.csv")) finishedLabel.setText("DONE exporting xVis Files!");
							
						}
					}
					else if(xVisFile != null)
						finishedLabel.setText("DONE exporting xVis File!");
				}
			}
		});
		
		saveProtLengthBtn.addActionListener(new ActionListener()
		{				
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Remembers the FASTA folder as FASTADIR so the chooser opens there next time.
				Settings.updateIni("FASTADIR", new File(fastaFile).getParent());
				
				finishedLabel.setText("exporting protein length File!");
				refresh();
				if(onlySelectedBox.isSelected())
				{
					Vector<Result> selected = new Vector<Result>();
					for(Result res:resultVector)
					{
						if(	res.getSelected()) selected.add(res);
					}
					
					if(ResultHandler.exportProteinLengthFile(fastaFile, selected)) finishedLabel.setText("DONE exporting protein length File!");
					refresh();
				}
				else
				{
					if(ResultHandler.exportProteinLengthFile(fastaFile, resultVector)) finishedLabel.setText("DONE exporting protein length File!");
					refresh();
				}
			}
		});		
		
		selectFastaBtn.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e)
			{
				String directory = Settings.getProperty("FASTADIR");
				// Falls back to the general DIR setting when no FASTA folder has been stored yet.
				if(directory.equals("")) directory = Settings.getProperty("DIR");
				JFileChooser fileChooser = new JFileChooser(directory);
				fileChooser.setName("Select FASTA file to use for protein length file generation");
				FastaFilter filter = new FastaFilter();
				fileChooser.setFileFilter(filter);
				int returnVal = fileChooser.showOpenDialog(XvisExporter.this);
				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
					fastaFile = fileChooser.getSelectedFile().getAbsolutePath();
					String file = fastaFile;
					// Paths over 45 characters become the first 10, an ellipsis and the last 30,
					// which is 45 characters; a 60-character path loses its middle 20.
					if(file.length() > 45) file = file.substring(0,10)+" ... "+file.substring(file.length()-30);
					fastaLabel.setText(file);
					saveProtLengthBtn.setEnabled(true);
				}
			}
		});
		this.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		JLabel label = new JLabel("<html><body style='width: 100%;'>Export the cross-linking results for visualizaion in xVis (https://xvis.genzentrum.lmu.de/login.php). "+
				"You will need a file containing the identified cross-links and"+
				"a file with protein lengths "+
				"(This file can be omitted if standard fasta headersare used in the fasta file and xVis will get this information from UNIPROT.)"+
				"The export will run best, if standard fasta headers are used!");
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		// These weights stay set for every later cell, since the same constraints object is
		// reused; only the glue changes weightx.
		gc.weightx = 1.0f;
		gc.weighty = 1.0f;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(10,10,10,10);
		this.add(label, gc);
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.LINE_END;
		
		gc.gridy = 2;
		gc.gridx = 1;
		this.add(onlySelectedBox, gc);
		
		gc.gridy = 2;
		gc.gridx = 2;
		this.add(saveXvisFileBtn, gc);
		
		gc.gridy = 3;
		gc.gridx = 1;
		this.add(fastaLabel, gc);
		
		gc.gridx = 2;
		// The FASTA chooser and its save button are added only when no stored lengths exist;
		// otherwise the xVis button writes the length file itself.
		if(proteinLengths == null) this.add(selectFastaBtn, gc);
		
		gc.gridy = 4;
		gc.gridx = 2;
		if(proteinLengths == null) this.add(saveProtLengthBtn, gc);
		
		gc.gridy = 5;
		gc.gridx = 2;
		this.add(finishedLabel, gc);
		
		gc.gridx = 0;
		// Glue in column 0 with five times the weight takes most of the extra width, pushing the
		// controls toward the right.
		gc.weightx = 5.0f;
		gc.fill = GridBagConstraints.HORIZONTAL;
		this.add(Box.createGlue(),gc);
	}
	
	public void refresh()
	{
		this.repaint();
	}
}
