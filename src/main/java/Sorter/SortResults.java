package Sorter;

import Central.Ion;

import java.util.Comparator;

public class SortResults implements Comparator<Ion> {
    @Override
    public int compare(Ion o1, Ion o2) {
        // The order is ascending by scaled long mass.
        Long a = new Long(o1.getMass());
        Long b = new Long(o2.getMass());
        return a.compareTo(b);
    }
}
