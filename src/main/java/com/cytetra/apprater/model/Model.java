/*
 * Holds one app entry parsed from the apps JSON: an id, a link, an image link and a title, each a
 * plain String stored and read through accessors without checks.
 */
package com.cytetra.apprater.model;

public class Model {
	
	private String Id;
	private String link;
	private String linkImage;
	private String title;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getmLink() {
		return link;
	}
	public void setmLink(String link) {
		this.link = link;
	}
	public String getmLinkImage() {
		return linkImage;
	}
	public void setmLinkImage(String linkimage) {
		this.linkImage = linkimage;
	}
	public String getmTilte() {
		return title;
	}
	public void setmTilte(String title) {
		this.title = title;
	}
	
	
}
