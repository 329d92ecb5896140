package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimeSettingsPane extends JSplitPane implements ActionListener
 { protected JTextField surfaceVelocityField;
   protected JTextField thickness1Field;
   protected JTextField thickness2Field;
   protected JTextField thickness3Field;
   protected JTextField thickness4Field;
   protected JTextField velocity1Field;
   protected JTextField velocity2Field;
   protected JTextField velocity3Field;
   protected JTextField velocity4Field;
   protected JTextField velocity5Field;
   
   public DelayGraphPanel  graph       = new DelayGraphPanel();
  
   public DelayTimeSettingsPane()
    { super(JSplitPane.HORIZONTAL_SPLIT);
      surfaceVelocityField = new JTextField(strings[10]);
      thickness1Field      = new JTextField(strings[ 4]);
      thickness2Field      = new JTextField(strings[ 1]);
      thickness3Field      = new JTextField(strings[ 1]);
      thickness4Field      = new JTextField(strings[ 1]);
      velocity1Field       = new JTextField(strings[18]);
      velocity2Field       = new JTextField(strings[14]);
      velocity3Field       = new JTextField(strings[ 9]);
      velocity4Field       = new JTextField(strings[ 5]);
      velocity5Field       = new JTextField(strings[ 8]);

     
      try
       { setRightComponent(graph);
         setLeftComponent(createInputPanel());
       }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
    
   protected void applyFieldValues()
    { try
       { graph.range     = Tools_Widget.extractDouble(surfaceVelocityField,4000,100,20000);
         graph.thicknesses[0] = Tools_Widget.extractDouble(thickness1Field,100,5,5000);
         graph.thicknesses[1] = Tools_Widget.extractDouble(thickness2Field,100,5,5000);
         graph.thicknesses[2] = Tools_Widget.extractDouble(thickness3Field,100,5,5000);
         graph.thicknesses[3] = Tools_Widget.extractDouble(thickness4Field,100,5,5000);
         graph.velocities[0]  = Tools_Widget.extractDouble(velocity1Field,1000,100,20000);
         graph.velocities[1]  = Tools_Widget.extractDouble(velocity2Field,1000,graph.velocities[0]+10,20000);
         graph.velocities[2]  = Tools_Widget.extractDouble(velocity3Field,1000,graph.velocities[1]+10,20000);
         graph.velocities[3]  = Tools_Widget.extractDouble(velocity4Field,1000,graph.velocities[2]+10,20000);
         graph.velocities[4]  = Tools_Widget.extractDouble(velocity5Field,1000,graph.velocities[3]+10,20000);
         graph.hasData        = true;
         
         graph.updateTimes();
       }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
   
   protected JComponent createInputPanel()
    { try
       { LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
         GridLayoutWidget grid = layout.createGridLayoutWidget(0,strings[12],0);
         int rowIndex = 0;
         grid.addSimple(rowIndex++,new JLabel(strings[16]),surfaceVelocityField);
         grid.addComponent(new JLabel(" "),rowIndex++,1);
         grid.addSimple(rowIndex++,new JLabel(strings[ 3]),thickness1Field);
         grid.addSimple(rowIndex++,new JLabel(strings[ 7]),velocity1Field);
         grid.addComponent(new JLabel(" "),rowIndex++,1);
         grid.addSimple(rowIndex++,new JLabel(strings[ 2]),thickness2Field);
         grid.addSimple(rowIndex++,new JLabel(strings[11]),velocity2Field);
         grid.addComponent(new JLabel(" "),rowIndex++,1);
         grid.addSimple(rowIndex++,new JLabel(strings[15]),thickness3Field);
         grid.addSimple(rowIndex++,new JLabel(strings[17]),velocity3Field);
         grid.addComponent(new JLabel(" "),rowIndex++,1);
         grid.addSimple(rowIndex++,new JLabel(strings[19]),thickness4Field);
         grid.addSimple(rowIndex++,new JLabel(strings[13]),velocity4Field);
         grid.addComponent(new JLabel(" "),rowIndex++,1);
         grid.addSimple(rowIndex++,new JLabel(strings[ 0]),velocity5Field);
         
         layout.addStretch(10);
         
         surfaceVelocityField.addActionListener(this);
         thickness1Field.addActionListener(this);
         velocity1Field.addActionListener(this);
         thickness2Field.addActionListener(this);
         velocity2Field.addActionListener(this);
         thickness3Field.addActionListener(this);
         velocity3Field.addActionListener(this);
         thickness4Field.addActionListener(this);
         velocity4Field.addActionListener(this);
         velocity5Field.addActionListener(this);
         
         return layout;
       }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
      return null;
    }
    
   public class DelayGraphPanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener
    { public double range       = 10;
      public double totalTime   = 10;
      public boolean hasData    = false;
      public double velocities[]= new double[10];
      public double thicknesses[]= new double[10];
      public double depths[]     = new double[10];
      public double extraValues[]= new double[10];
      
      protected double xPixelScale;
      protected double xOffset;
      protected double yPixelScale;
      protected double yOffset;
      protected int    margin = 100;
      
      public DelayGraphPanel()
       { 
       }
      
      public void updateTimes()
       { try
          { totalTime = 0;
            depths[0] = 0;
            for(int i=0; i<=3; i++) totalTime += thicknesses[i];

            for(int i=1; i<=3; i++) depths[i] = depths[i-1]-thicknesses[i-1];
            depths[4] = -totalTime;
            repaint();
          }
         catch(Exception ex)
          { ExceptionMonitor.add(ex);
          }
       }
      
      public void paintComponent(Graphics g)
       { try
          { System.currentTimeMillis();
            Graphics2D ga = (Graphics2D)g;
            Dimension size = getSize();
            
            int width  = (int)size.getWidth();
            int height = (int)size.getHeight();
            
            if(hasData==false)
             { ga.setColor(Color.LIGHT_GRAY);
               ga.fillRect(0,0,width,height);
               return; 
             }
            
            ga.setColor(Color.WHITE);
            ga.fillRect(0,0,width,height);
            
            yPixelScale = -(height - 2*margin)/totalTime;
            xPixelScale = (width - 2*margin)/range;
            double scaleValue = Math.min(Math.abs(xPixelScale),Math.abs(yPixelScale));
            xPixelScale = scaleValue;
            yPixelScale = -scaleValue;
            yOffset     = height/2 + yPixelScale * totalTime/2.0;
            xOffset     = width/2  - xPixelScale * range/2.0;
            
            ga.setColor(Color.BLACK);
            ga.setStroke(new BasicStroke(3f));
            ga.setColor(Color.GRAY);
            for(int i=0; i<=4; i++) drawSegment(ga,0,depths[i],range,depths[i]);
          }
         catch(Exception ex) { ExceptionMonitor.add(ex); }
       }
      
      protected void drawSegment(Graphics2D g, double x1, double y1, double x2, double y2)
       { try
          { g.drawLine((int)(xPixelScale*x1+xOffset),(int)(yPixelScale*y1+yOffset),
                       (int)(xPixelScale*x2+xOffset),(int)(yPixelScale*y2+yOffset));
          }
         catch(Exception ex) { ExceptionMonitor.add(ex); }
       }
      
      public void     componentMoved(ComponentEvent ev)
       { }
      public void     mouseDragged(MouseEvent ev)
       { }
       
      public void     mouseWheelMoved(MouseWheelEvent ev)
       { }
       
      public void     mouseMoved  (MouseEvent ev)
       { }
       
       //  ---------------------  ComponentListener implementation     ----------------------
       public void     componentHidden(ComponentEvent ev) { }
       public void     componentResized(ComponentEvent ev)
        { try
           { repaint();
           }
          catch(Exception ex)
           { ExceptionMonitor.add(ex);
           }
        }
       public void     componentShown(ComponentEvent ev) { }
       
       // --------------------------- keyEvents and MouseEvents ---------------------
       public void     keyReleased(KeyEvent ev) { }
       public void     keyTyped(KeyEvent ev)    { }
       public void     keyPressed(KeyEvent ev)  { }
       public void     mouseClicked(MouseEvent ev) {}
       public void     mouseEntered(MouseEvent ev) {}
       public void     mouseExited(MouseEvent ev)  {}
       public void     mousePressed(MouseEvent ev) {}
       public void     mouseReleased(MouseEvent ev) {}
       
     }
    
  public void actionPerformed(ActionEvent e)
   { try
      { System.out.println(strings[6]);
        applyFieldValues();
      }
     catch(Exception ex)
      { ExceptionMonitor.add(ex); 
      }
   }
   
  private static final String strings[];
  // Decodes the string table: two packed blocks of XOR-encoded segments, each segment preceded by its length
  static
   { String decoded[] = new String[20];
     int count = 0;
     String packed = "";
     int packedLength = "".length();
     char segmentLength = '\u0016';
     int position = -1;
     int key = 71;
     boolean secondBlock = false;
     while(true)
      { if(packedLength == 0) break;
        position++;
        decoded[count++] = decode(packed.substring(position,position+segmentLength),key);
        if((position += segmentLength)<packedLength)
         { segmentLength = packed.charAt(position);
           continue;
         }
        if(secondBlock) break;
        packed = "";
        packedLength = "".length();
        segmentLength = '\u0004';
        position = -1;
        key = 115;
        secondBlock = true;
      }
     strings = decoded;
   }
  private static String decode(String segment, int key)
   { char chars[] = segment.toCharArray();
     for(int i=0; i<chars.length; i++)
      { int mask;
        switch(i%7)
         { case 0: mask = 103; break;
           case 1: mask = 49;  break;
           case 2: mask = 73;  break;
           case 3: mask = 75;  break;
           case 4: mask = 106; break;
           case 5: mask = 76;  break;
           default: mask = 81;
         }
        chars[i] = (char)(chars[i]^(key^mask));
      }
     return new String(chars).intern();
   }
 }
