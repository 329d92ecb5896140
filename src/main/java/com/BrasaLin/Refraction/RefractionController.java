package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeReset;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeView.ViewOptions;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog.Options;

/**
 * Entry points for using some of the Refraction components from other components.
 */
public class RefractionController
{
    /**
     * Refraction's option to enable or disable this feature of the application.
     */
    public static boolean enabled;
    
    // Created on first use by getInstance().
    protected static RefractionController instance;
    
    public static RefractionController getInstance()
    {
        try
        {
            if( instance == null )
                instance = new RefractionController();
            
            return instance;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            
            return null;
        } 
    }
    
    public void initialize()
    {
    }
    
    protected RefractionController()
    {
        try
        {
            // Get the option.
            enabled = SharedApplicationData.singleton().getParameterTree().bool_get( strings[6], true );
        }
        catch( Exception ex ){ ex.printStackTrace(); }
    }
    
    public void requestStop()
    {
        try
        {
            if( !enabled )
                return;
        
            // Refresh the data.
            RefractionContext.refresh();
            DelayTimeData dtd = RefractionContext.getInstance().getDelayTimes();
            
            int nPicks = dtd.size();
            if( nPicks < 1 ) return;
            
            Options options = new Options();
            String id_ok = strings[8];
            String id_cancel = strings[17];
            String text = strings[15];
            
            options.add( strings[3], text, id_ok );
            options.add( "", null, id_cancel );
            
            ChoiceDialog cd = new ChoiceDialog( null, null, strings[4], options );
            
            if( cd.result.equalsIgnoreCase( id_ok ) == false )
                return;
            
            DelayTimeReset.getInstance().initialize();
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }
    
    
    /**
    * Depending on existence of pick set allow replacement.
    */
    public void requestPicks()
    {
        try
        {
            if( !enabled )
                return;
            
            // Refresh the data.
            RefractionContext.refresh();
            DelayTimeData dtd = RefractionContext.getInstance().getDelayTimes();
            
            int nPicks = dtd.size();
            
            Options options = new Options();
            String id_viewpicks = strings[12];
            String id_replacepicks = strings[16];
            String id_cancel = strings[17];
            String text = strings[11];
            
            if( nPicks >= 1 )
                text = strings[7];
            
            options.add( strings[0], text, id_viewpicks );
            
            if( nPicks >= 1 )
            {
                text = strings[13];
                options.add( strings[4], text, id_replacepicks );
            }
            
            options.add( "", null, id_cancel );
            
            String caption = strings[1];
            String title = strings[4];
            
            ChoiceDialog cd = new ChoiceDialog( caption, null, title, options );
            
            if( cd.result.equalsIgnoreCase( id_viewpicks ) )
            {
                new DelayTimeFrame( ViewOptions.Picks, false );
            }
            
            if( cd.result.equalsIgnoreCase( id_replacepicks ) )
            {
                DelayTimeReset.getInstance().initialize();
            }
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }
    /**
     * To show the menu for setting a column as pick values.
     */
    public void setPicks( String columnName )
    {
        try
        {
            if( !enabled ) return;
            
            
            Options options = new Options();
            String id_ok = strings[2];
            String id_cancel = strings[5];
            String text = String.format( strings[14], columnName );
            
            options.add( strings[10], text, id_ok );
            
            options.add( "", null, id_cancel );
            
            String caption = null;
            String title = strings[9];
            
            ChoiceDialog cd = new ChoiceDialog( caption, null, title, options );
            
            if( cd.result.equalsIgnoreCase( id_ok ) == false )
                return;
            
            PickDialog pickDialog = PickDialog.getInstance();
            pickDialog.showWithColumn( columnName );
            
            if( pickDialog.finished )
            {
                Messenger.broadcast( Messenger.Message.PicksChanged, null, null );
            }
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }
    
    protected LogBuilder log = new LogBuilder();
    
    protected class LogBuilder
    {
        public void reset()
        {
            text = strings[2];
            dirty = false;
        }
        
        public String finish()
        {
            if( dirty ) reset();
            
            text += strings[5];
            dirty = true;
            
            return text;
        }
        
        public String append( String entry, boolean finish )
        {
            try
            {
                if( dirty ) reset();

                text += entry + strings[4];

                if( finish )
                    return finish();
                
                return strings[1];
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                
                return strings[3];
            }
        }
        
        protected String text = strings[0];
        protected boolean dirty = true;

        // Decodes the string table, stored in two parts with their own block size and key.
        private final static String[] strings;
        static
        {
            String a[] = new String[6];
            int i = 0;

            String strKey = "";
            int keyLen = strKey.length();
            int currentCellSize = 13;
            int xorKey = 100;
            boolean lastTable = false;
            int nextBlock = -1;
            keyblockLoop:
                for( ;; )
                {
                    if( keyLen == 0 ) break;
                    nextBlock++;
                    char[] src = strKey.substring( nextBlock, nextBlock + currentCellSize ).toCharArray();

                    for( int keyOffset = 0; keyOffset < src.length; ++keyOffset )
                    {
                        int b2;
                        switch( keyOffset % 7 )
                        {
                            case 0:
                                b2 = 101;
                                break;
                            case 1:
                                b2 = 87;
                                break;
                            case 2:
                                b2 = 58;
                                break;
                            case 3:
                                b2 = 94;
                                break;
                            case 4:
                                b2 = 71;
                                break;
                            case 5:
                                b2 = 52;
                                break;
                            default:
                                b2 = 28;
                                break;
                        }
                        src[keyOffset] = (char)(src[keyOffset] ^ (xorKey ^ b2));
                    }

                    a[i++] = new String( src ).intern();
                    nextBlock += currentCellSize;
                    if( nextBlock < keyLen )
                    {
                        currentCellSize = strKey.charAt( nextBlock );
                        continue keyblockLoop;
                    }
                    if( lastTable )
                        break;

                    lastTable = true;
                    strKey = "";
                    keyLen = strKey.length();
                    currentCellSize = '\u0004';
                    xorKey = 77;
                    nextBlock = -1;
                }
            strings = a;
        }
    }

    // Decodes the string table, stored in two parts with their own block size and key.
    private final static String[] strings;
    static
    {
        String a[] = new String[18];
        int i = 0;

        String strKey = "";
        int keyLen = strKey.length();
        int currentCellSize = 17;
        int xorKey = 35;
        boolean lastTable = false;
        int nextBlock = -1;
        keyblockLoop:
            for( ;; )
            {
                if( keyLen == 0 ) break;
                nextBlock++;
                char[] src = strKey.substring( nextBlock, nextBlock + currentCellSize ).toCharArray();

                for( int keyOffset = 0; keyOffset < src.length; ++keyOffset )
                {
                    int b2;
                    switch( keyOffset % 7 )
                    {
                        case 0:
                            b2 = 31;
                            break;
                        case 1:
                            b2 = 62;
                            break;
                        case 2:
                            b2 = 48;
                            break;
                        case 3:
                            b2 = 9;
                            break;
                        case 4:
                            b2 = 82;
                            break;
                        case 5:
                            b2 = 65;
                            break;
                        default:
                            b2 = 126;
                            break;
                    }
                    src[keyOffset] = (char)(src[keyOffset] ^ (xorKey ^ b2));
                }

                a[i++] = new String( src ).intern();
                nextBlock += currentCellSize;
                if( nextBlock < keyLen )
                {
                    currentCellSize = strKey.charAt( nextBlock );
                    continue keyblockLoop;
                }
                if( lastTable )
                    break;

                lastTable = true;
                strKey = "";
                keyLen = strKey.length();
                currentCellSize = '-';
                xorKey = 17;
                nextBlock = -1;
            }
        strings = a;
        enabled = true;
        instance = null;
    }
}
