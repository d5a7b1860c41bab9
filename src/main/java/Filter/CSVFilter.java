package Filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * file chooser filter showing directories and CSV files (*.csv)
 */
public class CSVFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		return name.endsWith(".csv");
	}

	@Override
	public String getDescription() {
		return "CSV files (*.csv)";
	}
}
