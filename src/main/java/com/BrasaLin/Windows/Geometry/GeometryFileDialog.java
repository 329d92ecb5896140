package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Geometry.GeometrySlot;
import com.BrasaLin.Windows.Refraction.GeometryInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryFileDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected GeometryInput input = new GeometryInput(3, GeometryInput.FlagSet.Geometry);
	
	protected JButton okButton, cancelButton;
	
	protected FileField firstFile, secondFile;
	
	protected JLabel statusLabel = new JLabel(texts[7], JLabel.CENTER);
	
	public boolean confirmed = false;
	public String outputPath;
	
	protected class FileField implements DocumentListener, ActionListener
	{
		protected GenericObjectListener listeners = new GenericObjectListener();
		public JTextField pathInput = new JTextField();
		public JLabel label = new JLabel();
		public JButton browseButton = new JButton(browseLabel);
		public boolean required = true;
		
		protected Color errorColor = new Color(255, 200, 200);
		
		public FileField(GridLayoutWidget layout, int column, String labelText, GenericObjectListener.Listener listener)
		{
			try
			{
				this.label.setText(labelText);
				layout.addSimple(column, label, pathInput, browseButton, 0, 10, 0);
				
				this.pathInput.getDocument().addDocumentListener(this);
				this.browseButton.addActionListener(this);
				this.listeners.addListener(listener);
				
				this.updateBackground();
			}
			catch (Exception e){ExceptionMonitor.add(e);}
		}
		public GenericObjectListener getListeners()
		{
			return this.listeners;
		}
		public boolean hasValidPath()
		{
			try
			{
				String path = this.pathInput.getText();
				
				return Tools_FileSystem.exists_file(path);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return false;
			}
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if(e.getSource() == this.browseButton)
				{
					String result = Tools_Chooser.getFileName();
					
					if (result != null) this.pathInput.setText(result);
				}
			}
			catch (Exception ex){ExceptionMonitor.add(ex);}
		}
		protected void updateBackground()
		{
			try
			{
				if(! this.required)
				{
					this.pathInput.setBackground(Color.white);
					
					return;
				}
				
				if ( hasValidPath() )
					this.pathInput.setBackground(Color.white);
				else
					this.pathInput.setBackground(errorColor);
			}
			catch (Exception e){ExceptionMonitor.add(e);}
		}
		
		@Override
		public void insertUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				
				this.listeners.broadcast(this, null);
			}
			catch (Exception ex){ExceptionMonitor.add(ex);}
		}
		@Override
		public void removeUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				
				this.listeners.broadcast(this, null);
			}
			catch (Exception ex){ExceptionMonitor.add(ex);}
		}
		@Override
		public void changedUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				
				this.listeners.broadcast(this, null);
			}
			catch (Exception ex){ExceptionMonitor.add(ex);}
		}
		// decodes the obfuscated button text
		private final static String browseLabel;static
{
char[]chars="".toCharArray();int xorKey=65;int decryptSubKey;for(int decryptIndex=0;decryptIndex<chars.length;decryptIndex++){decryptSubKey=xorKey;switch((decryptIndex%7)){case 0:decryptSubKey^=109;break;case 1:decryptSubKey^=86;break;case 2:decryptSubKey^=57;break;case 3:decryptSubKey^=119;break;case 4:decryptSubKey^=112;break;case 5:decryptSubKey^=105;break;default:decryptSubKey^=62;break;}
chars[decryptIndex]=(char)(chars[decryptIndex]^decryptSubKey);}
browseLabel=new String(chars).intern();}}
	
	public GeometryFileDialog(Frame frame)
	{
		super(frame, texts[12], true);
		
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			
			layout.addComponent(this.input, 0);
			
			this.input.flagSet = GeometryInput.FlagSet.Geometry;
			
			this.input.getListeners().addListener(this);
			
			GridLayoutWidget inputLayout = layout.createGridLayoutWidget(3, texts[0], 0);
			
			this.firstFile = new FileField(inputLayout, 0, texts[10], this);
			
			this.secondFile = new FileField(inputLayout, 1, texts[5], this);
			
			LinearLayoutWidget hgroup = layout.createHorizontal(0, null, 0);
			
			this.okButton = hgroup.createButton(texts[3], this, 0);
			this.cancelButton = hgroup.createButton(texts[2], this, 0);
			hgroup.addComponent(statusLabel, 10);
			
			this.getContentPane().setLayout(new BorderLayout());
			getContentPane().add(layout, texts[13]);
			
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(this.getSize().width + 200, this.getSize().height);
			setLocationRelativeTo(null);
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	protected void updateState()
	{
		try
		{
			this.statusLabel.setForeground(Color.red);
			this.okButton.setEnabled(false);
			
			if ( ! this.input.isComplete() )
			{
				this.statusLabel.setText(texts[1]);
			}
			else if ( ! this.firstFile.hasValidPath() )
			{
				this.statusLabel.setText(texts[11]);
			}
			else if ( ! this.secondFile.hasValidPath() )
			{
				this.statusLabel.setText(texts[6]);
			}
			else
			{
				this.statusLabel.setText(texts[9]);
				this.statusLabel.setForeground(Color.blue);
				this.okButton.setEnabled(true);
			}
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	public void showDialog()
	{
		try
		{
			updateState();
			
			setVisible(true);
			
			this.requestFocus();
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	@Override
	public void handleGenericObjectListener(Object src, Object info)
	{
		try
		{
			updateState();
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	public void onItemChanged(ItemEvent e)
	{
		try
		{
			this.updateState();
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}
	
	protected boolean saveParameters()
	{
		try
		{
			this.outputPath = this.input.getFilePath();
			
			GeometryData geometry = new GeometryData(this.outputPath);
			
			geometry.getParameters().string_put(texts[4], Pecos.KIND_GEOMETRY_FILE);
			geometry.getParameters().string_put(texts[8], (new Date()).toString());
			
			geometry.setFile(GeometrySlot.FIRST, this.firstFile.pathInput.getText());
			
			geometry.setFile(GeometrySlot.SECOND, this.secondFile.pathInput.getText());
			
			geometry.getPart(GeometrySlot.FIRST).prepare();
			geometry.getPart(GeometrySlot.SECOND).prepare();
			
			geometry.process();
			
			geometry.save();
			
			return geometry.errorMessage.isEmpty();
		}
		catch (Exception e){ExceptionMonitor.add(e);return false;}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			updateState();
			
			if(e.getSource() == this.okButton)
			{
				confirmed = this.saveParameters();
				dispose();
			}
			else if (e.getSource() == this.cancelButton)
			{
				confirmed = false;
				dispose();
			}
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}
	
	// decodes the obfuscated UI texts from two length-prefixed source strings
	private final static String[] texts;
static{final String[]tempText=new String[14];int textIndex=0;String structure="";int segmentLength='\u000e';int xorKey=0x4e;int position=-1;boolean secondPart=false;char[]chars;int decryptSubKey;
while(true){if(structure.length()==0)break;position++;chars=structure.substring(position,position+segmentLength).toCharArray();for(int decryptIndex=0;decryptIndex<chars.length;decryptIndex++){decryptSubKey=xorKey;switch((decryptIndex%7)){case 0:decryptSubKey^=0x1b;break;case 1:decryptSubKey^=0x2a;break;case 2:decryptSubKey^=0x56;break;case 3:decryptSubKey^=0x33;break;case 4:decryptSubKey^=0x75;break;case 5:decryptSubKey^=0x31;break;default:decryptSubKey^=0x72;break;}
chars[decryptIndex]=(char)(chars[decryptIndex]^decryptSubKey);}
tempText[textIndex++]=new String(chars).intern();if((position+=segmentLength)<structure.length()){segmentLength=structure.charAt(position);continue;}
if(secondPart)break;structure="";segmentLength='\u001f';xorKey=0x1b;position=-1;secondPart=true;}
texts=tempText;}}
