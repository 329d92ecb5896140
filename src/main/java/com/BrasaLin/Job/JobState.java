package com.BrasaLin.Job;

// Status of a job record
public enum JobState
{
	Created, Working, FinishedSuccess, FinishedFailure, FinishedHalted
}
