package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * A dialog for setting up and starting a processing sequence
 */
public class ProcessingDialog extends JDialog implements ActionListener {

	protected SequenceWidget progress;

    protected JButton startButton, cancelButton;

	protected Timer timer;
    
    public ProcessingDialog() {

    	this.startButton = new JButton(strings[10]);
    	this.cancelButton = new JButton(strings[14]);
    	
    	timer = new Timer(2000, this);

    	try {

			getContentPane().setLayout(new BorderLayout());
			
			progress = new SequenceWidget(strings[2],
					EnsembleWorker_Sequence.SequenceType.Processing);
			
			getContentPane().add(progress, strings[13]);

			LinearLayoutWidget buttonRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null);
			cancelButton = buttonRow.createButton(strings[11], this, 0);
			startButton = buttonRow.createButton(strings[4], this, 0);
			buttonRow.addStretch(10);

			getContentPane().add(buttonRow, strings[0]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			pack();
			setSize(getSize().width + 150, getSize().height + 500);

			setLocationRelativeTo(null);

			timer.start();

			setVisible(true);
			requestFocus();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    	
    }
    
    public EnsembleSequenceAction createSequenceAction() throws Exception {
    	
    	EnsembleSequenceAction action = new EnsembleSequenceAction();
		action.parameters.string_put(strings[6], strings[1]);
		action.parameters.bool_put(strings[12], false);
		action.parameters.bool_put(strings[8], false);
		action.workerSequence = progress.getWorker();

    	return action;
    	
    }
    
    public void startSequence() {
    	
    	try {
			
			EnsembleSequenceAction action = new EnsembleSequenceAction();
			action.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
			action.workerSequence = progress.getWorker();
			action.parameters.string_put(strings[5], strings[9]);
			action.parameters.bool_put(strings[3], false);
			action.parameters.bool_put(strings[7], true);
					
			RefractionContext.getInstance().runAction(action);
			
			this.dispose();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    	
    }
    
   	@Override
   	public void actionPerformed(ActionEvent event) {
		
   		try {
			
			if (event.getSource() == startButton) {

				startSequence();

			}
			
			if (event.getSource() == cancelButton) {

				this.dispose();
				
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}
    
    private static final String[] strings;
	static {
		String[] decoded = new String[15];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0005';
		int position = -1;
		int baseKey = 79;
		boolean secondPart = false;
		while (true) {
			if (encodedLength == 0) break;
			position++;
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chunk.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 104;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 102;
						break;
					case 4:
						key = 47;
						break;
					case 5:
						key = 85;
						break;
					default:
						key = 36;
						break;
				}
				chunk[i] = (char) (chunk[i] ^ (baseKey ^ key));
			}
			decoded[index++] = new String(chunk).intern();
			//Each following chunk is prefixed by its length
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			//The table continues in a second encoded block with its own key
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0006';
			position = -1;
			baseKey = 74;
			secondPart = true;
		}
		strings = decoded;
	}

    
}
