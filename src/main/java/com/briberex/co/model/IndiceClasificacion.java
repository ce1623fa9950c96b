package com.briberex.co.model;

/**
 * Name of a standings or statistics table and the response key (indice) that holds it.
 */
public class IndiceClasificacion {
	
	private String nombre;
	private String indice;
	
	public IndiceClasificacion(String nombre, String indice) {
		this.nombre = nombre;
		this.indice = indice;
	}

	public String getIndice() {
		return indice;
	}

	public String getNombre() {
		return nombre;
	}
}
