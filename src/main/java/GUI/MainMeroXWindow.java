package GUI;

import Central.Result;

import FileHandler.ResultHandler;

import Filter.ResultFilter;

import Main.JMeroX;
import Main.Settings;
import Main.Update;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Program start and main window: opens a result file and shows its results, and leads to a new
 * search and to the xVis export.
 * <p>
 * Start: {@code MainMeroXWindow} opens the window, {@code MainMeroXWindow MASS.mgf DB.fasta
 * SETTINGS.mxf RESULT.zhrm} runs one search without a window.
 * <p>
 * This class holds its JFrame instead of extending it: the JVM initializes the main class and
 * its superclasses before main runs, and initializing java.awt.Component fixes the headless
 * mode, so a JFrame subclass could not set java.awt.headless for the command-line run.
 */
public class MainMeroXWindow
{
	/**
	 * The program icon. It is loaded when the first window opens, not in a static initializer:
	 * loading an image starts AWT, and a command-line run must set java.awt.headless first.
	 */
	public static Image MeroXIcon;

	private JFrame frame = new JFrame("MeroX " + StartFrame.getVersion());
	private Vector<Result> results = new Vector<Result>();
	private String resultFile;
	private ResultModel model = new ResultModel();
	private JTable resultTable = new JTable(model);
	private JButton xvisButton = new JButton("xVis export");
	private JLabel fileLabel = new JLabel("no result file opened");

	public static void main(String[] args)
	{
		if (args.length == 4)
		{
			System.setProperty("java.awt.headless", "true");
			boolean failed = new JMeroX(JMeroX.MODE_COMMANDLINE, args[0], args[1], args[2], args[3]).initiateAnalysis(null);
			System.exit(failed ? 1 : 0);
		}
		else if (args.length != 0)
		{
			System.out.println("Usage: MainMeroXWindow [MASS.mgf DB.fasta SETTINGS.mxf RESULT.zhrm]");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new MainMeroXWindow().setVisible(true);
			}
		});
	}

	public MainMeroXWindow()
	{
		if (MeroXIcon == null)
		{
			try
			{
				MeroXIcon = ImageIO.read(MainMeroXWindow.class.getResource("/MeroX.png"));
			}
			catch (Exception e)
			{
				// a missing icon only leaves the default one
			}
		}
		frame.setIconImage(MeroXIcon);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// SettingsHandler falls back to the standard settings when the file is missing.
		Settings.load(Settings.getHomeDir() + "properties.mxf");

		resultTable.setName("resultTable");
		resultTable.setAutoCreateRowSorter(true);
		fileLabel.setName("fileLabel");

		JButton openButton = new JButton("Open result");
		openButton.setName("openButton");
		openButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser fc = new JFileChooser(Settings.getHomeDir());
				fc.setFileFilter(new ResultFilter());
				if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
					openResult(fc.getSelectedFile().getAbsolutePath());
			}
		});

		JButton newSearchButton = new JButton("New search");
		newSearchButton.setName("newSearchButton");
		newSearchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new StartFrame().setVisible(true);
			}
		});

		xvisButton.setName("xvisButton");
		xvisButton.setEnabled(false);
		xvisButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new XvisExporter(results, resultFile).setVisible(true);
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(openButton);
		buttons.add(newSearchButton);
		buttons.add(xvisButton);
		buttons.add(fileLabel);
		frame.setLayout(new BorderLayout());
		frame.add(buttons, BorderLayout.NORTH);
		frame.add(new JScrollPane(resultTable), BorderLayout.CENTER);
		frame.setSize(900, 500);
		frame.setLocationRelativeTo(null);

		if (Settings.getCheckForUpdateOnStartup()) checkForUpdate();
	}

	public void setVisible(boolean visible)
	{
		frame.setVisible(visible);
	}

	/**
	 * Loads the settings stored in a result file, then its results, into the table.
	 */
	public void openResult(String file)
	{
		ResultHandler.loadSettings(file);
		results = ResultHandler.loadResult(file);
		resultFile = file;
		fileLabel.setText(file);
		xvisButton.setEnabled(true);
		model.fireTableDataChanged();
	}

	/**
	 * Asks the update server off the event thread; tells the user only of a newer version and
	 * says nothing when the server cannot be reached.
	 */
	private void checkForUpdate()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (Update.check() == 1)
					{
						final String site = Update.getDownloadSite();
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								MessageWindow.showMessageDialog("A newer version of MeroX is available at\n" + site, "Update available", JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				}
				catch (Exception e)
				{
					// server unreachable or version file unreadable: nothing to tell
				}
			}
		}, "update check");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Table over the opened results; the Selected column sets the result's selected flag.
	 */
	private class ResultModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 4190473601947326025L;
		private final String[] columns = {"Score", "Local FDR", "Candidate", "Scan", "Selected"};

		public int getRowCount()
		{
			return results.size();
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			switch (column)
			{
				case 0:
				case 1:
					return Double.class;
				case 4:
					return Boolean.class;
				default:
					return String.class;
			}
		}

		public Object getValueAt(int row, int column)
		{
			Result result = results.get(row);
			switch (column)
			{
				case 0:
					return result.getScore();
				case 1:
					return result.getLocalFDR();
				case 2:
					return result.getCandidate().toString();
				case 3:
					return result.getScan();
				default:
					return result.getSelected();
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 4;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			results.get(row).setSelected((Boolean) value);
			fireTableCellUpdated(row, column);
		}
	}
}
