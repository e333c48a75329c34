/*
 * Runs a JavaFX desktop converter that reads spectrum files through one of several format readers
 * and hands them to a background Convert task that writes them in a chosen output format. main
 * loads the settings from a properties file into static fields and loads the Messages bundle
 * before launch, because start and initialize both read that bundle. OnAdd picks files and reads
 * their headers on a worker Task. It checks that all files agree in point count and x range, fills
 * the table, and enables Convert only when nothing failed. Worker threads show dialogs by posting
 * to the FX thread and polling a flag until the dialog closes. saveini writes the static settings
 * back.
 */
package application;

import ASCII.Ascii;

import Alligator.Alligator_2;

import Grams.Grams_2;

import JCamp.JCamp_2;

import Nircal.Nircal_2;

import Opus.Opus_2;

import Ucal.Ucal_2;

import Us.Us_2;

import isi.Isi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * This is the main class of Spectra Converter.
 * It generates the GUI and calls the subroutines to do the conversion.
 *
 */
public class Spectra_Converter extends Application {

    /**
     * Shown in the window title and the title label, printed at start, and passed to the Update
     * thread started at the end of initialize.
     */
    public static String VERSION = "v4.0.7";
    /**
     * Read from the Debug key. The default 0 already prints the settings block in main, because
     * that block needs only DEBUG above -1. Values above 0 also print every CFL label value while
     * OnAdd reads it.
     */
    public static int DEBUG = 0;
    private static boolean UCALSDK = false;

    /**
     * Chooses the locale in main: English gives en_US, Francais fr_FR and Deutsch de_DE, and any
     * other value keeps en_US. Options can change it, but the locale is set only in main, so a new
     * value is saved by saveini and takes effect at the next start.
     */
    static String s_language = "Deutsch";

    /**
     * Upper limit for points per spectrum, read from MaxDp. It sizes xdata and spect, is passed to
     * the readers and to Convert, and OnAdd refuses a load whose largest point count exceeds it.
     */
    private static int maxdp = 2050;
    /**
     * Upper limit for spectra per load, read from MaxSpc. OnAdd checks it twice: against the
     * number of chosen file names, and against the summed spectrum count ns after reading.
     */
    private static int maxspc = 1000;
    /**
     * Any SS2500 key in the properties turns this on. It goes to Convert and is written back by
     * saveini only while it is on.
     */
    private static boolean SS2500 = false;

    /**
     * Allocated in main after MaxDp is read, so both arrays have the configured maxdp length
     * rather than the initial 2050.
     */
    private static float[] xdata = null;
    private static float[] spect = null;

    /**
     * Label table read from a CFL list: one row per listed file and spcnc columns, in the same
     * order as the rebuilt fileNames. The Grams_2 branch of OnAdd resets it to null on each add,
     * and Convert receives it as it stands.
     */
    private static double[][] spclab = null;
    /**
     * Number of label columns in the CFL header line, counted after the first comma. It is 0 when
     * no CFL was loaded.
     */
    private static int spcnc = 0;
    private static ArrayList<String> spc_cnames = new ArrayList<String>(0);  //column names for CFL-file

    public static final float DPI_DEFAULT = 96.0f;
    /**
     * Evaluates to 96.0f / 96.0f, that is exactly 1.0.
     */
    public static final float DPI_SCALE = DPI_DEFAULT / 96.0f;

    static String[] FilterExtension = null;
    /**
     * One-element arrays handed to Convert as they are, so both sides share the same array
     * objects.
     */
    static final String[] OutFilterName = new String[1];
    static final String[] OutFilterExtension = new String[1];
    /**
     * Controller of the USliste dialog, loaded once in initialize together with usldialog. OnAdd
     * fills its in, in2 and range fields before each OnUSliste call and reads the user's choice
     * back afterwards.
     */
    static USliste usl = null;
    Stage usldialog = new Stage();

    /**
     * Number of trailing characters cut from a column name before its x value is parsed. It is
     * taken from usl.cut in OnAdd and passed to Convert.
     */
    static int cut = 0;

    /**
     * Kept after OnAdd has read the file, so Convert gets the same reader instance with all its
     * spectra.
     */
    static Nircal_2 NCspc = null;


    /**
     * x_trans, y_trans and inter come from the properties, can be changed in Options, are copied
     * onto each Convert, and are saved by saveini.
     */
    public static int x_trans = 0;
    public static int y_trans = 0;
    public static int inter = 0;
    static boolean   type_uneven;
       /**
        * x range of the loaded files. OnAdd sets firstx, lastx, spacing and nw from the readers,
        * Options may overwrite them, and Convert receives spacing.
        */
       static double	firstx  = 0.0;
       static double	lastx   = 0.0;
       static double	spacing = 0.0;
       static int		nw      = 0;

    static double	  ifirstx  = 1000.0;  // first point in (equidistant) output spectrum
    static double	  ilastx   = 10000.0; // last point in (equidistant) output spectrum
    static double	  ispacing = 500.0;   // spacing in (equidistant) output spectrum
    static int 		idp      = 0;       // number of points in (equidistant) output spectrum

    /**
     * Axis type codes taken from the reader. At the end of OnAdd xtype 3 is labelled nm and 1 is
     * labelled cm-1. The ytype codes 2, 4, 10, 14, 128, -128, 129 and -127 map to their labels
     * there, and any other code leaves the field blank.
     */
    private static int xtype = 2;
    private static int ytype = 3;
    /**
     * Read from the 100% key. The Grams_2 branch sets it when a file's maximum exceeds 10.0, and
     * the two column-list branches take it from the USliste dialog. When it is set and |ytype| is
     * above 127, the y field gets a percent tooltip.
     */
    private static boolean y100 = false;
    /**
     * Input format code used by OnAdd and Convert: 0 Grams_2, 1 Isi, 2 JCamp_2, 3 Opus_2, 4
     * Ucal_2, 5 Us_2, 6 Ascii, 10 a folder filter chosen in InputFilter, 11 Nircal_2, 12
     * Alligator_2.
     */
    private static int informat;
    static String[]	 fileNames  = null;  // filename
    static String 	 filePath   = File.listRoots()[0].getPath(); // full filepath
    /**
     * The code follows the radio buttons: wradio1 to wradio6 set 0 to 5, in the toggle order spc,
     * nir/cal, dx, .0, svf, csv.
     */
    private static int outformat;          // output format 0..5

    public TextField xaxis;
    public TextField yaxis;

    /**
     * Folder and pattern strings edited in the InputFilter dialog for format 10, and stored under
     * FilterFrom and Filter1 to Filter4.
     */
    static String filterfrom = File.listRoots()[0].getPath();
    static String filter_1 = "*.spc";
    static String filter_2 = "M*.spc";
    static String filter_3 = "*.dx";
    static String filter_4 = "*.0";

    //Transformationen
    private static boolean manipu             = false;
    /**
     * Set from the Transform key (only the text true, in any case), then by the two radio buttons.
     * It is copied onto each Convert and saved.
     */
    private static boolean transform          = false;
    /**
     * Settings of the FilterSelection dialog. m_filterused is 0, 1 or 2 and picks which of the
     * three filter strings is given to Convert as m_sfilter.
     */
    private static boolean m_usefilter		  = false;
       public static String    m_sfilter1		  = "";
       public static String    m_sfilter2		  = "";
       public static String    m_sfilter3		  = "";
       private static int         m_filterused    = 0;

    /**
     * These values go unchanged into the Convert constructor with each conversion.
     */
    private static double mpfac    			  = 1.0;
    private static double mpadd    			  = 0.0;
    private static boolean mpint              = false;
    private static boolean mpoint             = false;
    private static boolean mpreref            = false;
    private static boolean mpreref2           = false;
    private static String	mani_std      = "";
    private static boolean mani_stdsub        = false;
    /**
     * Column separator used to read the ASCII input and to join the fields of Liste.csv. It comes
     * from ASCIISep and is replaced by the choice made in the ASCIIFrage dialog.
     */
    public static String sep = "\t";
    /**
     * Whether the ASCII input is read transposed. It is set by the ASCIIFrage dialog, passed to
     * Ascii.readAscii and Convert, and saved.
     */
    public static boolean transpose = false;

     final String[] FilterName = new String[1];

    public TextField nstext;
    /**
     * Total spectra over all loaded files, summed in OnAdd. It is shown in nstext, checked against
     * maxspc, and passed to WriteMulti.
     */
    public static int ns = 0;
    public ProgressBar pb = null;
    /**
     * Input format chooser. Its item order is fixed in initialize, and OnselectInformat matches
     * the selected text against the same localized strings.
     */
    public ComboBox incb;
    public TableView<Entry> table;
    public ToggleGroup outgroup1;

    private static boolean WHITE = false;
    public Label title;
    public Stage primaryStage;
    public static ResourceBundle Messages;

    public static Locale	  currentLocale;
    public Button addButton;
    public Button convertButton;
    public Button optionButton;
    public Button endButton;
    public RadioButton wradio1;
    public RadioButton wradio2;
    public RadioButton wradio3;
    public RadioButton wradio4;
    public RadioButton wradio5;
    public RadioButton wradio6;
    public RadioButton noTransform;
    public RadioButton yesTransform;
    public CheckBox filterBtn;
    public MenuBar menu;
    public MenuItem writeItem;
    public MenuItem addItem;
    public MenuItem createMultifile;
    public Pane Pane;

    /**
     * File chooser filters for the current input format. OnselectInformat rebuilds the list each
     * time the format changes, and FileChooser adds all of them to its dialog.
     */
    private List<ExtensionFilter> ef = new ArrayList<ExtensionFilter>();
    /**
     * Holds exactly one save filter for the chosen output format. The radio handlers replace it,
     * and Convert receives the list.
     */
    private List<ExtensionFilter> ef2 = new ArrayList<ExtensionFilter>();

    /**
     * Collects one Entry per loaded spectrum or file while the OnAdd task runs. At the end it is
     * copied into the table in a single step.
     */
    ObservableList<Entry> data = FXCollections.observableArrayList();
    ObservableList<Entry> data1 = FXCollections.observableArrayList();

    /**
     * Scene coordinates of the last mouse press. OnMouseDragged subtracts them so the pressed
     * point stays under the cursor.
     */
    double x, y;

