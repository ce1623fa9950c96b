/*
 * Serializable holder of an int id and three strings, description, id_video and thumbnail. All
 * four are set by the one constructor and can be replaced through setters, with no value checked
 * or transformed.
 */
package com.briberex.co.model;

import java.io.Serializable;

public class Vine implements Serializable{
	
	/**
	 * Fixed stream identifier lets stored instances still deserialize after compatible edits;
	 * changing it makes earlier streams unreadable.
	 */
	private static final long serialVersionUID = 4661399702164851L;
	
	private int id;
	private String description;
	private String id_video;
	private String thumbnail;
	
	public Vine(int id, String description, String id_video, String thumbnail) {
		this.id = id;
		this.description = description;
		this.id_video = id_video;
		this.thumbnail = thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getId_video() {
		return id_video;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setId_video(String id_video) {
		this.id_video = id_video;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
