/*
 * Builds the picking window's File menu, with two nested submenus, and routes every item's click
 * to an action, dialog or component. The constructor creates each item through addMenuItem, which
 * registers this object as the item's only listener. actionPerformed then finds the clicked item
 * by comparing the event source with the stored fields. Most branches read the shared
 * RefractionContext singleton, check that the trace or shot table has a needed column, ask for
 * input, and hand a configured action to ctx.runAction. A few dialogs are created on first use and
 * reused afterwards, so their state carries over between clicks. All labels, keys and column names
 * come from the static strings table, filled once in the static initializer.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.DirectoryExport;
import com.BrasaLin.Action.Export.ShotTraceExport;
import com.BrasaLin.Action.Export.SubdirectoryExport;
import com.BrasaLin.Action.Export.SyntheticExporter;
import com.BrasaLin.Action.Export.TraceExporter;
import com.BrasaLin.Action.Export.TraceHeaderExporter;
import com.BrasaLin.Action.Import.TraceOffsetCsvImport;
import com.BrasaLin.Action.QC.ZeroColumnAction;
import com.BrasaLin.Action.TraceTable.TraceDistanceAction;
import com.BrasaLin.Action.TraceTable.TraceRangeAction;
import com.BrasaLin.Data.TraceTable.LayeredTraceShift;
import com.BrasaLin.Data.TraceTable.LinearTraceShift;
import com.BrasaLin.Windows.Refraction.ScreenshotDialog;
import com.BrasaLin.Windows.Refraction.WideScreenshotDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener {

	// Menu
	protected JMenu fileMenu;
	/**
	 * Items placed directly in the File menu. scaleItem and scaleAllItem exist only in advanced
	 * mode, and exportPicksItem and importPicksItem only when the display parameter matches.
	 * Otherwise they stay null, and a null field never equals a real event source in
	 * actionPerformed.
	 */
	protected JMenuItem reloadItem;
	protected JMenuItem sortItem;
	protected JMenuItem checkItem;
	protected JMenuItem scaleItem;
	protected JMenuItem scaleAllItem;
	protected JMenuItem windowItem;
    protected JMenuItem windowDetailItem;
	protected JMenuItem settingsItem;
	protected JMenuItem toolsItem;
	protected JMenuItem pickWindowItem;
	protected JMenuItem pickEditorItem;
	protected JMenuItem pickEditorOpenItem;
	protected JMenuItem decimationItem;
	protected JMenuItem qcItem;
	protected JMenuItem inversionItem;
	protected JMenuItem traceTableItem;
	protected JMenuItem exportSegyItem;
	protected JMenuItem exportSaveItem;
	protected JMenuItem exportDirItem;
	protected JMenuItem exportDirAllItem;
	protected JMenuItem syntheticItem;
	protected JMenuItem segyItem;
	protected JMenuItem exportPicksItem;
	protected JMenuItem importPicksItem;

	/**
	 * Submenu nested inside fileMenu, not on the menu bar. It holds the coordinate, FFID,
	 * point-number and line/point picking variants, each in a plain and a mirrored form.
	 */
	protected JMenu mainMenu;
	protected JMenuItem coordsItem;
	protected JMenuItem coordsMirrorItem;
	protected JMenuItem coordsReverseItem;
	protected JMenuItem ffidItem;
	protected JMenuItem ffidMirrorItem;
	protected JMenuItem ffidPointNumberItem;
	protected JMenuItem ffidPointNumberMirrorItem;
	protected JMenuItem combinedLinePointItem;
	protected JMenuItem combinedLinePointMirrorItem;
	protected JMenuItem linePointItem;
	protected JMenuItem linePointMirrorItem;

	/**
	 * Second submenu nested inside fileMenu. It holds the pick-column, pick-time and layer-model
	 * items.
	 */
	protected JMenu pickMenu;
	protected JMenuItem pickColumnItem;
	protected JMenuItem picksLoadItem;
	protected JMenuItem picksSaveItem;
	protected JMenuItem picksClearItem;
	protected JMenuItem pickTimesItem;
	protected JMenuItem layeredPickTimesItem;
	protected JMenuItem doubleValuesItem;
	protected JMenuItem layerModelItem;
	protected JMenuItem pickTimeItem;

	/**
	 * These four dialogs are built eagerly in the constructor and kept, so each keeps its state
	 * between openings. pickTimesFrame and pickTimesEditor are the same class, built with false
	 * and true.
	 */
	protected ColumnNameDialog tracePicker;
	protected ColumnExportDialog picksSorter;
	protected TraceTableScanDialog pickTimesFrame;
	protected TraceTableScanDialog pickTimesEditor;

	/**
	 * Created on first use in actionPerformed and then reused, so settings stay in place between
	 * clicks.
	 */
	protected com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog syntheticPanel;
	protected com.BrasaLin.Windows.Segy.SegyFileSelectDialog segyPanel;
	protected ImportSequenceDialog editorPanel;

    /**
     * Created lazily by generateLinearTable and generateLayeredTable and kept, so a later call
     * shows the same dialog instance again.
     */
    com.BrasaLin.Windows.Shared.InputDialog linearDialog;
    com.BrasaLin.Windows.Shared.InputDialog layeredDialog;

	/**
	 * Also created on first click of decimationItem and reused afterwards.
	 */
	protected QcPickDialog decimationPanel;

	/**
	 * The whole build sits in one try block. If any step throws, the items after it are never
	 * created and their fields stay null. The error goes to ExceptionMonitor instead of reaching
	 * the caller, so a menu can end up partly built.
	 */
	public PickingMenu(JMenuBar menuBar) {
		this.fileMenu = new JMenu(PickingMenu.strings[30]);
		this.mainMenu = new JMenu(PickingMenu.strings[0]);
		this.pickMenu = new JMenu(PickingMenu.strings[6]);
		this.tracePicker = new ColumnNameDialog();
		this.picksSorter = new ColumnExportDialog();
		this.pickTimesFrame = new TraceTableScanDialog(false);
		this.pickTimesEditor = new TraceTableScanDialog(true);
		try {
			final com.BrasaLin.Refraction.RefractionContext ctx = com.BrasaLin.Refraction.RefractionContext.getInstance();
			final ParameterTree p = ctx.parameters();
			// The display parameter is read once at construction. A case-insensitive match on
			// strings[36] adds the pick export and import items at the end of the menu. A change
			// to the parameter later has no effect until the menu is built again.
			final String display = p.string_get(PickingMenu.strings[128], PickingMenu.strings[116]);
			final boolean internal = display != null && display.equalsIgnoreCase(PickingMenu.strings[36]);
			// Advanced mode likewise decides, only at construction, whether the two scale items
			// are added.
			final boolean advanced = ctx.isAdvancedMode();
			menuBar.add(this.fileMenu);
			this.reloadItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[51]);
			this.fileMenu.addSeparator();
			this.sortItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[44]);
			this.checkItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[113]);
			if (advanced) {
				this.scaleItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[32]);
				this.scaleAllItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[88]);
			}
			this.fileMenu.addSeparator();
			this.windowItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[78]);
            this.windowDetailItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[98]);
			this.fileMenu.addSeparator();
			this.inversionItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[3]);
			this.fileMenu.addSeparator();
			this.pickWindowItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[13]);
			this.pickEditorItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[64]);
			this.pickEditorOpenItem = this.addMenuItem(this.fileMenu, "Run import sequence");
			this.fileMenu.addSeparator();
			this.toolsItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[91]);
			this.settingsItem = this.addMenuItem(this.fileMenu, "Picking settings");
			this.fileMenu.addSeparator();
			// Adding the submenu to fileMenu at this point places it after the settings separator.
			// Its own items are filled in afterwards, which Swing allows because a JMenu can be
			// populated after it has been added.
			this.fileMenu.add(this.mainMenu);
			this.coordsItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[41]);
			this.coordsMirrorItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[46]);
			this.coordsReverseItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[62]);
			this.mainMenu.addSeparator();
			this.ffidItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[119]);
			this.ffidMirrorItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[117]);
			this.mainMenu.addSeparator();
			this.ffidPointNumberItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[58]);
			this.ffidPointNumberMirrorItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[57]);
			this.mainMenu.addSeparator();
			this.combinedLinePointItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[26]);
			this.combinedLinePointMirrorItem = this.addMenuItem(this.mainMenu, "Combined line and point, mirrored");
			this.mainMenu.addSeparator();
			this.linePointItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[79]);
			this.linePointMirrorItem = this.addMenuItem(this.mainMenu, PickingMenu.strings[110]);
			// The pick submenu follows the main submenu inside fileMenu, so both appear as
			// cascading entries between the same separators.
			this.fileMenu.add(this.pickMenu);
			this.pickColumnItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[20]);
			this.picksLoadItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[81]);
			this.picksSaveItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[86]);
			this.picksClearItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[12]);
			this.pickTimesItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[70]);
			this.layeredPickTimesItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[124]);
			this.pickMenu.addSeparator();
			this.layerModelItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[61]);
			this.pickTimeItem = this.addMenuItem(this.pickMenu, PickingMenu.strings[37]);
			this.doubleValuesItem = this.addMenuItem(this.pickMenu, "Double the pick values");
			this.fileMenu.addSeparator();
			this.traceTableItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[59]);
			this.decimationItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[65]);
			this.qcItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[95]);
			this.exportSegyItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[97]);
			this.exportSaveItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[11]);
			this.exportDirItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[5]);
			this.exportDirAllItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[24]);
			this.syntheticItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[7]);
			this.fileMenu.addSeparator();
			this.segyItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[68]);
			if (internal) {
				this.fileMenu.addSeparator();
				this.exportPicksItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[48]);
				this.importPicksItem = this.addMenuItem(this.fileMenu, PickingMenu.strings[122]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Every item built through this helper reports to actionPerformed, so dispatch there relies on
	 * identity checks against the returned fields. A failure is logged and gives null, and the
	 * caller stores that null as the item field.
	 */
	protected JMenuItem addMenuItem(final JMenu menu, final String text) {
		try {
			final JMenuItem item = new JMenuItem(text);
			menu.add(item);
			item.addActionListener(this);
			return item;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * The flag is read once, before the table is touched, and the whole loop then uses that value.
	 * The method first returns quietly if the column named by strings[112] is missing. It then
	 * walks every row, reading and writing at the index of the column named by strings[33].
	 */
	protected void doubleColumnValues() {
        int flag = RuntimeFlags.getFlag();
		try {
			final ITraceTable iterator = com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceData().traceTable();
			final String columnName = PickingMenu.strings[112];
			if (!iterator.column_exists(columnName)) {
				return;
			}
			final int sourceIndex = iterator.column_indexOfColumn(PickingMenu.strings[33]);
			// Row indices are long because ITraceTable counts rows as a long. rowCount() is called
			// again on every pass through the loop.
			for (long i = 0L; i < iterator.rowCount(); ++i) {
				final float d = iterator.getFloat(i, sourceIndex);
                // Leaves without saving when the flag is not set
                if (flag == 0) {
                    return;
                }
				// Only values of zero or more are doubled, and negative values are left as they
				// are. For example, 0.25 becomes 0.5, while -1 stays -1.
				if (d >= 0.0) {
					iterator.putFloat(i, sourceIndex, 2.0f * d);
				}
				// Progress goes to standard output at rows 0, 200000, 400000 and so on, so even a
				// one-row table prints one line.
				if (i % 200000L == 0L) {
					System.out.println(PickingMenu.strings[9] + i);
				}
			}
			// The changes are saved only after the loop has run to its end. An exception inside
			// the loop skips this save and is logged by the catch block.
			iterator.saveCurrentSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Asks for confirmation and then three numbers, builds a LinearTraceShift from them, and
	 * applies it to the current trace table. Option type 2 is OK_CANCEL_OPTION and message type 2
	 * is WARNING_MESSAGE, so only OK, which returns 0, gets past the check.
	 */
	protected void generateLinearTable() {
		try {
			int b = JOptionPane.showConfirmDialog(null, PickingMenu.strings[19], PickingMenu.strings[106], 2, 2, null);
			if (b != 0) {
				return;
			}
			// The input dialog is built once and kept, so values typed in earlier remain in its
			// fields on the next call.
			if (this.linearDialog == null) {
                this.linearDialog = new com.BrasaLin.Windows.Shared.InputDialog(null, PickingMenu.strings[82], PickingMenu.strings[25], PickingMenu.strings[56], PickingMenu.strings[43]);
			}
            this.linearDialog.displayDialog();
            if (!this.linearDialog.cancelled) {
                return;
            }
            final double offset0 = this.linearDialog.getInputDouble(0, 3000.0, 500.0, 10000.0);
            final double speed1 = this.linearDialog.getInputDouble(1, 500.0, 100.0, 2000.0);
            // The limits passed for the third field are computed from offset0, so it has to be
            // read after the first field. With offset0 = 3000 the three numbers passed are 3100,
            // 3050 and 30000.
            final double offset1 = this.linearDialog.getInputDouble(2, offset0 + 100.0, offset0 + 50.0, 30000.0);
            final double deltaOffset = offset1 - offset0;
            // The slope comes from the offset difference divided by the speed. For example,
            // offset0 = 3000, offset1 = 3500 and speed1 = 500 give deltaOffset = 500 and deltaTime
            // = 1.0, which is stored in slopes.
            final double deltaTime = deltaOffset / speed1;
            final double timeAtSheetSeparation = deltaTime;
            final LinearTraceShift lPick = new LinearTraceShift();
            lPick.slopes = timeAtSheetSeparation;
            lPick.offsets = offset0;
            final ITraceTable iterator = com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceData().traceTable();
            // The shift is applied with null as its second argument. The result is then confirmed
            // with an information message, type 1.
            lPick.apply(iterator, null);
			JOptionPane.showMessageDialog(null, PickingMenu.strings[1], PickingMenu.strings[125], 1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * This is the layered version of generateLinearTable. It uses the same OK/cancel confirmation,
	 * then reads five fields into a three-boundary LayeredTraceShift and applies it to the trace
	 * table.
	 */
	protected void generateLayeredTable() {
		try {
			int b = JOptionPane.showConfirmDialog(null, PickingMenu.strings[63], PickingMenu.strings[69], 2, 2, null);
			if (b != 0) {
				return;
			}
			if (this.layeredDialog == null) {
				this.layeredDialog = new com.BrasaLin.Windows.Shared.InputDialog(null, PickingMenu.strings[84], PickingMenu.strings[10], PickingMenu.strings[40], PickingMenu.strings[111], PickingMenu.strings[126], PickingMenu.strings[74]);
			}
			// All five fields are preset on every call, and field 3 is set to an empty string.
			// Values typed in a previous run are therefore overwritten each time, unlike the
			// linear dialog.
			this.layeredDialog.setInput(0, PickingMenu.strings[96]);
			this.layeredDialog.setInput(1, PickingMenu.strings[118]);
			this.layeredDialog.setInput(2, PickingMenu.strings[120]);
			this.layeredDialog.setInput(3, "");
			this.layeredDialog.setInput(4, PickingMenu.strings[4]);
			this.layeredDialog.displayDialog();
			if (!this.layeredDialog.cancelled) {
				return;
			}
			final double offset0tmp = this.layeredDialog.getInputDouble(0, 3000.0, 500.0, 10000.0);
			final double s1tmp = this.layeredDialog.getInputDouble(1, 100.0, -100.0, 100000.0);
			// Each later field's limits are built from the value read just before it, so the reads
			// must stay in this order. With offset0 = 3000 the third field gets 3100, 3050 and
			// 30000. With s1 = 100 the fourth field gets -300, -4900 and 50.
			final double offset1tmp = this.layeredDialog.getInputDouble(2, offset0tmp + 100.0, offset0tmp + 50.0, 30000.0);
			final double s2tmp = this.layeredDialog.getInputDouble(3, s1tmp - 400.0, s1tmp - 5000.0, s1tmp - 50.0);
			final double offset2tmp = this.layeredDialog.getInputDouble(4, offset1tmp + 100.0, offset1tmp + 50.0, 30000.0);
			final LayeredTraceShift lPick = new LayeredTraceShift();
			// Only offsets[0..2], slopes[1] and slopes[2] are written here. slopes[0] keeps
			// whatever value LayeredTraceShift gives it.
			lPick.offsets[0] = offset0tmp;
			lPick.offsets[1] = offset1tmp;
			lPick.offsets[2] = offset2tmp;
			lPick.slopes[1] = s1tmp;
			lPick.slopes[2] = s2tmp;
			final ITraceTable iterator = com.BrasaLin.Refraction.RefractionContext.getInstance().getTraceData().traceTable();
			lPick.apply(iterator, null);
			JOptionPane.showMessageDialog(null, PickingMenu.strings[125], PickingMenu.strings[125], 1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs one branch per clicked item, chosen by identity of the event source. The unit-test
	 * parameter and the component manager are fetched on every click, before any branch. The long
	 * if/else chain ends at exportDirAllItem, and the later export, synthetic and SEG-Y cases are
	 * separate if blocks. Since the source is one object, at most one branch still runs. An early
	 * return in any branch leaves the whole method.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			final com.BrasaLin.Refraction.RefractionContext ctx = com.BrasaLin.Refraction.RefractionContext.getInstance();
			final ParameterTree p = ctx.parameters();
			final String unitTest = p.string_get(PickingMenu.strings[22], PickingMenu.strings[52]);
			// The unit-test flag is true only for a case-insensitive match with strings[99]. It
			// affects only the picksClearItem branch.
			final boolean unitTestMode = unitTest != null && unitTest.equalsIgnoreCase(PickingMenu.strings[99]);
			final IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			if (e.getSource() == this.inversionItem) {
                final com.BrasaLin.Windows.Shared.InputDialog minE2ZConstraintsDialog = new com.BrasaLin.Windows.Shared.InputDialog(null, PickingMenu.strings[31], PickingMenu.strings[17], PickingMenu.strings[54], PickingMenu.strings[94]);
				minE2ZConstraintsDialog.setInput(0, PickingMenu.strings[114]);
				minE2ZConstraintsDialog.setInput(1, PickingMenu.strings[76]);
				minE2ZConstraintsDialog.setInput(2, PickingMenu.strings[77]);
				minE2ZConstraintsDialog.displayWithOkText(PickingMenu.strings[66]);
				if (!minE2ZConstraintsDialog.cancelled) {
					return;
				}
				// The three fields are passed to setInversionLimits in the order 0, 2, 1, not in
				// field order. The preset defaults 5000, 1000 and 30000 give
				// setInversionLimits(5000, 30000, 1000). TraceRangeAction runs only after the
				// limits are set.
				final double m0 = minE2ZConstraintsDialog.getInputDouble(0, 5000.0, 500.0, 20000.0);
				final double m2 = minE2ZConstraintsDialog.getInputDouble(1, 1000.0, 100.0, 10000.0);
				final double m3 = minE2ZConstraintsDialog.getInputDouble(2, 30000.0, 2000.0, 100000.0);
				ctx.setInversionLimits(m0, m3, m2);
				ctx.runAction(new TraceRangeAction());
			} else if (e.getSource() == this.pickTimeItem) {
				this.generateLayeredTable();
			} else if (e.getSource() == this.layerModelItem) {
				this.generateLinearTable();
			} else if (e.getSource() == this.reloadItem) {
				ctx.reload();
			} else if (e.getSource() == this.ffidPointNumberItem) {
				// The plain picking variants all build a PickingRunner with false, a mode and
				// true, and run it at once on the calling thread.
				final PickingRunner runner = new PickingRunner(false, PickingRunner.Mode.FFIDPointNumber, true);
				runner.run();
			} else if (e.getSource() == this.ffidItem) {
				final PickingRunner runner = new PickingRunner(false, PickingRunner.Mode.FFID, true);
				runner.run();
			} else if (e.getSource() == this.coordsItem) {
				final PickingRunner runner = new PickingRunner(false, PickingRunner.Mode.Coords, true);
				runner.run();
			} else if (e.getSource() == this.combinedLinePointItem) {
				final PickingRunner runner = new PickingRunner(false, PickingRunner.Mode.CombinedLinePoint, true);
				runner.run();
			} else if (e.getSource() == this.linePointItem) {
				final PickingRunner runner = new PickingRunner(false, PickingRunner.Mode.LinePoint, true);
				runner.run();
			} else if (e.getSource() == this.importPicksItem) {
				// Two checks come before the file chooser: a column must exist in the shot table
				// and another in the trace table. Each failure shows an error message (type 0) and
				// stops the branch.
				if (!ctx.shotTable().column_exists(PickingMenu.strings[23])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[109], PickingMenu.strings[92], 0);
					return;
				}
				final ITraceTable iterator = ctx.getTraceData().traceTable();
				if (!iterator.column_exists(PickingMenu.strings[60])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[47], PickingMenu.strings[101], 0);
					return;
				}
				final String fileName = Tools_Chooser.getFileName();
				// A null file name means the chooser was dismissed, and nothing is imported.
				if (fileName == null) {
					return;
				}
                final com.BrasaLin.Windows.Shared.InputDialog dlg = new com.BrasaLin.Windows.Shared.InputDialog(null, PickingMenu.strings[67], PickingMenu.strings[121]);
				dlg.setInput(0, "");
				dlg.displayWithOkText(PickingMenu.strings[89]);
				if (!dlg.cancelled) {
					return;
				}
				final TraceOffsetCsvImport importAction = new TraceOffsetCsvImport();
				importAction.fileName = fileName;
				// The single offset field is cleared before display. The value read from it is
				// passed with the limits 0, -10000 and 10000 before TraceOffsetCsvImport runs.
				importAction.offset = dlg.getInputDouble(0, 0.0, -10000.0, 10000.0);
				ctx.runAction(importAction);
			} else if (e.getSource() == this.exportPicksItem) {
				if (!ctx.shotTable().column_exists(PickingMenu.strings[27])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[93], PickingMenu.strings[18], 0);
					return;
				}
				final String fileName = Tools_Chooser.getSaveFileName(PickingMenu.strings[14]);
				if (fileName == null) {
					return;
				}
				final TraceExporter exporter = new TraceExporter();
				exporter.outputPath = fileName;
				// The exporter writes the column named by strings[33], which is the same column
				// doubleColumnValues changes.
				exporter.columnName = PickingMenu.strings[33];
				ctx.runAction(exporter);
			} else if (e.getSource() == this.coordsReverseItem) {
				// The reverse variant is the only Coords runner built with false as its third
				// argument. The mirrored one passes true in both boolean positions.
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.Coords, false);
				runner.run();
			} else if (e.getSource() == this.coordsMirrorItem) {
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.Coords, true);
				runner.run();
			} else if (e.getSource() == this.ffidPointNumberMirrorItem) {
				// The mirrored FFID/point-number run needs a shot-table column first. The mirrored
				// FFID run below needs both a shot-table column and a trace-table column.
				if (!ctx.shotTable().column_exists(PickingMenu.strings[73])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[2], PickingMenu.strings[16], 0);
					return;
				}
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.FFIDPointNumber, true);
				runner.run();
			} else if (e.getSource() == this.ffidMirrorItem) {
				if (!ctx.shotTable().column_exists(PickingMenu.strings[35])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[90], PickingMenu.strings[16], 0);
					return;
				}
				final ITraceTable iterator = ctx.getTraceData().traceTable();
				if (!iterator.column_exists(PickingMenu.strings[39])) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[102], PickingMenu.strings[16], 0);
					return;
				}
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.FFID, true);
				runner.run();
			} else if (e.getSource() == this.combinedLinePointMirrorItem) {
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.CombinedLinePoint, true);
				runner.run();
			} else if (e.getSource() == this.linePointMirrorItem) {
				final PickingRunner runner = new PickingRunner(true, PickingRunner.Mode.LinePoint, true);
				runner.run();
			} else if (e.getSource() == this.doubleValuesItem) {
				this.doubleColumnValues();
			} else if (e.getSource() == this.pickEditorOpenItem) {
				// The import sequence dialog is created once and kept. runImport is called only
				// when the dialog reports it was accepted.
				if (this.editorPanel == null) {
					this.editorPanel = new ImportSequenceDialog();
				}
				this.editorPanel.showDialog();
				if (this.editorPanel.accepted) {
					this.editorPanel.runImport();
				}
			} else if (e.getSource() == this.pickEditorItem) {
				// The dialog objects are built but not stored, so whatever their constructors do
				// is the whole effect of these two items.
				final ScreenshotDialog pickEditor = new ScreenshotDialog();
			} else if (e.getSource() == this.pickWindowItem) {
				final WideScreenshotDialog pickWindow = new WideScreenshotDialog(false);
			} else if (e.getSource() == this.toolsItem) {
				final String className = ArrivalTimeAdjuster.class.getName();
				// The tools component is the only one shown with true as the last argument. Every
				// other showComponent call here passes false.
				manager.showComponent(className, PickingMenu.strings[34], PickingMenu.strings[34], true);
			} else if (e.getSource() == this.settingsItem) {
				final String className = PickingSettingsPanel.class.getName();
				manager.showComponent(className, PickingMenu.strings[100], PickingMenu.strings[83], false);
			} else if (e.getSource() == this.scaleAllItem) {
				// The shared session name is written before showComponent is called, so the value
				// is already in place by the time the PickingComponent is shown. The four
				// PickingComponent items differ only in this name and in the two strings passed to
				// showComponent.
				final SharedApplicationData d = SharedApplicationData.singleton();
				d.sessionName = PickingMenu.strings[49];
				final String className = PickingComponent.class.getName();
				manager.showComponent(className, PickingMenu.strings[104], PickingMenu.strings[115], false);
			} else if (e.getSource() == this.scaleItem) {
				final SharedApplicationData d = SharedApplicationData.singleton();
				d.sessionName = PickingMenu.strings[107];
				final String className = PickingComponent.class.getName();
				manager.showComponent(className, PickingMenu.strings[53], PickingMenu.strings[85], false);
			} else if (e.getSource() == this.checkItem) {
				final SharedApplicationData d = SharedApplicationData.singleton();
				d.sessionName = PickingMenu.strings[45];
				final String className = PickingComponent.class.getName();
				manager.showComponent(className, PickingMenu.strings[28], PickingMenu.strings[21], false);
			} else if (e.getSource() == this.sortItem) {
				final SharedApplicationData d = SharedApplicationData.singleton();
				d.sessionName = PickingMenu.strings[127];
				final String className = PickingComponent.class.getName();
				manager.showComponent(className, PickingMenu.strings[105], PickingMenu.strings[103], false);
			} else if (e.getSource() == this.windowItem) {
				final String className = WindowComponent.class.getName();
				manager.showComponent(className, PickingMenu.strings[123], PickingMenu.strings[87], false);
			} else if (e.getSource() == this.windowDetailItem) {
                final String className = WindowDetailComponent.class.getName();
                manager.showComponent(className, PickingMenu.strings[72], PickingMenu.strings[15], false);
            } else if (e.getSource() == this.pickColumnItem) {
				final ITraceTable iterator = ctx.getTraceData().traceTable();
				// Picks are stored as Float columns. When the table would need more memory for
				// another one, the user gets an error and the column dialog is not opened.
				if (iterator.needToExpandTableMemory(DataType.Float)) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[38], PickingMenu.strings[55], 0);
					return;
				}
				this.tracePicker.showDialog();
				// Listeners hear of a new pick column only when the dialog was accepted.
				// Cancelling sends no message.
				if (this.tracePicker.accepted) {
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				}
			} else if (e.getSource() == this.layeredPickTimesItem) {
				// Each scan dialog instance is reused, and PicksChanged is broadcast only when its
				// done flag is set after open returns.
				this.pickTimesEditor.open();
				if (this.pickTimesEditor.done) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			} else if (e.getSource() == this.pickTimesItem) {
				this.pickTimesFrame.open();
				if (this.pickTimesFrame.done) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			} else if (e.getSource() == this.picksLoadItem) {
				// Both pick dialogs are singletons reached through getInstance. The finished flag
				// is read from the same instance after it was shown.
				PickDialog.getInstance().showWithColumn(null);
				if (PickDialog.getInstance().finished) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			} else if (e.getSource() == this.picksSaveItem) {
				ColumnCombineDialog.getInstance().open(null);
				if (ColumnCombineDialog.getInstance().finished) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			} else if (e.getSource() == this.picksClearItem) {
				// Clearing is blocked unless unit-test mode is on. In that case a warning (type 2)
				// is shown and the sorter dialog never opens.
				if (!unitTestMode) {
					JOptionPane.showMessageDialog(null, PickingMenu.strings[8], PickingMenu.strings[29], 2);
					return;
				}
				this.picksSorter.open();
			} else if (e.getSource() == this.traceTableItem) {
				ctx.runAction(new TraceDistanceAction());
			} else if (e.getSource() == this.qcItem) {
				ctx.runAction(new ZeroColumnAction());
			} else if (e.getSource() == this.decimationItem) {
				// The QC dialog is created on first use and kept. Its settings are applied only
				// when it was accepted.
				if (this.decimationPanel == null) {
					this.decimationPanel = new QcPickDialog();
				}
				this.decimationPanel.showDialog();
				if (this.decimationPanel.accepted) {
					this.decimationPanel.applySettings();
				}
			} else if (e.getSource() == this.exportDirAllItem) {
				final String dirName = Tools_Chooser.getDirectory(PickingMenu.strings[75]);
				if (dirName == null) {
					return;
				}
				final SubdirectoryExport action = new SubdirectoryExport();
				action.outputPath = dirName;
				ctx.runAction(action);
			}
			if (e.getSource() == this.exportDirItem) {
				final String dirName = Tools_Chooser.getDirectory(PickingMenu.strings[80]);
				if (dirName == null) {
					return;
				}
				final DirectoryExport action = new DirectoryExport();
				// The region question appears only when a region exists. It is a YES_NO prompt
				// (option type 0), and regionEnabled is true only for YES, which returns 0.
				// Closing the prompt gives -1, which disables the region. The region itself is
				// attached whatever the answer.
				if (ctx.getRegion() != null) {
					final int k = JOptionPane.showConfirmDialog(null, PickingMenu.strings[50], "", 0);
					action.regionEnabled = (k == 0);
					action.region = ctx.getRegion();
				}
				action.outputPath = dirName;
				ctx.runAction(action);
			}
			if (e.getSource() == this.syntheticItem) {
				if (this.syntheticPanel == null) {
					this.syntheticPanel = new com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog();
				}
				this.syntheticPanel.showDialog();
				if (!this.syntheticPanel.confirmed) {
					return;
				}
				final SyntheticExporter action2 = new SyntheticExporter();
				action2.basePath = this.syntheticPanel.getDirectory();
				action2.parameters = this.syntheticPanel.getParameters();
				ctx.runAction(action2);
			}
			if (e.getSource() == this.segyItem) {
				if (this.segyPanel == null) {
					this.segyPanel = new com.BrasaLin.Windows.Segy.SegyFileSelectDialog();
				}
				this.segyPanel.showDialog();
				if (!this.segyPanel.confirmed) {
					return;
				}
				// Confirming the SEG-Y dialog only stores the chosen path in the context. No
				// action is run from this branch.
				ctx.sourcePath = this.segyPanel.selectedPath;
			}
			if (e.getSource() == this.exportSaveItem) {
				final String fileName = Tools_Chooser.getSaveFileName(PickingMenu.strings[71]);
				if (fileName == null) {
					return;
				}
				final TraceHeaderExporter action3 = new TraceHeaderExporter();
				if (ctx.getRegion() != null) {
					// The header export and the SEG-Y export below use the same prompt,
					// strings[108]. ShotTraceExport names its fields filterEnabled and
					// sampleFilter, but they are set in the same way as regionEnabled and region.
					final int k = JOptionPane.showConfirmDialog(null, PickingMenu.strings[108], "", 0);
					action3.regionEnabled = (k == 0);
					action3.region = ctx.getRegion();
				}
				action3.outputPath = fileName;
				ctx.runAction(action3);
			}
			if (e.getSource() == this.exportSegyItem) {
				final String fileName = Tools_Chooser.getSaveFileName(PickingMenu.strings[42]);
				if (fileName == null) {
					return;
				}
				final ShotTraceExport action1 = new ShotTraceExport();
				if (ctx.getRegion() != null) {
					final int k = JOptionPane.showConfirmDialog(null, PickingMenu.strings[108], "", 0);
					action1.filterEnabled = (k == 0);
					action1.sampleFilter = ctx.getRegion();
				}
				action1.outputPath = fileName;
				ctx.runAction(action1);
			}
		} catch (Exception exp) {
			ExceptionMonitor.add(exp);
		}
	}

	/**
	 * Returns the same exception instance it receives, without wrapping it.
	 */
	private static Exception wrapException(final Exception exc) {
		return exc;
	}

	/**
	 * Lookup table for every label, message, parameter key and column name used above, indexed by
	 * position. It is filled once by the static initializer and sized at 129, so index 128 is the
	 * highest valid one.
	 */
	private static final String[] strings;

	// Decodes the string table from its encoded segments
	static {
		// Each decoded segment goes into the next free slot in order, so a string's index is its
		// position in the encoded data.
		final String[] decoded = new String[129];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// segmentLength holds the length of the segment about to be read. After the first one,
		// each length is taken from the char just after the previous segment, and position++ then
		// skips that length char.
		char segmentLength = '\u0012';
		int position = -1;
		outer:
		while (true) {
			if (encodedLength == 0) break;
			int key = 121;
			position++;
			String segment = encoded.substring(position, position + segmentLength);
			int phase = -1;
			while (true) {
				final char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					final int mask;
					// Each char is XORed with the current key combined with one of seven masks,
					// chosen by the char's index modulo 7. Applying the same XOR again restores
					// the original char, which is how the stored text maps back to readable
					// strings.
					switch (index % 7) {
					case 0: 
						mask = 105;
						break;
					case 1: 
						mask = 13;
						break;
					case 2: 
						mask = 117;
						break;
					case 3: 
						mask = 58;
						break;
					case 4: 
						mask = 6;
						break;
					case 5: 
						mask = 5;
						break;
					default: 
						mask = 78;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				// Interning the result makes equal strings in the table share one instance.
				final String value = new String(chars).intern();
				decoded[count++] = value;
				position += segmentLength;
				// phase is -1 while the first encoded source is read. When that source runs out,
				// the loop switches to a second source, with an initial segment length of 8 and
				// key 94, and sets phase to 0. In phase 0, running out of data ends the whole
				// decoding loop.
				if (phase == 0) {
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
					} else {
						break outer;
					}
				} else {
					if (position < encodedLength) {
						segmentLength = encoded.charAt(position);
						// Continuing outer resets the key to 121 and phase to -1 before the next
						// segment of the first source is read.
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = '\b';
					position = -1;
				}
				key = 94;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				phase = 0;
			}
		}
		// The array is published only after decoding has finished, so code in this class sees
		// either no table or a complete one.
		strings = decoded;
	}
}
