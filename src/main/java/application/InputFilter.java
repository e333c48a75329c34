/*
 * Dialog controller for choosing an input folder and a file-name filter for one of three spectrum
 * formats. Each format radio button sets informat to 0, 2 or 3 and copies the matching filter
 * field into filter. OnClose stores all three filter texts and the folder, then reads filter again
 * from the field that matches informat, so edits made after a format was picked still count.
 * setDialogStage must run after the controls are assigned.
 */
package application;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class InputFilter {
	Object result;
	public static boolean OK = true;

	public TextField text;
	public TextField text_1;
	public TextField text_2;
	public String filterfrom ="";
	/**
	 * Format code: the radio handlers below set only 0, 2 or 3.
	 */
	public int informat = 0;

	public String filter = "";
	public String filter_1 = "";
	public String filter_2 = "";
	public String filter_3 = "";
	public String filter_4= "";
	public TextField text_3;
	public Button okBtn;
	public Button cancelBtn;

	private Stage dialogStage;
	private boolean okClicked = false;
	public Label lblFileId;
	public Button btnBrowse;
	public RadioButton btnGrams;
	public RadioButton btnJcampFiles;
	public RadioButton btnOpusFiles;
	public Label lblspc;
	public Label lbljdxdx;
	public Label label;


	private void initialize() {
		// Grams is selected before any handler is attached, so informat keeps its current value.
		// filter is read from text_1 here, before text_1 is filled from filter_1 below.
		btnGrams.setSelected(true);
		filter = text_1.getText();
		btnGrams.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				informat = 0;
				filter = text_1.getText();

			}
		});
		btnJcampFiles.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				informat = 2;				
				filter = text_2.getText();
			}
		});
		btnOpusFiles.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				informat = 3;	
				filter = text_3.getText();
			}
		});	

		btnBrowse.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				DirectoryChooser dlg = new DirectoryChooser();
				File selectedDirectory;
				File homedir = new File(text.getText());
				// A path that is not an existing directory falls back to the file system root so the chooser gets a
				// valid start directory.
				if (!homedir.isDirectory()){
					text.setText(File.listRoots()[0].getPath());
				}
				dlg.setInitialDirectory(new File(text.getText()));
				selectedDirectory = dlg.showDialog(new Stage());
				// A dismissed chooser returns null and leaves the folder text unchanged.
				if (selectedDirectory != null) {
					text.setText(selectedDirectory.getPath());
				}
			}
		});

		text_1.setText(filter_1);
		text_2.setText(filter_2);
		text_3.setText(filter_3);		
		text.setText(filterfrom);
	}	

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;	
		initialize();
	}

	public void OnClose() {

		filter_1 = text_1.getText();
		filter_2 = text_2.getText();
		filter_3 = text_3.getText();
		// Any informat other than 0, 2 or 3 leaves filter unchanged.
		if (informat == 0) filter = text_1.getText();
		else if (informat == 2) filter = text_2.getText();
		else if (informat == 3) filter = text_3.getText();
		filterfrom = text.getText();
		okClicked = true;
		dialogStage.close();
	}

	public void OnCancel() {
		okClicked = false;
		dialogStage.close();
	}

}
