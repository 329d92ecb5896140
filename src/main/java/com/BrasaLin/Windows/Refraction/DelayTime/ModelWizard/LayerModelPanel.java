/*
 * Builds the wizard page for a DelayModel's layer settings with an editable table over
 * primaryData, a combo box of LayerSizeMode descriptions, and a CardLayout with four cards named
 * by those descriptions, so the selection chooses which inputs are shown. The override check box
 * enables or disables two text fields and swaps their text between values saved in the model and
 * label text. The overrideActive flag records whether those fields currently hold user values.
 * onEnter refills the layer combo from the model's data source, and applySettings copies the combo
 * boxes, the check box and every field into the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LayerModelPanel extends LinearLayoutWidget implements ItemListener, ActionListener,
    WizardPage {

  protected DelayModel model;
  protected JComboBox<String> sizeSelector;
  protected JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();

  protected GridLayoutWidget layerGrid;
  protected JTextField layerNameField = new JTextField(labels[4]);
  protected JTextField layerDepthField = new JTextField(labels[3]);
  
  protected GridLayoutWidget surfaceGrid;
  protected JComboBox<String> layerCombo = new JComboBox<String>();
  protected JCheckBox overrideCheckBox =  new JCheckBox(labels[1]);
  protected JTextField overrideField1 = new JTextField(labels[15]);
  protected JTextField overrideField2 = new JTextField(labels[15]);
  /**
   * True while the override fields hold editable values. actionPerformed reads it before changing
   * it, so a click that turns the override off first saves the fields into the model.
   */
  protected boolean overrideActive = false;

  protected LinearLayoutWidget elevationPanel;
  protected JTextField elevationField = new JTextField(labels[10]);

  protected LinearLayoutWidget depthPanel;
  protected JTextField depthField = new JTextField(labels[2]);

  // ** layer data table **//
  protected JTable layerTable = new JTable();

  public LayerModelPanel(DelayModel model) {
    super(Direction.Vertical, 3, null);

    try {
      this.model = model;

      // ** layer data table **//
      this.addComponent(new JLabel(labels[13]), 0);
      layerTable.setShowGrid(true);
      layerTable.setGridColor(Color.LIGHT_GRAY);
      layerTable.setModel(new EditableTableModel(model.primaryData));
      this.addComponent(new JScrollPane(layerTable), 11);

      // ** sub panels **//
      cardPanel.setLayout(cardLayout);

      // ****************************************** //
      // *** layer data for fixed layer ** //
      // ****************************************** //      
      int rowIndex = 0;
      layerGrid = new GridLayoutWidget(0,  null);
      layerGrid.addSimple(rowIndex++, new JLabel(labels[11]), layerNameField);
      layerGrid.addSimple(rowIndex++, new JLabel(labels[0]), layerDepthField);
      layerGrid.addComponent(new JLabel(""), rowIndex, 0, 5.0, 5.0);


      // **************************************************** //
      // *** layer data for layer surface (plus override) ** //
      // **************************************************** //
      surfaceGrid = new GridLayoutWidget(0, null);
      
      // ** elevation panel **//
      elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

      // ** depth panel **//
      depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

      // ******************************************************* //
      // ****************************** elevation panel and depth panel **//
      // ******************************************************* //
      elevationField = elevationPanel.createSubTextField(labels[6], labels[12],null);
      elevationPanel.addStretch(10);

      depthField = depthPanel.createSubTextField(labels[14], "",null);
      depthPanel.addStretch(10);

      // ******************************************************* //
      // ****************************** surface and override **//
      // ******************************************************* //
      rowIndex = 0;
      surfaceGrid.addSimple(rowIndex++,  new JLabel(labels[5]), layerCombo);
      surfaceGrid.addSimple(rowIndex++, new JLabel(" "), overrideCheckBox);
      surfaceGrid.addSimple(rowIndex++, new JLabel(labels[9]), overrideField1);
      surfaceGrid.addSimple(rowIndex++, new JLabel(labels[8]), overrideField2);
      surfaceGrid.addComponent(new JLabel(""), rowIndex, 0, 5.0, 5.0);

      // Starting unchecked with both fields disabled matches overrideActive's initial false, so
      // the first click only loads the model's values and saves nothing.
      overrideCheckBox.setSelected(false);
      overrideCheckBox.addActionListener(this);
      overrideField1.setEnabled(overrideCheckBox.isSelected());
      overrideField2.setEnabled(overrideCheckBox.isSelected());

      this.createGapLabel(10);

      sizeSelector = createSubComboBox(labels[16], this);
      // Items are added in LayerSizeMode declaration order, so applySettings can turn the combo
      // index straight into an enum constant through values().
      for (DelayModel.LayerSizeMode val: DelayModel.LayerSizeMode.values()) sizeSelector.addItem(val.Description);
      sizeSelector.setSelectedIndex(0);

      // Each of the four cards is named by a different LayerSizeMode description, because
      // CardLayout looks cards up by name and itemStateChanged passes it the selected item's text.
      cardPanel.add(depthPanel, DelayModel.LayerSizeMode.FixedDepth.Description);
      cardPanel.add(elevationPanel, DelayModel.LayerSizeMode.FixedElevation.Description);
      cardPanel.add(surfaceGrid, DelayModel.LayerSizeMode.LayerSurface.Description);
      cardPanel.add(layerGrid, DelayModel.LayerSizeMode.Surface.Description);

      this.addComponent(cardPanel, 10);

      // ** show panels **//
      cardLayout.show(cardPanel, (String) sizeSelector.getSelectedItem());

    }   
    catch (Exception exc)
    { 
      // A failure while building goes to ExceptionMonitor, and the panel keeps whatever components
      // were added before it.
      ExceptionMonitor.add(exc);
    }
    
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    
    try {
      // Only clicks on the override check box are handled; action events from any other source are
      // ignored.
      if (e.getSource() != overrideCheckBox) return;
      
      // overrideActive still holds the state from before this click. For example, when a checked
      // box is unchecked the flag is true, so the user's entries are saved into the model before
      // the text below replaces them.
      if (overrideActive) {
        model.overrideValue1 = Tools_Widget.extractDouble(overrideField1, 100.0, 1.0, 999999.0);
        model.overrideValue2 = Tools_Widget.extractDouble(overrideField2, 0.0, -9999.0, 999999.0);
      }
      
      if (!overrideCheckBox.isSelected()) {
        overrideField1.setText(labels[7]);
        overrideField2.setText(labels[15]);
        overrideActive = false;
      }
      else
      {
        // Checking the box again shows the values saved by the last uncheck, so turning the
        // override off and on keeps the user's entries.
        overrideField1.setText(Double.toString(model.overrideValue1));
        overrideField2.setText(Double.toString(model.overrideValue2));
        overrideActive = true;
      }
      
      overrideField1.setEnabled(overrideCheckBox.isSelected());
      overrideField2.setEnabled(overrideCheckBox.isSelected());
      
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
    
  }

  @Override
  public void onEnter() {
    
    try {      
      layerTable.setModel(new EditableTableModel(model.primaryData));

      // The combo is cleared first so that entering the page again does not append the names a
      // second time.
      layerCombo.removeAllItems();
      
      DataSource dataSource = this.model.getDataSource();
      int count = dataSource.getLayerCount();
      
      // The loop stops at count - 1, so a source with 4 layers lists layers 0 to 2, and combo
      // index i names layer i.
      for (int i = 0; i < count - 1; i++) {
        LayerModel layer = dataSource.getLayer(i);
        String layerName = layer.getLabel();
        layerCombo.addItem(layerName);
      }
      
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }    
    
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {
    
    try {
      // The selected item is a LayerSizeMode description and also a card name, so the visible card
      // follows the selection.
      cardLayout.show(cardPanel, (String) sizeSelector.getSelectedItem());      
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
    
  }

  /////////////////////////////////////////////////////////////////////////////
  // WizardPage interface methods
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public GenericObjectListener getListener() {
    return null;
  }

  @Override
  public boolean isComplete() {
    // The page always reports itself complete, whatever its fields contain.
    return true;
  }

  private final static String[] labels;

  static {
    String[] decoded = new String[17];
    // The first call returns the next free slot, so the second call appends after it; the 17 slots
    // cover indexes 0 to 16 used above.
    int count = decodeLabels(decoded, 0, "", 14, 14);
    decodeLabels(decoded, count, "", 22, 109);
    labels = decoded;
  }

  // ** labels are stored as length-prefixed chunks, each xored with a key and a 7-step mask **//
  private static int decodeLabels(String[] target, int count, String packed, int chunkLength, int key) {
    int[] mask = {73, 11, 16, 106, 71, 102, 62};
    int position = 0;
    while (true) {
      if (packed.length() == 0) break;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      // A length prefix that points beyond the end of the string makes substring throw instead of
      // ending the loop.
      if (position >= packed.length()) {
        return count;
      }
      chunkLength = packed.charAt(position);
      position++;
    }
    return count;
  }

  @Override
  public void applySettings() {
    
    try {
      int index = sizeSelector.getSelectedIndex();
      // A size selection of -1 throws here and skips every assignment below, which leaves the
      // model's earlier values in place.
      model.layerMode = DelayModel.LayerSizeMode.values()[index];
      model.layerElevation = Tools_Widget.extractDouble(elevationField, 200.0, -999999.0,  999999.0);
      model.layerOffset = Tools_Widget.extractDouble(depthField, 0.0, -999999.0, 999999.0);
      // The stored index is the combo position plus one, so the first listed layer gives 1 and no
      // selection (-1) gives 0.
      model.layerIndex = 1 + layerCombo.getSelectedIndex();
      model.overrideEnabled = overrideCheckBox.isSelected();
      // The override fields are read even when the check box is off, so the model receives
      // whatever text the disabled fields hold at that moment.
      model.overrideValue1 = Tools_Widget.extractDouble(overrideField1, 100.0, 1.0, 999999.0);
      model.overrideValue2 = Tools_Widget.extractDouble(overrideField2, 0.0, 0.0, 999999.0);
      model.layerThickness = Tools_Widget.extractDouble(layerNameField, 100.0, 1.0, 999999.0);
      model.layerDepth = Tools_Widget.extractDouble(layerDepthField, 0.0, 0.0, 999999.0);      
      
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
    
  }

  @Override
  public void onLeave() {
    
    try {
      // The layer table is rebound to the model's current primaryData list when the page is left,
      // matching what onEnter does.
      layerTable.setModel(new EditableTableModel(model.primaryData));
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
    
  }

}
