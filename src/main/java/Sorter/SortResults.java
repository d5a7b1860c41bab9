/*
 * Comparator that orders Ion objects ascending by their long mass.
 */
package Sorter;

import Central.Ion;

import java.util.Comparator;

public class SortResults implements Comparator<Ion> {
    @Override
    public int compare(Ion o1, Ion o2) {
        // Long.compare avoids the overflow that subtracting two masses could cause.
        return Long.compare(o1.getMass(), o2.getMass());
    }
}
