/*
 * Draws a predicted ray from the panel centre to the offset held in the ensemble's predicted
 * coordinates, over light grey range rings, and labels it with its rounded length. setEnsemble
 * stores the ensemble and, when autoSelect is set, picks the plane from its common shot and
 * receiver ids. paintComponent clears the panel and draws the ray only when the ensemble has
 * traces and the selected plane has a common id of 1 or more. drawRayPath sets extent and scale
 * before calling drawRings, which reads both.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.Tools_Font;
import com.BrasaLin.Tools.Tools_Math;
import com.BrasaLin.Tools.Tools_Stroke;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class DelayTimeRayPanel extends JPanel
{ protected Ensemble     ensemble;
  protected PickPlaneEnum pickPlane;
  protected double        extent   = 1;
  protected double        scale    = 1;
  public    boolean       autoSelect = false;
  protected Color         background = new Color(255,255,222);
  
  public DelayTimeRayPanel()
   { pickPlane = PickPlaneEnum.Shot;
   }
  
  public void setPickPlane(PickPlaneEnum plane)
   { pickPlane = plane;
     // Repaints so the new plane decides at once whether the ray is drawn.
     repaint();
   }
  
  public void setEnsemble(Ensemble ens)
   { try
      { ensemble = ens;
      
        if(autoSelect)
         { try
            { if(Tools_Ensemble.commonShotId(ensemble)>=1)
               { pickPlane = PickPlaneEnum.Shot;
               }
              // Checked after the shot id, so when both ids are 1 or more the receiver plane wins.
              if(Tools_Ensemble.commonReceiverId(ensemble)>=1)
               { pickPlane = PickPlaneEnum.Receiver;
               }
            }
           catch(Exception ex)
            { throw ex;
            }
         }
        repaint();
      }
     catch(Exception ex)
      { ExceptionMonitor.add(ex);
      }
   }
  
  protected void drawRings(Graphics2D g)
   { try
      { double ringValue = Tools_Math.getExponent10(extent,2);
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(Tools_Stroke.defaultStroke);
        // A ring is drawn at each multiple of ringValue up to extent.
        for(double radius=ringValue; radius<=extent; radius+=ringValue)
         { int pixelRadius = (int)(0.50 + scale*radius);
           int origin[] = new int[2];
           Dimension size = getSize();
           origin[0] = size.width/2;
           origin[1] = size.height/2;
           // A width and height of 2*pixelRadius+1 keep the oval centred on the origin pixel.
           g.drawOval(origin[0]-pixelRadius,
                      origin[1]-pixelRadius,
                      2*pixelRadius+1,
                      2*pixelRadius+1);
         }
      }
     catch(Exception ex) { ExceptionMonitor.add(ex); }
   }
   
  protected void drawRayPath(Graphics2D g)
   { try
      { Ensemble.PredictedCoordinates pred = ensemble.predictedCoordinates();
        // Example: deltaX -30 and deltaY 10 give 30, the floor of 20 keeps 30, and the 1.1 factor
        // gives 33, which leaves a margin around the ray end.
        extent  = Math.max(Math.abs(pred.deltaX),Math.abs(pred.deltaY));
        extent  = Math.max(extent,20);
        extent *= 1.1;
        Dimension size = getSize();
        scale = 1;
        int origin[]={size.width/2,size.height/2};
        // Fits 2*extent into the smaller side: on a 400 by 300 panel with extent 33, scale is
        // 300/66, about 4.55 pixels per unit.
        if(size.height<size.width) 
             scale = (((double)size.height)/(2*extent)); 
          else scale = (((double)size.width)/(2*extent));
        drawRings(g);
        g.setColor(Color.red);
        g.setStroke(Tools_Stroke.highlightStroke);
        int pixelXS = (int)(scale*pred.deltaX + origin[0]); 
        // Subtracted because screen y grows downward.
        int pixelYS = (int)(origin[1]-scale*pred.deltaY);
        g.drawLine(origin[0],origin[1],pixelXS,pixelYS); 
        g.setFont(Tools_Font.labelFont);
        int fontSize = g.getFontMetrics().getHeight();
        g.setColor(Color.black);
        g.setStroke(Tools_Stroke.defaultStroke);
        double rayLength = Math.sqrt(0.000001+pred.deltaX*pred.deltaX+pred.deltaY*pred.deltaY);
        String labelString = Integer.toString((int)(0.5+rayLength));
        int stringLength = g.getFontMetrics().stringWidth(labelString);
        // The label goes on the other side of the centre from the ray end, so the line does not
        // cross it.
        if(pixelYS>size.height/2)
             g.drawString(labelString,origin[0]-stringLength/2,origin[1]-3);
             else g.drawString(labelString,origin[0]-stringLength/2,origin[1]+fontSize+3);
      }
     catch(Exception ex) { ExceptionMonitor.add(ex); }
   }
   
  public void paintComponent(Graphics g)
   { try
      { Dimension size = getSize();
        Graphics2D ga = (Graphics2D)g;
        ga.setColor(background);
        ga.fillRect(0,0,size.width,size.height); 
      
        // The background is filled before these returns, so a null or empty ensemble still leaves
        // a cleared panel.
        if(ensemble==null) return;
        if(ensemble.traceCount()<1) return;
        
        if(Tools_Ensemble.commonReceiverId(ensemble)>=1)
           if(pickPlane==PickPlaneEnum.Receiver) drawRayPath(ga);
        if(Tools_Ensemble.commonShotId(ensemble)>=1)
           if(pickPlane==PickPlaneEnum.Shot) drawRayPath(ga);
      }
     catch(Exception ex)
      { ExceptionMonitor.add(ex); 
      }
   }
}
