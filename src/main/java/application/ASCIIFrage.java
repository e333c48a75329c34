/*
 * Dialog controller for text-export options: whether output is transposed, and which of four
 * column separators to use. Both choices live in static fields, so they carry over to every later
 * opening of the dialog. setDialogStage must be called after the controls are assigned, because it
 * copies the stored values into them; OnClose writes the choices back, and OnCancel closes without
 * changing them.
 */
package application;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.stage.Stage;

public class ASCIIFrage {
	Object result;
	public static boolean OK = true;

	public static boolean transpose = false;

	public static String sep = "";

	public Button okBtn;
	public Button cancelBtn;

	private Stage dialogStage;
	private boolean okClicked = false;
	public Label lblTransposeSampelSide;
	public Label lblColumnsSeperator;
	public CheckBox btnTransposeOutput;
	public RadioButton btnTabulator;
	public RadioButton btnSpace;
	public RadioButton btnComma;
	public RadioButton btnSemicolon;

	private void initialize() {
		if(transpose){
			btnTransposeOutput.setSelected(true);
		}
		// A separator other than the four shown leaves every separator button unselected.
		if(sep.equalsIgnoreCase("\t")){
			btnTabulator.setSelected(true);
		}
		if(sep.equalsIgnoreCase(" ")){
			btnSpace.setSelected(true);
		}
		if(sep.equalsIgnoreCase(",")){
			btnComma.setSelected(true);
		}
		if(sep.equalsIgnoreCase(";")){
			btnSemicolon.setSelected(true);
		}
		okBtn.requestFocus();
	}	

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;	
		initialize();
	}

	public void OnClose() {
		
		transpose = btnTransposeOutput.isSelected();
		
		// With no separator button selected, sep keeps its previous value.
		if(btnSemicolon.isSelected()){
			sep = ";";
		}
		else if(btnSpace.isSelected()){
			sep = " ";
		}
		else if(btnComma.isSelected()){
			sep = ",";
		}
		else if(btnTabulator.isSelected()){
			sep = "\t";
		}
		
		okClicked = true;
		dialogStage.close();
	}

	public void OnCancel() {
		okClicked = false;
		dialogStage.close();
	}

}
