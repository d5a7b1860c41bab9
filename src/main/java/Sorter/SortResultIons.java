package Sorter;

import Central.IdentifiedIon;

import java.util.Comparator;

public class SortResultIons implements Comparator<IdentifiedIon> {
    @Override
    public int compare(IdentifiedIon o1, IdentifiedIon o2) {
        // The order is ascending by relative intensity. Double.compareTo sorts NaN last.
        Double a = new Double(o1.getRelIntensity());
        Double b = new Double(o2.getRelIntensity());
        return a.compareTo(b);
    }
}
