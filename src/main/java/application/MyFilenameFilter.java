/*
 * Accepts file names by prefix and extension, with extension aliases and a wildcard prefix.
 */
package application;

import java.io.File;
import java.io.FilenameFilter;

public class MyFilenameFilter implements FilenameFilter {

	private String start;
	private String ext;

	public MyFilenameFilter(String start, String ext) {
		this.start = start;
		this.ext = ext;
	}

	/**
	 * Only the name is lower-cased, so ext must be lower-case to match, while start is compared
	 * case-sensitively. ".dx" also admits ".jdx", and ".0" also admits ".1" to ".4". A start
	 * containing "*" has its asterisks dropped and then only needs to occur somewhere in the name,
	 * so "ab*" with ".spc" accepts "xab1.spc".
	 */
	public boolean accept(File dir, String name) {
		if(name.toLowerCase().endsWith(ext) && name.startsWith(start)){
			return true;
		}
		else if(ext.equals(".dx") && name.toLowerCase().endsWith(".jdx") && name.startsWith(start)){
			return true;
		}
		else if(ext.equals(".0") && name.toLowerCase().endsWith(".1") && name.startsWith(start)){
			return true;
		}
		else if(ext.equals(".0") && name.toLowerCase().endsWith(".2") && name.startsWith(start)){
			return true;
		}
		else if(ext.equals(".0") && name.toLowerCase().endsWith(".3") && name.startsWith(start)){
			return true;
		}
		else if(ext.equals(".0") && name.toLowerCase().endsWith(".4") && name.startsWith(start)){
			return true;
		}
		else if(start.contains("*") && name.toLowerCase().endsWith(ext) && name.contains(start.replace("*", ""))){
			return true;
			}
		else {
			return false;
		}

	}
}
