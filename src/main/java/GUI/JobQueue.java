package GUI;

import FileHandler.MassDataHandler;

import Main.JMeroX;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * Batch queue: lists queued searches and runs them one after another in MODE_BATCH.
 */
public class JobQueue extends JFrame
{
	private static final long serialVersionUID = -4466287905260188377L;
	// Each job is {mass, FASTA, settings}; the Vector is synchronized, so the Task may read it
	// while the event thread adds to it.
	private Vector<String[]> jobs = new Vector<String[]>();
	private DefaultTableModel model = new DefaultTableModel(new String[] {"Mass file", "FASTA file", "Settings file", "Status"}, 0)
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private JTable jobTable = new JTable(model);
	private JButton startButton = new JButton("Start");
	private JLabel runningLabel = new JLabel("no job running");
	private JLabel timeLabel = new JLabel(" ");
	private JLabel threadLabel = new JLabel(" ");
	private JTextArea textArea = new JTextArea(5, 40);
	private JProgressBar progressBar = new JProgressBar();
	private int threadCount = 0;
	// Index of the next job to run.
	private int next = 0;

	public JobQueue()
	{
		super("MeroX - job queue");
		this.setIconImage(MainMeroXWindow.MeroXIcon);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		jobTable.setName("jobTable");
		startButton.setName("startButton");
		runningLabel.setName("runningLabel");
		timeLabel.setName("timeLabel");
		threadLabel.setName("threadLabel");
		textArea.setName("textArea");
		progressBar.setName("progressBar");
		textArea.setEditable(false);
		progressBar.setStringPainted(true);
		// The split pane starts from the preferred heights: the table asks for six rows.
		jobTable.setPreferredScrollableViewportSize(new Dimension(450, 6 * jobTable.getRowHeight()));

		startButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startButton.setEnabled(false);
				new Task().execute();
			}
		});

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(startButton);
		top.add(runningLabel);
		top.add(timeLabel);
		top.add(threadLabel);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(new JScrollPane(textArea), BorderLayout.CENTER);
		bottom.add(progressBar, BorderLayout.SOUTH);
		this.setLayout(new BorderLayout());
		this.add(top, BorderLayout.NORTH);
		this.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jobTable), bottom), BorderLayout.CENTER);
		this.setSize(700, 400);
		this.setLocationRelativeTo(null);
	}

	/**
	 * Adds a search to the end of the queue, status "queued".
	 */
	public void addJob(String mass, String fasta, String settings)
	{
		jobs.add(new String[] {mass, fasta, settings});
		model.addRow(new Object[] {mass, fasta, settings, "queued"});
	}

	private void setStatus(final int row, final String status)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				model.setValueAt(status, row, 3);
			}
		});
	}

	/**
	 * Runs the queued jobs one after another, also those added while it runs.
	 */
	public class Task extends SwingWorker<Void, Void>
	{
		@Override
		protected Void doInBackground()
		{
			while (next < jobs.size())
			{
				final int row = next++;
				final String[] job = jobs.get(row);
				final int specMax = MassDataHandler.countSpectra(job[0]);
				setStatus(row, "running");
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						runningLabel.setText("running: " + job[0]);
						textArea.setText("");
						timeLabel.setText(" ");
						progressBar.setMaximum(Math.max(specMax, 1));
						progressBar.setValue(0);
					}
				});
				// One failing job is reported and the queue goes on with the next.
				try
				{
					boolean failed = new JMeroX(JMeroX.MODE_BATCH, job[0], job[1], job[2], false).initiateAnalysis(this);
					setStatus(row, failed ? "aborted" : "done");
				}
				catch (Exception e)
				{
					setStatus(row, "failed");
					MessageWindow.showErrorDialog("Error in job " + job[0], e);
				}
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
				MessageWindow.showErrorDialog("Error during batch analysis", e);
			}
			runningLabel.setText("all jobs done");
			startButton.setEnabled(true);
		}

		/**
		 * @param text shown in the text area, "" keeps the old text
		 * @param elapsed milliseconds since the job started, shown when above 0
		 */
		public void setText(final String text, final long elapsed)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (!text.equals("")) textArea.setText(text);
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
					threadLabel.setText("scored: " + (++threadCount));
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
					progressBar.setValue(count);
				}
			});
		}
	}
}
