/*
 * Dialog controller that edits two non-negative counts, a file ID and a serial string, and shows
 * the in text in a text area. setDialogStage, called after the controls are assigned, fills the
 * fields and installs formatters that limit the two count fields to digits. OnClose parses the
 * counts and copies the two strings back into the public fields; OnCancel closes and leaves them
 * untouched.
 */
package application;

import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class Frage {
	Object result;

	public static boolean OK = true;

	public TextField text;
	public TextField text_1;
	public TextField text_2;
	public int character = 0;
	public int lcharacter = 0;
	public String fileID = "";
	public String sn = "";
	public String in= "";
	public TextField text_3;
	public TextArea text_4;
	public Button okBtn;
	public Button cancelBtn;

	private Stage dialogStage;
	private boolean okClicked = false;
	public Label lblNoOfCharacters;
	public Label lblNoOfCharactersBack;
	public Label lblSerialNumber;
	public Label lblFileId;
	public Label lblNoOfCharachters;
	public Label lblSampelNames;


	private void initialize() {

		// Accepts empty text, "0", or digits without a leading zero: "12" passes, while "012" and
		// "-1" are rejected and the field keeps its old text.
		Pattern validInteger = Pattern.compile("(([1-9][0-9]*)|0)?");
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
				// Only the empty case can get past the filter; a digit string beyond int range,
				// such as "3000000000", makes Integer.valueOf throw NumberFormatException.
				if (s.isEmpty() || "-".equals(s) || ".".equals(s) || "-.".equals(s)) {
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
		TextFormatter<Integer> doubleFormatter = new TextFormatter<>(converter, character, filter);
		TextFormatter<Integer> doubleFormatter1 = new TextFormatter<>(converter, lcharacter, filter);	

		// The texts are set before the formatters are installed, and each formatter also starts
		// with the current count as its value.
		text.setText(character+"");
		text_1.setText(lcharacter+"");
		text.setTextFormatter(doubleFormatter);
		text_1.setTextFormatter(doubleFormatter1);
		text_2.setText(fileID);
		text_3.setText(sn);
		text_4.setText(in);

	}	

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;	
		initialize();
	}

	public void OnClose() {
		// The filter allows empty text, which the formatter's converter reads as 0.
		character = (Integer) text.getTextFormatter().getValueConverter().fromString(text.getText());
		lcharacter = (Integer) text_1.getTextFormatter().getValueConverter().fromString(text_1.getText());
		fileID = text_2.getText();
		sn = text_3.getText();
		okClicked = true;
		dialogStage.close();
	}

	public void OnCancel() {
		okClicked = false;
		dialogStage.close();
	}

}
