package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.NameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A job manager that initiates jobs, tracks progress, and allows job termination
 *
 */
public class JobManager {

	static JobManager instance;			// a singleton instance of this class
	
	/**
	 * A public string constant taken from the string table
	 */
	public static final String IDENTIFIER;
	
	/**
	 * Some strings returned when invoking methods on this class
	 */
	private static final String[] mReturnString;
	
	static {
		String[] decoded = new String[19];
		int count = 0;
		count = decodeSegment("", 6, 122, decoded, count);
		count = decodeSegment("", 17, 47, decoded, count);
		mReturnString = decoded;
		IDENTIFIER = mReturnString[10];
	}
	
	/**
	 * Decodes a segment of length-prefixed encoded strings into the target table
	 * @param data the encoded segment
	 * @param firstLength the length of the first string in the segment
	 * @param key the key used for this segment
	 * @param target the table receiving the decoded strings
	 * @param count the number of strings already in the table
	 * @return the number of strings in the table after this segment
	 */
	private static int decodeSegment(String data, int firstLength, int key, String[] target, int count) {
		int length = data.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			if (length == 0) break;
			pos++;
			target[count++] = decode(data.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= length)
				return count;
			// the next character holds the length of the following string
			chunkLength = data.charAt(pos);
		}
		return count;
	}
	
	/**
	 * Decodes a single encoded string
	 * @param chunk the encoded characters
	 * @param key the key used for this string
	 * @return the decoded, interned string
	 */
	private static String decode(String chunk, int key) {
		int[] masks = {66, 117, 61, 23, 57, 108, 7};
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
		}
		return new String(chars).intern();
	}
	
	/**
	 * The directory of a located job
	 */
	String jobDirectory = "";
	/**
	 * The name of the located job
	 */
	String jobName = "";
	/**
	 * The path of the located job
	 */
	String jobPath = "";
	/**
	 * If a located job has been found
	 */
	boolean found = false;
	/**
	 * The last error encountered when attempting to locate a job
	 */
	Exception lastError = null;
	
	/**
	 * Home directory override. If set, the home directory for this application is this path
	 */
	String homeOverride = "";
	
	/**
	 * The working directory to use for jobs. If set it overrides the default directory.
	 */
	String workDirectory = "";
	
	/**
	 * Default constructor
	 */
	JobManager() {
	}
	
	/**
	 * Gets an instance of this class
	 * @return an instance of the job manager
	 */
	public static JobManager getInstance() {
		if (instance == null)
			instance = new JobManager();
		return instance;
	}
	
	/**
	 * Adds a job to the internal job database
	 * @param job the job to add to the database
	 */
	public void submitJob(JobRecord job) {
		try{
			this.getDatabase().addJob(job);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Cancels a running job
	 * @param job the job to cancel
	 */
	public void cancelJob(JobRecord job) {
		try{
			this.getDatabase().cancelJob(job);
			this.queue.stopJob(job.getJobId());
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Updates the configuration information saved to the job database
	 * @param id the id of the job whose configuration is to be updated
	 * @param newConfig the updated configuration object
	 */
	public void putJobConfig(String id, JobListener newConfig) {
		try{
			this.getDatabase().putConfig(id, newConfig);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Tests if the given job record is present in the database
	 * @param record the record of the job to check for
	 * @return true if the job is present in the database
	 */
	public boolean hasJob(JobRecord record) {
		try{
			return this.getDatabase().containsJob(record);
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * Registers a job configuration in the job database
	 * @param id the id of the job to register the configuration for
	 * @param config the job configuration information to register
	 * @return true if the operation was successful
	 */
	public boolean registerConfig(String id, JobListener config) {
		try{
			return this.getDatabase().registerConfig(id, config);
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * Removes a job from the database
	 * @param config the descriptor for the job to remove
	 */
	public void dropJobConfig(JobListener config) {
		try{
			this.getDatabase().dropConfig(config);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Gets the internal job queue that holds the started job runners
	 * @return the job queue of this manager
	 */
	public JobQueue getQueue() {
		return this.queue;
	}
	
	/**
	 * Gets the internal job database used to store jobs
	 * @return the job database this manager uses
	 */
	public JobDatabase getDatabase() throws Exception{
		try{
			if (this.database == null) {
				this.database = new JobDatabase(this.getDataDirectory());
			}
		}catch(Exception e){
			throw e;
		}
		
		return this.database;
	}
	
	/**
	 * Removes a list of jobs from the data directory
	 * @param jobIds the jobs to remove
	 */
	public void removeJobs(ArrayList<String> jobIds) {
		try {
			if (jobIds == null) return;
			for ( int i = 0; i < jobIds.size(); i++ ) {
				this.removeJob(jobIds.get(i));
			}
		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
		}
		
		return;
	}
	
	/**
	 * Removes a job from the database
	 * @param jobId the id of the job to remove
	 */
	public void removeJob(String jobId) {
		try{
			this.getDatabase().removeJob(jobId);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Gets information associated with a database file
	 * @param path the path to the database file
	 * @return the job information of the specified file or null if it could not be found
	 */
	public JobRecord getJobInfo(String path) {
		try{
			return this.getDatabase().getJobInfo(path);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	/**
	 * Finds jobs matching the given filter
	 * @param filter the filter to use in searching for specified jobs
	 * @return a list of database files matching the given filter
	 */
	public ArrayList<String> findJobs(JobFilter filter) {
		try{
			return this.getDatabase().findJobs(filter);
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Lists paths to all jobs found in the database
	 * @return a list of paths to all job files found in the database
	 */
	public ArrayList<String> listJobs() {
		ArrayList<String> fileNames = new ArrayList<String>();
		try{
			fileNames = this.getDatabase().listJobs();
		}catch(Exception e){
			ExceptionMonitor.add(e);
			fileNames = new ArrayList<String>();
		}
		return fileNames;
	}
	
	/**
	 * Starts a job identified by a given id
	 * @param jobId the id of the job to start
	 * @param jobClassName the name of the job class to instantiate and start
	 * @throws Exception Throws an exception in case any of the files associated with this job could not be found.
	 */
	public void startJob(String jobId, String jobClassName) throws Exception{
		// Get the job path from the job identifier
		String jobFilePath = this.getJobPath(jobId);
		// Get the path to the parameter file
		String paramFilePath = this.getParamPath(jobId);

		// Get the file representing the job database entry
		File job = new File(jobFilePath);
		// Get the file representing the parameter of the job
		File params = new File(paramFilePath);

		try{
			if (!job.exists())
				throw new Exception(mReturnString[9] + jobId);
		}catch(Exception e){
			throw e;
		}
		try{
			if (!params.exists())
				throw new Exception(mReturnString[18] + jobId);
		}catch(Exception e){
			throw e;
		}
		
		// The stored record of the job
		JobRecord jd = JobRecord.load(jobFilePath);
		// The parameters for the job
		ParameterTree ps = new ParameterTree();
		ps.read(paramFilePath);
		
		// Get the job class from the name of the class string
		Class<?> jobClass = Class.forName(NameResolver.mapTypeName(jobClassName));
		// Create a new instance of this job
		Object jobTemp = jobClass.newInstance();
		
		// The job was not an instance of the remote job class
		try{
			if (!(jobTemp instanceof BaseJob))
				throw new Exception(mReturnString[12] + jobClassName + "");
		}catch(Exception e){
			throw e;
		}
		
		// Cast the runnable job class to the correct parent class
		BaseJob job2 = (BaseJob)jobTemp;
		// Initialize and start the job
		JobRunner jr = new JobRunner(job2, ps, jd, jobFilePath);
		// Add the job to the job queue
		this.queue.addRunner(jr);
		// Start a runner for this job
		jr.start();
	}
	
	/**
	 * Gets the absolute path to the state file for a given job
	 * @param jobName the name of the job to get the state file for
	 * @return the absolute path of that job's state file
	 */
	public String getStatePath(String jobName) throws Exception{
		
		String stateDirectory = this.getDataDirectory();
		String sPath = stateDirectory + File.separator + jobName + mReturnString[11];
		
		return sPath;
	}
	
	/**
	 * Gets the absolute path to a database entry for a given job
	 * @param jobId the job identifier of the job to get the entry for
	 * @return the absolute path of that job's database entry
	 */
	public String getJobPath(String jobId) throws Exception{
		
		String sPath = this.getDatabase().recordPath(jobId);

		return sPath;
	}
	
	/**
	 * Gets the absolute path to a parameters file for a given job
	 * @param jobId the job identifier of the job to get the parameters file for
	 * @return the absolute path of that job's parameters file
	 */
	public String getParamPath(String jobId) throws Exception{
		
		String stateDirectory = this.getDataDirectory();
		String sPath = stateDirectory + File.separator + jobId + mReturnString[6];

		return sPath;
	}
	
	/**
	 * Gets the log path for the specified job
	 * @param jobId the job identifier of the job to get the log file for
	 * @return the absolute path of that job's log file
	 */
	public String getLogPath(String jobId) throws Exception{
		String stateDirectory = this.getDataDirectory();
		String sPath = stateDirectory + File.separator + jobId + mReturnString[15];

		return sPath;
	}
	
	/**
	 * Sets the working directory of this job manager if this path is valid
	 * @param dir the working directory to set for this job manager
	 */
	public void setWorkDirectory(String dir) throws Exception{
		File f = new File(dir);
		try{
			if (!f.exists()){
				if ( !f.mkdirs() ) {
					throw new Exception(mReturnString[1] + dir);
				}
			}
		}catch(Exception e){
			throw e;
		}
			
		workDirectory = dir;
		
		return;
	}
	
	/**
	 * Gets the working directory associated with this job manager
	 * @return the working directory of this job manager
	 */
	public String getWorkDirectory() throws Exception{

		String workDir = "";
		
		if (!workDirectory.equals("")){
			File f = new File(workDirectory);
			try{
				if (!f.exists()) {
					if( !f.mkdirs() )
						throw new Exception(mReturnString[4] + workDirectory);
				}
			}catch(Exception e){
				throw e;
			}
				
			workDir = workDirectory;
		}else{
			// Get the storage home directory
			String homeDir = SharedApplicationData.singleton().homeDirectory();
			workDir = homeDir + File.separator + mReturnString[16];
			
			File f = new File(workDir);
			try{
				if (!f.exists()) {
					if ( !f.mkdirs() )
						throw new Exception(mReturnString[1] + workDir);
				}
			}catch(Exception e){
				throw e;
			}
		}
		
		return workDir;
	}
	
	/**
	 * Gets the data directory for jobs
	 * @return the data directory which holds job data
	 */
	String getDataDirectory() throws Exception{
		
		// Get the storage home directory
		String homeDir = SharedApplicationData.singleton().homeDirectory();
		if (!homeOverride.equals(""))
			homeDir = homeOverride;
		// The data directory
		String dataDir = homeDir + File.separator + mReturnString[13];

		// Test for directory existence
		File f = new File(dataDir);
		try{
			if (!f.exists()){
				if(!f.mkdirs())
					throw new Exception(mReturnString[1] + dataDir);
			}
		}catch(Exception e){
			throw e;
		}

		return dataDir;
	}
	
	/**
	 * Finds the value in an array of strings that follows the path option
	 * @param arguments an array of arguments to search
	 * @return the value immediately following the option, or an empty string if there is none
	 */
	public String findOptionValueA(String[] arguments) {
		String argument_A = mReturnString[14];
		if (arguments == null) return "";
		for (int i=0; i<arguments.length - 1; i++)
			if (arguments[i].equals(argument_A))
				return arguments[i + 1];
		return "";
	}
	
	/**
	 * Finds the value in an array of strings that follows the job id option
	 * @param arguments an array of arguments to search
	 * @return the value immediately following the option, or an empty string if there is none
	 */
	public String findOptionValueB(String[] arguments) {
		String argument_B = mReturnString[5];
		if (arguments == null) return "";
		for (int i=0; i<arguments.length - 1; i++)
			if (arguments[i].equals(argument_B))
				return arguments[i + 1];
		return "";
	}
	
	/**
	 * Finds the value in an array of strings that follows the job class option
	 * @param arguments an array of arguments to search
	 * @return the value immediately following the option, or an empty string if there is none
	 */
	public String findOptionValueC(String[] arguments) {
		String argument_C = mReturnString[3];
		if (arguments == null) return "";
		for (int i=0; i<arguments.length - 1; i++)
			if (arguments[i].equals(argument_C))
				return arguments[i + 1];
		return "";
	}
	
	/**
	 * Tests that the given argument list contains all the options needed to start a job
	 * @param arguments an array of arguments to test if they contain recognizable job arguments
	 * @return true if the job arguments contain both the job id and the job class options
	 */
	public boolean hasRequiredOptions(String[] arguments) {
		try{
			String remoteClassName = findOptionValueC(arguments);
			String jobId = findOptionValueB(arguments);
			
			try{
				if (remoteClassName.equals("") || jobId.equals(""))
					return false;
				return true;
			}catch(Exception e){
				throw e;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Run from an array of strings
	 * @param arguments arguments to parse for job arguments
	 */
	public void runFromArgs(String[] arguments) {
		
		try{
			String remoteClassName = findOptionValueC(arguments);
			String jobId = findOptionValueB(arguments);
			String path = findOptionValueA(arguments);
			
			try{
				if (path.length() > 1) {
					ExceptionMonitor.instance().setPath(path);
				}
			}catch(Exception e){
				throw e;
			}
			
			this.startJob(jobId, remoteClassName);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	/**
	 * The job database
	 */
	JobDatabase database = null;
	
	/**
	 * The queue holding the started job runners
	 */
	JobQueue queue = new JobQueue();
	
	/**
	 * Sets the overriding home directory to the specified path
	 * @param path the new path to use as the overriding home directory
	 */
	public void setHomeOverride(String path) {
		homeOverride = path;
	}
	
	/**
	 * Gets the overriding home directory
	 * @return the overriding home directory path
	 */
	public String getHomeOverride() {
		return homeOverride;
	}
	
	/**
	 * Locates the target path given a job directory and a job name
	 * @param dir the directory of the target job
	 * @param name the name of the job to get the path for
	 */
	public void locateJob(String dir, String name) {
		
		try{
			this.found = false;
			
			String r = dir + File.separator + name;
			File j = new File(dir);
			File r_f = new File(r);
			
			if (r_f.exists()) {
				this.jobName = name;
				this.jobDirectory = dir;
				this.jobPath = r;
				this.found = true;
				return;
			}else{
				File f = j.getParentFile();
				File d = f.getParentFile();
				String dir2 = d.getPath() + File.separator + mReturnString[2];
				r = dir2 + File.separator + name;
				r_f = new File(r);
				if (r_f.exists()) {
					this.jobName = name;
					this.jobDirectory = dir;
					this.jobPath = r;
					this.found = true;
					return;
				}
			}

			this.lastError = new Exception(mReturnString[17] + name + mReturnString[8] + dir);
			return;
		}catch(Exception e){
			this.lastError = e;
			throw e;
		}
	}
	
	/**
	 * Generates a new unique subdirectory of the working directory
	 * @return the path of the subdirectory
	 */
	public String createUniqueSubdirectory() {
		try {
			String workDirectory = this.getWorkDirectory();
			UUID uuid = UUID.randomUUID();
			String uniqueIdentifier = uuid.toString();
			return Tools_FileSystem.confirmSubDirectoryExists(workDirectory, uniqueIdentifier);
		}catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return mReturnString[7];
	}

}
