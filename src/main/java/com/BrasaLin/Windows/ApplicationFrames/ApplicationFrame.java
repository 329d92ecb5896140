package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that the main window numbers as it opens it: the index tells instances of one panel apart.
 */
public interface ApplicationFrame
{
	int getIndex();

	void setIndex( int index );
}
