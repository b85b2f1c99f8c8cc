/*
 * Downloads one deck file on a background thread and reports progress as dots in the downloader's
 * feedback text. onPreExecute counts the download as active and prints its position.
 * doInBackground fetches the URL in params[0] into the deck folder under the name in params[1].
 * onPostExecute checks the stored size, lowers the active count and, after the last file, verifies
 * the whole deck. A file already present with the expected size is not fetched again, but
 * manifest.txt always is. The task reads the downloader's current file name and size, which
 * DownloadPoller sets only while no download is active.
 */
package com.aldebex.sol3d;

import android.os.AsyncTask;

import com.aldebex.sol3d.log.AnalyticsTracker;
import com.aldebex.sol3d.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

class FileDownloadTask extends  AsyncTask<String, String, String> {

	final Downloader downloader;

	FileDownloadTask(Downloader downloader) {
		this.downloader = downloader;
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        // finishDownload decrements this again.
        downloader.activeDownloads++;
    	
        // Pads single-digit counters so the lines align: nextFileIndex 8 shows "  9/N", and 9 shows
        // "10/N".
        if (downloader.nextFileIndex<9)
    	downloader.appendFeedback("  ");
    	downloader.appendFeedback(String.format(Locale.US, " %d/%d ",(downloader.nextFileIndex+1),Common.FilesInDeckDownload));
    	// Scrolls the feedback view down so the newly appended line stays visible.
    	downloader.scrollView.scrollBy(0, 160);
    }
    
    @Override
    protected String doInBackground(String... params) {

		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		
    	try {
    		
    		// Bypass download if card exists with exact size of download
        	if ("manifest.txt".equals(downloader.currentFileName) || new File(downloader.deckDir,downloader.currentFileName).length()!=downloader.currentFileSize) {
        		
        		// Open a connection to the file on the server
        		URL url = new URL(params[0]);
        		// Each file gets its own connection, and the Connection: close header asks the
        		// server not to keep it open for reuse.
        		connection = (HttpURLConnection) url.openConnection();
        		connection.setRequestProperty("Connection", "close");
        		connection.connect();
        		
        		// might be -1: server did not report the length
        		int fileLength = connection.getContentLength();
        		// A reported length of zero would make the percent division below divide by zero,
        		// so it becomes 1.
        		if (fileLength==0) fileLength=1;
        		
        		// download the file
        		input = new BufferedInputStream(url.openStream(),4096);
        		File outFile = new File(downloader.deckDir+params[1]);
        		File baseDir = new File(downloader.deckDir).getCanonicalFile();
        		// A name that resolves outside the deck folder throws into the catch below, so
        		// nothing is written for it.
        		if (!outFile.getCanonicalPath().startsWith(baseDir.getPath() + File.separator)) {
        			throw new IOException("File name outside deck folder: " + params[1]);
        		}
        		output = new FileOutputStream(outFile);
        		
        		byte data[] = new byte[4096];
        		long total = 0;
        		int count = 0;
        		String lastProgress="";
        		while ((count = input.read(data)) != -1) {
        			total += count;
        			// This is the percent of bytes read so far: for example, 8192 of 20000 bytes
        			// gives 40. Publishing only on change gives at most one dot per percent step.
        			String progress=""+(int)(total*100/fileLength);
        			// update feedback progress if changed
        			if (!lastProgress.equals(progress)) {
       					publishProgress(progress);
       					lastProgress=progress;
        			}
        			output.write(data, 0, count);
        		}
        		
        		output.flush();
        		Logger.info("Downloader", params[0]);
        		
        	} else {
        		// A file already on disk still prints one dot per 4096 bytes of its expected size:
        		// for example, 10000 bytes gives k = 0, 4096 and 8192, so three dots.
        		for (long k=0;k<downloader.currentFileSize;k+=4096L) { publishProgress(""+(int)(k*100L/downloader.currentFileSize)); }
        	}
        	
        } catch (Exception | Error e) { Logger.error("Downloader", "doInBackground() 1", e);
        } finally {
            // Each resource is closed in its own try, so one failing close does not skip the
            // others.
            try { if (connection != null) connection.disconnect(); } catch (Exception | Error e) { Logger.error("Downloader", "doInBackground() 2", e); };
            try { if (input != null) input.close(); } catch (Exception | Error e) { Logger.error("Downloader", "doInBackground() 3", e); }
            try { if (output != null) output.close(); } catch (Exception | Error e) { Logger.error("Downloader", "doInBackground() 4", e); }
        }
        
        // Every path returns null, because failures are only logged and finishDownload judges
        // success by the file size on disk.
        return null;
    }
    
    @Override
    protected void onProgressUpdate(String... progress) {
    	showProgressDot(progress);
    }
    
    /**
     * The percent passed in is ignored; each progress update appends a single dot.
     */
    protected void showProgressDot(String... progress) {
    	downloader.appendFeedback(downloader.getText(R.string.dl_dot).toString());
    }

    @Override
    protected void onPostExecute(String result) {
        finishDownload(result);
    }

    protected void finishDownload(String result) {
    	// Called after each file download finishes
    	
    	downloader.appendFeedback(downloader.getText(R.string.dl_dash)+"\n");
    	
		// Delete the file and stop further downloads if its size is wrong
		if (!"manifest.txt".equals(downloader.currentFileName)) {
			File f=new File(downloader.deckDir,downloader.currentFileName);
			// A wrong size deletes the file and moves nextFileIndex to the end, so DownloadPoller
			// starts no more files. After the decrement below, the completion branch runs and
			// isDeckDownloaded decides the outcome.
			if (f.length()!=downloader.currentFileSize) {
				f.delete();
				Logger.info("Downloader", downloader.nextFileIndex+" "+downloader.currentFileName+" "+f.length()+" "+downloader.currentFileSize);
				downloader.nextFileIndex=Common.FilesInDeckDownload;
			}
		}
    	
		downloader.activeDownloads--;
		// The download is complete only when every file has been started and this task was the
		// last one still active.
		boolean allDownloadComplete=(downloader.nextFileIndex==Common.FilesInDeckDownload && downloader.activeDownloads==0);

		if (allDownloadComplete) {
			
			downloader.appendFeedback(downloader.getText(R.string.dl_Download)+" :)\n\n\n");
			
			// On success the download is tracked, the deck is passed to setDownloadDeck, and the
			// download screen closes.
			if (Downloader.isDeckDownloaded(Downloader.deckName)==true) {
				
				AnalyticsTracker.trackDownload(Downloader.deckName);
				
				Common.instance.setDownloadDeck(Downloader.deckName);
				// Return to front
				downloader.finish();
			
			} else {
				downloader.failDownload("!DeckInstalled(DeckName)");
			}
		}
    }
}
