package com.briberex.co.model;

import java.io.Serializable;

/**
 * Competition of the config. Config is serialized with its list, so this class stays Serializable.
 */
public class Competicion implements Serializable{
	
	private static final long serialVersionUID = 3410972915847305861L;
	
	private int id;
	private String nombre;
	private String imagen;
	
	public Competicion(int id, String nombre, String imagen) {
		this.id = id;
		this.nombre = nombre;
		this.imagen = imagen;
	}

	public int getId() {
		return id;
	}

	public String getImagen() {
		return imagen;
	}

	public String getNombre() {
		return nombre;
	}
}
