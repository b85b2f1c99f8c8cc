/*
 * Drives a deck download as a loop on the downloader's handler, rerunning itself every 50 ms.
 * Whenever no download is active, it starts a FileDownloadTask for the next entry in the name and
 * size tables. When the index reaches 1, after the first file has been fetched, it first fills
 * those tables from manifest.txt in the deck folder. The loop ends when every file has been
 * started, when the manifest fails a check, or when the download screen is no longer the current
 * activity. Manifest failures go through failDownload.
 */
package com.aldebex.sol3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class DownloadPoller implements Runnable {

	final Downloader downloader;

	DownloadPoller(Downloader downloader) {
		this.downloader = downloader;
	}

	public void run() {
		
		// Removes pending posts of downloader.downloadTask before this run decides whether to post
		// itself again.
		downloader.handler.removeCallbacks(downloader.downloadTask);
		
		// Only start the next file when no download is in progress
		if (downloader.activeDownloads < 1) {
			
			// Return if all files downloaded
			if (downloader.nextFileIndex == Common.FilesInDeckDownload) return;
			
			// Load list of files from manifest.txt
			if (downloader.nextFileIndex == 1) {
				
				File f=new File(downloader.deckDir,"manifest.txt");
				if (!f.exists()) {
					downloader.failDownload("!_manifest.exists()");
					return;
				}
				
				try (BufferedReader bufferAccess=new BufferedReader(new FileReader(f))) {
					// Entries fill the tables from index 1, so after n valid lines i equals n+1,
					// and that must equal FilesInDeckDownload.
					int i=1;
					for (String input; (input = bufferAccess.readLine())!=null;) {
						
						// Each line must read name=size; a line without '=' or one splitting into
						// more than two parts is rejected.
						String[] parts=input.split("=");
						if (parts.length!=2) {
							bufferAccess.close();
							downloader.failDownload("info.length!=2"); // Bad file name/size on same line
							return;
						}
						if (!isInsideDeckDir(parts[0])) {
							bufferAccess.close();
							downloader.failDownload("!isInsideDeckDir"); // File name outside deck folder
							return;
						}
						downloader.fileNames[i]=parts[0]; 
						downloader.fileSizes[i]=Integer.parseInt(parts[1]); 
						i++;
					}
					bufferAccess.close();
					
					if (i!=Common.FilesInDeckDownload) {
						downloader.failDownload("i!=Common.FilesInDeckDownload"); // Expected FilesInDeck list size
						return;
					}
				} catch (IOException e) {
					downloader.failDownload("IOException e"); // Bad file read
					return;
				}
				
			}
			
			// Leaving the download screen returns without reposting, which ends the loop.
			if (Common.currentActivity!=Downloader.instance) return;

			// Start asynch download task			
			downloader.currentFileName=downloader.fileNames[downloader.nextFileIndex];
			downloader.currentFileSize=downloader.fileSizes[downloader.nextFileIndex];
			new FileDownloadTask(downloader).execute(new String[] { downloader.baseUrl+downloader.currentFileName, downloader.currentFileName });
			// The index is advanced as soon as the task starts, so finishDownload sees
			// FilesInDeckDownload after the last file has been started.
			downloader.nextFileIndex++;
		}
		
		downloader.handler.postDelayed(this, 50);
	}

	/**
	 * Both paths are resolved canonically, so '..' segments are followed before the prefix test.
	 * The added separator rejects the folder itself and siblings whose names start with the
	 * folder's name.
	 */
	private boolean isInsideDeckDir(String name) throws IOException {
		File base = new File(downloader.deckDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}
}
