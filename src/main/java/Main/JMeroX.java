/*
 * Searches mass spectra for cross-linked peptide candidates and writes scored, FDR-filtered
 * results or CSV inclusion lists. Proteins from a FASTA file, and optionally a bundled contaminant
 * FASTA resource, are digested, de-duplicated, modified and sorted into peptideVector, with
 * peptideMassVector index-aligned beside it. Each spectrum's precursor mass is then matched
 * against single peptides (dead-end, intrapeptide) or peptide pairs (interpeptide), either through
 * mass pairs found in the spectrum or by a brute-force scan of the sorted masses. Target
 * candidates go to DataAnalysis tasks and decoy candidates to DecoyAnalysis tasks on a thread
 * pool. Both kinds of task write into the shared resultVector and decoyContainer, whose score
 * distributions set the FDR cut-offs applied once every future has finished. Construct the object
 * first, because the constructor fixes the result file, then call initiateAnalysis or one of the
 * print methods.
 */
package Main;

import Central.Candidate;
import Central.Core;
import Central.Decoy;
import Central.DecoyContainer;
import Central.InclusionEntry;
import Central.LinkPositions;
import Central.Result;
import Central.Spectrum;
import Central.Spectrum.MassPair;

import FileHandler.FastaHandler;
import FileHandler.FileHandler_2;
import FileHandler.MassDataHandler;
import FileHandler.ResultHandler;

import Filter.CSVFilter;
import Filter.ResultFilter;

import GUI.JobQueue.Task;
import GUI.MessageWindow;
import GUI.StartFrame.ProgressBar;

import Molecules.CrossLinker;
import Molecules.Modification;
import Molecules.Peptide;
import Molecules.ProteaseSite;
import Molecules.Protein;
import Molecules.ProteinSite;

import Sorter.SortPeptideSequence;
import Sorter.SortPeptides;
import Sorter.SortSites;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Initiated from the StartFrame or by the command-line
 * Cycles through the mass file, throws out spectra with "bad" precursor values
 * Gathers peptides and generates cross-link candidates
 * Uses the Core class to compare spectra with candidates
 *
 */
public class JMeroX {

	/**
	 * Static, so every JMeroX instance shares it. It holds the result path without an extension.
	 * The constructors and initiateResultFile set it, and initiateResultFile appends ".zhrm" to
	 * getDir() to name the result file, so a second instance built later changes the name the
	 * first one would use.
	 */
	private static String dir = "C:/";
	/**
	 * Filled by digestion and by modify. After sorting with SortPeptides it is index-aligned with
	 * peptideMassVector: index i in both refers to the same peptide, and the search loops use i
	 * and j interchangeably on the two vectors.
	 */
	private Vector<Peptide> peptideVector = new Vector<Peptide>();
	/**
	 * Copies of getRealMass taken right after peptideVector is sorted. The search loops stop early
	 * once a mass passes the target, so they rely on these values rising with the index.
	 */
	private Vector<Double> peptideMassVector = new Vector<Double>();
	/**
	 * Worker threads append Result entries here concurrently; Vector's synchronized add keeps
	 * those appends from interleaving. performAnalysisThreads later re-parses each entry, adds its
	 * local FDR and may remove it.
	 */
	private Vector<String> resultVector = new Vector<String>();
	/**
	 * Log lines gathered during one analysis. ResultHandler.saveReport writes them, and the vector
	 * is then cleared, so the next run starts empty.
	 */
	private Vector<String> report = new Vector<String>();
	/**
	 * One entry per protein read during digestion, including contaminant proteins.
	 * initiateAnalysis replaces the vector before digesting and passes it to
	 * ResultHandler.saveProteinLengths afterwards.
	 */
	private Vector<String> proteinLengths = new Vector<String>();
	private String path = "C:/";
	/**
	 * Stays null until performAnalysisThreads builds it, which is why printIdentifiedCandidates
	 * checks for null before calling shutdown.
	 */
	private ExecutorService executor;
	/**
	 * Set by terminateAnalysis, by a cancelled result-file setup in the constructor, or when
	 * digestion reads a null protein. The spectrum and list loops test it before each iteration,
	 * and initiateAnalysis refuses to start when it is already true.
	 */
	private boolean isTerminated = false;
	/**
	 * Receives the best score of every candidate, split into target data and decoy data by
	 * cross-link type. clearDecoy swaps in a fresh container at the start of each analysis, so
	 * statistics from earlier runs do not leak into the FDR cut-offs.
	 */
	private DecoyContainer decoyContainer = new DecoyContainer(); 
	/**
	 * Chooses which progress task the SwingWorker is cast to: Task for MODE_BATCH and
	 * ProgressBar.Task for MODE_STANDARD. MODE_COMMANDLINE matches neither branch, so no progress
	 * calls are made in that mode.
	 */
	private final int mode;
	public static final int MODE_STANDARD = 0;
	public static final int MODE_BATCH = 1;
	public static final int MODE_COMMANDLINE = 2;
	private final String massFile;
	private final String fastaFile;
	private final String settingsFile;
	/**
	 * Remains null when the lists constructor is used with lists true. initiateAnalysis then
	 * reports that it does not know where to save and returns without analysing.
	 */
	private String resultFile;


	/**
	 * scores a target candidate against a spectrum and stores the result if it passes the score cut-off
	 */
	class DataAnalysis implements Callable<Double>{
		   
		private final Candidate candidate;
		private final Spectrum spectrum;
		/**
		 * Starts at -100.0, so the first score replaces it, whether it comes from compare or is
		 * the default 1.0. If the candidate has no link positions, the value stays -100.0 and is
		 * what reaches decoyContainer.
		 */
		private double maxscore=-100.0;
		private final long start;
		/**
		 * candidateCount at the moment of submission; it is passed into Result to identify this
		 * candidate.
		 */
		private int identifier;
		private final SwingWorker <Void, Void> task;
		private final int mode;

		public DataAnalysis( Candidate candidate, Spectrum spectrum, SwingWorker <Void, Void> task, long start, int mode, int identifier){
			this.candidate = candidate;
			this.spectrum = spectrum;
			this.task = task;
			this.start = start;
			this.identifier = identifier;
			this.mode = mode;

		}

