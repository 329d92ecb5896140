package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * The station tables an Echos wizard works on: the project's shot and receiver tables and, for each
 * named line, its own shot and receiver tables.
 */
public class EnsembleSource
{
	protected Table_Abstract shotTable;
	protected Table_Abstract recTable;
	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<Table_Abstract> lineShotTables = new ArrayList<Table_Abstract>();
	protected ArrayList<Table_Abstract> lineRecTables = new ArrayList<Table_Abstract>();

	public EnsembleSource(Table_Abstract shotTable, Table_Abstract recTable)
	{
		this.shotTable = shotTable;
		this.recTable = recTable;
	}

	/** the open project's station tables, also as its one line. */
	public static EnsembleSource fromProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		EnsembleSource source = new EnsembleSource(context.shotTable(), context.receiverTable());
		source.addLine(context.projectName(), context.shotTable(), context.receiverTable());
		return source;
	}

	public void addLine(String name, Table_Abstract shots, Table_Abstract receivers)
	{
		names.add(name);
		lineShotTables.add(shots);
		lineRecTables.add(receivers);
	}

	public Table_Abstract getShotTable() { return shotTable; }

	public Table_Abstract getRecTable() { return recTable; }

	public int getCount() { return names.size(); }

	public String getName(int index) { return names.get(index); }

	public int indexOf(String name) { return names.indexOf(name); }

	/** the line whose shot or receiver table has this name, or -1. */
	public int findLineIdByTable(String tableName) throws Exception
	{
		for (int i = 0; i < names.size(); i++)
		{
			if (lineShotTables.get(i) != null && tableName.equals(lineShotTables.get(i).name())) return i;
			if (lineRecTables.get(i) != null && tableName.equals(lineRecTables.get(i).name())) return i;
		}
		return -1;
	}

	public Table_Abstract getLineShotTable(int index) { return index < 0 ? null : lineShotTables.get(index); }

	public Table_Abstract getLineRecTable(int index) { return index < 0 ? null : lineRecTables.get(index); }

	/** appends to the table a row for each code it does not hold yet (the code in its first column). */
	public void copyToTable(Table_Abstract table, String lineName, ArrayList<String> codes) throws Exception
	{
		if (table == null) return;
		for (String code : codes)
		{
			boolean found = false;
			for (int row = 0; row < table.row_count() && !found; row++)
				found = code.equals(table.getString(row, 0));
			if (!found) table.putString(table.row_increment(), 0, code);
		}
	}
}
