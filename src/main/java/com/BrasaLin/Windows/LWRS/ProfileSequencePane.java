/*
 * Builds a Swing split pane for setting up, displaying and checking a seismic semblance job
 * sequence. The left side docks a seismic line selector, a grid of velocity, offset and time
 * fields, the job sequence widget and picking controls. The right side holds tabs for the profile,
 * a single computed section plot, an interactive semblance view and three sweep panels; the last
 * two share one sequence worker and settings holder. The apply button copies the fields into a QC
 * action's parameters and runs it. Clicking the plot selects the nearest resampled trace, and
 * recompute messages or a new line choice push the current line into every tab.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.ResamplingGrid;
import com.BrasaLin.Stack.ResampledTrace;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Refraction.Picking.RuntimeFlags;
import com.BrasaLin.Windows.Shared.DockPanel;
import com.BrasaLin.Windows.Stack.SeismicLineSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Pane for sequence setup, display, quality control. */
public class ProfileSequencePane extends JSplitPane
 implements ItemListener, GenericObjectListener.Listener, Messenger.Listener,
  ActionListener, ChangeListener, ApplicationPanel
{
  /**
   * Mutable holder passed by reference to the semblance and sweep tabs, so one assignment to its
   * field is visible to all of them.
   */
  public static class SettingsHolder
  {
    public Ensemble ensemble;
  }

  /** Shared settings for the tabs. */
  protected SettingsHolder settings = new SettingsHolder();

  /** Widget for managing seismic stacks. */
  protected SeismicLineSelector stackWidget;
  /** Tool bar panel, vertically docking. */
  protected DockPanel toolbar = new DockPanel();
  /** Widget for sequential job execution. */
  protected SequenceWidget sequenceWidget;
  /** Worker running the job sequence. */
  protected EnsembleWorker_Sequence sequenceWorker;
  /** Tabbed display. */
  protected JTabbedPane tabs = new JTabbedPane();
  /** Control pane for picking. */
  protected RuntimeFlags pickControl;

  /** Parameter grid. */
  protected GridLayoutWidget parameterGrid;
  /** Minimum velocity. */
  protected JTextField vMinField;
  /** Maximum velocity. */
  protected JTextField vMaxField;
  /** Number of velocity steps. */
  protected JTextField traceCountField;
  /** Minimum offset. */
  protected JTextField offsetMinField;
  /** Maximum offset. */
  protected JTextField offsetMaxField;
  /** Trace spacing. */
  protected JTextField spacingField;
  /** Minimum time. */
  protected JTextField timeMinField;
  /** Maximum time. */
  protected JTextField timeMaxField;
  /** Time step. */
  protected JTextField stepField;
  /** Button to apply params. */
  protected JButton applyButton;

  /** Tab for selected profile. */
  protected ProfileTab profileTab;
  /** Tab for interactive semblance display. */
  protected SemblanceView semblanceTab;
  /** Sweep tabs. */
  protected ArrayList<SweepPanel> sweepTabs;

  /** Button to compute the display. */
  protected JButton computeButton;
  /** Plot for the computed display. */
  protected PlotPanel resultPanel;
  /** Status bar. */
  protected JLabel statusLabel;

  /** Handles picking in the display. */
  protected com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler pickHandler;

  /** Create the interactive display. */
  public ProfileSequencePane()
  {
    super(HORIZONTAL_SPLIT);
    vMinField = new JTextField(TEXTS[10]);
    vMaxField = new JTextField(TEXTS[22]);
    traceCountField = new JTextField(TEXTS[35]);
    offsetMinField = new JTextField("");
    offsetMaxField = new JTextField(TEXTS[5]);
    spacingField = new JTextField("");
    timeMinField = new JTextField(TEXTS[2]);
    timeMaxField = new JTextField(TEXTS[18]);
    stepField = new JTextField(TEXTS[28]);
    // The fields and the status label are created before the panels are built because the build
    // methods place these exact objects into the grid and the button row.
    sweepTabs = new ArrayList<SweepPanel>();
    statusLabel = new JLabel("", SwingConstants.LEFT);

    // The left panel must be built first: it creates sequenceWorker, which createTabs passes to
    // the semblance and sweep tabs. Any exception is only recorded, so the pane may be left with
    // one side unset.
    try
    {
      // Left: tool panels; right: tabbed displays
      setLeftComponent(createSequencePanel());
      setRightComponent(createTabs());
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Fills the vertical dock panel with the line selector, parameter pane, sequence widget and pick
   * controls, in that order, and returns it; returns null if any step throws.
   */
  protected JComponent createSequencePanel()
  {
    try
    {
      // Widgets to manage the dataset and job sequence
      stackWidget = new SeismicLineSelector(false, this, 0);
      toolbar.addPanel(com.BrasaLin.Tools.DockArea.Profile, stackWidget, TEXTS[17]);
      sequenceWidget = new SequenceWidget(TEXTS[9],
       EnsembleWorker_Sequence.SequenceType.Interactive);
      // The worker is owned by the sequence widget; keeping a reference lets the QC action and the
      // tabs built later share that same worker.
      sequenceWorker = sequenceWidget.getWorker();
      sequenceWorker.addListener(this);

      // Parameter panel and sequence panel
      toolbar.addPanel(com.BrasaLin.Tools.DockArea.Diagram, createDiagramPanel(),
       TEXTS[34]);
      toolbar.addPanel(com.BrasaLin.Tools.DockArea.Sequence, sequenceWidget, TEXTS[14]);

      // Picking controls
      pickControl = new RuntimeFlags();
      toolbar.addPanel(com.BrasaLin.Tools.DockArea.PickControl, pickControl, TEXTS[11]);
      return toolbar;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * The order of addTab calls fixes the tab indices: 0 is the profile, 1 is the single section
   * plot, 2 is the interactive semblance, then the sweep panels. stateChanged and
   * selectClosestTrace rely on indices 0 and 1.
   */
  protected JComponent createTabs()
  {
    String check = getGuard();
    try
    {
      // Profile display
      tabs.addChangeListener(this);
      profileTab = new ProfileTab(null);
      tabs.addTab(TEXTS[21], profileTab);

      // Single semblance display
      LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
      LinearLayoutWidget buttons = layout.createHorizontal(3, null, 0);
      computeButton = buttons.createButton(TEXTS[1], this, 0);
      buttons.addComponent(statusLabel, 10);
      resultPanel = new PlotPanel(false);
      layout.addComponent(resultPanel, 10);
      tabs.addTab(TEXTS[23], layout);

      // Interactive semblance display
      semblanceTab = new SemblanceView(settings, null, sequenceWorker);
      tabs.addTab(TEXTS[32], semblanceTab);

      // Sweep displays
      sweepTabs = new ArrayList<SweepPanel>();
      for (int k = 1; k <= 3; k++)
      {
        SweepPanel s = new SweepPanel(settings, null, sequenceWorker);
        sweepTabs.add(s);
        if (check == null)
          return tabs;
        // Sweep tabs get the shared title plus their number 1 to 3.
        tabs.addTab(TEXTS[4] + Integer.toString(k), s);
      }

      return tabs;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /** Create the diagram parameter pane. */
  protected JComponent createDiagramPanel()
  {
    try
    {
      // Stacks the parameter grid, a highlighted note and the apply button, with trailing stretch
      // to push them to the top.
      LinearLayoutWidget layout = LinearLayoutWidget.vert(4, null);
      JComponent comp = createParameterGrid();
      layout.addComponent(comp, 0);

      // Highlighted note
      JLabel label = new JLabel(TEXTS[27]);
      label.setBorder(BorderFactory.createRaisedBevelBorder());
      label.setBackground(Color.yellow);
      layout.addComponent(label, 0);

      // Button to apply parameters
      applyButton = layout.createButton(TEXTS[30], this, 0);
      layout.addStretch(10);
      return layout;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /** Create the grid of parameter fields. */
  protected JComponent createParameterGrid()
  {
    try
    {
      // Each addSimple call uses k++ as its row, so the order of these calls is the on-screen row
      // order.
      GridLayoutWidget g = new GridLayoutWidget(0, TEXTS[20]);
      int k = 0;
      g.addSimple(k++, new JLabel(TEXTS[16]), vMinField);
      g.addSimple(k++, new JLabel(TEXTS[36]), vMaxField);
      g.addSimple(k++, new JLabel(TEXTS[12]), traceCountField);
      g.addSimple(k++, new JLabel(TEXTS[25]), offsetMinField);
      g.addSimple(k++, new JLabel(TEXTS[29]), offsetMaxField);
      g.addSimple(k++, new JLabel(TEXTS[7]), spacingField);
      g.addSimple(k++, new JLabel(TEXTS[8]), stepField);
      g.addSimple(k++, new JLabel(TEXTS[37]), timeMinField);
      g.addSimple(k++, new JLabel(TEXTS[15]), timeMaxField);
      return g;
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /** Apply changes to the params object. */
  protected void applyParameters(StackParameters params)
  {
    try
    {
      // Turns off the defaults flag so the values set below are the ones used.
      params.useDefaults = false;

      // Time limits
      double t0 = Tools_Widget.extractDouble(timeMinField, 0.0, 0.0, 25000.0);
      double te = Tools_Widget.extractDouble(timeMaxField, 0.0, t0 + 100.0,
       30000.0);
      params.setTimeRange(t0, te);

      // Velocity bracket
      double v0 = Tools_Widget.extractDouble(vMinField, 1000.0, 10.0, 25000.0);
      double ve = Tools_Widget.extractDouble(vMaxField, 7000.0, v0 + 100.0, 30000.0);
      // The step count is read as an integer; 50, 20 and 200 are passed with it.
      int vcount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
      params.setVelocityRange(v0, ve);
      params.setVelocityCount(vcount);

      // Offset bracket
      double x0 = Tools_Widget.extractDouble(offsetMinField, 100.0, 0.0, 3000.0);
      double xe = Tools_Widget.extractDouble(offsetMaxField, 2000.0, x0 + 100.0, 100000.0);
      double dx = Tools_Widget.extractDouble(spacingField, 8.0, 1.0, 32.0);
      params.setOffsetRange(x0, xe);
      params.setTraceSpacing(dx);

      // Time-step
      double dt = Tools_Widget.extractDouble(stepField, 25.0, 5.0, 200.0);
      params.setTimeStep(dt);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    try
    {
      // Prints the newly selected tab index to standard output on every tab change.
      System.out.println(TEXTS[33] + tabs.getSelectedIndex());

      // Check for semblance tab
      if (tabs.getSelectedIndex() == 1)
      {
        computeSemblance();
      }
    } catch (Exception e2)
    {
      ExceptionMonitor.add(e2);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == applyButton)
      {
        runQualityControl();
      } else if (e.getSource() == computeButton)
      {
        computeSemblance();
      }
    } catch (Exception e2)
    {
      ExceptionMonitor.add(e2);
    }
  }

  /** Compute trace display. */
  public void computeSemblance()
  {
    // The redraw clears the canvas layers, view and handlers first, so repeated computes never
    // stack old layers or duplicate the click handler.
    String check = getGuard();
    try
    {
      statusLabel.setText(" ");
      statusLabel.setForeground(Color.red);
      SeismicLine seismicData = getSeismicData();
      resultPanel.setTitle(TEXTS[0]);
      MapCanvas canvas = resultPanel.getCanvas();
      canvas.clearLayers();
      canvas.resetView();
      canvas.clearHandlers();

      // Add the click handler on first compute
      if (pickHandler == null)
      {
        pickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler(1);
        // Clicks on the plot then reach handleGenericObjectListener with the handler as sender,
        // which leads to selectClosestTrace.
        pickHandler.addListener(this);
      }

      // Draw the data and add a listener
      draw:
      {
        // Each failed check writes its own status text in red. When getGuard returned a non-null
        // value, it also leaves the block, so no layers or handler are added.
        if (seismicData == null)
        {
          statusLabel.setText(TEXTS[31]);
          if (check != null)
            break draw;
        }
        if (!seismicData.getTraceStack().isValid())
        {
          statusLabel.setText(TEXTS[13]);
          if (check != null)
            break draw;
        }
        if (seismicData.getResampler().getActiveCount() < 1)
        {
          statusLabel.setText(TEXTS[26]);
          if (check != null)
            break draw;
        }
        SectionImage image = seismicData.buildSectionImage();
        // The section image and the resampling grid share the same layer order value.
        canvas.addLayer(image, -9999);
        canvas.addLayer(seismicData.getResampler(), -9999);
        canvas.addHandler(pickHandler);
      }

      // The axis direction is set and the canvas refreshed even when nothing was drawn, so the
      // cleared plot is shown.
      canvas.getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
      canvas.refresh();
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Pick the trace nearest the marker. */
  protected void selectClosestTrace()
  {
    String check = getGuard();
    try
    {
      // Loop on offsets
      ResamplingGrid r = getSeismicData().getResampler();
      // The click's screen x coordinate is compared directly with each trace's position field.
      int pickOffset = pickHandler.screenX;
      // Starts far above any expected distance. If no trace comes within it, or the grid is empty,
      // bestProfile stays at 0.
      int bestDistance = 100000;
      int bestProfile = 0;
      for (int k = 0; k < r.size(); k++)
      {
        ResampledTrace t = r.get(k);
        int delta = Math.abs(t.position - pickOffset);
        if (check == null)
          return;

        // Add a disqualifier for empty traces
        if (t.getSampleCount() < 1)
          delta += 10;

        // Check for better result
        if (delta < bestDistance)
        {
          bestDistance = delta;
          bestProfile = k;
        }
      }

      // Show the result
      profileTab.selectProfile(bestProfile);
      // Switching to tab 0 shows the profile just selected; stateChanged ignores this index, so no
      // recompute follows.
      tabs.setSelectedIndex(0);
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Apply the dialog parameters and launch the QC job. */
  public void runQualityControl()
  {
    try
    {
      com.BrasaLin.Action.QC.SemblanceAction qc = new com.BrasaLin.Action.QC.SemblanceAction();

      // Get seismic ref
      qc.seismicData = getSeismicData();
      // A missing line or a line with no stations shows an error dialog, and no parameters are
      // applied and no job runs.
      if (qc.seismicData == null)
        JOptionPane.showMessageDialog(null, TEXTS[24], "", JOptionPane.ERROR_MESSAGE);
      else if (qc.seismicData.getStationCount() < 1)
        JOptionPane.showMessageDialog(null, TEXTS[19], "", JOptionPane.ERROR_MESSAGE);
      else
      {
        // Order matters: the fields are copied into the action's calculator parameters, the worker
        // then reads its own widget values, and only then is the worker attached and the action
        // run through the shared context.
        applyParameters(qc.semblanceCalculator);
        sequenceWorker.getParametersFromWidgets();
        qc.worker = sequenceWorker;
        RefractionContext.getInstance().runAction(qc);
      }
    } catch (Exception e2)
    {
      ExceptionMonitor.add(e2);
    }
  }

  public void refreshViews()
  {
    // Each tab receives the line currently chosen in the selector; getSeismicData is asked again
    // for every tab.
    String check = getGuard();
    try
    {
      profileTab.setSeismicData(getSeismicData());
      semblanceTab.setSeismicData(getSeismicData());
      for (SweepPanel sweep : sweepTabs)
      {
        sweep.setSeismicData(getSeismicData());
        if (check == null)
          return;
      }
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Handle events from managed objects. */
  public void handleMessenger(Messenger.Message m, Object s, Object o)
  {
    try
    {
      // Only the recompute message triggers a refresh; all other messages are ignored.
      if (m == Messenger.Message.ProfileSemblanceRecomputed)
      {
        refreshViews();
      }
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
  }

  /** Handle events from the pick handler and the stack widget. */
  public void handleGenericObjectListener(Object sender, Object o)
  {
    try
    {
      // Senders are matched by reference: the pick handler means a click on the plot, and the line
      // selector means the dataset changed.
      if (sender == pickHandler)
      {
        selectClosestTrace();
      } else if (sender == stackWidget)
      {
        refreshViews();
      }
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String getDescription()
  {
    // The description, title and subtitle all come from the static text table; the subtitle uses
    // the same entry as the sequence widget's label.
    return TEXTS[6];
  }

  @Override
  public String getTitle()
  {
    return TEXTS[3];
  }

  @Override
  public String getSubtitle()
  {
    return TEXTS[9];
  }

  @Override
  public boolean isClosable()
  {
    return true;
  }

  // Seismic data from the stack widget
  public SeismicLine getSeismicData()
  {
    try
    {
      return stackWidget.getSeismicData();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    // Fall back on failure
    return null;
  }

  /**
   * Static value read by several methods at entry to choose between their branches; it is set
   * while the class is initialised.
   */
  private static String guard;
  /**
   * Table of all labels, titles and messages used by the pane, filled once by the static
   * initialiser below.
   */
  private static final String[] TEXTS;

  static
  {
    // Decode the packed text table, segment by segment, with a rotating XOR mask
    String[] strings = new String[38];
    // Strings are stored in order of decoding, up to 38 slots, and each one is interned.
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first segment. After each segment, the character at the current position gives
    // the length of the next one, and the pos++ at the top of the loop steps past that length
    // character.
    char segmentLength = '\u0012';
    int pos = -1;
    int key = 105;
    setGuard("");
    while (true)
    {
      if (packedLength == 0) break;
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
        case 0:
          mask = 89;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 29;
          break;
        case 3:
          mask = 73;
          break;
        case 4:
          mask = 95;
          break;
        case 5:
          mask = 63;
          break;
        default:
          mask = 54;
          break;
        }
        // Each character is XORed with the block key combined with one of seven masks chosen by
        // its index within the segment.
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      if ((pos += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(pos);
        continue;
      }
      // The second block uses key 14, so reaching the end of that block ends decoding.
      if (key == 14)
        break;

      // Switch to the second packed block
      packed = "";
      packedLength = packed.length();
      // The second block starts with its own first segment length and key, and its strings
      // continue filling the same array after the first block's.
      segmentLength = '\u0010';
      pos = -1;
      key = 14;
    }
    TEXTS = strings;
  }

  /**
   * Replaces the static value read by getGuard.
   */
  public static void setGuard(String value)
  {
    guard = value;
  }

  public static String getGuard()
  {
    return guard;
  }
}
