package Sorter;

import Molecules.Peptide;

import java.util.Comparator;

public class SortPeptides implements Comparator<Peptide> {
    @Override
    public int compare(Peptide o1, Peptide o2) {
        // The order is ascending by scaled long mass; the mass scans depend on it.
        return Long.compare(o1.getMass(), o2.getMass());
    }
}
