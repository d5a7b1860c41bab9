package Central;

import Main.Settings;

import Molecules.Peptide;

import java.util.UUID;
import java.util.Vector;

/**
 * Result
 * 
 * A candidate identified in a spectrum: its score, the scored link positions and the local
 * FDR. toEntry writes one tab-separated line that parseResult turns back into the same Result:
 * 
 * identifier, score, local FDR, selected, spectrum UUID, scan, cross-link type, candidate
 * decoy, then for peptide 1 and peptide 2 each protein, position, sequence, from, to, decoy,
 * then the best link positions and all link positions (entries separated by ';', each
 * pos1,pos2,oneIsOne,score,chance).
 *
 */
public class Result {

	private final Candidate candidate;
	private final UUID specID;
	private final String scan;
	private final double score;
	private final Vector<LinkPositions> linkPositions;
	private final int identifier;
	private final LinkPositions best;
	private double localFDR = -1;
	private boolean selected = false;

	/**
	 * Constructor
	 * 
	 * @param candidate
	 *            the identified candidate
	 * @param spectrum
	 *            the spectrum it was identified in (only its UUID and scan are kept)
	 * @param score
	 *            the score of the best link positions
	 * @param linkPositions
	 *            all scored link positions
	 * @param identifier
	 *            the identifier of the result
	 * @param best
	 *            the best link positions
	 */
	public Result(Candidate candidate, Spectrum spectrum, double score, Vector<LinkPositions> linkPositions, int identifier, LinkPositions best) {
		this(candidate, spectrum.getUUID(), spectrum.getScan(), score, linkPositions, identifier, best);
	}

	private Result(Candidate candidate, UUID specID, String scan, double score, Vector<LinkPositions> linkPositions, int identifier, LinkPositions best) {
		this.candidate = candidate;
		this.specID = specID;
		this.scan = scan;
		this.score = score;
		this.linkPositions = linkPositions;
		this.identifier = identifier;
		this.best = best;
	}

	public double getScore() {
		return score;
	}

	public Candidate getCandidate() {
		return candidate;
	}

	/**
	 * @return the local FDR, -1 until set
	 */
	public double getLocalFDR() {
		return localFDR;
	}

	public void setLocalFDR(double localFDR) {
		this.localFDR = localFDR;
	}

	/**
	 * @return the UUID of the spectrum
	 */
	public UUID getSpecID() {
		return specID;
	}

	public String getScan() {
		return scan;
	}

	public LinkPositions getBestLinkPositions() {
		return best;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return this result as one tab-separated line (no line break)
	 */
	public String toEntry() {
		StringBuilder entry = new StringBuilder();
		entry.append(identifier).append('\t');
		entry.append(Double.toString(score)).append('\t');
		entry.append(Double.toString(localFDR)).append('\t');
		entry.append(selected).append('\t');
		entry.append(specID).append('\t');
		entry.append(scan).append('\t');
		entry.append(candidate.getCrossLinkType()).append('\t');
		entry.append(candidate.getDecoy()).append('\t');
		appendPeptide(entry, candidate.getPeptide(true));
		appendPeptide(entry, candidate.getPeptide(false));
		if (best != null) {
			entry.append(linkPositionsToString(best));
		}
		entry.append('\t');
		for (int i = 0; i < linkPositions.size(); i++) {
			if (i > 0) {
				entry.append(';');
			}
			entry.append(linkPositionsToString(linkPositions.get(i)));
		}
		return entry.toString();
	}

	private static void appendPeptide(StringBuilder entry, Peptide pep) {
		entry.append(pep.getProtein()).append('\t');
		entry.append(pep.getPosition()).append('\t');
		entry.append(pep.getSequence()).append('\t');
		entry.append(pep.getFrom()).append('\t');
		entry.append(pep.getTo()).append('\t');
		entry.append(pep.getDecoy()).append('\t');
	}

	private static String linkPositionsToString(LinkPositions linkPos) {
		return linkPos.getPos1() + "," + linkPos.getPos2() + "," + linkPos.getOneIsOne() + ","
				+ linkPos.getScore() + "," + linkPos.getChance();
	}

	/*
	 * The positions start with a residue letter, which is skipped when looking for the comma
	 */
	private static LinkPositions parseLinkPositions(String text) {
		int end1 = text.indexOf(',', 1);
		int end2 = text.indexOf(',', end1 + 2);
		String[] rest = text.substring(end2 + 1).split(",");
		LinkPositions linkPos = new LinkPositions(Integer.parseInt(rest[1]), text.substring(0, end1),
				text.substring(end1 + 1, end2), Boolean.parseBoolean(rest[0]));
		linkPos.setChance(Integer.parseInt(rest[2]));
		return linkPos;
	}

	private static Peptide parsePeptide(String[] data, int start) {
		Peptide pep = new Peptide(data[start], data[start + 2], Boolean.parseBoolean(data[start + 5]),
				Integer.parseInt(data[start + 3]), Integer.parseInt(data[start + 4]));
		pep.setPosition(data[start + 1]);
		return pep;
	}

	/**
	 * Rebuilds a result from a line written by toEntry; the candidate uses the cross-linker of
	 * the current settings
	 * 
	 * @param entry
	 *            the line
	 * @return the result
	 */
	public static Result parseResult(String entry) {
		String[] data = entry.split("\t", -1);
		int identifier = Integer.parseInt(data[0]);
		double score = Double.parseDouble(data[1]);
		double localFDR = Double.parseDouble(data[2]);
		boolean selected = Boolean.parseBoolean(data[3]);
		UUID specID = UUID.fromString(data[4]);
		String scan = data[5];
		int type = Integer.parseInt(data[6]);
		boolean decoy = Boolean.parseBoolean(data[7]);
		Peptide pep1 = parsePeptide(data, 8);
		Candidate candidate;
		if (type == Candidate.INTERPEPTIDE) {
			candidate = new Candidate(pep1, parsePeptide(data, 14), Settings.getCrosslinker(), decoy);
		} else {
			candidate = new Candidate(pep1, Settings.getCrosslinker(), decoy, type);
		}
		Vector<LinkPositions> linkPositions = new Vector<LinkPositions>();
		for (String text : data[21].split(";")) {
			if (text.length() > 0) {
				linkPositions.add(parseLinkPositions(text));
			}
		}
		// The best link positions are one of the vector's entries when an equal one exists
		LinkPositions best = null;
		if (data[20].length() > 0) {
			for (LinkPositions linkPos : linkPositions) {
				if (linkPositionsToString(linkPos).equals(data[20])) {
					best = linkPos;
					break;
				}
			}
			if (best == null) {
				best = parseLinkPositions(data[20]);
			}
		}
		Result result = new Result(candidate, specID, scan, score, linkPositions, identifier, best);
		result.setLocalFDR(localFDR);
		result.setSelected(selected);
		return result;
	}
}
