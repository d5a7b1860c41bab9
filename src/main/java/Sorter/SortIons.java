package Sorter;

import Central.Ion;

import java.util.Comparator;

public class SortIons implements Comparator<Ion> {
    @Override
    public int compare(Ion o1, Ion o2) {
        // The order is ascending by m/z; Core's matching walks the ion list in this order.
        return Double.compare(o1.getRealMass(), o2.getRealMass());
    }
}
