/*
 * Entry whose kind depends on the constructor used: an int icon with a name, an image string with
 * a name, a named separator, or a redes and separator flag pair with no name. Fields the chosen
 * constructor skips keep their defaults, which are 0 for icon, null for image and name, and false
 * for the flags. A reader tells the kinds apart through isSeparator, isRedes and whether icon or
 * image is set.
 */
package com.briberex.co.model;

public class ObjectDrawerItem {
	 
	private boolean separator = false;
    private String name;
    private int icon;
    private String image;
    private boolean redes = false;
 
    /**
     * Overloads differ by the first argument's type: an int selects icon and a String selects
     * image.
     */
    public ObjectDrawerItem(int icon, String name){
        this.icon = icon;
        this.name = name;
    }
    
    public ObjectDrawerItem(String image, String name){
        this.name = name;
        this.image = image;
    }
    
    public ObjectDrawerItem(String name, boolean separator){
        this.name = name;
        this.separator = separator;
    }
    
    /**
     * Leaves name null, so getName returns null for this kind of entry.
     */
    public ObjectDrawerItem(boolean redes, boolean separator){
        this.redes =  redes;
        this.separator = separator;
    }
    
    public int getIcon() {
        return icon;
    }
 
    public String getImage() {
		return image;
	}

    public String getName() {
        return name;
    }
 
    public boolean isRedes() {
		return redes;
	}
    
    public boolean isSeparator() {
		return separator;
	}
    
    public void setIcon(int icon) {
        this.icon = icon;
    }
    
    public void setImage(String image) {
		this.image = image;
	}
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setRedes(boolean redes) {
		this.redes = redes;
	}
    
    public void setSeparator(boolean separator) {
		this.separator = separator;
	}
}
