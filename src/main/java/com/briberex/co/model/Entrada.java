/*
 * Holds one news item's title, description, link, HTML content, date and image exactly as the feed
 * gave them. Only the constructor sets them, and there are no setters.
 */
package com.briberex.co.model;

import java.io.Serializable;

/**
 * News item of the RSS feed. It travels as an Intent extra, so it stays Serializable.
 */
public class Entrada implements Serializable{
	
	/**
	 * A serialized Entrada only deserializes into a class with this same id.
	 */
	private static final long serialVersionUID = -7120386410295567402L;
	
	private String title;
	private String description;
	private String link;
	private String content;
	private String date;
	private String image;
	
	/**
	 * Parameter order matters: readPost passes title, description, link, content, date and image
	 * in this order.
	 */
	public Entrada(String title, String description, String link, String content, String date, String image) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.content = content;
		this.date = date;
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}
}
