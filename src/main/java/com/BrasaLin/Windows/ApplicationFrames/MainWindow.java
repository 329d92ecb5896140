/*
 * Builds the program's menu bar and manages the tab pane in which panels open. The constructor
 * registers the frame with SharedApplicationData as both application frame and component manager,
 * then addMenus fills the three own menus and hands the bar to each part's menu class. Panels are
 * created by class name through reflection in addComponent, which takes title, tooltip and
 * closability from ApplicationPanel when the class implements it; locked tabs are kept in a set
 * that every close method respects. Tab headers with a close button, and the close methods, all go
 * through closeTabs, which removes tabs from the highest index down.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.BrasaLin.Action.Import.SegyImporter;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Job.JobTableModel;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionTableLoader;
import com.BrasaLin.Windows.Echos.EchoReportWizard;
import com.BrasaLin.Windows.Echos.EchoWizard;
import com.BrasaLin.Windows.Echos.EnsembleSource;
import com.BrasaLin.Windows.Echos.SurveyWizardLauncher;
import com.BrasaLin.Windows.Extra.ExtraRefractionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Geometry.GeometryTabs;
import com.BrasaLin.Windows.Geometry.ProjectListWidget;
import com.BrasaLin.Windows.JDBC.HitCountPanel;
import com.BrasaLin.Windows.JDBC.JdbcPlotPanel;
import com.BrasaLin.Windows.JDBC.MapQuerySplitPane;
import com.BrasaLin.Windows.JDBC.NearestValueDialog;
import com.BrasaLin.Windows.JDBC.QueryChartPanel;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.JDBC.TableFillDialog;
import com.BrasaLin.Windows.JDBC.TableImportDialog;
import com.BrasaLin.Windows.JDBC.TableJoinDialog;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.JavaSeis.JavaSeisViewer;
import com.BrasaLin.Windows.Menus.SegyLauncherMenu;
import com.BrasaLin.Windows.Menus.SegySplitMenu;
import com.BrasaLin.Windows.Plugins.EnsembleSequenceViewer;
import com.BrasaLin.Windows.Refraction.Database.ColumnUpdateDialog;
import com.BrasaLin.Windows.Refraction.Database.InterpolationDialog;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.BrasaLin.Windows.Refraction.Database.TraceExportDialog;
import com.BrasaLin.Windows.Refraction.Database.TransformDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.FWI.FwiPanel;
import com.BrasaLin.Windows.Refraction.GLI.RefractionSetupDialog;
import com.BrasaLin.Windows.Refraction.GeometryPanel;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Import.ImportPathDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportSourceDialog;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportWizard;
import com.BrasaLin.Windows.Refraction.ItemPickerDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.ProjectSetupDialog;
import com.BrasaLin.Windows.Refraction.RefractionMapWidget;
import com.BrasaLin.Windows.Refraction.SecondaryGeometryPanel;
import com.BrasaLin.Windows.Refraction.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.StaticCorrectionDialog;
import com.BrasaLin.Windows.Refraction.TraceTablePanel;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeWindow;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;
import com.BrasaLin.Windows.Shared.ProcessingDialog;
import com.BrasaLin.Windows.Shared.SettingsDialog;
import com.BrasaLin.Windows.Shear.ShearPanel;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The program's main window: one menu bar that every menu class adds its menus to, and the panels
 * that the menus open by class name, each in a tab.
 */
@SuppressWarnings("serial")
public class MainWindow extends JFrame implements IComponentManager
{
	protected JMenuBar menuBar = new JMenuBar();
	protected JMenu projectMenu = new JMenu( "Project" );
	protected JMenu databaseMenu = new JMenu( "Database" );
	protected JMenu toolsMenu = new JMenu( "Tools" );
	protected JTabbedPane tabs = new JTabbedPane();
	/**
	 * Tabs opened through showAndLockComponent; closeTabs never removes them.
	 */
	protected HashSet<Component> locked = new HashSet<Component>();
	protected WindowMenu windowMenu;

