/*
 * Compares molecules by their long mass, giving an ascending order.
 */
package Sorter;

import Molecules.Molecule;

import java.util.Comparator;

public class SortMolecules implements Comparator<Molecule> {
    @Override
    public int compare(Molecule o1, Molecule o2) {
        // Long.compare avoids the overflow that subtracting the two masses could cause.
        return Long.compare(o1.getMass(), o2.getMass());
    }
}
