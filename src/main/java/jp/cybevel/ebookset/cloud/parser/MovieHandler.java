/*
 * Fills EBookData's movie map and index list, which the constructor empties. The fields idx,
 * title, thumb, url and date are gathered into mMovieInfo by element name. When a movie element
 * closes, that map is stored under its trimmed idx and the idx is appended to the list, so the
 * list keeps document order. uptime goes to setUptimeMovie.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class MovieHandler extends DefaultHandler {
	
	final String TAG = "MovieHandler";
	
	StringBuilder mData = null;
	
	HashMap<String, String>
	mMovieInfo;
	
	public MovieHandler() {
		mData = new StringBuilder();
		EBookData.getIns().getMovieList().clear();
		EBookData.getIns().getMovieIdxList().clear();
		mMovieInfo = new HashMap<String, String>();				
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		mData.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		try {
			// Names that are not MovieElement constants make valueOf throw. They are ignored
			// silently, with no log line.
			switch ( EBookData.MovieElement.valueOf( localName ) ){
			case idx:
			case title:
			case thumb:
			case url:
			case date:
				mMovieInfo.put(localName, mData.toString().trim());
				break;
			case movie:
				String idx = mMovieInfo.get( EBookData.MovieElement.idx.toString()) ;
				String thumb = mMovieInfo.get( EBookData.MovieElement.thumb.toString());
				
				// A movie with a missing or empty idx is dropped, but its map is still replaced
				// below.
				if ( idx != null && !"".equals(idx)) {
					
					String trimmedIdx = idx.trim();
					
					EBookData.getIns().getMovieList().put(
							trimmedIdx, mMovieInfo);
					EBookData.getIns().getMovieIdxList().add(trimmedIdx);
				}
				
				mMovieInfo = null;
				// A new map is needed because the stored entry holds a reference to the old one;
				// reusing it would change movies already listed.
				mMovieInfo = new HashMap<String, String>();
				break;
			case uptime:
				EBookData.setUptimeMovie(mData.toString().trim());
				break;
			}
			
			EBookUtil.LogI(TAG," END "+ localName + " " + mData.toString());
			
		} catch (Exception e) {
		}
		finally{
			mData.delete(0, mData.length());
		}

	}
}
