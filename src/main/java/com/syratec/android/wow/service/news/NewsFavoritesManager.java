/*
 * Loads and saves NewsFavorites per region as Java-serialized files on external storage. One
 * lazily created instance holds only the favorites of the region loaded last. loadRegion replaces
 * them, getCurrentFavorites exposes them, and saveRegion writes them under whatever region number
 * it is given, so callers load and save with the same region. Reading accepts only expected
 * classes, and any failed read resets the region to an empty store.
 */
package com.syratec.android.wow.service.news;

import android.content.Context;
import android.os.Environment;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Wow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Load/Save NewsFavorites
 */
public class NewsFavoritesManager 
{

	private static NewsFavoritesManager instance;	
	
	/**
	 * Region 3 gives the file name news_region_3.
	 */
	private static final String FILENAME="news_region_%s";

	private NewsFavorites currentRegionFavorites;
	
   /**
     * The file where we store the news favorites of a region
     */
    private File getSaveFile(Context context, int region)
    {
    	String filename=String.format(FILENAME,region);
    	return new File(getCacheDir(context), filename);
    }
			
	/**
	 * The directory is the package name with ".full" replaced by "." plus a leading dot, so
	 * a.b.full gives .a.b. under external storage.
	 */
	private static File getCacheDir(Context context) 
	{
		File extDir = Environment.getExternalStorageDirectory();
		String packageName = context.getPackageName().replace(".full", "."); //$NON-NLS-1$ //$NON-NLS-2$
		File wcrofDir = new File(extDir, "." + packageName); //$NON-NLS-1$
		return wcrofDir;
	}

	private NewsFavoritesManager()
	{
	}

	/**
	 * resolveClass runs for each class described in the stream before it is loaded. Anything
	 * outside NewsFavorites, its nested classes, java.util and java.lang stops the read with
	 * InvalidClassException.
	 */
	private static Object readFavorites(InputStream is) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois=new ObjectInputStream(is)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name=desc.getName();
				String favName=NewsFavorites.class.getName();
				if (!name.equals(favName) && !name.startsWith(favName+"$")
						&& !name.startsWith("java.util.") && !name.startsWith("java.lang."))
				{
					throw new InvalidClassException(name, "Unexpected class in news favorites");
				}
				return super.resolveClass(desc);
			}
		};
		return ois.readObject();
	}
	
	public static final NewsFavoritesManager getInstance()
	{
		if (instance==null)
			 instance=new NewsFavoritesManager();
		return instance;
	}
	


	public NewsFavorites getCurrentFavorites()
	{
		return currentRegionFavorites;
	}
		
	
	/**
	 * A missing file, a rejected class, a failed cast or a null result all end with an empty
	 * NewsFavorites that is written back, so the next load reads that.
	 */
	public synchronized void loadRegion(Context context,int region)
	{		
        File saved=getSaveFile(context,region);
		
        FileInputStream is=null;
        try
        {
	        try
	        {
		        is=new FileInputStream(saved);
		        currentRegionFavorites=((NewsFavorites)readFavorites(is));
		        if (currentRegionFavorites==null || currentRegionFavorites.getProfiles()==null) 
		        {
		            currentRegionFavorites= new NewsFavorites(); // could not read object, force refresh
		            saveRegion(context, region);
		        }

	        } catch (Exception ex)
	        {
	        	currentRegionFavorites= new NewsFavorites(); // could not read object, force refresh
	        	saveRegion(context, region);
	        }
        } finally
        {
	        if (is!=null) try {is.close();} catch (IOException ex) {}
        }
	}	
	
	
	public synchronized void saveRegion(Context context, int region)
	{
        File saved=getSaveFile(context,region);
        
        // Without the directory nothing is written, and the in-memory favorites stay as they are.
        if (!saved.getParentFile().exists() && !saved.getParentFile().mkdirs()) 
        {
            //We have no place to save and no way to create it
            Wow.showSdcardError(context);
        }
        else
        {        
	        ObjectOutputStream oos = null;
	        FileOutputStream fos = null;
	        try 
	        {
	            // Opening the stream truncates any existing file before the new object is written.
	            fos = new FileOutputStream(saved);
	            oos = new ObjectOutputStream(fos);
	        } catch (FileNotFoundException ex) 
	        {
	            CLog.e(ex);
	            return;
	        } catch (IOException ex) 
	        {
	            CLog.e(ex);
	            // Only fos is open here, since the ObjectOutputStream constructor failed.
	            if (fos != null) try {fos.close();} catch (IOException e) {}
	            return;
	        }
	        try 
	        {
	            // A null currentRegionFavorites is written as null, which loadRegion later treats
	            // as unreadable.
	            oos.writeObject(currentRegionFavorites);
	            oos.flush();
	        } catch (IOException ex) 
	        {
	            CLog.e(ex);
	        } finally 
	        {
	            // Closing oos also closes fos.
	            if (oos != null) 
	            {
	                try 
	                {
	                    oos.close();
	                } catch (IOException ex) 
	                {
	                    CLog.e(ex);
	                }
	            }
	        }
        }
	}

}
