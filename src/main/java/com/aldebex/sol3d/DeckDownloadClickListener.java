/*
 * Handles clicks on the deck download screen. Close finishes the screen; the facing and backing
 * entries finish it and open the face or back chooser. Each downloadable deck has four views
 * (action button, title, info text, image) that share one branch. If the deck is not downloaded,
 * any of them starts its download. If it is downloaded, the action button offers to uninstall it,
 * and the other views pick it as the download deck; a second click on them makes it current and
 * closes the screen.
 */
package com.aldebex.sol3d;

import android.view.View;

class DeckDownloadClickListener
  implements View.OnClickListener
{
  final DeckDownload download;
  
  DeckDownloadClickListener(DeckDownload deckDownload)
  {
    download = deckDownload;
  }
  
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.bDdClose) {
      download.finish();
    } else if ((id == R.id.tvDdFacing) || (id == R.id.ivDdFacing))
    {
      download.finish();
      Common.openActivity(DeckFaceChooser.class);
    }
    else if ((id == R.id.tvDdBacking) || (id == R.id.ivDdBacking))
    {
      download.finish();
      Common.openActivity(DeckBackChooser.class);
    }
    else if ((id == R.id.bDdButterfliesAction) || (id == R.id.tvDdButterflies) || (id == R.id.tvDdButterfliesInfo) || (id == R.id.ivDdButterflies))
    {
      // The same four-step pattern repeats for the flowers, precious and space decks, keyed by the
      // deck name string.
      if (Downloader.isDeckDownloaded("butterflies"))
      {
        if (id == R.id.bDdButterfliesAction) {
          Common.instance.showUninstallDialog("butterflies");
        } else {
          // First click only records the deck with setDownloadDeck. A click when it is already the
          // download deck calls setCurrentDeck(18) and closes. refreshDeckStatus redraws the
          // status either way.
          if ("butterflies".equals(Common.instance.getDownloadDeck()))
          {
            Common.instance.setCurrentDeck(18);
            download.finish();
          }
          else
          {
            Common.instance.setDownloadDeck("butterflies");
          }
          download.refreshDeckStatus();
        }
      }
      else {
        // Even the action button starts the download here, because uninstall is offered only for a
        // deck that is already downloaded.
        download.startDownload("butterflies");
      }
    }
    else if ((id == R.id.bDdFlowersAction) || (id == R.id.tvDdFlowers) || (id == R.id.tvDdFlowersInfo) || (id == R.id.ivDdFlowers))
    {
      if (Downloader.isDeckDownloaded("flowers"))
      {
        if (id == R.id.bDdFlowersAction) {
          Common.instance.showUninstallDialog("flowers");
        } else {
          if ("flowers".equals(Common.instance.getDownloadDeck()))
          {
            Common.instance.setCurrentDeck(18);
            download.finish();
          }
          else
          {
            Common.instance.setDownloadDeck("flowers");
          }
          download.refreshDeckStatus();
        }
      }
      else {
        download.startDownload("flowers");
      }
    }
    else if ((id == R.id.bDdPreciousAction) || (id == R.id.tvDdPrecious) || (id == R.id.tvDdPreciousInfo) || (id == R.id.ivDdPrecious))
    {
      if (Downloader.isDeckDownloaded("precious"))
      {
        if (id == R.id.bDdPreciousAction) {
          Common.instance.showUninstallDialog("precious");
        } else {
          if ("precious".equals(Common.instance.getDownloadDeck()))
          {
            Common.instance.setCurrentDeck(18);
            download.finish();
          }
          else
          {
            Common.instance.setDownloadDeck("precious");
          }
          download.refreshDeckStatus();
        }
      }
      else {
        download.startDownload("precious");
      }
    }
    else if ((id == R.id.bDdSpaceAction) || (id == R.id.tvDdSpace) || (id == R.id.tvDdSpaceInfo) || (id == R.id.ivDdSpace)) {
      if (Downloader.isDeckDownloaded("space"))
      {
        if (id == R.id.bDdSpaceAction) {
          Common.instance.showUninstallDialog("space");
        } else {
          if ("space".equals(Common.instance.getDownloadDeck()))
          {
            Common.instance.setCurrentDeck(18);
            download.finish();
          }
          else
          {
            Common.instance.setDownloadDeck("space");
          }
          download.refreshDeckStatus();
        }
      }
      else {
        download.startDownload("space");
      }
    }
  }
}
