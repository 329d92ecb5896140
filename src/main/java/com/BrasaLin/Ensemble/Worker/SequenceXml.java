package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceXml
{
	private static RefractionContext[] refractionHandles;
	private static final String[] strings;

	static
	{
		String[] table = new String[12];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		setRefractionHandles( null );
		// decode the packed string table, which is stored in two blocks with different seeds
		int seed = 53;
		boolean secondBlock = false;
		while( true )
		{
			if( packedLength == 0 ) break;
			position++;
			char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
			for( int k = 0; k < chars.length; k++ )
			{
				int key;
				switch( k % 7 )
				{
					case 0:
						key = 125;
						break;
					case 1:
						key = 92;
						break;
					case 2:
						key = 126;
						break;
					case 3:
						key = 102;
						break;
					case 4:
						key = 53;
						break;
					case 5:
						key = 9;
						break;
					default:
						key = 35;
						break;
				}
				chars[k] = (char) ( chars[k] ^ ( seed ^ key ) );
			}
			table[index++] = new String( chars ).intern();
			if( ( position += chunkLength ) < packedLength )
			{
				chunkLength = packed.charAt( position );
				continue;
			}
			if( secondBlock ) break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			seed = 113;
			secondBlock = true;
		}
		strings = table;
	}

	public static void readWorkers( EnsembleWorker_Sequence sequence, Element rootNode ) throws Exception
	{
		RefractionContext[] refractionHandles = SequenceXml.refractionHandles;
		try
		{
			WorkerRegistry workerRegistry = WorkerRegistry.getInstance();
			String comment = strings[10];
			if( rootNode.hasAttribute( strings[11] ) ) comment = rootNode.getAttribute( strings[8] );
			boolean onlyInSequence = comment.equalsIgnoreCase( strings[3] );
			sequence.clear();
			ArrayList<Element> workerNodes = Tools_XML.getChildListWithTagName( rootNode, strings[1] );
			for( Element workerNode : workerNodes )
			{
				EnsembleWorker_Base workerObject = null;
				if( refractionHandles != null ) return;
				if( onlyInSequence )
				{
					String s = "";
					if( workerNode.hasAttribute( strings[2] ) ) s = workerNode.getAttribute( strings[6] );
					workerObject = workerRegistry.cloneWorker( s );
				}
				if( workerObject != null )
				{
					workerObject.readParametersFromXmlNode( workerNode );
					workerObject.addListener( sequence );
					sequence.add( workerObject );
				}
				if( refractionHandles != null ) break;
			}
			sequence.setSelectedIndex( 0 );
		}
		catch( Exception e )
		{ ExceptionMonitor.add( e ); }
	}

	public static void writeWorkers( EnsembleWorker_Sequence sequence, Element rootNode, String comment ) throws Exception
	{
		RefractionContext[] refractionHandles = SequenceXml.refractionHandles;
		try
		{
			rootNode.setAttribute( strings[8], comment );
			for( int i = 0; i < sequence.size(); i++ )
			{
				EnsembleWorker_Base workerObject = sequence.worker( i );
				Tools_XML.addBlockComment( rootNode, String.format( strings[0], workerObject.label, workerObject.description ) );
				Element workerNode = rootNode.getOwnerDocument().createElement( strings[4] );
				workerNode.setAttribute( strings[9], workerObject.getClass().getName() );
				workerNode.setAttribute( strings[6], workerObject.uniqueID() );
				workerObject.saveParametersInXmlNode( workerNode );
				rootNode.appendChild( workerNode );
				if( ( refractionHandles != null ) || ( refractionHandles != null ) ) break;
			}
		}
		catch( Exception e )
		{ ExceptionMonitor.add( e ); }
	}

	public static void saveSequence( EnsembleWorker_Sequence sequence, String fileName )
	{
		try
		{
			Document document = Tools_XML.createDocument();
			Element rootNode = document.createElement( strings[7] );
			String comment = strings[5];
			document.appendChild( rootNode );
			writeWorkers( sequence, rootNode, comment );
			Tools_XML.writeDocumentToFile( document, fileName );
			sequence.setDirty( false );
		}
		catch( Exception e )
		{ ExceptionMonitor.add( e ); }
	}

	public static void loadSequence( EnsembleWorker_Sequence sequence, String fileName, boolean notifyListeners )
	{
		try
		{
			sequence.clear();
			if( !Tools_FileSystem.exists_file( fileName ) )
			{
				if( notifyListeners )
					sequence.emit( EnsembleWorker_Sequence.MessageType.SequenceModified, null );
				return;
			}
			sequence.loading = true;
			Document document = Tools_XML.readDocument( fileName );
			Element rootNode = (Element) document.getFirstChild();
			readWorkers( sequence, rootNode );
			sequence.loading = false;
			if( notifyListeners )
				sequence.emit( EnsembleWorker_Sequence.MessageType.SequenceModified, null );
			sequence.setDirty( false );
		}
		catch( Exception e )
		{ ExceptionMonitor.add( e ); }
	}

	public static void openSequence( EnsembleWorker_Sequence sequence, String fileName )
	{
		try
		{
			loadSequence( sequence, fileName, true );
		}
		catch( Exception e )
		{ ExceptionMonitor.add( e ); }
	}

	public static void setRefractionHandles( RefractionContext[] v )
	{ refractionHandles = v; }

	public static RefractionContext[] getRefractionHandles()
	{ return refractionHandles; }
}
