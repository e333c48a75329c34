/*
 * Combines the spectra of several input files into one multi-spectrum file named summe.spc in the
 * input folder, as a background Task that reports progress and finally shows a message. run reads
 * each file through the static state of Grams_2, copies every spectrum into one row of an ns by nw
 * array, and writes that array with the x range, dates and type codes of the last spectrum read.
 * Messages must be set before run starts, and the end button is re-enabled on the FX thread once
 * writing is done.
 */
package application;

import Grams.Grams_2;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.stage.StageStyle;

public class WriteMulti extends Task {
	
    private ProgressBar pb;
	/**
	 * ns is the row count of the combined array, so it must be at least the total number of
	 * spectra over all files; nw must cover the longest spectrum.
	 */
	public int ns = 0;
	public int nw = 0;
	public String fileNames[] = null; // for file names of input file(s)
	public String filePath = "";
	public double firstx = 0D;
	public double lastx = 0D;
	public int xtype = 0;
	public int ytype = 0;
	public boolean type_uneven = false;
	public Button endButton;
	public ResourceBundle Messages;
	public boolean waiting = false;
	
	public WriteMulti(ProgressBar pb, Button endButton, String fileNames[], String filePath, int ns, int nw) {
		this.endButton = endButton;
		this.pb = pb;
		this.fileNames = fileNames;
		this.filePath = filePath;
		this.nw = nw;
		this.ns = ns;
	    }
	
	@Override
	protected Object call() throws Exception {
		return null;
	}

	@Override
	public void run() {
		int dates[] = new int[6];
		new Grams_2(nw, ns);
		float[][] sspc = new float[ns][nw];
		int pos=0;
		// Progress counts files: with 4 files it goes 0/4, 1/4, 2/4, 3/4 as reading starts on
		// each.
		updateProgress(0, fileNames.length);

        for (int i=0; i<fileNames.length; i++) {
            updateProgress(i, fileNames.length);
        new Grams_2(nw, ns);
        // After this call the loop reads Grams_2's static ns, nw, spect and header fields for the
        // file just read.
        Grams_2.getSpectra(filePath+File.separator+fileNames[i]);		

            // Add spectra sspc to input spc
			for (int ii=0; ii<Grams_2.ns; ii++) {
				for (int iii=0; iii<Grams_2.nw; iii++) {
					// pos runs across all files, so the first spectrum of the second file follows
					// the last spectrum of the first file.
					sspc[pos][iii] = Grams_2.spect[ii][iii];

				}
				// These header values are overwritten for each spectrum, so the written file takes
				// those of the last one read.
				firstx = Grams_2.sw;
				lastx = Grams_2.ew;
				nw = Grams_2.nw;
				type_uneven = Grams_2.type_uneven;
				dates[0] = Grams_2.dates[0];
				dates[1] = Grams_2.dates[1];
				dates[2] = Grams_2.dates[2];
				dates[3] = Grams_2.dates[3];
				dates[4] = Grams_2.dates[4];
				dates[5] = Grams_2.dates[5];
				xtype = Grams_2.xtype;
				ytype = Grams_2.ytype;
				pos++;
				}
        }
		// The success text is the default message; an IOException replaces it with the exception's
		// text.
		String out = Messages.getString("Spectra_Converter_812");
		try {

			// The x data comes from Grams_2's current state, which holds the last file read.
			Grams_2.writeMultiSPC(filePath+File.separator+"summe.spc", nw, ns, firstx, lastx, sspc, dates, Grams_2.xdata);

		} catch (IOException e) {

			e.printStackTrace();
			out = e.toString();

		}
		// The button is changed on the FX thread, since run executes in the background.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {				
				endButton.setText(Messages.getString("Spectra_Converter_811"));
				endButton.setDisable(false);
			}
		});		
		// Blocks this task until the user closes the alert.
		OnMessage(out);
	}
	
	 // Warning message
	public void OnMessage(String out) {  
		System.out.println(out);
	    waiting = true;
	    Platform.runLater(new Runnable() {
	        @Override 
	        public void run() {
				Alert alert = new Alert(Alert.AlertType.WARNING);
				alert.setTitle("Spectra Converter, Message");
				alert.setHeaderText(null);
				alert.setContentText(out); 
				alert.initStyle(StageStyle.UNDECORATED);
				DialogPane dialogPane = alert.getDialogPane();

				dialogPane.getStylesheets().add( getClass().getResource("application.css").toExternalForm());
				Optional<ButtonType> result = alert.showAndWait();
				result.ifPresent(rs -> {
				});
			    waiting = false;
	        }//run()
	    });//Platform.runLater
	    // Polls every two seconds; must be called off the FX thread, since that thread clears
	    // waiting.
	    while (waiting) {
	        try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        System.out.println("u M");
	    }
	    System.out.println("fertig M");
	}
	
	 // Error message
	public void OnError(String out) {  
	    // Uses the same blocking scheme as OnMessage, with an error title.
	    waiting = true;
	    Platform.runLater(new Runnable() {
	        @Override 
	        public void run() {
				Alert alert = new Alert(Alert.AlertType.WARNING);
				alert.setTitle("Spectra Converter, Error");
				alert.setHeaderText("Spectra Converter, Error");
				alert.setHeaderText(null);
				alert.setContentText(out);
				alert.initStyle(StageStyle.UNDECORATED);
				DialogPane dialogPane = alert.getDialogPane();
				dialogPane.getStylesheets().add( getClass().getResource("application.css").toExternalForm());

				Optional<ButtonType> result = alert.showAndWait();
				result.ifPresent(rs -> {
				});
			    waiting = false;
	        }//run()
	    });//Platform.runLater
	    while (waiting) {
	        try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        System.out.println("u E");
	    }
	    System.out.println("fertig E");
	}
}