    /**
     * Start method
     */
    @Override
    public void start(Stage primaryStage) {
        // Runs after main has set Messages. The FXML load needs that bundle to fill its text, and
        // any failure here is only printed, so the window does not open.
        try
        {
        	GridPane root = (GridPane) FXMLLoader.load(getClass().getResource("Spectra_Converter.fxml"),Messages);

            System.out.println(System.getProperty("os.name"));

            Scene scene = new Scene(root, 900, 600);

            // Pressing Enter fires whichever button has focus and consumes the key event, so Enter
            // works like a click on that button.
            final EventHandler<KeyEvent> ev = new EventHandler<KeyEvent>() {
				@Override
				public void handle(final KeyEvent event) {
			        if( event.getCode() == KeyCode.ENTER ) {
			            final Node focusOwner = scene.getFocusOwner();
			            if( focusOwner instanceof Button ) {
			                ((Button)focusOwner).fire();
			                event.consume();
			            }
			        }
				}
			};
        /* add the above event-handler to a node that's present in your scene graph */
			root.addEventHandler(KeyEvent.KEY_PRESSED, ev);

            scene.getStylesheets().add
              (getClass().getResource("application.css").toExternalForm());

            // The stage has no system title bar. OnMin, OnMousePresseed and OnMouseDragged provide
            // minimizing and moving instead.
            primaryStage.initStyle(StageStyle.UNDECORATED);
            primaryStage.setScene(scene);
            primaryStage.setTitle(Messages.getString("Spectra_Converter_126")+" "+VERSION);

            primaryStage.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Einstiegspunkt
     * @param args Aufrufoptionen
     */
    public static void main(String[] args) {

          // Missing keys keep the field's initial value. If neither properties file can be opened,
          // the exception is printed and every default stays.
          Properties properties = new Properties();

          try {
        	   FileInputStream fis;
        	   // The file in the APPDATA folder wins when both that folder and the file exist.
        	   // Otherwise the copy in the working directory is read, and the APPDATA folder is
        	   // created so that saveini can later write there.
        	   if((new File(System.getenv("APPDATA")+"/Spectra Converter")).exists()&&((new File(System.getenv("APPDATA")+"/Spectra Converter"+"/Spectra Converter"+
        			   ".properties")).exists())){
        		   fis = new FileInputStream(System.getenv("APPDATA")+"/Spectra Converter"+
          				 "/Spectra Converter.properties");

        	   } else {
        		   fis = new FileInputStream(
                  "./Spectra Converter.properties");
        		   if(!(new File(System.getenv("APPDATA")+"/Spectra Converter")).exists()){
        			   new File(System.getenv("APPDATA")+"/Spectra Converter").mkdir();
        		   }
        	   }
        	   // The stream is closed only after a successful load. An IOException during load
        	   // skips the close and is just printed.
        	   properties.load(fis );
        	   fis.close();

         } catch (FileNotFoundException e2) {
        	 e2.printStackTrace();
         } catch (IOException e1) {
        	 e1.printStackTrace();
         }

          // lese Inhalte aus Properties-Datei

          if(properties.getProperty("Interpolate", "")!="") inter = Integer.parseInt(properties.getProperty("Interpolate", ""));
          // Each numeric key is parsed with parseInt or parseDouble. Text such as 1.5 under an
          // integer key throws NumberFormatException out of main before launch.
          if(properties.getProperty("xTrans", "")!=""){
        	  x_trans = Integer.parseInt(properties.getProperty("xTrans", ""));
          }
          if(properties.getProperty("yTrans", "")!=""){
        	  y_trans = Integer.parseInt(properties.getProperty("yTrans", ""));
          }
          if(properties.getProperty("iFirstx", "")!=""){
        	  ifirstx = Double.parseDouble(properties.getProperty("iFirstx", ""));
          }
          if(properties.getProperty("iLastx", "")!=""){
        	  ilastx = Double.parseDouble(properties.getProperty("iLastx", ""));
          }
          if(properties.getProperty("iSpace", "")!=""){
        	  ispacing = Double.parseDouble(properties.getProperty("iSpace", ""));
          }
          if(properties.getProperty("iDp", "")!=""){
        	  idp = Integer.parseInt(properties.getProperty("iDp", ""));
          }
          if(properties.getProperty("MaxSpc", "")!=""){
        	  maxspc = Integer.parseInt(properties.getProperty("MaxSpc", ""));
          }
          if(properties.getProperty("MaxDp", "")!=""){
        	  maxdp = Integer.parseInt(properties.getProperty("MaxDp", ""));
          }
          if(properties.getProperty("Debug", "")!=""){
        	  DEBUG = Integer.parseInt(properties.getProperty("Debug", ""));
          }
          // The boolean keys Transform, 100%, Filtern and Transpose turn their flag on only for
          // the text true, in any case. Any other value keeps the false default.
          if((properties.getProperty("Transform", "")!="")&&(properties.getProperty("Transform", "").equalsIgnoreCase("true"))){
        	  transform = true;
          }
          if((properties.getProperty("100%", "")!="")&&(properties.getProperty("100%", "").equalsIgnoreCase("true"))){
        	  y100 = true;
          }
          if(properties.getProperty("FilterFrom", "")!=""){
        	  filterfrom = properties.getProperty("FilterFrom", "");
          }
          if(properties.getProperty("Filter1", "")!=""){
        	  filter_1 = properties.getProperty("Filter1", "");
          }
          if(properties.getProperty("Filter2", "")!=""){
        	  filter_2 = properties.getProperty("Filter2", "");
          }
          if(properties.getProperty("Filter3", "")!=""){
        	  filter_3 = properties.getProperty("Filter3", "");
          }
          if(properties.getProperty("Filter4", "")!=""){
        	  filter_4 = properties.getProperty("Filter4", "");
          }
          if(properties.getProperty("FilePath", "")!=""){
        	  filePath = properties.getProperty("FilePath", "");
          }
          if((properties.getProperty("Filtern", "")!="")&&(properties.getProperty("Filtern", "").equalsIgnoreCase("true"))){
        	  m_usefilter = true;
          }
          if(properties.getProperty("SFilter1", "")!=""){
        	  m_sfilter1 = properties.getProperty("SFilter1", "");
          }
          if(properties.getProperty("SFilter2", "")!=""){
        	  m_sfilter2 = properties.getProperty("SFilter2", "");
          }
          if(properties.getProperty("SFilter3", "")!=""){
        	  m_sfilter3 = properties.getProperty("SFilter3", "");
          }

          if(properties.getProperty("SFilter", "")!=""){
        	  m_filterused = Integer.parseInt(properties.getProperty("SFilter", ""));
          }
          if(properties.getProperty("Language", "")!=""){
        	  s_language = properties.getProperty("Language", "");
          }
          if(properties.getProperty("ASCIISep", "")!=""){
        	  sep = properties.getProperty("ASCIISep", "");
          }
          if((properties.getProperty("Transpose", "")!="")&&(properties.getProperty("Transpose", "").equalsIgnoreCase("true"))){
        	  transpose = true;
           }
          // Unlike the other boolean keys, any value here turns SS2500 on, even false.
          if((properties.getProperty("SS2500", "")!="")){
        	  SS2500 = true;
           }

          // Programm-Informationen ausgeben
          if (DEBUG>-1) {
              // This block runs for every DEBUG above -1, so with the default 0 all loaded
              // settings are printed.
              System.out.println("Spectra Converter, verison " + VERSION);

              System.out.println();
              System.out.println("Debug "+DEBUG);
              System.out.println("Transform "+transform);
              System.out.println("MaxSpc "+maxspc);
              System.out.println("MaxDp "+maxdp);
              System.out.println("Interpolate "+inter);
              System.out.println("xTrans "+x_trans);
              System.out.println("yTrans "+y_trans);
              System.out.println("iFirstx "+ifirstx);
              System.out.println("iLastx "+ilastx);
              System.out.println("iSpace "+ispacing);
              System.out.println("iDp "+idp);
              System.out.println("100% "+y100);
              System.out.println("FilePath "+filePath);
              System.out.println("Filtern "+m_usefilter);
              System.out.println("SFilter1 "+m_sfilter1);
              System.out.println("SFilter2 "+m_sfilter2);
              System.out.println("SFilter3 "+m_sfilter3);
              System.out.println("SFilter "+m_filterused);
              System.out.println("Language "+s_language);
              System.out.println("ASCIISep "+sep);
              System.out.println("Transpose "+transpose);

          }

          // Sized only here, after MaxDp was read, so later changes to maxdp do not resize them.
          xdata = new float[maxdp];
          spect = new float[maxdp];



          // A saved folder that no longer exists falls back to the file system root.
          File dir = new File(filePath);
          if(!dir.exists()) filePath = File.listRoots()[0].getPath();



          // en_US is the fallback whenever s_language matches none of the three names.
          currentLocale = new Locale("en", "US");
          if(s_language.equalsIgnoreCase("English"))
        	  currentLocale = new Locale("en", "US");
          else if(s_language.equalsIgnoreCase("Francais"))
        	  currentLocale = new Locale("fr", "FR");
          else if(s_language.equalsIgnoreCase("Deutsch"))
        	  currentLocale = new Locale("de", "DE");

          // Setting the default locale also changes the decimal separator used by DecimalFormat in
          // round. With de_DE it becomes a comma, which round turns back into a dot.
          Locale.setDefault(currentLocale);
          System.out.println(Locale.getDefault().toString());
          // Must be loaded before launch, since start, initialize and every dialog read Messages.
          Messages = ResourceBundle.getBundle("messages", currentLocale );

        launch(args);
    }


    /**
     * Instanzen initialisieren
     */
    public void initialize() {
    	// The height of an empty Text node in the default font serves as a probe of display
    	// scaling. A height within 0.02 of 19.95 on a 1.8 Java version triggers the distortion
    	// warning below.
    	final double rem = new Text("").getLayoutBounds().getHeight();
    	System.out.println(""+rem);
    	System.out.println(System.getProperty("java.version"));

        if(((Math.abs(rem-19.95)<0.02))&&System.getProperty("java.version").startsWith("1.8.")){
			OnMessage("With Java 8 and a display scaling of 125% the display will be distorted.\n\n"+
					"Please consider either\n"+
					"- to update to Java 9 or higher or\n"+
					"- to change the scaling to anything outside the range 120-130% or\n"+
					"- to change the properties of your program:\n\n"+
					"-- right click on icon\n" +
					"-- choose properties\n" +
					"-- select compatibility\n" +
					"-- select button 'change high DPI settings'\n" +
					"-- mark the checkbox 'override high DPI scaling' and \n" +
					"-- select 'system'.");

        }

        //Ereignisbehandlungen
        addButton.setOnAction(new EventHandler<ActionEvent>(){
                public void handle(final ActionEvent e){
                        OnAdd();
                }
        });

        // Each click builds a fresh Convert from the current static settings. The progress bar is
        // unbound first because it may still be bound to the previous task or to the OnAdd task.
        // endButton stays disabled while Convert runs.
        convertButton.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                    pb.progressProperty().unbind();
                    endButton.setText(Messages.getString("Spectra_Converter_281"));
      			        endButton.setDisable(true);


                    	// The fields assigned after the constructor are all set before the thread
                    	// starts, so Convert sees them when it runs.
                    	Convert cv = new Convert(pb,  endButton, fileNames, filePath,
                        	    outformat, cut,DEBUG, maxdp, maxspc, manipu,
                        	    mpfac  , mpadd  , mpint  , mpoint,
                        	    mpreref, mpreref2, mani_std, mani_stdsub,
                        	    transpose, sep, SS2500, y100);
                    	cv.informat  = informat;
                    	cv.transform = transform;
                		cv.x_trans=x_trans;
                		cv.y_trans=y_trans;
                		cv.inter=inter;
                		cv.ifirstx  = (float)ifirstx;
                		cv.ilastx   = (float)ilastx;
                		cv.ispacing = (float)ispacing;
                		cv.idp      = idp;
						cv.OutFilterName = OutFilterName;
						cv.OutFilterExtension = OutFilterExtension;
                		cv.spcnc = spcnc;
                		cv.spc_cnames = spc_cnames;
                		cv.spclab = spclab;
            			cv.usl = usl;
            			cv.NCspc=NCspc;
            			cv.spacing=spacing;
               			cv.ytype=ytype;
            			cv.xtype=xtype;
                		// An m_filterused outside 0 to 2 leaves cv.m_sfilter unassigned.
                		if(m_filterused==0)cv.m_sfilter = m_sfilter1;
                		else if(m_filterused==1)cv.m_sfilter = m_sfilter2;
                		else if(m_filterused==2)cv.m_sfilter = m_sfilter3;
            			cv.m_usefilter = m_usefilter;
                    	cv.Messages = Messages;
                   		cv.primaryStage = primaryStage;
                    	cv.ef2 = ef2;
                    	// Binding after the unbind avoids an error on binding a property that is
                    	// already bound. The bar then follows the new task until the next unbind.
                    	pb.progressProperty().bind(cv.progressProperty());
                    	new Thread(cv).start();

            }
    });


