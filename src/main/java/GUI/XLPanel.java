/*
 * Shows the cross linker settings as editable fields beside two fragment tables, one per linker
 * site, all filled once from the static Settings getters when the panel is built. The public
 * getters read the fields and checkboxes back at call time, and getCrossLinker assembles a new
 * CrossLinker from the text fields plus the fragment vectors held by the two table models. Each
 * Add button opens a modal AddDialog whose ButtonListener puts the accepted fragment into the
 * matching model, and each Remove button deletes that table's selected row. Dialog listeners live
 * in the panel's own listenerList and are fired by the panel's fireButtonEvent, so each dialog has
 * to take its listener off that list when it closes.
 */
package GUI;

import Main.Settings;

import Molecules.CrossLinkFragment;
import Molecules.CrossLinker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel of the settings dialog summarising the cross linker parameters and
 * the cross link fragments of both linker sites.
 *
 */
class XLPanel extends JPanel
{
	private static final long	serialVersionUID	= 1223860731997588254L;
	private static TableRowSorter<XlModModel>	sorter;
	private JTextField		nameField			= new JTextField(10);
	private JTextField		compositionField	= new JTextField(10);
	private JTextField		spec1Field			= new JTextField(10);
	private JTextField		spec2Field			= new JTextField(10);
	/**
	 * Ticking this box enables specLossField and unticking disables it, through the listener added
	 * in the constructor.
	 */
	private JCheckBox		precLoss			= new JCheckBox(
			"Specific Precursor Loss");
	private JTextField		specLossField		= new JTextField(10);
	/**
	 * Enables deadEndField when ticked; intraBox below does the same for cnlField.
	 */
	private JCheckBox		deadBox				= new JCheckBox();
	private JTextField		deadEndField		= new JTextField(10);
	private JCheckBox		intraBox			= new JCheckBox();
	private JTextField		cnlField			= new JTextField(10);
	private JTable			table1, table2;
	/**
	 * model1 backs the site 1 table and model2 the site 2 table; both exist before the constructor
	 * runs so setMod can fill them first.
	 */
	private XlModModel		model1				= new XlModModel(),
			model2 = new XlModModel();


	/**
	 * Returns the text whether or not the field is enabled; the dead-end checkbox only toggles
	 * editability and is read through getDeadend.
	 */
	public String getDeadEndMolecule()
	{
		return deadEndField.getText();
	}


	/**
	 * Like getDeadEndMolecule, this returns the text even while the field is disabled because
	 * intraBox is unticked.
	 */
	public String getCnl()
	{
		return cnlField.getText();
	}


	/**
	 * @return whether to include dead end modifications
	 */
	public boolean getDeadend()
	{
		return deadBox.isSelected();
	}


	/**
	 * @return whether to include intra-peptidal cross links
	 */
	public boolean getIntrapeptidal()
	{
		return intraBox.isSelected();
	}


	/**
	 * @return the <code>Crosslinker</code> as specified in this panel (incl.
	 * the fragment modifications of both sites)
	 */
	public CrossLinker getCrossLinker()
	{
		// The fragment vectors are passed as the models hold them, so fragments added, removed or
		// edited through the tables since construction are included.
		return new CrossLinker(nameField.getText(),
				compositionField.getText(), spec1Field.getText(),
				spec2Field.getText(), model1.getModVector(),
				model2.getModVector());
	}


	/**
	 * @return the specific precursor loss specified by user
	 */
	public String getSpecificLoss()
	{
		return specLossField.getText();
	}


	/**
	 * @return whether to include a specific precursor loss
	 */
	public boolean getIncludeSpecific()
	{
		return precLoss.isSelected();
	}


