/*
 * Reads and writes binary spectra files in a little-endian layout with two header versions, runs
 * native calibration routines on the loaded spectra, and writes the results as an XML spreadsheet
 * workbook. Much of the state sits in public static fields shared by every instance. The readers
 * (getFileHeader, getSpectra and the native-backed static methods) fill sample lists, spectra and
 * saved copies whose names start with s, and the report writers outputstd and outputstd2 read them
 * back. Reading maps the whole file into the static roBuf and seeks to fixed offsets. Writing
 * needs writeFileHeader, then one writeSpec per sample, then writefoot. Each static entry point
 * creates a new instance, and every constructor call replaces the per-sample constituent name
 * lists.
 */
package Ucal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Ucal_2 {
	/**
	 * Verbosity threshold: each message is printed only when DEBUG exceeds that message's level,
	 * which is 0, 1, 2 or 3, so the default of 10 prints all of them.
	 */
	public static int DEBUG = 10;
	/**
	 * Upper bounds on samples and on data points per sample; they size the static arrays below.
	 * getSpectra and getSpectra_old reject files that exceed them, and the two-argument
	 * constructor replaces both and reallocates the arrays.
	 */
	public static int maxspc = 2000; 
	public static int maxdp = 500;
	/**
	 * Result buffer for the native getPredict, read as three blocks of 64: predictions from 0, GD
	 * from 64 and ND from 128. This limits a sample to 64 calibrations.
	 */
	private static float erga[] = new float[192];
	/**
	 * Start, end and step of the current wavelength axis. Each header read overwrites them, and
	 * getPredict(String) restores them from the saved s-prefixed copies.
	 */
	private static float sw = (float) -1.0;
	private static float ew = (float) -1.0;
	private static float wi = (float) -1.0;
	/**
	 * getSpectra_old and both getPredict methods add these two values to form each sample's entry
	 * in sampledate_l.
	 */
	private static float sampledateint = (float) -1.0;
	private static float sampledate = (float) -1.0;
	private String sampledateS = "....";
	
	/**
	 * Number of wavelength points, either read from the header or derived as (ew - sw) / wi + 1.
	 */
	public  static int nw = -1; 
	/**
	 * Saved copies of the sample count, point count and wavelength range. getFileHeader(String),
	 * getSpectra_old and getFileHeaderPRD set them, and getPredict(String) and the report writers
	 * read them, so later calls don't depend on working fields that another reader may have
	 * overwritten.
	 */
	public  static int snw = -1; 
	public  static float ssw = (float) -1.0;
	public  static float sew = (float) -1.0;
	public  static float swi = (float) -1.0;
	
	/**
	 * Results per sample and calibration. erg holds the predicted values, and GD and ND hold the
	 * second and third blocks of erga. bias() shifts erg in place, and the report sheets read all
	 * three.
	 */
	public  static float erg[][]= new float[maxspc][64];
	public  static float GD[][]= new float[maxspc][64];
	public  static float ND[][]= new float[maxspc][64];
	/**
	 * One value per sample: the GD entry of the last calibration, because each pass of the copy
	 * loop overwrites it.
	 */
	public  static float GH[]= new float[maxspc];
	/**
	 * Sample dates as fractional day counts. getSpectra stores the raw value from the file, while
	 * the prediction paths store sampledateint + sampledate.
	 */
	public  static double sampledate_l[] = new double[maxspc];  
	/**
	 * Offsets, one per calibration, that bias() adds to every sample's predictions.
	 */
	public  static float bias[]= new float[64];
	/**
	 * For each sample: year, month (1 to 12), day, hour, minute and second. getSpectra fills these
	 * only for version 2 files, and writeSpec takes the same layout as its dates parameter.
	 */
	public static int dates[][] = new int[maxspc][6];
	


	/**
	 * Sample count on this instance. getFileHeader(String) and getSpectra read it from the file,
	 * and outputstd copies sns into it. A new instance starts at -1, so bias() changes nothing
	 * until ns is set.
	 */
	private int ns = -1;
	public  static int sns = -1;
	/**
	 * Constituent count from the file header. writeFileHeader and writeSpec also use it as the
	 * number of names and reference values they write.
	 */
	public static int nc = 0;
	public static int snc = -1;
	private String svfname = "...";
	private String filename = "...";
	private String savesvfname = ".\\test.svf";
	/**
	 * sn is the serial number read from a header, and ssn is its saved copy, which the report
	 * titles use. smne receives the instance field mn in getFileHeaderPRD.
	 */
	public  static String sn = "............";
	public  static String ssn = "............";
	public  static String ssne = "............";
	private String mn = "............";
	public  static String smne = "............";
	
	private String cn = "............";
	private String pn = "............";
	private String fileID = "............................................................";
	/**
	 * Shown in the second row of every report sheet. getSpectra fills it from the header and
	 * getFileHeader(String) clears it.
	 */
	public  static String FileID = "............";
	private String samplename = "............";
	private String sampleID = "............";
	
	/**
	 * Written into the Product column of every report row.
	 */
	public static  String product = "";
	/**
	 * Copied into stffile, with forward slashes turned into backslashes, before predicting.
	 */
	public static  String stfname = "...";
	private String stffile = "...";
	private String prdname = "c:\\test.prd";
	/**
	 * Calibration counts. The code reads noeqa after the native PRD header call and uses it to
	 * size the report columns; snoeqa keeps a copy after each prediction or PRD read.
	 */
	public static int snoeqa = -1;
	private static int noeqa = -1;
	/**
	 * Calibration count per sample. outputstd2 uses it to decide how many values each row gets.
	 */
	public static int [] noeqa_l = new int[maxspc];

	private String const_name = "..";
	/**
	 * The prediction paths append calibration names and prd file names to nameeqa. It is read at
	 * index 0 for the Calibration column of outputstd2, and otherwise in debug output.
	 */
	public static ArrayList<String> nameeqa = new ArrayList<String>(0);
	public static ArrayList<String> snameeqa = new ArrayList<String>(0);
	/**
	 * const_name_l holds one name list per sample. List 0 also receives the constituent names read
	 * from spectra files and supplies the column headings of every report sheet.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> const_name_l[] = new ArrayList[maxspc];
	/**
	 * namesample holds sample names in read order. getSpectra appends to it, so index i matches
	 * sample i only when the list starts empty. sampleID_l and sampledateS_l hold the IDs and
	 * formatted date strings for each sample.
	 */
	public static ArrayList<String> namesample = new ArrayList<String>(0);
	public static String [] sampleID_l = new String[maxspc];
	public static ArrayList<String> sampledateS_l = new ArrayList<String>(0);

	
	/**
	 * Working spectrum passed to the native calls and filled from spect_l one sample at a time.
	 * The two-argument constructor resizes it to exactly maxdp floats.
	 */
	public static float spect[] = new float[maxdp*12]; 
	/**
	 * lab holds the reference values that writeSpec writes for the current sample. lab_l holds the
	 * values read for each sample, up to 64 per sample.
	 */
	public static float lab[] = new float[64]; 
	/**
	 * Spectra per sample. getSpectra and getSpectra_old fill it, and getPredict(String) reads it
	 * back.
	 */
	public static float spect_l[][] = new float[maxspc][maxdp*12]; 
	public static float lab_l[][] = new float[maxspc][64]; 
	
	/**
	 * First sample index that getPredict(String) processes; it covers samples start to start + sns
	 * - 1.
	 */
	public static int start = 0;
	/**
	 * Every reader parses from this buffer. FileIO replaces it with a read-only mapping of the
	 * whole file, so it is shared by all instances and holds only the last file mapped.
	 */
	public static ByteBuffer roBuf = ByteBuffer.allocate(100000);
	/**
	 * Writer state kept between writeFileHeader, writeSpec and writefoot: the mapped output, its
	 * channel, the target file and the record stride.
	 */
	public ByteBuffer rwBuf = null;
	private FileChannel rwChannel = null;
	private File fileout = null;
	private int datasetlength;
	public static String fn = "";
	/**
	 * Set to a message when a file can't be read or exceeds the array limits.
	 */
	public static String errormsg = "";

	// native method declaration
	public native int getFileHeader();
	/**
	 * These methods are implemented natively. The Java callers set svfname or prdname first and
	 * read instance and static fields afterwards.
	 */
	public native int getFileHeaderPRD();
	public native int getFileHeaderPRDcn(int i);
	public native int getSample(int i);
	public native float[] getSpectrum(int i,float[] spect);
	public native float[] getPredict(int i,float erg[],float[] spect);
	public native int checkFiles();
	public static native String getSNString();
	public static native int setNumber(int number);
	public static native String setString(String text);
	
	
	/**
	 * Gives each const_name_l slot a fresh empty list. const_name_l is static, so every new
	 * instance, including the ones the static entry points create, drops all names stored before.
	 */
	public Ucal_2() {
		for (int i=0;i<const_name_l.length;i++){
			const_name_l[i] = new ArrayList<String>(); 
		}
		
	}
	/**
	 * Resizes the static arrays for spc samples of dp points and replaces them, which discards
	 * loaded spectra and results for every instance. For example, Ucal_2(3000, 100) leaves spect_l
	 * as 100 rows of 3000 floats and spect with 3000 floats. erga, bias, lab and the name lists
	 * other than const_name_l are not replaced.
	 */
	@SuppressWarnings("unchecked")
	public Ucal_2(int dp,int spc) {
		maxspc=spc;		maxdp = dp;
		
		erg = new float[maxspc][64];
		GD = new float[maxspc][64];
		ND = new float[maxspc][64];
		GH = new float[maxspc];
		sampledate_l = new double[maxspc];  
		dates = new int[maxspc][6];
		
		noeqa_l = new int[maxspc];
		const_name_l = new ArrayList[maxspc]; 
		sampleID_l = new String[maxspc]; 
		spect = new float[maxdp]; 
		spect_l = new float[maxspc][maxdp]; 
		lab_l = new float[maxspc][64]; 
		
		for (int i=0;i<const_name_l.length;i++){
			const_name_l[i] = new ArrayList<String>(); 
		}
		
	}
	

  /**
   * Replaces & with +, and double quotes, backticks and acute accents with spaces. Constituent
   * names pass through it before they are stored, and report headings later take them from the
   * list as stored, without xml().
   */
  public static String rem(String str){
	  str = str.replace('&','+');
	  str = str.replace('"',' ');
	  str = str.replace('`',' ');
	  str = str.replace('\u00b4',' ');
	  
	  return(str);
	  
	
  }  

  // text for a report cell, with &, < and > escaped
  public static String xml(String str){
	  // & is replaced first so that the & of the entities added afterwards isn't escaped a second
	  // time. A null argument becomes the text null through String.valueOf.
	  return(String.valueOf(str).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
  }

  /**
   * Prints the current time, the base instant in epoch seconds and the number of whole days since
   * that base, then ends the JVM with status 0.
   */
  public static void main(String[] args){
	System.out.println("test");
	int day = 30;
	int month = 11;
	int year = 1899;
	int hour = 0;
	// Month 11 is December because Calendar months count from 0. Hour -1 makes the lenient
	// calendar roll back to 23:00 of the previous day, in the JVM's default time zone.
	long ms = new GregorianCalendar(year, month, day,hour-1, hour).getTimeInMillis();
	Calendar nulldate = new GregorianCalendar(year, month, day,hour-1, hour);
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	cal.setTime(new Date());
	SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
	System.out.println(df.format(cal.getTime()) + " " + cal.getTimeInMillis()/1000L + " " + ms/1000L);
	// Whole days between now and the base. Integer division drops the partial day, so 3.9 days
	// counts as 3.
	long days = (cal.getTimeInMillis() - nulldate.getTimeInMillis())/86400000L;
	System.out.println(days);
	double diff = cal.getTimeInMillis() - (cal.getTimeInMillis() - nulldate.getTimeInMillis())/86400000L;
	System.out.println(diff);
	System.exit(0);

    DEBUG = 2;
    if(DEBUG>1) System.out.println("Hello World 6");
    Ucal_2 s = new Ucal_2();
    wi = -(float)2.0;
    int reclen = 22;
    s.svfname = args[0];
    if(DEBUG>1) System.out.println("--" + s.ns + " " + s.svfname + "--");
    int ans = s.getFileHeader();
    if (ans != 0)
    {
        System.out.println("-- " + ans + " --");
    }
    if(DEBUG>1) System.out.println("- " + s.ns + " " + nc + " " + sw + "-" + ew + "," + wi + " " + s.svfname + "--");
    if(DEBUG>1) System.out.println("- " + (1 + (ew - sw) / wi) + "--");
    nw = (int)((ew - sw) / wi) + 1;
    sns = s.ns;
    FileID = s.fileID;
    for (int i = 0; i < sns; i++)
    {
        spect = s.getSpectrum(i, spect);
        if(DEBUG>0) System.out.println(i + " # " + s.samplename + " # " + s.sampleID + " #");
        for (int ii = 0; ii < nw; ii++) {
        }
    }
    System.out.println("----------------------------");
  }

/**
 * Maps the whole file read-only into roBuf and returns the channel it used, already closed.
 * Callers treat a null return, which results when the file can't be opened, as a read failure and
 * keep the old roBuf.
 */
public static FileChannel FileIO(String filename) throws IOException { 

	File file = new File(filename);
	FileChannel roChannel = null;
	try{
		roChannel = new RandomAccessFile(file, "r").getChannel();
		// The mapping gives random access by absolute position, which the readers rely on. A fresh
		// mapping is big-endian until a reader switches its byte order.
		roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0,(int) roChannel.size());
		// the mapping stays valid once the channel is closed
		roChannel.close();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
	return roChannel;
	
}


/**
 * Reads a text field stored as two bytes per character, low byte first, and keeps one byte per
 * character by skipping a byte before every read after the first. It stops at a zero byte or after
 * size characters, so it consumes at most 2 * size - 1 bytes. For example, the bytes 'A', 0, 'B',
 * 0, 0 give AB. Negative bytes are shifted by 256, so values 128 to 255 become the chars with
 * those codes.
 */
public String getString(int size){
	StringBuffer b = new StringBuffer("");
	String s="11";
	byte c;
	
	for(int i=0; i<size;i++){ 
		// Skips the high byte of the previous character. writeFileHeader's putChar writes that
		// high byte second because the order is little-endian.
		if (i>0) roBuf.get();
		c=roBuf.get();
		// A zero byte ends the string early. Every caller seeks to an absolute position
		// afterwards, so the place where the read stops doesn't matter.
		if(c==0){ i=size; s=b.toString(); return(s);};
		if (c<0){b.append((char) (c+256));}
		else{
			if(c<128) b.append((char) (c));
		}
	}
	s=b.toString();
	return(s);
}

/**
 * Reads one byte per character and stops at a zero byte or after size bytes; it serves version 1
 * headers and records. For example, with size 9 and the bytes 'A', 'B', 'C', 0 it returns ABC
 * after 4 bytes.
 */
public String getASCString(int size){
	StringBuffer b = new StringBuffer("");
	String s="11";
	byte c;
	
	for(int i=0; i<size;i++){ 
		
		c=roBuf.get();
		
		if(c==0){ i=size; s=b.toString(); return(s);};
		if (c<0){b.append((char) (c+256));}
		else{
			if(c<128) b.append((char) (c));
		}
		
	}
	
	s=b.toString();
	return(s);
}


/**
 * Maps svffile and reads only header fields: sample count, constituent count, wavelength axis,
 * serial number and constituent names. It then copies them into the s-prefixed statics. It returns
 * 0, -1 when the file can't be opened (with errormsg set), or -2 when the first byte doesn't
 * match. FileID is cleared because this path doesn't read it.
 */
public int getFileHeader(String svffile){

    
	int seg,version=0;
	try{
	// on failure roBuf still holds the last file read
	if (FileIO(svffile) == null) {
		errormsg = "Can't read " + svffile;
		return(-1);
	}
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
    if(DEBUG>0) System.out.println("ReadSVF");

     
   // Header numbers are stored least significant byte first. A fresh mapping is big-endian, so
   // this has to come before any getShort, getInt or getFloat.
   roBuf.order(ByteOrder.LITTLE_ENDIAN);
   	
   	
	roBuf.position(0);      System.out.println(roBuf.get());
    roBuf.position(0);
    
    // The first byte must be 85, the char code of the 'U' that writeFileHeader puts at offset 0.
    // The second byte selects the version: 78 ('N') means version 1 and anything else means
    // version 2. putChar writes two bytes per char, so a file from writeFileHeader has 'U', 0,
    // 'N', 0 at offsets 0 to 3; its second byte is 0 and it reads as version 2.
    int typf = roBuf.get();
	
	if(typf!=85){
	  System.out.println("no appropriate SVF input file "+typf); return(-2);}
	roBuf.position(1);
	typf = roBuf.get();
	
	if(typf==78) {version = 1;}
	else {version = 2;}
	
	System.out.println("Version: "+version);
	
	
	// Version 2 places these fields two bytes further in, so each read is preceded by a seek that
	// depends on the version.
	if (version == 1) roBuf.position(4);
	else roBuf.position(6);

	// The sample count is a signed 16-bit field, so a stored value above 32767 reads as negative.
	// The same holds for nc.
	ns = roBuf.getShort();

	if (version == 1) roBuf.position(12);
	else roBuf.position(14);
	
	nc = roBuf.getShort();
	

	if (version == 1) roBuf.position(16);
	else  roBuf.position(18);

		// The axis block at 426 or 722 holds a short segment flag, the int point count, and then
		// start, step and end as floats, read in that order by relative gets.
		if (version == 1) roBuf.position(426);	
   else roBuf.position(722);	

	seg =  roBuf.getShort();  	
			nw =            roBuf.getInt();
	sw =             roBuf.getFloat();
	wi =             roBuf.getFloat();
	ew =             roBuf.getFloat();
	// segmented spectra: the last end wavelength replaces the first one
	if(seg == 2){
		roBuf.getFloat();
		roBuf.getFloat();
		ew =             roBuf.getFloat();
	}
	
	
	roBuf.position(89);  
	
	roBuf.position(151);  
	
	if (version == 1) roBuf.position(410);
	else roBuf.position(690);

	// Version 1 stores the serial number one byte per char and version 2 two bytes per char, hence
	// the two readers. Both read up to 9 characters.
	if (version == 1) sn = getASCString(9);
	else sn= getString(9);


	// Constituent names sit in fixed slots, 32 bytes each from 640 or 64 bytes each from 1024. The
	// position is reset to the next slot after every read because getString stops at the first
	// zero byte. For example, version 2 with nc = 3 reads at 1024, 1088 and 1152.
	if (version == 1) roBuf.position(640);
	else roBuf.position(1024);
	
	int pos1 = roBuf.position();
	for (int i=0; i<nc;i++){
		const_name = getString(32);
		// add(i, ...) inserts into the static list 0 without clearing it. A second call without a
		// new instance therefore puts these names ahead of the earlier ones.
		const_name_l[0].add(i,rem(const_name));
		if (version == 1) roBuf.position(pos1+32);
		else roBuf.position(pos1+64);
		pos1 = roBuf.position();
		
	}
	
	
	
    if(DEBUG>1) System.out.println(   "- " + ns + " " + svffile + "--"    );
    if(DEBUG>1) System.out.println(
      "- " + ns + " " 
      + nc + " " 
      + sw 
      + "-" 
      + ew 
      + "," 
      + wi 
      + " " 
      + svffile + "--"
      );

	// Saved copies for later prediction and report calls, which read these instead of the working
	// fields that other readers overwrite.
	ssn = sn;
	sns = ns;
	snc = nc;
	snw = nw;
	sns = ns;
	swi = wi;
	ssw = sw;
    sew = ew;

	FileID = "";
	
	return 0;               

}

/**
 * Reads the whole file. First the header, then for each sample its name, ID, date, reference
 * values (version 2 only) and spectrum, into namesample, sampleID_l, sampledateS_l, sampledate_l,
 * dates, lab_l and spect_l. It returns 0; -1 for an unreadable file or one over the maxspc, maxdp
 * or 64-constituent limits, with errormsg set; or -2 for a wrong first byte. Unlike
 * getFileHeader(String), it fills FileID and leaves the s-prefixed copies as they were.
 */
public int getSpectra(String svffile){

    
	int seg,version=0;
	try{
	// on failure roBuf still holds the last file read
	if (FileIO(svffile) == null) {
		errormsg = "Can't read " + svffile;
		return(-1);
	}
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
    if(DEBUG>0) System.out.println("ReadSVF");

     
   roBuf.order(ByteOrder.LITTLE_ENDIAN);
   	
   	
	roBuf.position(0);      
    
    int typf = roBuf.get();
	
	if(typf!=85){
	  System.out.println("no appropriate SVF input file "+typf); return(-2);}
	roBuf.position(1);
	typf = roBuf.get();
	
	if(typf==78) {version = 1;}
	else {version = 2;}
	
	System.out.println("Version: "+version);
	
	
	if (version == 1) roBuf.position(4);
	else roBuf.position(6);

	ns = roBuf.getShort();

	if (version == 1) roBuf.position(12);
	else roBuf.position(14);
	
	nc = roBuf.getShort();
	
	// FileID is 256 one-byte chars at 24 in version 1, or up to 256 two-byte chars at 26 in
	// version 2.
	if (version == 1) {roBuf.position(24); FileID = getASCString(256);}
	else {roBuf.position(26); FileID = getString(256);}

		if (version == 1) roBuf.position(426);	
   else roBuf.position(722);	

	seg =  roBuf.getShort();  	
			nw =            roBuf.getInt();
	sw =             roBuf.getFloat();
	wi =             roBuf.getFloat();
	ew =             roBuf.getFloat();
	// dataset length per spectrum, rounded up to 16 and then to 128 bytes
	     int datasetlength = 400 + 4 * nw;
	// Example for version 2 with nw = 1000: 896 + 4000 = 4896, already a multiple of 16. Then 4896
	// / 128 = 38.25 rounds up to 39, giving 4992 bytes per record. Version 1 with nw = 1000 gives
	// 4400 and then 4480.
	if (version != 1)  datasetlength = 896 + 4 * nw;
	if(datasetlength%16 == 0) datasetlength = datasetlength/16;
	else {datasetlength = datasetlength/16; datasetlength++;}
	datasetlength = datasetlength*16;
	// 128 is a multiple of 16, so the earlier step to 16 never changes the final stride. That is
	// why writeFileHeader's rounding straight to 128 yields the same record size.
	if(datasetlength%128 == 0) datasetlength = datasetlength/128;
	else {datasetlength = datasetlength/128; datasetlength++;}
	datasetlength = datasetlength*128;
	// The stride depends only on nw, so reading the segmented end wavelength afterwards doesn't
	// change it.
	if(seg == 2){
		roBuf.getFloat();
		roBuf.getFloat();
		ew =             roBuf.getFloat();
	}
	
	if (DEBUG > 2) System.out.println("samples: " + ns);
    if (DEBUG > 2) System.out.println("wavefp1: " + nw);
    if (DEBUG > 2) System.out.println("sn: " + sn);
    if (DEBUG > 2) System.out.println("firstfp1: " + sw);
    if (DEBUG > 2) System.out.println("speacefp1: " + wi);
    if (DEBUG > 2) System.out.println("lastfp1: " + ew);
    if (DEBUG > 2) System.out.println("datasetlength: " + datasetlength+"\n");

     // These checks run before any sample data is stored, so a rejected file leaves the sample
     // arrays untouched. nw, sw, wi, ew and nc already hold the new header by this point.
     if ((nw>maxdp) || (ns>maxspc)) {
    	 errormsg =    "Too many samples or too many wavelengths in SVF file.";
	   System.out.println(errormsg);
	   return(-1);
    }
     // lab_l rows have 64 slots under both constructors, so this caps nc at 64.
     if (nc > lab_l[0].length) {
    	 errormsg =    "Too many constituents in SVF file.";
	   System.out.println(errormsg);
	   return(-1);
    }
    

	if (version == 1) roBuf.position(640);
	else roBuf.position(1024);
	
	int pos1 = roBuf.position();
	for (int i=0; i<nc;i++){
		const_name = getString(32);
		const_name_l[0].add(i,rem(const_name));
		if (version == 1) roBuf.position(pos1+32);
		else roBuf.position(pos1+64);
		pos1 = roBuf.position();
		
	}
	
	// Records start right after the header: 1664 bytes in for version 1 and 5120 for version 2.
	// 5120 is also the offset where writeFileHeader leaves the position for the first writeSpec.
	if (version == 1) roBuf.position(1664);
	else  roBuf.position(5120);
	double dat = 0.01;
	String timeString ="";
	
	int pos = roBuf.position();
    
	// pos marks the start of the current record. Each field is read at a fixed offset from it, and
	// the end of the loop advances it by datasetlength.
	for (int i=0; i<ns; i++){
    	
		if (version != 1) {
			// namesample appends instead of indexing by i, so its entries match sample indices
			// only when it starts empty.
			namesample.add(getString(256));
	    	if (DEBUG > 2) System.out.println(namesample.get(i) + " ");
			// Version 2 record layout: name at 0, sample ID at 64, two more strings at 192 and 320
			// that only debug output shows, date at 448, reference values at 466 and spectrum at
			// 896. writeSpec uses the same offsets.
			roBuf.position(pos+64); 
			sampleID_l[i] = getString(64);
	    	if (DEBUG > 2) System.out.print(sampleID_l[i]+" ");
			roBuf.position(pos+64+128); 
	    	if (DEBUG > 2) System.out.print(getString(64)+" ");
			roBuf.position(pos+64+128+128); 
	    	if (DEBUG > 2) System.out.println(getString(64));
		
			// sample date as days since 1899-12-30
			roBuf.position(pos+448); 
			// The double holds whole days plus a fraction. Multiplied by 86400000 it becomes
			// milliseconds added to the base, and the long cast truncates to a whole millisecond.
			// For example, 1.5 becomes 129600000 ms, one day and twelve hours after the base.
			dat = roBuf.getDouble();
		
			int day = 30;
			int month = 11;
			int year = 1899;
			int hour = 0;
			// Same base instant as in main: month 11 is December, and hour -1 rolls back to 23:00
			// of the previous day in the default zone.
			long ms = new GregorianCalendar(year, month, day,hour-1, hour).getTimeInMillis();

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis((long) (dat*86400000)+ms);
		
			// The calendar is in UTC, but SimpleDateFormat formats cal.getTime() in the JVM's
			// default zone. Both the text and the dates fields therefore show default-zone wall
			// time.
			timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
			sampledateS_l.add(i, timeString);
	    	sampledate_l[i] = dat;
			


			// Each date part is formatted on its own and parsed back to an int. MM gives the month
			// as 1 to 12, which writeSpec turns back into Calendar's 0-based month.
			timeString = new SimpleDateFormat("yyyy").format(cal.getTime());
			dates[i][0] = Integer.parseInt(timeString);
			timeString = new SimpleDateFormat("MM").format(cal.getTime());
			dates[i][1] = Integer.parseInt(timeString);
			timeString = new SimpleDateFormat("dd").format(cal.getTime());
			dates[i][2] = Integer.parseInt(timeString);
			timeString = new SimpleDateFormat("HH").format(cal.getTime());
			dates[i][3] = Integer.parseInt(timeString);
			timeString = new SimpleDateFormat("mm").format(cal.getTime());
			dates[i][4] = Integer.parseInt(timeString);
			timeString = new SimpleDateFormat("ss").format(cal.getTime());
			dates[i][5] = Integer.parseInt(timeString);

        
				
			// nc floats, one reference value per constituent, in the same order as the names in
			// list 0.
			roBuf.position(pos+466); 
		
			for (int j=0; j<nc;j++){
				lab_l[i][j] = roBuf.getFloat();
	    		if (DEBUG > 2) System.out.print(" "+j+" "+lab_l[i][j]);
			}
    		if (DEBUG > 2) System.out.println();
		}
		else{
	    	// Version 1 layout: name at 0, ID (48 chars) at 32, two strings at 64 and 96 for debug
	    	// output, date at 160 and spectrum at 384. This version has no reference values and
	    	// doesn't fill the dates parts.
	    	namesample.add(getASCString(256));
			
			roBuf.position(pos+32);
			sampleID_l[i] = getASCString(48);

			roBuf.position(pos+64);  
	    	if (DEBUG > 2) System.out.println(getASCString(32));

			roBuf.position(pos+96);  
	    	if (DEBUG > 2) System.out.println(getASCString(32));
			
			// sample date as days since 1899-12-30
			roBuf.position(pos+160);  
			dat = roBuf.getDouble();
			int day = 30;
			int month = 11;
			int year = 1899;
			int hour = 0;
			long ms = new GregorianCalendar(year, month, day,hour-1, hour).getTimeInMillis();

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis((long) (dat*86400000)+ms);
		
			timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
			sampledateS_l.add(i, timeString);
	    	sampledate_l[i] = dat;
			roBuf.position(pos+176);  
			
		}
		
		if (version == 1) roBuf.position(pos+384);  
		else roBuf.position(pos+896);  

		

		// Reads nw floats into row i. The first 10 and last 9 points are printed whatever DEBUG is
		// set to; for example, nw = 1000 prints j = 0 to 9 and 991 to 999.
		for (int j=0; j<nw; j++) {
			if ((j<10)||(j>nw-10)){
				System.out.print( i+" "+j +":"   );
			}
			spect_l[i][j] = roBuf.getFloat();
			if ((j<10)||(j>nw-10)){
				System.out.println( spect_l[i][j] );
			}
			   
		}

			
		
		// Both versions advance by the padded stride, so the next record starts datasetlength
		// bytes after this one however many bytes the fields consumed.
		if (version == 1) roBuf.position(pos+datasetlength);
		else roBuf.position(pos+datasetlength);

		pos = roBuf.position();
  		
		};

	return 0;

}

/**
 * Creates svffile anew as a version 2 file, mapped read-write at its full final size, and writes
 * the header. The static nc and const_name_l[0] supply the constituent names, and the fileID
 * parameter isn't written. The position is left at 5120, the first record, so writeSpec can
 * follow. It returns 0, or -2 when the file can't be opened or mapped.
 */
public int writeFileHeader(String svffile,String sn,String fileID, int ns,int nw,float sw,float ew){
	filename = svffile;
	String cname="";
	// The step comes from the range: sw = 400, ew = 2498 and nw = 1050 give 2098 / 1049 = 2.0. nw
	// has to be above 1 for the step to be finite.
	float wi=(ew-sw)/(nw-1);

	// Same stride as version 2 in getSpectra, rounded straight to 128: nw = 1000 gives 4896,
	// rounded up to 4992. The file size for ns = 10 is then 5120 + 49920 = 55040 bytes.
	datasetlength = 896 + 4 * nw;    //Bytes per spectrum
	if (datasetlength % 128 == 0) datasetlength = datasetlength/128;
	else {datasetlength = datasetlength/128; datasetlength++;}
	datasetlength = datasetlength*128;         
	int filesize = 5120 + datasetlength * ns;
	
	rwBuf = ByteBuffer.allocate(filesize);	
	
		fileout = new File(svffile);
		// Deleting the old file makes the mapping start from an empty file, so no bytes from an
		// older, longer file remain past filesize.
		if(fileout.exists()){
			fileout.delete();	
		}
		
		try{
			rwChannel =  new RandomAccessFile(fileout, "rwd").getChannel();
			rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0,   filesize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return(-2);
		} catch (IOException e) {
			e.printStackTrace();
			return(-2);
		}
		
		if(DEBUG>0) System.out.println("WriteSVF");
	   
			
	   rwBuf.order(ByteOrder.LITTLE_ENDIAN);
	       
	// initialize with zeros
			for(int i=0;i<5200;i++){ 
				
				rwBuf.put((byte) 0);
			}    	
	        
			// The zero loop moved the position to 5200, past the 5120-byte header, so each field
			// below is written at an absolute offset.
			rwBuf.position(0);
			        // putChar writes two bytes, low byte first here, so offsets 0 to 3 hold 'U',
			        // 0, 'N', 0. getSpectra accepts the first byte and, because byte 1 is 0, reads
			        // the file as version 2.
			        rwBuf.putChar('U');
			rwBuf.putChar('N');
			rwBuf.position(4);
			// The short at 4 is where a version 1 reader takes the sample count. Version 2
			// readers, which apply to this file, take it from offset 6.
			rwBuf.putShort((short) 1);
			
			rwBuf.position(6);                             // sample count, rewritten in writefoot
			rwBuf.putShort((short) ns);
			
			rwBuf.position(14);
			// nc goes at 14, the version 2 constituent count offset. It must match the number of
			// names written at 1024.
			rwBuf.putShort((short) nc);
			
			rwBuf.position(18);   // current date as days since 1899-12-30
			int day = 30;
			int month = 11;
			int year = 1899;
			int hour = 0;
			long ms = new GregorianCalendar(year, month, day,hour-1, hour).getTimeInMillis();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTime(new Date());
			
			// Milliseconds since the base divided by the milliseconds in a day. The result is a
			// double, so the fraction keeps the time of day.
			rwBuf.putDouble((cal.getTimeInMillis() - ms)/86400000d);
			
			// The axis block goes at the version 2 offset with segment flag 1, so readers take ew
			// directly instead of skipping two floats.
			rwBuf.position(722);
			rwBuf.putShort((short) 1);  // 1= nonsegemented version
			        rwBuf.putInt(nw);
			rwBuf.putFloat(sw);

			rwBuf.putFloat(wi );

			rwBuf.putFloat(ew);
			
			
			rwBuf.position(450);
			rwBuf.putInt(2);
			
			// The serial number is written as two-byte chars at 416 and again at 690.
			// getFileHeader reads it at 690 for version 2.
			rwBuf.position(416);
	        for (int i2 = 0; i2 < sn.length(); i2++) {
				  rwBuf.putChar(sn.charAt(i2));
				  }
	        
			
			rwBuf.position(690);
	        for (int i2 = 0; i2 < sn.length(); i2++) {
				  rwBuf.putChar(sn.charAt(i2));
				  }
 
			rwBuf.position(640);
	        	   rwBuf.put((byte) 254);
	    		   rwBuf.position(642);
	    		   String str = "Unknown";
	            for (int j = 0; j < str.length(); j++) {
				  rwBuf.putChar(str.charAt(j));
				  }
	            
	// constituent names
				rwBuf.position(1024);

				int pos1 = rwBuf.position();
				// One 64-byte slot per name from 1024, two bytes per char, so a name of up to 32
				// chars fits its slot. const_name_l[0] must hold at least nc names.
				for (int j=0; j<nc;j++){

					cname =        const_name_l[0].get(j);
				for (int ii = 0; ii < cname.length(); ii++) {
					  rwBuf.putChar(cname.charAt(ii));
				}   
					rwBuf.position(pos1+64);
					 pos1 = rwBuf.position();    
					 
				}    
				
				// Leaves the position at the first record for writeSpec.
				rwBuf.position(5120);
	            
	return(0); 
		}

/**
 * Writes one version 2 record at the current position and moves to the next record, using the
 * datasetlength set by writeFileHeader. Reference values come from the static lab and their count
 * from the static nc, not from the parameters. dates holds year, month (1-based), day, hour,
 * minute and second.
 */
public int writeSpec(String samplename,String ID, String ID2, int[] dates, float[] spect, int nw){

	    		int pos = rwBuf.position();
	    	
			// Names are cut to 30 chars (60 bytes) and IDs to 63 chars (126 bytes), so each fits
			// before the next field starts at 64, 192 or 320.
			if(samplename.length()>30) samplename = samplename.substring(0,30);
			for(int ii=0;ii<samplename.length();ii++) rwBuf.putChar(samplename.charAt(ii));
			rwBuf.position(pos+64); 
			
			if(ID.length()>63) ID = ID.substring(0,63);
			for(int ii=0;ii<ID.length();ii++) rwBuf.putChar(ID.charAt(ii));
			rwBuf.position(pos+64+128); 

			if(ID2.length()>63) ID2 = ID2.substring(0,63);
			for(int ii=0;ii<ID2.length();ii++)rwBuf.putChar(ID2.charAt(ii));
			rwBuf.position(pos+64+128+128); 
			
			rwBuf.position(pos+448); 
		
			int day = 30;
			int month = 11;
			int year = 1899;
			
			int hour = 0;
			long ms = new GregorianCalendar(year, month, day,hour-1, hour).getTimeInMillis();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The month is converted from 1-based to Calendar's 0-based form, and the time is
			// interpreted as UTC.
			cal.set(dates[0], dates[1]-1, dates[2], dates[3], dates[4], dates[5]);
			
			// Stored as days since the base, the inverse of the conversion in getSpectra.
			rwBuf.putDouble((cal.getTimeInMillis() - ms)/86400000d);
		    
			rwBuf.position(pos+466); 
			   
			for (int j=0; j<nc;j++){
			
				rwBuf.putFloat(lab[j]);
			}
			// The spectrum starts at 896, and only the first nw values of spect are written.
			rwBuf.position(pos+896);   

			for (int j=0; j<nw; j++) {
			
				rwBuf.putFloat(spect[j]);
			}

			// Jumps to the next record whatever was written, matching the stride getSpectra uses
			// to step through records.
			rwBuf.position(pos+datasetlength);  

	return(0); 
}

/**
 * Finishes a file started by writeFileHeader. It writes the final sample count l at offset 6 and
 * copies the bytes written so far into filename + .svf. It then deletes the full-size original and
 * renames the copy in its place, so the file ends after the last record. It has to run after the
 * last writeSpec, and afterwards fileout is null, so another file needs a new writeFileHeader.
 */
public void writefoot(int l ){

	// pos, the end of the last record written, becomes the length of the copy.
	int pos = rwBuf.position();
	rwBuf.position(6);                             
	rwBuf.putShort((short) l);

		ByteBuffer rwBuf1 = null;
	   File file1 = new File(filename + ".svf");
	   try{
			FileChannel rwChannel1 = new RandomAccessFile(file1, "rwd").getChannel();
			rwBuf1 = ByteBuffer.allocate(pos);
			// The copy is mapped at exactly pos bytes; mapping past the end of a new file extends
			// it to that length.
			rwBuf1 = rwChannel1.map(FileChannel.MapMode.READ_WRITE, 0, pos);
			System.out.println(roBuf.position()+"-"+roBuf.capacity());
 	       rwBuf.position(0);
 	       // Copies byte by byte from offset 0 of the original mapping.
 	       for (int i =0; i< pos; i++){
 	    	    rwBuf1.put(rwBuf.get());
 	       }
 	       rwBuf = null;
 	       rwBuf1 = null;
	       	rwChannel.close();
		     rwChannel1.close();
			// A mapped buffer is released only when it is garbage collected, so a collection is
			// requested before the files are deleted and renamed.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// the output keeps every record written; only the unfinished copy goes
			file1.delete();
			return;
		} 

	   // Replaces the original file with the trimmed copy.
	   fileout.delete();
	   file1.renameTo(fileout);
	   
	   
	 file1 = null;
	 fileout = null;

	   System.gc();

}


/**
 * Reads a spectra file header through the native getFileHeader on a fresh instance. It publishes
 * the sample count, serial number and file ID to the statics, and derives nw from the wavelength
 * range instead of reading it. It returns the native result when that isn't 0, otherwise 0.
 */
public static int getFileHeader_old(String svffile){

    if(DEBUG>1) System.out.println("Hello World 2");
    Ucal_2 s = new Ucal_2();
    // wi is set to -2.0 before the native call, and nw is then computed from the values sw, ew and
    // wi hold after it.
    wi = -(float)2.0;
    int reclen = 22;
    s.svfname = svffile;
    if(DEBUG>1) System.out.println("- " + s.ns + " " + s.svfname + "--");
    if(DEBUG>1) System.out.println(
      "- " + s.ns + " " 
      + nc + " " 
      + sw 
      + "-" 
      + ew 
      + "," 
      + wi 
      + " " 
      + s.svfname + "--"
      );
    int ans = s.getFileHeader();
    // Example: sw = 400, ew = 2498 and wi = 2 give 2098 / 2 + 1 = 1050 points. The int cast
    // truncates a fractional quotient.
    nw = (int)((ew - sw) / wi) + 1;
    if(DEBUG>1) System.out.println(
        "- " + s.ns + " " 
        + nc + " " 
        + sw 
        + "-" 
        + ew 
        + "," 
        + wi 
        + " " 
        + s.svfname + "--"
        );
    if (ans != 0){
        System.out.println("- ans: " + ans + " --");
        return(ans);
    	}
    if(DEBUG>1) System.out.println("- " + s.ns + " " + s.svfname + "--");
	if(DEBUG>1) System.out.println("- " + sn + " - " + s.mn + "--");
	
	// Only the sample count, serial number and file ID are published here; the other s-prefixed
	// copies keep their old values.
	ssn = sn;
	ssn = sn;
	sns = s.ns;
	FileID = s.fileID;

	for(int i=0;i<s.ns;i++){
	}

	return(0);

}

/**
 * Reads the header natively, derives nw and saves the axis to the statics. It then fetches each
 * spectrum with the native getSpectrum and copies its first nw values into spect_l. It returns -1
 * when the file exceeds maxspc or maxdp; a nonzero native header result is printed and reading
 * continues.
 */
public static int getSpectra_old(String svffile){

    if(DEBUG>1) System.out.println("Hello World 6");
    Ucal_2 s = new Ucal_2();
    wi = -(float)2.0;
    int reclen = 22;
    s.svfname = svffile;
	 if(DEBUG>1) System.out.println("-- " + s.ns + " " + s.svfname + "--");
	 int ans = s.getFileHeader();
    if (ans != 0)
    {
        System.out.println("-- " + ans + " --");
    }
    if(DEBUG>1) System.out.println("- " + s.ns + " " + nc + " " + sw + "-" + ew + "," + wi + " " + s.svfname + "--");
	 if(DEBUG>1) System.out.println("- " + (1 + (ew - sw) / wi) + "--");
	 nw = (int)((ew - sw) / wi) + 1;
	sns = s.ns;
    snw = nw;
    ssw = sw ;
    swi = wi;
    sew = ew;
    ssn = sn;

	FileID = s.fileID;

	// The limits are checked after the axis has been saved, so a rejected file still leaves its
	// values in ssw, sew, swi and snw.
	if ((snw>maxdp) || (sns>maxspc)) {
		 System.out.println(
		    "Too many samples or too many wavelengths in SVF file.");
	   return(-1);
    }

	for(int i=0;i<sns;i++){
		// spect is replaced by the array the native call returns and then copied into row i.
		// sampledate_l takes the day count plus the fraction from the two statics.
		spect = s.getSpectrum(i,spect);
		sampledate_l[i] = sampledateint+sampledate;
		sampledateS_l.add(i, s.sampledateS);
    	if(DEBUG>1) System.out.println(i +" # "+s.samplename+ " # "+s.sampleID+" # "+s.sampledateS + " #");

		if (i< maxspc)
		for (int ii=0;ii<nw;ii++){
			spect_l[i][ii] = spect[ii]; 
		}
	}

	return(0);

}

/**
 * Reads a calibration file's header natively, then each calibration's header, collecting the names
 * into snameeqa and each calibration's wavelength range. It then sets ssw, sew and swi to the
 * smallest start, largest end and smallest step found, and snw to the point count of that range.
 * It returns the first nonzero native result, otherwise 0.
 */
public static int getFileHeaderPRD(String prdfile){

    if(DEBUG>1) System.out.println("Hello World 3");
    Ucal_2 s = new Ucal_2();

	// Forward slashes become backslashes before the path reaches the native reader.
	prdfile = prdfile.replace('/','\\');
    s.prdname = prdfile;
	 System.out.println(s.prdname);

	 int ans = s.getFileHeaderPRD();
    if (ans != 0)
    {
        System.out.println("Ans " + ans);
        return(ans);
    }
	 if(DEBUG>1)System.out.println("--" + s.prdname + "--" + noeqa + "--");
	 int j;
    // snameeqa is rebuilt from empty on each call, so the names are indexed from 0.
    snameeqa = new ArrayList<String>(0);
    ArrayList<Float> swl = new ArrayList<Float>(0);
    ArrayList<Float> ewl = new ArrayList<Float>(0);
    ArrayList<Float> wil = new ArrayList<Float>(0);
    for (j = 0; j < noeqa; j++)
    {
        ans = s.getFileHeaderPRDcn(j);
        if (ans != 0)
        {
            System.out.println("Ans "+ans);
            return(ans);
        }
        if(DEBUG>1)System.out.println(s.const_name + " #");
        snameeqa.add(j, rem(s.const_name));
        // sw, ew and wi are read after each per-calibration call, giving one entry per calibration
        // in swl, ewl and wil.
        swl.add(sw);
        ewl.add(ew);
        wil.add(wi);
        
        smne = s.mn;
        
        if(DEBUG>1)System.out.println("-- cal: " + j + "--" + s.prdname + "--" + sn + "--" + s.mn + "--" );
    }
    snoeqa = noeqa;
    
    // common wavelength range over all calibrations
    ssw = 100000f;
    sew=-1f;
    swi=100000f;
    
    for (j = 0; j < snoeqa; j++)
    {
       if(swl.get(j) < ssw) ssw = swl.get(j);
       if(ewl.get(j) > sew) sew = ewl.get(j);
       if(wil.get(j) < swi) swi = wil.get(j);
    
	    
    }
    // Example: calibrations from 400 to 2500 with step 2 and from 1100 to 2498 with step 4 give
    // ssw 400, sew 2500, swi 2 and snw 2100 / 2 + 1 = 1051. With noeqa 0 the starting values stay,
    // and snw = (int)(-100001 / 100000) + 1 = 0.
    snw = (int)((sew - ssw) / swi) + 1;
    
	return(0);

}

/**
 * Predicts every sample of svffile with every calibration of prdfile through the native routines.
 * It reads the spectra header, the PRD header and each calibration name, checks the pair with
 * checkFiles, then calls getPredict for each sample and spreads the erga blocks into erg, GD and
 * ND. It also records each sample's name, ID, date and calibration count. It returns the first
 * nonzero native result, otherwise 0.
 */
public static int getPredict(String svffile,String prdfile){

    if(DEBUG>1) System.out.println("Hello World 4");
    Ucal_2 s = new Ucal_2();

	int reclen = 22;
    s.svfname = svffile;
	 if(DEBUG>0)System.out.println("--" + s.ns + " " + s.svfname + "--");
	 int ans = s.getFileHeader();
	 
    if (ans != 0)
    {
        System.out.println("-- " + ans + " --");
        return(ans);
    }
    for (int i = 0; i < s.ns; i++)
    {
    }

    s.prdname = prdfile.replace('/', '\\');
    FileID = s.fileID;
	 if(DEBUG>1)System.out.println("1-" + s.prdname + "--");
	 ans = s.getFileHeaderPRD();
    if (ans != 0)
    {
        System.out.println("Ans " + ans);
        return(ans);
    }
	 if(DEBUG>1)System.out.println("2-" + s.prdname + "--");
    for (int j = 0; j < noeqa; j++)
    {
        ans = s.getFileHeaderPRDcn(j);
        if (ans != 0)
        {
            System.out.println("Ans " + ans);
            return(ans);
        }
        if(DEBUG>1)System.out.println(s.const_name + " #");
        // Each calibration name goes into nameeqa and, through rem, into every sample's name list.
        // The constructor above gave const_name_l fresh lists, so these start empty.
        nameeqa.add(j, s.const_name);
        for (int i = 0; i < s.ns; i++)
        {
            const_name_l[i].add(j, rem(s.const_name));
        }
    }
	 if(DEBUG>1)System.out.println("-- " + noeqa + " -- " + 
			 " -- " + s.ns);

if(DEBUG>1)System.out.println("Checking " + s.prdname + " " + s.svfname);
// checkFiles runs after both headers are loaded; a nonzero result refuses the pair before any
// prediction.
ans = s.checkFiles();
if (ans != 0)
{
    System.out.println("Files don't match: " +
                        s.svfname + " " + s.prdname);
    return(ans);
}

    s.stffile = stfname.replace('/', '\\');

    s.savesvfname = s.prdname + ".svf";
    for (int i = 0; i < s.ns; i++)
    {

        System.out.println("Predicting " + i + " of " + s.ns);

        // erga is replaced by the returned array. It is read at j, j + 64 and j + 128, so it must
        // hold at least 128 + noeqa floats.
        erga = s.getPredict(i,erga,spect);
        if(DEBUG>1)System.out.println(
      i + " # " + 
      s.samplename + " # " + 
      s.sampleID +
      " # " + 
      sampledate + " # " + 
      sampledateint +
      " #");
        // Both parts are widened to double before the sum, and converting a float to double is
        // exact, so the sum avoids float rounding.
        sampledate_l[i] = (double)sampledateint + (double)sampledate;
        sampledateS_l.add(i, s.sampledateS);
    	if(DEBUG>1) System.out.println(i + " # " + sampledateS_l.get(i) + " " + s.sampledateS + " #");

    	if(DEBUG>1)System.out.println(
      "# " + sampledate_l[i] + " #");
        namesample.add(i, rem(s.samplename));
        sampleID_l[i] = s.sampleID;
        noeqa_l[i] = noeqa;
        // prdfile is appended once per sample, after the calibration names added earlier.
        nameeqa.add(prdfile);
        
        // result layout: predictions, then GD at +64, then ND at +128
        for (int j = 0; j < noeqa; j++)
        {
            erg[i][j] = erga[j];
            GD[i][j] = erga[j + 64];
            // GH keeps the GD value of the last calibration; with noeqa = 3 it ends as erga[66].
            GH[i] = erga[j + 64];
            ND[i][j] = erga[j + 128];
            if(DEBUG>1)System.out.println(j + " " +
        		  nameeqa.get(j) + " # " + 
            erga[j] + " # " + 
            erga[j + 64] + " # " + 
            erga[j + 128] + " #" );
        }
    
    }


System.out.println("parameters: " + noeqa + ", samples: " + s.ns);
snoeqa = noeqa;

return(0);

}




/**
 * Predicts samples already held in spect_l, for example loaded by getSpectra, with the
 * calibrations in prdfile. There is no spectra file here, so svfname is empty. It processes sns
 * samples starting at index start, using the wavelength axis and counts saved in the s-prefixed
 * statics. It returns the first nonzero native result, otherwise 0.
 */
public static int getPredict(String prdfile){

    if(DEBUG>1) System.out.println("Hello World 44");
    Ucal_2 s = new Ucal_2();

	int reclen = 22;
    s.svfname = "";
    // The axis comes from the saved copies. getFileHeaderPRD overwrites ssw, sew and swi with the
    // calibrations' combined range, so which axis applies depends on the order of the earlier
    // calls.
    ew = sew;
    sw = ssw;
    wi = swi;
    s.ns = sns;
    nw = snw;
    s.prdname = prdfile.replace('/', '\\');
    if(DEBUG>1) System.out.println("1-" + s.prdname + "--");
	 if(DEBUG>1)System.out.println("Checking " + s.prdname + " " + s.svfname);

	 if(DEBUG>0)System.out.println("SPC: -" + sw + "-" + ew + "-" + wi + "--");
	 if(DEBUG>0)System.out.println("PRD: -" + sn + "-" + s.mn + "--");
    
    
    // Here checkFiles runs before the PRD header is read, the reverse of the two-file path.
    int ans = s.checkFiles();
    if (ans != 0)
    {
        System.out.println("Files don't match: " + s.svfname + " " + s.prdname);
        return(ans);
    }
    
    
    // start reading the product name list
    ans = s.getFileHeaderPRD();
    if (ans != 0)
    {
        System.out.println("Ans "+ans);
        return(ans);
    }
 	 if(DEBUG>1)System.out.println("2-" + s.prdname + "--");
    for (int j = 0; j < noeqa; j++)
    {
        ans = s.getFileHeaderPRDcn(j);
        if (ans != 0)
        {
        System.out.println("Ans "+ans);
            return(ans);
        }
     	if(DEBUG>1)System.out.println(s.const_name + " #");
        // The sample slots are start to start + ns - 1. Each one gets the calibration name and
        // count added.
        for (int i2 = start; i2 < (s.ns+start); i2++)
        {
            const_name_l[i2].add(j, s.const_name);
            noeqa_l[i2] = noeqa;
            // add(i2, ...) inserts at index i2 and shifts later entries, so nameeqa grows by ns
            // for each calibration.
            nameeqa.add(i2, prdfile);
        }
    }
    
 	 if(DEBUG>1)System.out.println("-- " + noeqa + " -- " + 
			 " -- " + s.ns);
	 if(DEBUG>0)System.out.println("PRD: -" + sn + "-" + s.mn + "--");

    s.stffile = stfname.replace('/', '\\');

    // The axis is restored again after the PRD calls, so prediction runs with the saved values
    // whatever those calls left in these statics.
    ew = sew;
    sw = ssw;
    wi = swi;
    s.ns = sns;
    nw = snw;
    s.savesvfname = s.prdname + ".svf";
    for (int i = start; i < (s.ns+start); i++)
    {
        System.out.println(" Predicting " + i + " of " + s.ns);
        	// Copies the first nw points of this sample's stored spectrum into the working array
        	// that goes to the native prediction.
        	for(int j=0;j<nw;j++) {
		spect[j] = spect_l[i][j]; 
    }


        sampledate_l[i] = sampledateint + sampledate;
        sampledateS_l.add(i, s.sampledateS);
    	if(DEBUG>1) System.out.println(i + " # " + sampledateS_l.get(i) + " " + s.sampledateS + " #");

    	if(DEBUG>1)System.out.println(i + " # " + sampledateS_l.get(i) + " " + s.sampledateS + " #");
    	if(DEBUG>0)System.out.println("SPC: -" + sw + "-" + ew + "-" + wi + "--");

    	// The name and ID are set on the instance before the native call.
    	s.samplename = namesample.get(i);
    	s.sampleID = sampleID_l[i];
        
        erga = s.getPredict(i,erga,spect);
        
        for (int j = 0; j < noeqa; j++)
        {
            erg[i][j] = erga[j];
            GD[i][j] = erga[j + 64];
            GH[i] = erga[j + 64];
            ND[i][j] = erga[j + 128];
            if(DEBUG>1)System.out.println(j + " " +
        		  const_name_l[start].get(j) + " # " + 
            erga[j] + " # " + 
            erga[j + 64] + " # " + 
            erga[j + 128] + " #" );
        }
    
    }
if(DEBUG>1)System.out.println("parameters: " + noeqa + ", samples: " + s.ns);
snoeqa = noeqa;
return(0);

	 
	}

/**
 * Adds bias[j] to erg[i][j] for this instance's ns samples and the current noeqa calibrations. On
 * a fresh instance ns is -1, so nothing changes until ns is set, for example by outputstd or
 * getSpectra. Each call adds the offsets again, so two calls double the shift.
 */
public void bias(){

  for (int i = 0; i < ns; i++)
  {
      for (int j = 0; j < noeqa; j++)
      {
          erg[i][j] = erg[i][j] + bias[j];
      }
  }

}

/**
 * Copies the saved sample count and serial number into the instance, then builds nirfile + .xls as
 * an XML spreadsheet with three sheets: predictions from erg, ND values and GD values. Each sheet
 * has a title row, the File ID, a heading row of constituent names, one row per sample with name,
 * date, ID, noeqa values, product and eqafile, then a sample count and the completion time. The
 * output is mapped at a fixed 1,000,000 bytes, and put throws once that capacity is exceeded.
 */
public void outputstd(String nirfile, String eqafile){
	
	ns = sns;
	sn = ssn;
  double TM=0,ME=0,HH=0,Elos=0,GB=0,oADF=0,oNDF=0,XL=0,XP=0,XA=0;
  String text = "...";
  // This local buffer shadows the rwBuf field, so the spectra writer's state is left untouched.
  ByteBuffer rwBuf = ByteBuffer.allocate(1000000);	
 
  	    String outfile = nirfile.concat(".xls");
  		
  	    File file;

  		System.out.println("WriteXML");

  			file = new File(outfile);
  		// An existing report is deleted so that the mapping starts from a new file.
  		if(file.exists()){
  			file.delete();	
  		}

  	    FileChannel rwChannel = null;
  		try{
  			rwChannel =  new RandomAccessFile(file, "rwd").getChannel();
  			// The mapping extends the file to 1,000,000 bytes, so the file has that length however
  			// much XML is written.
  			rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0,   1000000);
  		} catch (FileNotFoundException e) {
  			e.printStackTrace();
  			return;
  		} catch (IOException e) {
  			e.printStackTrace();
  			return;
  		}
  		

  		rwBuf.order(ByteOrder.LITTLE_ENDIAN);

  		rwBuf.position(0);
        String str =  "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
        rwBuf.put((str).getBytes());

  	   str =  "<?mso-application progid=\"Excel.Sheet\"?>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <LastAuthor>Alex Example</LastAuthor>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Created>2008-12-10T16:23:20Z</Created>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <LastSaved>2008-12-10T16:12:08Z</LastSaved>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Version>11.8036</Version>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " </DocumentProperties>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowHeight>8580</WindowHeight>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowWidth>11580</WindowWidth>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowTopX>360</WindowTopX>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowTopY>30</WindowTopY>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <ProtectStructure>False</ProtectStructure>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <ProtectWindows>False</ProtectWindows>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " </ExcelWorkbook>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <Styles>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"Default\" ss:Name=\"Normal\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Alignment ss:Vertical=\"Bottom\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Borders/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Font/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Interior/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Protection/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s21\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Font x:Family=\"Swiss\" ss:Bold=\"1\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s22\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat ss:Format=\"Fixed\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s23\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat ss:Format=\"0.0\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s24\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   // s25 and s26 are the fill styles that each prediction cell gets according to its ND value
  	   // further down.
  	   str =  "  <Style ss:ID=\"s25\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Interior ss:Color=\"#FFC000\" ss:Pattern=\"Solid\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat ss:Format=\"Fixed\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());
  	   
  	  str =  "  <Style ss:ID=\"s26\">\n";
    	 rwBuf.put(         (str).getBytes());

	   str =  "   <Interior ss:Color=\"#FF0000\" ss:Pattern=\"Solid\"/>\n";
    	 rwBuf.put(         (str).getBytes());

	   str =  "   <NumberFormat ss:Format=\"Fixed\"/>\n";
    	 rwBuf.put(         (str).getBytes());

	   str =  "  </Style>\n";
    	 rwBuf.put(         (str).getBytes());
  	   
  	   str =  " </Styles>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <Worksheet ss:Name=\"Predictions\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   // The table declares 100 columns and 1000 rows. The last row written is ns + 15 and the
  	   // last column noeqa + 6, so both have to stay within those bounds.
  	   str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   


      	 if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 // Rows 1 and 2 (title and File ID) carry no index and row 4 holds a fixed note. Later
      	 // rows use ss:Index wherever they skip ahead.
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"4\">\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + "All results are dry matter based (except: DM, H2O and fatty acids)" + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	 
  	    	    	    
      	// Heading row 6 puts constituent i in column i + 4, then a blank cell at noeqa + 4,
      	// Product at noeqa + 5 and Calibration at noeqa + 6. For example, noeqa = 3 puts names in
      	// columns 4 to 6, the blank in 7, Product in 8 and Calibration in 9. Columns 1 to 3 hold
      	// the sample name, date and ID.
      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	int j = 0;
      	int i;
      	for (i = 0; i < noeqa; i++)
      	{
      	    // The headings come from list 0 of const_name_l, which must hold at least noeqa names.
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "H";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + "" + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	// Row 7 puts a % unit over each constituent column.
      	j = 0;
      	for (i = 0; i < noeqa; i++)
      	{
      	    text = "%";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    // Sample rows follow from row 9 onward, one per sample in index order 0 to ns - 1.
  	    for (i = 0; i < ns; i++)
  	    {
  	    // Names and IDs go through xml(), so &, < and > in them don't break the markup.
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    // The date cell holds the raw day count from sampledate_l, written as text.
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	for (j = 0; j < noeqa; j++)
  	          {	
    	    	  TM = erg[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
  	         // highlight by ND: red above 2, orange above 1
  	  	    	if (ND[i][j] > 2)
  	  	    		str =  "       <Cell ss:Index=\"" + (j+4) + "\" ss:StyleID=\"s26\"><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  	    	else{
  	  	    		if (ND[i][j] > 1)
  	  	    			str =  "       <Cell ss:Index=\"" + (j+4) + "\" ss:StyleID=\"s25\"><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  	    		else 
  	  	    			str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";

  	  	    	}
		    	rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	// Product and eqafile are repeated on every row, leaving column noeqa + 4 empty.
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	text = eqafile;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    // TM is a double, so the count prints with a decimal point; for example, 5 samples appear
  	    // as 5.0.
  	    TM = ns;
  	    // Row ns + 10 follows the last sample row, ns + 8, with one blank row between. For
  	    // example, ns = 5 puts the samples in rows 9 to 13 and the count in row 15.
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    

  	    text = "Energy estimation (ME, NEL) according to GfE et al. 2008";
  	    if(DEBUG>3) System.out.println(text);
  	     // Two fixed note rows at ns + 12 and ns + 13.
  	     str =  "   <Row ss:Index=\"" + (ns+12) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    
  	    text = "Dazu hilfsweise Rohaschebestimmung mittels NIRS. Bessere Rohaschewerte gibt es mittels Muffelofen.";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+13) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     // The finish row at ns + 15 holds the label, followed by today's date and time in the
  	     // default zone in two more cells.
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	String DATE_FORMAT_NOW = "yyyy-MM-dd";
      	Calendar cal = Calendar.getInstance();
      	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "    </Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
//  	second worksheet: NDs
  	     str =  " <Worksheet ss:Name=\"NDs\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     // The ND and GD sheets repeat the first sheet's column and row layout, without the note
  	     // rows and with empty unit cells, so the same cell addresses line up across the sheets.
  	     str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa; i++)
      	{
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa; i++)
      	{
      	    text = "";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    for (i = 0; i < ns; i++)
  	    {
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	for (j = 0; j < noeqa; j++)
  	          {	
    	    	  // Plain ND values, without the highlighting of the first sheet.
    	    	  TM = ND[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
	  	  	    	str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  			rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	text = eqafile;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    TM = ns;
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  		    
      	DATE_FORMAT_NOW = "yyyy-MM-dd";
      	cal = Calendar.getInstance();
      	sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "    </Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
//      	third worksheet: GDs
  	     str =  " <Worksheet ss:Name=\"GDs\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa; i++)
      	{
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa; i++)
      	{
      	    text = "";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    for (i = 0; i < ns; i++)
  	    {
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	for (j = 0; j < noeqa; j++)
  	          {	
    	    	  // GD values, from the second block of erga.
    	    	  TM = GD[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
  	  	    	str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  			rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	text = eqafile;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    TM = ns;
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  		    
      	DATE_FORMAT_NOW = "yyyy-MM-dd";
      	cal = Calendar.getInstance();
      	sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     \t</WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "\t</Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     // Closes the workbook after the third sheet.
  	     str =  "</Workbook>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	   

  	 try {
		// The mapping stays usable after the channel closes, so the bytes put above stay in the
		// file.
		rwChannel.close();
	} catch (IOException e) {
		e.printStackTrace();
	}         		
      	 
  	
  	System.out.println("done Writing XML");

  }


/**
 * Writes the same three-sheet workbook as outputstd, but for samples whose calibration counts can
 * differ. Each row writes noeqa_l[i] values, the headings use noeqa_l[0] names from
 * const_name_l[0], and the trailing Product and Calibration columns come after the largest count.
 * There is no ND highlighting and no eqafile; the Calibration column shows nameeqa.get(0) on every
 * row.
 */
public void outputstd2(String nirfile){
	
	ns = sns;
	sn = ssn;
  double TM=0,ME=0,HH=0,Elos=0,GB=0,oADF=0,oNDF=0,XL=0,XP=0,XA=0;
  String text = "...";
  ByteBuffer rwBuf = ByteBuffer.allocate(1000000);	
 
  	    String outfile = nirfile.concat(".xls");
  		
  	    File file;

  		System.out.println("WriteXML");
  	    
  	  int i;
  	  // noeqa becomes the largest noeqa_l entry over the ns samples, and i == 0 resets it first.
  	  // For example, noeqa_l = {3, 5, 4} gives 3, then 5, then 5. With ns = 0 noeqa keeps its old
  	  // value.
  	  for(i=0;i<ns;i++){
  	    	noeqa =  Math.max(i == 0 ? 0 : noeqa, noeqa_l[i]);
  		}


  			file = new File(outfile);
  		if(file.exists()){
  			file.delete();	
  		}

  	    FileChannel rwChannel = null;
  		try{
  			rwChannel =  new RandomAccessFile(file, "rwd").getChannel();
  			rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0,   1000000);
  		} catch (FileNotFoundException e) {
  			e.printStackTrace();
  			return;
  		} catch (IOException e) {
  			e.printStackTrace();
  			return;
  		}
  		

  		rwBuf.order(ByteOrder.LITTLE_ENDIAN);

  		rwBuf.position(0);
        String str =  "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
        rwBuf.put((str).getBytes());

  	   str =  "<?mso-application progid=\"Excel.Sheet\"?>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <LastAuthor>Alex Example</LastAuthor>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Created>2008-12-10T16:23:20Z</Created>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <LastSaved>2008-12-10T16:12:08Z</LastSaved>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Version>11.8036</Version>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " </DocumentProperties>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowHeight>8580</WindowHeight>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowWidth>11580</WindowWidth>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowTopX>360</WindowTopX>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <WindowTopY>30</WindowTopY>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <ProtectStructure>False</ProtectStructure>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <ProtectWindows>False</ProtectWindows>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " </ExcelWorkbook>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <Styles>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"Default\" ss:Name=\"Normal\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Alignment ss:Vertical=\"Bottom\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Borders/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Font/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Interior/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Protection/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s21\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Font x:Family=\"Swiss\" ss:Bold=\"1\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s22\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat ss:Format=\"Fixed\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s23\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat ss:Format=\"0.0\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Style ss:ID=\"s24\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <NumberFormat/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  </Style>\n";
      	 rwBuf.put(         (str).getBytes());
  	   
  	   
  	   str =  " </Styles>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  " <Worksheet ss:Name=\"Predictions\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
      	 rwBuf.put(         (str).getBytes());

  	   


      	 if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"4\">\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + "All results are dry matter based (except: DM, H2O and fatty acids)" + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	 
  	    	    	    
      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	int j = 0;
      	// The headings cover only sample 0's calibrations. For example, noeqa_l[0] = 3 with a
      	// maximum of 5 puts names in columns 4 to 6, Product in 10 and Calibration in 11.
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "H";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + "" + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = "%";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    for (i = 0; i < ns; i++)
  	    {
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	// Each row writes its own calibration count, so rows with fewer calibrations leave the
  	    	// later constituent cells empty.
  	    	for (j = 0; j < noeqa_l[i]; j++)
  	          {	
    	    	  TM = erg[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
	  	  	    	str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  			rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	// nameeqa must not be empty, since its entry at index 0 fills the Calibration column
  	    	// for every sample.
  	    	text = nameeqa.get(0);
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    TM = ns;
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    

  	    text = "Energy estimation (ME, NEL) according to GfE et al. 2008";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+12) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    
  	    text = "Dazu hilfsweise Rohaschebestimmung mittels NIRS. Bessere Rohaschewerte gibt es mittels Muffelofen.";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+13) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	String DATE_FORMAT_NOW = "yyyy-MM-dd";
      	Calendar cal = Calendar.getInstance();
      	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "    </Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
//  	second worksheet: NDs
  	     str =  " <Worksheet ss:Name=\"NDs\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = "";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    for (i = 0; i < ns; i++)
  	    {
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	// ND values, up to this sample's own calibration count.
  	    	for (j = 0; j < noeqa_l[i]; j++)
  	          {	
    	    	  TM = ND[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
	  	  	    	str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  			rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	text = nameeqa.get(0);
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    TM = ns;
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  		    
      	DATE_FORMAT_NOW = "yyyy-MM-dd";
      	cal = Calendar.getInstance();
      	sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "    </Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
//      	third worksheet: GDs
  	     str =  " <Worksheet ss:Name=\"GDs\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "  <Table ss:ExpandedColumnCount=\"100\" ss:ExpandedRowCount=\"1000\" x:FullColumns=\"1\"\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   x:FullRows=\"1\" ss:DefaultColumnWidth=\"30\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"80\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"55\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"3\" ss:AutoFitWidth=\"0\" ss:Width=\"90\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	 str =  "   <Column ss:Index=\"18\" ss:AutoFitWidth=\"0\" ss:Width=\"90\" ss:Span=\"1\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
      	if (DEBUG>1) System.out.println("Hello output\n");
  	    	    	    
      	 text =  "Prediction of file " + nirfile + " with serial number " + sn;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());
      	
      	text = "File ID: " + FileID;
      	str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n" +
  	     "   </Row>\n";
    		rwBuf.put(         (str).getBytes());

      	str =  "   <Row ss:Index=\"6\">\n  ";
   		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = const_name_l[0].get(i);
      	    if(DEBUG>3) System.out.println(text);
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}


      	
  	    text = "";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Product";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "Calibration";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + 
  	    "</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

      	
      	str =  "</Row>\n" +
      	     "   <Row>\n";
    		rwBuf.put(         (str).getBytes());

      	j = 0;
      	for (i = 0; i < noeqa_l[0]; i++)
      	{
      	    text = "";
      	     str =  "   <Cell ss:Index=\"" + (i + 4) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
      	}
        str =  "        <Cell ss:Index=\"" + (noeqa+4) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());
        str =  "        <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + ""+ "</Data></Cell>\n";
    	rwBuf.put(         (str).getBytes());

      	str =  "</Row>\n";
    		rwBuf.put(         (str).getBytes());
      	    	    
  	    text = "Sample";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "   <Row>\n" +
  	    "     <Cell><Data ss:Type=\"String\">" + text + 
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());      	    
  	    

  	    text = "Date";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n";
		rwBuf.put(         (str).getBytes());

  	    text = "ID:";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "        <Cell><Data ss:Type=\"String\">" + text +
  	    		"</Data></Cell>\n" +
  	     "</Row>\n";
		rwBuf.put(         (str).getBytes());


      	
  	    for (i = 0; i < ns; i++)
  	    {
  	    text = xml(namesample.get(i));
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Row  ss:StyleID=\"s22\">\n" +
      	     "       <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());

  	    text = "..........";
  	    if(DEBUG>3) System.out.println(text);
  	    str =  "       <Cell ><Data ss:Type=\"String\">" + sampledate_l[i] + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = xml(sampleID_l[i]);
  	    if(DEBUG>3) System.out.println(text);
  	    str =  " <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());


  	    	TM = 0;
  	    	// GD values, up to this sample's own calibration count.
  	    	for (j = 0; j < noeqa_l[i]; j++)
  	          {	
    	    	  TM = GD[i][j];
  	         if(DEBUG>3) System.out.println(nameeqa.get(j) + " " + TM + "...");
  	  	    	str =  "       <Cell ss:Index=\"" + (j+4) + "\" ><Data ss:Type=\"Number\">" + TM + "</Data></Cell>\n";
  	  			rwBuf.put(         (str).getBytes());

       }
  	    	
  	    	
  	    	text = product;
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+5) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());

  	    	text = nameeqa.get(0);
  	    	str =  "      <Cell ss:Index=\"" + (noeqa+6) + "\"><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
            rwBuf.put(         (str).getBytes());
	    	

	      	str =  "  </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    }
  	    TM = ns;
  	    str =  
  	    	"   <Row ss:Index=\"" + (ns+10) + "\">\n" +
  	     "    <Cell><Data ss:Type=\"Number\">" + TM +
  	     "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    text = " samples predicted";
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + 
  	     "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	    	    
   	    text = "Finished:";
   	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Row ss:Index=\"" + (ns+15) + "\">\n" +
  	     "     <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n";
    		rwBuf.put(         (str).getBytes());
  		    
      	DATE_FORMAT_NOW = "yyyy-MM-dd";
      	cal = Calendar.getInstance();
      	sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n ";
    		rwBuf.put(         (str).getBytes());
  	    
  	     DATE_FORMAT_NOW = "HH:mm:ss";
         sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
      	text = sdf.format(cal.getTime());
  	    if(DEBUG>3) System.out.println(text);
  	     str =  "   <Cell><Data ss:Type=\"String\">" + text + "</Data></Cell>\n   </Row>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     </Table>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Header x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <Footer x:Margin=\"0.4921259845\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PageMargins x:Bottom=\"0.984251969\" x:Left=\"0.78740157499999996\"\n" + 
  	     "        x:Right=\"0.78740157499999996\" x:Top=\"0.984251969\"/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </PageSetup>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <ValidPrinterInfo/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <PaperSizeIndex>9</PaperSizeIndex>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <HorizontalResolution>600</HorizontalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "       <VerticalResolution>600</VerticalResolution>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      </Print>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <Selected/>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectObjects>False</ProtectObjects>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "      <ProtectScenarios>False</ProtectScenarios>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "     \t</WorksheetOptions>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     str =  "\t</Worksheet>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	     // Closes the workbook after the third sheet.
  	     str =  "</Workbook>\n";
    		rwBuf.put(         (str).getBytes());
  	    
  	   

  	 try {
		// The mapping stays usable after the channel closes, so the bytes put above stay in the
		// file.
		rwChannel.close();
	} catch (IOException e) {
		e.printStackTrace();
	}         		
      	 
  	
  	System.out.println("done Writing XML");

  }
}
