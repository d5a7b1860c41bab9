package GUI;

import Main.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Modal settings dialog for one settings file; OK saves the panels' values into it, Cancel
 * leaves it as it was.
 */
public class SettingsDialog extends JDialog
{
	private static final long serialVersionUID = -3209848457206581833L;
	private String settingsFile;
	private XLPanel xlPanel;

	/**
	 * Loads the settings file first, since the panels are filled from Settings.
	 */
	public SettingsDialog(Frame owner, String settingsFile)
	{
		super(owner, "Settings - " + settingsFile, true);
		this.settingsFile = settingsFile;
		Settings.load(settingsFile);
		xlPanel = new XLPanel();

		JTabbedPane tabs = new JTabbedPane();
		tabs.setName("tabs");
		tabs.addTab(xlPanel.getTitle(), new JScrollPane(xlPanel));

		JButton okButton = new JButton("OK");
		okButton.setName("okButton");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setName("cancelButton");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		// Closing the window counts as Cancel.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		this.setLayout(new BorderLayout());
		this.add(tabs, BorderLayout.CENTER);
		this.add(buttons, BorderLayout.SOUTH);
		this.pack();
		// The panel may be taller than the screen: the dialog keeps to the usable screen and scrolls.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		this.setSize(Math.min(this.getWidth(), screen.width), Math.min(this.getHeight(), screen.height));
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Writes the panel's values into Settings and saves the file.
	 */
	private void ok()
	{
		Settings.setCrosslinker(xlPanel.getCrossLinker());
		Settings.setIncludeSpecPrec(xlPanel.getIncludeSpecific());
		Settings.setSpecPrecLoss(xlPanel.getSpecificLoss());
		Settings.setDeadEnd(xlPanel.getDeadend());
		Settings.setDeadEndMolecule(xlPanel.getDeadEndMolecule());
		Settings.setIntraPeptidal(xlPanel.getIntrapeptidal());
		Settings.setCNL(xlPanel.getCnl());
		Settings.save(settingsFile);
		dispose();
	}

	/**
	 * The panel edits the live fragment vectors, so the file is loaded again.
	 */
	private void cancel()
	{
		Settings.load(settingsFile);
		dispose();
	}
}
