/*
 * Checks SEG-Y writing and reading end to end. makeShot builds three traces of shot 7 with
 * receivers 100 to 102; export writes them with a given sample format code, the default header
 * dictionary and one text line. writeAndReadBack reads the file back and compares header values
 * and samples, exactly for IEEE format and within a relative tolerance for IBM format. Further
 * tests check the IBM float conversion, files that are too short or have no known format, a
 * header-filtered copy, and a dictionary saved to a file and reopened.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	//three traces of one shot, 50 samples at 2 ms
	static Ensemble makeShot()
	{
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int shotX = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		int receiverX = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		for(int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, 7);
			trace.header().putDouble(shotX, 1000.0);
			trace.header().putInt(receiver, 100 + i);
			// Receiver X values are 1025, 1050 and 1075, at 25 m steps from the shot at 1000.
			trace.header().putDouble(receiverX, 1000.0 + 25.0 * (i + 1));
			float[] samples = new float[50];
			for(int j = 0; j < samples.length; j++)
				samples[j] = (float) (Math.sin(0.3 * j + i) * 1000.0 * (i + 1)) - 0.15625F;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(2.0F);
		}
		return ensemble;
	}

	static String export(Ensemble ensemble, File file, int formatCode) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = file.getPath();
		exporter.sampleInterval = 2.0F;
		exporter.numSamples = 50;
		exporter.formatCode = formatCode;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.textHeaderLines.add("test line");
		// prepareFile is called before appendEnsemble in both places this exporter is used.
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble);
		return file.getPath();
	}

	void writeAndReadBack(int formatCode, float tolerance) throws Exception
	{
		Ensemble written = makeShot();
		String fileName = export(written, folder.newFile("shot" + formatCode + ".sgy"), formatCode);

		Segy segy = new Segy();
		segy.setFileName(fileName);
		assertTrue(segy.isFileOK());
		assertEquals(3, segy.traceCount());
		assertEquals(50, segy.samplesPerTrace());
		assertEquals(2.0F, segy.sampleInterval(), 0.0F);
		assertEquals(formatCode, segy.binaryHeader().formatCode);
		assertEquals(ByteOrder.BIG_ENDIAN, segy.binaryHeader().byteOrder);
		// The SEG-Y standard gives 3200 text plus 400 binary header bytes, and each trace has 240
		// header bytes plus 50 samples of 4 bytes, so 3600 + 3 * 440 = 4920.
		assertEquals(3600 + 3 * (240 + 200), segy.fileByteCount());

		Ensemble read = new Ensemble();
		// Index 5 is past the three written traces, so only two come back, in the order asked for:
		// written trace 2, then trace 0.
		segy.populateEnsemble(read, new long[] {2, 0, 5}, 3, true, false);
		assertEquals(2, read.traceCount());
		int receiver = read.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		int receiverX = read.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
		int shot = read.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		// Receiver 102 at X 1075 shows that the first trace read is written trace 2.
		assertEquals(102, read.trace(0).header().getInt(receiver));
		assertEquals(1075.0, read.trace(0).header().getDouble(receiverX), 0.0);
		assertEquals(7, read.trace(1).header().getInt(shot));
		for(int t = 0; t < 2; t++)
		{
			float[] expected = new float[50];
			float[] actual = new float[50];
			written.trace(t == 0 ? 2 : 0).data().copyToArray(expected);
			read.trace(t).data().copyToArray(actual);
			for(int j = 0; j < 50; j++)
				assertEquals(expected[j], actual[j], tolerance * Math.abs(expected[j]));
		}
	}

	@Test
	public void ieeeFileWrittenByExporterReadsBackExactly() throws Exception
	{
		writeAndReadBack(5, 0.0F);
	}

	@Test
	public void ibmFileWrittenByExporterReadsBackWithinIbmPrecision() throws Exception
	{
		writeAndReadBack(1, 1.0E-6F);
	}

	@Test
	public void ibmConversionMatchesKnownBitPatterns()
	{
		assertEquals(0xC276A000, Segy.floatToIbm(-118.625F));
		assertEquals(0x41100000, Segy.floatToIbm(1.0F));
		// Zero maps to zero.
		assertEquals(0, Segy.floatToIbm(0.0F));
		assertEquals(-118.625F, Segy.ibmToFloat(0xC276A000), 0.0F);
		assertEquals(0.0625F, Segy.ibmToFloat(0x40100000), 0.0F);
	}

	/**
	 * The timeout fails the test if the conversion does not return within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void infiniteSampleIsWrittenAsTheLargestIbmFloat()
	{
		assertEquals(0xFFFFFFFF, Segy.floatToIbm(Float.NEGATIVE_INFINITY));
	}

	@Test
	public void fileTooShortOrWithUnknownFormatIsNotOk() throws Exception
	{
		File shortFile = folder.newFile("short.sgy");
		// 100 bytes is shorter than the 3600 header bytes.
		java.nio.file.Files.write(shortFile.toPath(), new byte[100]);
		Segy segy = new Segy();
		segy.setFileName(shortFile.getPath());
		assertFalse(segy.isFileOK());

		File noFormat = folder.newFile("noformat.sgy");
		// 4000 zero bytes is long enough, but no format code is set, so the file is refused and
		// reports no traces.
		java.nio.file.Files.write(noFormat.toPath(), new byte[4000]);
		segy.setFileName(noFormat.getPath());
		assertFalse(segy.isFileOK());
		assertEquals(0, segy.traceCount());
	}

	@Test
	public void headerFilteredCopyKeepsOnlyTracesInRange() throws Exception
	{
		String fileName = export(makeShot(), folder.newFile("all.sgy"), 5);
		Segy segy = new Segy();
		segy.setFileName(fileName);
		File filtered = new File(folder.getRoot(), "filtered.sgy");
		// Keeps traces whose header value at byte 232 lies between 101 and 200; two of the three
		// written traces pass.
		segy.outputHeaderFilteredVersion(filtered.getPath(), 232, 101, 200);
		Segy copy = new Segy();
		copy.setFileName(filtered.getPath());
		assertEquals(2, copy.traceCount());
	}

	@Test
	public void dictionarySavedAndReopenedKeepsItsEntries() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		assertTrue(dictionary.isValidPreStack());
		File file = new File(folder.getRoot(), Segy_Dictionary.DEFAULT_FILE_NAME);
		// The reopen below reads its entries from this path, so setting the file name here has
		// written them.
		dictionary.setFileName(file.getPath());

		Segy_Dictionary reopened = new Segy_Dictionary();
		reopened.setOpenFileName(file.getPath());
		assertTrue(reopened.isFileNameValid());
		assertTrue(reopened.hasEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID));
		assertTrue(reopened.isValidPreStack());

		reopened.removeAll();
		assertFalse(reopened.isValidPreStack());
		assertFalse(reopened.isValidPostStack(true));
		// After removeAll, both checks fail and an error message is set.
		assertTrue(reopened.errorMessage.length() > 0);
	}
}
