/*
 * Shows a parent a feed of school showcase posts. onCreate reads the school and student ids from
 * the local SchoolParent database, POSTs them to the server's get-posts.php, and a background task
 * parses the JSON reply into parallel lists (ids, titles, image URLs, video ids, status texts and
 * like lines). Back on the main thread it sets the school name, loads the logo and profile image
 * in two more tasks, and hands the lists to CustomAdapter. The adapter builds one row per showcase
 * id and reads every list at that same position. Empty fields become "0", which the adapter treats
 * as absent.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parent_Showcase extends AppCompatActivity {
	
	public static int[] fbImages={R.drawable.fb_bg1,R.drawable.children_at_school};
	public static String[] fbNameList={"Kids enjoying while playing","Nursery kids having fun while learning music"};
	public static String[] fbLikeslist={"5 {} 4 comments","7{} 8 comments"};
	/**
	 * The response stream is handed from the request step to the reading step of doInBackground
	 * through is. json holds the full reply text, or "" when reading fails, so the parse that
	 * follows throws and adds no posts.
	 */
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	private ActionBar ab;
	ListView fblistview;
	TouchImageView logobanner;
	CustomAdapter adapter;
	ProgressDialog progd;
	View header,footer;
	ImageView logosch;
	TextView schooln;
	/**
	 * Reassigned by each CustomAdapter.getView call, so it refers to the like icon of the most
	 * recently built row.
	 */
	static ImageView fblike;
	Context context;
	StringBuilder builder;
	/**
	 * sid and stu_id come from the first SchoolParent row and are sent as school_id and user_id;
	 * if the lookup fails, sid stays "" and stu_id stays null.
	 */
	static String sid = "";
	static String clsid = "";
	static String stu_id;
	Button load,b;
	/**
	 * Set from the reply's last_post_id during parsing.
	 */
	private String lastpostid;
	String videoLink;
	/**
	 * Overwritten for every post, so after parsing it holds the last post's is_liked value.
	 */
	static String isliked;
	// Path to the device folder with databases
	private static String DB_PATH = "";
	// Database file name
	private static String DB_NAME = "SchoolParent";
	/**
	 * Opened only to read the ids and closed straight after the query.
	 */
	SQLiteDatabase db;
	String registerURL;
	/**
	 * The unsuffixed lists below are filled once per post in the same loop iteration, so index i
	 * refers to the same post in each of them.
	 */
	ArrayList<String> showid;
	ArrayList<String> islikes;
	ArrayList<String> showidload;
	static ArrayList<String> coverimagesarray;
	static ArrayList<String> coverimagesarrayload;
	ArrayList<String> schoolname;
	ArrayList<String> schoolnameload;
	ArrayList<String> titles;
	ArrayList<String> titlesload;
	ArrayList<String> likes;
	ArrayList<String> likesload;
	ArrayList<String> videos;
	ArrayList<String> videosload;
	ArrayList<String> status;
	ArrayList<String> statusload;
	String statusInfo;
	static String dbpath;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Link string resource is joined to the script name with no separator added.
		registerURL = getString(R.string.Link)+"get-posts.php";
		setContentView(R.layout.fb_share);
		fblistview =(ListView)findViewById(R.id.tl_adminshowcasemainlist);
		// The header is inflated with no parent because the ListView attaches it itself in
		// onPostExecute.
		LayoutInflater inflater = getLayoutInflater();
		header = inflater.inflate(R.layout.tl_header,
				null);
		logobanner = (TouchImageView) header.findViewById(R.id.tl_imageView1);
		logosch = (ImageView) header.findViewById(R.id.tl_imageView2);
		schooln=(TextView) header.findViewById(R.id.tl_textView1);

		showidload = new ArrayList<String>();
		coverimagesarrayload = new ArrayList<String>();
		titlesload = new ArrayList<String>();
		likesload = new ArrayList<String>();
		videosload = new ArrayList<String>();
		statusload = new ArrayList<String>();
		
		footer = inflater.inflate(R.layout.tl_footer, 
				null);
		load=(Button)footer.findViewById(R.id.f_button1);
		load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		
		showid = new ArrayList<String>();
		islikes=new ArrayList<String>();
		coverimagesarray = new ArrayList<String>();
		schoolname = new ArrayList<String>();
		titles = new ArrayList<String>();
		likes = new ArrayList<String>();
		videos = new ArrayList<String>();
		status = new ArrayList<String>();
				ActionBar ab = getSupportActionBar();
				ab.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#27547e")));
				ab.setTitle("SHOWCASE");
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				// A transparent logo keeps the logo slot empty, while the home-as-up arrow shows
				// the back_arrow drawable.
				ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
				ab.setDisplayUseLogoEnabled(true);
				ab.setHomeAsUpIndicator(R.drawable.back_arrow);
				ab.setDisplayHomeAsUpEnabled(true);
				try{
				// Both branches resolve to the app's private data directory plus "databases/"; API
				// 17 and later read it from ApplicationInfo, and older versions take the parent of
				// the files directory.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			        DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
			    }
			    else {
			        DB_PATH = this.getFilesDir().getParentFile().getPath() + "/databases/";
			    }
				
			   	 dbpath=DB_PATH+DB_NAME;
					  db=SQLiteDatabase.openOrCreateDatabase(dbpath, null);

					 String query="select school_name,school_id,student_id,class_id from SchoolParent";
				     Cursor					cursor=db.rawQuery(query, null);
					 // Only school_id and student_id are read, from the first row; on an empty
					 // table moveToFirst fails, getString throws, and the catch below leaves sid
					 // as "" and stu_id null.
					 cursor.moveToFirst();	
					 sid =cursor.getString(cursor.getColumnIndex("school_id"));
					 stu_id=cursor.getString(cursor.getColumnIndex("student_id"));
					 Toast.makeText(getApplicationContext(), "Student id is:"+stu_id, Toast.LENGTH_LONG).show();
						cursor.close();
						 db.close();
				}
				catch(Exception e)
				{
				e.printStackTrace();	

				}	
						
				// Built before the task starts so the anonymous task can capture it for the POST
				// body.
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("school_id", sid));
				nameValuePairs.add(new BasicNameValuePair("user_id", stu_id));
				
				// The task's fields hold the header values parsed in doInBackground; onPostExecute
				// reads them on the main thread after the background work has ended.
				new AsyncTask<Void, Void, Void>() {
					private String category;
					private String schoolname;
					private String coverimage;
					private String coverimage1;
					private String title;
					private String like;
					private String logo;
					private String profileimg;
					private String showcase_id;
					private JSONArray jarray;
					private JSONObject post;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The dialog can be cancelled by the user; onPostExecute dismisses it
						// either way.
						progd = new ProgressDialog(Parent_Showcase.this);
						progd.setTitle("Processing...");
						progd.setMessage("Please wait...");
						progd.setCancelable(true);
						progd.setIndeterminate(true);
						progd.show();

					}

					@Override
					protected Void doInBackground(Void... params) {

						builder = new StringBuilder();
						
						try {
							
							// A url-encoded form POST with the two ids; on any exception the stack
							// trace is printed and is keeps its earlier value, null on the first
							// run.
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(
									registerURL);
							httpPost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs));
							
							HttpResponse httpResponse = httpClient
									.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							is = httpEntity.getContent();
							

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// A null or failed stream makes this block throw, which the catch
							// turns into json = "".
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "UTF-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							is.close();
							json = sb.toString();
							System.out.println("response is" + json);

						} catch (Exception e) {
							json = "";
							e.printStackTrace();
						}

						try {
							// getString and getJSONArray throw JSONException on a missing key; the
							// empty catch then ends parsing, keeping any posts already added, and
							// jarray stays null if the failure came before the posts array.
							jObj = new JSONObject(json);
							profileimg = jObj.getString("profile_image");
							lastpostid = jObj.getString("last_post_id");
							logo = jObj.getString("school_logo");
							schoolname = jObj.getString("school_name");
							jarray = jObj.getJSONArray("posts");
							for (int i = 0; i < jarray.length(); i++) {
								post = jarray.getJSONObject(i);
								showcase_id = post.getString("showcase_id");
								isliked=post.getString("is_liked");
								showid.add(showcase_id);
								category = post.getString("category");
								
								statusInfo=post.getString("status_info");
								// "" becomes "0" because the adapter hides a part whose value is
								// "0"; a real value of "0" is hidden the same way.
								if(statusInfo.equals(""))
								{
									statusInfo="0";
									status.add(statusInfo);
								}
								else
								{
								status.add(statusInfo);
								}
								title = post.getString("title");
								if (title.equals("")) {
									title = "0";
									titles.add(title);
								} else {
									titles.add(title);
								}
								coverimage = post.getString("images");
								if (coverimage.equals("")) {
									coverimage = "0";
									coverimagesarray.add(coverimage);
								} else {
									coverimage = coverimage.replaceAll("/$", "");
									coverimagesarray.add(coverimage);
									
								}
								videoLink = post.getString("video_link");
								if (videoLink.equals("")) {
									videoLink = "0";
									videos.add(videoLink);
								} else {
									videos.add(videoLink);
								}
								
								like = post.getString("likes_count");
								 
								String comment=post.getString("comments_count");
								// For example, likes_count "5" and comments_count "2" give "Likes:
								// 5 Comments: 2".
								String likecount="Likes: "+like+" Comments: "+comment;
								likes.add(likecount);
							}
						} catch (JSONException e) {
						}
						return null;

					}

					

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						progd.dismiss();
						// A null jarray means parsing stopped before the posts array; the retry
						// hint is shown, but the list is still built from whatever the lists hold.
						if (jarray == null) Toast.makeText(Parent_Showcase.this, "Please Retry", Toast.LENGTH_SHORT).show();
						// schoolname here is the task's own field, which hides the activity's list
						// of the same name, so it is the reply's school_name, or null.
						schooln.setText(schoolname);
						// The logo is fetched through URL.getContent, decoded and scaled to
						// 100x100 without filtering; a null logo URL or an undecodable image
						// throws inside the try, and the view is left unchanged.
						new AsyncTask<String, String, Bitmap>() {
							private Bitmap bitmap;


							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								

							}

							

							@Override
							protected Bitmap doInBackground(String... params) {

								try {
									
									// Download Image from URL
									InputStream input = (InputStream) new java.net.URL(
											logo).getContent();
									// Decode Bitmap
									Bitmap map = BitmapFactory.decodeStream(input);
									bitmap = Bitmap.createScaledBitmap(map, 100,
											100, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return bitmap;
							}

							@Override
							protected void onPostExecute(Bitmap result) {
								if (result != null) {

									logosch.setImageBitmap(result);
								}
							}
						}.execute();

						// The profile image is fetched the same way but shown at its decoded size.
						new AsyncTask<String, String, Bitmap>() {
							private Bitmap bitmap;


							@Override
							protected void onPreExecute() {
								super.onPreExecute();

							}

							

							@Override
							protected Bitmap doInBackground(String... params) {

								try {

									// Download Image from URL
									InputStream input = (InputStream) new java.net.URL(
											profileimg).getContent();
									// Decode Bitmap
									bitmap = BitmapFactory.decodeStream(input);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return bitmap;
							}

							@Override
							protected void onPostExecute(Bitmap result) {
								if (result != null) {

									logobanner.setImageBitmap(result);
								}
							}
						}.execute();

						 // Header and footer are added before setAdapter, which older platform
						 // versions require; onPostExecute runs once per task, so they are added
						 // once.
						 fblistview.addHeaderView(header);
						 fblistview.addFooterView(footer);
						 // The adapter keeps references to these same list objects and reads them
						 // at display time.
						 adapter = new CustomAdapter(Parent_Showcase.this,
								 titles,
								 coverimagesarray,likes,
								 videos,status,showid);
						fblistview.setAdapter(adapter);
						
					}
				}.execute((Void[]) null);

			
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow takes the same path as the back key; the switch then falls through to
			// the superclass call.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished and GridActivity
		// opens above it.
		Intent intent = new Intent(Parent_Showcase.this,
				GridActivity.class);
		startActivity(intent);

	}
	/**
	 * Builds one row per showcase id from the parallel lists; each row decides which of title,
	 * status, image and video thumbnail to show and loads remote pictures in its own AsyncTask.
	 */
	public static class CustomAdapter extends BaseAdapter {
		ArrayList<String> titles;
		ArrayList<String> likes;

		Context context;

		/**
		 * Static, so every adapter instance shares it and each constructor call replaces it.
		 */
		private static LayoutInflater inflater = null;
		MediaController mediaController;
		private ProgressDialog progressDialog;
		/**
		 * Static and set through this, so every adapter instance shares the last list passed in.
		 */
		static ArrayList<String> imageUrls;
		ArrayList<String> videos;
		ArrayList<String> stats;
		ArrayList<String> showcase;
		ArrayList<String> like_ar;
		/**
		 * Static and overwritten on every getView call, so it holds the id of the row built last.
		 */
		static String showcaseId;
		private String videoId;
		private String statustext;
		
		static String[] imageArray ;
		/**
		 * The arguments are positional: titles, image URLs, like and comment texts, video ids, status
		 * texts and showcase ids.
		 */
		public CustomAdapter(Parent_Showcase parent_Showcase, 
				ArrayList<String> titles,
				ArrayList<String> imageUrls, 
				ArrayList<String> likes,
				ArrayList<String> videos,
				ArrayList<String> stats,
				ArrayList<String> showcase){
			
			this.titles=titles;
			this.likes=likes;
			this.context=parent_Showcase;
			this.imageUrls=imageUrls;
			this.videos=videos;
			this.stats=stats;
			this.showcase=showcase;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public int getCount() {
			// Row count comes from the showcase ids; the other lists are read at the same
			// positions, so they must be at least as long.
			return showcase.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			// The framework needs at least one view type, so an empty list returns 1; six posts
			// return 6.
			if(getCount()!=0)
				return getCount();

			return 1;
		}

		public String[] getMyString() {
			return imageArray;
		}
		/**
		 * A fresh row and Holder are inflated on every call, with convertView ignored, so each
		 * download task updates only its own row. The checks run title, status, video, image, and
		 * later branches override earlier visibility. For example, title "Trip", status "0", video
		 * "abc" and image "0" show the title and thumbnail.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 View vi;

			
			    vi = inflater.inflate(R.layout.parentshowcaselist_item, null);
			    fblike=(ImageView)vi.findViewById(R.id.imgfblike);
			    
			    ImageView fbshare=(ImageView)vi.findViewById(R.id.imgfbshare);
			    TextView fbcomment=(TextView)vi.findViewById(R.id.tvfbcomment);
			   // The like, share and comment icons only show a toast naming the icon that was
			   // tapped.
			   fblike.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Toast.makeText(context, "You Clicked on fblike",
									   Toast.LENGTH_LONG).show(); 
						}
					});
			    fbshare.setOnClickListener(new View.OnClickListener() {
			    	
					@Override
					public void onClick(View view) {
						Toast.makeText(context, "You Clicked on fbshare",
								   Toast.LENGTH_LONG).show(); 
					}
				});
			    fbcomment.setOnClickListener(new View.OnClickListener() {
			    	
					@Override
					public void onClick(View view) {
						Toast.makeText(context, "You Clicked on comments",
								  Toast.LENGTH_LONG).show(); 
					}
				});
			  
			    final Holder holder = new Holder();
			
				holder.title=(TextView)vi.findViewById(R.id.fbnamelist);
				holder.likes=(TextView)vi.findViewById(R.id.fblikelist);
				holder.status=(TextView)vi.findViewById(R.id.fbstatuslist);
				
				holder.image = (ImageView) vi.findViewById(R.id.fbimages);
				// The listener is given this row's position so the full-screen view can look up
				// the matching showcase id.
				holder.image.setOnClickListener(new OnImageClickListener(position));
				holder.videothumb=(ImageView)vi.findViewById(R.id.youtubethumbnailview);
			
				
				String title = titles.get(position);
		         // A present title hides the status text; the status branch below can switch this
		         // back.
		         if(title.equals("0")){
		        	 holder.title.setVisibility(View.GONE);
		        	 
		         }else{
		        	 holder.title.setText(title); 
		        	 holder.status.setVisibility(View.GONE);
		         }
		         holder.likes.setText(likes.get(position));
		         
		         final String stat = stats.get(position);
		         // A status post shows only its text, hiding title, image and thumbnail.
		         if(stat.equals("0")){
		        	 holder.status.setVisibility(View.GONE);
		         }else{
		        	 holder.status.setVisibility(View.VISIBLE);
		        	 holder.title.setVisibility(View.GONE);
		        	 holder.videothumb.setVisibility(View.GONE);
		        	 holder.image.setVisibility(View.GONE);
		        	 holder.status.setText(stat);
		                                            
		         }
		         
		         // videoId is an adapter field, so each getView call replaces it; the task uses
		         // the final URL strings built from it below.
		         videoId = videos.get(position);
		         if(videoId.equals("0")){
		        	 holder.videothumb.setVisibility(View.GONE);
		        	 
		         }else{
		        	 holder.status.setVisibility(View.GONE);
		        	 holder.title.setVisibility(View.VISIBLE);
		        	 holder.image.setVisibility(View.GONE);
		        	 holder.videothumb.setVisibility(View.VISIBLE);
		        	 
		                                                    
		         
		         
				// The thumbnail URL and the watch URL are both built from the same video id.
				final String img_url = "http://img.youtube.com/vi/"+videoId+"/default.jpg";

				 final String video_url="https://www.youtube.com/watch?v="+videoId;
				
				new AsyncTask<String, String, Bitmap>() {
					private Bitmap bitmap;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						

					}

					

					@Override
					protected Bitmap doInBackground(String... params) {

						// An IOException is swallowed, leaving bitmap null, and onPostExecute then
						// changes nothing.
						try{
							URL url = new URL(img_url);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.connect();
							InputStream input = connection.getInputStream();
							bitmap = BitmapFactory.decodeStream(input);
							Bitmap thumbn = bitmap == null ? null : getResizedBitmap(bitmap, 400, 400);

						}
						catch(IOException ie){

						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {


						// On success the thumbnail is shown at 400x400, and a tap opens the watch
						// URL through ACTION_VIEW with any app that handles it.
						if (result != null) {
							holder.videothumb.setVisibility(View.VISIBLE);
							holder.image.setVisibility(View.GONE);
							holder.videothumb.setImageBitmap(getResizedBitmap(result, 400, 400));
							holder.videothumb.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									Uri uri = Uri.parse(video_url);
									context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}
							});
						}
					}
				}.execute();
		         }

				showcaseId=showcase.get(position);
				final String imageurl=imageUrls.get(position);
				// This branch runs after the video branch, so a post with both an image and a
				// video first shows the image. The two downloads then run separately, and the last
				// one to finish decides whether the image or the thumbnail stays visible.
				if(imageurl.equals("0")){
					holder.image.setVisibility(View.GONE);
					
					
				}else{
					holder.status.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.videothumb.setVisibility(View.GONE); 
					holder.image.setVisibility(View.VISIBLE);
					new AsyncTask<String, String, Bitmap>() {
						private Bitmap bitmap;
												
						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							

						}

						

						@Override
						protected Bitmap doInBackground(String... params) {

							try{
								URL url = new URL(imageurl);
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setDoInput(true);
								connection.connect();
								InputStream input = connection.getInputStream();
								bitmap = BitmapFactory.decodeStream(input);

							}
							catch(IOException ie){

							}
							return bitmap;
						}

						@Override
						protected void onPostExecute(Bitmap result) {


							if (result != null) {
								holder.videothumb.setVisibility(View.GONE);
								holder.image.setVisibility(View.VISIBLE);
								holder.image.setImageBitmap(getResizedBitmap(result, 400, 400));
							
							}
						}
					}.execute();
				}
			

			return vi;
		}
		/**
		 * Height comes before width in the parameters, and each axis is scaled on its own, so the
		 * aspect ratio is not kept: 120x90 to 400x400 uses scales 3.33 and 4.44. Callers pass only
		 * non-null bitmaps.
		 */
		public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		    int width = bm.getWidth();
		    int height = bm.getHeight();
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		    // CREATE A MATRIX FOR THE MANIPULATION
		    Matrix matrix = new Matrix();
		    // RESIZE THE BIT MAP
		    matrix.postScale(scaleWidth, scaleHeight);

		    // RECREATE THE NEW BITMAP
		    Bitmap resizedBitmap = Bitmap.createBitmap(
		        bm, 0, 0, width, height, matrix, false);
		    return resizedBitmap;
		    }
		
	
		/**
		 * A two-pass decode: the first pass reads only the bounds, then the file is decoded
		 * subsampled toward 160x120 in RGB_565.
		 */
		public Bitmap getBitmap(String path){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither=true;
		
		int reqWidth=160;
		int reqHight=120;
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHight);
		
		return BitmapFactory.decodeFile(path, options);
		}
		
		/**
		 * Doubles the sample size while both halved sides, divided by it, stay above the target.
		 * For 1280x960 against 160x120, the halves are 640 and 480; 480>120 gives 2, 240>120 gives
		 * 4, and 120>120 stops, returning 4 for 320x240.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHight){
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			
			if(height>reqHight || width>reqWidth){
				final int halfHeight = height/2;
				final int halfWidth = width /2;
				
				while((halfHeight/inSampleSize)> reqHight &&
						(halfWidth/inSampleSize)>reqWidth){
					inSampleSize *= 2;
				}
			}
			return inSampleSize;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	
	
	/**
	 * Holds the views of one row; each getView makes its own Holder and closes its download tasks
	 * over it.
	 */
	public class Holder{
		TextView title,likes,tv3,status;
		ImageView image;
		ImageView videothumb;
		
	}
	 /**
	  * An inner class, so it reads the adapter's context and showcase list; it fixes the row
	  * position at creation.
	  */
	 class OnImageClickListener implements View.OnClickListener {
			int _postion;
			
			// constructor
			public OnImageClickListener(int position) {
				this._postion = position;
				
			}
			
			@Override
			public void onClick(View v) {
				// launch full screen activity for the selected image
				Intent i = new Intent(context,FullScreenViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The full-screen activity receives both the row position and that row's showcase
				// id.
				i.putExtra("position", _postion);
				i.putExtra("showcase", showcase.get(_postion));
				context.startActivity(i);
			}
			
		}
	}
	
	
}
