/*
 * Dialog controller for import settings: it fills its controls from public fields and, on OK,
 * writes the edited values back into those fields for the caller to read. The caller sets in, in2,
 * ASCII, cut and the static defaults first, then calls setDialogStage, which binds the stage and
 * runs initialize; OnClose or OnCancel then close that stage. The static fields OK, dpfirstx,
 * dplastx, btnfrow and btnfcol are shared by every instance, so values accepted in one dialog
 * become the defaults of the next. Drag handling moves the window by the offset recorded on mouse
 * press.
 */
package application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class USliste extends Dialog {
	
	Object result;
	/**
	 * Set to true by OnClose and to false by OnCancel, so after the stage closes it tells the
	 * caller which button ended the dialog.
	 */
	public static boolean OK = true;
	public TextField text;
	public TextField text_1;
	public TextField text_4;
	public TextField text_3;
	/**
	 * Static, so the value accepted in one dialog is the default shown by the next one.
	 */
	public static int dpfirstx = 0;
	public static int dplastx = 0;
	/**
	 * Set in OnClose to 1 when btnCm is selected and 3 when btnNm is; left unchanged if neither is
	 * selected.
	 */
	public int xtype = 0;
	public boolean type_uneven = false;
	/**
	 * Set in OnClose to 2 when btnAbsorption is selected and 128 when btnReflexion is.
	 */
	public int ytype = 0;
	public boolean y100 = false;
	/**
	 * Copied into text_2 and text_22 by initialize, so these must be set before setDialogStage.
	 */
	public String in = "";
	public String in2 ="";
	public TextArea text_2;
	public TextArea text_22;
	
	public int cut=0;
	/**
	 * Only when true does initialize enable the first-row and first-column check boxes; set it
	 * before setDialogStage.
	 */
	public boolean ASCII = false;
	/**
	 * Built by OnClose from text_3, one string per entry with ranges already expanded; stays null
	 * until OK is pressed.
	 */
	public ArrayList<String> idrop=null;
	
	public static boolean btnfrow = false;
	public static boolean btnfcol = false;
	
    private Stage dialogStage;
    private boolean okClicked = false;
    
    public Label lblFirstDp;
    public Label lblNoOfCharacters;
    public Label lblSkipVariables;
    public Label lblCutVariableNames;
    public RadioButton btnNm;
    public RadioButton btnCm;
    public CheckBox btnEvenlySpaced;
    public RadioButton btnAbsorption;
    public RadioButton btnReflexion;
    public CheckBox btnIn;
    public Label lblVariableNames;
    public Label lblSampleNames;
    public CheckBox btnFirstRowContains;
    public CheckBox btnFirstColumnContains;
    public Button button1;

    
    /**
     * Reads both the controls and the fields, so it must run after both are set, which
     * setDialogStage ensures.
     */
    private void initialize() {
    	
    	// only allow integers!
        Pattern validInteger = Pattern.compile("(([1-9][0-9]*)|0)?");
    	
        // Rejects any edit whose resulting text is not empty or a plain non-negative integer
        // without leading zeros: typing '5' after '12' gives '125' and is kept, while '7' after
        // '0' gives '07' and is dropped.
        UnaryOperator<TextFormatter.Change> filter = c -> {
            String text = c.getControlNewText();
            if (validInteger.matcher(text).matches()) {
                return c ;
            } else {
                return null ;
            }
        };

        StringConverter<Integer> converter = new StringConverter<Integer>() {

            @Override
            public Integer fromString(String s) {
                // Empty text, which the filter lets through, reads as 0; the other listed strings
                // cannot pass the filter but map to 0 as well.
                if (s.isEmpty() || "-".equals(s) || ".".equals(s) || "-.".equals(s) ) {
                    return 0 ;
                } else {
                    return Integer.valueOf(s);
                }
            }


            @Override
            public String toString(Integer d) {
                return d.toString();
            }
        };

        // Each formatter starts from the current value of its field, so the dialog shows the
        // previously accepted numbers.
        TextFormatter<Integer> IntegerFormatter = new TextFormatter<Integer>(converter, dpfirstx, filter);
        TextFormatter<Integer> IntegerFormatter1 = new TextFormatter<Integer>(converter, dplastx, filter);
        TextFormatter<Integer> IntegerFormatter2 = new TextFormatter<Integer>(converter, cut, filter);
	    
    	text.setText(""+dpfirstx); 
    	text.setTextFormatter(IntegerFormatter);
    	text_1.setText(""+dplastx);
    	text_1.setTextFormatter(IntegerFormatter1);
    	text_4.setText(""+cut);
    	text_4.setTextFormatter(IntegerFormatter2);
    		    		    	
    	// only allow integers, ',' and '-'! otherwise deletes!	    	
    	EventHandler<KeyEvent> filter1 = new EventHandler<KeyEvent>() {
	    		@Override
	    		public void handle(final KeyEvent keyEvent) {
	
	    		// A KEY_TYPED filter sees each typed character before the field does; consuming it
	    		// drops the character, so typing into text_3 adds only digits, '-' and ','.
	    		if ( !keyEvent.getCharacter().matches( "[0-9]" ) && !keyEvent.getCharacter().matches( "[-,]" ) ) {
	    		System.out.println("delete: "+keyEvent.getCharacter());
	    		keyEvent.consume();
	    		} else {
	    		System.out.println(" "+keyEvent.getCharacter());
	    		}
	    		}
	    	    };
    	    text_3.addEventFilter( KeyEvent.KEY_TYPED, filter1 );
    	    
    	// Default selections; OnClose reads the chosen buttons back.
    	btnNm.setSelected(true);
    	btnEvenlySpaced.setSelected(true);
    	btnAbsorption.setSelected(true);
    	
    	if (ASCII) {
    		btnFirstRowContains.setDisable(false);
    	}
    	if (ASCII) {
    		btnFirstColumnContains.setDisable(false);
    	}
    	
    	text_2.setText(in);

    	text_22.setText(in2);
    	
        // Gives button1 the initial focus instead of one of the text fields.
        button1.requestFocus();    	
    	
    }
    
    /**
     * Ignores its argument and runs the same setup as setDialogStage, without binding a stage.
     */
    public void initialize(boolean fl) {
    	
    	this.initialize();
    	    	    
    }
    
    
    /**
     * Must be called before the dialog is used: initialize runs here, and OnClose and OnCancel
     * close this stage.
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
        this.initialize();
    }    
    
    /**
     * OK handler: copies every control into the public and static fields, expands the ranges in
     * text_3, marks the result accepted and closes the stage.
     */
    public void OnClose() {
    	
    	// put settings 
    	// The filter allows empty text, which the formatter's converter reads as 0.
    	dpfirstx = (Integer) text.getTextFormatter().getValueConverter().fromString(text.getText());
    	
    	dplastx = (Integer) text_1.getTextFormatter().getValueConverter().fromString(text_1.getText());
    	
    	cut = (Integer) text_4.getTextFormatter().getValueConverter().fromString(text_4.getText());
    	
    	OK = true;
 
    	// If neither radio button is selected, xtype keeps its earlier value; ytype below behaves
    	// the same way.
    	if (btnCm.isSelected()) {
    		xtype = 1;
    	} else if (btnNm.isSelected()) {
    		xtype = 3;
    	}

	    if (btnAbsorption.isSelected()) {    	
		   	ytype = 2;
		} else if (btnReflexion.isSelected()) {
			ytype = 128;
		}
	    
	    if (btnIn.isSelected()) {
	    	y100 = true;
	    } else {
	    	y100 = false;
	    }
	    
	    if (btnEvenlySpaced.isSelected()) {
	    	type_uneven = false;
	    } else {
	    	type_uneven = true;
	    }

	    
	    // text_3 'drop' prepare and als idrop /arraylist
	    if (text_3.getText().contains("-")) {
	    	// Ranges are expanded in place: '1,3-5' splits into '1' and '3-5', and '3-5' becomes
	    	// '3,4,5' by looping from 3 up to but excluding 5 and then appending 5, so text_3 ends
	    	// up as '1,3,4,5'.
	    	String drop[] = text_3.getText().split(",");
	    	for (int i=0; i<drop.length; i++) {
	    		if (drop[i].contains("-")) {
	    			String elem[] = drop[i].split("-");
	    			drop[i]="";
	    			// A range written backwards, such as '5-3', runs no loop and becomes just '3'.
	    			for (int ii=Integer.parseInt(elem[0]); ii<Integer.parseInt(elem[1]); ii++) {
	    				drop[i] = drop[i] + ii + ",";
	    			}
	    			drop[i] = drop[i] + elem[1]; 
	    		}
	    	}
	    	// Writes the expanded list back, so the split below sees single numbers only.
	    	text_3.setText(String.join(",", drop));	    		    	
	    }
    	// An empty text_3 yields a list holding one empty string, not an empty list.
    	String drop[] = text_3.getText().split(",");
	    idrop = new ArrayList<String>(Arrays.asList(drop));
    	
    	btnfcol = btnFirstColumnContains.isSelected();
    	btnfrow = btnFirstRowContains.isSelected();
    	
	  
	    okClicked = true;
	    OK = true;
	    dialogStage.close();
	    
    }
    
    /**
     * Cancel leaves every setting field untouched and only marks the result as rejected.
     */
    public void OnCancel() {
    	okClicked = false;
	    OK = false;
	    dialogStage.close();
	    
    }    
    
    // for dialog move!
    public void OnMouseDragged(MouseEvent event) {
         // The window is found through the node that fired the event, so the handler works for any
         // node in this dialog's scene.
         Stage stage = (Stage) (((Node) event.getSource()).getScene().getWindow());
         // Subtracting the scene position recorded on press keeps the cursor at the same spot
         // inside the window while it moves.
         stage.setX(event.getScreenX() - x);
         stage.setY(event.getScreenY() - y);
     }

    double x, y;


    /**
     * Records where in the scene the press happened, for OnMouseDragged to use.
     */
    public void OnMousePresseed(MouseEvent event) {
        x = event.getSceneX();
        y = event.getSceneY();
    }
    
}
