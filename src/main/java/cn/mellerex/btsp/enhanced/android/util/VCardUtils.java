/*
 * Converts between UTF-8 vCard files and VCard objects. readVCard splits each line at its first
 * colon into type parameters and semicolon-separated values, and copies the properties it
 * recognises into a new VCard. readVCardString returns the raw lines of selected properties.
 * writeVCard builds vCard 3.0 text from the non-empty fields and replaces the target file. The ADR
 * line that writeVCard emits has a shape readVCard decodes, so address and zip code survive a
 * write followed by a read.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.util.Log;

import cn.mellerex.btsp.enhanced.android.model.VCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class  VCardUtils {

	private static final String TAG = "VCardUtils";
	
	/**
	 * 读取vCard文件 解析成VCard对象
	 * @param vcardPath vcard文件全路径
	 * @return
	 */
	public static VCard readVCard(String vcardPath) throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(vcardPath),  
                "UTF-8"));  
        String line = "";  
        VCard vCard = new VCard();
        String vcardString = "";
        String[] values=null;
        Set<String> types = null;
        try {
        while ((line = br.readLine()) != null) {   
        	values = line.substring(line.indexOf(":") + 1).split(";");
        	// The parameters come from the text before the first colon, with TYPE= removed and
        	// split on semicolons and commas, so TEL;CELL;VOICE and TEL;TYPE=CELL,VOICE both yield
        	// {TEL, CELL, VOICE}; a line with no colon makes this substring throw
        	// StringIndexOutOfBoundsException.
        	types = new HashSet<String>(Arrays.asList(line.substring(0, line.indexOf(":"))
        			.replaceAll("TYPE=", "").split("[;,]")));
        	// Properties match by prefix, and FN, TITLE, URL and EMAIL keep only their first
        	// value, dropping anything after a semicolon.
        	if(line.startsWith("FN")) {
        		vCard.name = values[0];
        	} else if(line.startsWith("ORG")) {
        		vCard.company = values[0];
        		if(values.length > 1) {
        			vCard.department = values[1];
        		}
        	} else if(line.startsWith("TITLE")) {
        		vCard.position = values[0];
        	} else if(line.startsWith("TEL")) {
        		// WORK is checked before CELL and HOME. TEL lines with none of these three types
        		// set nothing, including the OTHER lines that writeVCard emits for phsPhone and
        		// otherPhone.
        		if(types.contains("WORK")) {
        			if(types.contains("FAX")) {
        				vCard.fax = values[0];
        			} else {
        				vCard.officePhone = values[0];
        			}
        		} else if(types.contains("CELL")) {
        			// The first CELL number fills mobile1; each later one overwrites mobile2.
        			if(Utils.isEmpty(vCard.mobile1)) {
        				vCard.mobile1 = values[0];
        			} else {
        				vCard.mobile2 = values[0];
        			}
        		} else if(types.contains("HOME")) {
        			vCard.homePhone = values[0];
        		}
        	} else if(line.startsWith("ADR")) {
        		// ADR fields: pobox;ext;street;city;province;zipCode;country
        		if(values.length == 7) {
        			// Parts are joined with no separator, country first: ;;Main
        			// St;City;Prov;100;CN gives address CNProvCityMain St and zip code 100.
        			vCard.address = values[6]+values[4]+values[3]+values[2];
        			vCard.zipCode = values[5];
        		} else if(values.length == 6) {
        			// writeVCard's ;;street;;;zip; lands here because String.split drops the
        			// trailing empty value and leaves six. The empty city and province add
        			// nothing, so the address comes back as written; without a zip code only three
        			// values remain.
        			vCard.address = values[4]+values[3]+values[2];
        			vCard.zipCode = values[5];
        		} else if(values.length == 5) {
        			vCard.address = values[4]+values[3]+values[2];
        		} else if(values.length == 4) {
        			vCard.address = values[3]+values[2];
        		} else if(values.length == 3) {
        			vCard.address = values[2];
        		}
        	} else if(line.startsWith("URL")) {
        		vCard.website = values[0];
        	} else if(line.startsWith("EMAIL")) {
        		vCard.email = values[0];
        	}
        		
        	vcardString += line + "\n";
        }
        } finally {
        	br.close();
        }
		return vCard;
	}
	
	/**
	 * 读取vCard文件为vCardString
	 * @param vcardPath vcard文件全路径
	 * @return
	 */
	public static String readVCardString(String vcardPath) throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(vcardPath),  
                "UTF-8"));  
        String line = "";  
        String vcardString = "";
        while ((line = br.readLine()) != null) {   
        	// Only these properties are kept, in file order and matched by prefix, each followed
        	// by a newline; ADR lines and every other property are dropped.
        	if(line.startsWith("BEGIN")
        			|| line.startsWith("VERSION")
        			|| line.startsWith("FN")
        			|| line.startsWith("ORG")
        			|| line.startsWith("TITLE")
        			|| line.startsWith("TEL")
        			|| line.startsWith("URL")
        			|| line.startsWith("EMAIL")
        			|| line.startsWith("END")) {
        		vcardString += line + "\n";
        	}
        }
        br.close();
		return vcardString;
	}
	
	/**
	 * 写入VCard到vCard文件
	 * @param vCard
	 * @param vcardPath vcard文件全路径
	 */
	public static void writeVCard(VCard vCard, String vcardPath) throws Exception{
		Log.d(TAG, "writeVCard " + vcardPath);
		Log.d(TAG, "vCard="+vCard);
		File vCardFile = new File(vcardPath);
		if(vCardFile.exists()) vCardFile.delete();
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(vcardPath),"UTF-8");
		StringBuffer sb = new StringBuffer();
		sb.append("BEGIN:VCARD\n");
		sb.append("VERSION:3.0\n");
		if(!Utils.isEmpty(vCard.name)) 
			sb.append("FN:").append(vCard.name).append("\n");
		// With only a department this writes ORG:;dept, which readVCard reads back as an empty
		// company plus that department.
		if(!Utils.isEmpty(vCard.company) || !Utils.isEmpty(vCard.department)) {
			sb.append("ORG:");
			if(!Utils.isEmpty(vCard.company)) sb.append(vCard.company);
			if(!Utils.isEmpty(vCard.department)) sb.append(";").append(vCard.department);
			sb.append("\n");
		}
		if(!Utils.isEmpty(vCard.position)) 
			sb.append("TITLE:").append(vCard.position).append("\n");
		if(!Utils.isEmpty(vCard.mobile1)) 
			sb.append("TEL;CELL;VOICE:").append(vCard.mobile1).append("\n");
		if(!Utils.isEmpty(vCard.mobile2)) 
			sb.append("TEL;CELL;VOICE:").append(vCard.mobile2).append("\n");
		if(!Utils.isEmpty(vCard.officePhone)) 
			sb.append("TEL;WORK;VOICE:").append(vCard.officePhone).append("\n");
		if(!Utils.isEmpty(vCard.fax)) 
			sb.append("TEL;WORK;FAX:").append(vCard.fax).append("\n");
		if(!Utils.isEmpty(vCard.homePhone)) 
			sb.append("TEL;HOME;VOICE:").append(vCard.homePhone).append("\n");
		if(!Utils.isEmpty(vCard.phsPhone)) 
			sb.append("TEL;OTHER;VOICE:").append(vCard.phsPhone).append("\n");
		if(!Utils.isEmpty(vCard.otherPhone)) 
			sb.append("TEL;OTHER;VOICE:").append(vCard.otherPhone).append("\n");
		if(!Utils.isEmpty(vCard.address) || !Utils.isEmpty(vCard.zipCode)) {
			// The address fills the street slot and the zip code the postal-code slot, with all
			// other parts empty: ;;street;;;zip;.
			sb.append("ADR;WORK:").append(";;");
			if(!Utils.isEmpty(vCard.address)) 
				sb.append(vCard.address);
			sb.append(";;;");
			if(!Utils.isEmpty(vCard.zipCode)) 
				sb.append(vCard.zipCode); 
			sb.append(";").append("\n");
		}
		if(!Utils.isEmpty(vCard.website)) 
			sb.append("URL;WORK:").append(vCard.website).append("\n");
		if(!Utils.isEmpty(vCard.email)) 
			sb.append("EMAIL;PREF;INTERNET:").append(vCard.email).append("\n");
		sb.append("END:VCARD\n");
		try {
			writer.write(sb.toString());
		} finally {
			writer.close();
		}
	}
}
