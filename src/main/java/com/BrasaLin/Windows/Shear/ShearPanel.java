/*
 * Builds a horizontal split panel that takes three input trace files and one output file, checks
 * that all three inputs open and hold the same number of traces, and hands two angles read from
 * text fields to a shared ThreeComponentRotation model. The model fills an EnsembleDisplay and
 * three ParticleMotionPanel pairs. Swing listeners route every edit into one of two paths: file
 * changes go through refreshFiles, which revalidates and then calls updateDisplay, while index,
 * size, angle, sequence and paint edits call updateDisplay directly. File names and angles are
 * saved to a ParameterTree on each pass. The sidebar must be built before the content tabs,
 * because the ensemble panel uses the paint options widget that the sidebar creates.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ModeProvider;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShearPanel
   extends JSplitPane
   implements ActionListener,
              GenericObjectListener.Listener,
              ModeProvider,
              ItemListener,
              ChangeListener
{
   /**
    * The three input choosers feed model.firstFile, secondFile and thirdFile in refreshFiles; the
    * output chooser feeds model.outputFile.
    */
   protected FileChooserWidget
      firstFileWidget;
   protected FileChooserWidget
      secondFileWidget;
   protected FileChooserWidget
      thirdFileWidget;
   protected FileChooserWidget
      outputFileWidget;
   protected JTextField
      firstAngleField = new JTextField(STRINGS[35]);
   protected JTextField
      secondAngleField = new JTextField("");
   protected JLabel
      firstTraceLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel
      secondTraceLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel
      thirdTraceLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel
      fourthLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel
      statusLabel = new JLabel("", SwingConstants.CENTER);
   /**
    * Shared state for the whole panel; refreshFiles loads files into it, updateDisplay sets its
    * angles and runs it, and applyOutputFile writes from it.
    */
   protected ThreeComponentRotation
      model = new ThreeComponentRotation();
   /**
    * Set in the constructor to the project path plus a fixed suffix; settings is read from it once
    * and saved back to it after each file refresh and display update.
    */
   protected String
      settingsPath = "";
   protected ParameterTree
      settings = new ParameterTree();
   protected SequenceWidget
      sequencePanel;
   protected JComboBox<String>
      primaryCombo;
   protected JComboBox<String>
      secondaryCombo;
   protected PaintOptionsWidget
      plotWidget;
   protected EnsembleDisplay
      ensembleView;
   /**
    * Passed only to the EnsembleDisplay constructor in createEnsemblePanel.
    */
   protected int
      gridSize = 6;
   /**
    * Used both as the display's panel count and as the loop bound when itemStateChanged pushes the
    * combo selection to each panel, so the two stay in step.
    */
   protected int
      sliceCount = 4;
   protected JTextField
      indexField = new JTextField("");
   protected JTextField
      sizeField = new JTextField(STRINGS[31]);
   protected JSlider
      indexSlider = new JSlider();
   /**
    * stateChanged ignores slider events while this is true.
    */
   protected boolean
      updatingSlider = false;
   protected AxisWidget
      profileWidget;
   protected ParticleMotionPanel
      firstPairWidget;
   protected ParticleMotionPanel
      secondPairWidget;
   protected ParticleMotionPanel
      thirdPairWidget;
   protected JTextField
      fileField = new JTextField("");
   protected JButton
      browseButton = new JButton(STRINGS[39]);
   protected JButton
      applyButton = new JButton(STRINGS[0]);
   protected JProgressBar
      progressBar = new JProgressBar();
   /**
    * Backing value for the ModeProvider getter and setter; starts at 1 and is not read anywhere
    * else in this class.
    */
   protected int
      mode = 1;
   /**
    * Filled once by the static block below; every label, settings key and format string in the
    * panel is looked up here by index.
    */
   private static final String[]
      STRINGS;
   static
   {
      // Unpacks the string table: two packed parts, each chunk XOR-decoded with its part's key.
      String[] decoded = new String[59];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 6;
      int position = -1;
      int key = 21;
      boolean lastPart = false;
      while (true)
      {
         if (packedLength == 0)
            break;
         // Position starts at -1 so this increment puts the first chunk at offset 0; later chunks
         // start one past the length character that precedes them.
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            // The mask cycles through seven values by the character's index within its chunk, so
            // the same chunk index always gets the same mask.
            switch (index % 7)
            {
               case 0:
                  mask = 73;
                  break;
               case 1:
                  mask = 101;
                  break;
               case 2:
                  mask = 95;
                  break;
               case 3:
                  mask = 19;
                  break;
               case 4:
                  mask = 88;
                  break;
               case 5:
                  mask = 94;
                  break;
               default:
                  mask = 114;
                  break;
            }
            // Each character is XORed with the part's key combined with the cycled mask.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         // Decoded entries are stored in unpack order, which fixes the STRINGS indices used
         // throughout the class.
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength)
         {
            // The character right after a chunk holds the length of the next chunk.
            chunkLength = packed.charAt(position);
            continue;
         }
         // Once the first part is used up, the loop switches to a second part with its own key and
         // starting chunk length; lastPart makes it stop after that second part ends.
         if (lastPart)
            break;
         packed = "";
         packedLength = packed.length();
         chunkLength = 22;
         position = -1;
         key = 9;
         lastPart = true;
      }
      STRINGS = decoded;
   }
   /**
    * Any failure during construction is printed and swallowed, so the panel can be left partly
    * built with null widgets.
    */
   public ShearPanel()
   {
      super(JSplitPane.HORIZONTAL_SPLIT);
      try
      {
         // The settings file is read before any widget exists, so its stored values can fill the
         // fields below.
         settingsPath = RefractionContext.getInstance().projectPath()
            + STRINGS[23];
         settings.read(settingsPath);
         // Must run before the content tabs are built: createSidebar creates plotWidget and
         // assigns model.mapView, and createEnsemblePanel passes plotWidget to the display.
         setLeftComponent(createSidebar());
         setRightComponent(createContentTabs());
         // File names come from settings with an empty default, so a missing key leaves the
         // chooser blank.
         firstFileWidget.setFileName(settings.string_get(STRINGS[58], ""));
         secondFileWidget.setFileName(settings.string_get(STRINGS[2], ""));
         thirdFileWidget.setFileName(settings.string_get(STRINGS[26], ""));
         outputFileWidget.setFileName(settings.string_get(STRINGS[43], ""));
         firstAngleField.setText(settings.string_get(STRINGS[55], STRINGS[40]));
         secondAngleField.setText(settings.string_get(STRINGS[45], ""));
         // Runs after the names are set, so the first load and validation use the restored files;
         // it also needs ensembleView, built by the content tabs.
         refreshFiles();
         // Registers only after createSidebar has replaced model.mapView with the sequence
         // widget's worker, so the listener lands on the live object.
         model.mapView.addListener(this);
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
   /**
    * Returns null if building fails, which leaves the right side of the split empty.
    */
   protected JComponent createContentTabs()
   {
      try
      {
         JTabbedPane tabbedPane = new JTabbedPane();
         tabbedPane.addTab(STRINGS[53], createEnsemblePanel());
         return tabbedPane;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   /**
    * Size field, index field and slider sit in one row above the ensemble display; all three
    * report back to this panel, so edits reach actionPerformed or stateChanged.
    */
   protected JComponent createEnsemblePanel()
   {
      try
      {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
         LinearLayoutWidget hLayout = panel.createHorizontal
            (
            0, null, 0
            );
         hLayout.addComponent(new JLabel(STRINGS[50]), 0);
         hLayout.addComponent(sizeField, 2);
         hLayout.addComponent(new JLabel(STRINGS[7]), 0);
         hLayout.addComponent(indexField, 2);
         hLayout.addComponent(indexSlider, 7);
         indexField.addActionListener(this);
         sizeField.addActionListener(this);
         indexSlider.addChangeListener(this);
         // The display gets gridSize and sliceCount panels here; selecting index 1 for panel 0
         // matches the default selection of the secondary combo.
         ensembleView = new EnsembleDisplay(gridSize);
         ensembleView.setPanelCount(sliceCount);
         ensembleView.setPanelSelection(0, 1);
         ensembleView.setPaintOptions(plotWidget);
         panel.addComponent(ensembleView, 10);
         return panel;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   /**
    * Also creates the sequence widget whose worker becomes model.mapView, so building this tab has
    * a side effect on the model.
    */
   protected JComponent createSidebar()
   {
      try
      {
         JTabbedPane tabbedPane = new JTabbedPane();
         tabbedPane.addTab(STRINGS[22], createFilePanel());
         sequencePanel = new SequenceWidget
            (
            STRINGS[42],
            EnsembleWorker_Sequence.SequenceType.Interactive
            );
         model.mapView = sequencePanel.getWorker();
         tabbedPane.addTab(STRINGS[33], sequencePanel);
         tabbedPane.addTab(STRINGS[21], createPlotControls());
         tabbedPane.addTab(STRINGS[15], createTracePanel());
         return tabbedPane;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   /**
    * The three pair panels are shown stacked; updateDisplay pairs first with second, first with
    * third, and second with third.
    */
   protected JComponent createTracePanel()
   {
      try
      {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
         firstPairWidget = new ParticleMotionPanel();
         secondPairWidget = new ParticleMotionPanel();
         thirdPairWidget = new ParticleMotionPanel();
         panel.addComponent(firstPairWidget, 5);
         panel.addComponent(secondPairWidget, 5);
         panel.addComponent(thirdPairWidget, 5);
         return panel;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   /**
    * Holds the paint options, the two selection combos and the amplitude axis; both the paint
    * widget and the axis report to handleGenericObjectListener.
    */
   protected JComponent createPlotControls()
   {
      try
      {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
         plotWidget = new PaintOptionsWidget(STRINGS[12]);
         plotWidget.getChangeListener().addListener(this);
         panel.addComponent(plotWidget, 0);
         primaryCombo = new JComboBox<String>();
         primaryCombo.addItem(STRINGS[17]);
         // Item 0 is a label entry, followed by the numbers 1 to 4, so the combo index equals the
         // number shown; index 1 selects "1".
         for (int pass = 1; pass < 5; ++pass)
            primaryCombo.addItem(Integer.toString(pass));
         primaryCombo.setSelectedIndex(1);
         primaryCombo.addItemListener(this);
         secondaryCombo = new JComboBox<String>();
         secondaryCombo.addItem(STRINGS[44]);
         for (int file = 1; file <= 4; ++file)
         {
            secondaryCombo.addItem(String.format(STRINGS[27], file));
         }
         // Index 1 picks the first formatted entry, matching the setPanelSelection(0, 1) done when
         // the display was built.
         secondaryCombo.setSelectedIndex(1);
         secondaryCombo.addItemListener(this);
         GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[52]);
         grid.addSimple(1, new JLabel(STRINGS[38]), primaryCombo);
         grid.addSimple(2, new JLabel(STRINGS[30]), secondaryCombo);
         panel.addComponent(grid, 0);
         profileWidget = new AxisWidget(STRINGS[3], STRINGS[24]);
         profileWidget.getChangeListener().addListener(this);
         // Initial axis range from -70 to 100; handleGenericObjectListener copies later changes to
         // the display and to the pair panels.
         profileWidget.setRange(-70., 100.);
         panel.addComponent(profileWidget, 0);
         panel.addStretch(9);
         // Shrinks the fonts of the whole control tab by two steps.
         Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);
         return panel;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   /**
    * Either combo changing re-reads both selections, so the display always reflects the pair
    * together.
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         int primary = primaryCombo.getSelectedIndex();
         int secondary = secondaryCombo.getSelectedIndex();
         // Every panel gets the same secondary selection; the primary index is a single display
         // field, so assigning it inside the loop sets the same value each time, and
         // applySelection runs once afterward.
         for (int slice = 0; slice < sliceCount; ++slice)
         {
            ensembleView.setPanelSelection(slice, secondary);
            ensembleView.primaryIndex = primary;
         }
         ensembleView.applySelection();
      }
      catch (Exception ee)
      {
         ExceptionMonitor.add(ee);
      }
   }
   /**
    * Builds four choosers, trace count labels, a status line, the two angle fields and the output
    * row with browse and apply buttons.
    */
   protected JComponent createFilePanel()
   {
      try
      {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
         firstFileWidget = new FileChooserWidget
            (false, true, 0, STRINGS[8], this);
         secondFileWidget = new FileChooserWidget
            (false, true, 0, STRINGS[46], this);
         thirdFileWidget = new FileChooserWidget
            (false, true, 0, STRINGS[18], this);
         // The output chooser differs from the inputs only in its second flag, which is false here
         // and true for the three inputs.
         outputFileWidget = new FileChooserWidget
            (false, false, 0, STRINGS[57], this);
         panel.addComponent(firstFileWidget, 0);
         panel.addComponent(secondFileWidget, 0);
         panel.addComponent(thirdFileWidget, 0);
         panel.addComponent(outputFileWidget, 0);
         GridLayoutWidget grid = panel.createGridLayoutWidget(0, STRINGS[41], 0);
         grid.addSimple(0, new JLabel(STRINGS[14]), firstTraceLabel);
         grid.addSimple(1, new JLabel(STRINGS[47]), secondTraceLabel);
         grid.addSimple(2, new JLabel(STRINGS[32]), thirdTraceLabel);
         grid.addSimple(3, new JLabel(STRINGS[29]), fourthLabel);
         panel.addComponent(statusLabel, 0);
         statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         grid = panel.createGridLayoutWidget(0, STRINGS[1], 0);
         grid.addSimple(0, new JLabel(STRINGS[6]), firstAngleField);
         grid.addSimple(1, new JLabel(STRINGS[51]), secondAngleField);
         firstAngleField.addActionListener(this);
         secondAngleField.addActionListener(this);
         LinearLayoutWidget subPanel = panel.createVertical(0, STRINGS[54], 0);
         LinearLayoutWidget hLayout = subPanel.createHorizontal
            (
            0, null, 0
            );
         hLayout.addComponent(new JLabel(STRINGS[34]), 0);
         hLayout.addComponent(fileField, 10);
         // The button that createButton returns replaces the field's initial JButton, so
         // actionPerformed compares event sources against the button that is actually shown.
         browseButton = hLayout.createButton
            (STRINGS[9], this, 0);
         fileField.setText(STRINGS[49]);
         hLayout = subPanel.createHorizontal
            (
            0, null, 0
            );
         hLayout.addComponent(progressBar, 10);
         applyButton = hLayout.createButton
            (STRINGS[48], this, 0);
         panel.addStretch(9);
         Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);
         return panel;
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
         return null;
      }
   }
   @Override
   public int getMode()
   {
      return mode;
   }
   @Override
   public void setMode(
      int value
      )
   {
      mode = value;
   }
   /**
    * Any file change reloads everything: it clears the old traces, pushes chooser names into the
    * model, saves them, checks each file, then checks that the trace counts match, and only then
    * enables navigation and draws.
    */
   protected void refreshFiles()
   {
      try
      {
         statusLabel.setText("");
         // Old traces are dropped first so that a failed load never leaves stale data in the
         // display.
         model.firstEnsemble.traces.clearTraces(false);
         model.secondEnsemble.traces.clearTraces(false);
         model.thirdEnsemble.traces.clearTraces(false);
         ensembleView.setEnsemble(0, model.firstEnsemble.traces);
         ensembleView.setEnsemble(1, model.firstEnsemble.traces);
         ensembleView.setEnsemble(2, model.firstEnsemble.traces);
         // Cleared before the checks so that any early return below leaves the model marked
         // invalid.
         model.filesValid = false;
         model.firstFile.setFileName
            (firstFileWidget.getFileName(), false);
         model.secondFile.setFileName
            (secondFileWidget.getFileName(), false);
         model.thirdFile.setFileName
            (thirdFileWidget.getFileName(), false);
         model.outputFile.setOpenFileName(outputFileWidget.getFileName());
         settings.string_put(STRINGS[10], firstFileWidget.getFileName());
         settings.string_put(STRINGS[37], secondFileWidget.getFileName());
         settings.string_put(STRINGS[16], thirdFileWidget.getFileName());
         settings.string_put(STRINGS[13], outputFileWidget.getFileName());
         // Names are saved before validation, so even unusable files are remembered for the next
         // session.
         settings.save(settingsPath);
         if (model.secondFile.isFileOK())
         {
            secondTraceLabel.setText(Integer.toString
               ((int) model.secondFile.traceCount()) + STRINGS[4]);
            secondTraceLabel.setForeground(Color.blue);
         }
         else
         {
            secondTraceLabel.setText(STRINGS[5]);
            secondTraceLabel.setForeground(Color.red);
         }
         if (model.thirdFile.isFileOK())
         {
            thirdTraceLabel.setText(Integer.toString
               ((int) model.thirdFile.traceCount()) + STRINGS[36]);
            thirdTraceLabel.setForeground(Color.blue);
         }
         else
         {
            thirdTraceLabel.setText(STRINGS[11]);
            thirdTraceLabel.setForeground(Color.red);
         }
         if (model.firstFile.isFileOK())
         {
            firstTraceLabel.setText(Integer.toString
               ((int) model.firstFile.traceCount()) + STRINGS[36]);
            firstTraceLabel.setForeground(Color.blue);
         }
         else
         {
            firstTraceLabel.setText(STRINGS[11]);
            firstTraceLabel.setForeground(Color.red);
         }
         // First gate: all three files must open; if one fails, the inputs are disabled and the
         // display is redrawn empty.
         model.filesValid = model.firstFile.isFileOK()
         && model.secondFile.isFileOK()
         && model.thirdFile.isFileOK();
         if (!model.filesValid)
         {
            statusLabel.setText(STRINGS[19]);
            statusLabel.setForeground(Color.red);
            setInputsEnabled();
            ensembleView.updateScaling();
            ensembleView.refreshDisplay();
            return;
         }
         // Second gate: the trace counts must be equal; for example 120, 120 and 118 fail here,
         // while 120, 120 and 120 pass.
         model.filesValid = model.firstFile.traceCount() == 
                   model.secondFile.traceCount()
         && model.firstFile.traceCount() == 
                   model.thirdFile.traceCount();
         if (!model.filesValid)
         {
            statusLabel.setText
               (STRINGS[56]);
            statusLabel.setForeground(Color.red);
            setInputsEnabled();
            ensembleView.updateScaling();
            ensembleView.refreshDisplay();
            return;
         }
         statusLabel.setText(STRINGS[20]);
         statusLabel.setForeground(Color.blue);
         setInputsEnabled();
         // The slider value is set before its bounds; with three files of 500 traces the slider
         // ends up covering 1 to 500 with value 1.
         indexSlider.setValue(1);
         indexSlider.setMinimum(1);
         indexSlider.setMaximum((int) model.thirdFile.traceCount());
         // The index field is cleared, so updateDisplay falls back to the default index on the
         // first draw.
         indexField.setText("");
         updateDisplay();
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
   /**
    * Reads size, index and both angles from their fields, saves the angles, runs the model into
    * the display, then refreshes the pair panels and the scaling.
    */
   protected void updateDisplay()
   {
      try
      {
         ensembleView.clearPanels();
         // Each value is read with a default and bounds: size uses 100 with bounds 10 and 1000,
         // index 1 with bounds 1 and 100000000, each angle 90.0 with bounds -360 and 360.
         int maximum = Tools_Widget.extractInteger
            (sizeField, 100, 10, 1000);
         int slice = Tools_Widget.extractInteger
            (indexField, 1, 1, 100000000);
         double angle1 = Tools_Widget.extractDouble
            (firstAngleField, 90.0, -360., 360.);
         double angle2 = Tools_Widget.extractDouble
            (secondAngleField, 90.0, -360., 360.);
         settings.double_put(STRINGS[25], angle1);
         settings.double_put(STRINGS[28], angle2);
         settings.save(settingsPath);
         // Degrees are converted to radians for the model; for example 90 becomes pi/2, about
         // 1.5708.
         model.firstAngle = Math.PI * angle1 / 180.;
         model.secondAngle = Math.PI * angle2 / 180.;
         model.process
            (ensembleView, slice, maximum);
         // A failure while setting the pair traces is caught separately, so the display below
         // still gets rescaled and repainted.
         try
         {
            firstPairWidget.setTraces
               (model.firstEnsemble.traces.trace(0), model.secondEnsemble.traces.trace(0));
            secondPairWidget.setTraces
               (model.firstEnsemble.traces.trace(0), model.thirdEnsemble.traces.trace(0));
            thirdPairWidget.setTraces
               (model.secondEnsemble.traces.trace(0), model.thirdEnsemble.traces.trace(0));
         }
         catch (Exception ee)
         {
            ee.printStackTrace();
         }
         ensembleView.updateScaling();
         ensembleView.refreshDisplay();
         ensembleView.applySelection();
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
   /**
    * All three navigation inputs follow model.filesValid, so they are usable only after both
    * checks in refreshFiles pass.
    */
   protected void setInputsEnabled()
   {
      try
      {
         indexSlider.setEnabled(model.filesValid);
         indexField.setEnabled(model.filesValid);
         sizeField.setEnabled(model.filesValid);
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
   @Override
   public void stateChanged(ChangeEvent e)
   {
      try
      {
         // Only slider events are handled; this panel registers no other ChangeListener source.
         if (e.getSource() != indexSlider)
            return;
         if (updatingSlider)
            return;
         int slider = indexSlider.getValue();
         // updateDisplay reads the index from indexField, not from the slider, so the slider value
         // is copied into the field first.
         indexField.setText(Integer.toString(slider));
         updateDisplay();
      }
      catch (Exception ee)
      {
         ExceptionMonitor.add(ee);
      }
   }
   /**
    * Takes the output name from the text field at click time and lets the model report progress on
    * progressBar.
    */
   protected void applyOutputFile()
   {
      try
      {
         model.outputFileName = fileField.getText();
         model.applyToOutput(progressBar);
      }
      catch (Exception ee)
      {
         ExceptionMonitor.add(ee);
      }
   }
   /**
    * Events are matched by source in order; apply and index edits return early, while browse only
    * fills the field and then reaches the last check, which returns without redrawing.
    */
   @Override
   public void actionPerformed(
      ActionEvent e
      )
   {
      try
      {
         if (e.getSource() == applyButton)
         {
            applyOutputFile();
            return;
         }
         if (e.getSource() == browseButton)
         {
            String filename = Tools_Chooser.getFileName();
            if (filename != null)
               fileField.setText(filename);
         }
         if (e.getSource() == indexField)
         {
            // Enter in the index field clamps the typed value, moves the slider to it and redraws;
            // the slider's own event then also reaches stateChanged.
            int index = Tools_Widget.extractInteger
               (indexField, 1, 1, (int) model.thirdFile.traceCount() - 2);
            indexSlider.setValue(index);
            updateDisplay();
            return;
         }
         if (e.getSource() == indexField)
         {
            updateDisplay();
            return;
         }
         // Only the size and angle fields reach the final redraw; any other source returns.
         if (e.getSource() != sizeField && e.getSource() != firstAngleField
             && e.getSource() != secondAngleField)
            return;
         updateDisplay();
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
   /**
    * Called by the file choosers, the sequence worker, the paint widget and the axis widget; each
    * branch returns once it has handled its source.
    */
   @Override
   public void handleGenericObjectListener(
      Object source,
      Object object
      )
   {
      try
      {
         boolean fileChanged = false;
         // Any of the four choosers, the output one included, triggers a full reload and
         // revalidation.
         if (source == secondFileWidget
             ||    source == thirdFileWidget
                   ||    source == firstFileWidget
                         ||    source == outputFileWidget)
            fileChanged = true;
         if (fileChanged)
         {
            refreshFiles();
            return;
         }
         // Sequence events redraw only when the worker marks itself modified, which avoids a
         // redraw for events that changed nothing.
         if (source == model.mapView)
         {
            if (model.mapView.modified)
               updateDisplay();
            return;
         }
         if (source == plotWidget)
         {
            updateDisplay();
            return;
         }
         // Axis changes only rescale; the display and all three pair panels get the same minimum
         // and maximum, so no new model run is needed.
         if (source == profileWidget)
         {
            ensembleView.setAxis
               (profileWidget.isFixed(),
                profileWidget.getMin(),
                profileWidget.getMax());
            // A failure in a pair panel is caught here, so it cannot undo the axis already applied
            // to the display.
            try
            {
               firstPairWidget.setRange
                  (profileWidget.getMin(), profileWidget.getMax());
               secondPairWidget.setRange
                  (profileWidget.getMin(), profileWidget.getMax());
               thirdPairWidget.setRange
                  (profileWidget.getMin(), profileWidget.getMax());
            }
            catch (Exception ee)
            {
               ee.printStackTrace();
            }
            return;
         }
      }
      catch (Exception ee)
      {
         ee.printStackTrace();
      }
   }
}
