/*
 * Row model holding eight values, each wrapped in a JavaFX property and read through boxed
 * getters. One constructor fills every value; the other leaves the strings null and the numbers
 * zero.
 */
package application;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Entry{
	private SimpleStringProperty annot;
	private SimpleIntegerProperty ns;
	private SimpleIntegerProperty nw;
	private SimpleDoubleProperty fd;
	private SimpleDoubleProperty ld;
	private SimpleStringProperty sn;
	private SimpleStringProperty filename;
	private SimpleStringProperty remark;

	/**
	 * Every property is created here even when it has no value, so getters and setters never meet
	 * a null property; strings start as null, numbers as 0 and 0.0.
	 */
	public Entry(){
		this.annot = new SimpleStringProperty();
		this.ns = new SimpleIntegerProperty();
		this.nw = new SimpleIntegerProperty();
		this.fd = new SimpleDoubleProperty();
		this.ld = new SimpleDoubleProperty();
		this.sn = new SimpleStringProperty();
		this.filename = new SimpleStringProperty();
		this.remark = new SimpleStringProperty();

	}

	public Entry(String annot, int ns, int nw, double fd, double ld, String sn, String filename, String remark){
		this.annot = new SimpleStringProperty(annot);
		this.ns = new SimpleIntegerProperty(ns);
		this.nw = new SimpleIntegerProperty(nw);
		this.fd = new SimpleDoubleProperty(fd);
		this.ld = new SimpleDoubleProperty(ld);
		this.sn = new SimpleStringProperty(sn);
		this.filename = new SimpleStringProperty(filename);
		this.remark = new SimpleStringProperty(remark);
	}

	public String getAnnot() {
		return annot.get();
	}

	/**
	 * The getters box the primitive property value, so the numeric getters never return null.
	 */
	public Integer getNs() {
		return ns.get();
	}

	public Integer getNw() {
		return nw.get();
	}

	public Double getFd() {
		return fd.get();
	}

	public Double getLd() {
		return ld.get();
	}

	public String getSn() {
		return sn.get();
	}

	public String getFilename() {
		return filename.get();
	}

	public String getRemark() {
		return remark.get();
	}

	public void setAnnot(String annot) {
		this.annot.set(annot);
	}
	public void setSN(String sn) {
		this.sn.set(sn);
	}
	/**
	 * The numeric setters take boxed values and unbox them when calling set, so passing null
	 * throws NullPointerException.
	 */
	public void setNS(Integer ns) {
		this.ns.set(ns);
	}
	public void setNW(Integer nw) {
		this.nw.set(nw);
	}

	public void setFD(Double fd) {
		this.fd.set(fd);
	}

	public void setLD(Double ld) {
		this.ld.set(ld);
	}
	/**
	 * Setter names do not mirror the getters (setFilenName, setSN, setNS and so on), so callers
	 * cannot derive one from the other.
	 */
	public void setFilenName(String fName) {
		this.filename.set(fName);
	}
	public void setRemark(String remark) {
		this.remark.set(remark);
	}

}