		/**
		 * initiated from the DataAnalysis construct
		 * generates iType LinkPositions depending on candidate and scores them 
		 */
		@Override
		public Double call() {
			Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
			Peptide peptide1 = candidate.getPeptide(true);
			Peptide peptide2 = candidate.getPeptide(false);
			String pep1 = peptide1.getSequence();
			String pep2 = peptide2.getSequence();
			CrossLinker linker = candidate.getLinker();
			String xspec1 = linker.getSpecificity1();
			String xspec2 = linker.getSpecificity2();
			Core core = new Core( candidate, spectrum );
			core.setIonType();
			// A residue qualifies when its character occurs in a linker specificity string and the
			// peptide does not mark its position as forbidden. DEADEND uses only peptide1, with
			// "x0" as the second position. INTRAPEPTIDE pairs two different positions in peptide1.
			// INTERPEPTIDE pairs a position in peptide1 with one in peptide2.
			switch(candidate.getCrossLinkType()){
			case Candidate.DEADEND:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					// A residue that fits both specificities is added twice, once by each test.
					// For example, with "K" in both strings, K3 is added twice, and the backward
					// loop below drops the second copy.
					if( xspec1.contains( pep1.charAt(linkpos1) + "" ) && !peptide1.isForbidden(linkpos1) ){
						linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, "x0", true ) ); 
					}
					if( xspec2.contains( pep1.charAt(linkpos1) + "" ) && !peptide1.isForbidden(linkpos1) ){
						linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, "x0", true ) ); 
					}
				}
				// The loop walks backward so that removing index i cannot shift the earlier
				// entries j < i that are still being compared. An entry is dropped when an earlier
				// entry has the same first position.
				for ( int i = linkPositions.size() - 1; i >= 0; i-- ){
					LinkPositions linkPosComp = linkPositions.get(i);
					for ( int j = 0; j < i; j++ ){
						LinkPositions linkPos = linkPositions.get(j);
						if ( linkPosComp.getIntPos1() == linkPos.getIntPos1() ){
							linkPositions.remove( i );			
						}
					}
				}
				break;
			case Candidate.INTRAPEPTIDE:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					for ( int linkpos2 = 0; linkpos2 < pep1.length(); linkpos2++ ){						
						if( xspec1.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec2.contains( pep1.charAt(linkpos2) + "" ) 
								&& linkpos1 != linkpos2
								&& !peptide1.isForbidden(linkpos1) && !peptide1.isForbidden(linkpos2) ){
								// When two residues each fit both specificities, both orders are
								// generated, for example K2-K5 and K5-K2. The next loop removes
								// the mirrored entry that comes later in the list.
								linkPositions.add( new LinkPositions( 0,  pep1.charAt(linkpos1) + "" + linkpos1, pep1.charAt(linkpos2) + "" + linkpos2, true ) ); 
						}
					}
				}
				// Entry i is removed when an earlier entry has its two positions swapped. The scan
				// runs from the end for the same index-stability reason as in the dead-end case.
				for ( int i = linkPositions.size() - 1; i >= 0; i-- ){
					LinkPositions linkPosComp = linkPositions.get(i);
					for ( int j = 0; j < i; j++ ){
						LinkPositions linkPos = linkPositions.get(j);
						if ( linkPosComp.getIntPos1() == linkPos.getIntPos2() &&
								linkPosComp.getIntPos2() == linkPos.getIntPos1()){
							linkPositions.remove( i );			
						}
					}
				}
				break;
			case Candidate.INTERPEPTIDE:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					for ( int linkpos2 = 0; linkpos2 < pep2.length(); linkpos2++ ){	
						// Forbidden positions on either peptide are skipped before any specificity
						// test, so they never produce a link position.
						if(peptide1.isForbidden(linkpos1) || peptide2.isForbidden(linkpos2)){
							continue;
						}
						// The last argument records the orientation. It is true when the peptide1
						// residue fits specificity 1 and the peptide2 residue fits specificity 2.
						// The reversed orientation is tried only when this one fails, so a pair
						// that fits both ways is added once, as true.
						if( xspec1.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec2.contains( pep2.charAt(linkpos2) + "" ) ){
							linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, pep2.charAt(linkpos2) + "" + linkpos2, true ) );
						}
						else if( xspec2.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec1.contains( pep2.charAt(linkpos2) + "" ) ){
							linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, pep2.charAt(linkpos2) + "" + linkpos2, false ) );
						}
					}
				}
				break;
			}
			// Stays null when no link position exists; Result then receives null as the best link
			// position.
			LinkPositions bestLinkPos = null; 

			// Use this nifty function to score all LinkPositions, now those are ready to be compared
			try{
				// Any exception from scoreSite is caught and ignored, so the per-position scoring
				// below still runs on the same list.
				core.scoreSite( linkPositions );
			}
			catch(Exception e){
			}
			try{
				// Vector.get on an empty list throws ArrayIndexOutOfBoundsException. The catch
				// below leaves bestLinkPos null in that case.
				bestLinkPos = linkPositions.get(0); 
			}
			catch (ArrayIndexOutOfBoundsException e){
			}
			// Breaks ties between equal scores. A position replaces the current best only when its
			// chance is strictly greater, so on equal chance the earlier position stays.
			int bestChance = 0;
			for ( int i = 0; i < linkPositions.size(); i++ ){

				LinkPositions linkPos = linkPositions.get(i);
				double score = 1.0;

				// Use this nifty function to perform intensity-based scoring
				if( Settings.getScoreDepth() > 0 ){
					score = core.compare( linkPos ); 
				}
				
				// basic scoring, equal scores are decided by the chance of the link position
				if(score == maxscore){
					if(linkPos.getChance() > bestChance){
						bestLinkPos = linkPos;
						bestChance = linkPos.getChance();
					}
				}
				else if(score > maxscore){
					maxscore = score;
					bestLinkPos = linkPos;
					bestChance = linkPos.getChance();
				}
				// The stored score is truncated to int, so 17.9 is stored as 17, while maxscore
				// keeps the full double for the cut-off test and the decoy data.
				linkPos.setScore((int)score);
				linkPositions.set(i, linkPos);

				// this little snippet ensures the progress bar is still running
				long now = System.currentTimeMillis();
				long elapsed = now - start;
				// Progress is reported once per scored link position; the elapsed time is measured
				// from the analysis start passed into the constructor.
				if (mode == JMeroX.MODE_BATCH) {
					((Task)task).setText ("", elapsed);
					((Task)task).setThreadProgress();
				}
				else if (mode == JMeroX.MODE_STANDARD) {
					((ProgressBar.Task)task).setText ("", elapsed);
					((ProgressBar.Task)task).setThreadProgress();
				}
			}
			// Only candidates at or above the cut-off produce a Result entry. A candidate with no
			// link positions keeps -100.0 and passes only if the cut-off is -100 or lower.
			if(maxscore >= Settings.getScoreCutOff()){
				System.out.println( Core.getDate() + "Real  candidate identified! Score: " + maxscore + " " + candidate.toString() );
				Result res = new Result( candidate, spectrum, maxscore, linkPositions, identifier, bestLinkPos );

				resultVector.add( res.toEntry() );
				if ( candidate.getCrossLinkType() == Candidate.INTRAPEPTIDE ){
					System.out.println(res.toEntry());
				} 
			}
			System.out.println( Core.getDate() + "TT " + (int)maxscore + " " + candidate.getPeptide(true).getSequence() + "-" + candidate.getPeptide(false).getSequence());
			// Every target candidate's best score is recorded here, whether or not it passed the
			// cut-off, together with its scan and cross-link type. This forms the target side of
			// the distributions used for the FDR calculation.
			decoyContainer.addData( maxscore, spectrum.getScan(), candidate.getCrossLinkType() );

			// The returned value is constant; callers only use the future to wait for completion.
			return 0.0;
		}
	}

	/**
	 * Scores a decoy candidate the same way as DataAnalysis generates and scores link positions,
	 * but keeps only the maximum score, hands it to decoyContainer.addDecoy, and creates no
	 * Result.
	 */
	class DecoyAnalysis implements Callable<Double>{

		private final Candidate candidate;
		private final Spectrum spectrum;
		/**
		 * Starts at 0.0, unlike DataAnalysis, so a decoy whose link positions all score below
		 * zero, or which has none, is recorded with 0.
		 */
		private double maxscore = 0.0;
		private final SwingWorker <Void, Void> task;
		private final long start;
		private final int mode;

		public DecoyAnalysis( Candidate candidate, Spectrum spectrum, SwingWorker <Void, Void> task, long start, int mode){
			this.candidate = candidate;
			this.spectrum = spectrum;
			this.task = task;
			this.start = start;
			this.mode = mode;

		}

		/**
		 * initiated from the DecoyAnalysis construct
		 * generates iType LinkPositions depending on candidate, scores them and stores the best score as decoy
		 */
		@Override
		public Double call() {
			Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
			Peptide peptide1 = candidate.getPeptide(true);
			Peptide peptide2 = candidate.getPeptide(false);
			String pep1 = peptide1.getSequence();
			String pep2 = peptide2.getSequence();
			CrossLinker linker = candidate.getLinker();
			String xspec1 = linker.getSpecificity1();
			String xspec2 = linker.getSpecificity2();
			Core core = new Core( candidate, spectrum );
			core.setIonType();

			switch(candidate.getCrossLinkType()){
			case Candidate.DEADEND:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					if( xspec1.contains( pep1.charAt(linkpos1) + "" ) && !peptide1.isForbidden(linkpos1) ){
						linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, "x0", true ) ); 
					}
					if( xspec2.contains( pep1.charAt(linkpos1) + "" ) && !peptide1.isForbidden(linkpos1) ){
						linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, "x0", true ) ); 
					}
				}
				for ( int i = linkPositions.size() - 1; i >= 0; i-- ){
					LinkPositions linkPosComp = linkPositions.get(i);
					for ( int j = 0; j < i; j++ ){
						LinkPositions linkPos = linkPositions.get(j);
						if ( linkPosComp.getIntPos1() == linkPos.getIntPos1() ){
							linkPositions.remove( i );			
						}
					}
				}
				break;
			case Candidate.INTRAPEPTIDE:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					for ( int linkpos2 = 0; linkpos2 < pep1.length(); linkpos2++ ){				
						if( xspec1.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec2.contains( pep1.charAt(linkpos2) + "" ) 
								&& linkpos1 != linkpos2
								&& !peptide1.isForbidden(linkpos1) && !peptide1.isForbidden(linkpos2) ){
							linkPositions.add( new LinkPositions( 0,  pep1.charAt(linkpos1) + "" + linkpos1, pep1.charAt(linkpos2) + "" + linkpos2, true ) ); 
						}
					}
				}
				for ( int i = linkPositions.size() - 1; i >= 0; i-- ){
					LinkPositions linkPosComp = linkPositions.get(i);
					for ( int j = 0; j < i; j++ ){
						LinkPositions linkPos = linkPositions.get(j);
						if ( linkPosComp.getIntPos1() == linkPos.getIntPos2() &&
								linkPosComp.getIntPos2() == linkPos.getIntPos1()){
							linkPositions.remove( i );			
						}
					}
				}
				break;
			case Candidate.INTERPEPTIDE:
				for ( int linkpos1 = 0; linkpos1 < pep1.length(); linkpos1++ ){
					for ( int linkpos2 = 0; linkpos2 < pep2.length(); linkpos2++ ){			
						if(peptide1.isForbidden(linkpos1) || peptide2.isForbidden(linkpos2)){
							continue;
						}
						if( xspec1.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec2.contains( pep2.charAt(linkpos2) + "" ) ){
							linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, pep2.charAt(linkpos2) + "" + linkpos2, true ) );

						}
						else if( xspec2.contains( pep1.charAt(linkpos1) + "" ) 
								&& xspec1.contains( pep2.charAt(linkpos2) + "" ) ){
							linkPositions.add( new LinkPositions( 0, pep1.charAt(linkpos1) + "" + linkpos1, pep2.charAt(linkpos2) + "" + linkpos2, false ) );
						}
					}
				}
				break;
			}	
			// There is no scoreSite call and no tie-break on chance here, because only the highest
			// score is needed.
			for ( int i = 0; i < linkPositions.size(); i++ ){
				double score = 1.0;
				// Use this nifty function to perform intensity-based scoring
				if( Settings.getScoreDepth() > 0 ){
					score = core.compare( linkPositions.get(i) ); 
				}

				maxscore = Math.max( score, maxscore );


				long now = System.currentTimeMillis();
				long elapsed = now - start;
				if ( mode == JMeroX.MODE_BATCH ){
					((Task)task).setText ("", elapsed);
					((Task)task).setThreadProgress();
				}
				else if (mode == JMeroX.MODE_STANDARD){
					((ProgressBar.Task)task).setText ("", elapsed);
					((ProgressBar.Task)task).setThreadProgress();
				}
			} 
			
			// The label only changes the console line: "TF" when either peptide carries the decoy
			// flag, otherwise "FF".
			String type = "FF ";
			if ( peptide1.getDecoy() || peptide2.getDecoy() ){
				type = "TF ";
			} 
			
			System.out.println( Core.getDate() + type + (int)maxscore + " " + candidate.getPeptide(true).getSequence() + "-" + candidate.getPeptide(false).getSequence()); 
			decoyContainer.addDecoy( maxscore, spectrum.getScan(), candidate.getCrossLinkType() );

			return 0.0;
		}

	}

	/**
	 * Constructs the xlink search engine with initial files 
	 * Sets resultfile depending on <code>massFile</code>
	 * @param mode
	 * @param massFile
	 * @param fastaFile
	 * @param settingsFile
	 * @param lists if true no result file is initiated
	 */
	public JMeroX (int mode, String massFile, String fastaFile, String settingsFile, boolean lists){
		// When a mass file is given and lists is false, dir and path are derived from the mass
		// file and the result file is prepared next to it. A null result from initiateResultFile
		// marks the run as terminated, so initiateAnalysis aborts.
		this.mode = mode;
		this.massFile = massFile;
		this.fastaFile = fastaFile;
		this.settingsFile = settingsFile;
		if (massFile!=null && !lists){
			// Uses the full path first, then replaces it with FileHandler_2.getFileNoExtension's
			// result; initiateResultFile later appends ".zhrm" to this value.
			dir = new File(massFile).getPath();
			path = new File(massFile).getParent();
			dir = FileHandler_2.getFileNoExtension(dir);
			if ( initiateResultFile() == null)
				isTerminated = true;
		}
	}

	/**
	 * Uses the given output file as the result file directly. Unlike the other constructor, it
	 * does not check for overwriting, create the file or touch isTerminated.
	 */
	public JMeroX (int mode, String massFile, String fastaFile, String settingsFile, String outputFile){
		this.mode = mode;
		this.massFile = massFile;
		this.fastaFile = fastaFile;
		this.settingsFile = settingsFile;
		this.resultFile = outputFile;
		dir = new File (outputFile).getPath();
		path = new File (outputFile).getParent();
		dir = FileHandler_2.getFileNoExtension(dir);
	}

	/**
	 * Saves all possible peptide-peptide cross-links <br>
	 * Suppresses peptides with individual decoy
	 * Clears result and contaminant peptide vectors before usage
	 * @param task, from StFrame used for progress-bar
	 * @param type indicates [0] if only m/z should be saved or [1] if full features should be saved
	 * @return true if no error occured
	 */
	public boolean printAllCandidates ( SwingWorker <Void, Void> task, int type ){
		CSVFilter csvFilter = new CSVFilter();
		JFileChooser fc = new JFileChooser( fastaFile );
		fc.setFileFilter( csvFilter );
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String inclusionListFile =  fc.getSelectedFile().getAbsolutePath();
			// Compares the last four characters case-insensitively. For example, "list.CSV" is
			// kept as it is, while "list" becomes "list.csv".
			String extension = inclusionListFile.substring( inclusionListFile.length() - 4, inclusionListFile.length() ).toLowerCase();
			if (!extension.equals( ".csv" )){
				inclusionListFile += ".csv";
			}
			File f = new File(inclusionListFile);
			if ( !f.exists() ) try {f.createNewFile();} catch (IOException e) {e.printStackTrace();}
			// clear result vector to avoid same results from multiple runs
			resultVector.clear();
			// reset peptide vector to remove old contaminants
			peptideVector.clear();
			System.out.println(Core.getDate() + "generating inclusion List");
			// Settings are loaded before digestion because the digest, modification and decoy
			// choices below all read them.
			Settings.load(settingsFile);
			System.out.println(Core.getDate() + "in-silico digestion ");
			((ProgressBar.Task)task).setText ("in-silico proteolysis", 0);
			peptideVector = new Vector<Peptide>();
			boolean performDecoy = Settings.getPerformDecoy();
			int proteinCount = 0;
			// The contaminant proteins are digested first. Their count is handed to digestProteins
			// so the progress text keeps counting from there.
			if ( Settings.getIncludeCrap() ) proteinCount = includeCrapDatabase( task, mode, performDecoy );

			digestProteins( task, mode, fastaFile, performDecoy, proteinCount );
			System.out.println(peptideVector.size() + " generated Peptides.");
			System.out.println(Core.getDate() + "modifications");
			((ProgressBar.Task)task).setText ("modification of peptides", 0);
			modify();
			System.out.println(Core.getDate() + peptideVector.size() + " Peptides overall.");

			// The pair loop below starts j at i, so after this sort each unordered pair, including
			// a peptide paired with itself, is visited once.
			Collections.sort( peptideVector, new SortPeptides() );
			((ProgressBar.Task)task).setText ("writing candidates to file", 0);

			Vector<InclusionEntry> entries = new Vector<InclusionEntry>();
			try {
				PrintWriter pw = null;

				Writer fw = new FileWriter(inclusionListFile);
				Writer bw = new BufferedWriter(fw);
				pw = new PrintWriter(bw);
				int progress = 0;
				// Percent per peptide. For example, 400 peptides give 0.25, so at i = 200 the
				// progress is 50.
				double size = 100.0/peptideVector.size();
				// Here two proton masses are subtracted from the linker mass. The search paths
				// instead use the linker mass and subtract one proton from the combined mass.
				double xlMass = Settings.getCrosslinker().getRealMass() - 2* Settings.ProtonRealMass();
				if (type == 0 ) pw.println ("M,z range");
				else if ( type == 1 ) pw.println(Candidate.toListHeader());
				for (int i=0; i < peptideVector.size() && !isTerminated; i++) {
					int prog = (int)(i*size);
					if ( prog > progress ){
						((ProgressBar.Task)task).setProgressOverride(prog);
						progress = prog;
					}
					Peptide pep1 = peptideVector.get(i);
					double pepMass1 = pep1.getRealMass(); 
					for (int j = i; j < peptideVector.size(); j++) {
						
						Peptide pep2 = peptideVector.get(j);
						Candidate candidate = new Candidate( pep1, pep2, Settings.getCrosslinker(), true);

						// Pairs with a decoy peptide are not listed.
						if (candidate.isValidCandidate() && !pep1.getDecoy() && !pep2.getDecoy()){
							double mass = pepMass1 + pep2.getRealMass() + xlMass;
							if (type == 0 ){
								// The charge range runs from 2 to max(4, mass/1000 + 2), truncated
								// to int. For example, mass 3500.1234 gives 5.5, so "3500.1234,
								// 2-5"; mass 1200 gives max(4, 3.2), so "2-4".
								InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
								// A linear scan for an entry with exactly the same rounded mass.
								// Type 0 output therefore lists each rounded mass once, and the
								// cost grows with the number of stored entries.
								boolean found = false;
								for ( int index = 0; index < entries.size(); index++ ){
									if ( entries.get(index).getMass()==entry.getMass() ){
										found = true;
										break;
									}
								}
								if (!found){
									entries.add(entry);
									pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
								}
							}
							// Type 1 writes every valid non-decoy pair, with no check for a
							// repeated mass.
							if (type == 1 ) pw.println(candidate.toListEntry());
						}

					}
				}
				if (pw != null) pw.close();
			} catch (IOException e) {
				MessageWindow.showMessageDialog( "Error initiating inclusion list File. " + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			((ProgressBar.Task)task).setText ("done saving file", 0);
			// Returns true once the user has chosen a file; a write error is reported only through
			// the dialog in the catch above.
			return true;
		}
		return false;
	}

	/**
	 * Saves all cross-links that match a spectrum in the dataset <br>
	 * Suppresses peptides with individual decoy
	 * Clears result and contaminant peptide vectors before usage
	 * @param task, from StFrame used for progress-bar
	 * @param type indicates [0] if only m/z should be saved or [1] if full features should be saved
	 * @return true if no error occured
	 */
	public boolean printIdentifiedCandidates ( SwingWorker <Void, Void> task, int type ) {
		CSVFilter csvFilter = new CSVFilter();
		JFileChooser fc = new JFileChooser( fastaFile );
		fc.setFileFilter( csvFilter );
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String inclusionListFile =  fc.getSelectedFile().getAbsolutePath();
			String extension = inclusionListFile.substring( inclusionListFile.length() - 4, inclusionListFile.length() ).toLowerCase();
			if (!extension.equals( ".csv" )){
				inclusionListFile += ".csv";
			}
			File f = new File(inclusionListFile);
			if ( !f.exists() ) try {f.createNewFile();} catch (IOException e) {e.printStackTrace();}
			// clear result vector to avoid same results from multiple runs
			resultVector.clear();
			// reset peptide vector to remove old contaminants
			peptideVector.clear();
			System.out.println("generating inclusion List");
			Settings.load(settingsFile);
			System.out.println(Core.getDate() + "in-silico digestion ");
			((ProgressBar.Task)task).setText ("in-silico proteolysis", 0);
			peptideVector = new Vector<Peptide>();
			boolean performDecoy = Settings.getPerformDecoy();
			int proteinCount = 0;
			if ( Settings.getIncludeCrap() ) proteinCount = includeCrapDatabase( task, mode, performDecoy );

			digestProteins (task, mode, fastaFile, performDecoy, proteinCount);
			System.out.println(peptideVector.size() + " generated Peptides.");
			System.out.println(Core.getDate() + "modifications");
			((ProgressBar.Task)task).setText ("modification of peptides", 0);
			modify();
			System.out.println(Core.getDate() + peptideVector.size() + " peptides overall.");
			System.out.println(Core.getDate() + "sorting peptides");
			Collections.sort( peptideVector, new SortPeptides() );
			// Rebuilt after the sort so that index i matches peptideVector again before the
			// spectra are scanned.
			peptideMassVector.clear();
			for ( int i = 0; i < peptideVector.size(); i++ ){
				peptideMassVector.add(peptideVector.get(i).getRealMass());
			}
			((ProgressBar.Task)task).setText ("writing candidates to file", 0);
			Vector<InclusionEntry> entries = new Vector<InclusionEntry>();
			try {
				PrintWriter pw = null;

				Writer fw = new FileWriter(inclusionListFile);
				Writer bw = new BufferedWriter(fw);
				pw = new PrintWriter(bw);
				MassDataHandler.openFile(massFile);
				int candidateCount = 0;
				// The spectrum count sets the percentage shown; specCount below counts every
				// spectrum read, in range or not.
				int specMax = MassDataHandler.countSpectra(massFile);
				((ProgressBar.Task)task).setSpecNumber( specMax );
				int specCount = 0;
				if (type == 0 ) pw.println ("M,z range");
				else if ( type == 1 ) pw.println(Candidate.toListHeader());
				CrossLinker xl = Settings.getCrosslinker();
				double xlMass = xl.getRealMass();
				double usedPrecision = Settings.getPrecisionMS();
				double dValue = Settings.getIsotopicDist();
				int nValue = Settings.getIsotopicDev();
				int progress = 0;
				// Taken from the first and last peptide of the sorted list; they bound the partner
				// masses searched below. On an empty peptide list, firstElement throws
				// NoSuchElementException.
				double minMass = peptideVector.firstElement().getRealMass();
				double maxMass = peptideVector.lastElement().getRealMass();
				int spectraWithPair = 0;
				// The dead-end mass plus one proton. It is compared by exact double equality to a
				// pair's first mass in the mass-pair branch.
				double deadEndMass = Settings.getDeadEndMass() + Settings.ProtonRealMass();
				while( MassDataHandler.isReady() && !isTerminated ){
					Spectrum spec = MassDataHandler.getNextSpectrum();
					specCount++;
					// Integer percentage. For example, 37 of 200 spectra gives 18, and the bar is
					// updated only when this value grows.
					int prog = (specCount)*100/specMax;
					if ( prog > progress ){
						((ProgressBar.Task)task).setProgressOverride(prog);
						progress = prog;
					}
					Vector <Candidate> spectrumCandidates = new Vector<Candidate>();
					System.out.println(Core.getDate() + (100*specCount)/(specMax) + "% - Spec: " + spec.toString() );
					// Spectra whose precursor mass is not strictly between the configured minimum
					// and maximum produce no candidates.
					if ((spec.getRealMass() < Settings.getMaxMass()) && spec.getRealMass() > Settings.getMinMass()) {
						boolean decoy = true;
						double precursorMass = spec.getRealMass();
						// The mass-pair search needs deisotoping, MS2 unit mode, non-empty
						// essential modification sites on both linker ends and RISE mode.
						// Otherwise the brute-force search in the else branch runs.
						if (  Settings.getDeisotope() && Settings.getMS2Unit() && xl.getEssentialModSite1().size() > 0  && xl.getEssentialModSite2().size() > 0 && Settings.getRiseMode() ){

							Vector<MassPair> pairs = spec.findMassPairs();

							// A spectrum without mass pairs yields no candidates in this branch;
							// it does not fall back to the brute-force search.
							if ( pairs != null ){
								spectraWithPair++;
								double ms2Precision = Settings.getPrecisionMS2();
								// Declared outside the pair loop, so peptides matched for one pair
								// stay in these lists for the following pairs of the same
								// spectrum.
								Vector <Peptide> possiblePeptideA = new Vector<Peptide>();
								Vector <Peptide> possiblePeptideB = new Vector<Peptide>();
								for ( MassPair pair: pairs){
									double pepMassA = pair.getMassA();
									double pepMassB = pair.getMassB();
									// RISE mode 0: Dead-end
									if (Settings.getDeadEnd() && pepMassA == deadEndMass){
										for ( Peptide pep: peptideVector ){
											// The tolerance is in ppm of the precursor. For
											// example, a precursor of 2000 with a precision of 10
											// allows a difference up to 0.02.
											if ( Math.abs( precursorMass - (pep.getRealMass()+ deadEndMass + xlMass - Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
												decoy = pep.getDecoy();
												Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.DEADEND);
												// Decoy single-peptide candidates are not collected
												// for the list.
												if ( tempCandidate.isValidCandidate()  && !decoy ){
													spectrumCandidates.add( tempCandidate );
												}
											}
										}

									}
									// RISE mode 1: intrapeptidal
									if ( Settings.getIntraPeptidal() && pepMassA == 0.0 ){
										for ( Peptide pep: peptideVector ){
											if ( Math.abs( precursorMass - (pep.getRealMass() + xlMass)) / precursorMass < usedPrecision/1000000 ){
												decoy = pep.getDecoy();
												Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.INTRAPEPTIDE);
												if ( tempCandidate.isValidCandidate()  && !decoy ){
													spectrumCandidates.add( tempCandidate );
												}
											}
										}
									}
									for (int i = 0; i < peptideMassVector.size(); i++){
										double mass = peptideMassVector.get(i);
										// The window is ppm of the precursor mass, not of the
										// peptide mass. For example, a precursor of 3000 with a
										// precision of 10 gives a 0.03 window. The scan stops at
										// the first mass above pepMassA that misses the window.
										if ( Math.abs((mass - pepMassA)/precursorMass*1000000) < ms2Precision ){
											Peptide pep = peptideVector.get( i );
											possiblePeptideA.add( pep );
											// Ions are calculated on each matched peptide and the
											// same object is stored back at its index.
											pep.calculateIons();
											peptideVector.set(i, pep); 
										}
										else if (mass > pepMassA ) break;

									}
									for (int i = 0; i < peptideMassVector.size(); i++){
										double mass = peptideMassVector.get(i);
										if (Math.abs((mass - pepMassB)/precursorMass*1000000) < ms2Precision){
											Peptide pep = peptideVector.get( i );
											possiblePeptideB.add( pep );
											pep.calculateIons();
											peptideVector.set(i, pep); 
										}
										else if (mass > pepMassB ) break;
									}
									// generates possible candidates based on RISE results
									for (Peptide pep1: possiblePeptideA){
										for (Peptide pep2: possiblePeptideB){
											if ( Math.abs( precursorMass - (pep1.getRealMass()+ pep2.getRealMass() + xlMass -  Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
												decoy = (pep1.getDecoy() || pep2.getDecoy());
												Candidate tempCandidate = new Candidate(pep1, pep2, Settings.getCrosslinker(), decoy);

												if ( tempCandidate.isValidCandidate() ){
													double mass = tempCandidate.getRealMass();
													candidateCount++;
													if (type == 0 ){
														InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
														boolean found = false;
														for ( int index = 0; index < entries.size(); index++ ){
															if ( entries.get(index).getMass()==entry.getMass() ){
																found = true;
																break;
															}
														}
														if (!found){
															entries.add(entry);
															pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
														}
													}
													if (type == 1 ) pw.println(tempCandidate.toListEntry());
													((ProgressBar.Task)task).setCandidateCount(candidateCount);
												}
											}
										}
									}
									
									/* same pairs as above, but the candidates get a folder
									 * (1 + candidateCount/250, e.g. cand 230 -> 1; cand 680 -> 3)
									 * and are collected for this spectrum */
									for (Peptide pep1: possiblePeptideA){
										for (Peptide pep2: possiblePeptideB){
											if ( Math.abs( precursorMass - (pep1.getRealMass()+ pep2.getRealMass() + xlMass -  Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
												decoy = (pep1.getDecoy() || pep2.getDecoy());
												Candidate tempCandidate = new Candidate(pep1, pep2, Settings.getCrosslinker(), decoy);
												if ( tempCandidate.isValidCandidate() ){
													// The folder here is computed from the count already
													// raised by the first pass. For example, at
													// candidateCount 499 it is 2, and at 500 it is 3.
													tempCandidate.setFolder( 1 + candidateCount/250 );
													spectrumCandidates.add( tempCandidate );
												}
											}
										}
									}
								}
								// now check if no two found candidate have the same toString case
								if ( spectrumCandidates.size() > 1 ){
									for ( int i = spectrumCandidates.size()-1; i >= 0; i-- ){
										Candidate cand = spectrumCandidates.get(i);
										for ( int j = 0; j < i; j++ ){
											Candidate compCand = spectrumCandidates.get(j);
											if ( cand.toString().equals(compCand.toString())){
												spectrumCandidates.remove(i);
												break;
											}
										}
									}
								}
								// Dead-end, intrapeptide and pair candidates collected for this
								// spectrum are written again. For type 0, the mass check keeps
								// only one line per rounded mass.
								for ( Candidate tempCandidate: spectrumCandidates ){
									double mass = tempCandidate.getRealMass();
									candidateCount++;
									if (type == 0 ){
										InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
										boolean found = false;
										for ( int index = 0; index < entries.size(); index++ ){
											if ( entries.get(index).getMass()==entry.getMass() ){
												found = true;
												break;
											}
										}
										if (!found){
											entries.add(entry);
											pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
										}
									}
									if (type == 1 ) pw.println(tempCandidate.toListEntry());
									((ProgressBar.Task)task).setCandidateCount(candidateCount);
								}
							}
						}
						else{
							// Upper bound for the partner index. After a match it shrinks to the
							// highest matching j, so later, heavier first peptides start their
							// partner scan lower.
							int jP2 = peptideVector.size()-1;
							for ( int i = 0; i < peptideVector.size(); i++ ){
								Peptide pep = peptideVector.get(i);                // add check for precursorMass == 0?
								// Each peptide is tested as a dead-end and as an intrapeptide
								// candidate before it is used as the first peptide of a pair.
								if ( Settings.getDeadEnd() && Math.abs( precursorMass - (pep.getRealMass()+ deadEndMass + xlMass - Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){

										decoy = pep.getDecoy();
										Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.DEADEND);
										if ( tempCandidate.isValidCandidate() ){
											double mass = tempCandidate.getRealMass();
											candidateCount++;
											if (type == 0 ){
												InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
												boolean found = false;
												for ( int index = 0; index < entries.size(); index++ ){
													if ( entries.get(index).getMass()==entry.getMass() ){
														found = true;
														break;
													}
												}
												if (!found){
													entries.add(entry);
													pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
												}
											}
											if (type == 1 ) pw.println(tempCandidate.toListEntry());
											((ProgressBar.Task)task).setCandidateCount(candidateCount);
										}
								}
								if ( Settings.getIntraPeptidal() && Math.abs( precursorMass - (pep.getRealMass() + xlMass)) / precursorMass < usedPrecision/1000000 ){

									    decoy = pep.getDecoy();
										Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.INTRAPEPTIDE);
										if ( tempCandidate.isValidCandidate() ){
											// Only intrapeptide candidates get a folder here, set
											// from the count before it is raised.
											tempCandidate.setFolder(1 + candidateCount/250);
											double mass = tempCandidate.getRealMass();
											candidateCount++;
											if (type == 0 ){
												InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
												boolean found = false;
												for ( int index = 0; index < entries.size(); index++ ){
													if ( entries.get(index).getMass()==entry.getMass() ){
														found = true;
														break;
													}
												}
												if (!found){
													entries.add(entry);
													pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
												}
											}
											if (type == 1 ) pw.println(tempCandidate.toListEntry());
											((ProgressBar.Task)task).setCandidateCount(candidateCount);
										}
								}
								// The mass the partner peptide must have. For example, a precursor
								// of 3000, a peptide of 1200 and a linker of 150 give 3000 − (1200
								// + 150 − proton), about 1651.
								double searchMass = precursorMass - (peptideMassVector.get(i) + xlMass - Settings.ProtonRealMass());
								boolean foundJP2 = false;
								// Partners are searched only when the needed mass lies strictly
								// inside the range of peptide masses present.
								if (searchMass < maxMass && searchMass > minMass){
									// j runs down from jP2 and stops at i, so each unordered pair
									// is seen once and a peptide can pair with itself.
									for (int j = jP2; j >= i; j--){
										// Each isotope step shifts the expected partner mass down
										// by dValue. With nValue 2, partners near searchMass,
										// searchMass − dValue and searchMass − 2·dValue are
										// accepted.
										for ( int isotope = 0; isotope <= nValue; isotope++ ){
											double mass = peptideMassVector.get(j);
											if (Math.abs(searchMass - mass - (dValue * isotope)) / precursorMass < usedPrecision/1000000 ){
												// j is descending, so the first match is the highest
												// matching index. It becomes the new start for the
												// next i.
												if ( !foundJP2 ){
													foundJP2 = true;
													jP2 = j;
																								}
												Peptide pep1 = peptideVector.get( i );
												Peptide pep2 = peptideVector.get( j );												
												decoy = pep1.getDecoy() || pep2.getDecoy();
												Candidate tempCandidate = new Candidate( pep1, pep2, Settings.getCrosslinker(), decoy);
												if (tempCandidate.isValidCandidate()) {
                                                    candidateCount ++;
													mass = tempCandidate.getRealMass();
													if (type == 0 ){
													InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
													boolean found = false;
													for ( int index = 0; index < entries.size(); index++ ){
														if ( entries.get(index).getMass()==entry.getMass() ){
															found = true;
															break;
														}
													}
													if (!found){
														entries.add(entry);
														pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
													}
												}
												if (type == 1 ) pw.println(tempCandidate.toListEntry());
												((ProgressBar.Task)task).setCandidateCount(candidateCount);																		
												}
											}
											else if 	(mass + (dValue * nValue) < searchMass ) break;
										}
									}
								}
							}
						}
					}
				}
				System.out.println(Core.getDate() + "____________________________________________");
				System.out.println(Core.getDate() + "********************************************");
				System.out.println(Core.getDate() + "*************  Analysis Done  **************");
				System.out.println(Core.getDate() + "********************************************");
				System.out.println(Core.getDate() + "____________________________________________");
				if( Settings.getRiseMode() ) System.out.println(Core.getDate() + spectraWithPair + " Spectra with pair");
				// The executor is only non-null here if an analysis has run on this object before.
				if (executor != null) executor.shutdown();
				if (pw != null) pw.close();
			} catch (IOException e) {
				MessageWindow.showMessageDialog( "Error initiating inclusion list gile. " + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			// A terminated run returns false at this point, before the done message and closeFile.
			if (isTerminated) return false;
			((ProgressBar.Task)task).setText ("done saving file", 0);
			MassDataHandler.closeFile();
			return true;
		}
		return false;
	}

	/**
	 * Writes one CSV row per non-decoy peptide after the same digestion, modification and sorting
	 * as the other list methods. Type 0 writes a mass and charge range, de-duplicated on the
	 * rounded mass; type 1 writes Peptide.toList. Returns false only when the save dialog is not
	 * approved.
	 */
	public boolean printAllPeptides ( SwingWorker <Void, Void> task, int type ){
		CSVFilter csvFilter = new CSVFilter();
		JFileChooser fc = new JFileChooser( this.fastaFile );
		fc.setFileFilter( csvFilter );
		int returnVal = fc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String inclusionListFile =  fc.getSelectedFile().getAbsolutePath();
			String extension = inclusionListFile.substring( inclusionListFile.length() - 4, inclusionListFile.length() ).toLowerCase();
			if (!extension.equals( ".csv" )){
				inclusionListFile += ".csv";
			}
			File f = new File(inclusionListFile);
			if ( !f.exists() ) try {f.createNewFile();} catch (IOException e) {e.printStackTrace();}
			// clear result vector to avoid same results from multiple runs
			resultVector.clear();
			// reset peptide vector to remove old contaminants
			peptideVector.clear();
			System.out.println("generating inclusion List");
			Settings.load(this.settingsFile);
			System.out.println(Core.getDate() + "in-silico digestion ");
			((ProgressBar.Task)task).setText ("in-silico proteolysis", 0);
			peptideVector = new Vector<Peptide>();
			boolean performDecoy = Settings.getPerformDecoy();
			int proteinCount = 0;
			if ( Settings.getIncludeCrap() ) proteinCount = includeCrapDatabase( task, mode, performDecoy );
			digestProteins( task, mode, this.fastaFile, performDecoy, proteinCount );
			System.out.println(peptideVector.size() + " generated peptides.");
			System.out.println(Core.getDate() + "modifications");
			((ProgressBar.Task)task).setText ("modification of peptides", 0);
			modify();
			System.out.println(Core.getDate() + peptideVector.size() + " peptides overall.");
			((ProgressBar.Task)task).setText ("writing candidates to file", 0);
			Vector<InclusionEntry> entries = new Vector<InclusionEntry>();
			Collections.sort( peptideVector, new SortPeptides() );
			try {
				PrintWriter pw = null;
				Writer fw = new FileWriter(inclusionListFile);
				Writer bw = new BufferedWriter(fw);
				pw = new PrintWriter(bw);
				if (type == 0 ) pw.println ("M,z range");
				else if ( type == 1 ) pw.println(Peptide.toListHeader());
				int progress = 0;
				double size = 100.0/peptideVector.size();
				for (int i=0; i < peptideVector.size() && !this.isTerminated; i++) {
					int prog = (int)(i*size);
					if ( prog > progress ){
						((ProgressBar.Task)task).setProgressOverride(prog);
						progress = prog;
					}
					Peptide pep1 = peptideVector.get(i);
					// Decoy peptides are left out of the list entirely.
					if( pep1.getDecoy() ) continue;
					double mass = pep1.getRealMass(); 
					if (type == 0 ){
						InclusionEntry entry = new InclusionEntry(Core.doubleCutDigits ( mass, 4 ), 2, (int)Math.max(4.0, mass/1000.0+2));
						boolean found = false;
						for ( int index = 0; index < entries.size(); index++ ){
							if ( entries.get(index).getMass()==entry.getMass() ){
								found = true;
								break;
							}
						}
						if (!found){
							entries.add(entry);
							pw.println ( Core.doubleCutDigits ( mass, 4 ) + ", 2-" +  (int)Math.max(4, mass/1000+2));
						}
					}
					if (type == 1 ) pw.println(pep1.toList());
				}
				if (pw != null) pw.close();
			} catch (IOException e) {
				MessageWindow.showMessageDialog( "Error initiating inclusion list file. " + e, "Error", JOptionPane.ERROR_MESSAGE);
			}
			((ProgressBar.Task)task).setText ("done saving file", 0);
			return true;
		}
		return false;
	}


	/**
	 * Runs the full search and returns true when it was aborted or failed, and false when
	 * performAnalysisThreads completed. A missing result file also gives false. A run flagged as
	 * terminated beforehand returns true without touching any file.
	 */
	public boolean initiateAnalysis ( SwingWorker <Void, Void> task ){
		if ( isTerminated ){
			MessageWindow.showMessageDialog( "Analysis aborted by User.", "Analysis aborted!",  JOptionPane.ERROR_MESSAGE );
			return true;
		}
		final long start = System.currentTimeMillis();

		// clear result vector to avoid same results from multiple runs
		resultVector.clear();
		// reset peptide vector to remove old contaminants
		peptideVector.clear();
		System.out.println(Core.getDate() + "loading MS-File: " + massFile );
		System.out.println(Core.getDate() + "loading Fasta-File: " + fastaFile);
		System.out.println(Core.getDate() + "loading Properties-File: " + settingsFile );
		System.out.println(Core.getDate() + "saving to Result-File: " + resultFile);
		report.add("System information:"); 
		report.add("\tOperating system: " + System.getProperty( "os.name" ));
		report.add("\tAvailable cores: " + Runtime.getRuntime().availableProcessors());
		report.add("\tFree memory (bytes): " +Runtime.getRuntime().freeMemory());
		report.add("\tMaximum memory attempted to be used by JVM: " + Runtime.getRuntime().maxMemory());
		report.add("\tTotal memory available to JVM: " + Runtime.getRuntime().totalMemory());
		report.add(Core.getDate() + "loading MS-File: " + massFile );
		report.add(Core.getDate() + "loading Fasta-File: " + fastaFile);
		report.add(Core.getDate() + "loading Properties-File: " + settingsFile );
		report.add(Core.getDate() + "saving to Result-File: " + resultFile);
		// Called before digestion so that the FDR uses only scores recorded in this run.
		clearDecoy();
		if (resultFile != null){
			// The zip stream is opened before digestion. It is closed at the end of
			// performAnalysisThreads, or in the catch below when the analysis throws.
			ResultHandler.startZipStream(resultFile);
			Settings.load(this.settingsFile);
			System.out.println(Core.getDate() + "in-silico digestion ");
			if ( mode == JMeroX.MODE_BATCH ){ 
				((Task)task).setText ("in-silico proteolysis", 0);
			}
			else if (mode == JMeroX.MODE_STANDARD){
				((ProgressBar.Task)task).setText ("in-silico proteolysis", 0);
			}
			report.add(Core.getDate() + " started in-silico analysis");
			peptideVector = new Vector<Peptide>();
			proteinLengths = new Vector<String>();
			boolean performDecoy = Settings.getPerformDecoy();
			int proteinCount = 0;
			if ( Settings.getIncludeCrap() ) proteinCount = includeCrapDatabase( task, mode, performDecoy );
			digestProteins( task, mode, this.fastaFile, performDecoy, proteinCount );
			// Saved right after digestion, before modification adds peptide variants.
			ResultHandler.saveProteinLengths( proteinLengths );
			System.out.println(peptideVector.size() + " generated peptides in " + (System.currentTimeMillis()-start) + "ms.");
			report.add(Core.getDate() + " " + peptideVector.size() + " generated peptides in " + (System.currentTimeMillis()-start) + "ms.");
			System.out.println(Core.getDate() + "modifications");
			if ( mode == JMeroX.MODE_BATCH ){ 
				((Task)task).setText ("modification of peptides", 0);
			}
			else if (mode == JMeroX.MODE_STANDARD){
				((ProgressBar.Task)task).setText ("modification of peptides", 0);
			}
			modify();
			report.add(Core.getDate() + "modification of peptides. " + peptideVector.size() + " peptides overall");
			System.out.println(Core.getDate() + peptideVector.size() + " peptides overall.");
			System.out.println(Core.getDate() + "sorting peptides");
			// Sorted once more, now with SortPeptides, and the mass vector below is rebuilt to
			// match the order the search relies on.
			Collections.sort( peptideVector, new SortPeptides());
			report.add(Core.getDate() + "peptides sorted.");
			peptideMassVector.clear();
			for ( int i = 0; i < peptideVector.size(); i++ ){
				peptideMassVector.add(peptideVector.get(i).getRealMass());
			}
			System.out.println(Core.getDate() + "____________________________________________");
			System.out.println(Core.getDate() + "********************************************");
			System.out.println(Core.getDate() + "*************  Start Analysis  *************");
			System.out.println(Core.getDate() + "********************************************");
			System.out.println(Core.getDate() + "____________________________________________");
			try {
				// A completed analysis returns true, which this method turns into false; an
				// incomplete one gives true.
				if ( performAnalysisThreads ( massFile, task, start )){
					return false;
				}
				else{
					return true;
				}
			} catch (Exception e) {
				MessageWindow.showErrorDialog( "Error during analysis", e );
				executor.shutdown();
				MassDataHandler.closeFile();
				ResultHandler.closeZipStream();
				return true;
			}
		}
		else{
			report.add("Aborted: Result file location unknown");
			MessageWindow.showMessageDialog( "Analysis aborted!",  "Don\u00b4t know where to save the result!", JOptionPane.ERROR_MESSAGE ); 
		}
		return false;
	}


	/**
	 * Formats milliseconds as hh:mm:ss with two-digit padding. For example, 3723000 gives hh = 1,
	 * mm = 123000/60000 = 2 and ss = 3000/1000 = 3, so "01:02:03". Hours above 99 simply print
	 * more digits.
	 */
	public static String longToTime (long duration){
		int hh = (int)duration/3600000;
		String hString;
		if (hh < 10) hString = "0"+hh;
		else hString = hh + "";
		int mm = (int)((duration - (hh*3600000))/60000);
		String mString;
		if (mm < 10) mString = "0"+mm;
		else mString = ""+mm;
		int ss = (int)((duration - (hh*3600000)- (mm*60000))/1000);
		String sString;
		if (ss < 10) sString = "0"+ss;
		else sString = ""+ss;
		return hString + ":" + mString + ":" + sString; 
	}

	/**
	 * Replaces the whole container rather than emptying it.
	 */
	private void clearDecoy (){
		decoyContainer = new DecoyContainer();
	}

	/**
	 * Lets queued and running tasks finish; the spectrum and list loops stop at their next
	 * isTerminated check, and performAnalysisThreads shuts the executor down once every submitted
	 * task is done. Shutting it down here would discard the tasks the current spectrum still
	 * submits, and their futures would be awaited forever.
	 */
	public void terminateAnalysis(){
		isTerminated = true;
	}
	
	/**
	 * Generated new Threads and performs the core analysis
	 * After analysis the results are rated by the decoy analysis and saved
	 * @param massFile
	 * @param task
	 * @param start
	 * @return true if the analysis was completed
	 */
	private boolean performAnalysisThreads( String massFile, SwingWorker <Void, Void> task, long start ){
		// One worker thread and a queue of one. With CallerRunsPolicy, a submission that finds the
		// queue full runs on the spectrum-reading thread itself, which throttles how fast spectra
		// are read.
		if (Settings.getRunInBackground()){
			// if set to run in background only one thread is used
			executor = new ThreadPoolExecutor(1,1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true), new ThreadPoolExecutor.CallerRunsPolicy());
		}
		else{
			// runs the analysis threads with all accessible cores
			int processors = Runtime.getRuntime().availableProcessors();
			// One thread per core and a queue three times the core count. For example, 8 cores
			// allow 24 queued tasks before the submitting thread starts running tasks itself.
			executor = new ThreadPoolExecutor(processors, processors, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(processors*3, true), new ThreadPoolExecutor.CallerRunsPolicy());
		}
		// Every future is kept so all tasks can be awaited before the FDR step reads resultVector
		// and decoyContainer.
		List<Future<Double>>      dataList        = new ArrayList<Future<Double>>();
		List<Future<Double>>      decoyList       = new ArrayList<Future<Double>>();

		System.out.println(Core.getDate() + "Open MS-Data file: ");
		MassDataHandler.openFile(massFile);
		int candidateCount = 0;
		// Used as the divisor in the progress log, so a count of zero with a ready file would
		// raise an ArithmeticException there.
		int specMax = MassDataHandler.countSpectra(massFile);
		int specCount = 0;

		CrossLinker xl = Settings.getCrosslinker();
		double xlMass = xl.getRealMass();
		String spec1 = xl.getSpecificity1();
		String spec2 = xl.getSpecificity2();
		long possibleCand = 0;
		// if too many peptides the number of candidates is only estimated
		if (peptideVector.size() > 5000){
			long c1 = 0;
			long c2 = 0;
			for (int i = 0; i < peptideVector.size(); i++ ){
				Peptide peptide1 = peptideVector.get(i);
				String pep1 = peptide1.getSequence();
				for ( int k = 0; k < spec1.length(); k++ ){
					if ( pep1.contains(String.valueOf(spec1.charAt(k))) ) c1++;
				}
				for ( int k = 0; k < spec2.length(); k++ ){
					if ( pep1.contains(String.valueOf(spec2.charAt(k))) ) c2++;
				}
			}
			possibleCand = (c1*c2)/1000;
			possibleCand *= 1000;
			System.out.println(Core.getDate() + "estimated " + Long.toString(possibleCand) + " possible candidates");
			report.add( Core.getDate() + "estimated " + Long.toString(possibleCand) + " possible candidates."  );
		}
		else{
			for (int i = 0; i < peptideVector.size(); i++ ){
				Peptide peptide1 = peptideVector.get(i);
				for (int j = i; j < peptideVector.size(); j++ ){
					Peptide peptide2 = peptideVector.get(j);

					String pep1 = peptide1.getSequence();
					String pep2 = peptide2.getSequence();
					// okay, this can also be a factor of 2 bigger of there really are 2x the same peptide in this case
					if (peptide1.getDecoy() || peptide2.getDecoy() ) continue;

					// The count rises once for each pair of specificity characters that fits
					// either orientation, so a pair can count several times.
					for ( int k = 0; k < spec1.length(); k++ ){
						for ( int l = 0; l < spec2.length(); l++ ){
							if ( (pep1.contains(String.valueOf(spec1.charAt(k))) && pep2.contains(String.valueOf(spec2.charAt(l)))) 
									|| (pep2.contains(String.valueOf(spec1.charAt(k))) && pep1.contains(String.valueOf(spec2.charAt(l))))) 
							{
								possibleCand++;
							}
						} 
					}
				}
			}
			System.out.println(Core.getDate() + "determined " + Long.toString(possibleCand) + " possible candidates");
			report.add(Core.getDate() + "determined " + Long.toString(possibleCand) + " possible candidates" );
		}
		double usedPrecision = Settings.getPrecisionMS();
		double dValue = Settings.getIsotopicDist();
		int nValue = Settings.getIsotopicDev();
		double minMass = peptideVector.firstElement().getRealMass();
		double maxMass = peptideVector.lastElement().getRealMass();
		report.add(Core.getDate() + "Opened result file" );
		int spectraWithPair = 0;
		double deadEndMass = Settings.getDeadEndMass() + Settings.ProtonRealMass();
		while( MassDataHandler.isReady() && !isTerminated ){
			Spectrum spec = MassDataHandler.getNextSpectrum();
			// The logged percentage uses specCount before it is raised for this spectrum.
			System.out.println(Core.getDate() + (100*specCount)/(specMax) + "% - Spec: " + spec.toString() );
			if ((spec.getRealMass() < Settings.getMaxMass()) && spec.getRealMass() > Settings.getMinMass()) {
				boolean decoy = true;
                // Only spectra inside the mass range are counted here, so the final report gives
                // candidates per in-range spectrum.
                specCount++;
				long now = System.currentTimeMillis();
				long elapsed = now - start;
				if ( mode == JMeroX.MODE_BATCH ){
					((Task)task).setSpectraCount(specCount);
					((Task)task).setText ( specCount + " of " + specMax + " spectra compared to\n" + Long.toString(possibleCand) + " theoretical candidates.\n" + candidateCount +" possible cross-links identified.", elapsed);
				}
				else if (mode == JMeroX.MODE_STANDARD){
					((ProgressBar.Task)task).setSpectraCount(specCount);
					((ProgressBar.Task)task).setText ( specCount + " of " + specMax + " spectra compared to\n" + Long.toString(possibleCand) + " theoretical candidates.\n" + candidateCount +" possible cross-links identified.", elapsed);
				}
				
				double precursorMass = spec.getRealMass();
				// Unlike printIdentifiedCandidates, this test does not require deisotoping for the
				// mass-pair search.
				if (  Settings.getMS2Unit() && xl.getEssentialModSite1().size() > 0  && xl.getEssentialModSite2().size() > 0 && Settings.getRiseMode() ){
					Vector<MassPair> pairs = spec.findMassPairs();

					// only spectra with a valid pair are analysed
					if ( pairs != null ){
						Vector <Candidate> spectrumCandidates = new Vector<Candidate>();
						spectraWithPair++;
						double ms2Precision = Settings.getPrecisionMS2();
						for ( MassPair pair: pairs){
							// Fresh lists for each pair, so only peptides matching this pair's
							// masses are combined below.
							Vector <Peptide> possiblePeptideA = new Vector<Peptide>();
							Vector <Peptide> possiblePeptideB = new Vector<Peptide>();
							double pepMassA = pair.getMassA();
							double pepMassB = pair.getMassB();
							// RISE mode 0: Dead-end
							if (Settings.getDeadEnd() && pepMassA == deadEndMass){
								for ( Peptide pep: peptideVector ){
									if ( Math.abs( precursorMass - (pep.getRealMass()+ deadEndMass + xlMass - Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
										
										decoy = pep.getDecoy();
										Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.DEADEND);
										if ( tempCandidate.isValidCandidate() ){
											tempCandidate.setFolder(1 + candidateCount/250);
											spectrumCandidates.add( tempCandidate );
										}
									}
								}
							}
							// RISE mode 1: intrapeptidal
							if ( Settings.getIntraPeptidal() && pepMassA == 0.0 ){
								for ( Peptide pep: peptideVector ){
									if ( Math.abs( precursorMass - (pep.getRealMass() + xlMass)) / precursorMass < usedPrecision/1000000 ){
										decoy = pep.getDecoy();
										Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.INTRAPEPTIDE);
										if ( tempCandidate.isValidCandidate() ){
											tempCandidate.setFolder(1 + candidateCount/250);
											spectrumCandidates.add( tempCandidate );
										}
									}
								}
							}
							for (int i = 0; i < peptideMassVector.size(); i++){
								double mass = peptideMassVector.get(i);
								if ( Math.abs((mass - pepMassA)/precursorMass*1000000) < ms2Precision ){
									Peptide pep = peptideVector.get( i );
									possiblePeptideA.add( pep );
									pep.calculateIons();
									peptideVector.set(i, pep); 
								}
								else if (mass > pepMassA ) break;

							}
							for (int i = 0; i < peptideMassVector.size(); i++){
								double mass = peptideMassVector.get(i);
								if (Math.abs((mass - pepMassB)/precursorMass*1000000) < ms2Precision){
									Peptide pep = peptideVector.get( i );
									possiblePeptideB.add( pep );
									pep.calculateIons();
									peptideVector.set(i, pep); 
								}
								else if (mass > pepMassB ) break;
							}
							for (Peptide pep1: possiblePeptideA){
								for (Peptide pep2: possiblePeptideB){
									// addtion of proton needs to be corrected for two peptide-positions
									if ( Math.abs( precursorMass - (pep1.getRealMass()+ pep2.getRealMass() + xlMass - Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
										
										// The candidate counts as a decoy when either peptide is a
										// decoy, and is then routed to DecoyAnalysis below.
										decoy = (pep1.getDecoy() || pep2.getDecoy());
										Candidate tempCandidate = new Candidate(pep1, pep2, Settings.getCrosslinker(), decoy);
										if ( tempCandidate.isValidCandidate() ){
											// The folder comes from the count before any
											// increment. For example, candidateCount 249 gives 1
											// and 250 gives 2.
											tempCandidate.setFolder(1 + candidateCount/250);
											spectrumCandidates.add( tempCandidate );
											
										}
									}
								}
							}
						}

						// now check if no two found candidate have the same toString case
						if ( spectrumCandidates.size() > 1 ){
							for ( int i = spectrumCandidates.size()-1; i >= 0; i-- ){
								Candidate cand = spectrumCandidates.get(i);
								for ( int j = 0; j < i; j++ ){
									Candidate compCand = spectrumCandidates.get(j);
									if ( cand.toString().equals(compCand.toString())){
										spectrumCandidates.remove(i);
										break;
									}
								}
							}
						}
						
						// Only target candidates raise candidateCount, save the spectrum and get
						// an identifier. The first target submitted gets identifier 1.
						// saveSpectrum runs once for every target candidate of the spectrum.
						for ( Candidate tempCandidate: spectrumCandidates ){
							if ( tempCandidate.getDecoy() ){
								System.out.println( Core.getDate() + "Decoy-candidate identified: " + tempCandidate.toString() );
								Callable<Double> worker = new DecoyAnalysis( tempCandidate, spec, task, start, mode );
								Future<Double> submit = executor.submit(worker);
								decoyList.add(submit);
							}
							else {
								candidateCount++;
								ResultHandler.saveSpectrum( spec );
								System.out.println( Core.getDate() + "Candidate identified: " + tempCandidate.toString()  );
								Callable<Double> worker = new DataAnalysis( tempCandidate, spec, task, start, mode, candidateCount );
								Future<Double> submit = executor.submit(worker);
								dataList.add(submit);
								if ( mode == JMeroX.MODE_STANDARD ){
									((ProgressBar.Task)task).setCandidateCount(candidateCount);
								}
							}
						}
					}
				}
				else{
					// Same brute-force search as in printIdentifiedCandidates, but each valid
					// candidate is submitted to the pool instead of being written to a list.
					int jP2 = peptideVector.size()-1;
					for ( int i = 0; i < peptideVector.size(); i++ ){
						Peptide pep = peptideVector.get(i);

						// DEAD-ENDS
						if ( Settings.getDeadEnd() && Math.abs( precursorMass - (pep.getRealMass()+ deadEndMass + xlMass - Settings.ProtonRealMass())) / precursorMass < usedPrecision/1000000 ){
							decoy = pep.getDecoy();
							Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.DEADEND);
							if ( tempCandidate.isValidCandidate() ){
								tempCandidate.setFolder(1 + candidateCount/250);
								if ( !decoy ){
									candidateCount++;
									ResultHandler.saveSpectrum( spec );
									System.out.println( Core.getDate() + "Candidate-dead-end identified: " + tempCandidate.toString() );
									Callable<Double> worker = new DataAnalysis( tempCandidate, spec, task, start, mode, candidateCount );
									Future<Double> submit = executor.submit(worker);
									dataList.add(submit);
									if ( mode == JMeroX.MODE_STANDARD ){
										((ProgressBar.Task)task).setCandidateCount(candidateCount);
									}
								}
								else {
									System.out.println( Core.getDate() + "Decoy-dead-end identified: " + tempCandidate.toString() );
									Callable<Double> worker = new DecoyAnalysis( tempCandidate, spec, task, start, mode );
									Future<Double> submit = executor.submit(worker);
									decoyList.add(submit);
								}
							}
						}
						if ( Settings.getIntraPeptidal() && Math.abs( precursorMass - (pep.getRealMass() + xlMass)) / precursorMass < usedPrecision/1000000 ){
							decoy = pep.getDecoy();
							Candidate tempCandidate = new Candidate(pep, Settings.getCrosslinker(), decoy, Candidate.INTRAPEPTIDE);
							if ( tempCandidate.isValidCandidate() ){
								tempCandidate.setFolder(1 + candidateCount/250);
								if ( !decoy ){
									candidateCount++;
									ResultHandler.saveSpectrum( spec );
									System.out.println( Core.getDate() + "Candidate-intrapeptidal identified: " + tempCandidate.toString() );
									Callable<Double> worker = new DataAnalysis( tempCandidate, spec, task, start, mode, candidateCount );
									Future<Double> submit = executor.submit(worker);
									dataList.add(submit);
									if ( mode == JMeroX.MODE_STANDARD ){
										((ProgressBar.Task)task).setCandidateCount(candidateCount);
									}
								}
								else {
									System.out.println( Core.getDate() + "Decoy-intrapeptidal identified: " + tempCandidate.toString() );
									Callable<Double> worker = new DecoyAnalysis( tempCandidate, spec, task, start, mode );
									Future<Double> submit = executor.submit(worker);
									decoyList.add(submit);
								}
							}
						}
						double searchMass = precursorMass - (peptideMassVector.get(i) + xlMass - Settings.ProtonRealMass());
						boolean foundJP2 = false;
						if (searchMass < maxMass && searchMass > minMass){
							for (int j = jP2; j >= i; j--){
								for ( int isotope = 0; isotope <= nValue; isotope++ ){
									double mass = peptideMassVector.get(j);
									if (Math.abs(searchMass - mass - (dValue * isotope)) / precursorMass < usedPrecision/1000000 ){
										if ( !foundJP2 ){
											foundJP2 = true;
											jP2 = j;
										}
										Peptide pep1 = peptideVector.get( i );
										Peptide pep2 = peptideVector.get( j );
										decoy = pep1.getDecoy() || pep2.getDecoy();
										Candidate tempCandidate = new Candidate( pep1, pep2, Settings.getCrosslinker(), decoy);
										if (tempCandidate.isValidCandidate()) {
											// Ions are calculated only on pairs that form a valid
											// candidate, right before that candidate is handed to
											// a worker.
											pep1.calculateIons();
											pep2.calculateIons();
											peptideVector.set(i, pep1);
											peptideVector.set(j, pep2);
											tempCandidate.setFolder(1 + candidateCount/250);
											if ( !decoy ){
												candidateCount ++;
												ResultHandler.saveSpectrum( spec );
												System.out.println( Core.getDate() + "Candidate identified: " + tempCandidate.toString() );
												Callable<Double> worker = new DataAnalysis( tempCandidate, spec, task, start, mode, candidateCount  );
												Future<Double> submit = executor.submit(worker);
												dataList.add(submit);
												if ( mode == JMeroX.MODE_STANDARD ){
													((ProgressBar.Task)task).setCandidateCount(candidateCount);
												}
											}
											else {
												System.out.println( Core.getDate() + "Decoy-candidate identified: " + tempCandidate.toString() );
												Callable<Double> worker = new DecoyAnalysis( tempCandidate, spec, task, start, mode );
												Future<Double> submit = executor.submit(worker);
												decoyList.add(submit);
											}
										}
									}
									else if 	(mass + (dValue * nValue) < searchMass ) break;
								}
							}
						}
					}
				}
			}
		}
		System.out.println(Core.getDate() + "____________________________________________" );
		System.out.println(Core.getDate() + "********************************************" );
		System.out.println(Core.getDate() + "*************  Analysis Done  **************" );
		System.out.println(Core.getDate() + "********************************************" );
		System.out.println(Core.getDate() + "____________________________________________" );
		if( Settings.getRiseMode() ) System.out.println(Core.getDate() + spectraWithPair + " spectra with pair");


		long elapsed = System.currentTimeMillis() - start;
		System.out.println(Core.getDate() + "Finished analysis in " + longToTime(elapsed));
		report.add(Core.getDate() + "Finished analysis in " + longToTime(elapsed));
		report.add(candidateCount + " candidates identified in " + specCount + " spectra.");
		if ( Settings.getRiseMode() ) report.add("Spectra identified in RISE mode: " + spectraWithPair + "/" + specCount);
		
		// The report is saved before the futures are awaited, so it does not wait for the scoring
		// to finish.
		ResultHandler.saveReport( report );
		report.clear();
		
		// Waits for every target task, then every decoy task. A task's exception is printed and
		// the wait continues, so one failure does not stop the save.
		for(Future<Double> future : dataList) {
			try{
				future.get();
			} catch (InterruptedException e){
				e.printStackTrace();
			} catch (ExecutionException e){
				e.printStackTrace();
			}
		}
		for(Future<Double> future : decoyList) {
			try{
				future.get();
			} catch (InterruptedException e){
				e.printStackTrace();
			} catch (ExecutionException e){
				e.printStackTrace();
			}		
		}
		executor.shutdown();
		// A terminated run saves the decoy statistics, settings and unfiltered results without
		// setting local FDRs, and returns false.
		if (this.isTerminated){ 
			MassDataHandler.closeFile();
			Decoy decoyAnalysis = this.decoyContainer.getDecoyAnalysis(Candidate.INTERPEPTIDE);
			Decoy type0DecoyAnalysis = this.decoyContainer.getDecoyAnalysis( Candidate.DEADEND );
			Decoy type1DecoyAnalysis = this.decoyContainer.getDecoyAnalysis( Candidate.INTRAPEPTIDE );
			ResultHandler.saveDecoy( decoyAnalysis, type0DecoyAnalysis, type1DecoyAnalysis );
			ResultHandler.saveSettings();
			ResultHandler.saveResults(resultVector);
			ResultHandler.closeZipStream();
			return false; 
		}
		MassDataHandler.closeFile();
		Decoy decoyAnalysis = this.decoyContainer.getDecoyAnalysis(Candidate.INTERPEPTIDE);
		Decoy type0DecoyAnalysis = this.decoyContainer.getDecoyAnalysis( Candidate.DEADEND );
		Decoy type1DecoyAnalysis = this.decoyContainer.getDecoyAnalysis( Candidate.INTRAPEPTIDE );
		
		// check fdr cutoff here
		double fdrCutOff = Settings.getFdrCutOff();
		boolean applyFdr = Settings.getApplyFdr();
		// The interpeptide cut-off is a floor for the other two types. For example, interpeptide
		// 35 and dead-end 20 give a dead-end cut-off of 35.
		int scoreCutOff = decoyAnalysis.getScore( fdrCutOff );
		int scoreType0CutOff = Math.max( type0DecoyAnalysis.getScore( fdrCutOff ), scoreCutOff );
		int scoreType1CutOff = Math.max( type1DecoyAnalysis.getScore( fdrCutOff ), scoreCutOff );
		// Walks backward so that remove(i) does not shift entries not yet visited. Each entry is
		// parsed, given its local FDR from its own type's distribution, and written back. With
		// applyFdr on, it is then dropped if its score is below its type's cut-off.
		for ( int i = resultVector.size()-1; i >= 0; i-- ){
			Result result = Result.parseResult( resultVector.get(i) );
			double score = result.getScore();
			// Stays -1.0 only for a type outside the three cases, and such an entry is left
			// unchanged.
			double localFDR = -1.0;
			switch ( result.getCandidate().getCrossLinkType() )
			{
				case Candidate.DEADEND:
					localFDR = type0DecoyAnalysis.getFDR( score );
					result.setLocalFDR( localFDR );
					resultVector.set(i, result.toEntry());
					if( applyFdr && score < scoreType0CutOff ) resultVector.remove( i );
					break;
				case Candidate.INTRAPEPTIDE:
					localFDR = type1DecoyAnalysis.getFDR( score );
					result.setLocalFDR( localFDR );
					resultVector.set(i, result.toEntry());
					if( applyFdr && score < scoreType1CutOff ) resultVector.remove( i );
					break;
				case Candidate.INTERPEPTIDE:
					localFDR = decoyAnalysis.getFDR( score );
					result.setLocalFDR( localFDR );
					resultVector.set(i, result.toEntry());
					if( applyFdr && score < scoreCutOff ) resultVector.remove( i );
					break;
			}
		}
		ResultHandler.saveDecoy( decoyAnalysis, type0DecoyAnalysis, type1DecoyAnalysis );
		ResultHandler.saveSettings();
		ResultHandler.saveResults(resultVector);
		ResultHandler.closeZipStream();
		return true;
		
	}


	/*
	 * Digests the bundled cRAP contaminant database the same way as the fasta file
	 * and returns the number of proteins digested
	 */
	private int includeCrapDatabase( SwingWorker <Void, Void> task, int mode, boolean performDecoy ){
		// Digests the contaminant proteins into the same peptideVector as the main FASTA, with the
		// same static modifications, digest choice and decoy generation.
		int proteinCount = 0;
		try{
			// Read from the classpath root. If the resource is missing, the null stream makes the
			// reader construction throw; the catch below shows the error and the method returns 0.
			InputStream is = getClass().getResourceAsStream("/crap.fasta");
			InputStreamReader isr = new InputStreamReader( is );
			BufferedReader br = new BufferedReader( isr );
	        FastaHandler.openFastaFromStream ( br );
	        while ( FastaHandler.isReady() ){
	        	Protein protein = FastaHandler.getNextProtein();
	        	// A null protein stops the whole analysis, not only this loop, through
	        	// isTerminated.
	        	if ( protein == null ) { terminateAnalysis(); break; }
	        	proteinLengths.add( protein.toProteinLengthEntry( true ) );
	        	if ( mode == JMeroX.MODE_BATCH ){ 
	                ((Task)task).setText ("digesting " + protein.getName() + "\n" + (++proteinCount) + " proteins digested\n" + peptideVector.size() + " peptides generated", 0);
	            }
	            else if (mode == JMeroX.MODE_STANDARD){
	                ((ProgressBar.Task)task).setText ("digesting " + protein.getName() + "\n" + (++proteinCount) + " proteins digested\n" + peptideVector.size() + " peptides generated", 0);
	            }
	        	// Static modifications are applied to the protein before digestion, so every
	        	// peptide inherits them.
	        	for (int i = 0; i < Settings.statVector.size(); i++ ){
					protein.modifyStatic(Settings.statVector.get(i));
				}
				// Unspecific digestion takes priority over semi-unspecific, which takes priority
				// over site-specific digestion.
				if (Settings.getUnspecifcDigest()){
					unspecificDigest( protein, false );
				}
				else if (Settings.getSemiUnspecifcDigest()){
					semiUnspecificDigest( protein, false );
				}
				else digest( protein, false );
				if ( performDecoy ){
					// The first and last characters are removed before scrambling. The decoy
					// protein is always cut with the site-specific digest, whatever digestion the
					// target used.
					String sequence = protein.getSequence().substring(1,protein.getSequence().length() - 1);
					// Decoy type 0 shuffles while keeping site residues in place, 1 shuffles
					// everything, 2 reverses, and any other value falls back to type 0.
					switch ( Settings.getDecoyType() )
					{
						case 0:
							sequence = shuffleAndKeepSites( sequence );
							break;
						case 1:
							sequence = shuffleSequence( sequence );
							break;
						case 2:
							sequence = invertSequence( sequence );
							break;
						default:
							sequence = shuffleAndKeepSites( sequence );
					}
					protein = new Protein( protein.getName() ,sequence );
					digest( protein, true );
				}
	        }
	        
		}
		catch( Exception e ){
			MessageWindow.showErrorDialog( "Error loading cRAP database", e );
		}
		return proteinCount;
	}

	/**
	 * uses a file to generate all possible peptides and if selected a decoy set
	 * includes everything that the FastaHandler-class can handle
	 * @param task
	 * @param mode decides which task type receives the progress text
	 * @param file
	 * @param performDecoy
	 * @param proteinCount uses the set already included in case you already included the crap proteins
	 * @return the number of digested proteins
	 */
	private int digestProteins(SwingWorker <Void, Void> task, int mode, String file, boolean performDecoy, int proteinCount){
		FastaHandler.openFasta(file);
		long start = System.currentTimeMillis();
		while ( FastaHandler.isReady() ){
			Protein protein = FastaHandler.getNextProtein();
			// A null protein terminates the analysis; peptides digested so far are still sorted
			// and de-duplicated below.
			if ( protein == null ) { terminateAnalysis(); break; }
			proteinLengths.add( protein.toProteinLengthEntry( true ) );
			if ( mode == JMeroX.MODE_BATCH ){ 
                ((Task)task).setText ("digesting " + protein.getName() + "\n" + (++proteinCount) + " proteins digested\n" + peptideVector.size() + " peptides generated", 0);
            }
            else if (mode == JMeroX.MODE_STANDARD){
                ((ProgressBar.Task)task).setText ("digesting " + protein.getName() + "\n" + (++proteinCount) + " proteins digested\n" + peptideVector.size() + " peptides generated", 0);
            }
			for (int i = 0; i < Settings.statVector.size(); i++ ){
				protein.modifyStatic(Settings.statVector.get( i ));
			}
			if (Settings.getUnspecifcDigest()){
				unspecificDigest( protein, false );
			}
			else if (Settings.getSemiUnspecifcDigest()){
				semiUnspecificDigest( protein, false );
			}
			else digest( protein, false );
			if ( performDecoy ){
				String sequence = protein.getSequence().substring(1,protein.getSequence().length() - 1);
				switch ( Settings.getDecoyType() )
				{
					case 0:
						sequence = shuffleAndKeepSites( sequence );
						break;
					case 1:
						sequence = shuffleSequence( sequence );
						break;
					case 2:
						sequence = invertSequence( sequence );
						break;
					default:
						sequence = shuffleAndKeepSites( sequence );
				}
				protein = new Protein( protein.getName() ,sequence );
				digest( protein, true );
			}
		}
		if ( mode == JMeroX.MODE_BATCH ){
			((Task)task).setText ("done with proteolysis, starting to sort", 0);
		}
		else if (mode == JMeroX.MODE_STANDARD){
			((ProgressBar.Task)task).setText ("done with proteolysis, starting to sort", 0);
        }
		System.out.println("Done with proteolysis " + peptideVector.size() + " peptides in " +  (System.currentTimeMillis() - start ) + " ms");
		
		FastaHandler.closeFasta();
		start = System.currentTimeMillis( );
		// Sorting by sequence places identical sequences next to each other, which the duplicate
		// removal below depends on.
		Collections.sort(peptideVector, new SortPeptideSequence());
		System.out.println("Sorting in " +  (System.currentTimeMillis() - start ) + " ms");
		if ( mode == JMeroX.MODE_BATCH ){
			((Task)task).setText ("Sorted in " +  (System.currentTimeMillis() - start ) + " ms. Starting to delete duplicates", 0);
        }
        else if (mode == JMeroX.MODE_STANDARD){
            ((ProgressBar.Task)task).setText ("Sorted in " +  (System.currentTimeMillis() - start ) + " ms. Starting to delete duplicates", 0);
        }
		start = System.currentTimeMillis( );
		// On an empty peptide list, lastElement throws NoSuchElementException.
		Peptide lastPep = peptideVector.lastElement();
		StringBuilder proteinText = new StringBuilder (lastPep.getProtein());
		// Compares each peptide with the following one. For sorted [P0 "AK", P1 "AK", P2 "CK"]: P2
		// keeps its own protein text, then P1 starts a new text, then P0 matches P1, so P1 is
		// removed and P0 ends with P1's protein plus " and " plus P0's position when the positions
		// differ.
		for ( int i = peptideVector.size() - 2; i >= 0; i-- ){
			Peptide pep = peptideVector.get(i);
			if (lastPep.getSequence().equals(pep.getSequence())){
				peptideVector.remove(i+1);
				if (!lastPep.getPosition().equals(pep.getPosition())) proteinText.append(" and " + pep.getPosition()); 
			}
			else {
				lastPep.setProtein(proteinText.toString());
				proteinText = new StringBuilder(pep.getProtein());
			}
			lastPep = pep;
		}
		lastPep.setProtein(proteinText.toString());
		System.out.println("Peptides left after removal of duplicates: " + peptideVector.size() + " " + (System.currentTimeMillis() - start ) + " ms " );
		if (mode == JMeroX.MODE_BATCH){
			((Task)task).setText ("Peptides left after removal of duplicates: " + peptideVector.size() + " " + (System.currentTimeMillis() - start ) + " ms ", 0);
        }
        else if (mode == JMeroX.MODE_STANDARD){
            ((ProgressBar.Task)task).setText ("Peptides left after removal of duplicates: " + peptideVector.size() + " " + (System.currentTimeMillis() - start ) + " ms ", 0);
        }
		return proteinCount;
	}
	
	
	
	/**
	 * cuts all sites and strores all possible peptides
	 * considers forbidden sites in any case
	 * @param protein
	 * @param decoy
	 */
	private void digest(Protein protein, boolean decoy){
		Vector<ProteaseSite> sites = new Vector<ProteaseSite>();
		Vector<ProteinSite> proteinSite = new Vector <ProteinSite>();
		ProteaseSite site;
		
		// Pseudo-sites that mark cleavage at the sequence start (index 0) and end (index length).
		// Only entries from index 2 on are matched against the sequence.
		sites.add( new ProteaseSite ("?{", 1," ", false) ); // startsite
		sites.add( new ProteaseSite ("}?", 1," ", false) ); // endsite
		sites.addAll( Settings.sites );						// now allow all possible sites
		String sequence = protein.getSequence();

		// add all sites 
		proteinSite.add( new ProteinSite(sites.get(0),0 ) ); // add start site 
		proteinSite.add( new ProteinSite(sites.get(1), sequence.length() ) );// add end site 
		for (int i = 1; i < sequence.length() - 1; i++){
			for (int j = 2; j < sites.size(); j++){
				site = sites.get(j);
				int siteLength = site.getSite().length();
				boolean blocked = false;
                // Chooses the residue checked against the blocking residue: position i + cutAt, or
                // i − 1 when cutAt is 0. For example, a site "K" with cutAt 1 and blocked "P" is
                // not cut in "...KP...".
                int block = site.getCutAt();
                if (block ==  0) block = -1;
                if (i + block >= 0 && i + block + 1 < sequence.length()){
                    if(site.getBlocked().equals( sequence.substring(i + block, i + block + 1) )	) blocked = true;
                }
				// Keeps cleavage points away from both ends: the cut index must exceed 1, and the
				// site must end before the last character.
				if (i + site.getCutAt() + siteLength < sequence.length() - 1 && i + site.getCutAt() > 1){
					if (site.getSite().equals( sequence.substring( i, i + siteLength))  &&  !blocked  ){
						proteinSite.add( new ProteinSite(site, i + site.getCutAt()) ); 
					}
				}
			}
		}

		// filter for doubles and keep the one that's forbidden if possible 
		Collections.sort( proteinSite, new SortSites());
		// This relies on SortSites placing equal cleavage positions next to each other. The merged
		// entry is forbidden when either merged entry was, and a forbidden entry is the one kept.
		ProteinSite lastSite = proteinSite.lastElement();
		// Walks backward and, for each equal cleavage index, merges the two entries. lastSite is
		// read again from index i so it points at the surviving entry.
		for (int i = proteinSite.size() - 2; i >= 0; i--){
			ProteinSite thisSite = proteinSite.get(i);
			if (lastSite.getCleavageSite() == thisSite.getCleavageSite()){
				proteinSite.get(i).setForbidden(lastSite.getForbidden() || thisSite.getForbidden());
				proteinSite.remove(lastSite.getForbidden() ? i : i+1);
			}
			lastSite = proteinSite.get(i);
		}

		// only until the region is found to be broken does the peptide get kept
		// meaning if Keratins show 10 possibilities for trypsine cleavage but are
		// only supposed to have 2 complete, any site specificity could become obsolete!
		int minLength = Settings.getMinPepLength();
		// Every later site j closes a peptide started at site i. The protease site counts are
		// cleared for each new start, so missed cleavages are counted per start.
		for (int i=0; i < proteinSite.size(); i++){
			for (int j=0; j<sites.size(); j++){
				sites.get(j).clearSiteCount();
			}
			for (int j=i+1; j < proteinSite.size(); j++){
				ProteinSite siteA = proteinSite.get(i);
				ProteinSite siteB = proteinSite.get(j);
				String tempPep = sequence.substring(siteA.getCleavageSite(), siteB.getCleavageSite());
				// Pieces shorter than the minimum length are skipped and do not add to the
				// missed-cleavage count.
				if (tempPep.length() >= minLength) {
					// Boundary markers are added when missing. For example, "AGK" becomes "[AGK]",
					// while a piece that already starts with '{' keeps it.
					if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '['  ){
						tempPep = "[" + tempPep;
					}
					if ( tempPep.charAt(tempPep.length()-1) != '}' && tempPep.charAt(tempPep.length()-1) != ']' ){
						tempPep += "]";
					}
					// The peptide spans from cleavage index i to one before cleavage index j.
					Peptide pep = new Peptide( protein.getName(), tempPep, decoy, (proteinSite.get(i)).getCleavageSite(), (proteinSite.get(j)).getCleavageSite() - 1);
					// A forbidden start site with cutAt 0 forbids the first position. A forbidden
					// end site with cutAt above 0 forbids the last position.
					if (siteA.getForbidden() && siteA.getProteaseSite().getCutAt() == 0){
						pep.setForbidden(1);
					}
					if (siteB.getForbidden() && siteB.getProteaseSite().getCutAt() > 0) pep.setForbidden(pep.getLength());
					if (pep.getRealMass() < Settings.getMaxMass() && pep.isCrosslinkable()) peptideVector.add( pep );
					// The count belongs to the ProteaseSite shared by all sites of that type. With
					// a missed value of 2, pieces ending at the first, second and third site of
					// that type are kept, and the loop stops after the third.
					proteinSite.get(j).getProteaseSite().addSiteCount();
					if (proteinSite.get(j).getProteaseSite().getSiteCount() > (proteinSite.get(j).getProteaseSite().getMissed())){
						break;
					}
				}
			}
		}
	}

	/**
	 * cuts all sites and stores all peptides of allowed length starting or ending at a site
	 * @param protein
	 * @param decoy
	 */
	private void semiUnspecificDigest(Protein protein, boolean decoy){
		int min = Settings.getMinPepLength();
		int max = Settings.getMaxPepLength();
		Vector<ProteaseSite> sites = new Vector<ProteaseSite>();
		Vector<ProteinSite> proteinSite = new Vector <ProteinSite>();
		ProteaseSite site;
		
		sites.add( new ProteaseSite ("?{", 1," ", false) ); // startsite
		sites.add( new ProteaseSite ("}?", 1," ", false) ); // endsite
		sites.addAll( Settings.sites );						// now allow all possible sites
		String sequence = protein.getSequence();
		
		proteinSite.add( new ProteinSite(sites.get(0),0 ) ); // add start site 
		proteinSite.add( new ProteinSite(sites.get(1), sequence.length() ) );// add end site 
		for (int i = 1; i < sequence.length() - 1; i++){
			for (int j = 2; j < sites.size(); j++){
				site = sites.get(j);
				int siteLength = site.getSite().length();
				boolean blocked = false;
                int block = site.getCutAt();
                if (block ==  0) block = -1;
                if (i + block >= 0 && i + block + 1 < sequence.length()){
                    if(site.getBlocked().equals( sequence.substring(i + block, i + block + 1) )	) blocked = true;
                }
				if (i + site.getCutAt() + siteLength < sequence.length() - 1 && i + site.getCutAt() > 1){
					if (site.getSite().equals( sequence.substring( i, i + siteLength))  &&  !blocked  ){
						proteinSite.add( new ProteinSite( site, i + site.getCutAt()) ); 
					}
				}
			}
		}

		// filter for doubles and keep the one that's forbidden if possible 
		Collections.sort( proteinSite, new SortSites());
		ProteinSite lastSite = proteinSite.lastElement();
		for (int i = proteinSite.size() - 2; i >= 0; i--){
			ProteinSite thisSite = proteinSite.get(i);
			if (lastSite.getCleavageSite() == thisSite.getCleavageSite()){
				proteinSite.get(i).setForbidden(lastSite.getForbidden() || thisSite.getForbidden());
				proteinSite.remove(lastSite.getForbidden() ? i : i+1);
			}
			lastSite = proteinSite.get(i);
		}

		// For every cleavage index, lengths from min up to max − 1 are taken both ending at and
		// starting at that index.
		for ( ProteinSite site1: proteinSite ){
			int cleavageSite = site1.getCleavageSite();
			for (int length = min; length < max; length++){
                String tempPep = null;
                try{
                    // A window that runs past either end throws, and the catch skips that length.
                    // For example, cleavage index 3 with length 5 would start at −2.
                    tempPep = sequence.substring(cleavageSite - length, cleavageSite);
                    if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '[' ){
                        // A missing start marker becomes "{" for length 1 and "[" otherwise.
                        if( length > 1 ) tempPep = "[" + tempPep;
                        else tempPep = "{" + tempPep;
                    }
                    if ( tempPep.charAt(tempPep.length()-1) != '}' && tempPep.charAt(tempPep.length()-1) != ']' ){
                        tempPep += "]";
			       }
                    // Here the end position passed is the cleavage index itself, not one less as
                    // in digest.
                    Peptide pep = new Peptide(protein.getName(), tempPep, decoy, cleavageSite - length, cleavageSite);
                    if (pep.getRealMass() < Settings.getMaxMass() && pep.isCrosslinkable()) peptideVector.add( pep );
                }
                catch(Exception e){
                }
                try{
                    // this catches the nondistinct c-terminal peptide
                    tempPep = sequence.substring(cleavageSite, cleavageSite + length);
                    if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '[' ){
                        if( length > 1 ) tempPep = "[" + tempPep;
                        else tempPep = "{" + tempPep;
                    }
                    if ( tempPep.charAt(tempPep.length()-1) != '}' && tempPep.charAt(tempPep.length()-1) != ']' ){
                        tempPep += "]";
                    }
                    Peptide pep = new Peptide(protein.getName(), tempPep, decoy, cleavageSite, cleavageSite + length);
                    if (pep.getRealMass() < Settings.getMaxMass() && pep.isCrosslinkable()) peptideVector.add( pep );
                }
                catch(Exception e){
                } 
            }
		}
	}

	/**
	 * cleaves in all possible positions and stores everything in between that fulfills criteria
	 * does not consider sites, only the peptide length is used for filtering
	 * @param protein
	 * @param decoy
	 */
	private void unspecificDigest(Protein protein, boolean decoy){
		int min = Settings.getMinPepLength();
		int max = Settings.getMaxPepLength();
		String sequence = protein.getSequence(); // use direct sequence to prevent error when modifying
		// startPos begins at 1, skipping the first character. Lengths run from min to max,
		// inclusive. For example, a 12-character sequence with min 5 and max 7 gives endPos 6, 7
		// and 8 (lengths 5, 6, 7) at startPos 1, and only 11 at startPos 6.
		for ( int startPos = 1; startPos < sequence.length() - min; startPos++ ){
			for ( int endPos = startPos + min; endPos < sequence.length() && endPos <= startPos + max; endPos++ ){
				String tempPep = sequence.substring(startPos, endPos);
				if (tempPep.charAt(0) != '{' && tempPep.charAt(0) != '['){
					// A missing start marker becomes "{" only for pieces starting at index 1, and
					// "[" elsewhere.
					if(startPos > 1) tempPep = "[" + tempPep;
					else tempPep = "{" + tempPep;		
				}
				if (tempPep.charAt(tempPep.length()-1) != '}' && tempPep.charAt(tempPep.length()-1) != ']'){
					tempPep += "]";
				}
				Peptide pep = new Peptide (protein.getName(), tempPep, decoy, startPos, endPos - 1);
				if (pep.getRealMass() < Settings.getMaxMass() && pep.isCrosslinkable()) peptideVector.add( pep );
			}
		}
	}


	/**
	 * Reverses the characters. For example, "ABC" becomes "CBA".
	 */
	private static String invertSequence(String sequence) {
		// reverse the characters of the input string
		StringBuilder temp = new StringBuilder( "" );
		for ( int i = 1; i <= sequence.length(); i++ ){
			temp.append( sequence.charAt( sequence.length()-i ) );
		}
	    return temp.toString();
	}

	
	/**
	 * shuffles the sequence randomly, seeded by the sequence itself
	 */
	private static String shuffleSequence(String sequence) {
		// The seed comes from the sequence, so the same protein always gives the same decoy across
		// runs.
		Random rand = new Random(stringToSeed(sequence));

		Vector <Character> shuffleBasis = new Vector<Character>();
		char[] charArray = sequence.toCharArray();
	    for ( char c: charArray ){
			shuffleBasis.add( c ); 
		}
		StringBuilder seq = new StringBuilder(); 
		// Draws without replacement: each step picks one of the i characters still left and
		// removes it, so every character is used exactly once.
		for (int i = sequence.length(); i > 0; i--){
			int number = rand.nextInt(i);
			seq.append( shuffleBasis.get( number ) );
			shuffleBasis.remove( number );
		}
		return  seq.toString();
	}

	/**
	 * shuffles the sequence randomly, seeded by the sequence itself,
	 * while residues of the protease sites are put back at their original positions
	 */
	private static String shuffleAndKeepSites(String sequence) {
		Random rand = new Random(stringToSeed(sequence));

		Vector <Character> shuffleBasis = new Vector<Character>();
		char[] charArray = sequence.toCharArray();
		// Concatenates getUserSite of every configured protease site; any character appearing in
		// this string stays at its position.
		String sites = "";
		for ( ProteaseSite site: Settings.sites ){
			sites += site.getUserSite();
		}
	    for ( char c: charArray ){
	    	if ( !sites.contains( "" + c ) ) shuffleBasis.add( c );
		}
		StringBuilder seq = new StringBuilder(); 
		for (int i = shuffleBasis.size(); i > 0; i--){
			int number = rand.nextInt(i);
			seq.append( shuffleBasis.get( number ) );
			shuffleBasis.remove( number );
		}
		// Site characters are re-inserted at their original indexes in ascending order. For
		// example, in "AKBKC" with site "K", a shuffled "CAB" becomes "CKAB", then "CKAKB", so
		// both K's return to indexes 1 and 3.
		for (int i = 0; i < charArray.length; i++){
			char c = charArray[ i ];
			if ( sites.contains( "" + c ) ){
			   try{
				   seq.insert(i, c);
			   }
			   catch(Exception e){
				   seq.append( c );
			   }
			}
		}
		return  seq.toString();
	}

	/**
	 * transforms a sequence into a number that can be used as random seed
	 * reads the bytes in blocks of eight as long values and adds everything up
	 * @param input
	 * @return the seed
	 */
	private static long stringToSeed(String input){
		// getBytes uses the platform default charset, so the seed for non-ASCII text can differ
		// between platforms.
		byte[] b = input.getBytes();
		byte[] longByte = new byte[8];
		long result = 0;

		for (int i= 0; i < b.length; i+= 8){
			// Bytes past the end are set to 0 through the caught exception. For example, a 10-byte
			// string gives a second block holding bytes 8 and 9 followed by six zeros.
			for (int n = 0; n < 8; n++){
				try{
				longByte[n] = b[i+n];
				}
				catch (Exception e){
					longByte[n] = 0;
				}
			}
			long res = 0;
			// Each block is read big-endian into a long. The blocks are summed, and an overflowing
			// sum wraps around as Java long arithmetic does.
			for (int j = 0; j < 8; j++){
				res <<= 8;
				res |= (longByte[j] & 0xFF);
			}
			result += res;
		}
		return result;
	}

	/**
	 * generates all possible modifications for all peptides
	 */
	private void modify(){

		for (int j = 0; j < Settings.modVector.size(); j++){
			// Fixed before the loop, so variants appended for this modification are not modified
			// again by it. Later modifications do see them and can stack on them.
			int maxPeps = peptideVector.size();
			for (int i = 0; i < maxPeps; i++){
				Peptide pep = peptideVector.get(i);
				Modification mod = Settings.modVector.get(j);
				String sequence = pep.getSequence();
				String protein = pep.getProtein();
				boolean decoy = pep.getDecoy();
				int fromPos = pep.getFrom();
				int toPos = pep.getTo();
				char from = mod.getFrom();
				char to = mod.getTo();
				int max = mod.getMaxMod();
				int count = 0;
				for (int k = 0; k < sequence.length(); k++){
					if (sequence.charAt(k) == from) count++;
				}
				// A maximum of 0 means no limit: every modifiable site may be changed at once.
				if (max == 0) max = count;
				int[] site = new int[count];
				count = 0;
				for (int k = 0; k < sequence.length(); k++){	
					if(sequence.charAt(k) == from) site[count++] = k;
				}
				if (count > 0){
					// every bit combination of the sites is one modified variant
					for (int k = 1; k < Math.pow(2, count); k++){
						StringBuilder seq = new StringBuilder(sequence);
						int mods = 0;
						for (int l = 0; l < count; l++){
							if ((k & (int)Math.pow(2,l)) > 0){
								mods++;
								seq.replace(site[l], site[l]+1, String.valueOf(to));
							}
						}
						if (mods <= max) {
							// Crosslinkability is tested on the unmodified peptide. The variant
							// keeps its parent's protein, decoy flag and positions.
							if (pep.isCrosslinkable()) peptideVector.add(new Peptide(protein, seq.toString(), decoy, fromPos, toPos) );
						}
					}
				}
			}
		}
	}

	/**
	 * Checks if a result file AND folder can be written
	 * If not requests new file before exiting
	 * @return the result file or null if cancelled
	 */
	private String initiateResultFile(){

		// Built from the static dir, so it depends on the value the constructor just stored.
		resultFile = getDir() + ".zhrm";
		boolean cancel = false;

		File f = new File( resultFile );
		File folder = f.getParentFile();
		// Missing parent folders are created first. Only an exception from mkdirs is reported; a
		// false return is not checked.
		if (!folder.exists()){
			try{
				folder.mkdirs();
			}
			catch (Exception e){
				MessageWindow.showErrorDialog( "Error creating folder", e );
			}
		}
		// With an existing file and overwriting off, the user is asked. Cancel gives null, yes
		// keeps the path, and no opens a chooser for another file.
		if ( f.exists() && !Settings.getOverwrite() ){
			int choice = JOptionPane.showConfirmDialog( null, "Overwrite existing file?", "Result file (" + resultFile + ") already exists!", JOptionPane.YES_NO_CANCEL_OPTION );
			if (choice == JOptionPane.CANCEL_OPTION){
				cancel = true;
			}
			if (choice == JOptionPane.NO_OPTION ) {
				ResultFilter resultFilter = new ResultFilter();
				String directory = Settings.getProperty("RESDIR");
				// When the RESDIR property is empty, the chooser opens in the folder of the mass
				// file.
				if (directory.equals("")) directory = path;
				JFileChooser fc = new JFileChooser( directory );
				fc.setFileFilter( resultFilter );
				int returnVal = fc.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					resultFile = fc.getSelectedFile().getAbsolutePath();
					String extension = FileHandler_2.getExtension( resultFile );
					// The check is case-insensitive, so "out.ZHRM" is kept while "out" becomes
					// "out.zhrm".
					if ( !extension.equalsIgnoreCase("zhrm") ){
						resultFile += ".zhrm";
					}
					f = new File(resultFile);
				}
				else cancel = true;
				if (!f.exists()) try { f.createNewFile(); } catch (IOException e) {MessageWindow.showMessageDialog( "Error initiating Result File. " + e, "Error", JOptionPane.ERROR_MESSAGE); }
				resultFile = f.getPath();
				// dir is updated so getDir matches the chosen file.
				dir = FileHandler_2.getFileNoExtension( resultFile );
			}
		}
		else{
			try{ 
				// Creates the file when it does not exist; an existing file with overwriting
				// allowed is left as it is. An IOException cancels, with a dialog only when
				// overwriting is off.
				f.createNewFile(); 
			}
			catch(IOException e){
				if ( !Settings.getOverwrite() ){
					MessageWindow.showErrorDialog( "Error initiating result file", e );
				}
				cancel = true;
			}
		}
		if (cancel) return null;
		return resultFile;
	}



	/**
	 * Static accessors for the shared dir, so a value set here is seen by every instance.
	 */
	public static String getDir() {
		return dir;
	}
	public static void setDir(String directory) {
		dir = directory;
	}
}
