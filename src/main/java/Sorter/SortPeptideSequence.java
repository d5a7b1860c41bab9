package Sorter;

import Molecules.Peptide;

import java.util.Comparator;

public class SortPeptideSequence implements Comparator<Peptide> {
    @Override
    public int compare(Peptide o1, Peptide o2) {
        // The order is lexicographic by sequence, so equal sequences end up next to each other.
        return o1.getSequence().compareTo(o2.getSequence());
    }
}
