package Filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * file chooser filter showing directories and MeroX result files (*.zhrm)
 */
public class ResultFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		return name.endsWith(".zhrm");
	}

	@Override
	public String getDescription() {
		return "MeroX result files (*.zhrm)";
	}
}
