/*
 * Adds two menus to the given menu bar, one holding a single launch item and one with no items,
 * and reacts to that item by asking the SharedApplicationData singleton to start the SegyDialog
 * application with the argument 256. Menu titles come from the static strings table, which Java's
 * class initialization fills before any constructor runs. Exceptions are passed to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Segy.SegyDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SegyLauncherMenu  implements ActionListener
{
  protected JMenu          menu;
  protected JMenuItem      launchItem;
  protected JMenu          helpMenu;
  
  /**
   * The menus are created outside the try, so if adding them to the bar fails, menu and helpMenu
   * are still set while launchItem stays null.
   */
  public SegyLauncherMenu( JMenuBar menuBar )
  { menu                  = new JMenu( strings[ 1 ]);
    helpMenu              = new JMenu( strings[ 0 ]);
    try{
    menuBar.add( menu );
    menuBar.add( helpMenu );
    launchItem      = createItem( menu, strings[ 2 ]);
  }
  catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  /**
   * Each item gets this object as its listener, so actionPerformed sees every click; on failure
   * the exception is recorded and null is returned.
   */
  protected JMenuItem createItem( JMenu parentMenu, String text )
  { try{
      JMenuItem  item = new JMenuItem( text );
      parentMenu.add( item );
      item.addActionListener( this );
      return item;
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
    return null;
  }
  
  public void actionPerformed( ActionEvent event )
  { try{
      // The labeled loop runs once and every path breaks out, so it works as a block with early
      // exits; sources other than launchItem are ignored.
      label_50: while( true)
       { Object         object = event.getSource();
       if( object ==      launchItem ) { SharedApplicationData.singleton().startAnotherApplication( SegyDialog.class.getName(), 256                               );  break label_50; }
                                                                               break label_50;    }
     }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  private static final String[] strings;
  /**
   * Fills the strings table chunk by chunk: the first chunk's length is the initial delimiter,
   * every character is XORed with a fixed key combined with a mask chosen by its position modulo
   * 7, and the interned result goes into the next slot. Zero-length text stops the loop before any
   * chunk is read.
   */
  static
   { String[]       strings_               = new String[ 3 ];
     int            string_offset          = 0;
     String         string_text            = "";
     int            string_length          = string_text.length();
     char           string_delimiter       = 4;
     int            string_charOffset      = -1;
     while( true)
     { if( string_length == 0 ) break;
       string_charOffset++;
       char[]         string_buffer          = string_text.substring( string_charOffset, string_charOffset + string_delimiter ).toCharArray();
       for( int string_chunkOffset = 0; string_chunkOffset < string_buffer.length; string_chunkOffset++ )
       { char           mask;
         switch( string_chunkOffset% 7)
         { case 0:  mask = 114;  break;
           case 1:  mask =  60;  break;
           case 2:  mask = 107;  break;
           case 3:  mask =  65;  break;
           case 4:  mask =  87;  break;
           case 5:  mask =  51;  break;
           default: mask =  47;  break;
         }
         string_buffer[ string_chunkOffset] = ( char) ( string_buffer[ string_chunkOffset] ^ ( 43 ^ mask ));
       }
       strings_[ string_offset++]
                               = new String( string_buffer ).intern();
       // Moves past the chunk; the character found there gives the next chunk's length, and
       // reaching the end of the text stops the loop.
       string_charOffset += string_delimiter;
       if( string_charOffset< string_length ) { string_delimiter = string_text.charAt( string_charOffset); }
       else { break; }
     }
     strings = strings_;
   }
}
