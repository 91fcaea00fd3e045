package org.dorlerio.buveyplayer.model;

parcelable ID3;
