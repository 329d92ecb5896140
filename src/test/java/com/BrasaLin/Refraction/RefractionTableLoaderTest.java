package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionTableLoaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The loader finds the table's index column by a name of its blanked string table: it stops there and
	// leaves the table as it was, without the value column
	@Test
	public void aFixedColumnFileLeavesTheTableUnchangedWithoutTheIndexColumnName() throws Exception
	{
		File values = folder.newFile("receivers.txt");
		Files.write(values.toPath(), Arrays.asList(String.format("%12s%8d%5s%10.2f", "", 101, "", 12.5)));
		Table_Memory table = new Table_Memory();
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		table.putInt(table.row_increment(), id, 101);
		RefractionTableLoader.loadValuesFromFile(values.getPath(), table);
		assertEquals(1, table.column_listOfNames().size());
		assertEquals(101, table.getInt(0, id));
	}
}
