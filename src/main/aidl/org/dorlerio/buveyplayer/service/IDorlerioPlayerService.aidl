package org.dorlerio.buveyplayer.service;

import org.dorlerio.buveyplayer.model.ID3;

interface IDorlerioPlayerService
{
	void openFile(String path);
	boolean isPlaying();
	boolean isReleased();
	void stop();
	void pause();
	boolean play();
	boolean prev();
	boolean next();
	void setLooping(boolean isLooping);
	int getPlaybackMode();
	int position();
	boolean seek(int pos);
	ID3 getID3();
	int duration();
}
