/*
 * Builds a new on-disk project from a stream of seismic ensembles. The constructor checks the
 * target path and the required headers, then creates the project directory. When compression is
 * on, it also sizes the block layout and writes a 100-byte header to the compressed trace file.
 * prepared is set only if every step passes; otherwise the reasons go into errors. Optional setup
 * calls (marine decimation, sparse CMP gathers, noise kill) come next, then mergeEnsemble is
 * called once per ensemble. Finally done() flushes the trace table, saves the tables, grid,
 * parameter tree and conflict lists, and clears prepared.
 */
package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {
	public ProjectCreator(Logger logger, String directory, String tag, String name, boolean compress, float sampleInterval, int frameSize, float inputScale, EnsembleHeaderDictionary headerTable, boolean largeGrid, boolean bigAzimuth, boolean smallSRID, float interpolationScale) throws Exception{
		try{
			// The clamped interpolationScale becomes the output sample interval. The interpolator
			// uses it and it is written to the compressed header; any value below 2 is raised to
			// 2.
			this.sampleInterval = interpolationScale;
			this.sampleInterval = Math.max(2.0f, this.sampleInterval);
			this.logger = logger;
			prepared = false;
			projectPath = directory;
			projectName = tag;
			projectFileName = tag + strings[14];
			cleanedName = Tools_Strings.removeCrap(name);
			this.compress = compress;
			// Here sampleInterval is the constructor parameter, not the field. So windowLength
			// holds the input value while this.sampleInterval holds the clamped interpolation
			// scale, and prepareCompressionOptions divides the first by the second.
			windowLength = sampleInterval;
			// Each early return below leaves prepared false with a reason in errors, so callers
			// must check valid() rather than rely on an exception.
			if (!Tools_FileSystem.exists_path(projectPath)) {
				errors.add(strings[44] + projectPath);
				logger.log(Level.INFO, strings[63] + projectPath);
				return;
			}
			if(projectName.length() < 2){
				errors.add(strings[64] + projectName);
				logger.log(Level.INFO, strings[111] + projectName);
				return;
			}
			String pd = "";
			if(this.cleanedName .equalsIgnoreCase(strings[2])!=false){
				pd= SharedApplicationData.staticsProjectPath();	
			}
			else{
				pd= Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[15] );
			}
			// This first projectDir is used only for the collision check; it is replaced further
			// down by the directory actually created from projectFileName.
			projectDir  = pd + "" + tag;
			String dir2= pd + "" + projectFileName ;

			// be sure we dont overwrite an existing directory
			if (Tools_FileSystem.exists_path(projectDir)!=false ||  Tools_FileSystem.exists_path(dir2)!=false){
				errors.add(strings[92] + tag);
				logger.log(Level.INFO, strings[25] + tag);
				// A clash is the one check that throws instead of returning; the outer catch logs
				// it and rethrows it.
				throw new Exception(strings[26]);
			}
			this.logger.log(Level.INFO, strings[93] + projectDir);
			// Every listed group/entry pair must already exist in the incoming header dictionary.
			// The first missing pair records its reason and stops construction before any
			// directory is created.
			if (confirmHeader(headerTable, strings[68], strings[60])==false){ return;}
			if (confirmHeader(headerTable, strings[34], strings[77])==false){ return;}
			if (confirmHeader(headerTable, strings[34], strings[113])==false){ return;}
			if (confirmHeader(headerTable, strings[34], strings[47])==false){ return;}
			if (confirmHeader(headerTable, strings[36], strings[50])==false){ return;}
			if (confirmHeader(headerTable, strings[36], strings[77])==false){ return;}
			if (confirmHeader(headerTable, strings[36], strings[113])==false){ return;}
			if (confirmHeader(headerTable, strings[36], strings[61])==false){ return;}
			this.logger.log(Level.INFO, strings[29]);
			if(compress==false){ 
				if (confirmHeader(headerTable, strings[69], strings[23])==false){ return;}
				if (confirmHeader(headerTable, strings[69], strings[72])==false){ return;}
			}
			// Compression sizing must run before prepareTables and before the file is created,
			// because it fixes blockCount and recordSize, which the file header and appendData
			// depend on.
			if (this.compress==true){
				if (prepareCompressionOptions(frameSize , inputScale)==false){ return;}
				this.logger.log(Level.INFO, strings[95]);
			}	
			// From here on, directories exist on disk, so later failures delete projectDir rather
			// than leave a half-built project that would block another attempt with the same tag.
			this.projectDir = Tools_FileSystem.confirmSubDirectoryExists(pd,projectFileName);
			if (prepareTables()==false){ 
				this.logger.log(Level.INFO, strings[4]);
				Tools_FileSystem.deletePathIfExists(projectDir);
				return;
			}
			// The compressed file is created only after prepareTables, because it writes a row
			// into projectTable using the column indexes that method assigns.
			if(this.compress==true){
				try{
					if (prepareCompressionFile() ==false){ 
						Tools_FileSystem.deletePathIfExists(projectDir);
						return;
					}
				}
				catch(Exception ex){
					throw ex;
				}
			}
			try{
				if(largeGrid ==true){
					this.gridSizeName = strings[89];
				}
				else{
					this.gridSizeName = strings[42];
				}
			}
			catch(Exception ex){
				throw ex;
			}
			// The grid name chosen above is turned into a bin size in meters and used for both
			// axes of the converter, which gives square bins.
			double meters= Pecos.gridSize(this.gridSizeName );
			try{
				this.gridConverter.setBinSize(meters, meters);
				if(bigAzimuth==true){			
					this.geometryMode  = strings[110];
				}
				else{
					this.geometryMode  = strings[19];
				}
			}
			catch(Exception ex){
				throw ex;
			}
			this.prepared = true;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[16] + ex.getMessage());
			throw ex;
		}
	}
	/**
	 * Must be called after a successful constructor, since receiverTableParser is created in
	 * prepareTables; with a null parser this throws and the error is only logged. mergeEnsemble
	 * applies decimation only when compressing and decimation is at least 2.
	 */
	public void prepareReceiverMarineOptions(double cableBinSize, int decimation){
		try{
			this.decimation = decimation;
			this.receiverTableParser.marine  = true;
			this.receiverTableParser.marineBinSize = cableBinSize;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[78] + ex.getMessage());
		}
	}
	
	/**
	 * Creates the gather store beneath projectDir, so it needs a constructed project. Offsets are
	 * fixed to 0..100000 before prepare is called with the bin sizes; once set, mergeEnsemble
	 * feeds it every ensemble and done flushes it.
	 */
	public void prepareSparseCmpOptions(double xbin, double ybin){
		try{
			String path = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir,strings[101]);
			this.sparseGatherManager  = new SparseCmpGatherManager(path);
			this.sparseGatherManager.maxOffset =100000.0;
			this.sparseGatherManager.minOffset=0.0;
			this.sparseGatherManager.prepare(xbin, ybin);
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[78] + ex.getMessage());
		}
	}
	
	public void abort(){
		try{
			System.out.println(strings[83]);}

		catch(Exception ex){
			logger.log(Level.INFO, strings[17] + ex.getMessage());
		}

	}
	public void done(){
		try{
		logger.log(Level.INFO, strings[13]);
		System.out.println(strings[91]);
		// Calling done twice, or on a project that failed to build, prints a message and returns
		// without writing anything.
		if(prepared==false){
			System.out.println( strings[79]); return;
		}
		// Clearing prepared first makes any later mergeEnsemble call log and return instead of
		// appending to a finished table.
		this.prepared  = false;

		String interpolationString = strings[35];
		if(this.compress  == true){ 
		}
		
		System.out.println(strings[39]);
		
		this.logger.log(Level.INFO, strings[18]);
		// The trace table must be finished and released before the wrapper is built over the same
		// directory.
		this.traceTable.finishedAppending(this.logger);
		this.traceTable= null;
		new TraceTable_Huge_Wrapper(this.traceTableDir);
		this.logger.log(Level.INFO, strings[58]);

		this.projectTable.saveToPath(this.projectDir);
		String sd = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir,   strings[32]  );
		// The shot, receiver and project tables are all written as binaries under one
		// sub-directory of projectDir.
		this.shotStore.saveBinary(sd + strings[55]);
		this.receiverStore.saveBinary(sd + strings[105]);
		this.projectTable.saveBinary(sd + strings[67]);
		System.out.println(strings[0]);
		String   path = this.projectDir + strings[98];
		this.gridConverter.save(path);	
		System.out.println(strings[54]);		
		ParameterTree parameterTree =  new ParameterTree();
		Date now = new Date();
		String dateNow = now.toString();
		parameterTree.string_put(strings[40], interpolationString);
		parameterTree.string_put(strings[46], this.gridSizeName);
		parameterTree.string_put(strings[59], this.geometryMode);
		parameterTree.bool_put(strings[7], true);
		parameterTree.bool_put(strings[3], true);
		parameterTree.bool_put(strings[66], true);
		parameterTree.bool_put(strings[108], this.compress);
		// Counts come from the filled tables and the running appendedTraces total, so done must
		// follow the last mergeEnsemble.
		parameterTree.int_put(strings[100], this.shotStore.row_count());
		parameterTree.int_put(strings[52], this.receiverStore.row_count());
		parameterTree.long_put(strings[71], this.appendedTraces);
		parameterTree.string_put(strings[76], this.cleanedName);
		parameterTree.string_put(strings[9], dateNow);
		parameterTree.string_put(strings[104], ChangeLog_Flatirons.singleton().currentVersion());
		String ppath  =this.projectDir + strings[12];
		parameterTree.save( ppath);
		System.out.println(strings[80]);
		parameterTree.print(0);

		String tpath=this.projectDir + strings[43];
		this.shotTableParser.saveConflicts(tpath);
		tpath=this.projectDir + strings[53];
		this.receiverTableParser.saveConflicts(tpath);

		if(this.sparseGatherManager!=null){
			this.sparseGatherManager.flush(true);		
		}
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[74] + ex.getMessage());
		}
	}
	/**
	 * Thins a marine ensemble to a coarser receiver grid. Each trace's coordinates are rounded to
	 * a multiple of marineBinSize, and a trace is kept only if both grid indices are multiples of
	 * decimation; kept traces have their coordinates snapped to the grid. For example, with bin
	 * 12.5 and decimation 2, x = 37 gives index 3 and the trace is flagged dead, while x = 50
	 * gives index 4 and the trace is kept at 50.
	 */
	protected void marineDecimation(Ensemble ensemble){
		try{
			int before = ensemble.traceCount();

			int xCol = ensemble.dictionary().getEntryIndex(strings[51], strings[97]);
			int yCol = ensemble.dictionary().getEntryIndex(strings[36], strings[70]);
			int deadCol = ensemble.dictionary().addEntry(strings[28], strings[86] , DataType.Bool);
			for(int trace=0;trace <ensemble.traceCount();++trace){
				EnsembleTrace tr = ensemble.trace(trace);
				double x = tr.header().getDouble(xCol);
				double y = tr.header().getDouble(yCol);
				// The cast truncates toward zero, so adding 0.5 rounds to the nearest index only
				// for non-negative coordinates.
				int yindex = (int) (0.5+y/this.receiverTableParser.marineBinSize);
				int xindex = (int) (0.5+x/this.receiverTableParser.marineBinSize);
				if( (yindex % this.decimation == 0 && xindex% this.decimation ==0 )==false){
					tr.header().putBool(deadCol, true);
				}
				else{
					tr.header().putBool(deadCol, false); // dont have it die at end
					tr.header().putDouble(xCol, xindex*this.receiverTableParser.marineBinSize);
					tr.header().putDouble(yCol,yindex*this.receiverTableParser.marineBinSize);
				}
			}
			// Traces flagged true in the dead entry are dropped here, before the ensemble reaches
			// appendData or the trace table.
			ensemble.removeKilledTraces();
			int after = ensemble.traceCount();
			int removed = before - after;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[109] + ex.getMessage());
		}
	}
	/**
	 * Encodes each trace as one fixed-size record and appends the batch to the compressed file.
	 * Each trace is copied into traceBuffer and interpolated to paddedSize samples. It is then
	 * written as a leading float followed by blockCount blocks, each a float scale and blockSize
	 * signed bytes. writtenTraces counts encoded traces, while mergeEnsemble adds to
	 * appendedTraces only after the trace table append.
	 */
	protected void appendData(Ensemble ensemble){
		try{
			if(ensemble.traceCount()<1){ return;}
			// be sure the field data file or trace table are in agreement
			if(this.writtenTraces!=this.appendedTraces){
				this.prepared =false;
				return;
			}

			// bsize covers the whole ensemble; for example, 50 traces with a 1404-byte record need
			// 70200 bytes. Bytes are written both through indexed puts and straight into the
			// backing array, so the buffer position is never used.
			int bsize=this.recordSize * ensemble.traceCount();			
			ByteBuffer bb = ByteBuffer_Shared.buffer(1, bsize); 
			byte [] barray = bb.array();

			for(int trace=0;trace< ensemble.traceCount();++trace){
				EnsembleTrace tr = ensemble.trace(trace);
				FloatArrayWrapper flen = tr.data();
				try{
					// The buffer only grows, to hold the longest trace seen so far; it starts at
					// frameSize.
					if(this.traceBuffer .length  <  flen.length()){
						this.traceBuffer  = new float[flen.length()];
					}
				}
				catch(Exception ex){
					throw ex;
				}
				flen.copyToArray(this.traceBuffer);
				interpolator.prepareInput(traceBuffer, 0, this.inputScale );

				this.interpolator.interpolate(this.interpolatedTrace , 0, sampleInterval );
				int i=trace*this.recordSize ;

				bb.putFloat(i, 0); // leading value of the record
				i+= 4; // move past the leading value

				for(int block=0;block<this.blockCount;block++){
					// The tiny floor keeps the division below finite when a block is all zero.
					float max=1.0E-20f;
					for(int k=0;k<this.blockSize;k++){
						// the interpolated trace holds exactly blockCount blocks, so no bounds check is needed
						float wt = this.interpolatedTrace[k+block*this.blockSize];
						max = Math.max(max,  Math.abs(wt));
					}
					// Scaling the block peak to 125 keeps every stored sample inside the signed
					// byte range. For example, a peak of 2.5 gives scale 50, so a sample of -2.5
					// is stored as -125.
					float scale = 125/max;
					// put the scale
					bb.putFloat(i, scale);
					i+=4;
					// put the samples
					for(int k=0;k<this.blockSize ;k++){
						float wt = this.interpolatedTrace[k+block*this.blockSize];
						barray[i++] = (byte) ( scale*wt);
					}
				} // loop over blocks
				// writing is now done
				++this.writtenTraces ;
			} // loop over traces
			// actually write it to disk
			// open the file for writing
			RandomAccessFile rafile = new RandomAccessFile( this.compressionFile , strings[73]);
			long len=rafile.length();
			rafile.seek(len);
			rafile.write(bb.array(),0,bsize);
			len=rafile.length();
			// Expected length is the 100-byte header from prepareCompressionFile plus one record
			// per written trace. A mismatch only prints a message, and the write stays in place.
			long ltest = 100L + this.writtenTraces * this.recordSize ;
			if(ltest!=len){
				// be sure we arent writing the the file wrong
				System.out.println(strings[48]);
			}
			rafile.close();
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[82] + ex.getMessage());
			this.prepared=false;
		}
	}
	/**
	 * Derives the compressed record layout. paddedSize is the window divided by the output
	 * interval, rounded, then cut down to whole blocks and never below one block. Example: window
	 * 4000 and interval 4 give 1000 samples, 100 blocks of 10, a block stride of 14 bytes and a
	 * record of 4 + 14*100 = 1404 bytes. Frame sizes under 5 are rejected, and input scales below
	 * 0.1 are raised to 0.1.
	 */
	protected boolean prepareCompressionOptions(int frameSize , float inputScale ){
		try{
			if(frameSize <5){
				logger.log(Level.INFO, strings[112]);
				errors.add(strings[33]);	
				return false;
			}
			this.frameSize = frameSize ;
			this.traceBuffer = new float[this.frameSize];
			this.inputScale = inputScale ;
			if(this.inputScale < .1f){ this.inputScale = .1f; }
			// the interpolated trace length is trimmed to a multiple of our block size
			paddedSize  = (int) (0.5+windowLength/sampleInterval);
			this.blockCount  = paddedSize /blockSize;
			this.blockCount = Math.max(this.blockCount,1); // be sure it is at least one
			this.paddedSize  = blockSize*blockCount;

			this.interpolatedTrace= new float[paddedSize];
			this.blockStride = 4+ this.blockSize ; // 4 is for the block scale
			this.recordSize = 4+blockStride*blockCount; // 4 is for the leading value
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[88] + ex.getMessage());
			errors.add(ex.getMessage());
			return false;
		}		
		return true;
	}
	/**
	 * Creates the compressed trace file under a project sub-directory and registers it as a row in
	 * projectTable. It then writes a 100-byte header: an int marker, version 1000, the output
	 * sample interval, blockSize and blockCount at byte offsets 0, 4, 8, 12 and 16, with the rest
	 * left zero.
	 */
	protected boolean prepareCompressionFile(){

		try{
			String dir=Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, strings[84]);
			this.compressionDir = dir + ""+ this.projectName + strings[22] ;

			// create the new file
			this.compressionFile = this.compressionDir + strings[56] ;
			RandomAccessFile file = new RandomAccessFile(this.compressionFile , strings[94]);
			// create the project entry
			int row = this.projectTable.row_increment();
			this.projectTable.putInt(row, this.indexColumn,1000);
			String nm = this.projectName;
			// A trailing strings[5] suffix is cut from the project name before the table entry
			// name is built.
			if(nm.endsWith(strings[5])!=false){
				nm = nm.substring(0, this.projectName.length() - strings[5].length());
			}
			this.projectTable.putString(row, this.nameColumn,nm + strings[37]);
			this.projectTable.putString(row, this.pathColumn,dir);
			ByteBuffer headerBuffer  =ByteBuffer.allocate(100);
			int headerIdx=0;
			int version = 1000;
			headerBuffer.putInt(headerIdx, 420024);
			headerIdx+=4;
			headerBuffer.putInt(4, version);
			headerIdx+=4;
			headerBuffer.putFloat(headerIdx, this.sampleInterval );
			headerIdx+=4;
			headerBuffer.putInt(headerIdx, this.blockSize);
			headerIdx+=4;
			headerBuffer.putInt(headerIdx, this.blockCount);
			file.write(headerBuffer.array(),0,100 );
			file.close();
			return true;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[75] + ex.getMessage());
			errors.add(ex.getMessage());
			return false;
		}		
	}
	/**
	 * Turns on noise-based killing in mergeEnsemble and clamps the limits: min to 0.5..90 and max
	 * to 50..500, so killNoisyTraces(1000, 0.1) stores 500 and 0.5. It affects only ensembles
	 * merged after the call.
	 */
	public void killNoisyTraces(float max , float min ){
		try{
			noiseKillEnabled  = true;
			this.noiseMin = Math.max(min, .5f);
			this.noiseMin = Math.min(this.noiseMin ,  90.f);
			this.noiseMax = Math.max(max, 50f);
			this.noiseMax = Math.min(this.noiseMax  ,  500f);
		}

		catch(Exception ex){
		}		      
	}
	/**
	 * Main per-ensemble entry point; it does nothing before the constructor succeeds or after
	 * done. Order matters: decimation runs before compression so removed traces are never encoded,
	 * and header defaults are set before the plugin and table parsers read them. The trace table
	 * append comes last so its count can advance appendedTraces.
	 */
	public void mergeEnsemble(Ensemble ensemble){

		try{
			if(prepared ==false){ 
				this.logger.log(Level.INFO, strings[24]);
				return;
			}
			if(this.compress==true && this.receiverTableParser.marine ==true && (this.decimation  >=2)){
				this.marineDecimation(ensemble);
			}

			if(this.compress  == true){
				Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[31], 0, 1000, 0);
				// Receives appendedTraces before this call advances it, so the value reflects only
				// traces merged by earlier calls.
				Tools_Ensemble.setHeaderLong(ensemble, strings[69], strings[21], 0, this.appendedTraces,1L);
				this.appendData(ensemble);	
			}

			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[27], 0, 0,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[6], 0, 0,0);
			// This entry is defaulted only when the dictionary lacks strings[107]; the other
			// entries below are reset for every ensemble.
			if(ensemble.dictionary().containsEntry(strings[69], strings[107])==false){
				Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[38], 0, -9999,0);
			}
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[8], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[49], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[103], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[45], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[99], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[106], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[102], 0, -9999,0);
			Tools_Ensemble.setHeaderValue(ensemble, strings[69], strings[85], 0, -9999,0);
			if(PluginManager.singleton().currentPlugin() !=null){
				PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);	
			}
			if(this.noiseKillEnabled ==true){
				try{
					// Failures in noise measurement are swallowed, so one bad ensemble does not
					// stop the merge.
					ensembleTools.computeNoiseLevel(ensemble, false,  true, this.noiseMax,  this.noiseMin, true);
				}		      
				catch(Exception ex){
				}	
			}
			this.shotTableParser.active = true;
			this.receiverTableParser.active = true;
			this.shotTableParser.handleEnsemble(ensemble);
			this.receiverTableParser.handleEnsemble(ensemble);		


			Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConverter );

			// make the trace table if it does not yet exist
			if(this.traceTable == null){
				// The entries are added to the first ensemble before the table is built from it.
				// This way the table layout includes them even when compression is off and they
				// were never set.
				ensemble.dictionary().addEntry( strings[69], strings[38] , DataType.Float);
				ensemble.dictionary().addEntry( strings[69], strings[31] , DataType.Int);
				ensemble.dictionary().addEntry( strings[69], strings[21] , DataType.Long);
				this.traceTable  = new TraceTable_Huge(this.traceTableDir , strings[69], ensemble, 6);
			}
			int nap =this.traceTable.appendEnsemble(ensemble);
			// A short append only prints a message. appendedTraces still grows by the actual
			// count, and when compressing, the next appendData sees the mismatch and disables the
			// project.
			if(nap!=ensemble.traceCount()){
				System.out.println(strings[1]);

			}
			try{
				if(this.sparseGatherManager!=null){
					Tools_Ensemble.setHeaderLong(ensemble, strings[69], strings[30], 0, this.appendedTraces,1L);
		
					this.sparseGatherManager.append(ensemble);}
			}
			catch(Exception ex){
			}
			this.appendedTraces  += nap;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[62] + ex.getMessage());
		}
	}
	/**
	 * Names the project, shot and receiver tables and adds the three project columns whose indexes
	 * prepareCompressionFile uses. It also creates the trace table directory and attaches a parser
	 * to each of the shot and receiver tables.
	 */
	protected boolean prepareTables(){
		try{
			this.projectTable.setName(strings[11]);
			this.indexColumn  = this.projectTable.column_append(strings[31], DataType.Int);
			this.nameColumn  = this.projectTable.column_append(strings[41], DataType.Text);
			this.pathColumn  = this.projectTable.column_append(strings[90], DataType.Text);
			this.traceTableDir= Tools_FileSystem.confirmSubDirectoryExists(this.projectDir ,strings[57]  );
			this.receiverStore.setName(strings[36]);	
			this.receiverTableParser = new TableParser(this.receiverStore );
			this.shotStore.setName(strings[34]);
			this.shotTableParser = new TableParser(this.shotStore );
			return true;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[20] + ex.getMessage());
			errors.add(ex.getMessage());
			return false;
		}
	}
	/**
	 * Returns true only when the group/entry pair exists; a missing pair or an exception records a
	 * reason in errors and returns false.
	 */
	protected boolean confirmHeader( EnsembleHeaderDictionary dictionary, String group , String name ){
		try{
			if(dictionary.containsEntry(group, name )==true){ return true;}
			errors.add(strings[96] + group + ""+name);
			logger.log(Level.INFO, strings[65] +group + ""+name );
			return false;
		}
		catch(Exception ex){
			logger.log(Level.INFO, strings[87] + ex.getMessage());
			errors.add(ex.getMessage());
		}
		return false;
	}
	protected String projectPath; 
	protected String projectName; 
	protected String projectFileName; 
	protected String cleanedName; 
	protected String projectDir; 
	protected boolean compress ; 
	/**
	 * Replaced in the constructor by the sampleInterval argument.
	 */
	protected float windowLength = 2000f; 
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator(); 
	protected float [] interpolatedTrace ; 
	protected int decimation  = 1; 	
	protected Logger logger;
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
	protected String  gridSizeName=strings[10];
	protected String  geometryMode=strings[81];
	protected Tools_Ensemble ensembleTools  = new Tools_Ensemble(); 
	protected boolean noiseKillEnabled  =false; 
	protected float noiseMax =100f; 
	protected float noiseMin =10f; 
	protected Table_Abstract shotStore= new Table_Memory();
	protected TableParser shotTableParser;
	protected Table_Abstract receiverStore= new Table_Memory();
	protected TableParser receiverTableParser;
	protected Table_Abstract projectTable= new Table_Memory();
	protected int indexColumn;
	protected int nameColumn;
	protected int pathColumn;
	/**
	 * Created by the first merged ensemble and set to null by done.
	 */
	protected TraceTable_Huge traceTable;
	protected String traceTableDir="";
	/**
	 * Counts traces accepted by the trace table; it is passed into each compressed ensemble's
	 * headers and saved in the parameter tree.
	 */
	protected long appendedTraces=0;
	protected int minIndex =999;
	protected long minLimit=999;
	protected SparseCmpGatherManager sparseGatherManager=null;
	protected int frameSize;
	protected int paddedSize;
	protected float inputScale;
	protected float sampleInterval;
	/**
	 * Samples per compressed block; each block carries its own scale.
	 */
	protected int blockSize=10; 		
	protected int blockCount,blockStride; 
	protected int recordSize; 
	protected String compressionDir; 
	protected String compressionFile; 
	/**
	 * Counts traces encoded by appendData; it must equal appendedTraces at the start of each
	 * append.
	 */
	protected long writtenTraces=0; 
	protected float [] traceBuffer ;
	
	
	/**
	 * Reports prepared, which is true from a successful constructor until done runs or an append
	 * failure clears it.
	 */
	public boolean valid(){return this.prepared;}
	public ArrayList<String> errorReasons(){return this.errors;}
	public boolean prepared=false;
	public ArrayList<String> errors = new ArrayList<String>();
	public Table_Abstract shotTable(){return this.shotStore;}
	public TableParser shotParser(){return this.shotTableParser;}
	public Table_Abstract receiverTable(){return this.receiverStore;}
	public TableParser receiverParser(){return this.receiverTableParser;}

	
