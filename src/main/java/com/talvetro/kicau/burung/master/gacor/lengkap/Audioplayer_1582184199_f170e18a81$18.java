package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_f170e18a81$18 implements Runnable {
    
    final Audioplayer_1582184199_f170e18a81 outer;
    
    final AudioItem item;
        
    Audioplayer_1582184199_f170e18a81$18(Audioplayer_1582184199_f170e18a81 outer, AudioItem item)
    {
		super();
		this.outer = outer;
		this.item = item;
    }

    /**
     * This shows the track info dialog using only the playlist's title and description. Unlike the
     * result path, updateStreamInfo runs before the fields are set.
     */
    @Override
    public final void run()
    {
        // Remove progress dialog (id 3)
        outer.removeDialog(3);
        outer.dismissProgressDialog();

        // Always show the dialog
        outer.updateStreamInfo();

        // Use the item title given in the playlist
        outer.trackInfoTitle = item.title;

        // Don't know the track info
        outer.trackInfoArtist      = "";
        outer.trackInfoAlbum       = "";
        outer.trackInfoYear        = "";

        // ShoutCast data not available
        outer.trackInfoShoutcast = "";

        // Use info entered in the playlist
        outer.trackInfoDescription = item.description;

        outer.clearShoutcastBitrate();
        outer.showingTrackInfo = true;
        // Show track info dialog (id 2)
        outer.showDialog(2);
    }
}
