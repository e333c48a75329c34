/*
 * Dialog controller for choosing up to three mask-file paths, which of them is active, and whether
 * filtering is on at all. setDialogStage, called after the controls are assigned, copies the saved
 * paths, active index and on/off flag into the controls and wires three Browse buttons; OnClose
 * copies the controls back. usefilter is static and so shared across instances, while the paths
 * and the active index belong to each controller.
 */
package application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class FilterSelection {
	Object result;
	public static boolean OK = false;
	public static boolean usefilter = false;
	/**
	 * Index of the active filter: 0, 1 or 2 selects the matching radio button, and any other value
	 * selects none.
	 */
	public int filterused=0;

	public TextField text_1;
	public TextField text_2;
	public TextField text_3;

	public String sfilter1 = "";
	public String sfilter2 = "";
	public String sfilter3 = "";

	public Button okBtn;
	public Button cancelBtn;

	private Stage dialogStage;
	private boolean okClicked = false;
	public Button closeBtn;
	public Button btnBrowse;
	public Button btnBrowse_1;
	public Button btnBrowse_2;
	public CheckBox btnUseFilter;
	public RadioButton btnFilterFile;
	public RadioButton btnFilterFile_1;
	public RadioButton btnFilterFile_2;

	private void initialize() {
		if(filterused==0){
			btnFilterFile.setSelected(true);
		}
		else if(filterused==1){
			btnFilterFile_1.setSelected(true);
		}
		else if(filterused==2){
			btnFilterFile_2.setSelected(true);
		}

		text_1.setText(sfilter1);
		text_2.setText(sfilter2);
		text_3.setText(sfilter3);
		if(usefilter){
			btnUseFilter.setSelected(true);
		}
		// Each Browse button writes straight into its own path field and text box, so a cancelled
		// chooser replaces that path with an empty string.
		btnBrowse.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				sfilter1 = OnFileChooser(File.listRoots()[0].getPath());
				text_1.setText(sfilter1);
			}
		});
		btnBrowse_1.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				sfilter2 = OnFileChooser(File.listRoots()[0].getPath());
				text_2.setText(sfilter2);
			}
		});
		btnBrowse_2.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e){
				sfilter3 = OnFileChooser(File.listRoots()[0].getPath());
				text_3.setText(sfilter3);
			}
		});
	}	

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;	
		initialize();
	}

	public void OnClose() {

		sfilter1=text_1.getText();		

		sfilter2=text_2.getText();

		sfilter3=text_3.getText();

		usefilter = btnUseFilter.isSelected();

		// If no radio button is selected, filterused keeps its previous value.
		if(btnFilterFile.isSelected()){
			filterused=0;
		}
		else if(btnFilterFile_1.isSelected()){
			filterused=1;
		}
		else if(btnFilterFile_2.isSelected()){
			filterused=2;
		}

		okClicked = true;
		dialogStage.close();
	}

	/**
	 * Opens a file chooser on a new Stage with a single extension filter, starting in filePath,
	 * and returns the chosen file's path, or an empty string when the chooser is dismissed.
	 */
	public String OnFileChooser(String filePath) {
		List<FileChooser.ExtensionFilter> ef = new ArrayList<FileChooser.ExtensionFilter>();
		ef.add(new FileChooser.ExtensionFilter("Zeiss Spectra Mask", "*.zsm"));
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Open File");
		chooser.setInitialDirectory(new File(filePath));
		chooser.getExtensionFilters().addAll(ef);
		String fileName = "";
		File file = chooser.showOpenDialog(new Stage());
		if (file != null) {
			fileName=file.getPath();
		}
		return fileName;
	}

}
