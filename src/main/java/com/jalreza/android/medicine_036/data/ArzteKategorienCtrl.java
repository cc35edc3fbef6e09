/*
 * Loads the fachgebiete and fachklinik raw CSV resources into lists of string rows for category
 * choices. The constructor does all the reading, and the getters only return the lists it built.
 * Each single list starts with a "no selection" row. The combined list holds that row, a
 * fachgebiet heading, all fachgebiet rows, a fachklinik heading, then all fachklinik rows.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;

import com.gesund.android.medicine_036.R;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class ArzteKategorienCtrl {
	private Context context;
	private ArrayList<String[]> allCategories;
	private ArrayList<String[]> fachgebiet;
	private ArrayList<String[]> fachklinik;
	
	public ArzteKategorienCtrl(Context context) {
		this.context = context;
		try {
			// Each placeholder row has three entries: the localized label followed by two single
			// spaces.
			String[] keineAuswahl = {context.getString(R.string.arztsuche_keine_auswahl), " ", " "};
			String[] fachgebietText = {context.getString(R.string.arztsuche_fachgebiet), " ", " "};
			String[] fachklinikText = {context.getString(R.string.arztsuche_fachklinik), " ", " "};
			allCategories = new ArrayList<String[]>();
			allCategories.add(keineAuswahl);
			allCategories.add(fachgebietText);
			fachgebiet = new ArrayList<String[]>();
			// The same keineAuswahl array instance is placed in all three lists, so changing it in
			// one list changes it in the others.
			fachgebiet.add(keineAuswahl);
			InputStream inputStream = context.getResources().openRawResource(R.raw.fachgebiete);
			Reader fachgebieteReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
			// The reader splits fields on ';', treats '"' as the quote character and skips the
			// first line of the file.
			CSVReader reader = new CSVReader(fachgebieteReader, ';', '"', 1);
			
			String[] values;
			// readNext returns null at end of file. Each row goes into both the section list and
			// the combined list, keeping file order.
			while((values = reader.readNext()) != null){
				fachgebiet.add(values);
				allCategories.add(values);
			}
			try {
    			reader.close();
    			if(inputStream != null)
    				inputStream.close();
            }catch(Exception e){
            	e.printStackTrace();
            }
			
			// The fachklinik heading is added only after every fachgebiet row, so the combined
			// list keeps its two sections in order.
			allCategories.add(fachklinikText);
			fachklinik = new ArrayList<String[]>();
			fachklinik.add(keineAuswahl);
			inputStream = context.getResources().openRawResource(R.raw.fachklinik);
			Reader fachklinikReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
			reader = new CSVReader(fachklinikReader, ';', '"', 1);
			while((values = reader.readNext()) != null){
				fachklinik.add(values);
				allCategories.add(values);
			}
			try {
    			reader.close();
    			if(inputStream != null)
    				inputStream.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch (Exception e) {
			// A failure is only printed. Lists assigned before it keep what was read, and later
			// fields stay null, so a getter can return null.
			e.printStackTrace();
		}
	}
	public ArrayList<String[]> getFachgebietList(){
		return fachgebiet	;
	}
	public ArrayList<String[]> getFachklinikList(){
		return fachklinik	;
	}
	public ArrayList<String[]> getAllLists(){
		return allCategories;
	}

}
