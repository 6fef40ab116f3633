/*
 * Forwards metadata download callbacks for one audio item to the outer player: decoded metadata
 * goes to loadTrackInfo with that item, and the raw HTML of responses with code -3 or -1 is kept
 * in outer.lastHtml.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_f170e18a81$16 implements TrackMetadataDownloader.DownloadListener {
    
    final Audioplayer_1582184199_f170e18a81 outer;
    
    final AudioItem item;
        
    Audioplayer_1582184199_f170e18a81$16(Audioplayer_1582184199_f170e18a81 outer, AudioItem item)
    {
		super();
		this.outer = outer;
		this.item = item;
    }

    /**
	 * Load track info and display it.
	 * 
	 * @param result
	 */
    @Override
    public final void onMetadata(TrackMetadata result)
    {
        outer.loadTrackInfo(item, result);
    }
    
    @Override
    public final void onResponse(String html, int responseCode)
    {
        // Keep the response for error codes -3 and -1
        if (responseCode == -3 ||
                responseCode == -1)
        {
            // Any other response code leaves the previously stored HTML unchanged.
            outer.lastHtml = html;
        }
    }
}
