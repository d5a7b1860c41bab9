/*
 * Collects a mass, FASTA and settings path and starts work on them in one of three ways: a search
 * or inclusion-list export in its own ProgressBar window, a job in the batch queue, or editing the
 * settings file. Every run and queue path first goes through filesChosen, which rejects a missing
 * mass or FASTA path and makes all three paths absolute. A ProgressBar builds its window and then
 * starts a SwingWorker Task, which calls the JMeroX engine on a background thread. The engine
 * reports back through the Task's setters, which hand each change to the event thread with
 * invokeLater. The static jobQueue is created on first use and shared by every StartFrame.
 */
package GUI;

import FileHandler.MassDataHandler;

import Filter.FastaFilter;

import Main.JMeroX;
import Main.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Frame a search is started from: mass, FASTA and settings file, the search itself, the
 * settings dialog, the batch queue and the inclusion-list exports.
 */
public class StartFrame extends JFrame
{
	private static final long serialVersionUID = 6312830597823409416L;
	/**
	 * Also shown in the main window's title through getVersion.
	 */
	private static final String VERSION = "1.0.0";
	// The one queue window every StartFrame adds to.
	private static JobQueue jobQueue;

	private JTextField massField = new JTextField(30);
	private JTextField fastaField = new JTextField(30);
	/**
	 * Defaults to the same settings file the main window loads at start.
	 */
	private JTextField settingsField = new JTextField(Settings.getHomeDir() + "properties.mxf", 30);
	/**
	 * The selected index is passed on as the list type, so the entries must stay in this order: 0
	 * is the m/z list, 1 the full list.
	 */
	private JComboBox<String> listType = new JComboBox<String>(new String[] {"m/z list", "full list"});

	/**
	 * @return the version of this program, three numbers (Update compares them)
	 */
	public static String getVersion()
	{
		return VERSION;
	}

