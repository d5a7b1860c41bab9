package Filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * file chooser filter showing directories and FASTA files (*.fasta, *.fa, *.fas, *.txt)
 */
public class FastaFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		return name.endsWith(".fasta") || name.endsWith(".fa") || name.endsWith(".fas") || name.endsWith(".txt");
	}

	@Override
	public String getDescription() {
		return "FASTA files (*.fasta, *.fa, *.fas, *.txt)";
	}
}
