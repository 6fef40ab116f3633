package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_f170e18a81$17 implements ResultListener {
    
    final Audioplayer_1582184199_f170e18a81 outer;
    
    final AudioItem item;
        
    Audioplayer_1582184199_f170e18a81$17(Audioplayer_1582184199_f170e18a81 outer, AudioItem item)
    {
		super();
		this.outer = outer;
		this.item = item;
    }

    /**
	 * Display the track info.
	 * 
	 * @param result
	 */
    @Override
    public final void onResult(TrackInfo result)
    {
        // Remove progress dialog (id 3)
        outer.removeDialog(3);
        outer.dismissProgressDialog();

        // Every field is set before updateStreamInfo and showDialog(2), so the dialog is built
        // from these values.
        outer.trackInfoTitle       = item.title;

        // Init track info to empty
        if (result != null)
        {
            outer.trackInfoArtist      = result.artist;
            outer.trackInfoAlbum       = result.album;
            outer.trackInfoYear        = result.year;
        }
        else
        {
            // With a null result, the artist, album and year are blank, but the dialog still
            // opens.
            outer.trackInfoArtist      = "";
            outer.trackInfoAlbum       = "";
            outer.trackInfoYear        = "";
        }

        // Shoutcast text is always cleared, because this path never has it.
        outer.trackInfoShoutcast   = "";
        outer.trackInfoDescription = item.description;

        // Always show track info,
        //  even if it is empty
        
        outer.clearShoutcastBitrate();
        outer.showingTrackInfo = true;
        outer.updateStreamInfo();
        // Show track info dialog (id 2)
        outer.showDialog(2);
    }
}