	public StartFrame()
	{
		super("MeroX - new search");
		this.setIconImage(MainMeroXWindow.MeroXIcon);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		massField.setName("massField");
		fastaField.setName("fastaField");
		settingsField.setName("settingsField");
		listType.setName("listType");

		// FileNameExtensionFilter matches the extension without regard to case and still shows
		// directories.
		JButton massButton = chooserButton("massButton", massField, new FileNameExtensionFilter("Mascot generic format (*.mgf)", "mgf"));
		JButton fastaButton = chooserButton("fastaButton", fastaField, new FastaFilter());
		JButton settingsFileButton = chooserButton("settingsFileButton", settingsField, new FileNameExtensionFilter("MeroX settings (*.mxf)", "mxf"));

		JButton startButton = new JButton("Start search");
		startButton.setName("startButton");
		startButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!filesChosen()) return;
				// The constructor may itself ask whether to overwrite an existing result file.
				JMeroX jmerox = new JMeroX(JMeroX.MODE_STANDARD, massField.getText(), fastaField.getText(), settingsField.getText(), false);
				// The ProgressBar shows itself and starts its own Task, so no reference to it is
				// kept; a spectra count of 0 becomes a bar maximum of 1.
				new ProgressBar(jmerox, ProgressBar.SEARCH, 0, MassDataHandler.countSpectra(massField.getText()));
			}
		});

		JButton settingsButton = new JButton("Settings...");
		settingsButton.setName("settingsButton");
		settingsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is modal, so this call returns only after OK or Cancel; it uses the
				// settings path as typed, without filesChosen.
				new SettingsDialog(StartFrame.this, settingsField.getText()).setVisible(true);
			}
		});

		JButton queueButton = new JButton("Add to queue");
		queueButton.setName("queueButton");
		queueButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!filesChosen()) return;
				// Created lazily and kept in a static field, so jobs from every StartFrame go to
				// one queue.
				if (jobQueue == null) jobQueue = new JobQueue();
				jobQueue.addJob(massField.getText(), fastaField.getText(), settingsField.getText());
				// Shows the queue again if it was hidden; closing it only hides it, so its jobs
				// are kept.
				jobQueue.setVisible(true);
			}
		});

		// Each constant picks which print method the ProgressBar's Task calls.
		JButton allCandidatesButton = listButton("All candidates", "allCandidatesButton", ProgressBar.ALL_CANDIDATES);
		JButton identifiedButton = listButton("Identified candidates", "identifiedButton", ProgressBar.IDENTIFIED_CANDIDATES);
		JButton peptideListButton = listButton("Peptide list", "peptideListButton", ProgressBar.PEPTIDES);

		JPanel filePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(5, 5, 5, 5);
		gc.fill = GridBagConstraints.HORIZONTAL;
		addFileRow(filePanel, gc, 0, "Mass file (MGF)", massField, massButton);
		addFileRow(filePanel, gc, 1, "FASTA file", fastaField, fastaButton);
		addFileRow(filePanel, gc, 2, "Settings file", settingsField, settingsFileButton);

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		searchPanel.add(settingsButton);
		searchPanel.add(queueButton);
		searchPanel.add(startButton);

		JPanel listPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		listPanel.setBorder(BorderFactory.createTitledBorder("Inclusion lists"));
		listPanel.add(listType);
		listPanel.add(allCandidatesButton);
		listPanel.add(identifiedButton);
		listPanel.add(peptideListButton);

		this.setLayout(new BorderLayout());
		this.add(filePanel, BorderLayout.NORTH);
		this.add(searchPanel, BorderLayout.CENTER);
		this.add(listPanel, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Turns the three fields into absolute paths (JMeroX puts the result beside the mass file, so
	 * it needs a parent folder) and tells the user when the mass or FASTA file is missing.
	 */
	private boolean filesChosen()
	{
		// Only the mass and FASTA paths are required; the settings path is not checked here.
		if (massField.getText().trim().equals("") || fastaField.getText().trim().equals(""))
		{
			MessageWindow.showMessageDialog("Choose a mass file and a FASTA file first.", "Files missing", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The absolute paths are written back, so the queue rows and the engine both see them; for
		// example, "data/a.mgf" run from /work becomes /work/data/a.mgf.
		massField.setText(new File(massField.getText().trim()).getAbsolutePath());
		fastaField.setText(new File(fastaField.getText().trim()).getAbsolutePath());
		settingsField.setText(new File(settingsField.getText().trim()).getAbsolutePath());
		return true;
	}

	/**
	 * One GridBagConstraints serves every cell, since GridBagLayout copies the constraints on add;
	 * only the text field has weight, so only it grows with the width.
	 */
	private void addFileRow(JPanel panel, GridBagConstraints gc, int row, String label, JTextField field, JButton button)
	{
		gc.gridy = row;
		gc.gridx = 0;
		gc.weightx = 0;
		panel.add(new JLabel(label), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		panel.add(field, gc);
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(button, gc);
	}

	/**
	 * A "..." button that lets the user pick a file for the given field.
	 */
	private JButton chooserButton(String name, final JTextField field, final FileFilter filter)
	{
		JButton button = new JButton("...");
		button.setName(name);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Starts in the folder of the current path; for an empty field that is the parent
				// of the working directory, and a null parent makes the chooser open its default
				// folder.
				JFileChooser fc = new JFileChooser(new File(field.getText()).getAbsoluteFile().getParentFile());
				fc.setFileFilter(filter);
				if (fc.showOpenDialog(StartFrame.this) == JFileChooser.APPROVE_OPTION)
					field.setText(fc.getSelectedFile().getAbsolutePath());
			}
		});
		return button;
	}

	/**
	 * A button that runs one of the list exports with the type chosen in the combo box.
	 */
	private JButton listButton(String text, String name, final int action)
	{
		JButton button = new JButton(text);
		button.setName(name);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!filesChosen()) return;
				JMeroX jmerox = new JMeroX(JMeroX.MODE_STANDARD, massField.getText(), fastaField.getText(), settingsField.getText(), true);
				// The list exports start with a 100-step bar, the same scale setProgressOverride
				// uses.
				new ProgressBar(jmerox, action, listType.getSelectedIndex(), 100);
			}
		});
		return button;
	}

	/**
	 * Progress window of one search or list export; it starts its Task at once.
	 */
	public static class ProgressBar extends JFrame
	{
		private static final long serialVersionUID = -1825146283914740127L;
		/**
		 * Besides the switch in Task, SEARCH alone chooses the window title and the wording of the
		 * final status.
		 */
		public static final int SEARCH = 0;
		public static final int ALL_CANDIDATES = 1;
		public static final int IDENTIFIED_CANDIDATES = 2;
		public static final int PEPTIDES = 3;

		private JMeroX jmerox;
		private int action;
		private int type;
		/**
		 * Set on the event thread by Cancel and read in done, also on the event thread; it lets a
		 * cancelled search be told apart from one the engine reports as failed.
		 */
		private boolean cancelled = false;
		/**
		 * Touched only inside invokeLater runnables, so only the event thread changes it.
		 */
		private int threadCount = 0;
		private JProgressBar progressBar = new JProgressBar();
		private JTextArea textArea = new JTextArea(5, 40);
		private JLabel timeLabel = new JLabel(" ");
		private JLabel threadLabel = new JLabel(" ");
		private JLabel candidateLabel = new JLabel(" ");
		private JLabel statusLabel = new JLabel("running");
		private JButton cancelButton = new JButton("Cancel");

		/**
		 * @param jmerox the engine to run
		 * @param action SEARCH, ALL_CANDIDATES, IDENTIFIED_CANDIDATES or PEPTIDES
		 * @param type list type, 0 = m/z list, 1 = full list (unused for a search)
		 * @param maximum bar maximum (the spectra count for a search)
		 */
		public ProgressBar(JMeroX jmerox, int action, int type, int maximum)
		{
			super(action == SEARCH ? "Search" : "List export");
			this.jmerox = jmerox;
			this.action = action;
			this.type = type;
			this.setIconImage(MainMeroXWindow.MeroXIcon);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			progressBar.setName("progressBar");
			textArea.setName("textArea");
			timeLabel.setName("timeLabel");
			threadLabel.setName("threadLabel");
			candidateLabel.setName("candidateLabel");
			statusLabel.setName("statusLabel");
			cancelButton.setName("cancelButton");
			textArea.setEditable(false);
			// A maximum of 0, e.g. from an empty spectra count, becomes 1.
			progressBar.setMaximum(Math.max(maximum, 1));
			progressBar.setStringPainted(true);

			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The flag is set before terminateAnalysis, so done sees it even if the engine
					// stops at once; disabling the button keeps terminateAnalysis from being
					// called twice.
					cancelled = true;
					cancelButton.setEnabled(false);
					statusLabel.setText("cancelling");
					ProgressBar.this.jmerox.terminateAnalysis();
				}
			});

			JPanel labels = new JPanel(new FlowLayout(FlowLayout.LEFT));
			labels.add(statusLabel);
			labels.add(candidateLabel);
			labels.add(timeLabel);
			labels.add(threadLabel);
			JPanel bottom = new JPanel(new BorderLayout());
			bottom.add(progressBar, BorderLayout.CENTER);
			bottom.add(cancelButton, BorderLayout.EAST);
			bottom.add(labels, BorderLayout.SOUTH);
			this.setLayout(new BorderLayout());
			this.add(new JScrollPane(textArea), BorderLayout.CENTER);
			this.add(bottom, BorderLayout.SOUTH);
			this.pack();
			this.setLocationRelativeTo(null);
			this.setVisible(true);

			// Started last, once every component the Task's setters touch exists; the constructor
			// returns without waiting for the work.
			new Task().execute();
		}

		/**
		 * Runs the engine off the event thread; its setters are called from worker threads and
		 * pass their values to Swing with invokeLater.
		 */
		public class Task extends SwingWorker<Void, Void>
		{
			/**
			 * Written in doInBackground and read in done; done calls get first, which waits for
			 * doInBackground to end.
			 */
			private boolean failed;

			@Override
			protected Void doInBackground()
			{
				switch (action)
				{
					case SEARCH:
						// initiateAnalysis returns true on failure while the print methods return
						// true on success, hence the negations below; an unknown action leaves
						// failed false.
						failed = jmerox.initiateAnalysis(this);
						break;
					case ALL_CANDIDATES:
						failed = !jmerox.printAllCandidates(this, type);
						break;
					case IDENTIFIED_CANDIDATES:
						failed = !jmerox.printIdentifiedCandidates(this, type);
						break;
					case PEPTIDES:
						failed = !jmerox.printAllPeptides(this, type);
						break;
				}
				return null;
			}

			@Override
			protected void done()
			{
				try
				{
					get();
				}
				catch (InterruptedException | ExecutionException e)
				{
					// get rethrows an exception from doInBackground wrapped in ExecutionException;
					// the status below is still set after the dialog.
					MessageWindow.showErrorDialog("Error during analysis", e);
				}
				cancelButton.setEnabled(false);
				if (action == SEARCH)
				{
					// cancelled is checked before failed, so a search stopped by the user reads as
					// cancelled even when the engine also reports a failure; for a list export a
					// failure is shown as "cancelled".
					if (cancelled) statusLabel.setText("Search cancelled, done");
					else if (failed) statusLabel.setText("Search aborted");
					else statusLabel.setText("Search done");
				}
				else statusLabel.setText(failed ? "cancelled" : "done");
				// On success the bar is filled whatever the last reported count was.
				if (!failed) progressBar.setValue(progressBar.getMaximum());
			}

			/**
			 * @param text shown in the text area, "" keeps the old text
			 * @param elapsed milliseconds since the start, shown when above 0
			 */
			public void setText(final String text, final long elapsed)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (!text.equals("")) textArea.setText(text);
						// Converted with JMeroX.longToTime; an elapsed time of 0 leaves the label
						// as it was.
						if (elapsed > 0) timeLabel.setText(JMeroX.longToTime(elapsed));
					}
				});
			}

			/**
			 * A small sign that the scoring threads are working.
			 */
			public void setThreadProgress()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Counts every call over the window's whole life, not per spectrum or per
						// thread.
						threadLabel.setText("scored: " + (++threadCount));
					}
				});
			}

			/**
			 * Shows a percentage on the bar.
			 */
			public void setProgressOverride(final int percent)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Switches the bar to a percent scale; later setSpectraCount values are
						// read against 100 unless setSpecNumber changes the maximum again.
						progressBar.setMaximum(100);
						progressBar.setValue(percent);
					}
				});
			}

			/**
			 * Sets the bar maximum.
			 */
			public void setSpecNumber(final int number)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Clamped as in the constructor: a count of 0 gives a maximum of 1.
						progressBar.setMaximum(Math.max(number, 1));
					}
				});
			}

			public void setCandidateCount(final int count)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Replaces the label each time, e.g. a count of 42 shows "42 candidates".
						candidateLabel.setText(count + " candidates");
					}
				});
			}

			/**
			 * Sets the bar value to the number of spectra compared.
			 */
			public void setSpectraCount(final int count)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// JProgressBar keeps the value within its maximum, so a count above it
						// shows a full bar.
						progressBar.setValue(count);
					}
				});
			}
		}
	}
}
