/*
 * Contract for a lyric view that takes lyric lines, seeks by offset or by time, and reports each
 * seek to a listener.
 */
package com.teltario.music.lyricview;

import java.util.List;

public interface ILrcView {
	public void setListener(LrcViewListener l);

	public void seekLrc(int offset);

	public void setLrc(List<LyricLine> lrcRows);

	public void seekLrcToTime(long time);

	static public interface LrcViewListener {
		public void onLrcSeeked(int newPosition, LyricLine row);
	}
}
