/*
 * Shows one student's marks as a grouped bar chart, with one exam chosen at a time from a spinner.
 * At creation it reads a JSON string saved under "graph_data" in shared preferences. It removes
 * every backslash and drops the first and last character, then keeps the "exam_marks" object. Each
 * key of that object becomes a spinner entry after a placeholder. Choosing an entry looks up that
 * exam's array and draws three bars per subject: the student's percentage, the class average and
 * the top score. The subject names list is cleared and refilled on each choice and serves as the
 * x-axis labels.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zenrobex.genesis.utils.Progress_report_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph_updated extends Activity{
	
	TextView back;
	BarChart chart ;
	SharedPreferences sharedPreferences;
	HashMap<String , ArrayList<Progress_report_data>> progress_data = new HashMap<String, ArrayList<Progress_report_data>>();
	Spinner terms;
	JSONObject jobj;
	/**
	 * X-axis labels for the chosen exam, one per subject, so label i belongs to the bars at x
	 * index i; getXAxisValues hands out this same list.
	 */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * Spinner entries, so a spinner position is also an index here; real exam keys follow the
	 * placeholder.
	 */
	ArrayList<String> exams = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and fullscreen requests come before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_graph_updated);
		
		chart = (BarChart) findViewById(R.id.chart);
		terms = (Spinner)findViewById(R.id.terms);
		back = (TextView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This activity only reads from the preferences file, through getMyObject("graph_data").
		sharedPreferences = getSharedPreferences("Progreaa_report_data", MODE_PRIVATE);
		// Index 0 is a placeholder, so real exam keys start at index 1. This keeps spinner
		// positions and indexes into exams the same.
		exams.add("Select Exam");
		// The parsing and all spinner setup share this one try. If "graph_data" is absent,
		// getMyObject returns "" and substring(1, -1) throws. The catch at the end logs that, and
		// the spinner gets no adapter or listener.
		try{
			Log.e("progress_datavvvvbvb ","bb"+getMyObject("graph_data").replaceAll("\\\\", ""));
			// stored value is wrapped in one extra character on each side
			jobj = new JSONObject(getMyObject("graph_data").replaceAll("\\\\", "").substring(1, getMyObject("graph_data").replaceAll("\\\\", "").length()-1)).getJSONObject("exam_marks");
			Log.e("progress_datavvv ",jobj.toString());
		
			Iterator<String> iter = jobj.keys();
		while (iter.hasNext()) {
		    String key = iter.next();
		    exams.add(key);     
		}
		
		terms.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, exams));
		
		// With at least one exam, the first real exam is preselected. The spinner reports its
		// selection to the listener once laid out, so a chart appears without a tap.
		if(exams.size()>1){
		terms.setSelection(1);
		}
		
		terms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
            	 
            	try{
  				  // Choosing the placeholder looks up the key "Select Exam". getJSONArray throws
  				  // for a missing key, the empty catch below absorbs it, and the chart keeps what
  				  // it showed before.
  				  JSONArray marks = jobj.getJSONArray(exams.get(position));
  				  ArrayList<Progress_report_data> children = new ArrayList<Progress_report_data>();
  				// The labels are cleared before refilling so that they match only this exam's
  				// subjects and not the previous one.
  				names.clear();
  				ArrayList<BarEntry> group1 = new ArrayList<BarEntry>();
  		        ArrayList<BarEntry> group2 = new ArrayList<BarEntry>();
  		        ArrayList<BarEntry> group3 = new ArrayList<BarEntry>();
  				   for (int i = 0; i < marks.length(); i++) {
  					   Progress_report_data data = new Progress_report_data();
  					 JSONObject childObj=marks.getJSONObject(i);
  					names.add(childObj.getString("subject_name"));
  			        // getLong drops any fraction, so a percentage of 72.5 becomes a bar of 72. All
  			        // three series use x index i, which groups them per subject. A subject without
  			        // any one of the four keys throws and aborts the whole redraw.
  			        group1.add(new BarEntry(childObj.getLong("percentage") , i));

  			        group2.add(new BarEntry(childObj.getLong("avgScore"),i));

  			        group3.add(new BarEntry(childObj.getLong("topScore"),i));
  				   
  				   }
  				  BarDataSet barDataSet1 = new BarDataSet(group1, "Student Scored");
  			        barDataSet1.setColor(getResources().getColor(R.color.title1));

  			        BarDataSet barDataSet2 = new BarDataSet(group2, "Class Avg");  
  			        barDataSet2.setColor(getResources().getColor(R.color.title2));

  			        BarDataSet barDataSet3 = new BarDataSet(group3, "Topper");
  			        barDataSet3.setColor(getResources().getColor(R.color.title));
  			        
  			        
  			      ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
  			      dataSets.add(barDataSet1);
  			      dataSets.add(barDataSet2);
  			      dataSets.add(barDataSet3);
  			      
  			      // The label count equals marks.length(), which matches the entries in each set.
  			      BarData data = new BarData(getXAxisValues(), dataSets);
			      chart.setData(data);
			      chart.setDescription(""); 
			      // Both axes animate over 2000 ms, and invalidate forces the redraw with the new
			      // data.
			      chart.animateXY(2000, 2000);
			      chart.invalidate();
  			      
  				   
	       }catch(Exception e){
	    	   
	       }

				
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	
            }
         });
		      
		}catch(Exception e){
			Log.v("Null pointer exception ", e.toString());
		}
			
	}
	
	/**
	 * Returns the stored string, or "" when the key is absent, so callers get a non-null value for
	 * string operations.
	 */
	public String getMyObject (String key) {

		// Retrieve a string value from the preferences.
		     String json = sharedPreferences.getString(key, "");
		     if (json == null) {
		         return new String();
		     }
		     return json;
		}
	
	/**
	 * Builds three sample series of seven fixed values at x indexes 0 to 6, each wrapped in a
	 * coloured BarDataSet.
	 */
	private ArrayList<BarDataSet> getDataSet() {
	      ArrayList<BarDataSet> dataSets = null;

	      ArrayList<BarEntry> valueSet1 = new ArrayList<>();
	      BarEntry v1e1 = new BarEntry(100.0f, 0);
	      valueSet1.add(v1e1);
	      BarEntry v1e2 = new BarEntry(40.0f, 1);
	      valueSet1.add(v1e2);
	      BarEntry v1e3 = new BarEntry(60.0f, 2);
	      valueSet1.add(v1e3);
	      BarEntry v1e4 = new BarEntry(30.0f, 3);
	      valueSet1.add(v1e4);
	      BarEntry v1e5 = new BarEntry(90.0f, 4);
	      valueSet1.add(v1e5);
	      BarEntry v1e6 = new BarEntry(100.0f, 5);
	      valueSet1.add(v1e6);
	      BarEntry v1e7 = new BarEntry(100.0f, 6);
	      valueSet1.add(v1e7);

	      ArrayList<BarEntry> valueSet2 = new ArrayList<>();
	      BarEntry v2e1 = new BarEntry(100.0f, 0);
	      valueSet2.add(v2e1);
	      BarEntry v2e2 = new BarEntry(90.0f, 1);
	      valueSet2.add(v2e2);
	      BarEntry v2e3 = new BarEntry(100.0f, 2);
	      valueSet2.add(v2e3);
	      BarEntry v2e4 = new BarEntry(60.0f, 3);
	      valueSet2.add(v2e4);
	      BarEntry v2e5 = new BarEntry(20.0f, 4);
	      valueSet2.add(v2e5);
	      BarEntry v2e6 = new BarEntry(80.0f, 5);
	      valueSet2.add(v2e6);
	      BarEntry v2e7 = new BarEntry(80.0f, 6);
	      valueSet2.add(v2e7);

	      ArrayList<BarEntry> valueSet3 = new ArrayList<>();
	      BarEntry v4e1 = new BarEntry(100.0f, 0);
	      valueSet3.add(v4e1);
	      BarEntry v4e2 = new BarEntry(90.0f, 1);
	      valueSet3.add(v4e2);
	      BarEntry v4e3 = new BarEntry(100.0f, 2);
	      valueSet3.add(v4e3);
	      BarEntry v4e4 = new BarEntry(60.0f, 3);
	      valueSet3.add(v4e4);
	      BarEntry v4e5 = new BarEntry(20.0f, 4);
	      valueSet3.add(v4e5);
	      BarEntry v4e6 = new BarEntry(80.0f, 5);
	      valueSet3.add(v4e6);
	      BarEntry v4e7 = new BarEntry(80.0f, 6);
	      valueSet3.add(v4e7);

	      BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Brand 1");
	      barDataSet1.setColor(getResources().getColor(R.color.title1));
	      BarDataSet barDataSet2 = new BarDataSet(valueSet2, "Brand 2");
	      barDataSet2.setColor(getResources().getColor(R.color.title2));
	      BarDataSet barDataSet3 = new BarDataSet(valueSet3, "Brand 3");
	      barDataSet2.setColor(getResources().getColor(R.color.title));

	      dataSets = new ArrayList<>();
	      dataSets.add(barDataSet1);
	      dataSets.add(barDataSet2);
	      dataSets.add(barDataSet3);
	      return dataSets;
	   }

	   /**
	    * Returns the live names list rather than a copy, so it reflects the latest selection.
	    */
	   private ArrayList<String> getXAxisValues() {
	      
	      return names;
	   }

}
