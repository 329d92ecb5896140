package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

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
	protected HashSet<Component> locked = new HashSet<Component>();
	protected WindowMenu windowMenu;

	public MainWindow()
	{
		super( "BrasaLin" );
		try
		{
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
		addPanelItem( projectMenu, "Project database tables", com.BrasaLin.Windows.Refraction.GeometryPanel.class );
		addPanelItem( projectMenu, "Project database tables (second view)", com.BrasaLin.Windows.Refraction.SecondaryGeometryPanel.class );
		addItem( databaseMenu, "SQL query...", () -> new com.BrasaLin.Windows.JDBC.SqlQueryDialog( "command", this, "SQL query", com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase() ) );
		addItem( databaseMenu, "Fill a shot table column...", () -> new com.BrasaLin.Windows.JDBC.TableFillDialog( com.BrasaLin.Refraction.RefractionContext.SHOT_TABLE ).showDialog() );
		addItem( databaseMenu, "Fill a receiver table column...", () -> new com.BrasaLin.Windows.JDBC.TableFillDialog( com.BrasaLin.Refraction.RefractionContext.RECEIVER_TABLE ).showDialog() );
		addItem( databaseMenu, "Nearest shot and receiver values...", () -> new com.BrasaLin.Windows.JDBC.NearestValueDialog( (String) javax.swing.JOptionPane.showInputDialog( this, "Table", "Nearest values", javax.swing.JOptionPane.QUESTION_MESSAGE, null, com.BrasaLin.Refraction.RefractionContext.getInstance().listTables().toArray(), null ) ).showDialog() );
		addItem( toolsMenu, "Filter SEG-Y traces by header...", () -> new com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog() );
		addItem( projectMenu, "Open AVO project...", () -> { try { com.BrasaLin.AVO.AvoProject.getInstance().openProject( javax.swing.JOptionPane.showInputDialog( this, "AVO project name" ) ); com.BrasaLin.AVO.AvoProject.getInstance().showRefractionWindow(); } catch( Exception e ) { javax.swing.JOptionPane.showMessageDialog( this, e.getMessage() ); } } );
		addItem( toolsMenu, "Echos values to stations...", () -> { try { if( com.BrasaLin.Echos.EchosLoader.initialize() ) new com.BrasaLin.Windows.Echos.EchoWizard( "", "", "", 0, com.BrasaLin.Windows.Echos.EnsembleSource.fromProject() ).show(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addItem( toolsMenu, "Echos stations import...", () -> { try { if( com.BrasaLin.Echos.EchosLoader.initialize() ) new com.BrasaLin.Windows.Echos.SurveyWizardLauncher( "Echos stations", "", "", 32, com.BrasaLin.Windows.Echos.EnsembleSource.fromProject() ).runWizard(); } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addPanelItem( toolsMenu, "JavaSeis data set viewer", com.BrasaLin.Windows.JavaSeis.JavaSeisViewer.class );
		addItem( projectMenu, "Update a table column...", () -> new com.BrasaLin.Windows.Refraction.Database.ColumnUpdateDialog() );
		addItem( projectMenu, "Copy tables to a sub-directory...", () -> new com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog() );
		addItem( projectMenu, "Plane-fit correction...", () -> new com.BrasaLin.Windows.Refraction.Database.TransformDialog() );
		addItem( projectMenu, "Static corrections...", () -> new com.BrasaLin.Windows.Refraction.StaticCorrectionDialog() );
		addItem( databaseMenu, "Import text tables...", () -> new com.BrasaLin.Windows.JDBC.TableImportDialog( this, "Import text tables", com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase(), false ) );
		addPanelItem( databaseMenu, "Fold counts on the bin grid", com.BrasaLin.Windows.JDBC.HitCountPanel.class );
		addPanelItem( toolsMenu, "Spreadsheet", com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane.class );
		addItem( toolsMenu, "Processing sequence...", () -> new com.BrasaLin.Windows.Shared.ProcessingDialog() );
		addItem( toolsMenu, "Sequence settings...", () -> new com.BrasaLin.Windows.Shared.SettingsDialog() );
		addPanelItem( toolsMenu, "Ensemble processing", com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel.class );
		addItem( projectMenu, "Statics projects...", () -> new com.BrasaLin.Windows.Refraction.ItemPickerDialog( true, true ) );
		addItem( projectMenu, "New project from SEG-Y files...", () -> com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportWizard.show() );
		addItem( projectMenu, "Add SEG-Y files to the project...", () -> new com.BrasaLin.Windows.Refraction.SegyImportDialog().showDialog() );
		addPanelItem( projectMenu, "Trace table", com.BrasaLin.Windows.Refraction.TraceTablePanel.class );
		addPanelItem( databaseMenu, "Plot table columns", com.BrasaLin.Windows.JDBC.JdbcPlotPanel.class );
		addItem( projectMenu, "Import text records on a grid...", () -> new com.BrasaLin.Windows.Refraction.Import.ImportSourceDialog() );
		addItem( projectMenu, "Import path and options...", () -> { com.BrasaLin.Windows.Refraction.Import.ImportPathDialog dialog = new com.BrasaLin.Windows.Refraction.Import.ImportPathDialog(); if( dialog.importTask != null ) com.BrasaLin.Refraction.RefractionContext.getInstance().runAction( dialog.importTask ); } );
		addItem( projectMenu, "Project setup...", () -> new com.BrasaLin.Windows.Refraction.ProjectSetupDialog() );
		addPanelItem( projectMenu, "Uphole surveys", com.BrasaLin.Windows.Refraction.Uphole.UpholeWindow.class );
		addItem( projectMenu, "Export trace table...", () -> new com.BrasaLin.Windows.Refraction.Database.TraceExportDialog().setVisible( true ) );
		addItem( databaseMenu, "Map of shot table columns", () -> { tabs.addTab( "Map of shot table columns", new com.BrasaLin.Windows.JDBC.MapQuerySplitPane( com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase(), com.BrasaLin.Refraction.RefractionContext.SHOT_TABLE, com.BrasaLin.Refraction.RefractionContext.getInstance() ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); } );
		addPanelItem( databaseMenu, "Chart query series", com.BrasaLin.Windows.JDBC.QueryChartPanel.class );
		addItem( projectMenu, "Interpolate table values...", () -> new com.BrasaLin.Windows.Refraction.Database.InterpolationDialog() );
		addItem( databaseMenu, "Join table columns...", () -> new com.BrasaLin.Windows.JDBC.TableJoinDialog( com.BrasaLin.Refraction.RefractionContext.SHOT_TABLE ).showDialog() );
		addPanelItem( projectMenu, "Refraction time map", com.BrasaLin.Windows.Refraction.RefractionMapWidget.class );
		addPanelItem( toolsMenu, "Three-component rotation", com.BrasaLin.Windows.Shear.ShearPanel.class );
		addItem( toolsMenu, "Preview a SEG-Y file through a sequence...", () -> { String file = com.SoldeBex.Tools.Tools_Chooser.getFileName(); if( file == null ) return; com.SoldeBex.Seismic.Segy.Segy segy = new com.SoldeBex.Seismic.Segy.Segy(); tabs.addTab( new java.io.File( file ).getName(), new com.BrasaLin.Windows.Plugins.EnsembleSequenceViewer( segy ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); segy.setFileName( file ); } );
		addItem( toolsMenu, "Echos import options...", () -> { try { if( com.BrasaLin.Echos.EchosLoader.initialize() ) { java.util.ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage> pages = new java.util.ArrayList<>(); pages.add( new com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage( new com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoOptionsPage( new com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSettings() ), "Echos import options", "" ) ); new com.BrasaLin.Windows.Wizard.WizardDialog( pages, "Echos import options", 800, 700 ).showDialog(); } } catch( Exception e ) { ExceptionMonitor.add( e ); } } );
		addItem( toolsMenu, "Geometry projects", () -> { tabs.addTab( "Geometry projects", new com.BrasaLin.Windows.Geometry.ProjectListWidget( ( sender, data ) -> { String name = ( (com.BrasaLin.Windows.Geometry.ProjectListWidget) sender ).selectedName; if( tabs.indexOfTab( name ) < 0 ) tabs.addTab( name, new com.BrasaLin.Windows.Geometry.GeometryTabs( name ) ); tabs.setSelectedIndex( tabs.indexOfTab( name ) ); } ) ); tabs.setSelectedIndex( tabs.getTabCount() - 1 ); } );
		addPanelItem( toolsMenu, "Full-waveform inversion", com.BrasaLin.Windows.Refraction.FWI.FwiPanel.class );
		addItem( toolsMenu, "GLI setup...", () -> new com.BrasaLin.Windows.Refraction.GLI.RefractionSetupDialog().showDialog() );
		addItem( projectMenu, "Import SEG-Y into a trace table...", () -> { com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings settings = new com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings(); com.BrasaLin.Windows.Wizard.WizardDialog wizard = com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportWizard.create( settings ); wizard.showDialog(); if( !wizard.accepted ) return; com.BrasaLin.Action.Import.SegyImporter importer = new com.BrasaLin.Action.Import.SegyImporter(); settings.save( importer.parameters ); com.BrasaLin.Refraction.RefractionContext.getInstance().runAction( importer ); } );
		addItem( projectMenu, "Export project tables to text...", () -> { String directory = com.SoldeBex.Tools.Tools_Chooser.getDirectory( "Export project tables to" ); if( directory == null ) return; com.BrasaLin.Action.Geometry.GeometryExporter exporter = new com.BrasaLin.Action.Geometry.GeometryExporter(); exporter.outputDirectory = directory + java.io.File.separator; com.BrasaLin.Refraction.RefractionContext.getInstance().runAction( exporter ); } );
		addItem( projectMenu, "Load shot and receiver values", com.BrasaLin.Refraction.RefractionTableLoader::loadTableValues );
		for( JMenu menu : new JMenu[] { projectMenu, databaseMenu, toolsMenu } )
			if( menu.getItemCount() > 0 )
				menuBar.add( menu );
		new com.BrasaLin.Windows.Synthetic.SyntheticMenu( menuBar );
		new com.BrasaLin.Windows.GLI.GliMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu( menuBar );
		new com.BrasaLin.Windows.Extra.ExtraRefractionMenu( menuBar );
		new com.BrasaLin.Windows.Stack.StackMenu( menuBar );
		new com.BrasaLin.Windows.Menus.SegyLauncherMenu( menuBar );
		new com.BrasaLin.Windows.Menus.SegySplitMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.Picking.PickingMenu( menuBar );
		new com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu( menuBar );
		windowMenu = new WindowMenu( menuBar );
	}

	/** Adds an item that runs the given command to one of the program's own menus. */
	protected JMenuItem addItem( JMenu menu, String title, Runnable command )
	{
		JMenuItem item = new JMenuItem( title );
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
			addComponent( className, title, tooltip, fixedTitle, false );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	public Component showAndLockComponent( String className, String title, String tooltip )
	{
		try
		{
			return addComponent( className, title, tooltip, true, true );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		return null;
	}

	protected Component addComponent( String className, String title, String tooltip, boolean fixedTitle, boolean lock ) throws Exception
	{
		Component component = (Component) Class.forName( className ).getDeclaredConstructor().newInstance();
		boolean closable = !lock;
		if( component instanceof ApplicationPanel )
		{
			ApplicationPanel panel = (ApplicationPanel) component;
			if( !fixedTitle || title == null )
				title = panel.getTitle();
			if( tooltip == null )
				tooltip = panel.getSubtitle();
			closable = closable && panel.isClosable();
		}
		if( title == null )
			title = component.getClass().getSimpleName();
		if( component instanceof ApplicationFrame )
			((ApplicationFrame) component).setIndex( tabs.getTabCount() );
		if( lock )
			locked.add( component );
		tabs.addTab( title, null, component, tooltip );
		int index = tabs.indexOfComponent( component );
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
		close.addActionListener( e -> closeTabs( tabs.indexOfComponent( component ), tabs.indexOfComponent( component ) ) );
		header.add( close );
		return header;
	}

	/** Closes the unlocked tabs from first to last, both included. */
	protected void closeTabs( int first, int last )
	{
		for( int i = last; i >= first && i >= 0; i-- )
			if( i < tabs.getTabCount() && !locked.contains( tabs.getComponentAt( i ) ) )
				tabs.removeTabAt( i );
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
		closeTabs( tabs.getSelectedIndex() - 1, tabs.getSelectedIndex() - 1 );
	}

	public void closeRightSelectedComponent()
	{
		closeTabs( tabs.getSelectedIndex() + 1, tabs.getSelectedIndex() + 1 );
	}

	public void closeAllLeftComponents()
	{
		closeTabs( 0, tabs.getSelectedIndex() - 1 );
	}

	public void closeAllRightComponents()
	{
		closeTabs( tabs.getSelectedIndex() + 1, tabs.getTabCount() - 1 );
	}
}
