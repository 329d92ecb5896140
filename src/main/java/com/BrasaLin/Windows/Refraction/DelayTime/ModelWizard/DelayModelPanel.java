/*
 * Builds a wizard page that edits a DelayModel with two editable tables bound to the model's
 * primaryData and secondaryData, a combo box listing the SizeMode descriptions, and a CardLayout
 * whose cards are named by those same descriptions. Because the card names match the combo items,
 * the selected item decides which card is visible. Field values reach the model only when
 * applySettings runs; it maps the combo index back to a SizeMode and parses each text field.
 * onEnter and onLeave rebuild the table models from the model's lists each time the page is shown
 * or left. Label text comes from a static array that is filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayModelPanel extends LinearLayoutWidget
    implements ItemListener, ActionListener, WizardPage {

  protected DelayModel model;
  protected JComboBox<String> sizeSelector;
  protected JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();
  protected JTextField fixedDepthField;

  protected LinearLayoutWidget elevationPanel;
  protected JTextField elevationField = new JTextField(labels[10]);

  protected JTextField depthField = new JTextField("");
  protected LinearLayoutWidget depthPanel;
  protected JTextField surfaceField = new JTextField(labels[5]);

  // ** layer data table **//
  protected JTable elevationTable = new JTable();
  protected JTable depthTable = new JTable();

  public DelayModelPanel(DelayModel model) {
    super(Direction.Vertical, 0, null);

    try {
      this.model = model;

      // ** elevation data table **//
      this.addComponent(new JLabel(labels[3]), 0);
      elevationTable.setShowGrid(true);
      elevationTable.setGridColor(Color.LIGHT_GRAY);
      // Each table is bound through a new EditableTableModel around one of the model's lists, and
      // onEnter and onLeave repeat this wrapping to rebind the tables.
      elevationTable.setModel(new EditableTableModel(model.primaryData));
      this.addComponent(new JScrollPane(elevationTable), 11);

      // ** depth data table **//
      this.addComponent(new JLabel(labels[1]), 0);
      depthTable.setShowGrid(true);
      depthTable.setGridColor(Color.LIGHT_GRAY);
      depthTable.setModel(new EditableTableModel(model.secondaryData));
      this.addComponent(new JScrollPane(depthTable), 11);

      // ** sub panels **//
      cardPanel.setLayout(cardLayout);

      // ** elevation panel **//
      elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

      // ** depth panel **//
      depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

      // ******************************************************* //
      // ****************************** elevation panel and depth panel **//
      // ******************************************************* //
      elevationField = elevationPanel.createSubTextField(labels[0], labels[8], null);
      depthField = elevationPanel.createSubTextField(labels[4], "", null);
      elevationPanel.addStretch(10);
      surfaceField = depthPanel.createSubTextField(labels[11], "", null);
      depthPanel.addStretch(10);

      // ** size mode selector **//
      this.createGapLabel(14);
      sizeSelector = createSubComboBox(labels[2], this);
      // Items are added in SizeMode declaration order, so a combo index equals the enum ordinal,
      // and applySettings relies on this when it indexes SizeMode.values().
      for (DelayModel.SizeMode mode:DelayModel.SizeMode.values()) sizeSelector.addItem(mode.Description);
      // If the listener is already attached, this can reach itemStateChanged before any card
      // exists, and that call shows nothing, so the explicit show at the end of the constructor is
      // what displays the first card.
      sizeSelector.setSelectedIndex(0);
      // Card names must equal the Description strings placed in the combo box, because
      // itemStateChanged shows the card named by the selected item's text.
      cardPanel.add(depthPanel,      DelayModel.SizeMode.FixedElevation.Description);
      cardPanel.add(elevationPanel,  DelayModel.SizeMode.FixedDepth.Description);
      
      this.addComponent(cardPanel, 10);

      fixedDepthField = this.createSubTextField(labels[9], labels[7], null);

      this.createGapLabel(14);

      RefractionContext.refresh();

      // ** show panels **//
      cardLayout.show(cardPanel, (String) sizeSelector.getSelectedItem());      
    } catch (Exception exc) {
      // A failure while building goes to ExceptionMonitor, and the panel keeps whatever components
      // were added before it.
      ExceptionMonitor.add(exc);
    }
  }
    
  @Override
  public void onEnter() {
    
    try {     
      elevationTable.setModel(new EditableTableModel(model.primaryData));
    } catch (Exception exc){
      ExceptionMonitor.add(exc);
    }
    
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {


  }
  
  protected void applyAndValidate() {
    
    try{
      applySettings();
      // applySettings runs before the range check, and a failure in either step is sent to
      // ExceptionMonitor without reaching the caller.
      LayerFactory.validateRange(model.layers, -888.0, 888.0);
    } catch (Exception exc){
      ExceptionMonitor.add(exc);
    }
    
  }

  @Override
  public void itemStateChanged(ItemEvent e) {

    try {      
      // The selected item is a SizeMode description, which is also the name of one card, so the
      // visible card follows the selection.
      cardLayout.show(cardPanel, (String) sizeSelector.getSelectedItem());      
    } catch (Exception exc){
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

  /**
   * Static, so the static block fills it before any instance is built, which lets the instance
   * field initializers above index it.
   */
  private final static String[] labels;

  static {
    String[] decoded = new String[12];
    // The first call starts at slot 0 and returns the next free slot, so the second call appends
    // its strings after the first call's; the array has 12 slots, so indexes 0 to 11 are used.
    int count = decodeLabels(decoded, 0, "", 18, 22);
    decodeLabels(decoded, count, "", 3, 31);
    labels = decoded;
  }

  // ** labels are stored as length-prefixed chunks, each xored with a key and a 7-step mask **//
  private static int decodeLabels(String[] target, int count, String packed, int chunkLength, int key) {
    int[] mask = {102, 23, 49, 115, 110, 76, 77};
    int position = 0;
    while (true) {
      if (packed.length() == 0) break;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      // The loop ends when a chunk ends at or past the end of the string, so a length prefix that
      // points beyond the end makes substring throw.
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
      // A selection index of -1 throws here and skips every assignment below, which leaves the
      // model's earlier values in place.
      model.sizeMode = DelayModel.SizeMode.values()[index];
      model.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, 10.0, 999999.0);
      model.elevation = Tools_Widget.extractDouble(elevationField, 200.0, -999999.0, 999999.0);
      model.depth = Tools_Widget.extractDouble(depthField, 0.0, 0.0, 999999.0);
      model.surfaceElevation = Tools_Widget.extractDouble(surfaceField, 0.0, -999999.0, 999999.0);
    } catch (Exception exc){
      ExceptionMonitor.add(exc);
    }
    
  }

  @Override
  public void onLeave() {
    
    try {
      // Both tables are rebound when the page is left, but onEnter rebinds only the elevation
      // table.
      elevationTable.setModel(new EditableTableModel(model.primaryData));
      depthTable.setModel(new EditableTableModel(model.secondaryData));
      
      ArrayList<String> layerNames = LayerFactory.listNames(labels[6]);
      Collections.sort(layerNames);      
      
    } catch (Exception exc){
      ExceptionMonitor.add(exc);
    }    

  }

}