private static final String[] strings;
private static String currentTag;
public static void setCurrentTag(String tag){ currentTag =tag;}
public static String getCurrentTag(){ return currentTag;}
	// decode the string table: a first part with key 121, then a second part with key 16
	static{
		// Each entry is XORed character by character with the current key combined with a mask
		// that repeats every seven positions. After an entry, the next character of the packed
		// text gives the length of the following entry.
		String[] v = new String[114];
		int idx=0;
		String value="";
		int vlen="".length();
		int offset=28;
		setCurrentTag("");
		int key=121;
		boolean secondPart=false;
		int iter=-1;
		while(true){
			if(vlen == 0) break;
			iter++;
			char[] chars=value.substring(iter, iter+offset).toCharArray();
			int clen=chars.length;
			for(int i=0;i<clen;++i){	
				int mask;
				switch(i%7){
				case 0: mask=41;
				break;
				case 1: mask=117;
				break;
				case 2: mask=1;
				break;
				case 3: mask=45;
				break;
				case 4: mask=7;
				break;
				case 5: mask=118;
				break;
				default: mask=87;
				break;
				}
				chars[i]=(char) (chars[i] ^ (key ^ mask));
			}
			v[idx++]=new String(chars).intern();
			if((iter+=offset) <vlen){
				offset=value.charAt(iter);
				continue;
			}
			if(secondPart){
				break;
			}
			value="";
			vlen="".length();
			offset=35;
			iter=-1;
			key=16;
			secondPart=true;
		}
		strings = v;
	}
}