        // Every output radio follows the same pattern: empty ef2 from the end, add the single save
        // filter for that format, and set outformat. OnselectInformat also calls these handlers
        // directly with a null event.
        wradio1.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_261"), "*.spc"));
                outformat = 0;
        }
        });

        wradio2.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_264"), new String[]{"*.nir", "*.cal"}));
                outformat = 1;
        }
        });

        wradio3.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_267"), "*.dx"));
                outformat = 2;
        }
        });
        wradio4.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_270"), "*.0"));
                outformat = 3;
        }
        });

        wradio5.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_273"), "*.svf"));
                outformat = 4;
        }
        });


        wradio6.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                for(int i=ef2.size(); i>0; i--)
                	ef2.remove(i-1);
                ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_276"), "*.csv"));
                outformat = 5;
        }
        });


        // transform is saved when saveini next runs, and is copied onto each later Convert.
        noTransform.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                transform = false;
        }
        });

        yesTransform.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                transform = true;
        }
        });

        // Clicking the checkbox has already toggled it. After the dialog it is reset to
        // m_usefilter, so it shows the dialog's result rather than the click. saveini then runs
        // whether or not the dialog loaded.
        filterBtn.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
          	  try {
                  FXMLLoader loader = new FXMLLoader();
                  loader.setResources(Messages);
            		loader.setLocation(getClass().getResource("FilterSelection.fxml"));
            		Pane page;
                  page = (Pane) loader.load();
                  Stage fsldialog = new Stage();

                  fsldialog.setTitle(Messages.getString("InputFilter_6"));
                  fsldialog.initModality(Modality.APPLICATION_MODAL);
                  fsldialog.initOwner(primaryStage);
                  Scene scene = new Scene(page);
                  scene.getStylesheets().add
                    (getClass().getResource("application.css").toExternalForm());
                  fsldialog.setScene(scene);
                  fsldialog.initStyle(StageStyle.UNDECORATED);
                  // The five values are copied into the controller before showAndWait and read
                  // back after it closes, because the dialog works on its own copies.
                  FilterSelection fs = (FilterSelection)loader.getController();
                  fs.sfilter1 = m_sfilter1;
                  fs.sfilter2 = m_sfilter2;
                  fs.sfilter3 = m_sfilter3;
                  fs.usefilter = m_usefilter;
                  fs.filterused = m_filterused;
                  fs.setDialogStage(fsldialog);
                  fsldialog.showAndWait();
                  m_sfilter1 = fs.sfilter1;
                  m_sfilter2 = fs.sfilter2;
                  m_sfilter3 = fs.sfilter3;
                  m_usefilter = fs.usefilter;
                  m_filterused = fs.filterused;
                  filterBtn.setSelected(m_usefilter);
               } catch (IOException ee) {
                  ee.printStackTrace();
               }
        	saveini();
        }
        });

        writeItem.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                writeListe();
        }
        });
        addItem.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                addName();
        }
        });
        createMultifile.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(final ActionEvent e){
                createMultifile();
        }
        });

        pb.setProgress(0);
        System.out.println(Messages.getString("Spectra_Converter_126")+" "+VERSION);

        incb.getItems().removeAll(incb.getItems());
        ArrayList<String> informats = new ArrayList<String>();
        informats.add( Messages.getString("Spectra_Converter_124"));
        informats.add( Messages.getString("Spectra_Converter_148"));
        informats.add( Messages.getString("Spectra_Converter_151"));
        informats.add( Messages.getString("Spectra_Converter_154"));
        informats.add( Messages.getString("Spectra_Converter_157"));
        informats.add( Messages.getString("Spectra_Converter_160"));
        informats.add( Messages.getString("Spectra_Converter_163"));
        informats.add( Messages.getString("Spectra_Converter_166"));
        informats.add( Messages.getString("Spectra_Converter_168"));
        informats.add( Messages.getString("Spectra_Converter_169"));
        String[] array = informats.toArray(new String[informats.size()]);
        incb.getItems().addAll(array);
        incb.setValue(informats.get(1));

        // Seven placeholder rows with localized texts fill the table until the first add replaces
        // its items.
        Entry e = new Entry( Messages.getString("Spectra_Converter_140"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry( Messages.getString("Spectra_Converter_141"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry( Messages.getString("Spectra_Converter_142"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry( Messages.getString("Spectra_Converter_143"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry(Messages.getString("Spectra_Converter_144"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry( Messages.getString("Spectra_Converter_145"),0,0,0,0,"","","");
        table.getItems().add(e);
        e = new Entry( Messages.getString("Spectra_Converter_146"),0,0,0,0,"","","");
        table.getItems().add(e);
        // The listener receives the displayed text, and OnselectInformat compares it with the
        // localized strings.
        incb.getSelectionModel().selectedItemProperty().addListener(new ChangeListener(){
            public void changed(ObservableValue observable, Object oldValue, Object newValue){
                OnselectInformat(newValue.toString());
        }});
        // These filters, together with informat 0, outformat 1 and wradio2 selected below, repeat
        // what the branch for the index-1 item sets.
        ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_170"), "*.spc", "*.cfl"));
        ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_170"), "*.cfl"));
        ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_170"), "*.spc"));



        informat = 0;
        ef2.add(new ExtensionFilter(Messages.getString("Spectra_Converter_278"), "*.nir", "*.cal"));
        outformat = 1;
        wradio2.setSelected(true);


        // Shows the transform value loaded in main.
        if(transform){
        	yesTransform.setSelected(true);
        } else {
        	noTransform.setSelected(true);
        }
        filterBtn.setSelected(m_usefilter);
        autoResizeColumns( table);

        //Version Anzeige
        title.setText(title.getText()+" - "+VERSION);

        try {

      	  // The USliste dialog is built once, and its controller and stage are kept in usl and
      	  // usldialog. Each OnUSliste call then reuses the same stage.
      	  FXMLLoader loader = new FXMLLoader();
          loader.setResources(Messages);
          loader.setLocation(getClass().getResource("USliste.fxml"));
          Pane page = (Pane) loader.load();

          usldialog.setTitle(Messages.getString("InputFilter_6"));
          usldialog.initModality(Modality.APPLICATION_MODAL);
          usldialog.initOwner(primaryStage);
          final Scene scene = new Scene(page);
          scene.getStylesheets().add
            (getClass().getResource("application.css").toExternalForm());
          usldialog.setScene(scene);
          usldialog.initStyle(StageStyle.UNDECORATED);
          usl = (USliste)loader.getController();
          usl.setDialogStage(usldialog);
       } catch (IOException ee) {
          ee.printStackTrace();
       }
        // Receives VERSION and runs on its own thread, so startup does not wait for it.
        Update uv = new Update(VERSION);
        new Thread(uv).start();

    }

  	/**
  	 * Each branch rebuilds ef and sets informat and a default outformat. It then enables the
  	 * output toggles that format allows and selects exactly one toggle, in the order spc, nir/cal,
  	 * dx, .0, svf, csv. The last step calls that toggle's handler, which sets ef2 and sets
  	 * outformat again.
  	 */
  	public void OnselectInformat(String new_Value) {

          // Removes all filters from the end, so the list is empty before the branch adds its own.
          for(int i=ef.size(); i>0; i--)
          	ef.remove(i-1);
          if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_124"))){  //"aktuell geöffnete spectra"
              // Format 12 allows only the nir/cal output.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_125"), "*.spectra"));
              informat = 12;
              outformat = 1;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(true);


              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_148"))){ //"Grams *.spc + *.cfl"
              // Format 0 allows spc, nir/cal, svf and csv and defaults to nir/cal. The filters
              // offer the combined *.spc and *.cfl pattern first.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_149"), "*.spc", "*.cfl"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_149"), "*.cfl"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_149"), "*.spc"));

              informat = 0;
              outformat = 1;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_151"))){ //"Buchi - *.nir"
              // Format 1 allows spc, nir/cal and csv and defaults to spc.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_152"), "*.nir", "*.cal"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_152"), "*.nir"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_152"), "*.cal"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_152"), "*.lib"));

              informat = 1;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_154"))){  //"JCamp JDX - *.jdx"
              // Format 2 allows spc, nir/cal and csv and defaults to spc.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_155"), "*.jdx", "*.dx"));

              informat = 2;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_157"))){  //"Nircal *.xml"
              // Format 11 reads one XML file and allows spc, nir/cal and csv.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_158"), "*.xml"));

              informat = 11;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_160"))){  //"Opus(TM) *.0..9"
              // The first filter takes any extension ending in a digit, for example .0 or .13. The
              // second filter accepts every file.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_161"), new String[]{"*.*0", "*.*1", "*.*2", "*.*3", "*.*4", "*.*5", "*.*6", "*.*7", "*.*8", "*.*9"}));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_161"), "*.*"));

              informat = 3;
              outformat = 1;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_163"))){  //"SVC *.svf"
              // Format 4 allows spc, nir/cal, svf and csv and defaults to spc.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_164"), "*.svf"));

              informat = 4;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_166"))){  //"ENVI *.00D"
              // Format 5 allows spc, nir/cal, svf and csv and defaults to spc.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_167"), "*.00D"));

              informat = 5;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_168"))){  //"CSV ASCII *.csv"
              // Format 6 allows spc, nir/cal and csv and defaults to spc.
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_171"), "*.csv", "*.dat"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_171"), "*.csv"));
              ef.add(new ExtensionFilter(Messages.getString("Spectra_Converter_171"), "*.*"));

              informat = 6;
              outformat = 0;
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true);

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true);
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false);

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(true);
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false);

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false);
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(false);

          } else if(new_Value.equalsIgnoreCase(Messages.getString("Spectra_Converter_169"))){  //"user defined *"

              // Format 10 adds no chooser filter, because OnAdd lists the folder with the
              // InputFilter patterns. Only csv is offered here, until OnAdd changes the toggles
              // for the format chosen in that dialog.
              informat = 10;
              outformat = 5; //csv
              ((RadioButton) outgroup1.getToggles().get(0)).setDisable(true); //spc
              ((RadioButton) outgroup1.getToggles().get(1)).setDisable(true); //cal
              ((RadioButton) outgroup1.getToggles().get(2)).setDisable(true); //jdx

              ((RadioButton) outgroup1.getToggles().get(3)).setDisable(true); // opus
              ((RadioButton) outgroup1.getToggles().get(4)).setDisable(true); //svf
              ((RadioButton) outgroup1.getToggles().get(5)).setDisable(false); //csv

              ((RadioButton) outgroup1.getToggles().get(0)).setSelected(false); //spc
              ((RadioButton) outgroup1.getToggles().get(1)).setSelected(false); //cal
              ((RadioButton) outgroup1.getToggles().get(2)).setSelected(false); //jdx

              ((RadioButton) outgroup1.getToggles().get(3)).setSelected(false); //opus
              ((RadioButton) outgroup1.getToggles().get(4)).setSelected(false); //svf
              ((RadioButton) outgroup1.getToggles().get(5)).setSelected(true); //csv

          }
          // setSelected fires no action, so the selected output's handler sets the save filter.
          ((RadioButton) outgroup1.getSelectedToggle()).getOnAction().handle(null);



	}


    /**
     * A press on the pane starts the same add as the Add button.
     */
    @FXML
    void OnPanePressed(MouseEvent event) {
    	OnAdd();
	}

    /**
     *
     * Datei hinzufügen
     */
    public void OnAdd(){

    	// Clears the axis labels and locks the three buttons before the task starts. The end of
    	// the task, or its error path, unlocks Add and Options again.
    	xaxis.setText("");
    	yaxis.setText("");
		convertButton.setDisable(true);
    	addButton.setDisable(true);
    	optionButton.setDisable(true);


        // Runs on a worker thread. It gets file names from a dialog run on the FX thread, reads
        // each header with the reader for informat, and checks every file against the first one's
        // point count and x range. It then fills the table and decides whether Convert is enabled.
        final Task<Integer> task  = new Task<Integer>(){

        	@Override
    		protected Integer call() throws Exception {
        	 // The largest point count per spectrum, compared with maxdp after reading.
        	 int maxnw = 0;
        	 boolean error = false;
        	 String ext = "";
    		String filter = "";

    		 // ans[1] holds the name filter, ans[2] is always .spc, and ans[3] holds the chosen
    		 // format. For formats 0, 2 and 3 the branches below set the radios and replace the
    		 // extension. Any other value keeps .spc.
    		 if(informat==10){
    			 String[] ans = OnInputFilter();
    			 ext = ans[2];
    			 filter = ans[1];
    			 final int iinformat = Integer.parseInt(ans[3]);

    				if(iinformat==0){
    					wradio1.setDisable(false);
    					wradio2.setDisable(false);
    					wradio3.setDisable(true);
    					wradio4.setDisable(true);
    					wradio5.setDisable(false);
    					wradio6.setDisable(false);
    					wradio2.setSelected(true);
    					wradio6.setSelected(false);
    					outformat=1;
    					ext = ".spc";
    					informat  = 0;
    				} else if(iinformat==2){
    					wradio1.setDisable(false);
    					wradio2.setDisable(false);
    					wradio3.setDisable(true);
    					wradio4.setDisable(true);
    					wradio5.setDisable(true);
    					wradio6.setDisable(false);
    					wradio1.setSelected(true);
    					wradio6.setSelected(false);
    					outformat=0;
    					ext = ".dx";
    					informat  = 2;
    				} else if(iinformat==3){
    					wradio1.setDisable(false);
    					wradio2.setDisable(false);
    					wradio3.setDisable(true);
    					wradio4.setDisable(true);
    					wradio5.setDisable(false);
    					wradio6.setDisable(false);
    					wradio2.setSelected(true);
    					wradio6.setSelected(false);
    					outformat=1;
    					ext = ".0";
    					informat  = 3;
    				}
				// The listed names are relative, so filePath must point at the listed folder for
				// the readers to build full paths.
				filePath = filterfrom;

			    File folder = new File(filePath);

			    // The folder is listed with MyFilenameFilter. File.list returns null when the
			    // folder is not a directory, and the check below treats that like an empty result.
			    FilenameFilter MyFilter = new MyFilenameFilter(filter, ext);
			    fileNames = folder.list(MyFilter);
    		 } else {
    			 // Dateiauswahl
 			    FileChooser();
     		 }

        	// On null, empty or too many names, error is set, so the reading block is skipped. The
        	// tail still runs on the empty data: the table is emptied and the final check again
        	// reports Error.
        	if((fileNames==null)||(fileNames.length == 0)) {
    				error = true;
    				convertButton.setDisable(true);
    	        	OnMessage("Error");
    	           	addButton.setDisable(false);
                	optionButton.setDisable(false);
    			}
        	else if(fileNames.length>maxspc) {
        		String out = Messages.getString("Spectra_Converter_4")+fileNames.length+
        				Messages.getString("Spectra_Converter_5")+maxspc+Messages.getString("Spectra_Converter_257");
        		OnMessage(out);
               error=  true;
				convertButton.setDisable(true);
	           	addButton.setDisable(false);
            	optionButton.setDisable(false);
        	}

    		// These reset the per-add state. The menu stays hidden unless a branch shows it, and
    		// only the Grams_2 and Opus_2 branches do.
    		int i = 0;
    		ns = 0;

			data.clear();
			menu.setVisible(false);
			menu.setDisable(false);
			if(!error){
    	if(informat==0){
    		new Grams_2(maxdp, maxspc);
    		ArrayList<String> fnames = new ArrayList<String>(0);
    		// Labels of an earlier CFL list do not carry over to the files of this add.
    		spclab = null;
    		spcnc = 0;
    		spc_cnames.clear();

    		// Only the first chosen name is tested. A CFL lists files plus label columns rather
    		// than a spectrum, and after reading it fileNames is replaced by the listed names.
    		if((fileNames[0].substring(fileNames[0].length()-4)).equalsIgnoreCase(".cfl")){
    		//die Datei enthält kein Spektrum, sondern nur eine Liste aller Files
    		new Grams_2(maxdp, maxspc);
			Grams_2.ReadCFL(filePath+File.separator+fileNames[0]);
			String in = Grams_2.ReadCFL();
			// In the header line the text before the first comma is skipped and the rest are
			// column names. For example name,c1,c2 gives spcnc 2 and the names c1 and c2.
			String[] inf = in.substring(in.indexOf(",")+1).split(",");
 			spcnc = inf.length;
			for(int jj=0; jj<inf.length; jj++) spc_cnames.add(inf[jj]);

			ArrayList<double[]>	flab = new ArrayList<double[]>(0);
			for(;;){
				in = Grams_2.ReadCFL();
				fnames.add(in.substring(0,in.indexOf(",")));
				String[] inl = in.substring(in.indexOf(",")+1).split(",");
 				// Each following line holds a file name before the first comma and numbers after
 				// it. For a.spc,12.5,3.1 the row is {12.5, 3.1}, and missing trailing values stay
 				// 0.
 				double[] dlab = new double[inf.length];
 				for(int jj=0; jj<inl.length; jj++){
 					if(DEBUG>0)System.out.println(""+jj+" "+(Double.parseDouble(inl[jj])+1.0));
 					dlab[jj] = Double.parseDouble(inl[jj]);
 				}
 				flab.add(dlab);

 				// Reading stops once the buffer is within 5 bytes of its limit, which treats the
 				// rest as the end of the list.
 				if(Grams_2.roBuf.position() > Grams_2.roBuf.limit() - 5) {
 					Grams_2.CloseCFL();
 					fileNames = fnames.toArray(new String[fnames.size()]);
 					spclab = flab.toArray(new double[flab.size()][inf.length]);
 					break;
 				}
 			}

    		}  //ende if cfl

    		updateProgress(0, 100);

    		while(i<fileNames.length) {
               String e0 = "", e6 = "", e7 = "";
    		   // Grams_2 keeps the header in static fields, so each value is read right after this
    		   // call and is overwritten by the next file.
    		   Grams_2.getFileHeader(filePath+File.separator+fileNames[i]);
    		    updateProgress(i+1, fileNames.length);

        	    // A ! in the first column marks a file with uneven x spacing. The name column
        	    // notes SS2500 files, and the last column shows a nonzero resolution.
        	    if(Grams_2.type_uneven) e0 = "!";
   			if(Grams_2.SS2500found) e6 = fileNames[i]+" - from SS2500";
   			else e6 = fileNames[i];
   			if(Grams_2.res!=0) e7 = "resolution: "+Grams_2.res;
       			Entry entry = new Entry(e0,Grams_2.ns,Grams_2.nw,round(Grams_2.sw),round(Grams_2.ew),Grams_2.sn,e6,e7);
       			data.add(entry);

       			// The first file (i is 0) sets the reference point count. A later file with a
       			// different count sets error and leaves the reference as it was, so all later
       			// files are compared with the first file.
       			if((i>0)&&(nw!=Grams_2.nw)) {
       				error = true;
       			} else {
	   				nw = Grams_2.nw;
	   			}
    		   	// A start that differs from the stored one by more than 0.1 sets error. With a
    		   	// stored 1100.0, a start of 1099.85 or of 1100.5 sets error, while 1100.05 passes.
    		   	// The same rule applies to lastx and to every format below.
    		   	if((i>0)&&(Math.abs(firstx-Grams_2.sw)>0.1)) {
    		   		error = true;
    		   	} else {
    		   		firstx = Grams_2.sw;
    		   	}
    		   	if((i>0)&&(Math.abs(lastx-Grams_2.ew)>0.1)) {
    		   		error = true;
    		   	} else {
    		   		lastx = Grams_2.ew;
    		   	}
	   			i++;
    		   	// ns adds each file's spectrum count. A maximum above 10.0 turns y100 on, and
    		   	// nothing in this loop turns it off.
    		   	ns += Grams_2.ns;
    		   	if(Grams_2.max>10.0)y100=true;
	      	  }

    		// These take the last file read, which can differ from the reference when error is
    		// set. For even data the spacing follows, for example 1100 to 2500 over 701 points
    		// gives 1400 / 700 = 2.0.
    		firstx = Grams_2.sw;
    		lastx = Grams_2.ew;
    		nw    = Grams_2.nw;
    		maxnw    = Math.max(maxnw, nw);
    		xtype  = Grams_2.xtype;
    		ytype  = Grams_2.ytype;
    		if(!Grams_2.type_uneven) spacing = (lastx - firstx) / (nw - 1.0);
    		menu.setVisible(true);


    	} else if(informat==1){ //Buchi
    		 // Isi exposes the file's spectrum count and sample name through static fields
    		 // (Isi.all, Isi.sn) and the x range through instance fields.
    		 Isi spc = new Isi(1, 2);

    		while(i<fileNames.length) {
    		      updateProgress(i+1, fileNames.length);

   			  // A failed read is only printed, and the entry then shows the previous file's
   			  // values.
   			  try {
				spc.Readnirf(filePath+File.separator+fileNames[i]);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
       			Entry entry = new Entry("",Isi.all,spc.wavefp1,round(spc.firstfp1),round(spc.lastfp1), Isi.sn, fileNames[i],"");
       			data.add(entry);

   				if((i>0)&&(nw!=spc.wavefp1)) {
   					error = true;
   				} else {
   					nw = spc.wavefp1;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-spc.firstfp1)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = spc.firstfp1;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-spc.lastfp1)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = spc.lastfp1;
		   	   	}
    			i++;
    			ns += Isi.all;
    		}
    		firstx = spc.firstfp1;
    		lastx = spc.lastfp1;
    		nw    = spc.wavefp1;
    		maxnw    = Math.max(maxnw, nw);
    		spacing  = spc.spacefp1;
    		xtype = 3;
    		ytype = 2;

    	} else if(informat==2){ //Jcamp
    		// Reads headers only and makes no progress updates. Afterwards firstx and lastx keep
    		// the last accepted values, and the spacing is taken from JCamp_2.wi.
    		JCamp_2 jc = new JCamp_2();

    		while(i<fileNames.length) {
   			   jc.readJChead(filePath+File.separator+fileNames[i]);
      			String e7 = "";
    			if(JCamp_2.res!=0) e7 = "resolution: "+JCamp_2.res;
       			Entry entry = new Entry("",JCamp_2.ns,JCamp_2.nw,round(JCamp_2.sw),round(JCamp_2.ew), JCamp_2.sn, fileNames[i],e7);
       			data.add(entry);

   				if((i>0)&&(nw!=JCamp_2.nw)) {
   					error = true;
   				} else {
   					nw = JCamp_2.nw;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-JCamp_2.sw)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = JCamp_2.sw;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-JCamp_2.ew)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = JCamp_2.ew;
		   	   	}
    			i++;
    			ns += JCamp_2.ns;
    		}

    		maxnw    = Math.max(maxnw, nw);
			spacing = JCamp_2.wi;


    		xtype = JCamp_2.xtype;
    		ytype = JCamp_2.ytype;


    	} else if(informat==3){ //Opus
    		// Each spectrum is read completely, with arrays sized by maxdp.
    		Opus_2 op = new Opus_2(maxdp);

    		while(i<fileNames.length) {
      		    updateProgress(i+1, fileNames.length);

   			try {
   				int ansa = op.ReadOpusSpc(filePath+File.separator+fileNames[i]);
   				// A negative result means the file holds more points than maxdp allows. The
   				// message shows the negated count, so -4000 is shown as 4000 with the limit.
   				if(ansa<0) OnMessage(Messages.getString("Spectra_Converter_312") +
   						(-ansa) + Messages.getString("Spectra_Converter_313") +
   						(maxdp) + ").");
			} catch (IOException e) {
				e.printStackTrace();
			}
       			Entry entry = new Entry("",Opus_2.ns,Opus_2.nw,round(Opus_2.firstx),round(Opus_2.lastx), Opus_2.sn, fileNames[i], "resolution: "+Opus_2.res);
       			data.add(entry);

   				if((i>0)&&(nw!=Opus_2.nw)) {
   					error = true;
   				} else {
   					nw = Opus_2.nw;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-Opus_2.firstx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = Opus_2.firstx;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-Opus_2.lastx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = Opus_2.lastx;
		   	   	}
    			i++;
    			ns += Opus_2.ns;
    		}

    		firstx = Opus_2.firstx;
    		lastx = Opus_2.lastx;
    		nw    = Opus_2.nw;
    		maxnw    = Math.max(maxnw, nw);
    		spacing  = Opus_2.spacex;
    		xtype = Opus_2.xtype;
    		ytype = Opus_2.ytype;
    		menu.setVisible(true);
    		// addName reads Grams_2 headers, so renaming is disabled for these files.
    		addItem.setDisable(true);


 	} else if(informat==4){ //UCalSDK
		Ucal_2 uc = null;
    	// If construction throws, Ucal_2.errormsg is shown to the user.
    	try {
    		uc = new Ucal_2(maxdp, maxspc);
    	} catch(Exception e){
    		e.printStackTrace();
    		OnMessage(Ucal_2.errormsg);
    	}


    		while(i<fileNames.length) {
    		      uc.getFileHeader(filePath+File.separator+fileNames[i]);
       			Entry entry = new Entry("",Ucal_2.sns,Ucal_2.snw,round(Ucal_2.ssw),round(Ucal_2.sew), Ucal_2.ssn, fileNames[i],"");
       			data.add(entry);

   				if((i>0)&&(nw!=Ucal_2.snw)) {
   					error = true;
   				} else {
   					nw = Ucal_2.snw;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-Ucal_2.ssw)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = Ucal_2.ssw;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-Ucal_2.sew)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = Ucal_2.sew;
		   	   	}
    			i++;
    			ns += Ucal_2.sns;
    		}
    		maxnw    = Math.max(maxnw, nw);
    		spacing = Ucal_2.swi;

    		xtype = 3;
    		ytype = 2;

   	} else if(informat==5){ //ENVI
		// The Us_2 reader fills lists of column names (namevariable) and sample names
		// (namesample). Both are cleared first so names from an earlier read are not shown again.
		Us_2 us = new Us_2(0);
		us.namevariable.clear();
		us.namesample.clear();
    		while(i<fileNames.length) {
   			try {
   				us.ReadUShead(filePath+File.separator+fileNames[i]);
   			} catch (IOException e1) {
   				e1.printStackTrace();
   			}

	        // The dialog receives numbered lines such as 1, a tab and the name, for columns and
	        // for samples. The default range runs from column 1 to the last column.
	        String in = "";
	        for(int j=0; j<us.namevariable.size(); j++)
	          in = in.concat((j+1)+"\t"+us.namevariable.get(j)+"\n");
	        usl.in = in;
	        in = "";
	        for(int j=0; j<us.namesample.size(); j++)
	          in = in.concat((j+1)+"\t"+us.namesample.get(j)+"\n");
	        usl.in2 = in;
	        usl.dpfirstx=1;
	        usl.dplastx=us.namevariable.size();
	        OnUSliste();
	        // If the dialog was not confirmed, the loop stops. The current file gets no entry, and
	        // later files are not read.
	        if(usl.OK){
	            // ASCII input whose first column is the sample name cannot also start the spectrum
	            // at column 1.
	            if(usl.ASCII&&(usl.btnfcol)&&(usl.dpfirstx==1)){
	            	String out = "Illegal choice: first column cannot be 'sample name' and part of spectrum";
		    		OnMessage(out);
	            	break;
	            }

        		cut = usl.cut;
	        	try{
	        		// cut characters are removed from the end of the chosen column name, and then
	        		// everything but digits, dot, e, E, + and - is removed. With cut 2, X1100.5_a
	        		// becomes X1100.5 and then 1100.5.
	        		firstx = Double.parseDouble(us.namevariable.get(usl.dpfirstx-1).substring(0,(us.namevariable.get(usl.dpfirstx-1).length()-cut)).replaceAll("[^0-9.eE+-]",""));
	        	} catch(NumberFormatException nfe) {
            		String out = Messages.getString("Spectra_Converter_228")+
            				us.namevariable.get(usl.dpfirstx-1).substring(0,(us.namevariable.get(usl.dpfirstx-1).length()-cut)) + Messages.getString("Spectra_Converter_229");
            		OnMessage(out);
            			break;
            	}
	        	try{
	        		lastx = Double.parseDouble(us.namevariable.get(usl.dplastx-1).substring(0,(us.namevariable.get(usl.dplastx-1).length()-cut)).replaceAll("[^0-9.eE+-]",""));
	        	} catch(NumberFormatException nfe) {
            		String out = Messages.getString("Spectra_Converter_231")+
            				us.namevariable.get(usl.dplastx-1).substring(0,(us.namevariable.get(usl.dplastx-1).length()-cut))+Messages.getString("Spectra_Converter_232");
            		OnMessage(out);
	        		lastx = 0.0;
	        		break;
            	}

 	        	xtype  = usl.xtype;
	        	ytype  = usl.ytype;
	        	y100 = usl.y100;
	        } else break;

          String e0 = "";
		  if(usl.type_uneven) e0 = "!";
   			   // The point count is the chosen range width, so columns 1 to 700 give 700. maxnw
   			   // takes this value directly, not a maximum.
   			   Entry entry = new Entry(e0,us.ns,usl.dplastx-usl.dpfirstx+1,round(firstx),round(lastx),"",fileNames[i],"");
   				   data.add(entry);
   				   ns += us.ns;
   			       maxnw = usl.dplastx-usl.dpfirstx+1;
   			   i++;
    		}

    	} else if(informat==6){ //CSV / ASCII


			// The separator and transpose choice from this dialog are used for reading right below
			// and are persisted by saveini. The dialog is shown on the FX thread and waited for.
			OnFXThread(new Runnable() {
			@Override
			public void run() {
			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setResources(Messages);
				loader.setLocation(getClass().getResource("ASCIIFrage.fxml"));
				Pane page;
				page = (Pane) loader.load();
				Stage dialogStage = new Stage();

				dialogStage.setTitle(Messages.getString("ASCIIFrage_Titel"));
				dialogStage.initModality(Modality.APPLICATION_MODAL);
				dialogStage.initOwner(primaryStage);
				Scene scene = new Scene(page);
                scene.getStylesheets().add
                  (getClass().getResource("application.css").toExternalForm());
				dialogStage.setScene(scene);
				dialogStage.initStyle(StageStyle.UNDECORATED);
				ASCIIFrage controller = (ASCIIFrage) loader.getController();
				controller.sep = sep;
				controller.transpose = transpose;
				controller.setDialogStage(dialogStage);
				dialogStage.showAndWait();
				sep = controller.sep;
				transpose = controller.transpose;
			}   catch (IOException e) {
				e.printStackTrace();
			}
			}
			});

    			// Format 6 uses the single-file dialog, so only one name reaches here. The Ascii
    			// reader uses the separator and transpose choice that the dialog has just
    			// returned.
    			Ascii asc = new Ascii();
    			asc.sep = sep;
    			asc.readAscii(filePath+File.separator+fileNames[0], true, transpose);

    			// As for Us_2, the column and sample names go to the USliste dialog, which returns
    			// the spectrum range and the options.
    			while(i<fileNames.length) {
    				    String in = "";
    				    for(int j=0; j<asc.namevariable.size(); j++)
    				      in = in.concat((j+1)+"\t"+asc.namevariable.get(j)+"\n");
    				    usl.in = in;
    				    in = "";
    				    for(int j=0; j<asc.namesample.size(); j++)
    				      in = in.concat((j+1)+"\t"+asc.namesample.get(j)+"\n");
    				    usl.in2 = in;
    				    usl.dpfirstx=1;
    				    usl.dplastx=asc.namevariable.size();
    				    usl.ASCII=true;

    				    OnUSliste();
    				    if(USliste.OK){
    				    	if((usl.ASCII)&&(USliste.btnfcol)&&(USliste.dpfirstx==1)){
    			            	String out = "Illegal choice: first column cannot be 'sample name' and part of spectrum";
    				    		OnMessage(out);
    			            	break;
    			            }
    	        			// When the first column holds sample names it is dropped from the
    	        			// column list, and the range moves down by one. For example 2 to 701
    	        			// becomes 1 to 700.
    	        			if(usl.ASCII&&(USliste.btnfcol)) {
    	        				asc.namevariable.remove(0);
    	        				USliste.dpfirstx--;
    	        				USliste.dplastx--;
    	            		}
	        	// Columns to drop arrive as 1-based numbers. They are removed from the last entry
	        	// backward, and each removal below a range bound lowers that bound. Dropping
	        	// column 5 from the range 1 to 700 leaves 1 to 699. With a sample column each
	        	// number is first lowered by one.
	        	if(usl.ASCII&&(usl.idrop.get(0).length()>0)) {
                //***** Entferne Spalten ************************
            			for(int iii=usl.idrop.size(); iii>0; iii--) {
            				int weg = Integer.parseInt(usl.idrop.get(iii-1)+"");
            				if(USliste.btnfcol) weg--;
            				asc.namevariable.remove(weg-1);
            				if(weg < USliste.dpfirstx)USliste.dpfirstx--;
            				 if(weg < USliste.dplastx)USliste.dplastx--;
    					}
    	        			}
    	        		cut = usl.cut;
    	    	        	try{
    	    	        		firstx = Double.parseDouble(asc.namevariable.get(usl.dpfirstx-1).substring(0,(asc.namevariable.get(usl.dpfirstx-1).length()-cut)).replaceAll("[^0-9.eE+-]",""));
    	    	        	} catch(NumberFormatException nfe) {
    	                		String out = Messages.getString("Spectra_Converter_228")+asc.namevariable.get(usl.dpfirstx-1).substring(0,(asc.namevariable.get(usl.dpfirstx-1).length()-cut)) + Messages.getString("Spectra_Converter_229");
    	                		OnMessage(out);
    	                		firstx = 0.0;
    	                		break;
    	                	}
    	    	        	try{
    	    	        		lastx = Double.parseDouble(asc.namevariable.get(usl.dplastx-1).substring(0,(asc.namevariable.get(usl.dplastx-1).length()-cut)).replaceAll("[^0-9.eE+-]",""));
    	    	        	} catch(NumberFormatException nfe) {
    	                		String out = Messages.getString("Spectra_Converter_231")+asc.namevariable.get(usl.dplastx-1).substring(0,(asc.namevariable.get(usl.dplastx-1).length()-cut)) + Messages.getString("Spectra_Converter_232");
    	                		OnMessage(out);
    	                		lastx = 0.0;
    	            		break;
    	                	}

    	    	 	        	xtype  = usl.xtype;
    	    		        	ytype  = usl.ytype;
    	    		        	y100 = usl.y100;
    	    		        	// The point count is the range width left after the drops.
    	    		        	maxnw = usl.dplastx-usl.dpfirstx+1;
    				    } else {
    				    	break;
    				    }
    	          String e0 = "";
    			  if(usl.type_uneven) e0 = "!";
       			   Entry entry = new Entry(e0,asc.ns,usl.dplastx-usl.dpfirstx+1,round(firstx),round(lastx),"",fileNames[i],"");
       				   data.add(entry);
       				   ns += asc.ns;
       			   i++;
    			}
    	} else if(informat==11){ // Nircal
      			// One file holds many spectra. Each is fetched with getdata(i), counted as one
      			// spectrum, and checked against the first one.
      			try {
					NCspc = new Nircal_2();
					NCspc.ReadSPC(filePath+File.separator+fileNames[i]);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
      			for(;i<NCspc.spectra.size();i++) {
      				updateProgress(i+1, fileNames.length);
           			NCspc.getdata(i);
      			Entry entry = new Entry("",1,NCspc.nw,round(NCspc.firstx),round(NCspc.lastx),Nircal_2.sn,Nircal_2.samplename,"");
       			data.add(entry);

   				if((i>0)&&(nw!=NCspc.nw)) {
   					error = true;
   				} else {
   					nw = NCspc.nw;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-NCspc.firstx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = NCspc.firstx;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-NCspc.lastx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = NCspc.lastx;
		   	   	}
    			ns ++;
      			}
      		maxnw    = Math.max(maxnw, nw);
    		// Computed from the last spectrum, for example 4000 to 10000 over 1501 points gives
    		// 6000 / 1500 = 4.0.
    		spacing = (NCspc.lastx -  NCspc.firstx)/(NCspc.nw-1);
    		xtype = 1;
    		ytype = 129;
    		} else if(informat==12){ //aktuelle spectra
    			// Each file's header is read, and the name column adds its serie after the file
    			// name.
    			Alligator_2 alligator = new Alligator_2();
    			while(i<fileNames.length) {

    	   			alligator.readSpectraHead(filePath+File.separator+fileNames[i]);
       			Entry entry = new Entry("",alligator.ns,alligator.nw,round(alligator.firstx),round(alligator.lastx), alligator.sn, ""+fileNames[i]+" / "+alligator.serie,"");
       			data.add(entry);


   				if((i>0)&&(nw!=alligator.nw)) {
   					error = true;
   				} else {
   					nw = alligator.nw;
   				}
		   	   	if((i>0)&&(Math.abs(firstx-alligator.firstx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		firstx = alligator.firstx;
		   	   	}
		   	   	if((i>0)&&(Math.abs(lastx-alligator.lastx)>0.1)) {
		   	   		error = true;
		   	   	} else {
		   	   		lastx = alligator.lastx;
		   	   	}
    			i++;
    			ns ++;

      		}
      		maxnw    = Math.max(maxnw, nw);
    		// Each spectra file adds one to ns, whatever alligator.ns reports.
    		spacing = (alligator.lastx -  alligator.firstx)/(alligator.nw-1);
    		xtype = 1;
    		ytype = 129;
    		}
			}

    		// The table gets a new list copied from data, so the task's later edits of data do not
    		// reach it.
    		table.setItems(FXCollections.observableArrayList(data));
    		// Only codes 3 and 1 get an x label. For other codes the field stays blank from the
    		// start of OnAdd.
    		if(xtype==3){
    			xaxis.setText("nm");
    		} else if(xtype==1){
    			xaxis.setText("cm-1");
    		}
    		if(ytype==2){
    			yaxis.setText("Abs.");
    		} else if(ytype==4){
     			yaxis.setText("Int");
    		} else if(ytype==10){
     			yaxis.setText("log (1/R)");
    		} else if(ytype==14){
     			yaxis.setText("Int");
    		} else if(ytype==128){
     			yaxis.setText("T");
    		} else if(ytype==-128){
     		   yaxis.setText("T");
    		} else if(ytype==129){
     			yaxis.setText("R");
    		} else if(ytype==-127){
     			yaxis.setText("R");
    		}
    		// Only |ytype| above 127 counts, so 128, -128 and 129 get the tooltip and -127 does
    		// not.
    		if(y100&&(Math.abs(ytype)>127)) {
                Tooltip tp = new Tooltip();
                tp.setText("Reflection data in %: 1-100");
                yaxis.setTooltip(tp);
    		}
    		nstext.setText(new Integer(ns).toString());
    		i = 0;


    		autoResizeColumns(table);

    		// These limits are checked after reading, on the largest point count and the summed
    		// spectrum count.
    		if(maxnw>maxdp) {
    			String out = Messages.getString("Spectra_Converter_255")+maxnw+
    					Messages.getString("Spectra_Converter_256")+maxdp+Messages.getString("Spectra_Converter_257");
    			OnMessage(out);
                error =  true;
    		}
    		if(ns>maxspc) {
    			String out = Messages.getString("Spectra_Converter_4")+ns+
    					Messages.getString("Spectra_Converter_5")+maxspc+Messages.getString("Spectra_Converter_257");
    			OnMessage(out);
                error =  true;
    		}
    		// Convert is enabled only when no check set error and at least one spectrum was found.
    		if(error||(ns<1)) {
    		   	convertButton.setDisable(true);
	        	OnMessage("Error");
    		} else {
      		   	convertButton.setDisable(false);
    		}
           	addButton.setDisable(false);
           	optionButton.setDisable(false);
           	// With nothing loaded the file menu is disabled.
           	if(ns<1)
           	 	menu.setDisable(true);
    	table.refresh();
        return 0;
	}
    // Shows InputFilter on the FX thread and has the worker poll every 2 seconds until ans[0]
    // becomes 1. That happens only at the end of a successful dialog, after informat and the
    // filters have been copied back.
    String[] OnInputFilter(){
    	final String[] ans = new String[4];
    	ans[0] = "";
		Platform.runLater(new Runnable() {
           @Override
           public void run() {
	        	   try {
		       			FXMLLoader loader = new FXMLLoader();
		       			loader.setResources(Messages);
		       			loader.setLocation(getClass().getResource("InputFilter.fxml"));
		       			Pane page;

		       			page = (Pane) loader.load();

		       			InputFilter controller = (InputFilter) loader.getController();
		       			// The dialog's filter_2 shows the stored filter_3 and its filter_3 shows
		       			// filter_4. The values are copied back the same way, and filter_2 is not
		       			// passed.
		       			controller.filterfrom = filterfrom;
		       			controller.filter_1 = filter_1;
		       			controller.filter_2 = filter_3;
		       			controller.filter_3 = filter_4;

		           	      Stage dialogStage = new Stage();

		           	                  dialogStage.setTitle(Messages.getString("InputFilter_6"));
		           	                  dialogStage.initModality(Modality.APPLICATION_MODAL);
		           	                  dialogStage.initOwner(primaryStage);
		           	                  Scene scene = new Scene(page);
		                              scene.getStylesheets().add
		                                (getClass().getResource("application.css").toExternalForm());
		           	                  dialogStage.setScene(scene);
		           	                  dialogStage.initStyle(StageStyle.UNDECORATED);

		       			controller.setDialogStage(dialogStage);
		       		   dialogStage.showAndWait();

		       		    	       		// informat is already set here on the FX thread, before
		       		    	       		// OnAdd reads ans[3].
		       		    	       		informat = controller.informat;
		       				filterfrom = controller.filterfrom;
		       				filter_1 = controller.filter_1;
		       				filter_3 = controller.filter_2;
		       				filter_4 = controller.filter_3;

							ans[1] = controller.filter;
							ans[2] = ".spc";
			    			   System.out.println("11");
							ans[3] = informat+"";
							ans[0] = "1";
		       			    	System.out.println("12");
					} catch (IOException e) {
					    e.printStackTrace();
				    }
			    }
			});
		// wait until the dialog on the FX thread has delivered its answer
		while(ans[0] == ""){
			System.out.println("1");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("u AF");
		}
		System.out.println("fertig AF");
    	return(ans);
    }
    // Shows the list dialog on the FX thread and blocks the calling background thread until it
    // is closed.
    void OnUSliste(){
		OnFXThread(new Runnable() {
           @Override
           public void run() {
        	   // usl.in, usl.in2 and the range have been set by the caller before this runs on the
        	   // FX thread.
        	   usl.initialize(true);
        	   usldialog.showAndWait();
           }
		});
    }
    // Runs the chooser on the FX thread, and the worker waits for the ans[0] flag in 2-second
    // steps. The flag is also set when the user cancels, leaving fileNames null, which OnAdd
    // reports as an error.
    String[] FileChooser(){
    	final String[] ans = new String[4];
    	ans[0] = "";
		Platform.runLater(new Runnable() {
           @Override
           public void run() {
			    try {
			        FileChooser chooser = new FileChooser();

			        chooser.setTitle("Open File");
			        chooser.setInitialDirectory(new File(filePath));
			        chooser.getExtensionFilters().addAll(ef);
			        // Cleared first so that a cancelled dialog leaves no names from an earlier
			        // add.
			        fileNames  = null;
			        // Formats 1, 4, 5, 6 and 11 read one file per load and get the single-file
			        // dialog. All other formats can pick several files.
			        if((informat==1)||(informat==4)||(informat==5)||(informat==6)||(informat==11)) {
				        File file = chooser.showOpenDialog(new Stage());
				        if (file != null) {
				            fileNames = new String[1];

				            // filePath is cut at the last separator, so paths are expected in
				            // the form of this system. Every reader rebuilds the full path as filePath + File.separator
				            // + name.
				            filePath = file.getPath().substring(0, file.getPath().lastIndexOf(File.separator));
				            // Only the bare name is kept. Readers add filePath and the separator
				            // back.
				            fileNames[0]   = file.getName();
				        }
			        } else {
				        // A multiple choice always comes from one folder, so the path left by the
				        // last file applies to all of them.
				        List<File> list =
				                chooser.showOpenMultipleDialog(new Stage());

				        if (list != null) {
				            fileNames = new String[list.size()];
				            for (int ji=0; ji<list.size(); ji++) {
				                fileNames[ji]   = list.get(ji).getName();
				                filePath = list.get(ji).getPath().substring(0, list.get(ji).getPath().lastIndexOf(File.separator));
				            }
				        }
			        }
	    			   System.out.println("11");
					ans[0] = "1";
    			    	System.out.println("12");
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			    }
			});
		// wait until the file dialog on the FX thread has finished
		while(ans[0] == ""){
			System.out.println("1");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("u AF");
		}
		System.out.println("fertig AF");
    	return(ans);
    }
    };
    // The bar follows the task until Convert or createMultifile unbinds it.
    pb.progressProperty().bind(task.progressProperty());
    new Thread(task).start();
        }

    /**
     * Runs r (a dialog) on the FX thread and blocks the calling background thread until it has
     * run, as OnInputFilter waits for its dialog.
     */
    static void OnFXThread(final Runnable r){
    	final String[] ans = new String[1];
    	ans[0] = "";
		Platform.runLater(new Runnable() {
           @Override
           public void run() {
        	   r.run();
        	   // The flag is set only after r returns, and r blocks in showAndWait, so the caller
        	   // resumes after the dialog closes.
        	   ans[0] = "1";
           }
		});
		// Must be called from a worker thread. On the FX thread this loop would block the very
		// thread that has to run r.
		while(ans[0] == ""){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Öffnet die Optionen
     * @return TRUE = Dialog geladen
     */
    public boolean OnOptions() {

        // The 15 values are copied into the controller, and after the modal dialog closes all 15
        // are copied back. Later Convert runs and saveini use the new values.
        try {
      	  FXMLLoader loader = new FXMLLoader();
            loader.setResources(Messages);
      	  loader.setLocation(getClass().getResource("Options.fxml"));
        	Pane page = (Pane) loader.load();
        	Stage dialogStage = new Stage();

            dialogStage.setTitle("Transformation options");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initOwner(primaryStage);
            Scene scene = new Scene(page);
            scene.getStylesheets().add
              (getClass().getResource("application.css").toExternalForm());
            dialogStage.setScene(scene);
            dialogStage.initStyle(StageStyle.UNDECORATED);
            Options controller = (Options) loader.getController();
            controller.x_trans		=	x_trans;
            controller.y_trans		=	y_trans;
            controller.firstx		=	firstx;
            controller.lastx		=	lastx;
            controller.spacing	    = spacing;
            controller.nw			=	nw;
            controller.inter		=	inter;
            controller.ifirstx	    = ifirstx;
            controller.ilastx		=	ilastx;
            controller.ispacing	    = ispacing;
            controller.idp		    = idp;
            controller.xtype		=	xtype;
            controller.ytype		=	ytype;
            controller.s_language		=	s_language;
            controller.y100		=	y100;
            controller.setDialogStage(dialogStage);
       	    dialogStage.showAndWait();

                x_trans		=	controller.x_trans;
                y_trans		=	controller.y_trans;
                firstx		=	controller.firstx;
                lastx			=	controller.lastx;
    		    spacing	    = controller.spacing;
                nw			=	controller.nw;
                inter			=	controller.inter;
                ifirstx	    = controller.ifirstx;
                ilastx		=	controller.ilastx;
    		    ispacing	    = controller.ispacing;
    		    idp		    = controller.idp;
                xtype			=	controller.xtype;
                ytype			=	controller.ytype;
                s_language			=	controller.s_language;
                y100			=	controller.y100;

        } catch (IOException e) {
      	  e.printStackTrace();
      	  return(false);
        	}

      	  return(true);
    }

    /**
     * Schließen
     */
    public void OnExit() {
        // Settings are saved before exit. System.exit also stops worker threads that are still
        // running.
        saveini();


    	// Platform.exit closes the FX toolkit, and System.exit then ends the process.
    	Platform.exit();
    	System.exit(0);

    }

    /**
     * Minimieren
     * @param event Ereignis
     */
    public void OnMin(MouseEvent event) {
    	// Minimizes the window that holds the clicked node.
    	Stage stage = (Stage)(((Node)event.getSource()).getScene().getWindow());
    	stage.setIconified(true);
    }

    /**
     * Schreibe Programmeinstellungen
     */
    public static void saveini(){
     	 // Writes every setting, the Language and ASCIISep keys included, to the file in the
     	 // APPDATA folder and never to the working-directory copy. A write error is printed and
     	 // shown in a warning alert.
     	 Properties properties = new Properties();

       if(transform==true)  properties.setProperty("Transform", "true");
       else           properties.setProperty("Transform", "false");
       properties.setProperty("xTrans", "" + x_trans);
       properties.setProperty("yTrans", ""+y_trans);

       if(y100==true)  properties.setProperty("100%", "true");
       else           properties.setProperty("100%", "false");

       properties.setProperty("Interpolate", ""+inter);
       properties.setProperty("iFirstx", ""+ifirstx);
       properties.setProperty("iLastx", ""+ilastx);
       properties.setProperty("iSpace", ""+ispacing);
       properties.setProperty("iDp", ""+idp);
       properties.setProperty("MaxDp", ""+maxdp);
       properties.setProperty("MaxSpc", ""+maxspc);
       properties.setProperty("Debug", ""+DEBUG);
       properties.setProperty("FilterFrom", filterfrom);
       properties.setProperty("Filter1", filter_1);
       properties.setProperty("Filter2", filter_2);
       properties.setProperty("Filter3", filter_3);
       properties.setProperty("Filter4", filter_4);
       properties.setProperty("FilePath", filePath);
       if(m_usefilter==true) properties.setProperty("Filtern", "true");
       else properties.setProperty("Filtern", "false");
       properties.setProperty("SFilter1", m_sfilter1);
       properties.setProperty("SFilter2", m_sfilter2);
       properties.setProperty("SFilter3", m_sfilter3);
       properties.setProperty("SFilter", ""+m_filterused);
       properties.setProperty("Language", s_language);
       properties.setProperty("ASCIISep", sep);
       if(transpose) properties.setProperty("Transpose", "true");
       else properties.setProperty("Transpose", "false");
       // SS2500 is written only when set, because main turns the flag on for any value.
       if(SS2500) properties.setProperty("SS2500", "true");

       try {
		       // The folder exists if main found or created it. Otherwise opening the stream fails
		       // and the warning alert is shown.
		       FileOutputStream fos = new FileOutputStream(System.getenv("APPDATA")+"/Spectra Converter"+
				    		   "/Spectra Converter.properties");
	    	properties.store(fos, "");
	    	fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
        	String out = e1.getMessage();
			Alert alert = new Alert(AlertType.WARNING);
    		alert.setTitle("Message Here...");
    		alert.setHeaderText(Messages.getString("Spectra_Converter_258"));
    		alert.setContentText(out);

    			alert.showAndWait().ifPresent(rs -> {
    				if (rs == ButtonType.OK) {
    	              }
    			});

		} catch (IOException e1) {
			e1.printStackTrace();
        	String out = e1.getMessage();
			Alert alert = new Alert(AlertType.WARNING);
    		alert.setTitle("Message Here...");
    		alert.setHeaderText(Messages.getString("Spectra_Converter_258"));
    		alert.setContentText(out);

    			alert.showAndWait().ifPresent(rs -> {
    				if (rs == ButtonType.OK) {
    	              }
    			});
		}
    }

    /**
     * roundiert auf zwei Stellen
     * @param d wert
     * @return gerundeter wert
     */
    static double round(double d){
        // DecimalFormat with #.## keeps at most two decimals and no grouping. 1100.456 becomes
        // 1100.46 and 2.0 becomes 2. Under de_DE the text is 1100,46, which the replace makes
        // parseable.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d).replaceAll(",", "."));
    }
    /**
     * roundiert auf zwei Stellen
     * @param d8 wert
     * @return gerundeter wert
     */
    static double round(float d8){
        // The float is widened to double before formatting, and the same rules as the double
        // overload apply.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d8).replaceAll(",", "."));
    }

    /**
     * setzt die Tabellen-Zeilenbreiten richtig
     * @param table Tabelle
     */
    public static void  autoResizeColumns( TableView<?> table )
    {
        //Set the right policy
        table.setColumnResizePolicy( TableView.UNCONSTRAINED_RESIZE_POLICY);
        // Each column gets the width of its widest text, header or cell, measured in the default
        // Text font, plus 10 pixels. Null cells are skipped.
        table.getColumns().stream().forEach( (column) ->
        {
            //Minimal width = columnheader
            Text t = new Text( column.getText() );
            double max = t.getLayoutBounds().getWidth();
            for ( int i = 0; i < table.getItems().size(); i++ )
            {
                //cell must not be empty
                if ( column.getCellData( i ) != null )
                {
                    t = new Text( column.getCellData( i ).toString() );
                    double calcwidth = t.getLayoutBounds().getWidth();
                    //remember new max-width
                    if ( calcwidth > max )
                    {
                        max = calcwidth;
                    }
                }
            }
            //set the new max-width with some extra space
            column.setPrefWidth( max + 10.0d );
        } );
    }


    public void OnMouseDragged(MouseEvent event) {
    	Stage stage = (Stage)(((Node)event.getSource()).getScene().getWindow());
	    // The window origin is the screen position minus the press offset. A press at 50,20 in the
	    // scene with the cursor at 400,300 on screen puts the window at 350,280.
	    stage.setX(event.getScreenX() - x);
	    stage.setY(event.getScreenY() - y);
	}

	/**
	 * The press offset stored here is used by OnMouseDragged.
	 */
	public void OnMousePresseed(MouseEvent event) {
		x = event.getSceneX();
	    y = event.getSceneY();
	}


	/**
	 * thread-save
	 * @param out message to be shown in a window
	 */
   public void OnMessage(String out){
	    // Can be called from any thread, because the alert is posted to the FX thread. The caller
	    // then sleeps 2 seconds, whether or not the alert has been closed.
	    System.out.println(out);
	    final String m = out;
		// The alert uses the same stylesheet and undecorated style as the other dialogs.
		Platform.runLater(new Runnable() {
           @Override
           public void run() {
	       		Alert alert = new Alert(AlertType.WARNING);
	       		alert.setTitle("Spectra Converter, Message");
	       		alert.setHeaderText(null);
	       		alert.setContentText(m);
                alert.initStyle(StageStyle.UNDECORATED);
               DialogPane dialogPane = alert.getDialogPane();
               dialogPane.getStylesheets().add(
                      getClass().getResource("application.css").toExternalForm());

	       		alert.showAndWait().ifPresent(rs -> {
	       			if (rs == ButtonType.OK) {
	       		}
	       		});
			}
		});
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("u M");


		System.out.println("fertig M");
    }

    /**
     * Schreibt eine Liste der Dateien mit Kopfdaten nach Liste.csv
     */
    void writeListe() {
    	// Writes a header line and then one line per loaded file to Liste.csv in the file folder,
    	// with fields joined by sep. Only formats 0 and 3 write anything. All formats end with the
    	// same completion message.
    	int[] dates = new int[6];
    	if(informat==0){
    		new Grams_2(maxdp, maxspc);
    		Ascii out = new Ascii();
    		String strout = "";
    		strout = Messages.getString("Spectra_Converter_363");
    		// The first call starts the file. A negative result means an existing Liste.csv could
    		// not be removed, and the method stops there.
    		if(out.writeAscii(filePath+File.separator+"Liste.csv", strout)<0) {
    			String outStr = "Can't delete file: "+filePath+File.separator+"Liste.csv"+
    					".\nPlease delete it manually or choose another file name and restart conversion";
    			OnMessage(outStr);
    			return;
    		}
    		for(int i=0; i<fileNames.length; i++) {
    			Grams_2.getFileHeader(filePath+File.separator+fileNames[i]);
    			strout = fileNames[i]+sep;
    			dates[0] = Grams_2.dates[0];
    			dates[1] = Grams_2.dates[1];
    			dates[2] = Grams_2.dates[2];
    			dates[3] = Grams_2.dates[3];
    			dates[4] = Grams_2.dates[4];
    			dates[5] = Grams_2.dates[5];
    			// The date is the year, then month and day padded to two digits, a space, and then
    			// hour, minute and second with colons. Month 3, day 7, 9:05:00 gives the year
    			// followed by 0307 09:05:00.
    			String date = ""+dates[0];
    			if(dates[1]<10) date = date+"0"+dates[1];
    			else date = date+dates[1];
    			if(dates[2]<10) date = date+"0"+dates[2];
    			else date = date+dates[2];
    			if(dates[3]<10) date = date+" 0"+dates[3];
    			else date = date+" "+dates[3];
    			if(dates[4]<10) date = date+":0"+dates[4];
    			else date = date+":"+dates[4];
    			if(dates[5]<10) date = date+":0"+dates[5];
    			else date = date+":"+dates[5];
    			strout = strout+date+sep;
    			strout = strout+Grams_2.ns+sep;
    			strout = strout+Grams_2.nw+sep;
    			strout = strout+round(Grams_2.sw)+sep;
    			strout = strout+round(Grams_2.ew)+sep;
    			strout = strout+Grams_2.sn+sep;
    			strout = strout+Grams_2.ave+sep;
    			strout = strout+Grams_2.inttime+"\n";
    			// Each line is added to the file started above.
    			out.writeAscii(strout);
    		}
    	} else if(informat==3){
    		new Opus_2(maxdp);
    		Ascii out = new Ascii();
    		String strout = "";
    		strout = Messages.getString("Spectra_Converter_385");
    		if(out.writeAscii(filePath+File.separator+"Liste.csv", strout)<0) {
    			String outStr = "Can't delete file: "+filePath+File.separator+"Liste.csv"+
    					".\nPlease delete it manually or choose another file name and restart conversion";
    			OnMessage(outStr);
    			return;
    		}
    		// Each file is fully read to get its header values, and a read error is only printed.
    		for(int i=0; i<fileNames.length; i++) {
    			try {
    				Opus_2.ReadOpusSpc(filePath+File.separator+fileNames[i]);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			strout = fileNames[i]+sep;
    			dates[0] = Opus_2.dates[0];
    			dates[1] = Opus_2.dates[1];
    			dates[2] = Opus_2.dates[2];
    			dates[3] = Opus_2.dates[3];
    			dates[4] = Opus_2.dates[4];
    			dates[5] = Opus_2.dates[5];
    			String date = ""+dates[0];
    			if(dates[1]<10) date = date+"0"+dates[1];
    			else date = date+dates[1];
    			if(dates[2]<10) date = date+"0"+dates[2];
    			else date = date+dates[2];
    			if(dates[3]<10) date = date+" 0"+dates[3];
    			else date = date+" "+dates[3];
    			if(dates[4]<10) date = date+":0"+dates[4];
    			else date = date+":"+dates[4];
    			if(dates[5]<10) date = date+":0"+dates[5];
    			else date = date+":"+dates[5];
    			strout = strout+date+sep;
    			strout = strout+Opus_2.ns+sep;
    			strout = strout+Opus_2.nw+sep;
    			strout = strout+round(Opus_2.firstx)+sep;
    			strout = strout+round(Opus_2.lastx)+sep;
    			strout = strout+Opus_2.sn+sep;
    			strout = strout+Opus_2.res+"\n";
    			out.writeAscii(strout);
    		}
    	}
    	OnMessage(Messages.getString("Spectra_Converter_405")+"\r\n\r\n"+filePath+File.separator+"Liste.csv"+"\n\n"+
    			Messages.getString("Spectra_Converter_406"));
    }

    /**
     * Prepares Grams_2 for format 0 and shows the Liste.csv message, but writes no file itself.
     */
    void specials() {
    	int[] dates = new int[6];
    	if(informat==0){
    		new Grams_2(maxdp, maxspc);
    	}
    	OnMessage(Messages.getString("Spectra_Converter_405")+"\r\n\r\n"+filePath+File.separator+"Liste.csv"+"\n\n"+
    			Messages.getString("Spectra_Converter_406"));
    }

    /**
     * Benennt die Dateien um: Datum-Probenname-alter Name
     */
    void addName() {
    	// Renames each loaded file, in place, to its date, its sample name and its old name joined
    	// by dashes. Files that fail are collected into one final message.
    	int[] dates = new int[6];
    	new Grams_2(maxdp, maxspc);
    	String strout = "";
    	String failed = "";
    	for(int i=0; i<fileNames.length; i++) {
    		Grams_2.getFileHeader(filePath+File.separator+fileNames[i]);
    		dates[0] = Grams_2.dates[0];
    		dates[1] = Grams_2.dates[1];
    		dates[2] = Grams_2.dates[2];
    		dates[3] = Grams_2.dates[3];
    		dates[4] = Grams_2.dates[4];
    		dates[5] = Grams_2.dates[5];
    		// Here the time has no separators. Month 3, day 7, 9:05:00 gives the year followed by
    		// 0307-090500.
    		String date = ""+dates[0];
    		if(dates[1]<10) date = date+"0"+dates[1];
    		else date = date+dates[1];
    		if(dates[2]<10) date = date+"0"+dates[2];
    		else date = date+dates[2];
    		if(dates[3]<10) date = date+"-0"+dates[3];
    		else date = date+"-"+dates[3];
    		if(dates[4]<10) date = date+"0"+dates[4];
    		else date = date+dates[4];
    		if(dates[5]<10) date = date+"0"+dates[5];
    		else date = date+dates[5];
    		strout = filePath+File.separator+date+"-"+Grams_2.sn+"-"+fileNames[i];
    		boolean ans = false;
    		try {
    			File filee = new File(filePath+File.separator+fileNames[i]);
    			if(filee == null) System.out.println("error 1");
    			File fileto = new File(strout);
    			// renameTo returns false rather than throwing for most failures, for example when
    			// the target already exists on some systems. Those names are collected in failed.
    			ans = filee.renameTo(fileto);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// The loaded names follow the renamed files, so a later convert finds them.
    		if(ans) fileNames[i] = new File(strout).getName();
    		else failed = failed+"\n"+fileNames[i];
    	}
    	// Finished is shown only when every rename succeeded.
    	OnMessage(failed.isEmpty() ? "Finished." : "Can't rename:"+failed);
    }

    /**
     * Writes the loaded spectra through WriteMulti on its own thread, using the totals ns and nw
     * from the last add. The progress bar is rebound and endButton disabled as for a conversion.
     */
    void createMultifile() {
    	endButton.setText(Messages.getString("Spectra_Converter_281"));
    	endButton.setDisable(true);
    	pb.progressProperty().unbind();
    	WriteMulti cv = new WriteMulti(pb, endButton, fileNames, filePath, ns, nw);
    	cv.Messages = Messages;
    	pb.progressProperty().bind(cv.progressProperty());
    	new Thread(cv).start();
    }
}
