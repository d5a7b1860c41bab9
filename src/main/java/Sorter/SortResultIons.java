package Sorter;

import Central.IdentifiedIon;

import java.util.Comparator;

public class SortResultIons implements Comparator<IdentifiedIon> {
    @Override
    public int compare(IdentifiedIon o1, IdentifiedIon o2) {
        // The order is ascending by relative intensity. Double.compare sorts NaN last.
        return Double.compare(o1.getRelIntensity(), o2.getRelIntensity());
    }
}
