/*
 * Keeps the app's local SQLite store of call-screen themes, favourites, per-number theme choices
 * and purchases, and fills it from a server JSON answer. Every instance method opens the one
 * database file into a static handle, runs a single query or statement, and closes it in finally,
 * so no connection stays open between calls; failures are printed and give an empty list or 0. The
 * constructor must run before anything else, because it sets the static context and preferences
 * that the background decoder also reads. startDecodingLatestData hands the answer to an AsyncTask
 * that updates download counts, bulk-inserts themes, stores theme ids in preferences, may save the
 * first theme's images to storage, and then opens the next screen.
 */
package com.ixdanex.caller.screen.databaseadapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixdanex.caller.screen.CallerPrefs;
import com.ixdanex.caller.screen.Common;
import com.ixdanex.caller.screen.Splash;
import com.ixdanex.caller.screen.bean.ThemeBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter {	
	public String TAG = "DatabaseAdapter"; 
	/**
	 * Static, so the background task reads the same preferences; each new adapter replaces it.
	 */
	static CallerPrefs objPref;
	/**
	 * One handle shared by every method and by the task; each call overwrites it with a fresh open
	 * and closes it before returning.
	 */
	static SQLiteDatabase myDatabase;
	/**
	 * Static as well: the context of the most recently built adapter is the one the task and
	 * onPostExecute use.
	 */
	private static Context context;
	
	/** Database Name */	
	private static final String DATABASE_NAME = "callerscreen.db";
	
	/** Database Tables */

	private static final String CREATE_THEMEMASTER= "create table if not exists theme_master(id integer primary key AUTOINCREMENT," +
			"theme_id text,theme_title text,theme_backimage text,call_receive text," +
			"call_reject text,call_end text,theme_preview text,theme_price text,total_download int(20),theme_productid text," +
			"calllog text,calllogimage text,call_exit text,font text,textcolor text)";
	
	/**
	 * Only the autoincrement key is unique here, so "insert or ignore" in addFavourite never meets
	 * a conflict, and adding the same id twice stores two rows.
	 */
	private static final String CREATE_FAVMASTER = "create table if not exists favourite(id integer primary key AUTOINCREMENT," +
	"theme_id text)";
	
	/**
	 * Nothing in the schema limits a number to one row; addContactTheme keeps that by checking for
	 * the number before writing.
	 */
	private static final String CREATE_CONTACT_THEMEMASTER = "create table if not exists contact(id integer primary key AUTOINCREMENT," +
	"theme_id text,mobilenumber text)";
	
	/**
	 * theme_id has integer affinity, so an id passed as "12" is stored as 12 and read back by
	 * getAllPurchasedThemes as "12".
	 */
	private static final String CREATE_PURCHASETHEME = "create table if not exists purchased_theme(id integer primary key AUTOINCREMENT," +
	"theme_id integer)";


	/**
	 * constructor
	 * 
	 * @param ctx : context is required to work with database
	 */
	public DatabaseAdapter(Context ctx)
	{
		// Assigning the static field means every new adapter changes the context for all instances
		// and for the decoder.
		context=ctx;
		objPref = new CallerPrefs(ctx);
	}

	/**
	 * "if not exists" makes this safe to call on every start: existing tables and rows are left as
	 * they are, and an existing table with other columns is not altered.
	 */
	public void createDatabase() {
		try { 
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			myDatabase.execSQL(CREATE_THEMEMASTER);
			myDatabase.execSQL(CREATE_FAVMASTER);
			myDatabase.execSQL(CREATE_CONTACT_THEMEMASTER);
			myDatabase.execSQL(CREATE_PURCHASETHEME);
		}catch(Exception e) {
			e.printStackTrace();

		}finally {
			myDatabase.close();
		}
	}
	
	public int insertTheme(String themeid,String title,String image,String bgimage,String call_receive,String call_reject,String call_end,
			String theme_preview,String theme_price,String total_download,String theme_productid,String calllog,String calllogimage,String call_exit){
		return 0;
	}
	
	public ArrayList<ThemeBean> getAllTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// id is autoincrement, so DESC gives newest inserts first: ids 1, 2, 3 come back as 3, 2,
		// 1.
		String query = "select * from theme_master order by id DESC";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				// select * puts id at index 0 and textcolor at 15; only 1 to 14 are passed, in
				// schema order. A NULL in any of those columns makes toString throw, and the catch
				// returns the beans built so far.
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}
	/**
	 * Runs the same query as getAllTheme, so it returns the full list newest first, not a subset.
	 */
	public ArrayList<ThemeBean> getLatestTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		
		String query = "select * from theme_master order by id DESC";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}	
	
	
	public ArrayList<ThemeBean> getThemeById(String themeid){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		String query="";
		String[] args=null;
		// A null themeid throws here, before the try, so the exception reaches the caller. "0"
		// selects the row with the lowest id; any other value matches theme_id as text and can
		// give several beans if that id was inserted more than once.
		if(themeid.equals("0"))
		{
			query = "select * from theme_master ORDER BY id limit 1";
		}
		else
		{
			query = "select * from theme_master where theme_id=?";
			args = new String[]{themeid};
		}
	
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			// args stays null for the "0" query because it has no placeholders.
			Cursor resultset = myDatabase.rawQuery(query,args);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}
	
	public int addFavourite(String themeid){
		int success=0;
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			String query = "insert or ignore into favourite (theme_id) values (?);";
			myDatabase.execSQL(query, new Object[]{themeid});
			// 1 means only that the statement ran without an exception.
			success=1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			myDatabase.close();
		}
		return success;
	}		

	public int deleteFavourite(String themeid){
		int success=0;
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			String query = "delete from favourite where theme_id=?";
			// Removes every row with this id, so a favourite stored twice goes in one call; it
			// still returns 1 when nothing matched.
			myDatabase.execSQL(query, new Object[]{themeid});
			success=1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			myDatabase.close();
		}
		return success;
	}		
	
	public int checkFavourite(String themeid){
		int success=0;
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			String query = "select * from favourite where theme_id=?";
			Cursor resultset = myDatabase.rawQuery(query,new String[]{themeid});
			// Only the row count is used: any match gives 1, and no columns are read.
			if (resultset.getCount()>0) {
				success = 1;
			}
			else {
				success=0;
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			myDatabase.close();
		}
		return success;
	}		

	public ArrayList<ThemeBean> getAllFavouriteTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// Inner join: a favourite whose theme_id has no theme_master row is dropped, and a theme
		// appears once per matching pair of rows. There is no order by, so the order is whatever
		// SQLite yields.
		String query = "select a.* from theme_master a,favourite b where a.theme_id=b.theme_id";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}



	public ArrayList<ThemeBean> getContactTheme(String number){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// The number must match the stored text exactly; the same number written with and without
		// a country prefix counts as two different numbers.
		String query = "select a.* from theme_master a,contact b where a.theme_id=b.theme_id and b.mobilenumber=?";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,new String[]{number});
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}	
	

	
	public ArrayList<String> getContactThemeAll(){
		ArrayList<String> themeList = new ArrayList<String>();
		String query = "select * from contact";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				// The result is flat, alternating theme_id and mobilenumber: two rows give [t1,
				// n1, t2, n2], so callers read it in steps of two.
				themeList.add(resultset.getString(1));
				themeList.add(resultset.getString(2));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		} 
		return themeList;
	}
	
	public int updateDownload(String themeid,String download) {
		int success=0;
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			String query = "update theme_master set total_download=? where theme_id=?";
			// The string goes into an int(20) column with integer affinity, so "42" is stored as
			// 42. An unknown theme_id updates no row but still returns 1.
			myDatabase.execSQL(query, new Object[]{download, themeid});
			success =1;
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return success;
	}	

	public int addContactTheme(String themeid,String number){
		int success=0;
		String select = "select * from contact where mobilenumber=?";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor cursor = myDatabase.rawQuery(select, new String[]{number});
			String query;
			// Update when the number already exists, otherwise insert, so writes made only through
			// here leave at most one row per number.
			if(cursor.getCount()>0){
				query = "update contact set theme_id=? where mobilenumber=?";
			}else
			{
				query = "insert or ignore into contact (theme_id,mobilenumber) values (?,?);";				
			}
			// Closed before execSQL, so the cursor is released on both paths before the write.
			cursor.close();
			myDatabase.execSQL(query, new Object[]{themeid, number});
			success=1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			myDatabase.close();
		}
		return success;
	}		
	
	
	
	
	public static void startDecodingLatestData(JSONObject response)
	{
		try {
			// Needs an adapter to have been constructed first, since the task uses the static
			// context and objPref. A new task is created for each call because one AsyncTask
			// instance can run only once.
			new DecodeLatestData(response).execute();
		}catch (Exception e) {}
	}
	
	private static class DecodeLatestData extends AsyncTask<Object, Integer, String> {
		String success;	
		/**
		 * themesArr is kept as a field so the image step after the insert can read the same array.
		 */
		JSONArray themesArr,downloadsArr,objJSONArray;
		JSONObject response;
		
		public DecodeLatestData(JSONObject response){
			this.response = response;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Object... param) {
			
			try {
				// getString converts a numeric 1 to "1", so the check below passes for either
				// form.
				success= response.getString("success");

				// A missing "downloads" key throws a JSONException, which skips both the count
				// updates and the theme insert.
				downloadsArr = response.getJSONArray("downloads");	
				
				// Runs before the insert, so it only changes themes already stored; each entry
				// sets total_download on every row with that theme_id, and unknown ids match
				// nothing.
				if(downloadsArr.length()>0)
				{
					myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
					for(int i=0;i<downloadsArr.length();i++)
					{
						JSONObject jObj = downloadsArr.getJSONObject(i);
						
						ContentValues values = new ContentValues();
						values.put("total_download", jObj.getString("total_download").toString());

						myDatabase.update("theme_master", values, "theme_id=?", new String[]{jObj.getString("theme_id").toString()});
					}
					myDatabase.close();
				}				
				
				
				// Any value other than "1" skips the insert and the images and goes straight to
				// the finally close.
				if(success.equals("1"))
				{
					
					themesArr = response.getJSONArray("themes");
							
				myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
				
				String sql="INSERT INTO theme_master(theme_id,theme_title,theme_backimage,call_receive,call_reject,call_end,theme_preview,theme_price," +
						"total_download,theme_productid,calllog,calllogimage,call_exit,font,textcolor) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				
				// Compiled once and rebound per row; the transaction turns all inserts into a
				// single commit.
				SQLiteStatement statement = myDatabase.compileStatement(sql);
				myDatabase.beginTransaction();
				try {
		       
		       // the first failing row stops the remaining inserts
		       try {
		       for (int i = 0; i < themesArr.length(); i++) { 
		    		   JSONObject jObj = themesArr.getJSONObject(i);
				   
				   // Parameter 15 (textcolor) is never bound, so after clearBindings it is stored
				   // as NULL.
				   statement.clearBindings();
				   statement.bindString(1, jObj.getString("theme_id").toString());
				   statement.bindString(2, jObj.getString("theme_title").toString());
				   statement.bindString(3, jObj.getString("theme_backimage").toString());
				   statement.bindString(4, jObj.getString("call_receive").toString());
				   statement.bindString(5, jObj.getString("call_reject").toString());
				   statement.bindString(6, jObj.getString("call_end").toString());
				   statement.bindString(7, jObj.getString("theme_preview").toString());
				   statement.bindString(8, jObj.getString("theme_price").toString());
				   statement.bindString(9, jObj.getString("total_download").toString());
				   statement.bindString(10, jObj.getString("theme_productid").toString());
				   statement.bindString(11, jObj.getString("calllog").toString());
				   // The answer has no calllogimage, so call_exit, font and textcolor land one column
				   // early (calllogimage, call_exit, font); the readers take columns 12 to 14 as exit,
				   // font and textcolor.
				   statement.bindString(12, jObj.getString("call_exit").toString());
				   statement.bindString(13, jObj.getString("font").toString());
				   statement.bindString(14, jObj.getString("textcolor").toString());
				   // Each row is appended; no existing row with the same theme_id is matched or
				   // replaced.
				   statement.execute();
		       }
		       }catch(Exception e){}
		       
		       // The last element of the array becomes the current theme id. With an empty array,
		       // index -1 throws a JSONException: the finally below ends the transaction without a
		       // commit and the outer catch handles the exception.
		       JSONObject jObj = themesArr.getJSONObject(themesArr.length()-1);
		       objPref.setTheme_id(jObj.getString("theme_id"));
		                      
			   // Reached only after the last element's id is read; then every row inserted so far
			   // is committed, including those before a failed row.
			   myDatabase.setTransactionSuccessful();
				} finally {
			   // endTransaction rolls back unless marked successful above; the statement is closed
			   // on both paths.
			   myDatabase.endTransaction();
			   statement.close();
				}
				
				// Only while the splash flag is "0": the first element (index 0) supplies the
				// saved images and the default theme, while the last element became the current
				// theme.
				if(objPref.getSplash_flag().toString().equals("0"))
				{
					try {
						
    			           JSONObject jObj = themesArr.getJSONObject(0);
    			        
   						// Network and file work happen here on the worker thread, since Android
   						// rejects network calls on the main thread. An exception stops the
   						// remaining saves and skips setDefault_theme.
   						saveImageToSD(getBitmapFromURL(jObj.getString("theme_backimage").toString()), "background",Common.DEFAULTFOLDERNAME);
   						saveImageToSD(getBitmapFromURL(jObj.getString("call_receive").toString()), "receive",Common.DEFAULTFOLDERNAME);
   						saveImageToSD(getBitmapFromURL(jObj.getString("call_reject").toString()), "reject",Common.DEFAULTFOLDERNAME);
   						saveImageToSD(getBitmapFromURL(jObj.getString("call_end").toString()), "endcall",Common.DEFAULTFOLDERNAME);
   						saveImageToSD(getBitmapFromURL(jObj.getString("call_exit").toString()), "exit",Common.DEFAULTFOLDERNAME);
   						saveImageToSD(getBitmapFromURL(jObj.getString("calllog").toString()), "calllog",Common.DEFAULTFOLDERNAME);
    				            				    	
    						
    			            objPref.setDefault_theme(jObj.getString("theme_id").toString());
					}catch(Exception e){}
			               
				}
					
				}
				

				} catch (JSONException e) {
					e.printStackTrace();
					System.gc();
				}catch(Exception e){}
				finally{
					// Closes whichever handle was opened last, on every path out of the try.
					myDatabase.close();
				}
				return null;
	  		
		}
		
		/**
		 * Runs on the UI thread after doInBackground, whose result is always null; only the splash
		 * flag chooses the next screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (objPref.getSplash_flag().toString().equals("1")) {
					Splash.startHomeActivity(context);
				} else {
					Splash.startSplashActivity(context);
				}
			}catch(Exception e){}
		}
	}	
	

	/**
	 * Blocking, so it must be called off the main thread. It returns null on any IOException, a
	 * malformed URL included, or when decodeStream cannot decode the data.
	 */
	public static Bitmap getBitmapFromURL(String link) {
	    /*--- this method downloads an Image from the given URL, 
	     *  then decodes and returns a Bitmap object
	     ---*/
	    Bitmap bitmap=null;
			try {

				URL url = new URL(link);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
	    
	    return bitmap;    

	}	
	
	
	/**
	 * Returns the saved file's path, or "" when a NullPointerException occurs: a null bitmap from
	 * a failed download fails at compress, and a file that cannot be opened leaves fos null and
	 * fails at write. An existing file with the same name is overwritten.
	 */
	private static String saveImageToSD(Bitmap bmp, String imgName,String foldername) {
		String path="";
		try {
			FileOutputStream fos = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			File sdCardDirectory = new File(Common.CreateDirectory()+"/"+foldername);
			if (!sdCardDirectory.exists()) {
				sdCardDirectory.mkdirs();
			}

			File image = new File(sdCardDirectory, imgName+".png");
			try {
				image.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos = new FileOutputStream(image);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			try {
				fos.write(bytes.toByteArray());
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			path=image.getPath().toString();
			
		} catch (NullPointerException npe) {
			return "";
		}
		return path;

	}
	
	public ArrayList<ThemeBean> getAllFreeTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// theme_price has text affinity, so SQLite compares it with the literal as text "0": a
		// price stored as "0" matches, but "0.00" does not and lands in the paid list.
		String query = "select * from theme_master where theme_price=0 order by id DESC";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}
	
	public ArrayList<ThemeBean> getAllPaidTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// The text comparison makes this the complement of the free list for non-null prices; a
		// NULL price appears in neither list.
		String query = "select * from theme_master where theme_price<>0 order by id DESC";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}
	
	public ArrayList<ThemeBean> getAllTopDownloadedTheme(){
		ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
		// Integer affinity makes numeric counts sort as numbers, so 120 comes before 95. Text that
		// cannot be converted stays text and sorts above every number in DESC order.
		String query = "select * from theme_master order by total_download DESC";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				themeList.add(new ThemeBean(resultset.getString(1).toString(),resultset.getString(2).toString()
						,resultset.getString(3).toString(),resultset.getString(4).toString(),resultset.getString(5).toString()
						,resultset.getString(6).toString(),resultset.getString(7).toString(),resultset.getString(8).toString(),
						resultset.getString(9).toString(),resultset.getString(10).toString(),resultset.getString(11).toString(),
						resultset.getString(12).toString(),resultset.getString(13).toString(),resultset.getString(14).toString()));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}
	
	public int addPurchaseTheme(String themeid){
		int success=0;
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			// The autoincrement key is the only unique column, so a repeated purchase adds a
			// second row and its id appears twice in getAllPurchasedThemes.
			String query = "insert or ignore into purchased_theme (theme_id) values (?);";
			myDatabase.execSQL(query, new Object[]{themeid});
			success=1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			myDatabase.close();
		}
		return success;
	}
	
	public ArrayList<String> getAllPurchasedThemes(){
		ArrayList<String> themeList = new ArrayList<String>();
		String query = "select * from purchased_theme";
		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor resultset = myDatabase.rawQuery(query,null);
			while (resultset.moveToNext()) {
				// Column 1 is the integer theme_id, which getString returns as decimal text, so a
				// stored 12 is read as "12".
				themeList.add(resultset.getString(1));
			}
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return themeList;
	}

}
