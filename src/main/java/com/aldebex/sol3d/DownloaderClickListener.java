/*
 * Handles downloader screen clicks: close finishes the screen, the sample image or message scrolls
 * the view, and the download button starts the download.
 */
package com.aldebex.sol3d;

import android.view.View;

import com.aldebex.sol3d.actor.CardImages;

class DownloaderClickListener
  implements View.OnClickListener
{
  final Downloader downloader;
  
  DownloaderClickListener(Downloader owner)
  {
    downloader = owner;
  }
  
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.bDlClose)
    {
      downloader.finish();
    }
    else
    {
      if ((id != R.id.ivDlSample) && (id != R.id.tvDlMessage))
      {
        if (id == R.id.bDlDownload)
        {
          // Without a derived key the download fails at once with a toast. Otherwise the button is
          // disabled and close is hidden before checkPermissionsAndStart, so the download cannot
          // be started twice or left through close.
          if (!CardImages.deriveKey())
          {
            Common.instance.showLongToastIfActive("Encryption not supported on this device.");
            downloader.failDownload("Images.prepareKey()");
            return;
          }
          downloader.findViewById(R.id.bDlDownload).setEnabled(false);
          downloader.findViewById(R.id.bDlClose).setVisibility(View.GONE);
          downloader.checkPermissionsAndStart();
        }
        return;
      }
      // Reached only for the sample image or message; each click scrolls 80 pixels further down.
      downloader.scrollView.scrollBy(0, 80);
    }
  }
}