	/**
	 * Constructor for class <code>XLPanel</code> placing all required
	 * swing componenets (JTextField ect.)
	 */
	public XLPanel()
	{
		JButton addBtn1 = new JButton("Add"), remBtn1 = new JButton("Remove"),
				addBtn2 = new JButton("Add"), remBtn2 = new JButton("Remove");
		addBtn1.setToolTipText(
				"Add cross link fragment to site 1 of the cross linker");
		addBtn2.setToolTipText(
				"Add cross link fragment to site 2 of the cross linker");
		remBtn1.setToolTipText(
				"Remove cross link fragment from site 1 of the cross linker");
		remBtn2.setToolTipText(
				"Remove cross link fragment from site 2 of the cross linker");

		// Values are copied into the widgets once here, so Settings changes made after
		// construction are not shown until a new panel is built.
		CrossLinker xl = Settings.getCrosslinker();
		nameField.setText(xl.getName());
		compositionField.setText(xl.getElementCode());
		spec1Field.setText(xl.getSpecificity1());
		spec2Field.setText(xl.getSpecificity2());
		// Each model now holds the very vector returned by the site getter, so table edits act on
		// that vector object.
		model1.setMod(xl.getModSite1());
		model2.setMod(xl.getModSite2());
		specLossField.setText(Settings.getSpecPrecLoss());
		precLoss.setSelected(Settings.getIncludeSpecPrec());
		// The field's starting enabled state follows the saved checkbox state; the listener below
		// keeps it in step when the user toggles the box.
		specLossField.setEnabled(Settings.getIncludeSpecPrec());
		precLoss.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				specLossField.setEnabled(precLoss.isSelected());
			}
		});
		deadBox.setSelected(Settings.getDeadEnd());
		deadEndField.setText(Settings.getDeadEndMolecule());
		intraBox.setSelected(Settings.getIntraPeptidal());
		cnlField.setText(Settings.getConstantNeutralLoss());
		// Same pairing as the precursor loss: each text field starts enabled only if its checkbox
		// is saved as ticked.
		deadEndField.setEnabled(Settings.getDeadEnd());
		cnlField.setEnabled(Settings.getIntraPeptidal());
		nameField.setToolTipText("Enter the name of the used cross linker");
		compositionField
				.setToolTipText("Elemental composition in the Cross linked product");
		spec1Field.setToolTipText(
				"Site 1 is reactive towards the listed amino acids");
		spec2Field.setToolTipText(
				"Site 2 is reactive towards the listed amino acids");
		precLoss.setToolTipText(
				"Include a specific neutral loss of the precursor during fragmentation");
		specLossField
				.setToolTipText("define the specific neutral loss of the precursor");
		deadBox.setToolTipText(
				"Check to search for dead-end cross links (type 0)");
		deadEndField.setToolTipText(
				"Dead-end cross links have reacted with (usually H2O)");
		intraBox.setToolTipText(
				"Check to search for intra-peptidal cross links (type 1)");
		cnlField.setToolTipText(
				"<html>Enter elemental composition of specificic neutral loss<br> for intra-peptidal crosslinks (type 1)");
		deadBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (deadBox.isSelected()) deadEndField.setEnabled(true);
				else deadEndField.setEnabled(false);
			}
		});
		intraBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (intraBox.isSelected()) cnlField.setEnabled(true);
				else cnlField.setEnabled(false);
			}
		});
		// Anonymous subclass adding per-cell tooltips and a per-column renderer; table2 below
		// repeats it for site 2.
		table1 = new JTable(model1)
				{
			private static final long	serialVersionUID	= -5042586082367830014L;

			//Implement table cell tool tips.
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						int rowIndex = rowAtPoint(p);
						int colIndex = columnAtPoint(p);
						// The tooltip is the cell value turned into text, so a name, composition
						// or mass cut off by a narrow column can still be read in full.
						tip = String.valueOf(getValueAt(rowIndex, colIndex));
						return tip;
					}

			DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
			{
				// This initializer block runs when the anonymous table is created and left-aligns
				// every column that is not drawn as a checkbox, the numeric mass column included.
				renderLeft.setHorizontalAlignment(SwingConstants.LEFT);
			}

			public TableCellRenderer getCellRenderer(int row, int column)
			{
				// Column 3 holds the essential flag; each call builds a fresh checkbox renderer
				// and gives it the background of the shared left renderer.
				if (column == 3)
				{
					Color bg = renderLeft.getBackground();
					CheckBoxRenderer renderer = new CheckBoxRenderer();
					renderer.setBackground(bg);
					return renderer;
				}
				return renderLeft;
			}
				};
		table1.getColumnModel().getColumn(3).setCellRenderer(
				new CheckBoxRenderer());
		table2 = new JTable(model2)
				{
			private static final long	serialVersionUID	= 1L;

			//Implement table cell tool tips.
					public String getToolTipText(MouseEvent e)
					{
						String tip = null;
						java.awt.Point p = e.getPoint();
						int rowIndex = rowAtPoint(p);
						int colIndex = columnAtPoint(p);
						tip = String.valueOf(getValueAt(rowIndex, colIndex));
						return tip;
					}

			DefaultTableCellRenderer renderLeft = new DefaultTableCellRenderer();
			{
				renderLeft.setHorizontalAlignment(SwingConstants.LEFT);
			}

			public TableCellRenderer getCellRenderer(int row, int column)
			{
				if (column == 3)
				{
					Color bg = renderLeft.getBackground();
					CheckBoxRenderer renderer = new CheckBoxRenderer();
					renderer.setBackground(bg);
					return renderer;
				}
				return renderLeft;
			}
				};
		table2.getColumnModel().getColumn(3).setCellRenderer(
				new CheckBoxRenderer());
		table1.setRowSorter(sorter);
		table2.setRowSorter(sorter);

		// The replacement header shows a fixed explanation per column and is built on the table's
		// own column model, so it lines up with that table's columns.
		TableToolTipHeader header1 = new TableToolTipHeader(
				table1.getColumnModel());
		table1.setTableHeader(header1);
		TableToolTipHeader header2 = new TableToolTipHeader(
				table2.getColumnModel());
		table2.setTableHeader(header2);

		// UIManager defaults are global, so this row shading is stored for every table whose look
		// and feel reads the key, not only these two.
		UIManager.put("Table.alternateRowColor", new Color(240, 240, 240));

		addBtn1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				final AddDialog addDialog = new AddDialog();
				// Being modal, setVisible below blocks until the dialog is disposed.
				addDialog.setModal(true);
				addDialog.addButtonListener(new ButtonListener()
				{
					public void buttonEventOccurred(ButtonEvent event)
					{
						// A null fragment comes from Cancel or the window's close button.
						if (event.getMod() != null)
						{
							model1.addMod(event.getMod());
						}
						// The dialog closes on every event it fires, with or without a fragment;
						// close also takes this listener off the panel's shared list so it cannot
						// react to a later dialog.
						addDialog.close(this);
					}
				});
				addDialog.setVisible(true);
			}
		});

		addBtn2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				final AddDialog addDialog = new AddDialog();
				addDialog.setModal(true);
				addDialog.addButtonListener(new ButtonListener()
				{
					public void buttonEventOccurred(ButtonEvent event)
					{
						if (event.getMod() != null)
						{
							model2.addMod(event.getMod());
						}
						addDialog.close(this);
					}
				});
				addDialog.setVisible(true);
			}
		});
		remBtn1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getSelectedRow gives -1 when nothing is selected; the view row is converted to a
				// model row so the intended fragment is removed even if a sorter reorders the
				// view.
				if (table1.getSelectedRow() >= 0)
				{
					model1.removeMod(
							table1.convertRowIndexToModel(table1
									.getSelectedRow()));
				}
			}
		});
		remBtn2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (table2.getSelectedRow() >= 0)
				{
					model2.removeMod(
							table2.convertRowIndexToModel(table2
									.getSelectedRow()));
				}
			}
		});

		// Layout: the parameter panel fills the left column, and on the right each site has a
		// heading (rows 0 and 3), Add and Remove buttons (rows 1 and 4) and its table (rows 2 and
		// 5).
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		gc.weightx = 2;
		gc.weighty = 1;
		gc.insets = new Insets(3, 10, 3, 3);
		// Labels sit right-aligned in column 0 and their editors left-aligned in column 1 on the
		// same row; row 4 holds the precursor loss checkbox, matched by specLossField.
		gc.anchor = GridBagConstraints.LINE_END;
		gc.gridx = 0;
		gc.gridy = 0;
		panel.add(new JLabel("Name: "), gc);
		gc.gridy++;
		panel.add(new JLabel("Composition: "), gc);
		gc.gridy++;
		panel.add(new JLabel("Specificity Site 1: "), gc);
		gc.gridy++;
		panel.add(new JLabel("Specificity Site 2: "), gc);
		gc.gridy++;
		panel.add(precLoss, gc);
		gc.gridy++;
		panel.add(new JLabel("Dead-end cross-links (type 0):"), gc);
		gc.gridy++;
		panel.add(new JLabel("Dead-ends reacted with:"), gc);
		gc.gridy++;
		panel.add(new JLabel("Intrapeptidal cross-links (type 1):"), gc);
		gc.gridy++;
		panel.add(new JLabel("constant neutral loss (type 1 Xl):"), gc);

		gc.weightx = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.gridx++;
		gc.gridy = 0;
		panel.add(nameField, gc);
		gc.gridy++;
		panel.add(compositionField, gc);
		gc.gridy++;
		panel.add(spec1Field, gc);
		gc.gridy++;
		panel.add(spec2Field, gc);
		gc.gridy++;
		panel.add(specLossField, gc);
		gc.gridy++;
		panel.add(deadBox, gc);
		gc.gridy++;
		panel.add(deadEndField, gc);
		gc.gridy++;
		panel.add(intraBox, gc);
		gc.gridy++;
		panel.add(cnlField, gc);
		gc.gridy++;
		gc.weighty = 1;
		panel.add(Box.createGlue(), gc);

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 2;
		gc.fill = GridBagConstraints.BOTH;
		// A height of 8 rows lets the parameter panel run beside both sites' heading, button and
		// table rows 0 to 5.
		gc.gridheight = 8;
		add(panel, gc);

		gc.gridheight = 1;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.gridx = 1;
		gc.gridy = 0;
		add(new JLabel("Modification of Fragments at Site 1:"), gc);
		gc.gridy = 3;
		add(new JLabel("Modification of Fragments at Site 2:"), gc);

		gc.gridwidth = 1;
		gc.gridy = 1;
		gc.anchor = GridBagConstraints.EAST;
		add(addBtn1, gc);
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 2;
		add(remBtn1, gc);

		gc.weightx = 0;
		gc.gridx = 1;
		gc.gridy = 4;
		gc.anchor = GridBagConstraints.EAST;
		add(addBtn2, gc);
		gc.gridx = 2;
		gc.weightx = 1;
		gc.anchor = GridBagConstraints.WEST;
		add(remBtn2, gc);

		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = 2;
		gc.weightx = 1.8;
		// Weight 10 against 1 for the headings and buttons gives the two tables most of any extra
		// height.
		gc.weighty = 10;
		gc.gridx = 1;
		gc.gridy = 2;
		add(new JScrollPane(table1), gc);
		gc.gridy = 5;
		add(new JScrollPane(table2), gc);
	}

	/**
	 * Header whose tooltip depends only on the column index under the mouse; the texts follow
	 * XlModModel's column order, and -1 from columnAtPoint (outside every column) falls to default
	 * and shows no tooltip.
	 */
	private class TableToolTipHeader extends JTableHeader
	{
		private static final long	serialVersionUID	= 1L;

		public TableToolTipHeader(TableColumnModel model)
		{
			super(model);
		}

		public String getToolTipText(MouseEvent e)
		{
			java.awt.Point p = e.getPoint();
			int colIndex = columnAtPoint(p);
			switch (colIndex)
			{
				case 0:
					return "Name (abbreviation) of the cross link fragment";
				case 1:
					return "Elemental composition of the fragment";
				case 2:
					return "Monoisotopic mass addition to a peptide";
				case 3:
					return "<html>Fragment will be included in scoring (ticked)<br> or only be labelled in spectra (unticked)";
				default:
					return null;
			}
		}
	}

	/**
	 * Draws the essential flag as a centred checkbox; a selected row takes the table's selection
	 * colours, and a null value is shown unticked.
	 */
	private class CheckBoxRenderer extends JCheckBox
			implements TableCellRenderer
	{
		private static final long	serialVersionUID	= 1L;

		CheckBoxRenderer()
		{
			setHorizontalAlignment(CENTER);
		}


		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}

			setSelected((value != null && ((Boolean) value).booleanValue()));

			return this;
		}
	}


	/**
	 * @return the title of this panel
	 */
	public String getTitle()
	{
		return "Cross linker";
	}


	/**
	 * Table model over a vector of fragments, one row per fragment with four fixed columns: name,
	 * composition, mass and essential flag. It keeps its own listener vector, which each JTable
	 * joins on construction, and its change methods notify every listener so the table redraws.
	 */
	private class XlModModel
			implements TableModel
	{
		private Vector<CrossLinkFragment>		modVector	= new Vector<CrossLinkFragment>();
		private Vector<TableModelListener>	listeners	= new Vector<TableModelListener>();


		private void addMod(CrossLinkFragment mod)
		{
			// The new row's index is the old size: with 3 rows it is 3, and the INSERT event names
			// only that row.
			int index = modVector.size();
			modVector.add(mod);

			TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS,
					TableModelEvent.INSERT);
			for (int i = 0, n = listeners.size(); i < n; i++)
			{
				listeners.get(i).tableChanged(e);
			}
		}


		private void removeMod(int rowIndex)
		{
			// A negative index such as -1 is ignored; the event without a row range tells
			// listeners the whole table may have changed.
			if (!(rowIndex < 0))
			{
				modVector.remove(rowIndex);

				TableModelEvent e = new TableModelEvent(this);
				for (int i = 0, n = listeners.size(); i < n; i++)
				{
					listeners.get(i).tableChanged(e);
				}
			}
		}


		public void setMod(Vector<CrossLinkFragment> modVector)
		{
			// The model keeps the passed vector itself. Called from the panel constructor, no
			// table is attached yet, so the loop notifies nobody.
			this.modVector = modVector;
			TableModelEvent e = new TableModelEvent(this);
			for (int i = 0, n = listeners.size(); i < n; i++)
			{
				listeners.get(i).tableChanged(e);
			}
		}


		public Vector<CrossLinkFragment> getModVector()
		{
			// Returns the live vector, so edits made later through the table also appear in it.
			return modVector;
		}


		public int getColumnCount()
		{
			return 4;
		}


		public int getRowCount()
		{
			return modVector.size();
		}


		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0:
					return "Name";
				case 1:
					return "Composition";
				case 2:
					return "Mass";
				case 3:
					return "Essential";
				default:
					return null;
			}
		}


		public Object getValueAt(int rowIndex, int columnIndex)
		{
			CrossLinkFragment mod = modVector.get(rowIndex);

			switch (columnIndex)
			{
				case 0:
					return mod.getName();
				case 1:
					return mod.getElementCode();
				case 2:
					// The column shows getRealMass, while AddDialog and setValueAt compare getMass
					// against 1 and 2 to reject a fragment.
					return mod.getRealMass();
				case 3:
					return mod.isEssential();
				default:
					return null;
			}
		}


		/**
		 * JTable chooses the default editor from the column class. For column 3 this is the class
		 * of row 0's value; with no rows modVector.get(0) throws, and the catch falls back to
		 * boolean.class.
		 */
		public Class getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return String.class;
				case 1:
					return String.class;
				case 2:
					return Double.class;
				case 3:
					try
					{
						return getValueAt(0, columnIndex).getClass();
					}
					catch (Exception e)
					{
						return boolean.class;
					}
				default:
					return null;
			}
		}


		public void addTableModelListener(TableModelListener l)
		{
			listeners.add(l);
		}


		public void removeTableModelListener(TableModelListener l)
		{
			listeners.remove(l);
		}


		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Mass follows from the composition, so it is the only read-only column; it changes
			// when setValueAt rebuilds the fragment after a composition edit.
			if (columnIndex == 2) return false;
			return true;
		}


		/**
		 * Rebuilds the fragment from the old name, composition and flag, overriding only the
		 * edited column. An empty name keeps the old name and shows an error. A rebuilt fragment
		 * with mass 1 or 2, which AddDialog reports as an unknown element or more than one "-",
		 * leaves the stored fragment unchanged.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			CrossLinkFragment mod = modVector.get(rowIndex);
			String name = mod.getName();
			String elementCode = mod.getElementCode();
			boolean essential = mod.isEssential();
			// For the checkbox column this string goes unused; case 3 casts the original object
			// instead.
			String value = aValue.toString();

			switch (columnIndex)
			{
				case 0:
					if (value.length() > 0) name = value;
					else
						MessageWindow.showMessageDialog(
								"Error changing Modfication. empty field!",
								"Error", JOptionPane.ERROR_MESSAGE);
					break;
				case 1:
					elementCode = value;
					break;
				case 3:
					essential = (Boolean) aValue;
					break;
				default:
					break;
			}
			// Repaints are requested for both tables whichever model is edited, and Swing carries
			// them out later on the event thread, after this method returns.
			table1.repaint();
			table2.repaint();
			// Example: editing the composition of row 0 keeps its name and flag, builds a test
			// fragment from them, and a second freshly built fragment replaces row 0 only if the
			// test mass is neither 1 nor 2.
			mod = new CrossLinkFragment(name, elementCode, essential);
			if (mod.getMass() != 1 && mod.getMass() != 2)
				modVector.set(rowIndex,
						new CrossLinkFragment(name, elementCode, essential));
			else
				MessageWindow.showMessageDialog(
						"Error changing Modfication.", "Error",
						JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Modal dialog that creates one fragment and reports it, or null on Cancel or the window's
	 * close button, through a ButtonEvent.
	 */
	private class AddDialog extends JDialog
	{
		private static final long	serialVersionUID	= -3098199046429878039L;
		private JTextField		nameField			= new JTextField(10),
				compositionField = new JTextField(10);
		private JCheckBox		essentialBox		= new JCheckBox(
				"Fragment essential for identification?");


		public AddDialog()
		{
			setTitle("Add Modification linker");
			Dimension size = new Dimension();
			size.width = 300;
			size.height = 260;
			setSize(size);
			setMinimumSize(size);
			final JButton addBtn = new JButton("Add");
			JButton cancelBtn = new JButton("Cancel");
			nameField.setToolTipText(
					"Name (abbreviation) of the cross link fragment");
			compositionField
					.setToolTipText("Elemental composition of the fragment");
			essentialBox.setToolTipText(
					"<html>Fragment will be included in scoring (ticked)<br> or only be labelled in spectra (unticked)");
			addBtn.setToolTipText("Add this cross link fragment");
			addBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// An empty name shows an error and leaves the dialog open. Spaces are stripped
					// from the composition, so "C 2 H 4" becomes "C2H4". A built mass of 1 or 2
					// also shows an error and keeps the dialog open, so only an accepted fragment
					// is fired.
					CrossLinkFragment mod = null;
					if (nameField.getText().length() > 0)
					{
						mod = new CrossLinkFragment(nameField.getText(),
								compositionField.getText().replaceAll(" ", ""),
								essentialBox.isSelected());
						if (mod.getMass() == 1)
							MessageWindow.showMessageDialog(
									"Error creating modification. Contains unknown Element.",
									"Error", JOptionPane.ERROR_MESSAGE);
						else if (mod.getMass() == 2)
							MessageWindow.showMessageDialog(
									"Error creating modification. Only one \"-\" allowed.",
									"Error", JOptionPane.ERROR_MESSAGE);
						else fireButtonEvent(new ButtonEvent(addBtn, mod));
					}
					else
						MessageWindow.showMessageDialog(
								"Error creating modification. Fill out the form",
								"Error", JOptionPane.ERROR_MESSAGE);
				}
			});
			cancelBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel also names addBtn as the event source; the listeners shown look only
					// at the fragment, which is null here.
					fireButtonEvent(new ButtonEvent(addBtn, null));
				}
			});
			// The window's close button acts as Cancel, so the listener is removed with the dialog.
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					fireButtonEvent(new ButtonEvent(addBtn, null));
				}
			});

			Container c = getContentPane();
			// setLayout on a JDialog is forwarded to its content pane, so c and the dialog share
			// this GridBagLayout.
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();

			gc.anchor = GridBagConstraints.LINE_END;
			gc.weightx = 1;
			gc.weighty = 1;
			gc.insets = new Insets(10, 10, 10, 10);
			gc.gridx = 0;
			gc.gridy = 0;
			c.add(new JLabel("Name"), gc);
			gc.gridy++;
			c.add(new JLabel("Composition"), gc);
			// Row 2 is left free for the essential checkbox, added last and spanning both columns.
			gc.gridy = 3;
			c.add(addBtn, gc);

			gc.anchor = GridBagConstraints.LINE_START;
			gc.gridx++;
			gc.gridy = 0;
			c.add(nameField, gc);
			gc.gridy++;
			c.add(compositionField, gc);
			gc.gridy = 3;
			c.add(cancelBtn, gc);

			gc.gridy = 2;
			gc.gridx = 0;
			gc.gridwidth = 2;
			gc.fill = GridBagConstraints.BOTH;
			c.add(essentialBox, gc);
		}


		/**
		 * The listener is removed before dispose because it sits on the enclosing panel's list,
		 * which outlives this dialog.
		 */
		private void close(ButtonListener listener)
		{
			removeButtonListener(listener);
			dispose();
		}


		private void addButtonListener(ButtonListener listener)
		{
			// JDialog declares no listenerList, so this names the enclosing XLPanel's list, the
			// same one fireButtonEvent walks.
			listenerList.add(ButtonListener.class, listener);
		}


		private void removeButtonListener(ButtonListener listener)
		{
			listenerList.remove(ButtonListener.class, listener);
		}
	}


	private void fireButtonEvent(ButtonEvent event)
	{
		// getListenerList returns pairs of class then listener, so i steps by two; a list
		// [ButtonListener.class, l1] makes one call to l1, and listeners of other types on the
		// panel are skipped.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0, n = listeners.length; i < n; i += 2)
		{
			if (listeners[i] == ButtonListener.class)
			{
				((ButtonListener) listeners[i + 1]).buttonEventOccurred(event);
			}
		}
	}

	/**
	 * Callback for AddDialog results; the fragment, or null for Cancel, is read from the event.
	 */
	private interface ButtonListener
			extends EventListener
	{
		public void buttonEventOccurred(ButtonEvent event);
	}

	/**
	 * Carries a fragment out of AddDialog, null for Cancel or the window's close button; each
	 * event is built with the dialog's Add button as its source.
	 */
	private class ButtonEvent
			extends EventObject
	{
		private static final long	serialVersionUID	= -8742053641306601109L;
		private CrossLinkFragment	mod;


		public CrossLinkFragment getMod()
		{
			return mod;
		}


		private ButtonEvent(JButton source, CrossLinkFragment mod)
		{
			super(source);
			this.mod = mod;
		}
	}
}
