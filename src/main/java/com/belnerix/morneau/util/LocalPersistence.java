package com.belnerix.morneau.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Java-serialised objects in files private to the app.
 */
public class LocalPersistence {

	/**
	 * Writes the provided Object to local storage under the provided filename
	 * @param context
	 *            the application context
	 * @param object
	 *            the Object to save
	 * @param filename
	 *            the filename to use to store the file
	 */
	public static void witeObjectToFile(Context context, Object object,String filename) {

		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name.
			fileOut = context.openFileOutput(filename,Context.MODE_PRIVATE);

			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					// Closing the object stream also closes the underlying file stream.
					objectOut.close();
				} catch (IOException e) {
					// do nowt
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}
	}

	/**
	 * Reads the provided filename into an Object
	 * @param context
	 *            the application context
	 * @param filename
	 *            the filename to read the state from
	 * @return the data stored in the provided file
	 */
	public static Object readObjectFromFile(Context context, String filename) {
		// Returns null for a missing file, an unreadable file or an unknown class,
		// indistinguishable from a stored null.
		Object object = null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(filename);
			
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();

		} catch (FileNotFoundException e) {
			// Do Nowt - this is allowed to happen eg. we have no user details
			// saved
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					// do nowt
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}

		return object;

	}
	
	/**
	 * Deletes a file from the provided name 
	 * @param context
	 * @param fileName
	 */
	public static void deleteFile(Context context, String fileName){
		try{
			// deleteFile returns false for a missing file and that result is ignored.
			context.getApplicationContext().deleteFile(fileName);
		}catch(Exception e){
			System.out.println("dfsd");
		}
	}

}
