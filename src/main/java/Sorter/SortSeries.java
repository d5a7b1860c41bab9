package Sorter;

import Central.Series;

import java.util.Comparator;

public class SortSeries implements Comparator<Series> {
    @Override
    public int compare(Series o1, Series o2) {
        // The order is by series text, then ascending by count, so each series is one run of counts.
        int c = o1.getIon().compareTo(o2.getIon());
        if (c != 0) {
            return c;
        }
        return Integer.compare(o1.getCount(), o2.getCount());
    }
}