	public MainWindow()
	{
		super( "BrasaLin" );
		try
		{
			// Registered before the menus are built, so code reached through SharedApplicationData
			// already finds this frame.
			SharedApplicationData.singleton().setAppFrame( this );
			SharedApplicationData.singleton().setComponentManager( this );
			setJMenuBar( menuBar );
			addMenus();
			getContentPane().add( tabs, BorderLayout.CENTER );
			setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
			setSize( 1280, 800 );
			setLocationRelativeTo( null );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	/** Builds the menu bar: the program's own menus, then the menus of each part. */
	protected void addMenus()
	{
		addPanelItem( projectMenu, "Project database tables", GeometryPanel.class );
		addPanelItem( projectMenu, "Project database tables (second view)", SecondaryGeometryPanel.class );
		addItem( databaseMenu, "SQL query...", () -> new SqlQueryDialog( "command", this, "SQL query", RefractionContext.getInstance().getDatabase() ) );
		addItem( databaseMenu, "Fill a shot table column...", () -> new TableFillDialog( RefractionContext.SHOT_TABLE ).showDialog() );
		addItem( databaseMenu, "Fill a receiver table column...", () -> new TableFillDialog( RefractionContext.RECEIVER_TABLE ).showDialog() );
		// The input dialog offers the project's table names; cancelling returns null and nothing
		// opens.
		addItem( databaseMenu, "Nearest shot and receiver values...", () -> { String table = (String) JOptionPane.showInputDialog( this, "Table", "Nearest values", JOptionPane.QUESTION_MESSAGE, null, RefractionContext.getInstance().listTables().toArray(), null ); if( table != null ) new NearestValueDialog( table ).showDialog(); } );
		addItem( toolsMenu, "Filter SEG-Y traces by header...", () -> new SegyHeaderFilterDialog() );
		// Errors from opening the project are shown to the user in a message box instead of going
		// to ExceptionMonitor.
		addItem( projectMenu, "Open AVO project...", () -> { try { AvoProject.getInstance().openProject( JOptionPane.showInputDialog( this, "AVO project name" ) ); AvoProject.getInstance().showRefractionWindow(); } catch( Exception e ) { JOptionPane.showMessageDialog( this, e.getMessage() ); } } );
		addItem( projectMenu, "AVO export actions", () -> AvoProject.getInstance().runExportActions() );
		// Each Echos item runs only when EchosLoader.initialize returns true.
		addItem( toolsMenu, "Echos values to stations...", () -> { try { if( EchosLoader.initialize() ) new EchoWizard( "", "", "", 0, EnsembleSource.fromProject() ).show(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addItem( toolsMenu, "Echos stations import...", () -> { try { if( EchosLoader.initialize() ) new SurveyWizardLauncher( "Echos stations", "", "", 32, EnsembleSource.fromProject() ).runWizard(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addItem( toolsMenu, "Echos report...", () -> { try { if( EchosLoader.initialize() ) new EchoReportWizard( "", "", "", 0, EnsembleSource.fromProject() ).runWizard(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addPanelItem( toolsMenu, "JavaSeis data set viewer", JavaSeisViewer.class );
		addItem( projectMenu, "Update a table column...", () -> new ColumnUpdateDialog() );
		addItem( projectMenu, "Copy tables to a sub-directory...", () -> new SubdirectoryChooserDialog() );
		addItem( projectMenu, "Plane-fit correction...", () -> new TransformDialog() );
		addItem( projectMenu, "Static corrections...", () -> new StaticCorrectionDialog() );
		addItem( databaseMenu, "Import text tables...", () -> new TableImportDialog( this, "Import text tables", RefractionContext.getInstance().getDatabase(), false ) );
		addPanelItem( databaseMenu, "Fold counts on the bin grid", HitCountPanel.class );
		addPanelItem( toolsMenu, "Spreadsheet", SpreadsheetSplitPane.class );
		addItem( toolsMenu, "Processing sequence...", () -> new ProcessingDialog() );
		addItem( toolsMenu, "Sequence settings...", () -> new SettingsDialog() );
		// Resets the iterator and steps through every ensemble of the sequence; the values
		// returned by next are not kept.
		addItem( toolsMenu, "Run the sequence settings", () -> { try { EnsembleIterator ensembles = new EnsembleIterator( RefractionContext.getInstance(), true, RefractionContext.getInstance().getSequence(), "Sequence settings" ); ensembles.reset(); while( ensembles.hasNext() ) ensembles.next(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addPanelItem( toolsMenu, "Ensemble processing", EnsemblePanel.class );
		// Added with addTab alone, so the tab has no close button in its header; only the close
		// methods can remove it.
		addItem( toolsMenu, "Job list", () -> { tabs.addTab( "Job list", new JScrollPane( new JTable( new JobTableModel() ) ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); } );
		addItem( projectMenu, "Home folder...", () -> SharedApplicationData.singleton().setHomePath( Tools_Chooser.getDirectory( "Home folder" ) ) );
		addItem( projectMenu, "Statics projects...", () -> { ItemPickerDialog dialog = new ItemPickerDialog( true, false ); if( dialog.confirmed ) try { RefractionContext.openProject( dialog.result ); } catch( Exception e ) { JOptionPane.showMessageDialog( this, e.getMessage() ); } } );
		addItem( projectMenu, "New project from SEG-Y files...", () -> SegyImportWizard.show() );
		addItem( projectMenu, "Add SEG-Y files to the project...", () -> new SegyImportDialog().showDialog() );
		addPanelItem( projectMenu, "Trace table", TraceTablePanel.class );
		addPanelItem( databaseMenu, "Plot table columns", JdbcPlotPanel.class );
		addItem( projectMenu, "Import text records on a grid...", () -> new ImportSourceDialog() );
		addItem( projectMenu, "Import path and options...", () -> { ImportPathDialog dialog = new ImportPathDialog(); if( dialog.importTask != null ) RefractionContext.getInstance().runAction( dialog.importTask ); } );
		addItem( projectMenu, "Project setup...", () -> new ProjectSetupDialog() );
		addPanelItem( projectMenu, "Uphole surveys", UpholeWindow.class );
		addItem( projectMenu, "Export trace table...", () -> new TraceExportDialog().setVisible( true ) );
		// Opened directly like the job list, so this tab also has no close button in its header.
		addItem( databaseMenu, "Map of shot table columns", () -> { tabs.addTab( "Map of shot table columns", new MapQuerySplitPane( RefractionContext.getInstance().getDatabase(), RefractionContext.SHOT_TABLE, RefractionContext.getInstance() ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); } );
		addPanelItem( databaseMenu, "Chart query series", QueryChartPanel.class );
		addItem( projectMenu, "Interpolate table values...", () -> new InterpolationDialog() );
		addItem( databaseMenu, "Join table columns...", () -> new TableJoinDialog( RefractionContext.SHOT_TABLE ).showDialog() );
		addPanelItem( projectMenu, "Refraction time map", RefractionMapWidget.class );
		addPanelItem( toolsMenu, "Three-component rotation", ShearPanel.class );
		// A cancelled file choice returns before any tab is added; the file name is given to the
		// Segy object only after its viewer is in a tab.
		addItem( toolsMenu, "Preview a SEG-Y file through a sequence...", () -> { String file = Tools_Chooser.getFileName(); if( file == null ) return; Segy segy = new Segy(); tabs.addTab( new File( file ).getName(), new EnsembleSequenceViewer( segy ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); segy.setFileName( file ); } );
		addItem( toolsMenu, "Echos import options...", () -> { try { if( EchosLoader.initialize() ) { ArrayList<WizardDialog.WizardPage> pages = new ArrayList<>(); pages.add( new WizardDialog.WizardPage( new EchoOptionsPage( new EchoSettings() ), "Echos import options", "" ) ); new WizardDialog( pages, "Echos import options", 800, 700 ).showDialog(); } } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		// Selecting a project opens a GeometryTabs tab titled with its name, or selects the
		// existing tab of that title instead of adding a second one.
		addItem( toolsMenu, "Geometry projects", () -> { tabs.addTab( "Geometry projects", new ProjectListWidget( ( sender, data ) -> { String name = ( (ProjectListWidget) sender ).selectedName; if( tabs.indexOfTab( name ) < 0 ) tabs.addTab( name, new GeometryTabs( name ) ); tabs.setSelectedIndex( tabs.indexOfTab( name ) ); } ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); } );
		addPanelItem( toolsMenu, "Full-waveform inversion", FwiPanel.class );
		addItem( toolsMenu, "GLI setup...", () -> new RefractionSetupDialog().showDialog() );
		// The import runs only when the wizard was accepted, with the settings copied into the
		// importer's parameters first.
		addItem( projectMenu, "Import SEG-Y into a trace table...", () -> { SegyImportSettings settings = new SegyImportSettings(); WizardDialog wizard = SegyImportWizard.create( settings ); wizard.showDialog(); if( !wizard.accepted ) return; SegyImporter importer = new SegyImporter(); settings.save( importer.parameters ); RefractionContext.getInstance().runAction( importer ); } );
		// A separator is appended so the exporter can join file names straight onto the directory.
		addItem( projectMenu, "Export project tables to text...", () -> { String directory = Tools_Chooser.getDirectory( "Export project tables to" ); if( directory == null ) return; GeometryExporter exporter = new GeometryExporter(); exporter.outputDirectory = directory + File.separator; RefractionContext.getInstance().runAction( exporter ); } );
		addItem( projectMenu, "Load shot and receiver values", RefractionTableLoader::loadTableValues );
		// Only own menus that received items are put on the bar, ahead of the menus added by the
		// classes below.
		for( JMenu menu : new JMenu[] { projectMenu, databaseMenu, toolsMenu } )
			if( menu.getItemCount() > 0 )
				menuBar.add( menu );
		new SyntheticMenu( menuBar );
		new GliMenu( menuBar );
		new HybridGliMenu( menuBar );
		new ExtraRefractionMenu( menuBar );
		new StackMenu( menuBar );
		new SegyLauncherMenu( menuBar );
		new SegySplitMenu( menuBar );
		// Two menu classes share the name TomographyMenu, so both are written with their full
		// package names.
		new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu( menuBar );
		new PickingMenu( menuBar );
		new DelayTimeMenu( menuBar );
		// Added last, so the window menu is the rightmost of these menus.
		windowMenu = new WindowMenu( menuBar );
	}

	/** Adds an item that runs the given command to one of the program's own menus. */
	protected JMenuItem addItem( JMenu menu, String title, Runnable command )
	{
		JMenuItem item = new JMenuItem( title );
		// A failing command goes to ExceptionMonitor instead of escaping into the Swing event
		// dispatch.
		item.addActionListener( e -> {
			try { command.run(); }
			catch( Exception ex ) { ExceptionMonitor.add( ex ); }
		} );
		menu.add( item );
		return item;
	}

	/** Adds an item that shows the panel of the given class in a tab. */
	protected JMenuItem addPanelItem( JMenu menu, String title, Class<?> panelClass )
	{
		// The menu title is passed as a fixed title, so it names the tab even when the panel
		// supplies its own.
		return addItem( menu, title, () -> showComponent( panelClass.getName(), title, null, true ) );
	}

	public JTabbedPane getTabs()
	{
		return tabs;
	}

	public void showComponent( String className, String title, String tooltip, boolean fixedTitle )
	{
		try
		{
			// Tabs opened here are never locked, so they stay closable unless the panel says
			// otherwise.
			addComponent( className, title, tooltip, fixedTitle, false );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	public Component showAndLockComponent( String className, String title, String tooltip )
	{
		try
		{
			// Locked tabs always keep the given title; a failure is reported and null is returned.
			return addComponent( className, title, tooltip, true, true );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		return null;
	}

	protected Component addComponent( String className, String title, String tooltip, boolean fixedTitle, boolean lock ) throws Exception
	{
		// The class needs a no-argument constructor that can be reached from here; otherwise the
		// exception goes to the caller.
		Component component = (Component) Class.forName( className ).getDeclaredConstructor().newInstance();
		boolean closable = !lock;
		if( component instanceof ApplicationPanel )
		{
			ApplicationPanel panel = (ApplicationPanel) component;
			// The panel's own title wins unless the caller fixed a non-null title; the subtitle
			// fills only a missing tooltip. Example: addPanelItem for RefractionActionWindow keeps
			// the menu title and gets the tooltip "Queued actions of the project".
			if( !fixedTitle || title == null )
				title = panel.getTitle();
			if( tooltip == null )
				tooltip = panel.getSubtitle();
			// A locked tab is never closable; an unlocked one is closable unless its panel says
			// no.
			closable = closable && panel.isClosable();
		}
		// Components that are not ApplicationPanels, or panels returning null, fall back to the
		// class's simple name.
		if( title == null )
			title = component.getClass().getSimpleName();
		if( component instanceof ApplicationFrame )
			((ApplicationFrame) component).setIndex( tabs.getTabCount() );
		if( lock )
			locked.add( component );
		tabs.addTab( title, null, component, tooltip );
		int index = tabs.indexOfComponent( component );
		// Only closable tabs get the custom header with a close button; others keep the plain
		// title.
		if( closable )
			tabs.setTabComponentAt( index, createTabHeader( title, component ) );
		tabs.setSelectedIndex( index );
		return component;
	}

	protected JPanel createTabHeader( String title, final Component component )
	{
		JPanel header = new JPanel( new FlowLayout( FlowLayout.LEFT, 4, 0 ) );
		header.setOpaque( false );
		header.add( new JLabel( title ) );
		JButton close = new JButton( "x" );
		close.setBorder( null );
		close.setContentAreaFilled( false );
		// The index is looked up when the button is pressed, because closing other tabs shifts
		// positions after the header was made.
		close.addActionListener( e -> closeTabs( tabs.indexOfComponent( component ), tabs.indexOfComponent( component ) ) );
		header.add( close );
		return header;
	}

	/** Closes the unlocked tabs from first to last, both included. */
	protected void closeTabs( int first, int last )
	{
		// Walking from the highest index down keeps the indices of tabs not yet visited valid as
		// tabs are removed; i >= 0 skips the -1 that an empty selection or the first tab's left
		// neighbour gives.
		for( int i = last; i >= first && i >= 0; i-- )
			if( i < tabs.getTabCount() && !locked.contains( tabs.getComponentAt( i ) ) )
			{
				// Components listening to Messenger are unregistered before their tab is removed.
				if( tabs.getComponentAt( i ) instanceof Messenger.Listener )
					Messenger.singleton().removeListener( (Messenger.Listener) tabs.getComponentAt( i ) );
				tabs.removeTabAt( i );
			}
	}

	public void closeSelectedComponent()
	{
		closeTabs( tabs.getSelectedIndex(), tabs.getSelectedIndex() );
	}

	public void closeAllComponents()
	{
		closeTabs( 0, tabs.getTabCount() - 1 );
	}

	public void closeLeftSelectedComponent()
	{
		// Closes only the neighbour left of the selected tab; with the first tab selected the
		// index is -1 and nothing closes.
		closeTabs( tabs.getSelectedIndex() - 1, tabs.getSelectedIndex() - 1 );
	}

	public void closeRightSelectedComponent()
	{
		closeTabs( tabs.getSelectedIndex() + 1, tabs.getSelectedIndex() + 1 );
	}

	public void closeAllLeftComponents()
	{
		// With the first tab selected the range ends at -1, so nothing closes.
		closeTabs( 0, tabs.getSelectedIndex() - 1 );
	}

	public void closeAllRightComponents()
	{
		// With the last tab selected the range starts past the end, so nothing closes.
		closeTabs( tabs.getSelectedIndex() + 1, tabs.getTabCount() - 1 );
	}
}
