package Sorter;

import Central.SpectrumEntry;

import java.util.Comparator;

public class SortSpectrumEntry implements Comparator<SpectrumEntry> {
    @Override
    public int compare(SpectrumEntry o1, SpectrumEntry o2) {
        // The order is ascending by mass.
        return Double.compare(o1.getMass(), o2.getMass());
    }
}
