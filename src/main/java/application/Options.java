/*
 * Settings dialog controller for axis transformations, an interpolation range, a digit count and
 * the interface language. setDialogStage must run after the controls and public fields are set,
 * because initialize uses xtype, ytype and y100 to disable and preselect radio buttons by position
 * in four toggle groups, then fills the fields. readx_trans and ready_trans store the
 * transformation indices from the toggles, and OnClose reads back the interpolation values,
 * interpolation flag and language.
 */
package application;

import java.util.ArrayList;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class Options {
	Object result;
	public static boolean OK = false;

	public TextField text;
	public TextField text_1;
	public TextField text_2;
	public TextField text_3;
	public TextField text_4;
	public TextField text_5;
	public TextField text_6;
	public TextField text_7;
	public ToggleGroup xachs;
	public ToggleGroup yachs;
	public int xtype = 0;
	public int ytype = 0;
	public boolean y100 = false;
	public ToggleGroup txachs;
	public ToggleGroup tyachs;
	public int x_trans = 0;
	public int y_trans = 0;	

	public int inter = 0;
	public double firstx;
	public double lastx;
	public double spacing;
	public int nw;
	public double ifirstx;
	public double ilastx;
	public double ispacing;
	public int idp = 0;
	public String s_language;


	private Stage dialogStage;
	private boolean okClicked = false;
	public ComboBox cb_language;
	public CheckBox cb_inter;
	public CheckBox btnInie;
	public CheckBox btnInie_1;
	public Button btnClose;

	double x;
	double y;


	private void initialize() {

		// Accepts an optional minus, an integer part without leading zeros and an optional point
		// with decimals: "-0.5", ".5" and "-." pass, while "01" and "1e3" are rejected and the
		// field keeps its prior text.
		Pattern validDouble = Pattern.compile("-?(([1-9][0-9]*)|0)?(\\.[0-9]*)?");
		UnaryOperator<TextFormatter.Change> filter = c -> {
			String text = c.getControlNewText();
			if (validDouble.matcher(text).matches()) {
				return c ;
			} 
			else {
				return null ;
			}
		};
		StringConverter<Double> converter = new StringConverter<Double>() {
			@Override
			public Double fromString(String s) {
				if (s.isEmpty() || "-".equals(s) || ".".equals(s) || "-.".equals(s)) {
					return 0.00 ;
				} else {
					return Double.valueOf(s);
				}
			}

			@Override
			public String toString(Double d) {
				return d.toString();
			}
		};
		TextFormatter<Double> doubleFormatter = new TextFormatter<>(converter, 0.00, filter);
		TextFormatter<Double> doubleFormatter1 = new TextFormatter<>(converter, 0.00, filter);
		TextFormatter<Double> doubleFormatter2 = new TextFormatter<>(converter, 0.00, filter);


		// x_trans and y_trans are used as toggle indices, so each must lie within its group's
		// size, or get throws IndexOutOfBoundsException.
		txachs.selectToggle(txachs.getToggles().get(x_trans));

		// These checks reach toggles by position, so reordering the buttons in a group changes
		// which option each type code disables or selects.
		if (xtype == 3) {
			RadioButton t = (RadioButton) txachs.getToggles().get(3);
			t.setDisable(true);
		}
		else if (xtype == 1) {
			RadioButton t = (RadioButton) txachs.getToggles().get(4);
			t.setDisable(true);
		}		
		if (ytype != 2 && ytype != 10) {
			RadioButton t = (RadioButton) tyachs.getToggles().get(1);
			t.setDisable(true);
			btnInie.setDisable(true);
		}
		// Any ytype with absolute value below 127 disables toggles 2 to 4. For example, ytype 2
		// keeps toggle 1 but loses 2, 3 and 4, while 128 loses only toggle 1.
		if (Math.abs(ytype) < 127) {
			RadioButton t = (RadioButton) tyachs.getToggles().get(2);
			t.setDisable(true);

			t = (RadioButton) tyachs.getToggles().get(3);
			t.setDisable(true);

			t = (RadioButton) tyachs.getToggles().get(4);
			t.setDisable(true);
		}
		if (xtype == 3) {
			RadioButton t = (RadioButton) xachs.getToggles().get(0);
			t.setSelected(true);
		}
		else if (xtype == 1) {
			RadioButton t = (RadioButton) xachs.getToggles().get(1);
			t.setSelected(true);
		}
		// Selected yachs toggle by ytype: 2 gives 0, 10 gives 1, 129 or -127 gives 2, 128 gives 3,
		// and 4 or 14 gives 4; any other code selects nothing here.
		if (ytype == 2) {
			RadioButton t = (RadioButton) yachs.getToggles().get(0);
			t.setSelected(true);
		}
		else if (ytype == 14 || ytype == 4) {
			RadioButton t = (RadioButton) yachs.getToggles().get(4);
			t.setSelected(true);
		}
		else{
			if (ytype == 10) {
				RadioButton t = (RadioButton) yachs.getToggles().get(1);
				t.setSelected(true);
			}
			else{
				if (ytype == 128){
					RadioButton t = (RadioButton) yachs.getToggles().get(3);
					t.setSelected(true);
				}
				else if (ytype == 129 || ytype == -127){
					RadioButton t = (RadioButton) yachs.getToggles().get(2);
					t.setSelected(true);
				}
			}
		}

		// y100 disables exactly one of toggles 3 and 4, on top of any disabling above.
		if (y100 == false) {
			RadioButton t = (RadioButton) tyachs.getToggles().get(3);
			t.setDisable(true);
		}
		else {
			RadioButton t = (RadioButton) tyachs.getToggles().get(4);
			t.setDisable(true);
		}
		tyachs.selectToggle(tyachs.getToggles().get(y_trans));

		text.setText(firstx+"");
		text_1.setText(lastx+"");
		text_2.setText(spacing+"");
		text_3.setText(nw+"");
		if (inter == 1) {
			cb_inter.setSelected(true);
		}

		text_4.setTextFormatter(doubleFormatter);
		text_5.setTextFormatter(doubleFormatter1);
		text_6.setTextFormatter(doubleFormatter2);
		// Strips every non-digit on each change, so "1a2" becomes "12". OnClose reads an empty
		// field as 0.
		text_7.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.matches("\\d*")) {
					text_7.setText(newValue.replaceAll("[^\\d]", ""));
				}
			}
		});

		text_4.setText(ifirstx+"");
		text_5.setText(ilastx+"");
		text_6.setText(ispacing+"");
		text_7.setText(idp+"");

		if (ytype == 3){
			// When ytype is 3 the existing items are removed first; otherwise the two languages
			// are appended to whatever the combo box already holds.
			cb_language.getItems().removeAll(cb_language.getItems());
		}
		ArrayList<String> languages = new ArrayList<String>();
		languages.add("Deutsch");
		languages.add("English");
		String[] array = languages.toArray(new String[languages.size()]);
		cb_language.getItems().addAll(array);
		// Any other s_language, including null, falls back to English.
		if ("Deutsch".equals(s_language)) {
			cb_language.setValue(languages.get(0));
		}
		else if ("English".equals(s_language)) {
			cb_language.setValue(languages.get(1));
		} else {
			cb_language.setValue(languages.get(1));
		}

		btnClose.requestFocus();
	}	

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
		initialize();
	}



	/**
	 * Resets the transformation indices, interpolation flag and y100, and moves both
	 * transformation groups to their first toggle; the disabled states set by initialize stay as
	 * they are.
	 */
	public void btnResetAllTransformations() {

		x_trans = 0;
		y_trans = 0;
		inter = 0;
		y100 = false;
		txachs.selectToggle(txachs.getToggles().get(0));
		tyachs.selectToggle(tyachs.getToggles().get(0));
		cb_inter.setSelected(false);
	}

	public void OnClose() {

		// A comma becomes a point before parsing, so "1,5" reads as 1.5. The formatters' converter
		// reads empty, "-", "." and "-." as 0.0, and an empty digits field counts as 0.
		this.ifirstx = (Double) text_4.getTextFormatter().getValueConverter().fromString(text_4.getText().replace(',','.'));
		this.ilastx = (Double) text_5.getTextFormatter().getValueConverter().fromString(text_5.getText().replace(',','.'));
		this.ispacing = (Double) text_6.getTextFormatter().getValueConverter().fromString(text_6.getText().replace(',','.'));
		// Even though the listener keeps text_7 to digits, a digit string beyond int range makes
		// parseInt throw NumberFormatException.
		this.idp = text_7.getText().isEmpty() ? 0 : Integer.parseInt(text_7.getText());
		if (cb_inter.isSelected())
			this.inter = 1;
		else
			this.inter = 0;

		s_language = this.cb_language.getValue().toString();

		okClicked = true;
		dialogStage.close();
	}



	/**
	 * Requires a selected toggle whose user data prints as an integer; with nothing selected,
	 * getSelectedToggle returns null and the getUserData call throws NullPointerException.
	 */
	public void readx_trans() {
		RadioButton selectedRadioButton = (RadioButton) txachs.getSelectedToggle();
		x_trans = Integer.parseInt(selectedRadioButton.getUserData().toString());

	}

	/**
	 * Same requirement as readx_trans, applied to tyachs.
	 */
	public void ready_trans() {
		RadioButton selectedRadioButton = (RadioButton) tyachs.getSelectedToggle();
		y_trans = Integer.parseInt(selectedRadioButton.getUserData().toString());

	}

	/**
	 * A change to text_6 makes text_7 read-only, and text_7_modified does the reverse, so after
	 * one is edited the other is locked; nothing in this class makes either editable again.
	 */
	public void text_6_modified() {
		text_7.setEditable(false);
		System.out.println("text_6 changed " + text_6.getText());
	}

	public void text_7_modified() {
		text_6.setEditable(false);
		System.out.println("text_7 changed " + text_7.getText());
	}

	/**
	 * Moves the window so the point grabbed in OnMousePresseed stays under the cursor. Pressed at
	 * scene (30, 10) and dragged to screen (500, 300), the window moves to (470, 290). Without a
	 * prior press, x and y are 0.
	 */
	public void OnMouseDragged(MouseEvent event) {

		Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
		stage.setX(event.getScreenX()-x);
		stage.setY(event.getScreenY()-y);
	}

	public void OnMousePresseed(MouseEvent event) {

		x = event.getSceneX();
		y = event.getSceneY();
	}
}
