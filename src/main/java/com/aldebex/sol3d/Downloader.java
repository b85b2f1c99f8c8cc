/*
 * Shows a description of one named deck and, on request, fetches its files into a per-deck folder
 * under the storage path. onCreate builds the deck URL and directory from the static deckName, so
 * deckName must be set before the activity starts. A download begins in checkPermissionsAndStart.
 * If any permission is missing it is requested first, and onRequestPermissionsResult continues
 * with startDownload. startDownload prepares the folder, puts the manifest first in fileNames, and
 * posts a DownloadPoller that receives this activity. Later, isDeckDownloaded judges a finished
 * download only by the manifest and the files' sizes.
 */
package com.aldebex.sol3d;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aldebex.sol3d.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity that downloads a card deck.
 */
public class Downloader
extends Activity
{
	/**
	 * Set to the newest instance in onCreate; checkPermissionsAndStart passes it to the permission
	 * calls.
	 */
	public static Downloader instance;
	
	/**
	 * name of the deck to download
	 */
	public static String deckName;
	/**
	 * base url, to this we add name of individual file to download.
	 */
	String baseUrl = "http://downloads.example/android/";
	/**
	 * The main, full directory where all files are stored.
	 */
	String deckDir;
	/**
	 * Number of FileDownloadTasks in flight.
	 */
	int activeDownloads;
	/**
	 * handler for threading
	 */
	final Handler handler = new Handler();
	/**
	 * names of the files to download.
	 */
	final String[] fileNames = new String[Common.FilesInDeckDownload];
	
	/**
	 * file lengths, from pre-fetched manifest, or zero.
	 */
	int[] fileSizes = new int[Common.FilesInDeckDownload];

	String currentFileName = "";
	
	/**
	 * Index into fileNames; startDownload resets it to 0, where the manifest sits.
	 */
	int nextFileIndex = 0;

	/** Handles buttons and clicks. */
	private View.OnClickListener clickListener = new DownloaderClickListener(this);

	/** sample picture of the deck */
	private ImageView sampleImage;
	/** main info */
	private TextView messageView;
	/** download feedback */
	private TextView feedbackView;
	ScrollView scrollView;

	int currentFileSize = 0;

	/** task for threading */
	Runnable downloadTask;

	/**
	 * Permission request Id number(s). What numbers you pick is irrelevant.
	 * The Handler checks which one is being returned, to know which permission request.
	 */
	private final int permissionRequestCode = 124;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		instance = this;
		Common.currentActivity = this;
		
		if (Common.reverseLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Keeps the display from timing out while this screen is shown, for example during a long
		// download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// construct the full URL
		baseUrl = baseUrl + deckName + "/";
		// Plain concatenation, so deck space gives getStoragePath() followed by space/, the same
		// folder that deleteDeck removes.
		deckDir = Common.getStoragePath() + deckName + "/";

		scrollView = (ScrollView) this.findViewById(R.id.svDlScroller);
		sampleImage = (ImageView) this.findViewById(R.id.ivDlSample);
		messageView = (TextView) this.findViewById(R.id.tvDlMessage);
		feedbackView = (TextView) this.findViewById(R.id.tvDlFeedback);
		// Each known name sets its own sample picture and description. An unknown name matches
		// none of the four and gets only the general message appended below.
		if ("butterflies".equals(deckName))
		{
			sampleImage.setImageResource(R.drawable.deckbutterfliessample);
			messageView.append(this.getText(R.string.dl_butterflies_description));
		}
		if ("precious".equals(deckName))
		{
			sampleImage.setImageResource(R.drawable.deckprecioussample);
			messageView.append(this.getText(R.string.dl_precious_description));
		}
		if ("space".equals(deckName))
		{
			sampleImage.setImageResource(R.drawable.deckspacesample);
			messageView.append(this.getText(R.string.dl_space_description));
		}
		if ("flowers".equals(deckName))
		{
			sampleImage.setImageResource(R.drawable.deckflowerssample);
			messageView.append(this.getText(R.string.dl_flowers_description));
		}
		sampleImage.setOnClickListener(clickListener);
		messageView.setOnClickListener(clickListener);
		// Appended after any deck description, so the general message always comes last.
		messageView.append("\n" + this.getText(R.string.dl_message));
		Common.instance.setupButton(R.id.bDlDownload, clickListener);
		Common.instance.setupButton(R.id.bDlClose, clickListener);
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
	}

	/**
	 * To keep up with what's going on, we send messages about progress.
	 */
	final void appendFeedback(String message)
	{
		feedbackView.append(message);
	}
	
	/**
	 * Try to tell if current deck is downloaded. This check the existence
	 * and size of all the files of a manifest file.
	 * @return True if a deck appears to be complete, false if not downloaded or leftovers.
	 */
	static public boolean isDeckDownloaded(String deckName)
	{
		// A null or empty name can have no folder, so it is reported as not downloaded without
		// touching the disk.
		if (deckName == null)
			return false;
		if ("".equals(deckName))
			return false;
		String path = Common.getStoragePath() + deckName + "/";
		File manifest = new File(path, "manifest.txt");
		if (!manifest.exists())
			return false;
        try
        {
        	// Each manifest line must be name=size. For example, a.png=500 requires a.png in the
        	// deck folder to be exactly 500 bytes long.
        	BufferedReader br = new BufferedReader(new FileReader(manifest));
        	String line = null;
	        while ((line = br.readLine()) != null)
	        {
	        	String[] tokens = line.split("=");
	        	// Any other shape fails the whole check; an empty line splits into one empty token
	        	// and counts as incomplete.
	        	if (tokens.length != 2)
	        	{
	        		br.close();
	        		return false;
	        	}
	        	// check the file against the manifest
	        	File t = new File(path, tokens[0]);
	        	// An entry such as ../x=10 resolves outside the deck folder and fails the check
	        	// instead of being measured or deleted.
	        	if (!isInsideDirectory(new File(path), t))
	        	{
	        		br.close();
	        		return false;
	        	}
	        	// A missing file reports length 0, so it fails unless its listed size is 0. A
	        	// mismatch also deletes that file, which makes this check a cleanup step as well.
	        	if (t.length() != Integer.parseInt(tokens[1]))
	        	{
	        		// delete the incomplete file
	        		br.close();
	        		t.delete();
	        		return false;
	        	}
	        }
	        br.close();
        }
        catch (IOException e)
        {
        	// An unreadable manifest counts as not downloaded.
        	return false;
        }
        // all download(s) complete.
        return true;
	}

	/**
	 * Tell whether a file lies within a directory.
	 * @param dir the directory
	 * @param file the file to check
	 * @return true if file is located below dir
	 */
	static private boolean isInsideDirectory(File dir, File file) throws IOException
	{
		// The trailing separator stops a sibling such as space2 from matching the folder space.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * this is used to completely delete a file, recursively.
	 * @param fileOrDirectory to be deleted
	 * @return true if the file or directory itself was deleted, or if it could not be listed.
	 */
	static private boolean deleteRecursive(File fileOrDirectory)
	{
	    // Never changed, so the result depends only on the final delete of fileOrDirectory itself;
	    // the results of child deletions are ignored.
	    boolean returnValue = true;
	    if(fileOrDirectory.exists())
	    {
		    File[] fileList = fileOrDirectory.listFiles();
		    if (fileList == null)
		    	return returnValue;
	
		    // Children go first, depth first, so each directory is empty by the time its own
		    // delete runs.
		    for(int i = 0; i < fileList.length ; i++)
		    {
		        if(fileList[i].isDirectory())
		        	deleteRecursive(fileList[i]);
		        else
		        	fileList[i].delete();
		    }
		}
	    return(fileOrDirectory.delete() && returnValue);
	}

	static public void deleteDeck(String deckName)
	{
		// Built the same way as deckDir in onCreate, so it removes exactly the folder that a
		// download fills.
		File t = new File(Common.getStoragePath() + deckName + "/");
		deleteRecursive(t);
	}

	/**
	 * alert user and close()
	 */
	final void failDownload(String message)
	{
		// Logged with the given reason, while the user sees only the generic failure toast.
		Logger.log("Downloaded", "Failed: " + message);
		Common.instance.showLongToastIfActive(this.getText(R.string.dl_Download_failed));
		// Closing the activity ends the download screen; nothing is retried.
		finish();
		return;
	}
	
	/**
	 * Start downloading the files one after another.
	 */
	private void startDownload()
	{
		// check for presence of external storage
        if (!isExternalStorageReady())
        {
        	// Storage that is missing or read-only ends the attempt before any folder is created.
        	failDownload("!checkExternalMedia()");
            return;
        }

        // If we make it this far, then let us go.
		appendFeedback(String.format(getText(R.string.dl_Download_feedback).toString(),Common.FilesInDeckDownload));
        // create directory, so we might have a place to put manifest and files.
		File deckDirObject = new File(deckDir);
		// The result is ignored; an existing folder is fine and later file writes fail on their
		// own if it could not be made.
		deckDirObject.mkdirs();
		// remove old manifest, since we are redownloading files
		File fileObject = new File(deckDirObject, "manifest.txt");
		// Until a new manifest arrives, isDeckDownloaded reports false, so an interrupted
		// redownload never counts as complete.
		fileObject.delete();

		// now start, deal the 1st card right way, it is the manifest.
		activeDownloads = 0;
		nextFileIndex = 0;
		// The manifest comes first with size 0, the value the fileSizes comment uses for a length
		// not yet known.
		fileNames[0] = "manifest.txt"; fileSizes[0] = 0;
		// Posting runs the poller later on the handler's thread, so this method returns before any
		// file is fetched.
		downloadTask = new DownloadPoller(this);
		handler.post(downloadTask);
		return;
	}
		
	/**
	 * Checks if external storage is available for read and write.
	 * @return true if available, otherwise false.
	 */
    private boolean isExternalStorageReady()
    {
		// Only MEDIA_MOUNTED passes in the end; a read-only mount fails just like an absent one.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		}
		else
		{
		    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

        if (mExternalStorageAvailable && mExternalStorageWriteable)
        	return true;
        return false;
    }

	/**
	 * check if User authorized all needed platform permissions,
	 * and if not, start the process to acquire.
	 * In case we don't need any, just start downloading.
	 */
	final void checkPermissionsAndStart()
	{
		String[] PERMISSIONS;
		List<String> requested = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		
		// checkPermission puts each ungranted permission into requested; denied gets a label only
		// when no rationale is due.
		if (!checkPermission(requested, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			denied.add("Write External Storage");
		if (!checkPermission(requested, Manifest.permission.INTERNET))
			denied.add("Internet");
		// Whenever anything is missing, a request is made and this call stops; the download then
		// resumes only through onRequestPermissionsResult.
		if (requested.size() > 0)
		{
			if (denied.size() > 0)
			{
				for(int i = 0; i < denied.size(); i++)
				{
					PERMISSIONS = requested.toArray(new String[requested.size()]);
					ActivityCompat.requestPermissions(instance, PERMISSIONS, permissionRequestCode);
				}
			}
			else
			{
				PERMISSIONS = requested.toArray(new String[requested.size()]);
				ActivityCompat.requestPermissions(instance, PERMISSIONS, permissionRequestCode);
			}
	        return;
		}
		// start download
		startDownload();
	}

	/**
	 * Check whether a permission is granted.
	 * @param permissions basket to put a missing one in
	 * @param permission a specific permission to check for
	 * @return true if granted or a rationale should be shown, false otherwise
	 */
	private boolean checkPermission(List<String> permissions, String permission)
	{
		// if user granted access, nothing happens, otherwise it is recorded in array for later use.
		if (ActivityCompat.checkSelfPermission(Common.instance, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// Any ungranted permission is recorded for the request, whatever the return value
			// says.
			permissions.add(permission);
			// A permission with a rationale due returns true, so it is requested without being
			// listed in denied.
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance, permission))
				return true;
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == permissionRequestCode)
		{
			// Dialog results override these starting values. If only INTERNET was asked for and
			// granted, WRITE_EXTERNAL_STORAGE keeps the grant state it already had.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial: the current grants, so a request cancelled with empty results grants nothing
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ActivityCompat.checkSelfPermission(Common.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE));
			perms.put(Manifest.permission.INTERNET, ActivityCompat.checkSelfPermission(Common.instance, Manifest.permission.INTERNET));
			// Fill with the results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// Check for both permissions
			if (	perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&&	perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
			{
				// Permissions granted.
				startDownload();
			}
			else
			{
				// Permissions not granted, there is therefore nothing more we can do.
				finish();
				// Without both grants the screen closes quietly; no toast is shown, unlike
				// failDownload.
				return;
			}
		}
	}
}
