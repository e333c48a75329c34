/*
 * Checks for a newer program version in the background: run fetches a version file from a server,
 * compares it component by component with the version passed to the constructor, asks the user,
 * and if accepted downloads the new jar over the local one and exits the process. Dialogs are
 * shown on the FX application thread through Platform.runLater, while run waits in a sleep loop on
 * the shared waiting field, so run must execute on a background thread. The flag field first holds
 * the comparison result and is then overwritten by the user's answer, which run reads directly.
 */
package application;

import ASCII.Ascii;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;

class Update extends Task {
	
	/**
	 * Current version, for example 'v1.2.3'; run reformats it in place to '1,2,3' for splitting.
	 */
	private String version = "";
	/**
	 * True while an alert is open; OnMessage and OnYNQuestion poll it until the FX thread clears
	 * it.
	 */
	private boolean waiting = false;
	/**
	 * Shared result: first the newer-version test in run, then the answer given in OnYNQuestion.
	 */
	private boolean flag = false;
		
	public Update(String version) {
		super();
	    this.version = version;
	}
	
	private static void copy(InputStream in, OutputStream out) 
			  throws IOException { 
			    byte[] buffer = new byte[1024]; 
			    while (true) { 
			      int readCount = in.read(buffer); 
			      if (readCount == -1) { 
			        break; 
			      } 
			      out.write(buffer, 0, readCount); 
			    } 
			  }
	
	// download version.txt and offer an update if a newer version exists
	@Override public void run() {
		// The work is done here rather than in call, which only returns null.
		try {
			// The update server's address is taken from the system property "update.url".
			String base = System.getProperty("update.url", "https://www.update.example/downloads/Spectra_Converter");
			String uri = base+"/version.txt";
			URL url = new URL(uri);
		    // create directory if not existent
		    if(!new File(System.getenv("APPDATA")+"/Spectra Converter").exists()) {
			    new File(System.getenv("APPDATA")+"/Spectra Converter").mkdir();
		    }
			// The version file is saved in a folder under the APPDATA environment directory, which
			// the lines above create if needed; copyURLToFile replaces any earlier copy.
			File destination = new File(System.getenv("APPDATA")+"/Spectra Converter"+"/"+"version.txt");
			FileUtils.copyURLToFile(url, destination);
			// compare version with actual version!
			String ver="";
			if (destination.exists()) {
    	    	Ascii asc = new Ascii();
    	    	ver = asc.readAscii(System.getenv("APPDATA")+"/Spectra Converter"+"/"+"version.txt");
    	    	ver = ver.replace(".", ",");
    	    	String[] ver_neu = ver.split(",");
        		version = version.replace("v", "").replace(".", ",");
        		String[] ver_alt = version.split(",");
        		// Versions are compared only when both have the same number of components;
        		// otherwise the user is told the file is malformed.
        		if (ver_alt.length==ver_neu.length) {
            		// With ['1','2','3'] against ['1','3','0'], the second component decides: 2 <
            		// 3 sets flag. Equal versions leave flag false and show nothing.
            		for (int ii=0; ii<ver_alt.length; ii++ ) {
            			int alt = Integer.parseInt(ver_alt[ii]);
            			int neu = Integer.parseInt(ver_neu[ii]);
            			// the first differing component decides
            			if (alt != neu) {
            				flag = alt < neu;
            				break;
            			}
            		}    
            		if (flag) {
            			String ver1 = ver.replace(",", ".");
            			System.out.println(flag);
            			// Blocks until the user answers; the answer is stored in flag, which the
            			// next test reads.
            			OnYNQuestion("Update to new version "+ver1+"?", "Update option");
            			System.out.println(flag);
            			if (flag) {
            				System.out.println("Jetzt: "+flag);
            				// Files to fetch; each is saved in the working directory under the
            				// last path segment of its URL.
            				String files[] = new String[1];
            				files[0] = base+"/Spectra_Converter.jar"; 
            			    for (int ii=0; ii<files.length; ii++) {
                		    	String uri2 = files[ii];
                		    	// the download goes beside the jar first, so a broken one leaves the jar in place
                		    	File part = new File(files[ii].substring(files[ii].lastIndexOf('/') + 1) + ".part");
                		    	try {
                			    	URL url2 = new URL(uri2);
                			    	// local file name is the part after the download directory
                			    	File destination2 = new File(files[ii].substring(files[ii].lastIndexOf('/') + 1));
                			    	FileUtils.copyURLToFile(url2, part);
                			    	// REPLACE_EXISTING lets the move overwrite an existing file of
                			    	// that name.
                			    	FileUtils.moveFile(part, destination2, StandardCopyOption.REPLACE_EXISTING);
                			    	System.out.println("Updated: "+files[ii]+" => "+destination2);
                		    	} catch (MalformedURLException e) {
                		    		e.printStackTrace();
                		    	} catch (IOException e) {
                		    		e.printStackTrace();
                		    		// A failed download removes the partial file and stops the
                		    		// update, leaving the old jar in place and not exiting.
                		    		part.delete();
                		    		OnMessage("Update to new version "+ver1+" failed.\n\n"+e);
                		    		return;
                        		}       
            			    }
                			OnMessage("Update to new version "+ver1+" finished.\n\nPlease re-start program.");
                			// Exits only after the message is closed, since OnMessage waits for
                			// it.
                			System.exit(0);
            			}
            		}
        		} else {
        			OnMessage("Version file built wrongly.");
        		}
        	} else {
        		OnMessage("Version file missing.");
        	}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Required by Task; the work happens in run.
	 */
	@Override
	protected Object call() throws Exception {
		return null;
	}
	
    // Warning message
	public void OnMessage(String out) {  
		System.out.println(out);
	    // Set before runLater, so the wait loop below cannot see false before the alert has even
	    // been shown.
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

				// The stylesheet is looked up relative to the anonymous class, which is in this
				// package.
				dialogPane.getStylesheets().add( getClass().getResource("application.css").toExternalForm());
				Optional<ButtonType> result = alert.showAndWait();
				result.ifPresent(rs -> {
				});
			    waiting = false;
	        }//run()
	    });//Platform.runLater
	    // Polls every two seconds, so the caller resumes up to two seconds after the alert closes;
	    // must be called off the FX thread, since that thread is the one that clears waiting.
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

	// Warning message, YN question
	public boolean OnYNQuestion(String out, String title) {
		waiting = true;
		// Reset first, so closing the alert without a button result counts as no.
		flag = false;
	    Platform.runLater(new Runnable() {
	        @Override 
	        public void run() {
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
				alert.setTitle(title);
				alert.setHeaderText(null);
				alert.setContentText(out); 
				alert.initStyle(StageStyle.UNDECORATED);
				DialogPane dialogPane = alert.getDialogPane();

				dialogPane.getStylesheets().add( getClass().getResource("application.css").toExternalForm());
				Optional<ButtonType> result = alert.showAndWait();
				result.ifPresent(rs -> {
				    // Only the OK button counts as yes; any other button sets flag to false.
				    if (rs == ButtonType.OK) {
				    	flag = true;
				    } else {
				    	flag = false;
				    }
				});
			    waiting = false;
	        }//run()
	    });//Platform.runLater
	    // Polls every half second; like OnMessage, it must run off the FX thread.
	    while (waiting) {
	        try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        System.out.println("u Q: "+flag);
	    }
	    System.out.println("fertig Q: "+flag);
	    return flag;
	}

}
