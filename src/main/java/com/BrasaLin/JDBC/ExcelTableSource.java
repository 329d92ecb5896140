/*
 * Loads every sheet of a spreadsheet file into a fresh in-memory H2 database. Each sheet's first
 * row supplies the column names, and each later row becomes a string array of that width. The
 * sheet name and the rows are then passed to createTextTable.
 */
package com.BrasaLin.JDBC;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.sql.DriverManager;
import java.util.ArrayList;

// a spreadsheet file read as one table a sheet (first row: column names); nothing is written back to the file.
public class ExcelTableSource extends DatabaseConnection {

	public ExcelTableSource(String connectString) throws Exception {
		connection = DriverManager.getConnection("jdbc:h2:mem:" + H2_SETTINGS);
		DataFormatter formatter = new DataFormatter();
		// The third argument opens the workbook read-only, and try-with-resources closes it once
		// every sheet has been copied.
		try (Workbook workbook = WorkbookFactory.create(new File(connectString), null, true)) {
			for (Sheet sheet : workbook) {
				Row header = sheet.getRow(sheet.getFirstRowNum());
				// A sheet with no row at its first row number gets no table.
				if (header == null)
					continue;
				ArrayList<String> columnNames = new ArrayList<String>();
				for (int i = 0; i < header.getLastCellNum(); i++)
					columnNames.add(formatter.formatCellValue(header.getCell(i)));
				ArrayList<String[]> rows = new ArrayList<String[]>();
				for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
					String[] row = new String[columnNames.size()];
					// A missing row stays all nulls, and cells past the header width are dropped,
					// so a three-column header keeps only cells 0 to 2.
					for (int i = 0; i < row.length && sheet.getRow(r) != null; i++)
						row[i] = formatter.formatCellValue(sheet.getRow(r).getCell(i));
					rows.add(row);
				}
				createTextTable(sheet.getSheetName(), columnNames, rows);
			}
		} catch (Exception e) {
			// Closing before rethrowing leaves no half-loaded database open.
			connection.close();
			throw e;
		}
	}
}
