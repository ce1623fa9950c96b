package com.briberex.co.model;

/**
 * Column of a standings table: indice is the key of its value in each row, nombre its header.
 */
public class Campo {
	
	private int indice;
	private String nombre;
	
	public Campo(int indice, String nombre) {
		this.indice = indice;
		this.nombre = nombre;
	}

	public int getIndice() {
		return indice;
	}

	public String getNombre() {
		return nombre;
	}
}
